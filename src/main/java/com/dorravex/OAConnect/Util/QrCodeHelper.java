/*
 * Helpers for QR scan results, SMS verification codes and manifest metadata. showQrCodeResult
 * shows a two-button dialog containing the raw scan result and opens it as a URL through
 * DensityUtil when its callback fires. fillVerificationCode copies digits from a matching SMS into
 * a field. The resource-id getters read integer meta-data entries from the application's manifest.
 */
package com.dorravex.OAConnect.Util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.sms.smsradar.SmsMessage;
import com.dorravex.OAConnect.thirdparty.DialogUtil;

public class QrCodeHelper {
    public static void showQrCodeResult(final Context mContext, final String result) {
        // The error tip and the scanned result are joined into the dialog body. The callback
        // passes the result unchanged to DensityUtil.openUrl.
        DialogUtil.showDialog(mContext, mContext.getString(R.string.text_qrcode_error_tips) + result, R.string.openurl, R.string.cancel, new MaterialDialog.SingleButtonCallback()
        {

            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which)
            {
                DensityUtil.openUrl(mContext,result);
            }

        });
    }
        // 填充验证码
        public static void fillVerificationCode(Context mContext, EditText et, SmsMessage sms) {
            try {
                if (sms == null
                        || sms.getBody() == null) {
                    return;
                }

                // The message must contain both the company string and the verification key
                // formatted with the app name. Otherwise the field is left untouched.
                String verification_code_key = String.format(
                        mContext.getString(R.string.verification_code_key),
                        mContext.getString(R.string.app_name));
                String company = mContext.getString(R.string.company);
                if (sms.getBody().contains(company) &&
                        sms.getBody().contains(verification_code_key)) {
                    // Only the text before the first full-width comma "，" is searched for digits.
                    // If the body has no such comma, indexOf returns -1, substring throws, and the
                    // catch below leaves the field unchanged.
                    String sms_content = sms.getBody().substring(0, sms.getBody().indexOf("，"));
                    String sms_code = StringUtil.extractNumbers(sms_content);
                    et.setText(sms_code);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    public static void openUrl(Context mContext, String url) {
        DensityUtil.openUrl(mContext, url);
    }

    public static int getImageIconResId(Context mContext) {
        // The three getters differ only in the meta-data key. A result of -1 or 0 means no usable
        // resource id was found.
        return getMetaDataInt(mContext, "IMAGE_ICON");
    }

    public static int getImageIconSmallResId(Context mContext) {
        return getMetaDataInt(mContext, "IMAGE_ICON_SMALL");
    }

    public static int getSplashImageResId(Context mContext) {
        return getMetaDataInt(mContext, "IMAGE_SPLASH");
    }

    public static int getMetaDataInt(Context mContext, String name) {
        // Stays -1 only when the lookup throws, for example when the manifest has no meta-data
        // bundle. A bundle without the key gives Bundle.getInt's default of 0.
        int value = -1;
        try {
            ApplicationInfo applicationInfo = mContext.getApplicationContext().getPackageManager().getApplicationInfo(mContext.getApplicationContext().getPackageName(), PackageManager.GET_META_DATA);
            value = applicationInfo.metaData.getInt(name);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return value;
    }
}
