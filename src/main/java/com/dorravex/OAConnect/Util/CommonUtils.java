/*
 * Static helpers used across the app: keyboard hiding, dp/px conversion and screen width,
 * foreground and background detection, small extractors for a JSON "data" object, Handler delivery
 * of chat lists, per-user database naming, Umeng event forwarding, package and permission checks,
 * and picking distinct random integers. The only shared state is LOCK, which serializes getDbName.
 * The login id and database name are read through PreferenceUtil. isAppInForeground, getUserId,
 * dip2px and isEmpty just delegate to other helpers. hideKeyboard and getScreenWidth cast their
 * context to Activity.
 */
package com.dorravex.OAConnect.Util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.dorravex.OAConnect.Model.chat.ChatMessageList;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonUtils {
	
	/**
	 * 基本锁
	 */
	private static byte[] LOCK = new byte[0];
	
	/**
	 * 隐藏键盘
	 * */
	public static void hideKeyboard(Context cxt){
		if (cxt != null) {
			// Casts the context to Activity and takes the window token of its focused view. A
			// non-Activity context or no focused view raises an exception that is caught and only
			// printed, and the keyboard stays as it was.
			try {
				InputMethodManager imm = ((InputMethodManager) cxt.getSystemService(Context.INPUT_METHOD_SERVICE));
				imm.hideSoftInputFromWindow(((Activity) cxt).getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			} catch (Exception ext) {
				ext.printStackTrace();
			}
		}
	}

	/**
	 *
	 * @param cxt    上下文
	 * @param edi    在此Edittext窗口里的键盘 隐藏上去
	 */
	public static void hideKeyboardFor(Context cxt, EditText edi){
		if (cxt != null) {
			try {
				InputMethodManager imm = ((InputMethodManager) cxt.getSystemService(Context.INPUT_METHOD_SERVICE));
				// Unlike hideKeyboard, the token comes from the given EditText, so no Activity
				// cast is needed. A null EditText is caught by the same handler.
				imm.hideSoftInputFromWindow(edi.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			} catch (Exception ext) {
				ext.printStackTrace();
			}
		}
	}
	
	public static int pxToDip(Context context, float pxValue) {  
        final float scale = context.getResources().getDisplayMetrics().density;  
        // Adding 0.5 before the int cast rounds positive values to the nearest whole number: 45 px
        // at density 2.0 gives 22.5 + 0.5 = 23 dp.
        return (int) (pxValue / scale + 0.5f);  
    }
  
    public static int dipToPx(Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Same rounding in the other direction: 14 dp at density 3.0 gives 42.0 + 0.5, truncated
        // to 42 px. SettingItemViews builds its fixed heights with this.
        return (int) (dipValue * scale + 0.5f);  
    }
    
    /**
     * 获取系统宽度
     */
    public static int getScreenWidth(Context context) {
    	// Requires an Activity context because it reads the metrics of that Activity's default
    	// display. widthPixels is the current width, so it changes with orientation.
    	DisplayMetrics dm = new DisplayMetrics();  
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		return screenWidth;  
	}
    private static String stripUsername(String username){
    	return username.replace("@im.example", "").replace("_db", "");
    }
    
  //判断应用程序是否在后台运行（锁屏时也视为在后台）
    public static boolean isAppInBackground(Context cxt) {
    	ActivityManager activityManager = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);  
    	KeyguardManager keyguardManager = (KeyguardManager) cxt.getSystemService(Context.KEYGUARD_SERVICE);
    	// Stays false when no running process name starts with this package name, so an unmatched
    	// or null process list reports foreground.
    	boolean isAppInBackground = false;
        if(activityManager != null) {
            List<ActivityManager.RunningAppProcessInfo> processList = activityManager.getRunningAppProcesses();
            if(processList != null) { 
 
            	// Only the first process whose name starts with the package name is judged, since
            	// the loop breaks on it.
            	for(ActivityManager.RunningAppProcessInfo process : processList) {
            		//查找到自己的包名
                    if(process.processName.startsWith(cxt.getPackageName())) {
                    	//进程状态既不是前台也不是可见，或者屏幕已锁定，则属于在后台
                        boolean isBackgroundProcess = (process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) && (process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE);
                        // A locked screen counts as background even when the process itself is
                        // foreground or visible.
                        isAppInBackground = keyguardManager.inKeyguardRestrictedInputMode() || isBackgroundProcess;
                        break;
                    }
                }
            }
        }
        return isAppInBackground;
    }

    public static boolean isAppInForeground(Context cxt) {
        // Plain negation, so a locked screen makes this false.
        return !isAppInBackground(cxt);
    }

    public static String getLoginUserId() {
        // Returns an empty string when no "userid" has been stored.
        return PreferenceUtil.getString("userid", "");
    }

    public static String getUserId() {
        return getLoginUserId();
    }

    public static int dip2px(Context context, float dipValue) {
        return dipToPx(context, dipValue);
    }

    public static boolean isEmpty(Object value) {
        return StringUtil.isEmpty(value);
    }
	public static String parseTitle(String result) {
		String title = "";
		try {
			// Any JSONException, including a missing "data" object, is caught and yields "". For
			// example, {"data":{"title":"Hi"}} returns "Hi", while {"data":{}} returns "".
			JSONObject total_onject = new JSONObject(result);
			JSONObject data_onject = total_onject.getJSONObject("data");
			if (data_onject != null) {
				if (data_onject.has("title") && StringUtil.isNotEmpty((Object)data_onject.getString("title"))) {
					title = title + data_onject.getString("title");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return title;
	}
	public static String parseContent(String result) {
		String content = "";
		try {
			// Same flow as parseTitle but for "content": parse failures and missing or empty
			// values all give "".
			JSONObject total_onject = new JSONObject(result);
			JSONObject data_onject = total_onject.getJSONObject("data");
			if (data_onject != null) {
				if (data_onject.has("content") && StringUtil.isNotEmpty((Object)data_onject.getString("content"))) {
					content = data_onject.getString("content");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return content;
	}

	public static void sendChatMessageList(Handler handler,String key,int what,List<ChatMessageList> list){
		Message msg = new Message();
		msg.what = what;
		Bundle data = new Bundle();
		// The whole list is wrapped as the single element of the bundled list, so the receiver
		// must read element 0 under key to get it back.
		ArrayList updatelist = new ArrayList();
		updatelist.add(list);
		data.putParcelableArrayList(key, updatelist);
		msg.setData(data);
		// Delivered later on the handler's looper, with msg.what set to what.
		handler.sendMessage(msg);
	}

	/**
	 * 返回数据库名称
	 * */
	public static String getDbName(){
		// LOCK makes concurrent callers read the preference and build the name one at a time.
		synchronized (LOCK) {
			// A stored name loses "@im.example" and "_db". With nothing stored, the name falls
			// back to "znt_public".
			String currentUserName = PreferenceUtil.getString("databasename", (String) null);//获取登录的用户名
			if(StringUtil.isNotEmpty((Object)currentUserName))
				currentUserName = stripUsername(currentUserName);
			else
				currentUserName  = "znt_public";
			currentUserName = StringUtil.normalize(currentUserName);
			if(!currentUserName.contains("_db"))
				currentUserName += "_db";
			return currentUserName;
		}
	}
	
	public static boolean isNotNull(Object obj) { 
		  return !(obj == null);
	} 
	
	//验证字符串中是否包含特殊字符
	public static boolean containsSpecialChar(String value){
		// Matches if any of the ten characters ! @ # $ & * ) ( ~ % occurs anywhere. Letters,
		// digits, spaces and other punctuation such as "-" or "_" pass.
		if (value.contains("!") || value.contains("@") || value.contains("#")
				|| value.contains("$") || value.contains("&") || value.contains("*")
				|| value.contains(")") || value.contains("(") || value.contains("~")
				|| value.contains("%")) {
			return true;
		} else {
			return false;
		}
	}



	//umeng数据统计
    public static void umengEvent(Context mContext,String id){
        // Forwards to the Umeng analytics SDK. umengEventWithParam below adds one string value to
        // the event.
        MobclickAgent.onEvent(mContext,id);
    }

    public static void umengEventWithParam(Context mContext,String id,String parameter){
        MobclickAgent.onEvent(mContext, id, parameter);
    }

	//判断指定的包是否在手机内已安装
	public static boolean isPackageInstalled(Context context, String packageName){
		// Flags 0 asks for basic info on installed packages. Their names are collected and the
		// exact package name is looked up among them.
		List<PackageInfo> packageInfos = context.getPackageManager().getInstalledPackages(0);
		List<String> packageNames = new ArrayList<String>();

		if(packageInfos !=null){
			for(int i=0; i<packageInfos.size(); i++){
				String packName = packageInfos.get(i).packageName;
				packageNames.add(packName);
			}
		}
		// 判断packageNames中是否有目标程序的包名，有TRUE，没有FALSE
		return packageNames.contains(packageName);
	}

	/*获取一定量的随机数（在iStart~iEnd之间取一定数量不重复的值）
	@param iCount 随机数个数
	@param iStart 起始位置
	@param iEnd 终点位置
	*/
    public static ArrayList<Integer> randomNumbers(int iCount,int iStart,int iEnd){
        HashMap<Integer, Integer> randomHash = new HashMap<Integer, Integer>();
        Random r = new Random();
        ArrayList<Integer> hs = new ArrayList<Integer>();

        // 不能超过区间内可取的数量，否则循环无法结束
        int available = iEnd - Math.max(iStart, 0);
        // Example: iCount 5, iStart 2, iEnd 5 gives available 3, so iCount drops to 3. If iStart
        // is above iEnd, available is negative and the loop never runs, so the list comes back
        // empty.
        if (iCount > available) {
            iCount = available;
        }
        for(int i=0;i < iCount;)
        {
            // nextInt(iEnd) yields 0 to iEnd-1, so draws below iStart are discarded and drawn
            // again. In the example, draws of 0 and 1 are rejected and the result is 2, 3 and 4 in
            // random order.
            int num = r.nextInt(iEnd);

            if(num>=iStart&&num<=iEnd){
                // The map records accepted values so each number appears at most once. i advances
                // only when a new value is added.
                if (randomHash.get(num) == null) {
                    hs.add(num);
                    randomHash.put(num, num);
                    i++;
                }
            }

        }
        return hs;
    }
    public static boolean containsPosition(ArrayList<Integer> numberList,int postion){
        for(Integer number : numberList){
            // Compares by unboxed int value.
            if(number == postion)
                return true;
        }

        return false;
    }

	/**
	 * 检查是否开启指定权限
	 * @param context
	 * @param strPermission
	 * @return
	 */
	public static boolean hasPermission(Context context, String strPermission) {
		boolean isPermissionGarnted = false;
		PackageManager pm = context.getPackageManager();
		// Checks the permission against this app's own package name.
		if (pm.checkPermission(strPermission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
			isPermissionGarnted = true;
		}
		return isPermissionGarnted;
	}
}
