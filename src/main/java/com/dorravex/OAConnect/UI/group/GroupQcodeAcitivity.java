/*
 * Shows a stored group's name and avatar, plus a QR image encoded from the room's QR text. The
 * image is kept in qrBitmap so that the bar button can write that same bitmap to the device's
 * image store. If the room is not found, its QR text is empty, or encoding fails, qrBitmap stays
 * null and a toast says there is no code.
 */
package com.dorravex.OAConnect.UI.group;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorravex.OAConnect.Manager.chatroom.ChatRoomDal;
import com.dorravex.OAConnect.Model.ChatRoomModel;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.UI.BaseActivity;
import com.dorravex.OAConnect.Util.AppLog;
import com.dorravex.OAConnect.Util.ToastUtil;
import com.dorravex.OAConnect.Util.image.ImageLoader;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

/**
 * The group's QR code ("chatRoomID"): its avatar, name and the room's QR text drawn with zxing; the
 * bar button saves the image to the gallery.
 */
public class GroupQcodeAcitivity extends BaseActivity {
    private Bitmap qrBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.s2_group_qcode);
        initTitleBarBtn(getString(R.string.lay_group_qrcode), getString(R.string.s2_save));
        ChatRoomModel room = ChatRoomDal.getInstance().findByRoomId(getIntent().getStringExtra("chatRoomID"));
        if (room != null) {
            ((TextView) findViewById(R.id.s2_qcode_name)).setText(room.getroom_topic());
            ImageLoader.display(room.getroom_headico(), R.drawable.create_group, (ImageView) findViewById(R.id.s2_qcode_icon));
            if (!TextUtils.isEmpty(room.getRoom_qcode_url())) {
                // The side is 240 dp converted to pixels, so density 2.0 gives a 480 x 480 bitmap;
                // the (int) cast drops any fraction.
                qrBitmap = encode(room.getRoom_qcode_url(), (int) (240 * getResources().getDisplayMetrics().density));
                ((ImageView) findViewById(R.id.s2_qcode_image)).setImageBitmap(qrBitmap);
            }
        }
        if (qrBitmap == null) {
            ToastUtil.showToastRes(R.string.s2_qcode_none);
        }
        bar_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // insertImage returns null when the write fails. With no bitmap, the same failure
                // toast shows.
                String uri = qrBitmap == null ? null
                        : MediaStore.Images.Media.insertImage(getContentResolver(), qrBitmap, "group_qrcode", "");
                ToastUtil.showToastRes(uri != null ? R.string.s2_qcode_saved : R.string.s2_qcode_save_fail);
            }
        });
    }

    private Bitmap encode(String text, int size) {
        try {
            Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
            // UTF-8 lets non-ASCII text be encoded, and margin 1 keeps the quiet zone around the
            // code one module wide.
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            hints.put(EncodeHintType.MARGIN, 1);
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size, hints);
            int[] pixels = new int[size * size];
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    // Row-major fill: pixel (x, y) sits at y * size + x and is black where the
                    // matrix bit is set.
                    pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888);
        } catch (Exception e) {
            // Any encoding error is logged and yields null, which onCreate reports as no code.
            AppLog.error(initTag() + " encode: " + e);
            return null;
        }
    }
}
