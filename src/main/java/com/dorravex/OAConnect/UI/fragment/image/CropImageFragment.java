/*
 * Shows the image from the CROP_IMAGE_PATH argument in a ClipImageView with a 15:8 clip area. The
 * title bar's save button compresses the clipped region to JPEG and hands the bytes to the handler
 * given at construction, then goes back. The result travels only as a Message with what set to 10,
 * which CoverImageFragment's handler decodes and uploads.
 */
package com.dorravex.OAConnect.UI.fragment.image;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.UI.fragment.BaseFragment;
import com.dorravex.OAConnect.Util.ToastUtil;
import com.dorravex.OAConnect.Util.NetworkManager;
import com.dorravex.OAConnect.Util.image.FileCopier;
import com.dorravex.OAConnect.view.ClipImageView;

import java.io.ByteArrayOutputStream;

/**
 * The lint suppression covers the handler-taking constructor. An instance made with the
 * no-argument constructor has no resultHandler, and cropAndSend then just goes back.
 */
@SuppressLint("ValidFragment")
public class CropImageFragment extends BaseFragment {

    private Handler resultHandler;

    private ClipImageView clipImageView;

    public CropImageFragment(){
    }

    public CropImageFragment(Handler handler){
        this.resultHandler = handler;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(rootView == null){
            rootView = inflater.inflate(R.layout.fragment_crop_image, container, false);
            setTitleBarWithButton(getString(R.string.crop_image_title), getString(R.string.save));
            initClipView();
            initListeners();
            loadImage();
        }
        removeFromParent();
        return rootView;
    }

    private void initClipView(){
        clipImageView = (ClipImageView) rootView.findViewById(R.id.iv_clip_image);
        clipImageView.setBorderDistance(0);
        clipImageView.setBorderWidth(1);
        // A 15:8 clip matches the 750:400 aspect the details screen uses to display covers.
        clipImageView.setClipSize(15,8);
    }

    private void initListeners(){
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saving requires a connection because the receiver immediately uploads the
                // result. When offline, only a toast is shown and the screen stays open.
                if (NetworkManager.getInstance().isAnyNetworkConnected()){
                    cropAndSend();
                } else {
                    ToastUtil.showLongToast(getString(R.string.error_network));
                }
            }
        });
    }

    private void loadImage(){
        if (getArguments() != null) {
            String cropImagePath = getArguments().getString("CROP_IMAGE_PATH");
            if (!TextUtils.isEmpty(cropImagePath)) {
                // If decoding fails the view stays empty and no error is shown.
                Bitmap mBitmap = FileCopier.decodeBitmap(cropImagePath);
                if(mBitmap != null){
                    clipImageView.setImageBitmap(mBitmap);
                }
            }
        }
    }

    private void cropAndSend(){
        if (resultHandler == null) {
            goBack();
            return;
        }
        Bitmap bitmap = clipImageView.getClippedBitmap();
        ByteArrayOutputStream baos=new ByteArrayOutputStream();
        // The image is compressed as JPEG at quality 100. The receiver decodes these bytes back
        // into a Bitmap.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] bitmapByte=baos.toByteArray();

        Message msg = resultHandler.obtainMessage();
        msg.what = 10;
        msg.obj = bitmapByte;
        // sendMessage only queues the message. It is handled on the handler's looper after this
        // method returns, so goBack runs before the receiver sees the bytes.
        resultHandler.sendMessage(msg);
        goBack();
    }
}
