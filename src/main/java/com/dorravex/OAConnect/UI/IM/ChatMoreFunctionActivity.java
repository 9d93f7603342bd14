/*
 * Shows the chat partner's profile card and a short settings menu for a one-to-one chat, with
 * entries to invite the partner into a new group and to pin the conversation. onCreate reads the
 * "from" and "to" ids from the intent, reads the pin state, builds the views, then fills the card
 * from the local contact cache. Tapping the avatar opens the profile screen for a result, and
 * onActivityResult either closes this screen or shows a new remark name. Between onCreate and
 * onDestroy the screen is registered on EventBus, and a type-20 chat event refreshes the shown
 * name. networkCallBack chains request 2 into request 3 and then joins the contact.
 */
package com.dorravex.OAConnect.UI.IM;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorravex.OAConnect.Manager.business.ContactJoinBusiness;
import com.dorravex.OAConnect.Manager.chatroom.AreaDal;
import com.dorravex.OAConnect.Manager.chatroom.ChatMessageListManager;
import com.dorravex.OAConnect.Manager.chatroom.ContactsManager;
import com.dorravex.OAConnect.Manager.chatroom.LoginConfigStore;
import com.dorravex.OAConnect.Model.LoginConfig;
import com.dorravex.OAConnect.Model.chat.ChatMessageList;
import com.dorravex.OAConnect.Model.contact.Contacts_Model;
import com.dorravex.OAConnect.Model.eventbus.domain.im.ChatMsgChangeEvent;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.UI.BaseNetWorkActivity;
import com.dorravex.OAConnect.UI.contacts.Contacts_UserInfo_V2;
import com.dorravex.OAConnect.UI.group.ChatCreateGroupActivity_V3;
import com.dorravex.OAConnect.Util.CommonUtils;
import com.dorravex.OAConnect.Util.JsonUtil;
import com.dorravex.OAConnect.Util.AppLog;
import com.dorravex.OAConnect.Util.SettingItemViews;
import com.dorravex.OAConnect.Util.image.ImageLoader;
import com.dorravex.OAConnect.net.ResponseParser;
import com.dorravex.OAConnect.net.ResponseWrapper;
import com.dorravex.OAConnect.view.SlideSwitch;
import com.google.gson.JsonObject;

import de.greenrobot.event.EventBus;

/**
 * 单聊消息窗口更多功能入口
 * 
 */
public class ChatMoreFunctionActivity extends BaseNetWorkActivity {

	private ImageView userIcon;
	private ImageView userSex;
	private TextView userName;
	private TextView userAddress;//区域名称
	private LoginConfig loginConfig;
	private ChatMessageListManager msgManager;

	private LinearLayout addContainer;
	private ContactsManager contactsManager;

	Contacts_Model contactsModel = null;
	private String fromJid = "";
	private String toJid = "";
	private String topFlag;
	private Dialog progressDialog = null;
	private String changeAction = "";
	private String archiveId = "";

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any exception during setup, such as getExtras() returning null when the intent has no
        // extras, is only printed, so the screen can stay open with views partly set up.
        try {
            setContentView(R.layout.chat_more_function);
            contactsManager = ContactsManager.getInstance();
            fromJid = getIntent().getExtras().getString("from");
            toJid = getIntent().getExtras().getString("to");
            loginConfig = LoginConfigStore.loadLoginConfig();
            msgManager = ChatMessageListManager.getInstance();

            // Must run before initViews, because addMenuItems passes topFlag to the toggle item
            // when it creates it.
            loadTopState();
            initViews();
            progressDialog = new ProgressDialog(this);

            loadContactInfo();
        } catch (Exception ext) {
            ext.printStackTrace();
        }

