/*
 * Shows one cover image passed in the fragment arguments and lets the user apply it as their
 * background, spending integral first when the image has a price. loadCoverImageData reads the
 * CoverImageInfo, loads its bitmap asynchronously and fills in the title, price and status views.
 * The button's listener then branches on status and price. Requests go out through sendPost with
 * request code 1 for the exchange and 2 for the set. handleMessage2 chains a successful exchange
 * straight into the set request, and after a successful set it saves the kept bitmap, posts a
 * MsgEvent of type 1 and goes back.
 */
package com.dorravex.OAConnect.UI.fragment.image;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.dorravex.OAConnect.Model.eventbus.domain.MsgEvent;
import com.dorravex.OAConnect.Model.image.CoverImageInfo;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.UI.fragment.BaseNetworkFragment;
import com.dorravex.OAConnect.Util.AppLog;
import com.dorravex.OAConnect.Util.DensityUtil;
import com.dorravex.OAConnect.Util.ToastUtil;
import com.dorravex.OAConnect.Util.image.BitmapUtil;
import com.dorravex.OAConnect.Util.image.FileCopier;
import com.dorravex.OAConnect.Util.image.ImageLoader;
import com.dorravex.OAConnect.net.ResponseParser;
import com.dorravex.OAConnect.net.ResponseWrapper;
import com.dorravex.OAConnect.thirdparty.DialogUtil;
import com.google.gson.JsonObject;

import de.greenrobot.event.EventBus;

import java.util.Date;

public class CoverImageDetailsFragment extends BaseNetworkFragment {

    private static final String TAG = CoverImageDetailsFragment.class.getSimpleName();

    private ImageView coverImageView;
    private TextView titleView2;
    private TextView priceView;
    private TextView statusView;
    private Button setButton;

