/*
 * Shows a public account's profile and lets the user follow, unfollow, open its chat, dial its
 * contact number and open its feedback or history web pages. onCreate reads the extras and
 * registers a cancel-account receiver. If an accountId is present, it first renders the locally
 * stored record and then posts request 3 to refresh it from the server. networkCallBack handles
 * three request codes: 1 is follow, 2 is unfollow and 3 is account info. Each result updates the
 * shared publicAccountModel, the local account and menu stores, and other screens through events
 * and broadcasts. The click handlers read the same publicAccountModel, so their behaviour follows
 * the most recent load.
 */
package com.dorravex.OAConnect.UI.PublicAccount;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dorravex.OAConnect.Data.AppLogger;
import com.dorravex.OAConnect.Manager.bll.events.EventPublisher;
import com.dorravex.OAConnect.Manager.chatroom.ChatMessageListManager;
import com.dorravex.OAConnect.Manager.chatroom.LoginConfigStore;
import com.dorravex.OAConnect.Manager.chatroom.MenuDao;
import com.dorravex.OAConnect.Manager.chatroom.PublicAccountChatMessageManager;
import com.dorravex.OAConnect.Manager.chatroom.PublicAccountDAL;
import com.dorravex.OAConnect.Manager.chatroom.VersionDAL;
import com.dorravex.OAConnect.Manager.parser.PublicAccountMenuDal;
import com.dorravex.OAConnect.Manager.parser.PublicAccountParser;
import com.dorravex.OAConnect.Manager.permissions.PermissionCallback;
import com.dorravex.OAConnect.Manager.permissions.PermissionHelper;
import com.dorravex.OAConnect.Model.PublicAccountModel;
import com.dorravex.OAConnect.Model.eventbus.domain.PublicAccountEvent;
import com.dorravex.OAConnect.Model.publicAccountMenuModel;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.UI.BaseNetWorkActivity;
import com.dorravex.OAConnect.UI.IM.PublicChatActivity;
import com.dorravex.OAConnect.UI.WebViewActivity;
import com.dorravex.OAConnect.Util.AppLog;
import com.dorravex.OAConnect.Util.CommonUtils;
import com.dorravex.OAConnect.Util.NetworkManager;
import com.dorravex.OAConnect.Util.SettingItemViews;
import com.dorravex.OAConnect.Util.ToastUtil;
import com.dorravex.OAConnect.Util.image.ImageLoader;
import com.dorravex.OAConnect.im.event.EventBroadcaster;
import com.dorravex.OAConnect.net.ResponseParser;
import com.dorravex.OAConnect.net.ResponseWrapper;
import com.dorravex.OAConnect.thirdparty.DialogUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import de.greenrobot.event.EventBus;

import java.util.Date;
import java.util.List;

/**
 * 公共帐号信息
 */
public class PublicAccount_Account_Info extends BaseNetWorkActivity implements View.OnClickListener {

    private ImageView avatarView;
	private LinearLayout publicBtnView;
	private LinearLayout menuContainer;
    private TextView nameTextView;
    private TextView functionTextView;
    private TextView linkTextView;
	private TextView phoneTextView;

    private Button focusButton;
    private Button sendMsgButton;
	private Button cancelButton;
	/**
	 * Built from this activity; the send-message button uses it to open PublicChatActivity.
	 */
	private PublicAccountNavigator commandDispatcher;
	
    private RelativeLayout telephoneLayout;
	
	/**
	 * The initial empty instance is replaced by the local lookup (which may return null) and later
	 * by the parsed response to request 3.
	 */
	private PublicAccountModel publicAccountModel = new PublicAccountModel();

    private JsonObject publicAccountJson;
    /**
     * Set only when response 3 arrives. Until then, refreshViews and the follow handler pass it to
     * parseMenus while it is still null.
     */
    private JsonArray menuListJson;
    private PublicAccountDAL accountDao = null;
	private VersionDAL accountCache = null;
    
    String accountId;
    String accountJid;
    String versionType;
    /**
     * Stays -1 when the caller passes no position. It is echoed back in the cancel result, the
     * follow event and the unfollow broadcast so a list caller can find its row.
     */
    private int position = -1;
  	/**
  	 * Compared against the list-origin and QR-code-origin strings in networkCallBack; null and
  	 * other values take the fallback branches there.
  	 */
  	String from;
  	
	/**
	 * Set to true only for followed accounts whose isforce value is "0"; any other non-empty value
	 * sets it false.
	 */
	private boolean followLocked = false;
	