		// Outside the try block, so the screen registers even when setup failed, and onDestroy can
		// always unregister it.
		EventBus.getDefault().register(this);
    }
	
	public void loadTopState(){
		ChatMessageList chatMsgList = msgManager.getChatMessageList(fromJid, toJid);
		// A stored top value of 0 means pinned, the same value onSwitchOn writes; a missing chat
		// list counts as not pinned.
		if (chatMsgList != null && chatMsgList.getmsgList_top() ==0) {
			topFlag = "true";
		}else {
			topFlag = "false";
		}
	}

	void initViews() {
		initTitleBar(getString(R.string.function),null);
		addContainer = (LinearLayout) findViewById(R.id.addview);
		userIcon = (ImageView)findViewById(R.id.user_icon);
		userSex = (ImageView)findViewById(R.id.user_sex);
		userAddress = (TextView)findViewById(R.id.user_address);
		userName = (TextView)findViewById(R.id.user_name_icon);

		addMenuItems();
		bindClickListeners();
	}

	private void addMenuItems() {
		// Items are added in display order: spacer, line, invite entry, divider, pin toggle,
		// closing line.
		addContainer.addView(SettingItemViews.createSpacer20());

		addContainer.addView(SettingItemViews.createSettingLine());
		addContainer.addView(SettingItemViews.createClickableTextLeft(
				R.string.chat_yaoqingduihua, createGroupListener));
		addContainer.addView(SettingItemViews.createLeftRightLine());
		addContainer.addView(SettingItemViews.createToggleItem(
				R.string.chat_zhiding, topFlag, topSwitchListener));
		addContainer.addView(SettingItemViews.createSettingLine());

	}

	/*
	 * 加载联系人相关信息
	 */
	private void loadContactInfo() {
		// The contact comes from the local cache by the partner id; if it is absent the card stays
		// empty and archiveId stays "".
		Contacts_Model contactsmodel = ContactsManager.getInstance().findByJid(
				toJid);
		if (contactsmodel != null) {
			//显示区域信息
			if(contactsmodel.getAreaId() != null && !contactsmodel.getAreaId().equals("")){
				showArea(contactsmodel.getAreaId());
			}
			archiveId = contactsmodel.getArchiveId();
			userName.setText(contactsmodel.getContacts_showName());
			loadIcon(contactsmodel.getHeadIcon());
			// Only "1" and "0" change the sex icon; any other value leaves the layout's image.
			if (contactsmodel.getSex().equals("1")) {
				userSex.setImageResource(R.drawable.man);
			}
			if (contactsmodel.getSex().equals("0")) {
				userSex.setImageResource(R.drawable.women);
			}
		}
	}

	private void showArea(String areaId) {
		String areaModel = AreaDal.create(this).getAreaName(areaId);
		userAddress.setText(areaModel);
	}

	/*
	 * 加载头像
	 */
	private void loadIcon(String icopath) {
		// An empty or null path is swapped for a non-empty placeholder string before it reaches
		// ImageLoader, which is also given contacts_user_default as its default image.
		if (icopath == null || icopath.equals("")) {
			icopath = "test";
		}
		// Both width and height are 63dp converted to pixels for the current screen density.
		ImageLoader.displayImage(icopath, R.drawable.contacts_user_default,
                CommonUtils.dipToPx(mContext, 63.0F), CommonUtils.dipToPx(mContext, 63.0F), userIcon);
	}

	void bindClickListeners() {
		
		userIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent in = new Intent(ChatMoreFunctionActivity.this,
						Contacts_UserInfo_V2.class);
				in.putExtra("jid", toJid);
				in.putExtra("archiveId", archiveId);
				// Request code 1234 is what onActivityResult checks, together with result 230,
				// before closing this screen.
				startActivityForResult(in, 1234);
			}
		});
	}

	//创建讨论组
		View.OnClickListener createGroupListener = new View.OnClickListener() {
			@Override  
			public void onClick(View arg0) {
				//邀请群聊点击事件
				Intent in = new Intent(ChatMoreFunctionActivity.this,ChatCreateGroupActivity_V3.class);
				in.putExtra("ChatCreateGroupActivity", "ChatCreateGroupActivity");
				in.putExtra("ChatRoom_Action", "create");
				// Only the current partner's id is passed as the starting member list for the new
				// group.
				in.putExtra("ChatRoom_toJIDList", toJid);
				startActivity(in);
				
			}
		};

		SlideSwitch.OnSwitchListener topSwitchListener = new SlideSwitch.OnSwitchListener() {
			@Override
			public void onSwitchOn() {
				// Pinning writes top state 0 with the current time in milliseconds.
				msgManager.updateTopState(fromJid,
						toJid, 0, System.currentTimeMillis());
				
			}

			@Override
			public void onSwitchOff() {
				// Unpinning writes top state 1 and a time of 0.
				msgManager.updateTopState(fromJid,
						toJid, 1, 0);
			}
		};
		
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		//从个人信息界面返回
		super.onActivityResult(requestCode, resultCode, data);
		// Result 230 for the profile request closes this screen and hands result 201 back to the
		// chat screen that opened it.
		if (resultCode == 230 && requestCode == 1234){
			Intent in=new Intent();
			setResult(201,in);
			finish();
		}
		// Result 203 is accepted for any request code; the name changes only when a non-empty
		// remarkName is returned.
		if (resultCode == 203 && data != null){
			String retrunRemarkName = data.getStringExtra("remarkName");
			if (retrunRemarkName !=null && !retrunRemarkName.equals("")){
				userName.setText(retrunRemarkName);
			}
		}
	}
	
	@Override
    protected void networkCallBack(ResponseWrapper message) {
        // Request 2 returns the user's details; on success it sends request 3, and success of
        // request 3 joins the contact parsed in step 2.
        switch (message.requestCode) {
            case 2: {
                if (message.response.code == 0) {
                    JsonObject userObject = message.response.domains
                            .get("userInfo").getAsJsonObject();
                    if (userObject != null) {
                        contactsModel = JsonUtil.fromJson(
                                userObject.toString(), Contacts_Model.class);

                        // A user type of "1" selects the colleague change action; every other
                        // value, including a blank one, selects the customer action.
                        if (contactsModel.getUserType().equals("1")) {
                            changeAction = "contacts_colleague_change";
                        } else {
                            changeAction = "contacts_customer_change";
                        }

                        JsonObject jsonObject = new JsonObject();
                        jsonObject.addProperty("jid", toJid);

                        // The request carries only the partner id, is sent under service code
                        // 002002, and goes out as request 3 so its reply lands in the case below.
                        JsonObject request = ResponseParser.buildRequest("002002",
                                1, jsonObject, null);

                        httpPost(3, "", request);
                    }
                }
            }
            break;
            case 3: {
                if (message.response.code == 0) {

                    //保存一个联系人的account
                    if (contactsModel != null) {
                        // contactsModel is only set by a successful request 2, so the null check
                        // skips the join when request 3 arrives without it.
                        ContactJoinBusiness.getInstance().joinContact(contactsModel);
                    }
                }
            }
            break;
        }
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the register call in onCreate.
		EventBus.getDefault().unregister(this);
	}

	/**
	 * 消息监听
	 * @param event
	 */
	public void onEventMainThread(ChatMsgChangeEvent event){
		if (event!=null){
			AppLog.info(initTag()+"---onEventMainThread---ChatMsgChangeEvent--event.type:"+ event.type);
			switch (event.type){
				// Type 20 re-reads the contact from the cache and shows its current display name.
				case 20:
					Contacts_Model contactsmodel = ContactsManager.getInstance().findByJid(
							toJid);
					userName.setText(contactsmodel.getContacts_showName());
					break;
			}
		}
	}
}
