/*
 * A singleton that runs one-shot AMap location requests and reports each result to the caller's
 * Handler. getLocation stores the Handler and a callback name in shared fields, creates the
 * location client on first use and starts it. The SDK then calls onLocationChanged, which packs
 * the coordinates or the error text into a Bundle and posts message 10002. A later call replaces
 * both fields, so a result goes to the Handler and name of the latest request. stopLocation
 * destroys the client, and the next request builds a new one.
 */
package com.dorravex.OAConnect.webbrower;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.UI.GlobalApplication;
import com.dorravex.OAConnect.Util.NetworkManager;
import com.dorravex.OAConnect.Util.StringUtil;

/**
 * 高德地图定位
 *
 */
public class AMapJsManager implements AMapLocationListener {
	private static AMapJsManager instance;
	private Handler handle;
	//声明定位client对象
	private AMapLocationClient aMapLocationClient = null;

	private  String    funName  = "";
	private AMapJsManager() {

	}

	public static AMapJsManager getInstance() {
		if (instance == null) {
			synchronized (AMapJsManager.class) {
				if (instance == null) {
					instance = new AMapJsManager();
				}
			}
		}
		return instance;
	}

	public void getLocation(Handler handle) {
		getLocation(handle,"");
	}

	/**
	 * With no network connection, no client is created or started. The Handler at once gets a
	 * failure message with r = 0 and the location error string.
	 */
	public void getLocation(Handler handle,String funName) {
		this.handle = handle;
		this.funName = funName;
		// 判断网络状态
		if (NetworkManager.getInstance().isAnyNetworkConnected()) {
			if(aMapLocationClient == null) {
				aMapLocationClient = new AMapLocationClient(GlobalApplication.globalContext);
				//声明定位参数对象
				AMapLocationClientOption mLocationOption = null;
				//设置定位监听
				aMapLocationClient.setLocationListener(this);
				//初始化AMapLocationClientOption对象
				mLocationOption = new AMapLocationClientOption();
				//定位配置
				mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
				//设置请求超时时间
				mLocationOption.setHttpTimeOut(10000);
				mLocationOption.setInterval(1000);
				mLocationOption.setNeedAddress(true);
				//设置是否只定位一次
				mLocationOption.setOnceLocation(true);
				mLocationOption.setOnceLocationLatest(true);
				//给定位客户端对象设置定位参数
				aMapLocationClient.setLocationOption(mLocationOption);
				//启动定位
				aMapLocationClient.startLocation();
			} else {
				// Restarts the existing client with the once-only options it was first given.
				aMapLocationClient.startLocation();
			}
		} else {
			sendHandler(0,StringUtil.getString(R.string.js_location_error_4),funName);
		}
	}

	public void stopLocation(){
		if(aMapLocationClient != null) {
			//停止定位
			aMapLocationClient.stopLocation();
			//销毁定位客户端实例
			aMapLocationClient.onDestroy();
		}
		aMapLocationClient = null;
	}

	@Override
	public void onLocationChanged(AMapLocation aMapLocation) {
		// On success the location's own extras Bundle is reused and gets longitude, latitude, r =
		// 1, an empty m and the stored name f. A null location posts nothing.
		if (aMapLocation !=null && aMapLocation.getErrorCode() == 0) {
			Bundle locBundle = aMapLocation.getExtras();
			locBundle.putDouble("longitude", aMapLocation.getLongitude());
			locBundle.putDouble("latitude", aMapLocation.getLatitude());
			locBundle.putInt("r", 1);
			locBundle.putString("m","");
			locBundle.putString("f",funName);
			Message msg = handle.obtainMessage();
			msg.what = 10002;
			msg.setData(locBundle);
			handle.sendMessage(msg);
		} else if(aMapLocation != null && aMapLocation.getErrorCode() != 0){
			String msg = aMapLocation.getErrorInfo();//定位失败原因
			sendHandler(0,msg,funName);
		}
	}
	/**
	 * A failure reply carries the message under both m and error, and r as text under errorCode,
	 * so r = 0 gives errorCode "0".
	 */
	private void sendHandler(int r, String m,String funName) {
		Bundle lbd = new Bundle();
		lbd.putString("m", m);
		lbd.putInt("r", r);
		lbd.putString("f", funName);
		lbd.putString("error", m);
		lbd.putString("errorCode", r+"");
		Message msg = handle.obtainMessage();
		msg.what = 10002;
		msg.setData(lbd);
		handle.sendMessage(msg);
	}
}