  	@Override
  	public void onCreate(Bundle savedInstanceState) {
  		super.onCreate(savedInstanceState);
  		setContentView(R.layout.publicaccount_info);

  		accountDao = PublicAccountDAL.getInstance();
        accountCache = VersionDAL.getInstance();
        
        // Registered before any loading. A cancel-account broadcast, from here or elsewhere, sets
        // result 10303 with position and finishes this screen. onDestroy unregisters the receiver.
        IntentFilter filter = new IntentFilter("com.nxin.zlw.cancel_account");
		registerReceiver(cancelReceiver, filter);
        
  		Intent in = getIntent();
  		accountId = in.getStringExtra("accountId");
  		versionType=in.getStringExtra("versionType");
  		position=in.getIntExtra("position", -1);
 		from = in.getStringExtra("from");
 		AppLog.info("from===========" + from+"-----accountId:"+accountId);
 		AppLog.info("position----------" + position);
 		
 		commandDispatcher = new PublicAccountNavigator(this);
 		
  		initViews();
  		
  		bindListeners();
  		// Without an accountId nothing is loaded, and the views and buttons keep their layout
  		// defaults.
  		if(!TextUtils.isEmpty(accountId)){
  			loadAccount();
  		}
  	}

    private void initViews() {
    	initTitleBar(getString(R.string.public_account_info_title),R.drawable.ic_menu);
        avatarView = (ImageView)findViewById(R.id.imageView2);
        nameTextView = (TextView)findViewById(R.id.public_account_name_textView1);
        functionTextView = (TextView)findViewById(R.id.public_account_function_textView);
        linkTextView = (TextView)findViewById(R.id.public_account_link_textView);
        focusButton = (Button)findViewById(R.id.me_about_oaconnect_feedback_button1);
        sendMsgButton = (Button)findViewById(R.id.me_about_oaconnect_feedback_button2);
        cancelButton = (Button)findViewById(R.id.me_about_oaconnect_feedback_button3);
        publicBtnView = (LinearLayout)findViewById(R.id.public_btn_view);
        menuContainer = (LinearLayout)findViewById(R.id.addview);
        telephoneLayout = (RelativeLayout)findViewById(R.id.telephone_layout);    
        phoneTextView=(TextView)findViewById(R.id.phone);
    }

    private void bindListeners() {
        focusButton.setOnClickListener(this);
        sendMsgButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        telephoneLayout.setOnClickListener(this);
    }
    

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.bar_left:
        	finish();
        	break;
        case R.id.telephone_layout:
            // Dialing waits for the call and phone-state permissions. ACTION_DIAL only opens the
            // dialer with the account's contact number, and a device that cannot handle it gets a
            // toast instead.
            PermissionHelper.requestCallAndPhoneState(PublicAccount_Account_Info.this, new PermissionCallback() {
                @Override
                public void onGranted() {
                    try {
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + publicAccountModel.getaccount_contact()));
                        startActivity(intent);
                    } catch (Exception ext) {
                        ToastUtil.showLongToast("对不起，该设备不支持电话功能！");
                        ext.printStackTrace();
                    }
                }

