/*
 * Runs the QR scanning screen. onResume starts a decode thread and opens the camera once a surface
 * exists. Each preview frame goes to that thread to be cropped and decoded, and the outcome
 * returns to the main-thread resultHandler, which either handles the text or requests another
 * frame. onPause tears down the camera, thread and pending messages. A decoded text, from the
 * camera or from an album image, is returned to the caller, opened as a group chat or page, looked
 * up on the server, or shown, and scanning resumes after a delay whenever the screen stays open.
 */
package com.dorravex.OAConnect.OCR;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.dorravex.OAConnect.Data.OrcUrlInterfaceEnum;
import com.dorravex.OAConnect.Manager.chatroom.ChatRoomDal;
import com.dorravex.OAConnect.OCR.Camera.CameraControl;
import com.dorravex.OAConnect.OCR.executor.TaskExecutorSelector;
import com.dorravex.OAConnect.OCR.qrcode.QrCodeDecoder;
import com.dorravex.OAConnect.OCR.qrcode.QrCodeManager;
import com.dorravex.OAConnect.OCR.sensor.AmbientLightListener;
import com.dorravex.OAConnect.UI.BaseNetWorkActivity;
import com.dorravex.OAConnect.UI.IM.GroupChatActivity;
import com.dorravex.OAConnect.Util.AppLog;
import com.dorravex.OAConnect.Util.FileUtil;
import com.dorravex.OAConnect.Util.QrCodeHelper;
import com.dorravex.OAConnect.Util.StringUtil;
import com.dorravex.OAConnect.Util.ToastUtil;
import com.dorravex.OAConnect.net.ResponseParser;
import com.dorravex.OAConnect.net.ResponseWrapper;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;

/**
 * QR scanner: decodes camera preview frames (or a picked image) and opens what the code points
 * at. Started with extra from=1 it only returns the text: result 209 with extra "i1".
 */
public class CaptureActivity extends BaseNetWorkActivity implements SurfaceHolder.Callback {

	public static final int RESULT_SCAN = 209;
	/**
	 * DECODE goes to the decode thread; DECODE_SUCCEEDED and DECODE_FAILED come back to
	 * resultHandler.
	 */
	private static final int DECODE = 1;
	private static final int DECODE_SUCCEEDED = 2;
	private static final int DECODE_FAILED = 3;
	private static final int REQUEST_ALBUM = 1001;
	private static final int REQUEST_LOOKUP = 1;
	/**
	 * Milliseconds to wait before requesting the next frame after a result that keeps this screen
	 * open.
	 */
	private static final long RESCAN_DELAY = 2000;

	private CameraControl cameraControl;
	private AmbientLightListener ambientLightListener;
	private SurfaceView surfaceView;
	/**
	 * True between surfaceCreated and surfaceDestroyed; it decides whether onResume opens the
	 * camera at once or waits for the callback.
	 */
	private boolean hasSurface;
	private boolean torchOn;
	private Button torchButton;
	private int from;
	private HandlerThread decodeThread;
	private Handler decodeHandler;

