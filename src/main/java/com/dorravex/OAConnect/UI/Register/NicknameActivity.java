/*
 * Collects a nickname and an optional portrait for the signed-in user, then opens the main screen.
 * onCreate loads the stored login config, and if it already holds a nickname, loadUserInfo jumps
 * straight to MainActivity. Tapping the portrait asks for camera and storage permission. The
 * captured or picked image comes back through onActivityResult, is cropped, copied to a temp file
 * and uploaded as request 1, and networkCallBack keeps the returned file path and icon URL.
 * Submitting validates the nickname and sends it with those two values as request 2; on success
 * the nickname is saved to the stored config.
 */
package com.dorravex.OAConnect.UI.Register;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dorravex.OAConnect.Data.config.AppConfig;
import com.dorravex.OAConnect.Manager.business.AccountBusiness;
import com.dorravex.OAConnect.Manager.chatroom.LoginConfigStore;
import com.dorravex.OAConnect.Manager.permissions.PermissionCallback;
import com.dorravex.OAConnect.Manager.permissions.PermissionHelper;
import com.dorravex.OAConnect.Model.LoginConfig;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.UI.BaseNetWorkUploadActivity;
import com.dorravex.OAConnect.UI.main.MainActivity;
import com.dorravex.OAConnect.Util.image.BitmapUtil;
import com.dorravex.OAConnect.Util.image.FileCopier;
import com.dorravex.OAConnect.Util.image.ImageLoader;
import com.dorravex.OAConnect.Util.image.ImagePicker;
import com.dorravex.OAConnect.Util.AppLog;
import com.dorravex.OAConnect.Util.CommonUtils;
import com.dorravex.OAConnect.Util.DensityUtil;
import com.dorravex.OAConnect.Util.ToastUtil;
import com.dorravex.OAConnect.Util.UserInfoChecker;
import com.dorravex.OAConnect.Util.NetworkManager;
import com.dorravex.OAConnect.net.ResponseParser;
import com.dorravex.OAConnect.net.ResponseWrapper;
import com.dorravex.OAConnect.thirdparty.DialogUtil;
import com.google.gson.JsonObject;

import java.io.File;

/** 
 * 完善用户资料
 */
