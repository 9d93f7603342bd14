/*
 * Registration form that takes a phone number and a password, checks them locally and posts them
 * to the server. Each field has a clear button, and an eye icon toggles password masking. The
 * agreement text opens WebViewActivity. submitRegister disables the next button and sends request
 * 1. networkCallBack re-enables the button, then goes to VerificationCodeActivity on code 0 or 4
 * or to PhoneHasUseActivity on code 2 (finishing this screen either way), or shows an error.
 */
package com.dorravex.OAConnect.UI.Register;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.UI.WebViewActivity;
import com.dorravex.OAConnect.Util.UserInfoChecker;
import com.dorravex.OAConnect.Util.ToastUtil;
import com.dorravex.OAConnect.Util.AppIconUtil;
import com.dorravex.OAConnect.Util.NetworkManager;
import com.dorravex.OAConnect.net.ResponseParser;
import com.dorravex.OAConnect.net.ResponseWrapper;
import com.google.gson.JsonObject;

/** 
 * 用户注册
 */
public class RegisterActivity extends BaseRigisterActvity implements View.OnClickListener{
	private ImageView logoImage,clearPhoneIcon,clearPwdIcon,eyeIcon;
	private Button nextButton;
	private TextView webTipText;
	private EditText phoneEdit;
	private EditText pwdEdit;
	