	/**
	 * Runs on the main thread, so handleResult can start activities and show toasts. A failed
	 * decode asks for one more frame only while the decode thread is alive, because decodeHandler
	 * is null after onPause.
	 */
	private final Handler resultHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == DECODE_SUCCEEDED) {
				handleResult((String) msg.obj);
			} else if (msg.what == DECODE_FAILED && decodeHandler != null) {
				cameraControl.requestPreviewFrame(decodeHandler, DECODE);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With from=1 the caller only wants the text back; any other value, including a missing
		// extra read as 0, acts on the result here.
		from = getIntent().getIntExtra("from", 0);
		cameraControl = new CameraControl(getApplication());
		ambientLightListener = new AmbientLightListener(this);
		setContentView(buildLayout());
	}

	private View buildLayout() {
		FrameLayout root = new FrameLayout(this);
		surfaceView = new SurfaceView(this);
		// FrameLayout draws children in the order they are added, so the overlay sits over the
		// preview and the button bar, added last, sits on top at the bottom.
		root.addView(surfaceView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		root.addView(new ViewfinderView(this), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		LinearLayout bar = new LinearLayout(this);
		bar.setGravity(Gravity.CENTER);
		final Button torch = new Button(this);
		torchButton = torch;
		torch.setText("开灯");
		torch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag flips before the camera call. With no camera open, setTorch does
				// nothing, yet the label still changes.
				torchOn = !torchOn;
				cameraControl.setTorch(torchOn);
				torch.setText(torchOn ? "关灯" : "开灯");
			}
		});
		Button album = new Button(this);
		album.setText("相册");
		album.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picked image's Uri comes back in onActivityResult under REQUEST_ALBUM.
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("image/*");
				startActivityForResult(intent, REQUEST_ALBUM);
			}
		});
		bar.addView(torch);
		bar.addView(album);
		root.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		return root;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A fresh decode thread is started on every resume because onPause quits the old one;
		// decoding there keeps frame work off the main thread.
		decodeThread = new HandlerThread("CaptureDecode");
		decodeThread.start();
		decodeHandler = new Handler(decodeThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == DECODE) {
					// arg1 and arg2 are the preview width and height and obj the YUV bytes sent by
					// requestPreviewFrame; a null text means no code was found in the frame.
					String text = QrCodeDecoder.decode(cameraControl.buildLuminanceSource((byte[]) msg.obj, msg.arg1, msg.arg2));
					resultHandler.obtainMessage(text != null ? DECODE_SUCCEEDED : DECODE_FAILED, text).sendToTarget();
				}
			}
		};
		SurfaceHolder holder = surfaceView.getHolder();
		// If the surface survived the pause, the camera opens now; otherwise surfaceCreated opens
		// it once the surface exists.
		if (hasSurface) {
			initCamera(holder);
		} else {
			holder.addCallback(this);
		}
		ambientLightListener.start(cameraControl);
	}

	@Override
	protected void onPause() {
		// Queued results and delayed rescans are dropped first, so none is handled after the
		// camera closes.
		resultHandler.removeCallbacksAndMessages(null);
		ambientLightListener.stop();
		// stopPreview clears the one-shot callback before the camera is released.
		cameraControl.stopPreview();
		cameraControl.closeDriver();
		if (decodeThread != null) {
			decodeThread.quit();
			decodeThread = null;
			decodeHandler = null;
		}
		// The callback is removed only while still waiting for a surface; with a live surface it
		// stays, so surfaceDestroyed can still reset hasSurface.
		if (!hasSurface) {
			surfaceView.getHolder().removeCallback(this);
		}
		// The torch goes dark with the camera, so the flag and label are reset to match.
		torchOn = false;
		torchButton.setText("开灯");
		super.onPause();
	}

	private void initCamera(SurfaceHolder holder) {
		// Guards against a second open when both onResume and surfaceCreated lead here.
		if (cameraControl.isOpen()) {
			return;
		}
		try {
			cameraControl.openDriver(holder);
			cameraControl.startPreview();
			// Starts the frame loop: this first request, then one more after each failed decode or
			// delayed rescan.
			cameraControl.requestPreviewFrame(decodeHandler, DECODE);
		} catch (IOException | RuntimeException e) {
			AppLog.error("CaptureActivity camera: " + e);
			ToastUtil.showToast("无法打开相机");
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Only the first surfaceCreated since the last surfaceDestroyed opens the camera.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	/**
	 * Scanning goes on after a result that leaves this screen open.
	 */
	private void rescanLater() {
		// Posting DECODE_FAILED reuses the failure path, which requests the next frame.
		resultHandler.sendEmptyMessageDelayed(DECODE_FAILED, RESCAN_DELAY);
	}

	private void handleResult(String text) {
		AppLog.info("CaptureActivity result: " + text);
		if (from == 1) {
			setResult(RESULT_SCAN, new Intent().putExtra("i1", text));
			finish();
			return;
		}
		// Case-insensitive test for "http" anywhere in the text. Text without it is only shown as
		// a toast, and scanning goes on.
		if (text.toLowerCase().indexOf("http") > -1) {
			// Links outside the app's domain go to QrCodeHelper's result display while scanning
			// continues.
			if (FileUtil.isAppDomainUrl(text)) {
				if (text.contains("qr/grp")) {
					// The room id is everything after the first '=': for example, ...qr/grp?id=123
					// gives 123 before normalize. A room known locally opens its chat directly;
					// otherwise the link opens as a page.
					String roomId = StringUtil.normalize(text.substring(text.indexOf("=") + 1));
					if (ChatRoomDal.getInstance().exists(roomId)) {
						Intent intent = new Intent(this, GroupChatActivity.class);
						intent.putExtra("chatRoomID", roomId);
						startActivity(intent);
						finish();
					} else {
						openPage(text);
					}
				} else if (!QrCodeManager.getInstance().isWebPageUrl(text)) {
					lookup(text);
				} else {
					openPage(text);
				}
			} else {
				QrCodeHelper.showQrCodeResult(this, text);
				rescanLater();
			}
		} else {
			ToastUtil.showToast(text);
			rescanLater();
		}
	}

	private void openPage(String url) {
		// Opens the url through QrCodeManager and closes the scanner.
		QrCodeManager.getInstance().openWebPage(this, "", url, 5);
		finish();
	}

	/**
	 * Asks the server what a user or public-account code stands for.
	 */
	private void lookup(String text) {
		// Links containing scanPublicAccount.action use method 011001, all others 011002. The code
		// sent is the text after the first '='.
		String method = text.contains("scanPublicAccount.action") ? "011001" : "011002";
		JsonObject attrs = new JsonObject();
		attrs.addProperty("code", StringUtil.normalize(text.substring(text.indexOf("=") + 1)));
		// The reply arrives in networkCallBack tagged with REQUEST_LOOKUP.
		httpPost(REQUEST_LOOKUP, "", ResponseParser.buildRequest(method, 1, attrs, null));
	}

	@Override
	protected void networkCallBack(ResponseWrapper message) {
		// Replies to any other request code are ignored.
		if (message.requestCode != REQUEST_LOOKUP) {
			return;
		}
		JsonObject attrs = message.response.attrs;
		// Code 0 with a type opens the public account or user profile by id; the scanner closes
		// even when the type matches neither.
		if (message.response.code == 0 && attrs != null && attrs.has("type")) {
			String type = attrs.get("type").getAsString();
			if (type.equals(OrcUrlInterfaceEnum.publicURL.getType())) {
				QrCodeManager.getInstance().openPublicAccount(this, attrs.get("id").getAsString());
			} else if (type.equals(OrcUrlInterfaceEnum.personURL.getType())) {
				QrCodeManager.getInstance().openUserInfo(this, attrs.get("id").getAsString());
			}
			finish();
		} else if ((message.response.code == 1 || message.response.code == 2) && attrs != null && attrs.has("url")) {
			openPage(attrs.get("url").getAsString());
		} else {
			ToastUtil.showToast(message.response.message);
			rescanLater();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful pick that carries a Uri is decoded; a cancelled pick changes nothing,
		// and the camera loop keeps running.
		if (requestCode == REQUEST_ALBUM && resultCode == RESULT_OK && data != null && data.getData() != null) {
			// The picked image is decoded off the main thread on the executor that
			// TaskExecutorSelector builds.
			new TaskExecutorSelector().build().execute(new AlbumDecodeTask(), data.getData());
		}
	}

	/**
	 * Decodes a picked image off the main thread.
	 */
	private class AlbumDecodeTask extends AsyncTask<Uri, Void, String> {
		@Override
		protected String doInBackground(Uri... uris) {
			try {
				BitmapFactory.Options options = new BitmapFactory.Options();
				// The first pass reads only the bounds to pick a sample size. The stream is opened
				// twice because each read consumes it.
				options.inJustDecodeBounds = true;
				readBitmap(uris[0], options);
				// Example: a 4000x3000 image gives 4000/1024 = 3, which BitmapFactory rounds down
				// to a power of two, 2, decoding at 2000x1500. Images up to 2047 px on the long
				// side keep a sample size of 1.
				options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / 1024);
				options.inJustDecodeBounds = false;
				return QrCodeDecoder.decode(readBitmap(uris[0], options));
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		private Bitmap readBitmap(Uri uri, BitmapFactory.Options options) throws IOException {
			InputStream in = getContentResolver().openInputStream(uri);
			try {
				return BitmapFactory.decodeStream(in, null, options);
			} finally {
				if (in != null) {
					in.close();
				}
			}
		}

		@Override
		protected void onPostExecute(String text) {
			// The activity may have closed while decoding; in that case the result is dropped.
			if (isFinishing()) {
				return;
			}
			if (text == null) {
				ToastUtil.showToast("未发现二维码");
			} else {
				handleResult(text);
			}
		}
	}

	/**
	 * Darkens the preview outside the aiming square and outlines it.
	 */
	private class ViewfinderView extends View {
		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		ViewfinderView(Context context) {
			super(context);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			// Until the camera has given a screen size there is no square, so a redraw is retried
			// every 200 ms until one exists.
			Rect frame = cameraControl.getFramingRect();
			if (frame == null) {
				postInvalidateDelayed(200);
				return;
			}
			int width = canvas.getWidth();
			int height = canvas.getHeight();
			paint.setStyle(Paint.Style.FILL);
			// Four translucent bands cover everything outside the square: above, left, right and
			// below.
			paint.setColor(0x60000000);
			canvas.drawRect(0, 0, width, frame.top, paint);
			canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
			canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
			canvas.drawRect(0, frame.bottom, width, height, paint);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(4);
			paint.setColor(Color.GREEN);
			canvas.drawRect(frame, paint);
		}
	}
}