    private CoverImageInfo coverImageInfo;
    private Bitmap bitmap;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view hierarchy and the data loading are built once per fragment instance. On later
        // calls the cached rootView is detached from its old parent and returned as is.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_cover_image_details, container, false);
            setTitleBarWithButton(getString(R.string.cover_image_details_title), "");
            initViews();
            initListeners();
            loadCoverImageData();
        }
        removeFromParent();
        return rootView;
    }

    private void initViews() {
        coverImageView = (ImageView) rootView.findViewById(R.id.iv_cover_image_details);
        titleView2 = (TextView) rootView.findViewById(R.id.tv_cover_image_detalis_title);
        priceView = (TextView) rootView.findViewById(R.id.tv_cover_image_detalis_price);
        statusView = (TextView) rootView.findViewById(R.id.tv_cover_image_detalis_status);
        setButton = (Button) rootView.findViewById(R.id.bt_cover_image_detalis_set);
        // The height is kept at a 750:400 aspect of the screen width. For example, a width of 1080
        // gives 1080 * 400 / 750 = 576. The multiplication runs first so the integer division does
        // not truncate 400/750 to 0.
        LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams) coverImageView.getLayoutParams();
        lParams.width = DensityUtil.getScreenWidth();
        lParams.height = DensityUtil.getScreenWidth() * 400/750;
        lParams.gravity = Gravity.CENTER_HORIZONTAL;
        coverImageView.setLayoutParams(lParams);
    }

    private void initListeners() {
        setButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no CoverImageInfo in the arguments the button does nothing.
                if(coverImageInfo != null){
                    // Status 0 with price 0 sets the image directly. Status 0 with a positive
                    // price asks for confirmation first, with the price filled into the warning
                    // text. Status 1 sets directly. Any other status does nothing, and status 2
                    // also has the button disabled in loadCoverImageData.
                    if(coverImageInfo.getStatus() == 0){
                        if(coverImageInfo.getPrice() == 0){
                            setAsBackground();
                        }else{
                            DialogUtil.showConfirmDialog(hostActivity,
                                    String.format(getString(R.string.cover_image_exchange_integral_warning),coverImageInfo.getPrice()), R.string.confirm, R.string.cancel,
                                    new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    // The exchange response comes back to handleMessage2 under
                                    // request code 1.
                                    exchangeIntegral();
                                }
                            });
                        }
                    }else if(coverImageInfo.getStatus() == 1){
                        setAsBackground();
                    }
                }
            }
        });
    }

    private void loadCoverImageData() {
        if (getArguments() != null) {
            // The key must match the one CoverImageFragment uses when it opens this screen.
            coverImageInfo = (CoverImageInfo) getArguments().getSerializable("COVER_IMAGE_INFO");
            if (coverImageInfo != null) {
                if (!TextUtils.isEmpty(coverImageInfo.getImageUrl())) {
                    // The bitmap field is filled only here, when the load finishes. The same
                    // bitmap is saved later in handleMessage2 once the cover is set.
                    ImageLoader.loadBitmap(getContext(), coverImageInfo.getImageUrl(), new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                            coverImageView.setImageBitmap(bitmap);
                            CoverImageDetailsFragment.this.bitmap = bitmap;
                        }
                    });
                }
                titleView2.setText(coverImageInfo.getTitle());
                if(coverImageInfo.getPrice() == 0){
                    priceView.setText(getString(R.string.set_service_project_price_free));
                }else{
                    // For example, a price of 50 is shown as "50" followed by the integral unit
                    // string.
                    priceView.setText(coverImageInfo.getPrice() + getString(R.string.cover_image_exchange_integral));
                }
                // Status 0 leaves the status view as the layout defines it. Status 1 shows the
                // exchanged text only for paid images. Status 2 marks the image as in use and
                // disables the button.
                switch (coverImageInfo.getStatus()){
                    case 0:
                        break;
                    case 1:
                        if(coverImageInfo.getPrice() > 0){
                            statusView.setText(getString(R.string.cover_image_status_has_exchange));
                        }
                        break;
                    case 2:
                        statusView.setText(getString(R.string.cover_image_status_in_use));
                        setButton.setBackground(getResources().getDrawable(R.drawable.btn_industry_select_white));
                        setButton.setTextColor(getResources().getColor(R.color.cl_gray2));
                        setButton.setText(getString(R.string.cover_image_details_has_set));
                        setButton.setEnabled(false);
                        break;
                    default:break;
                }
            }
        }
    }

    private void exchangeIntegral() {
        String progressDesc = getString(R.string.save_image_progress_warning) + "uncancel";
        JsonObject attrsObj = new JsonObject();
        attrsObj.addProperty("id", coverImageInfo.getId());
        // The request is built twice, once to send and once to log. Request code 1 routes the
        // reply to the exchange branch of handleMessage2.
        sendPost(1, progressDesc, ResponseParser.buildRequest("027001", 1, attrsObj, null));
        AppLog.info(TAG + "-CoverImage-Exchange-Integral:" + ResponseParser.buildRequest("027001", 1, attrsObj, null).toString());
    }

    private void setAsBackground() {
        String progressDesc = getString(R.string.save_image_progress_warning) + "uncancel";
        JsonObject attrsObj = new JsonObject();
        attrsObj.addProperty("id", coverImageInfo.getId());
        // Request code 2 routes the reply to the set branch of handleMessage2.
        sendPost(2, progressDesc, ResponseParser.buildRequest("027003", 1, attrsObj, null));
        AppLog.info(TAG + "-CoverImage-Set:" + ResponseParser.buildRequest("027003", 1, attrsObj, null).toString());
    }

    @Override
    protected void handleMessage2(ResponseWrapper message) {
        // A response code of 0 counts as success. A successful exchange immediately sends the set
        // request, so a paid image takes two round trips. Failures show the server's message.
        if(message.requestCode == 1){
            if(message.response.code == 0){
                setAsBackground();
            }else{
                ToastUtil.showLongToast(message.response.message);
            }
        }else if(message.requestCode == 2){
            if(message.response.code == 0){
                // The bitmap is saved to a fresh path, and that path is broadcast as a type-1
                // event with empty content. CoverImageFragment closes on any type-1 event whose
                // content is not its own tag, so both the details screen and the list close.
                String toPath = BitmapUtil.createImagePath();
                FileCopier.saveBitmap(bitmap, toPath);
                EventBus.getDefault().post(new MsgEvent(toPath, "", new Date(), 1));
                ToastUtil.showLongToast(getString(R.string.cover_image_set_success_warning));
                goBack();
            }else{
                ToastUtil.showLongToast(message.response.message);
            }
        }
    }
}