	//当前密码显示状态
	private boolean eyeFlag = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reg_register);
		initViews();
		setListeners();
	}

	/**
	 * 获取组件；
	 */
	private void initViews(){
		//主页面信息加载
		initTitleBar("注册", null);
		//加载公有组件（起始栏布局需要调用）
    	logoImage = (ImageView) findViewById(R.id.login_user_logo_circleImage);
    	// The logo image comes from AppIconUtil for the current context rather than from the
    	// layout.
    	logoImage.setImageResource(AppIconUtil.getIconRes(mContext));
		webTipText = (TextView) findViewById(R.id.txtWebTip);
		//设置用户协议样式
		webTipText.setText(Html.fromHtml("注册并同意《<u><font color='#001a63'>示例"
				+ getString(R.string.app_name) + "软件许可及服务协议</font></u>》"));
		//加载私有组件
    	phoneEdit = (EditText) findViewById(R.id.edtPhoneNo);//手机号输入框
    	nextButton = (Button) findViewById(R.id.btnNext);//同意并继续按钮
    	clearPhoneIcon = (ImageView) findViewById(R.id.imvDelIcon);//清除手机号内容按钮
        
    	pwdEdit = (EditText) findViewById(R.id.edtpwd);//密码输入框
    	clearPwdIcon = (ImageView) findViewById(R.id.imvDelIcon1);//清除密码内容按钮
    	eyeIcon = (ImageView) findViewById(R.id.imlook);
        
    	// bar_left is declared in the superclass and is looked up here so setListeners can attach
    	// the back handler.
    	bar_left = (RelativeLayout) findViewById(R.id.bar_left);//返回按钮
	}

	/**
	 * 加载页面组件监听
	 */
	private void setListeners(){
		bar_left.setOnClickListener(this);//返回
		nextButton.setOnClickListener(this);//同意并继续
		clearPhoneIcon.setOnClickListener(this);//清除手机号
		clearPwdIcon.setOnClickListener(this);//清除密码	
		eyeIcon.setOnClickListener(this);//显示或隐藏密码
		webTipText.setOnClickListener(this);
		phoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On gaining focus, the clear button reflects whether the field has text; on
                // losing focus it is always hidden.
                if (hasFocus) {
                    String s = phoneEdit.getText().toString();
                    if(!TextUtils.isEmpty(s) && s.length() > 0){
                        clearPhoneIcon.setVisibility(View.VISIBLE);
                    }else{
                        clearPhoneIcon.setVisibility(View.GONE);
                    }
                } else {
                    clearPhoneIcon.setVisibility(View.GONE);
                }
            }
        });
		pwdEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    String s = pwdEdit.getText().toString();
                    if(!TextUtils.isEmpty(s) && s.length() > 0){
                    	clearPwdIcon.setVisibility(View.VISIBLE);
                    }else{
                    	clearPwdIcon.setVisibility(View.GONE);
                    }
                } else {
                	clearPwdIcon.setVisibility(View.GONE);
                }
            }
        });
	    phoneEdit.addTextChangedListener(new TextWatcher(){
	    	@Override
			public void onTextChanged(CharSequence s, int start, int before,int count){
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after){
			}
			@Override
			public void afterTextChanged(Editable s)
			{
				// Keeps the clear button in step with typing: visible while non-empty, hidden once
				// emptied, for example after the clear button sets "".
				if(s.length() > 0)
					clearPhoneIcon.setVisibility(View.VISIBLE);
				else
					clearPhoneIcon.setVisibility(View.GONE);
			}
		});
	    pwdEdit.addTextChangedListener(new TextWatcher()
	    {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count){}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after){}
			@Override
			public void afterTextChanged(Editable s)
			{
				if(s.length() > 0)
					clearPwdIcon.setVisibility(View.VISIBLE);
				else
					clearPwdIcon.setVisibility(View.GONE);
			}
        });
	}
	
	//眼睛图标状态监听
	private void togglePasswordVisibility() {
		//密码显示的状态
		if(!eyeFlag){
			eyeIcon.setBackgroundResource(R.drawable.register_password_show_ic);
			// 显示密码
			pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			pwdEdit.setSelection(pwdEdit.getText().toString().length());
			eyeFlag = true;
		}else{
			eyeIcon.setBackgroundResource(R.drawable.register_password_hide_ic);
			// 隐藏密码
			pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			// Same cursor reset after switching back to masked input.
			pwdEdit.setSelection(pwdEdit.getText().toString().length());
			eyeFlag = false;
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.bar_left://后退事件
			// The keyboard is hidden using the phone field's window token before goBack is called.
			phoneEdit.setFocusable(true);
			InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(phoneEdit.getWindowToken(), 0);
			goBack();
			break;
		case R.id.imvDelIcon://清除手机号
			phoneEdit.setText("");
			break;
		case R.id.imvDelIcon1://清除密码
			pwdEdit.setText("");
			break;
		case R.id.btnNext://点击同意并继续
			//检查网络连接状况
	        if(!NetworkManager.getInstance().isAnyNetworkConnected()){
	         	ToastUtil.show("网络连接失败，请检查你的网络设置");
	         	return;
	        }
	        //表单检查
	        if(phoneEdit.getText().toString().trim().equals("")){
	        	ToastUtil.show("手机号码不能为空");
		        return;
			}
	        if(!isPhoneValid(phoneEdit.getText().toString())){
	        	ToastUtil.show("手机号格式不正确");
		        return;
			}
	        // The password is only checked for being empty after trim, so a whitespace-only
	        // password is rejected; any other text is sent exactly as typed.
	        if(pwdEdit.getText().toString().trim().equals("")){
		        ToastUtil.show("密码不能为空");
		        return;
	        }
		    submitRegister();
			break;
		case R.id.imlook://切换密码
			togglePasswordVisibility();
			break;
		case R.id.txtWebTip://点击软件协议
			//调到服务条款界面
			Intent intent = new Intent(mContext,WebViewActivity.class);
			intent.putExtra("url", "https://chat.company.example/agreement/getAppAgreement.action");
			intent.putExtra("title", getString(R.string.login_regist_protocol));
			// WebViewActivity receives the title and from=1 along with the agreement address.
			intent.putExtra("from", 1);
			startActivity(intent);
			break;
		}
	}
	
	public boolean isPhoneValid(String PhoneNo){
        return UserInfoChecker.isPhoneNumber(PhoneNo);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A child activity finishing with result code 1 closes this screen as well.
		if(resultCode==1){
			finish();
		}
	}
	
	/**
	 * 注册 + 获取验证码
	 */
	private void submitRegister(){
		// Stays disabled until networkCallBack handles request 1, which blocks repeated taps while
		// the request is pending.
		nextButton.setEnabled(false);
		JsonObject jsonAttrs = new JsonObject();
		jsonAttrs.addProperty("mobilePhone", phoneEdit.getText().toString());
		jsonAttrs.addProperty("loginPwd", pwdEdit.getText().toString());
		httpPost(1,"uncancel请稍等，正在验证你的手机号：\n"+phoneEdit.getText(),
				ResponseParser.buildRequest("001014", 1, jsonAttrs, null));
	}

	@Override
	protected void networkCallBack(ResponseWrapper message) {
		switch (message.requestCode) {
		case 1://接收短信验证
			// Re-enabled for every reply, even those that go on to finish this activity.
			nextButton.setEnabled(true);
			// Codes 0 and 4 both open verification with type 1 and pass the phone number and
			// password as intent extras.
			if (message.response.code == 0) {
				Intent intent = new Intent(mContext,VerificationCodeActivity.class);
				intent.putExtra("type", 1);
				intent.putExtra("phoneNo", phoneEdit.getText().toString());
				intent.putExtra("phonePwd", pwdEdit.getText().toString());
				startActivity(intent);
				finish();
				break;
			} else if(message.response.code == 2){
				//账号已存在
				Intent intent = new Intent(mContext,PhoneHasUseActivity.class);
				// Code 2 means the number is already taken; only the phone number is passed to
				// PhoneHasUseActivity.
				intent.putExtra("phoneNo", phoneEdit.getText().toString());
				startActivity(intent);
				finish();
				break;
			} else if(message.response.code==4){
				Intent intent = new Intent(mContext,VerificationCodeActivity.class);
				intent.putExtra("type", 1);
				intent.putExtra("phoneNo", phoneEdit.getText().toString());
				intent.putExtra("phonePwd", pwdEdit.getText().toString());
				startActivity(intent);
				finish();
				break;
			}else {//失败
				// Any other code shows the server's message, or a generic network failure when
				// that message is empty.
				if(message.response.message.equals(""))
					ToastUtil.show("链接网络失败！");
				else
					ToastUtil.show(message.response.message);
				break;
			}
		}
	}

}
