/*
 * Shows one collected chat message passed as the serializable "i1" extra: the sender's name, time
 * and icon, then text, a voice clip or an image according to msgType. For voice, the play button
 * moves a single MediaPlayer through three cases. It pauses while playing, resumes after a pause,
 * or otherwise loads the url and starts once the player is prepared. A Handler copies the playback
 * position into the seek bar every 100 ms while a player exists. Completion, errors and
 * resetPlayer release the player and set it to null, so the next tap builds a new one.
 */
package com.dorravex.OAConnect.UI.collect;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dorravex.OAConnect.Manager.parser.CollectionMsgManager;
import com.dorravex.OAConnect.Model.collection.CollectionModel;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.UI.BaseNetWorkActivity;
import com.dorravex.OAConnect.UI.image.ImageShowBigActivity;
import com.dorravex.OAConnect.Util.image.ImageLoader;
import com.dorravex.OAConnect.Util.ContentFormatter;
import com.dorravex.OAConnect.Util.ToastUtil;
import com.dorravex.OAConnect.Util.DateUtil2;
import com.dorravex.OAConnect.Util.DensityUtil;
import com.dorravex.OAConnect.Util.NetworkManager;
import com.dorravex.OAConnect.net.ResponseWrapper;

/**
 * 收藏详情
 */
public class CollectionInfoActivity extends BaseNetWorkActivity implements View.OnClickListener {

	private ImageView icon;
	private ImageView messageImage;
	private TextView nameText;
	private TextView dateText;
	private TextView contentText;
	private LinearLayout contentLayout;
	private ImageView playButton;
	private TextView durationText;
	private SeekBar seekBar;

	/**
	 * Null after completion, an error or onDestroy; onClick creates a new one when needed.
	 */
	private MediaPlayer mediaPlayer;
	private CollectionModel collection;

