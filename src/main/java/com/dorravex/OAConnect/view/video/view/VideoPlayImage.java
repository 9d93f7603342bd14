/*
 * A cover view for video playback. Each constructor stores the context and inflates
 * view_videoplay_image into this layout, then keeps references to the child views.
 * setPlayBackImage later loads a cover picture into the back image view and shows the play layout.
 */
package com.dorravex.OAConnect.view.video.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.Util.image.ImageLoader;

/**
 * 视频播放界面封面
 */
public class VideoPlayImage  extends RelativeLayout {

	
	LayoutInflater inflater;
	View rootView;
	ImageView backImage;
	ImageView coverImage;
	RelativeLayout playLayout;
	RelativeLayout startLayout;
	Context context;
	
	public VideoPlayImage(Context context) {
		super(context);
		this.context = context;
		initViews();
	}
	
	public VideoPlayImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initViews();
	}
	
    public VideoPlayImage(Context context, AttributeSet attrs) {  
    	super(context, attrs);  
    	this.context = context;
    	initViews();
    }

    

	// 初始化控件
    private void initViews() {
        inflater = LayoutInflater.from(context);
        rootView = inflater.inflate(R.layout.view_videoplay_image, this);

        playLayout = (RelativeLayout) rootView.findViewById(R.id.view_video_play_layout);
        startLayout = (RelativeLayout) rootView.findViewById(R.id.view_video_play_start_layout);
        backImage = (ImageView) rootView.findViewById(R.id.view_video_play_backage_image);
        
    }
    
	public void setPlayBackImage(String path){
		ImageLoader.displayImage(
				(!path.toLowerCase().startsWith("file:") && !path.toLowerCase().startsWith("http")) ? "file://" + path : path,
				R.drawable.collection_image_defalut, backImage);
		
		playLayout.setVisibility(VISIBLE);
	}
    
}
