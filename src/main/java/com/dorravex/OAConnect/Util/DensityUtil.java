/*
 * Bundles screen and device queries with launchers for system and in-app screens. Screen size and
 * dp conversion read the display metrics of the global application context. The camera, album,
 * image-chooser and video methods start activities for result with fixed request codes, and each
 * caller's onActivityResult has to check the same code. The camera methods write the target path
 * into shared AppConfig fields before launching. Methods that take a Context cast it to Activity,
 * so any other context throws ClassCastException.
 */
package com.dorravex.OAConnect.Util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.dorravex.OAConnect.Data.config.AppConfig;
import com.dorravex.OAConnect.Data.config.ChatConstants;
import com.dorravex.OAConnect.UI.GlobalApplication;
import com.dorravex.OAConnect.UI.image.ChooseImageActivity;

import java.io.File;

public class DensityUtil {

	private static DisplayMetrics metrics() {
		return GlobalApplication.globalContext.getResources().getDisplayMetrics();
	}

	public static int dip2px(float dp) {
		// Adding 0.5 before truncating rounds positive values to the nearest pixel. At density
		// 2.75, 3 dp gives 8.25 + 0.5 = 8.75, which is 8 px, and 10 dp gives 27.5 + 0.5 = 28 px.
		return (int) (dp * metrics().density + 0.5f);
	}

	public static int dip2px(Context context, float dp) {
		return CommonUtils.dipToPx(context, dp);
	}

	public static int dipToPx(float dp) {
		return dip2px(dp);
	}

	public static int dp2px(float dp) {
		return dip2px(dp);
	}

	public static int dpToPx(float dp) {
		return dip2px(dp);
	}

	public static int getScreenWidth() {
		return metrics().widthPixels;
	}

	public static int getScreenHeight() {
		return metrics().heightPixels;
	}

	@SuppressWarnings("MissingPermission")
	public static String getImei() {
		Context ctx = GlobalApplication.globalContext;
		String imei = null;
		try {
			// The telephony id is read only when READ_PHONE_STATE is granted. When it is missing,
			// or the read throws and is logged, StringUtil.getDeviceId supplies the value.
			if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
				imei = ((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
			}
		} catch (Exception e) {
			AppLog.error("DensityUtil.getImei " + e);
		}
		if (StringUtil.isEmpty(imei)) imei = StringUtil.getDeviceId();
		// Never returns null; an empty string means both sources gave nothing.
		return imei == null ? "" : imei;
	}

	public static String getOs() {
		return "Android";
	}

	public static String getOsName() {
		return getOs();
	}

	public static String getOsRelease() {
		return Build.VERSION.RELEASE;
	}

	public static String getDeviceModel() {
		return Build.MODEL;
	}

	public static boolean isGpsEnabled(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	private static Uri fileUri(Context context, File file) {
		if (Build.VERSION.SDK_INT >= 24) {
			return FileProvider.getUriForFile(context, ChatConstants.FILE_PROVIDER_AUTHORITY, file);
		}
		return Uri.fromFile(file);
	}

	public static void installApk(File file) {
		Context ctx = GlobalApplication.globalContext;
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK is required because the application context is not an Activity. The read grant
		// lets the installer open the content URI.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.setDataAndType(fileUri(ctx, file), "application/vnd.android.package-archive");
		ctx.startActivity(intent);
	}

	public static void openUrl(Context context, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// Starting an activity from a non-Activity context requires NEW_TASK.
		if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static void openLocationSettings(Context context) {
		context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
	}

	private static Intent cameraIntent(Context context, String path) {
		File file = new File(path);
		// Creates the parent directory so the camera app has somewhere to write the photo.
		file.getParentFile().mkdirs();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri(context, file));
		// Both grants let the camera app write through the content URI used on API 24 and above.
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		return intent;
	}

	private static Intent cameraToTempFile(Context context) {
		// Every camera reader of request 20101 reads one of these names; they all name the same file.
		AppConfig.cameraPhotoPath = AppConfig.CAMERA_TEMP_FILE;
		AppConfig.cachedValue7 = AppConfig.CAMERA_TEMP_FILE;
		return cameraIntent(context, AppConfig.CAMERA_TEMP_FILE);
	}

	private static Intent albumIntent() {
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		return intent;
	}

	private static Intent chooseImages(Context context, int count) {
		Intent intent = new Intent(context, ChooseImageActivity.class);
		intent.putExtra("imageSize", 0);
		intent.putExtra("imageAllSize", count);
		return intent;
	}

	public static void takePhoto(Context context) {
		((Activity) context).startActivityForResult(cameraToTempFile(context), 20101);
	}

	public static void openCamera(Context context) {
		takePhoto(context);
	}

	public static void openCamera(Fragment fragment) {
		// The fragment's own startActivityForResult sends the result back to the fragment itself.
		fragment.startActivityForResult(cameraToTempFile(fragment.getActivity()), 20101);
	}

	public static void takePhotoForWebView(Context context) {
		takePhoto(context);
	}

	public static void pickFromAlbum(Context context) {
		((Activity) context).startActivityForResult(albumIntent(), 20102);
	}

	public static void openGallery(Fragment fragment) {
		fragment.startActivityForResult(albumIntent(), 20102);
	}

	public static void openPhotoPicker(Context context) {
		pickFromAlbum(context);
	}

	/**
	 * Opens the same chooser screen as pickFromAlbumForUpload; only the request code, 100 here and
	 * 20107 there, tells the two results apart.
	 */
	public static void pickFromAlbumForWebView(Context context, int count) {
		((Activity) context).startActivityForResult(chooseImages(context, count), 100);
	}

	public static void pickFromAlbumForUpload(Context context, int count) {
		((Activity) context).startActivityForResult(chooseImages(context, count), 20107);
	}

	public static void openCameraBatch(Context context) {
		// Each batch shot gets a new file in IMAGE_DIR named by the current milliseconds. Earlier
		// shots are therefore kept, unlike the single temp file of the other camera methods.
		AppConfig.cameraImagePath = AppConfig.IMAGE_DIR + System.currentTimeMillis() + ".jpg";
		((Activity) context).startActivityForResult(cameraIntent(context, AppConfig.cameraImagePath), 20104);
	}

	/**
	 * Uses the same temp file as takePhoto but request code 20106, so upload photos can be told
	 * apart from plain camera results.
	 */
	public static void openCameraUpload(Context context) {
		((Activity) context).startActivityForResult(cameraToTempFile(context), 20106);
	}

	public static void takePhotoForUpload(Context context) {
		openCameraUpload(context);
	}

	public static void openMediaPicker(Context context) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("video/*");
		// GET_CONTENT with CATEGORY_OPENABLE asks only for videos that can be opened as a stream.
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		((Activity) context).startActivityForResult(intent, 20103);
	}
}