	/**
	 * True only between a pause and the next resume or release. It selects the resume branch over
	 * a fresh load.
	 */
	private boolean paused = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.collect_info_activity);
		initViews();
		showCollection();
		setListeners();
	}

	private void initViews() {
		initTitleBar(getResources().getString(R.string.article_review_details), null);
		icon = (ImageView) findViewById(R.id.icon);
		messageImage = (ImageView) findViewById(R.id.msg_image);
		nameText = (TextView) findViewById(R.id.txtName);
		dateText = (TextView) findViewById(R.id.txtDate);
		contentText = (TextView) findViewById(R.id.msg_text);
		contentLayout = (LinearLayout) findViewById(R.id.msg_layout);
		playButton = (ImageView) findViewById(R.id.imageview);
		durationText = (TextView) findViewById(R.id.text2);
		seekBar = (SeekBar) findViewById(R.id.seek_bar);
		mediaPlayer = new MediaPlayer();
	}

	/**
	 * Created together with the activity, so it posts to the main thread's looper.
	 */
	Handler handler = new Handler();
	/**
	 * Reposts itself every 100 ms and stops on its own once mediaPlayer is null. Pause, completion
	 * and resetPlayer also remove it.
	 */
	Runnable progressUpdater = new Runnable() {
		@Override
		public void run() {
			if (mediaPlayer != null) {
				seekBar.setProgress(mediaPlayer.getCurrentPosition());
				handler.postDelayed(progressUpdater, 100);
			}
		}
	};

	private void showCollection() {
		CollectionModel collectionModel = (CollectionModel) getIntent().getSerializableExtra("i1");
		if (collectionModel != null) {
			nameText.setText(collectionModel.originName);
			// datetime is parsed as a long and formatted against the current time in milliseconds;
			// a non-numeric value throws.
			dateText.setText(DateUtil2.getDisplayTime(Long.parseLong(collectionModel.datetime), System.currentTimeMillis()));
			if (!TextUtils.isEmpty(collectionModel.originImg)) {
				ImageLoader.displayResizedImage(collectionModel.originImg, R.drawable.me_default_icon, DensityUtil.dip2px(30.0F), DensityUtil.dip2px(30.0F), icon);
			} else {
				icon.setImageResource(R.drawable.me_default_icon);
			}
			// The data string is parsed as collect type 4, the chat-record type whose items open
			// this screen. A msgType other than 1 to 3 leaves every content view as the layout
			// defines it.
			collection = CollectionMsgManager.getInstance().parseMessage(4, collectionModel.data);
			if (collection != null) {
				switch (collection.msgType) {
					case 1://文本信息
						contentLayout.setVisibility(View.GONE);
						messageImage.setVisibility(View.GONE);
						contentText.setVisibility(View.VISIBLE);
						contentText.setText(ContentFormatter.getInstance().formatText(collection.text.trim()));
						break;
					case 2://语音信息
						contentLayout.setVisibility(View.VISIBLE);
						messageImage.setVisibility(View.GONE);
						contentText.setVisibility(View.GONE);
						durationText.setVisibility(View.VISIBLE);
						// time is a number of seconds shown as m:ss. For example, 60 gives 1:00,
						// 25 gives 0:25 and 7 gives 0:07.
						if (Integer.parseInt(collection.time) == 60) {
							durationText.setText("1:00");
						} else if (Integer.parseInt(collection.time) >= 10) {
							durationText.setText("0:" + collection.time);
						} else {
							durationText.setText("0:0" + collection.time);
						}
						break;
					case 3://图片信息
						contentLayout.setVisibility(View.GONE);
						messageImage.setVisibility(View.VISIBLE);
						contentText.setVisibility(View.GONE);
						if (!TextUtils.isEmpty(collection.url))
							ImageLoader.displayImage(collection.url, R.drawable.collection_image_defalut, messageImage);
						break;
				}
			}
		}
	}

	private void setListeners() {
		playButton.setOnClickListener(this);
		messageImage.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.imageview) {
			if (NetworkManager.getInstance().isAnyNetworkConnected()) {
				if (collection != null && !TextUtils.isEmpty(collection.url)) {
					if (mediaPlayer == null) {
						mediaPlayer = new MediaPlayer();
					}
					if (mediaPlayer != null) {
						// While playing, a tap pauses and stops the progress updates. After a
						// pause it resumes, and in any other state it starts a new load from the
						// url.
						if (mediaPlayer.isPlaying()) {
							playButton.setImageResource(R.drawable.collection_audio_play);
							handler.removeCallbacks(progressUpdater);
							mediaPlayer.pause();
							paused = true;
						} else if (paused) {
							if (mediaPlayer != null) {
								playButton.setImageResource(R.drawable.collection_audio_stop);
								mediaPlayer.start();
								handler.post(progressUpdater);
								// The completion listener is set again on resume. On completion it
								// releases the player and clears paused, so the next tap loads
								// from the url again.
								mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
									@Override
									public void onCompletion(MediaPlayer mp) {
										handler.removeCallbacks(progressUpdater);
										playButton.setImageResource(R.drawable.collection_audio_play);
										seekBar.setProgress(0);
										mediaPlayer.release();
										mediaPlayer = null;
										paused = false;
									}
								});
							}
						} else {
							try {
								if (collection != null && mediaPlayer != null) {
									playButton.setImageResource(R.drawable.collection_audio_stop);
									// setDataSource throws if the player is not idle. The catch
									// below then releases the player through resetPlayer.
									mediaPlayer.setDataSource(collection.url);
									// prepareAsync() returns at once and playback starts when the
									// source is ready. The seek bar max is the duration in
									// milliseconds, the same unit as getCurrentPosition.
									mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
										@Override
										public void onPrepared(MediaPlayer mp) {
											mp.start();
											seekBar.setMax(mp.getDuration());
											handler.post(progressUpdater);
										}
									});
									mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
										@Override
										public boolean onError(MediaPlayer mp, int what, int extra) {
											// Returning true marks the error as handled, so
											// MediaPlayer does not also call onCompletion.
											resetPlayer();
											return true;
										}
									});
									mediaPlayer.prepareAsync();
									mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
										@Override
										public void onCompletion(MediaPlayer mp) {
											handler.removeCallbacks(progressUpdater);
											playButton.setImageResource(R.drawable.collection_audio_play);
											seekBar.setProgress(0);
											mediaPlayer.release();
											mediaPlayer = null;
											paused = false;
										}
									});
								}
							} catch (Exception e) {
								e.printStackTrace();
								resetPlayer();
							}
						}
					}
				} else {
					ToastUtil.showToast("语音地址为空");
				}
			} else {
				ToastUtil.showToast(this.getString(R.string.net_error));
			}
		} else if (v.getId() == R.id.msg_image) {
			Intent intent = new Intent(mContext, ImageShowBigActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("type", "collect");
			// The image view becomes visible only for msgType 3, so the url passed here is the
			// image's url.
			bundle.putString("imageUri", collection.url);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	/**
	 * Returns the screen to idle: stops the updater, shows the play icon, zeroes the seek bar,
	 * releases the player and clears paused.
	 */
	private void resetPlayer() {
		handler.removeCallbacks(progressUpdater);
		playButton.setImageResource(R.drawable.collection_audio_play);
		seekBar.setProgress(0);
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		paused = false;
	}

	@Override
	public void onDestroy() {
		// Releasing frees the player. Setting the field to null also lets a pending progress
		// update stop without reposting.
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		super.onDestroy();
	}

	/**
	 * This screen sends no requests, so nothing arrives here to handle.
	 */
	@Override
	protected void networkCallBack(ResponseWrapper message) {

	}
}