public class NicknameActivity extends BaseNetWorkUploadActivity implements View.OnClickListener
{	
	//部分组件绑定=======================
	private ImageView portraitImage,clearIcon;//图标
	private RelativeLayout leftBar;
	private Button submitButton;
	private EditText nicknameEdit;
	private TextView nickTipText;
	LoginConfig loginConfig;
	/**
	 * Filled from a successful upload response and sent with the nickname as "mainUrl"; it stays
	 * empty when no portrait was uploaded or the upload failed.
	 */
	String uploadedFilePath="";
    /**
     * Small icon URL from the upload response, sent as "headIcon"; an empty value from the server
     * is replaced by the text "null".
     */
    String headIconUrl ="";
	//=========================
	AccountBusiness	accountLogic;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reg_nickname);
		Intent intent=this.getIntent();
		initViews();
		setListeners();
        accountLogic = new AccountBusiness(this);
        // Must be loaded before loadUserInfo runs, because that method reads loginConfig.
        loginConfig = LoginConfigStore.loadLoginConfig();
        if(intent != null)
        {
        	// The tip is replaced only when the caller passed from=login; any other or missing
        	// value keeps the layout's default tip.
        	if(intent.getStringExtra("from") != null)
        	{
        		if(intent.getStringExtra("from").equals("login"))
        		{
        			nickTipText.setText(getResources().getString(R.string.reg_nick_tip));
        		}
        	}
        }
        // Runs last because it may call goToMain, which finishes this activity when a nickname is
        // already stored.
        loadUserInfo();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// 保存用户坐标
		reportLocation("","","","","","");
	}
	
	/**
     * 页面信息加载
     */
    void initViews()
    {
		//主页面信息加载
    	initTitleBar("填写昵称", null);
    	//加载私有组件
    	portraitImage = (ImageView) findViewById(R.id.imvPortrait);
    	nicknameEdit = (EditText) findViewById(R.id.edtNickName);
    	submitButton = (Button) findViewById(R.id.btnSubmit);
    	clearIcon = (ImageView) findViewById(R.id.imvNNDelIcon);
    	nickTipText = (TextView) findViewById(R.id.nick_tip);
    	
    	leftBar = (RelativeLayout)findViewById(R.id.bar_left);
    	// Hidden so the title bar offers no way out of this step; onKeyDown also swallows the
    	// hardware back key.
    	leftBar.setVisibility(View.GONE);//返回栏隐藏不可点
    }

	/**
	 * 加载页面组件监听
	 */
	void setListeners()
	{
		portraitImage.setOnClickListener(this);
		clearIcon.setOnClickListener(this);
    	submitButton.setOnClickListener(this);
    	nicknameEdit.addTextChangedListener(new TextWatcher()
        {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) 
			{
				
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) 
			{
				
			}
			@Override
			public void afterTextChanged(Editable s) 
			{
				// The clear button is shown only while the field has text, so pressing it (which
				// sets "") hides it again.
				if(s.length() > 0)
					clearIcon.setVisibility(View.VISIBLE);
				else
					clearIcon.setVisibility(View.GONE);
			}
        });
    	
    	leftBar.setOnClickListener(this);
	}
	
	/**
	 * UI加载用户信息
	 */
	private void loadUserInfo(){
		portraitImage.setImageResource(R.drawable.reg_default_portrait);

		// A blank logo path is replaced in the config object by the text "null" before it reaches
		// ImageLoader, which uses the default portrait as its placeholder.
		if(loginConfig.getUserLogoPath().trim().equals(""))
			loginConfig.setUserLogoPath("null");
		
		if(!loginConfig.getUserLogoPath().equals("")){
			ImageLoader.load(loginConfig.getUserLogoPath(),
					R.drawable.reg_default_portrait,
					CommonUtils.dip2px(mContext, 60.0F),
					CommonUtils.dip2px(mContext, 60.0F),
					portraitImage);
		}else{
			portraitImage.setImageResource(R.drawable.reg_default_portrait);
		}

		// A stored nickname means this step is already done, so the user is sent directly to the
		// main screen.
		if(loginConfig != null && !loginConfig.getNickname().equals(""))
		{
			goToMain();
		}
	}
	
	/**
	 * 回调函数
	 */
	@Override
	public void onClick(View v) 
	{
		switch(v.getId())
		{
		case R.id.bar_left://返回事件（已隐藏）
			// moveTaskToBack puts the whole task in the background instead of finishing this
			// screen.
			this.moveTaskToBack(true);
			break;
		case R.id.imvNNDelIcon://清除文本按钮
			nicknameEdit.setText("");
			break;
		case R.id.btnSubmit:
			try {
				// Checks run in the order empty, spaces, special characters, network. The first
				// failure shows a toast and returns before any request is sent.
				if(nicknameEdit.getText().toString().trim().equals(""))
				{ToastUtil.show("请输入昵称！");return;}
				
				if(containsSpace(nicknameEdit)){
					ToastUtil.show("昵称不能含有空格！");
					return;
				}
				
				if(containsSpecialChar(nicknameEdit)){
					ToastUtil.show("昵称不能含有特殊字符！");
					return;
				}
				
				//检查网络连接状况
		        if(!NetworkManager.getInstance().isAnyNetworkConnected())
		        {
		         	ToastUtil.show("网络连接失败，请检查你的网络设置");
		         	return;
		        }
		        submitNickname();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.imvPortrait://拍摄按钮
			// The chooser opens only after both permissions are granted; a denial only shows a
			// toast.
			PermissionHelper.requestCameraAndStorage(this, new PermissionCallback() {
				@Override
				public void onGranted() {
					showPhotoChoice();
				}
				@Override
				public void onDenied(String permission) {
					ToastUtil.showText(getString(R.string.Permissons_Not_Camra));
				}
			});

			break;
		}
	}
	
	public boolean containsSpace(EditText edt) {
		return UserInfoChecker.containsSpace(edt.getText().toString());
	}
	
	public boolean containsSpecialChar(EditText edt) {
		return UserInfoChecker.containsSpecialChar(edt.getText().toString());
	}
	
	/**
	 * 回调对话框
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK)
		{
			switch (requestCode) 
			{
			// A camera capture is written to AppConfig.CAMERA_TEMP_FILE, so that file is passed on
			// to the zoom/crop step.
			case 20101: //从相机返回
				ImagePicker.startPhotoZoom(this, Uri
						.fromFile(new File(AppConfig.CAMERA_TEMP_FILE)));
				break;

			case 20102:// 获取图片
				// An album pick returns its content Uri in data.
				ImagePicker.startPhotoZoom(this, data.getData());
				break;
			case 20103:// 裁剪后的图像
				// The cropped result is read back from crop_image.jpg in AppConfig.TEMP_DIR.
				Uri uri = Uri.fromFile(new File(AppConfig.TEMP_DIR
						+ "crop_image.jpg"));
				if (uri != null) {
					startCrop(uri);
				}
				break;
			}
		}
	}
	
	
	private void startCrop( Uri uri )
	{ //转向图片处理
		// Resolves the Uri to a file path and copies the file to a fresh temp path, so the upload
		// reads its own copy. If the copy fails, nothing is uploaded and no message is shown.
		String srcPath = BitmapUtil.getPath( mContext, uri );
		String path = BitmapUtil.getTempImagePath();
		boolean isOK = FileCopier.copy( srcPath, path );
		if(isOK)
		{
			// Request code 1 routes the reply to the upload branch of networkCallBack.
			upload(1,getString(R.string.progress_load), null, new File(path));
		}
	}
	
	/**
	 * 弹出头像选择菜单框对话框
	 */
    public void showPhotoChoice()
    {
    	String [] chooseItems = new String[]
            {
                "立即拍照", "从本地相册选取", "取消"
            };

			DialogUtil.showListDialog(mContext, chooseItems, new MaterialDialog.ListCallback() {
				
				@Override
				public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
					// Index 2 (cancel) matches neither branch, so choosing it only closes the
					// dialog.
					if (which == 0)
					{    // 拍照
						DensityUtil.takePhoto(mContext);
					}
					else if (which == 1)
					{// 本地相册
						DensityUtil.pickFromAlbum(mContext);
					}
				}
			});
    }
	
	/**
	 * 提交昵称
	 */
	private void submitNickname()
	{
		JsonObject jsonAttrs = new JsonObject();
		// The nickname is sent untrimmed; the checks in onClick already reject spaces.
		jsonAttrs.addProperty("nickName", nicknameEdit.getText().toString());
		jsonAttrs.addProperty("headIcon", headIconUrl);
		jsonAttrs.addProperty("mainUrl", uploadedFilePath);
		AppLog.info("NickName:"+ ResponseParser.buildRequest("001009", 1, jsonAttrs, null));
		//向服务器提交昵称
		httpPost(2,getString(R.string.progress_load),ResponseParser.buildRequest("001009", 1, jsonAttrs, null));
	}
	
	/**
	 * 调到主页面
	 */
	private void goToMain()
	{
		Intent intent0 = new Intent(this, MainActivity.class);
    	// MainActivity receives source=home, and finish removes this screen from the back stack.
    	intent0.putExtra("source", "home");
		startActivity(intent0);
		finish();
	}
	
	/**
	 * 判断按键的触发事件
	 */
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
		// Back-key presses are consumed so the user cannot leave before setting a nickname; every
		// other key goes to the superclass.
		if(event.getAction() == KeyEvent.ACTION_DOWN)
		{
			if(event.getKeyCode() == KeyEvent.KEYCODE_BACK)
				return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
    public void onDestroy()
    {
    	super.onDestroy();
	}
	
	@Override
	protected void networkCallBack(ResponseWrapper message) 
	{
		switch (message.requestCode) 
		{
			case 1:
				// Code 0 means the upload succeeded, and the response attrs are expected to
				// contain both "filepath" and "smallIcon".
				if(message.response.code == 0){
					JsonObject jsonAttrs = message.response.attrs;
					uploadedFilePath = jsonAttrs.get("filepath").getAsString();
					headIconUrl = jsonAttrs.get("smallIcon").getAsString();
					if(headIconUrl==null || headIconUrl.equals("")){
						headIconUrl = "null";
					}
					ImageLoader.load(headIconUrl,
			                R.drawable.reg_default_portrait,
			                CommonUtils.dip2px(this, 60.0F),
			                CommonUtils.dip2px(this, 60.0F),
			    			portraitImage);
					ToastUtil.showText("上传成功！");
				}else{
					// On failure both values are cleared, so a later submit sends empty portrait
					// fields.
					uploadedFilePath = "";
					headIconUrl = "";
					ToastUtil.showText("上传失败！");
				}
				break;
			case 2:
				if (message.response.code == 0) {
					// Reloads the stored config rather than using the field loaded in onCreate,
					// sets the nickname and saves it before leaving.
					LoginConfig loginconfig=LoginConfigStore.loadLoginConfig();
					loginconfig.setNickname(nicknameEdit.getText().toString());
					LoginConfigStore.saveLoginConfig(loginconfig);
					goToMain();
				}else if(message.response.code == 3){
					finish();
				}else {//失败
					ToastUtil.show(message.response.message);
				}
				if(message.response.code == 3){
					Intent intent = new Intent(this,MainActivity.class);
					intent.putExtra("close", "close");
					startActivity(intent);
				}
				break;
		}
	}
	
	/**
	 *
	 * description:上报用户位置
	 */
	private void reportLocation(String longitude, String latitude, String desc,
								String province, String city, String district) {
		// The report is posted as request 3 with no progress text, and networkCallBack has no case
		// for it.
		if(isLogin()) {
			JsonObject attrs = new JsonObject();
			attrs.addProperty("longitude", longitude);
			attrs.addProperty("latitude", latitude);
			attrs.addProperty("desc", desc);
			attrs.addProperty("province", province);
			attrs.addProperty("city", city);
			attrs.addProperty("district", district);
			// Device details from DensityUtil are added to every report alongside the location
			// fields.
			attrs.addProperty("imei", DensityUtil.getImei());
			attrs.addProperty("os", DensityUtil.getOs());
			attrs.addProperty("osRelease", DensityUtil.getOsRelease());
			attrs.addProperty("deviceModel", DensityUtil.getDeviceModel());
			httpPost(3, null, ResponseParser.buildRequest("001001", 1, attrs, null));
			AppLog.debug("nickName_tokenLogin====" + ResponseParser.buildRequest("001001", 1, attrs, null).toString());
		}
	}
}
