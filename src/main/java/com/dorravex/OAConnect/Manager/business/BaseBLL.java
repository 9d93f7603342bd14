/*
 * Base for business-layer classes; each construction loads the stored login configuration and the
 * global application context into fields that subclasses read.
 */
package com.dorravex.OAConnect.Manager.business;

import android.content.Context;

import com.dorravex.OAConnect.Manager.chatroom.LoginConfigStore;
import com.dorravex.OAConnect.Model.LoginConfig;
import com.dorravex.OAConnect.UI.GlobalApplication;

/**
 * 业务层基类，提供登录配置和应用上下文。
 */
public abstract class BaseBLL {
	public LoginConfig loginConfig ;
	Context context;

	public BaseBLL(){
		loginConfig = LoginConfigStore.loadLoginConfig();
		context = GlobalApplication.globalContext;
	}

}
