/*
 * Tells the user the phone number is already registered and offers a single login button. The
 * button opens LoginActivity and closes this page, passing i1=noLogin when a stored logout record
 * names a user.
 */
package com.dorravex.OAConnect.UI.Register;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.dorravex.OAConnect.Manager.chatroom.LogOutConfigStore;
import com.dorravex.OAConnect.Model.LogOutConfigModel;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.UI.BaseActivity;
import com.dorravex.OAConnect.UI.LoginActivity;

/** 
 * 手机号已被注册提示页
 */
public class PhoneHasUseActivity extends BaseActivity implements View.OnClickListener
{
	/*=== 组建绑定所需 ===*/
	private Button loginButton;//登录按钮
	private String phoneNo = ""; //完整手机号
	/*==============*/
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reg_phonehasuse);
		// The caller must pass a "phoneNo" extra; RegisterActivity supplies it when the server
		// reports that the account exists.
		phoneNo = this.getIntent().getExtras().getString("phoneNo");
		initViews();
		setListeners();
	}

	/**
     * 页面信息加载
     */
    void initViews()
    {
    	initTitleBar("注册", null);
    	loginButton = (Button) findViewById(R.id.btnLogin);
    }
    
    /**
	 * 加载页面组件监听
	 */
	void setListeners()
	{
		loginButton.setOnClickListener(this);
	}
	
	/**
	 * 回调函数
	 */
	@Override
	public void onClick(View v) 
	{
		switch(v.getId())
		{
			case R.id.btnLogin:
				Intent intent0 = new Intent(this,LoginActivity.class);

				LogOutConfigModel logOutConfigModel =
						LogOutConfigStore.getInstance().load();
				
				// Only a stored logout record with a non-empty logout name adds i1=noLogin;
				// otherwise LoginActivity opens with no extras.
				if(logOutConfigModel != null && !TextUtils.isEmpty(logOutConfigModel.getLogOutName())){
					intent0.putExtra("i1", "noLogin");
				}
				startActivity(intent0);
				finish();
				break;
		}
	}

}