                @Override
                public void onDenied(String permission) {
                    ToastUtil.showLongToast(getString(R.string.Permissons_Not_Phone));
                }
            });
            break;
        case R.id.me_about_oaconnect_feedback_button2:
        	// Only account types "1" and "2" open the chat through the navigator, passing the id,
        	// JID and type. A null model or any other type does nothing.
        	if(publicAccountModel!=null&&publicAccountModel.getaccount_type().equals("1")){
                commandDispatcher.startFromPublicFragment(PublicChatActivity.class,accountId,publicAccountModel.getaccount_JID(),publicAccountModel.getaccount_type());
        	}
        	if(publicAccountModel!=null&&publicAccountModel.getaccount_type().equals("2")){
                commandDispatcher.startFromPublicFragment(PublicChatActivity.class,accountId,publicAccountModel.getaccount_JID(),publicAccountModel.getaccount_type());
             }
              break;
        //follow
        case R.id.me_about_oaconnect_feedback_button1:
        	// Follow posts request id 007003 under request code 1; case 1 of networkCallBack
        	// handles the reply.
        	sendAccountRequest("007003", 1, getString(R.string.progress_add));
        	break;
        //unfollow
        case R.id.me_about_oaconnect_feedback_button3:
            // Unfollow first asks for confirmation with the account name filled in; only the
            // confirm button posts request id 007004 under code 2.
            DialogUtil.showConfirmDialog(mContext, String.format(getString(R.string.dialog_cancel_public), publicAccountModel.getaccount_name()), R.string.confirm, R.string.cancel, new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    	sendAccountRequest("007004", 2, getString(R.string.progress_shanchu));
                    }
                });
        	break;
        default:
            break;
        }
    }
    
    /**
     * Does nothing when accountId is empty. The body carries only accountId, and code becomes the
     * requestCode that networkCallBack switches on.
     */
    private void sendAccountRequest(String id, int code, String dialogtips){
    	if(!TextUtils.isEmpty(accountId)){
    		JsonObject attrsObj = new JsonObject();
        	attrsObj.addProperty("accountId", accountId);
        	httpPost(code, dialogtips, ResponseParser.buildRequest(id, 1, attrsObj, null));
    	}
    }
    
	/**
	 * Asks for the full record with accountVersionId "0" under code 3, with no progress text.
	 */
	private void requestAccountInfo(){
    	JsonObject attrsObj = new JsonObject();
    	
    	attrsObj.addProperty("accountId", accountId);
    	attrsObj.addProperty("accountVersionId", "0");
    	httpPost(3, null, ResponseParser.buildRequest("007009", 1, attrsObj, null));
    }

    /**
     * Called after both the local load and the server reply. It fills the fields, buttons and menu
     * rows. For followed accounts (state 1) it also saves the model and replaces the stored menus
     * with those parsed from menuListJson.
     */
    private void refreshViews(){
        if (publicAccountModel != null) {
            showAccountInfo(publicAccountModel);
            updateButtons(publicAccountModel);
            refreshMenu(publicAccountModel);
            if(publicAccountModel.getaccount_state()==1) {
                accountDao.saveAccount(publicAccountModel);
                //加载菜单
                PublicAccountMenuDal menudal=new PublicAccountMenuDal(LoginConfigStore.loadLoginConfig(),this);
                List<publicAccountMenuModel> menuModelList = menudal.parseMenus(menuListJson, publicAccountModel.account_accountid);
                MenuDao.getInstance().replaceMenus(menuModelList, publicAccountModel.account_accountid);
            }
        }
    }

	private boolean isNetworkAvailable(){
		return NetworkManager.getInstance().isAnyNetworkConnected();
	}
	
	/**
	 * The container is cleared first so a second refresh does not duplicate rows. The feedback row
	 * appears only when adviseUrl is non-empty; the history row always appears.
	 */
	private void refreshMenu(PublicAccountModel model){
		menuContainer.removeAllViews();
		if(!TextUtils.isEmpty(model.getaccount_adviseUrl())){ //显示
			menuContainer.addView(SettingItemViews.createLeftRightLine());
			menuContainer.addView(SettingItemViews.createClickableTextLeft(R.string.me_about_feedback, menuClickListener));
			menuContainer.addView(SettingItemViews.createSettingLine());
		}else{
			menuContainer.addView(SettingItemViews.createSettingLine());
		}
		menuContainer.addView(SettingItemViews.createSpacer20());
		menuContainer.addView(SettingItemViews.createSettingLine());
		menuContainer.addView(SettingItemViews.createClickableTextLeft(R.string.look_history, menuClickListener));
		menuContainer.addView(SettingItemViews.createSettingLine());
	}
	
	  private void showAccountInfo(PublicAccountModel model){
	        if(model!=null){
	            nameTextView.setText(model.getaccount_name());
	            functionTextView.setText(model.getaccount_intro());
	            linkTextView.setText(model.getaccount_manager());
				phoneTextView.setText(model.getaccount_contact());

	            // The avatar loads at 60dp square, with the bundled test icon as placeholder.
	            ImageLoader.display(model.getaccount_mainico(), 
	                    R.drawable.public_account_test_ico, 
	                    CommonUtils.dipToPx(mContext, 60.0F), 
	                    CommonUtils.dipToPx(mContext, 60.0F), 
	                    avatarView
	                    );
	        }
	    }
	
  	View.OnClickListener menuClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Each row's tag is parsed as an int and matched against the string resource ids used
			// to create the rows; a missing or non-numeric tag throws.
			int id=Integer.parseInt(v.getTag().toString());
			switch(id){
			case R.string.me_about_feedback:
			    Intent intentFeedback = new Intent(PublicAccount_Account_Info.this, WebViewActivity.class);
	            intentFeedback.putExtra("url", publicAccountModel.getaccount_adviseUrl() );
	            intentFeedback.putExtra("from", 1);
	            startActivity(intentFeedback);
		        break;
			case R.string.look_history:
				// The history page gets the same "from" value 4 and "i9" attach-menu extra as the
				// command handler's web view, plus the account's id, head icon and name.
				Intent intent2 = new Intent(PublicAccount_Account_Info.this, WebViewActivity.class);
	            intent2.putExtra("url", publicAccountModel.getaccount_messageUrl() );
	            intent2.putExtra("from", 4);
	            intent2.putExtra("i9",publicAccountModel.getaccount_attachMenu());
	            intent2.putExtra("accountId",accountId);
	            intent2.putExtra("originImg", publicAccountModel.getaccount_headICO());
	            intent2.putExtra("originName", publicAccountModel.getaccount_name());
	            startActivity(intent2);
		        break;  
			}
		}
	};
	
    /**
     * The local record is shown first so the screen fills at once. Offline, a toast appears and
     * the local data stays on screen.
     */
    private void loadAccount(){
		loadLocalAccount();
		
		if(isNetworkAvailable()){
			requestAccountInfo();
    	}else{
			ToastUtil.showLongToast("您的网络出错了");
    	}
    }
    
    private void loadLocalAccount(){
        // The result is null when the account is not stored locally, in which case refreshViews
        // changes nothing.
        publicAccountModel = PublicAccountDAL.getInstance().findByAccountId(accountId);
        refreshViews();
    }
    
    /**
     * Only states 1 (followed) and 2 (not followed) change visibility; any other state leaves the
     * views as they are.
     */
    private void updateButtons(PublicAccountModel modelData) {
        if (modelData != null) {
        	AppLogger.info("accountState========", "" + modelData.getaccount_state());
            switch (modelData.getaccount_state()) {
	            case 1:  //已关注
	            	bar_right.setVisibility(View.VISIBLE);
	            	publicBtnView.setVisibility(View.VISIBLE);
                    sendMsgButton.setVisibility(View.VISIBLE);
                    focusButton.setVisibility(View.GONE);
	            	// Type "1" accounts relabel the send button; other types keep the layout's
	            	// text.
	            	if(modelData.getaccount_type()!=null&&!modelData.getaccount_type().equals("")&&modelData.getaccount_type().equals("1")){
	            		sendMsgButton.setText(getResources().getString(R.string.public_account_sendmsg));
	            	}
	            	if(modelData.getaccount_isforce()!=null&&!modelData.getaccount_isforce().equals("")){
	            		followLocked=modelData.getaccount_isforce().equals("0")?true:false;
	            	}
	                break;
	            case 2: //未关注
	            	bar_right.setVisibility(View.GONE);
	            	publicBtnView.setVisibility(View.VISIBLE);
                                    
	        		// The follow button is shown when isCanFocus is empty or "1" and hidden when
	        		// it is "0"; any other value leaves it unchanged.
	        		if(!TextUtils.isEmpty(modelData.getAccount_isCanFocus())){
	        			if(modelData.getAccount_isCanFocus().equals("1")) {
	        				focusButton.setVisibility(View.VISIBLE);
	        			}else if(modelData.getAccount_isCanFocus().equals("0")){
	        				focusButton.setVisibility(View.GONE);
	        			}
	        		}else{
	        			focusButton.setVisibility(View.VISIBLE);
	        		}
	            	break;
            }

        }
    }
    
    private BroadcastReceiver cancelReceiver = new BroadcastReceiver(){
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// The result carries the position received at launch, so the caller can remove that
			// row when this screen closes with code 10303.
			if(intent.getAction().equals("com.nxin.zlw.cancel_account")){
				Intent in=new Intent();
				in.putExtra("position", position);
				PublicAccount_Account_Info.this.setResult(10303, in);
           	  	if(PublicAccount_Account_Info.this!=null){
           	  		PublicAccount_Account_Info.this.finish();
           	  	}
			}
		}
	}; 

	@Override
	public void onDestroy() {
		// Pairs with the registration in onCreate; the receiver must be unregistered before the
		// activity is destroyed.
		if(cancelReceiver!=null){
			unregisterReceiver(cancelReceiver);
		}
		super.onDestroy();
	}

	@Override
    protected void networkCallBack(ResponseWrapper message) {
        // requestCode is the code passed to httpPost: 1 for follow, 2 for unfollow, 3 for account
        // info.
        switch (message.requestCode) {
        case 1:
            if (message.response.code == 0) {            	
            	//如果是加关注，不是服务版，加入到列表
        		int max=PublicAccountDAL.getInstance().maxOrder();
        		if(publicAccountModel.getAccount_isService()==0){
        			publicAccountModel.setaccount_order(max+1);
        		}
        		publicAccountModel.setaccount_state(1);
        		// Marks the account as followed and stamps the follow time in milliseconds before
        		// saving.
        		publicAccountModel.setaccount_forceTime(System.currentTimeMillis());
        		accountDao.saveAccount(publicAccountModel);
        		ToastUtil.showLongToast("关注帐号成功");
        		sendMsgButton.setVisibility(View.VISIBLE);
        		focusButton.setVisibility(View.GONE);
            	if(publicAccountModel.getaccount_type().equals("1")){
            		sendMsgButton.setText(getResources().getString(R.string.public_account_sendmsg));
            	}
            	//加载菜单
                PublicAccountMenuDal menudal=new PublicAccountMenuDal(LoginConfigStore.loadLoginConfig(),this);
                List<publicAccountMenuModel> menuModelList = menudal.parseMenus(menuListJson,publicAccountModel.account_accountid);
                MenuDao.getInstance().replaceMenus(menuModelList, publicAccountModel.account_accountid);
                
        		// The list origin posts a PublicAccountEvent with the position and broadcasts
        		// add-account. The QR origin and a null origin only broadcast. Any other non-null
        		// origin sends neither.
        		if(from!=null){ 
            		if(from.equals("列表")){ //列表
            			EventBus.getDefault().post(new PublicAccountEvent(accountId, "", new Date(), 0, position));
            			Intent action=new Intent("com.nxin.zlw.add_account");
            			sendBroadcast(action);
            		}else if(from.equals("二维码")){//二维码
            			AppLog.info("二维码");
            			Intent action=new Intent("com.nxin.zlw.add_account");
                		sendBroadcast(action);
            		}
            	}else{
            		Intent action=new Intent("com.nxin.zlw.add_account");
            		sendBroadcast(action);
            	}
            	
            	// After a successful follow the screen hands over to the account's chat and
            	// finishes, so the info page leaves the back stack.
            	Intent in = new Intent(this, PublicChatActivity.class);
        		in.putExtra("accountId", accountId);
        		in.putExtra("account_position",position);
              	startActivity(in);
              	finish();
            } else {
				ToastUtil.showToast(message.response.message);
            }
            break;
        case 2:
            if (message.response.code == 0) {   
                // Non-service accounts are deleted along with their cached "PublicAccountList"
                // version entry. Service accounts are kept with state 2 but lose their messages
                // and chat-list entry. A null model skips both.
                if(publicAccountModel!=null&&publicAccountModel.getAccount_isService()==0){
                	accountDao.deleteByAccountId(accountId);
    				accountCache.deleteByName("PublicAccountList"+accountId);
                }else if(publicAccountModel!=null&&publicAccountModel.getAccount_isService()==1){
                	publicAccountModel.setaccount_state(2);
                	accountDao.saveAccount(publicAccountModel);
                	PublicAccountChatMessageManager.getInstance().deleteByAccount(accountId);
                	ChatMessageListManager.getInstance().removeByAccountId(accountId);
                }
                
                EventBroadcaster.sendDeleteChatMessageListEvent();
                EventPublisher.postReloadChatListEvent();
                ToastUtil.showLongToast("取消关注成功");

                // The cancel broadcast varies by origin. The list origin carries account_position,
                // the QR origin carries accountId, and every other case adds accountId only for
                // non-service accounts.
                if(from!=null){
            		if(from.equals("列表")){
            			Intent action=new Intent("com.nxin.zlw.cancel_account");
            			action.putExtra("account_position", position);
            			sendBroadcast(action);
            		}else if(from.equals("二维码")){
            			AppLog.info("二维码");
            			Intent action=new Intent("com.nxin.zlw.cancel_account");
            			action.putExtra("accountId", accountId);
            			sendBroadcast(action);
            		}else{
            			Intent action=new Intent("com.nxin.zlw.cancel_account");
            			if(publicAccountModel.getAccount_isService()==0){
            				action.putExtra("accountId", accountId);
            			}
                		sendBroadcast(action);
            		}
            	}else{
            		Intent action=new Intent("com.nxin.zlw.cancel_account");
            		if(publicAccountModel.getAccount_isService()==0){
        				action.putExtra("accountId", accountId);
        			}
            		sendBroadcast(action);
            	}

                finish();
            } else {
				ToastUtil.showToast(message.response.message);
            }
            break;
        case 3:
            if(message.response.code == 0){
                // Expects a "publicAccount" object and a "menulist" array in domains; a missing
                // member makes Gson's get return null and the chained call throw. A non-zero code
                // is ignored without a message.
                JsonObject domain=message.response.domains;
                publicAccountJson= domain.get("publicAccount").getAsJsonObject();
                menuListJson = domain.get("menulist").getAsJsonArray();
                
                publicAccountModel = PublicAccountParser.getInstance().parse( publicAccountJson,menuListJson);
                refreshViews();
            }
            break;
        default:
            break;
        }
    }
  	
}
