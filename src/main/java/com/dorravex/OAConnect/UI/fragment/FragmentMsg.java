/*
 * Shows the signed-in user's conversation list under an advertisement header and routes taps, long
 * presses and top-bar buttons to other screens or list edits. Manager callbacks, worker-thread
 * deletes and server responses do not touch the list directly; they post codes to uiHandler, which
 * changes chatMsgList, hands it to the adapter and calls refreshListState on the handler's thread.
 * EventBus events and a broadcast receiver trigger further reloads and visibility changes.
 * onAttach must supply a ParentCallback before onCreateView, because list setup calls it. The
 * one-time setup in onCreateView must be undone by onDestroy, which unregisters the receiver and
 * the event bus.
 */
package com.dorravex.OAConnect.UI.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.dorravex.OAConnect.Adapter.chat.ChatMsgListAdapter;
import com.dorravex.OAConnect.Data.ChatAccountType;
import com.dorravex.OAConnect.Manager.archive.ChatMessageListCache;
import com.dorravex.OAConnect.Manager.archive.ContactsCache;
import com.dorravex.OAConnect.Manager.chatroom.AddFriendsDao;
import com.dorravex.OAConnect.Manager.chatroom.ChatMessageListManager;
import com.dorravex.OAConnect.Manager.chatroom.ContactInterestDao;
import com.dorravex.OAConnect.Manager.chatroom.GroupSendMessageManager;
import com.dorravex.OAConnect.Manager.chatroom.LoginConfigStore;
import com.dorravex.OAConnect.Manager.chatroom.MsgAdDao;
import com.dorravex.OAConnect.Manager.chatroom.PublicAccountDAL;
import com.dorravex.OAConnect.Manager.parser.AdvertParser;
import com.dorravex.OAConnect.Manager.parser.PublicAccountParser;
import com.dorravex.OAConnect.Manager.permissions.PermissionCallback;
import com.dorravex.OAConnect.Manager.permissions.PermissionHelper;
import com.dorravex.OAConnect.Manager.threadpool.ThreadPoolManager;
import com.dorravex.OAConnect.Manager.threadpool.manager.ThreadTask;
import com.dorravex.OAConnect.Model.AbstractPopMenuModel;
import com.dorravex.OAConnect.Model.ContactInterestModel;
import com.dorravex.OAConnect.Model.LoginConfig;
import com.dorravex.OAConnect.Model.PublicAccountModel;
import com.dorravex.OAConnect.Model.System_Config_Model;
import com.dorravex.OAConnect.Model.chat.ChatMessageList;
import com.dorravex.OAConnect.Model.chat.ChatMessageListAdvertisementModel;
import com.dorravex.OAConnect.Model.eventbus.domain.ChatMessageEvent;
import com.dorravex.OAConnect.Model.eventbus.domain.DefaultMsgEvent;
import com.dorravex.OAConnect.Model.eventbus.domain.MsgEvent;
import com.dorravex.OAConnect.Model.eventbus.domain.im.ChatMsgChangeEvent;
import com.dorravex.OAConnect.Model.eventbus.domain.im.UpdatePublicAccountEvent;
import com.dorravex.OAConnect.OCR.CaptureActivity;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.UI.Control.MenuClickListener;
import com.dorravex.OAConnect.UI.Control.PopMenu;
import com.dorravex.OAConnect.UI.GlobalApplication;
import com.dorravex.OAConnect.UI.IM.ChatActivity;
import com.dorravex.OAConnect.UI.IM.ChatGroupMsgSendActivity;
import com.dorravex.OAConnect.UI.IM.ChatGroupMsgSendListActivity;
import com.dorravex.OAConnect.UI.IM.GroupChatActivity;
import com.dorravex.OAConnect.UI.IM.PublicChatActivity;
import com.dorravex.OAConnect.UI.LauncherSwitchActivity;
import com.dorravex.OAConnect.UI.Register.RegisterActivity;
import com.dorravex.OAConnect.UI.ShakeActivity;
import com.dorravex.OAConnect.UI.WebViewActivity;
import com.dorravex.OAConnect.UI.contacts.ContactsListActivity;
import com.dorravex.OAConnect.UI.contacts.Contacts_SearchMainActivity;
import com.dorravex.OAConnect.UI.fragment.circle.BaseFragmentMain;
import com.dorravex.OAConnect.UI.group.ChatCreateGroupActivity_V3;
import com.dorravex.OAConnect.UI.me.UserPerfectInfoActivity;
import com.dorravex.OAConnect.UI.search.SearchActivity;
import com.dorravex.OAConnect.Util.AppLog;
import com.dorravex.OAConnect.Util.ChatLauncher;
import com.dorravex.OAConnect.Util.CommonUtils;
import com.dorravex.OAConnect.Util.DateUtil;
import com.dorravex.OAConnect.Util.DensityUtil;
import com.dorravex.OAConnect.Util.FileUtil;
import com.dorravex.OAConnect.Util.JsonUtil;
import com.dorravex.OAConnect.Util.NetworkManager;
import com.dorravex.OAConnect.Util.PreferenceUtil;
import com.dorravex.OAConnect.Util.StringUtil;
import com.dorravex.OAConnect.Util.ToastUtil;
import com.dorravex.OAConnect.Util.UserInfoChecker;
import com.dorravex.OAConnect.Util.image.ImageLoader;
import com.dorravex.OAConnect.Data.config.AppConfig;
import com.dorravex.OAConnect.callback.ChatMessageCallback;
import com.dorravex.OAConnect.callback.ChatMessageListener;
import com.dorravex.OAConnect.comm.BroadcastManager;
import com.dorravex.OAConnect.im.event.EventBroadcaster;
import com.dorravex.OAConnect.net.ResponseParser;
import com.dorravex.OAConnect.net.ResponseWrapper;
import com.dorravex.OAConnect.thirdparty.DialogUtil;
import com.dorravex.OAConnect.view.dialog.InterestDialog;
import com.dorravex.OAConnect.view.dialog.RecommendDialog;
import com.dorravex.System.System_ConfigManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the click, item-click and long-click listeners itself, so onClick switches on view
 * ids and the item callbacks must undo the header offset.
 */
public class FragmentMsg extends BaseFragmentMain implements View.OnClickListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	/**
	 * Inflated on its own and added as the list header, so list position 0 is always the
	 * advertisement and conversation rows start at position 1.
	 */
	private View adView;
	private ImageView adImage;
	private ListView chatListView;
	private ChatMsgListAdapter chatAdapter;
	private PopMenu popMenu;
	private View emptyLayout;

	/**
	 * Filled by showAddAccountDialog from the request-code-5 response and read again by
	 * createShortcut when the request-code-6 response arrives, so they must outlive the dialog.
	 */
	private String publicAccountId;
	private String publicAccountName;
	private InterestDialog interestDialog;
	private FragmentMsg.ParentCallback parentCallback;
	/**
	 * Consulted before the built-in menu handling; when it returns false the built-in handling is
	 * skipped. showPopMenu clears it before every show, so it must be set after the menu opens.
	 */
	public MenuClickListener extraMenuListener;


	// 顶部按钮
	private RelativeLayout contactsButton;
	private RelativeLayout searchButton;
	private RelativeLayout addButton;

	private RelativeLayout loginTipLayout;

	/**
	 * Rebuilt by initPopMenu on every add-button click; updateVoiceItem then edits the voice item
	 * in place before the menu shows it.
	 */
	private List<AbstractPopMenuModel> popMenuItems = null;
	/**
	 * Shared by the handler cases, reloadChatList and scrollToUnread. The handler edits it in
	 * place, reloadChatList replaces the reference, and each change is followed by
	 * chatAdapter.setList so the adapter sees the current list.
	 */
	private List<ChatMessageList> chatMsgList = new ArrayList<ChatMessageList>();
	/**
	 * Debounce gate for row taps: cleared on a tap and set again 1000 ms later by a delayed post
	 * on uiHandler.
	 */
	private boolean itemClickEnabled = true;

	/**
	 * Set from System_Value in showAdConfig and passed to ChatLauncher when the header is tapped;
	 * stays empty until an ad configuration has been shown.
	 */
	private String adTargetValue = "";

	private View notLoginLayout;
	private Button registerButton;
	private Button loginButton;
	private ImageView loginNotImage;

	/**
	 * Set from the server response first and then overwritten from MsgAdDao in showAdConfig; zero
	 * in either means the size is unknown and the 4:19 fallback ratio is used.
	 */
	private int adHeight = 0;
	private int adWidth = 0;
	private WebOAStateReceiver webOAReceiver;
	/**
	 * Filled asynchronously by the image load in showAdDialog's icon request; createShortcut puts
	 * it in the shortcut as the icon, and the confirm button checks it before following.
	 */
	private Bitmap accountIconBitmap = null;
	/**
	 * Set by the receiver from the broadcast extra and stored next to the web configuration when
	 * the request-code-1 response succeeds.
	 */
	private String webOASource = "";

	/**
	 * Together with lastTagCount decides the contacts-button icon in refreshAddressIcon: either
	 * one above zero selects the marked icon.
	 */
	private int unreadCount = 0;
	private int lastTagCount = 0;

	private ImageView addressRedDot;

	private RelativeLayout webVersionLayout;

	/**
	 * The no-argument Handler binds to the looper of the thread that creates the fragment, so
	 * every list change posted from callbacks or worker threads is applied there, one message at a
	 * time.
	 */
	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);

			// 处理UI
			final Bundle data = msg.getData();


			AppLog.info(getLogTag() + "----msg.what:" + msg.what);

			switch (msg.what) {

				case 11200:
					// Discards the current list and reads it again from ChatMessageListManager.
					reloadChatList();

					break;

				case 11203:

					// Code 11203 arrives with the model under "UPDATE_CHATLIST" from manager
					// callbacks and under "MsgListModel" from long-press delete. With neither key
					// present (delete-all), every row is removed, the adapter is reset and the
					// delete event is sent.
					if (data != null) {
						ChatMessageList model = null;
						if(data.getSerializable("UPDATE_CHATLIST") != null){
							model = (ChatMessageList) data.getSerializable("UPDATE_CHATLIST");
							if(model != null){
								chatMsgList.remove(model);
							}
						}else if(data.getSerializable("MsgListModel") != null){
							model = (ChatMessageList) data.getSerializable("MsgListModel");
							if(model != null){
								chatMsgList.remove(model);
							}
						}else{
							chatMsgList.clear();
						}

						// Removing a group-send row also clears the stored group-send messages;
						// model is null for delete-all, so the check is skipped then.
						if(model != null && model.getmsgList_account_type()
								.equals(ChatAccountType.GroupSendChat.toString())){
							// 删除群发消息表
							GroupSendMessageManager.getInstance().clear();
						}

						// refreshListState must follow setList so that an emptied list swaps the
						// list view for the empty layout.
						chatAdapter.setList(chatMsgList);
						refreshListState();
						AppLog.info(getLogTag() + "---hanler---delChatMessageSuccess---");

						// delete record eventbus send message
						EventBroadcaster.sendDeleteChatMessageListEvent();
					}

					break;

				case 11204:
					if (data != null) {
						ChatMessageList model = (ChatMessageList) data
								.getSerializable("MsgListModel");

						// A known entry is removed and appended, moving it to the end of the list;
						// an entry not in the list is not added.
						if (chatMsgList.contains(model)) {
							chatMsgList.remove(model);
							chatMsgList.add(model);
						}

						chatAdapter.setList(chatMsgList);
					}

					break;

				case 11206:
					if (data != null) {
						ChatMessageList model = (ChatMessageList) data
								.getSerializable("UPDATE_CHATLIST");

						if (model != null) {
							// Lookup uses ChatMessageList.equals: a matching entry is replaced at
							// its index, otherwise the model is appended.
							if (chatMsgList.contains(model)) {
								chatMsgList.set(chatMsgList.indexOf(model), model);
							}else{
								chatMsgList.add(model);
							}

							chatAdapter.setList(chatMsgList);
						}
					}

					// Runs even when the bundle or model is missing, so the visibility state is
					// refreshed on every code-11206 message.
					refreshListState();
					break;

				case 11208:
					if (data != null) {
						System_Config_Model model = (System_Config_Model) data
								.getSerializable("model");

						// The bundle holds the configuration read back from MsgAdDao in
						// onServerResponse.
						showAdConfig(model);
					}

					break;

				default:
					break;
			}
		}
	};

	/**
	 * Zero-length array used only as the monitor for reloadChatList.
	 */
	byte[] listLock = new byte[0];
	private TextView titleView;
	private TextView msgListTitleView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		// Setup runs only while rootView is null, so a recreated view reuses the same tree and the
		// receiver and event-bus registrations happen once per fragment, matching the single
		// unregister in onDestroy.
		if (rootView == null) {

			rootView = inflater.inflate(R.layout.fragment_msg, container, false);

			// The bar views must be found before anything calls refreshListState, which reads
			// addButton, searchButton, contactsButton and both title views.
			initTopBar();

			registerOAReceiver();

			initAdView();

			requestAdConfig();

			// Handlers named onEventMainThread are delivered on the main thread; the fragment
			// stays registered until onDestroy.
			EventBus.getDefault().register(this);
			showInterestDialog();

			requestPublicAccount();
			// Checks connectivity and, when online, requests the ad configuration again.
			updateAdVisibility();

			AppLog.info(getLogTag() + "---onCreateView----");
		}

		prepareRootView();
		return rootView;
	}

	private void initTopBar() {
		titleView = (TextView) rootView.findViewById(R.id.bar_title);
		titleView.setText(getString(R.string.tabhost_msg));
		msgListTitleView = (TextView) rootView.findViewById(R.id.bar_msglist_title);

		addressRedDot = (ImageView) rootView.findViewById(R.id.addressListUnread);

		contactsButton = (RelativeLayout) rootView
				.findViewById(R.id.bar_main_chatmsglist_btn1);
		searchButton = (RelativeLayout) rootView
				.findViewById(R.id.bar_main_chatmsglist_btn2);
		addButton = (RelativeLayout) rootView
				.findViewById(R.id.bar_main_chatmsglist_btn3);

		contactsButton.setOnClickListener(this);
		searchButton.setOnClickListener(this);
		addButton.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Each resume re-reads the web configuration, the visibility state and both counts behind
		// the contacts icon.
		requestWebOAState();
		refreshListState();
		refreshUnread();
		refreshLastTags();

		// 清除音频播放状态
		GlobalApplication.audioImageView.clear();
		// Clears the shared audio-playback state held in GlobalApplication so nothing is still
		// marked as playing after returning to this tab.
		GlobalApplication.audioPlayerInfo.put(
				"APPLICATION_AUDIO_PLAYING_ID", "");
		GlobalApplication.audioPlayerInfo.put(
				"APPLICATION_AUDIO_TYPE", "");
	}

	private void initPopMenu() {

		// Six entries in fixed order; a new PopMenu is created as well, so showPopMenu needs this
		// to have run first.
		popMenuItems = new ArrayList<AbstractPopMenuModel>();

		popMenuItems
				.add(new AbstractPopMenuModel("", "add", "add", getString(R.string.add_fri), R.drawable.ic_menu_contacts_add));

		popMenuItems
				.add(new AbstractPopMenuModel("", "createGroup", "createGroup",
						getString(R.string.pop_build_group),
						R.drawable.ic_menu_create_group));

		popMenuItems
				.add(new AbstractPopMenuModel("", "groupSend", "groupSend", getString(R.string.pop_send_group_msg), R.drawable.ic_menu_send_group_msg));

		popMenuItems
				.add(new AbstractPopMenuModel("", "QRCOde", "QRCOde", getString(R.string.contacts_scan), R.drawable.ic_menu_sweep));

		popMenuItems
				.add(new AbstractPopMenuModel("", "shake", "shake", getString(R.string.contacts_shake), R.drawable.ic_menu_shake));

		// Starts in speaker form; updateVoiceItem replaces title, value and icon from the saved
		// configuration before each show.
		popMenuItems
				.add(new AbstractPopMenuModel("", "voicePlay", "audioPlay", getString(R.string.voice_speaker_mode), R.drawable.ic_menu_model_speaker));

		popMenu = new PopMenu(activity);
	}

	/**
	 * 显示弹出层
	 */
	public void showPopMenu(View v) {

		// Does nothing until initPopMenu has created the menu.
		if (popMenu != null) {

			CommonUtils.hideKeyboard(activity);

			extraMenuListener = null;

			setPopMenuListener();

			// 更新“按钮加声音模式”
			updateVoiceItem();

			popMenu.setItems(popMenuItems);
			popMenu.show(v);
		}
	}

	private void setPopMenuListener() {
		popMenu.setMenuClickListener(new MenuClickListener() {

			@Override
			public boolean OnClick(String commandType, String commandName,
								   String commandValue, String menuTitle) {

				if (extraMenuListener != null) {

					boolean bolclick = extraMenuListener.OnClick(commandType,
							commandName, commandValue, menuTitle);

					if (!bolclick)
						return true;
				}

				// Branches mix commandName and commandValue checks; the first match wins, so
				// reordering them can change which action a menu entry gets.
				if (commandName.equals("add")) { // 添加好友
					CommonUtils.umengEvent(activity, "jh_tjhy");
					Intent intent = new Intent(activity,
							Contacts_SearchMainActivity.class);
					intent.putExtra("contacts_type", "");
					activity.startActivity(intent);

				} else if (commandValue.equals("refresh")) {

					// 刷新指令不做处理

				} else if (commandName.equals("createGroup")) {

					CommonUtils.umengEvent(activity, "jh_jlqz");
					Intent intent = new Intent(activity,
							ChatCreateGroupActivity_V3.class);
					intent.putExtra("ChatCreateGroupActivity",
							"ChatMessageListMoreActivity");
					intent.putExtra("ChatRoom_Action", "create");
					intent.putExtra("chatRoomID", "");
					activity.startActivity(intent);

				} else if (commandValue.equals("groupSend")) {

					CommonUtils.umengEvent(activity, "jh_qfxx");
					// 发布群发消息
					Intent intent = new Intent(activity, ChatGroupMsgSendActivity.class);
					activity.startActivity(intent);
				} else if (commandName.equals("voicePlay")) {

					// The voice item toggles: value audioPlay saves true, after which
					// updateVoiceItem sets the value to voicePlay, so the next tap takes the else
					// branch and saves false.
					if (commandValue.equals("audioPlay")) {
						CommonUtils.umengEvent(activity, "jh_ttms");
						// 设置听筒模式
						System_Config_Model model = new System_Config_Model();
						model.setSystem_Name("me_new_message_receiver_slidButton");
						model.setSystem_Value("true");
						model.setSystem_Type("system_config");
						model.setSystem_Enable("true");

						System_ConfigManager.getInstance().save_System_Config(
								model);

						ToastUtil.showToastRes(R.string.fragment_menu_audio_tt_toast);

					} else {
						// 设置扬声器模式
						System_Config_Model model = new System_Config_Model();
						model.setSystem_Name("me_new_message_receiver_slidButton");
						model.setSystem_Value("false");
						model.setSystem_Type("system_config");
						model.setSystem_Enable("true");

						System_ConfigManager.getInstance().save_System_Config(
								model);

						ToastUtil.showToastRes(R.string.fragment_menu_audio_ysq_toast);
					}

				} else if (commandName.equals("QRCOde")) {

					CommonUtils.umengEvent(activity, "jh_sys");
					// The scan screen opens only after the permission helper reports a grant; a
					// denial shows a toast instead.
					PermissionHelper.requestCameraAndStorage(activity, new PermissionCallback() {
						@Override
						public void onGranted() {
							AppLog.info(getLogTag() + "------onGranted---");
							Intent intent = new Intent(activity, CaptureActivity.class);
							activity.startActivity(intent);
						}

						@Override
						public void onDenied(String permission) {
							AppLog.info(getLogTag() + "onDenied------permission---" + permission);
							ToastUtil.showLongToast(getString(R.string.Permissons_Not_Camra));
						}
					});
				} else if (commandName.equals("feedback")) {
					Intent intent = new Intent(activity,
							WebViewActivity.class);
					intent.putExtra("title", getString(R.string.me_about_feedback));
					intent.putExtra("url", "https://chat.vendor.example/advise/adviseAction.action");
					intent.putExtra("from", 1);
					activity.startActivity(intent);
				} else if (commandName.equals("shake")) {
					CommonUtils.umengEvent(activity, "jh_yyy");
					LoginConfig logincofig = LoginConfigStore.loadLoginConfig();
					String userImagePath = logincofig.getUserLogoPath();
					String userNickname = logincofig.getNickname();
					String userCellphoneNum = logincofig.getLoginUserInfo().getmobilePhone();
					String userAreaId = logincofig.getLoginUserInfo().getAreaID();
					String userAreaName = logincofig.getLoginUserInfo().getareaName();

					// Any one of these sends the user to complete the profile instead of the shake
					// screen: no image path, a path whose file is absent, an empty or default
					// nickname, area id "0", or an empty area name.
					if (TextUtils.isEmpty(userImagePath)
							|| (!TextUtils.isEmpty(userImagePath) && !FileUtil.fileExist(userImagePath))
							|| TextUtils.isEmpty(userNickname)
							|| UserInfoChecker.isNicknameDefault(userNickname, userCellphoneNum)
							|| "0".equals(userAreaId)
							|| TextUtils.isEmpty(userAreaName)) {
						DialogUtil.showConfirmDialog(activity, R.string.user_perfect_info_warning, R.string.confirm, R.string.cancel, new MaterialDialog.SingleButtonCallback() {
							@Override
							public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
								Intent intent = new Intent(activity, UserPerfectInfoActivity.class);
								startActivity(intent);
							}
						});
					} else {
						Intent intent = new Intent(activity, ShakeActivity.class);
						activity.startActivity(intent);
					}
				}

				return true;
			}
		});
	}

	/**
	 * Without a saved receiver setting nothing changes, so the item keeps the speaker form set by
	 * initPopMenu.
	 */
	private void updateVoiceItem() {

		System_Config_Model model_receiver = System_ConfigManager.getInstance()
				.getModel("me_new_message_receiver_slidButton");

		if (model_receiver != null) {

			// Searches for the item whose command is voicePlay; every match in the list is
			// updated.
			for (int i = 0; i < popMenuItems.size(); i++) {

				if (popMenuItems.get(i).command.equals("voicePlay")) {

					if (model_receiver.getSystem_Value().equals("true")) {
						popMenuItems.get(i).title = getString(R.string.voice_receiver_mode);
						popMenuItems.get(i).value = "voicePlay";
						popMenuItems.get(i).icon = R.drawable.ic_menu_model_voice;
					} else {
						popMenuItems.get(i).title = getString(R.string.voice_speaker_mode);
						popMenuItems.get(i).value = "audioPlay";
						popMenuItems.get(i).icon = R.drawable.ic_menu_model_speaker;
					}
				}
			}
		}
	}

	public void refreshUnread() {
		// Combined with lastTagCount in refreshAddressIcon to pick the contacts icon.
		unreadCount = AddFriendsDao.getInstance().getUnreadCount();
		refreshAddressIcon();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Undoes the receiver registration from registerOAReceiver; EventBus is unregistered last,
		// after the broadcast is sent.
		activity.unregisterReceiver(webOAReceiver);

		BroadcastManager.sendCoreServerBroadcast(activity);

		EventBus.getDefault().unregister(this);
	}

	private void registerOAReceiver() {

		webOAReceiver = new WebOAStateReceiver();
		// One receiver handles both the web-state broadcast and connectivity changes;
		// WebOAStateReceiver tells them apart by action.
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction("com.nxin.zlw.ChatMsgListFragment.WebOAState");
		iFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");// 可用网络状态
		activity.registerReceiver(webOAReceiver, iFilter);
	}

	private void initAdView() {

		webVersionLayout = (RelativeLayout) rootView.findViewById(R.id.layout1);
		loginTipLayout = (RelativeLayout) rootView.findViewById(R.id.layout2);
		// Inflated without a parent because ListView.addHeaderView attaches it later in
		// initChatList.
		adView = LayoutInflater.from(activity).inflate(R.layout.msg_adview, null);
		adImage = (ImageView) adView.findViewById(R.id.ad_image);
		loginTipLayout.setVisibility(View.GONE);
		loginTipLayout.setOnClickListener(this);
		webVersionLayout.setOnClickListener(this);

		// The listeners are registered before the first load, so a change that arrives during
		// setup is still posted to uiHandler and applied after onCreateView returns.
		registerCallbacks();
		initChatList();

		chatListView.setOnItemClickListener(this);
		chatListView.setOnItemLongClickListener(this);
	}

	private void initChatList() {

		emptyLayout = rootView.findViewById(R.id.chat_msg_list_empty_layout);
		chatListView = (ListView) rootView
				.findViewById(R.id.lsvchatMessageListViewMainV2); //聊天列表
		// The header is added before setAdapter, which older ListView versions require, and it
		// shifts every data row by one position.
		chatListView.addHeaderView(adView);
		chatMsgList = loadChatList();
		chatAdapter = new ChatMsgListAdapter(activity, chatMsgList);
		chatListView.setAdapter(chatAdapter);

		// Requires onAttach to have stored a ParentCallback; otherwise parentCallback is null at
		// this call.
		parentCallback.onRefresh();

		// 没用注册用户或者是第一次进入角盐状态
		notLoginLayout = rootView.findViewById(R.id.chat_msg_list_not_login_layout);
		registerButton = (Button) notLoginLayout
				.findViewById(R.id.registor_sumit_btn);
		loginButton = (Button) notLoginLayout.findViewById(R.id.login_sumit_btn);

		loginNotImage = (ImageView) rootView.findViewById(R.id.login_not_imageview);

		registerButton.setOnClickListener(this);
		loginButton.setOnClickListener(this);

		// 显示角盐图片
		loginNotImage.setImageResource(R.drawable.chatmsglist_not_login_icon);

		TextView login_not_title = (TextView) rootView.findViewById(R.id.login_not_title);
		login_not_title.setText(activity.getString(R.string.send_receive_msg_with_friends));
	}

	/**
	 * 根据登录状态和列表数据切换界面显示
	 */
	void refreshListState() {
		// Logged out shows the not-logged-in layout and list title and hides the three buttons and
		// the list; logged in with no rows shows the empty layout; logged in with rows shows the
		// list.
		addButton.setVisibility(isLogin() ? View.VISIBLE : View.GONE);
		searchButton.setVisibility(isLogin() ? View.VISIBLE : View.GONE);
		contactsButton.setVisibility(isLogin() ? View.VISIBLE : View.GONE);
		msgListTitleView.setVisibility(isLogin() ? View.GONE : View.VISIBLE);
		titleView.setVisibility(isLogin() ? View.VISIBLE : View.GONE);
		notLoginLayout.setVisibility(isLogin() ? View.GONE : View.VISIBLE);
		emptyLayout.setVisibility(isLogin() && chatMsgList.size() == 0 ? View.VISIBLE : View.GONE);
		chatListView.setVisibility(!isLogin() || chatMsgList.size() <= 0 ? View.GONE : View.VISIBLE);
	}

	/**
	 * Both manager listeners route everything through postChatMessage, so the list is never
	 * changed inside the callback itself.
	 */
	private void registerCallbacks() {

		/**
		 * 聊天清单新增与状态更新监听
		 */
		ChatMessageListManager.getInstance().setChatMessageListener(
				new ChatMessageListener() {
					@Override
					public void onMessageAdded(ChatMessageList cml) {
						AppLog.info(getLogTag() + "----BinderChatMessageListListener-setChatMessageList");
						// An added conversation triggers a full reload, while onMessageRemoved
						// posts code 11206, which replaces or appends the entry.
						postChatMessage(cml, 11200);
					}

					@Override
					public void onMessageRemoved(ChatMessageList cml) {
						AppLog.info(getLogTag() + "---updateChatMessageListState---updateChatMessageListState");
						postChatMessage(cml, 11206);
					}
				});

		/**
		 * 聊天清单删除监听
		 */
		ChatMessageListManager.getInstance().setDeleteChatMessageListener(
				new ChatMessageCallback() {
					@Override
					public void onDoubleClick() {
						AppLog.info(getLogTag() + "-----setdelAllChatMessageListener--deleteAllChatMessage---");
						// A null model leaves the bundle empty, which makes the code-11203 case
						// clear the whole list.
						postChatMessage(null, 11203);
					}

					@Override
					public void onChatMessageReceived(ChatMessageList model) {
						AppLog.info(getLogTag() + "---setdelAllChatMessageListener---deleteChatMessage---");
						postChatMessage(model, 11203);
					}
				});
	}

	/**
	 * The model goes under UPDATE_CHATLIST only when non-null; the handler reads that key and
	 * treats an empty bundle as delete-all.
	 */
	private void postChatMessage(ChatMessageList cml, int handlerNum) {
		Message msg = Message.obtain();
		msg.what = handlerNum;

		Bundle data = new Bundle();
		if (cml != null) {
			data.putSerializable("UPDATE_CHATLIST", cml);
		}

		msg.setData(data);
		uiHandler.sendMessage(msg);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// Blocks further taps until the delayed post below sets the flag again.
		if (itemClickEnabled) {
			itemClickEnabled = false;

			// Position 0 is the advertisement header added in initChatList.
			if (position == 0) {

				// 点击广告
				ChatLauncher.launch(adTargetValue, LoginConfigStore.loadLoginConfig().getArchiveId()
						, LoginConfigStore.loadLoginConfig().getNickname(), LoginConfigStore.loadLoginConfig().getUserLogoPath(), "", false);

			} else {
				Intent intent = null;
				// Starts at 0, so positions 0 and 1 both map to adapter item 0; position 3 maps to
				// item 2.
				int iPostion = 0;

				// 列表带有广告头部，数据位置需减一
				if (position > 1) {
					iPostion = position - 1;
				}

				if (chatAdapter.getCount() < iPostion
						|| chatAdapter.getItem(iPostion) == null)
					return;

				ChatMessageList chatMsgList = (ChatMessageList) chatAdapter.getItem(iPostion);

				// Unread count is cleared in the cache before the chat screen opens.
				ChatMessageListCache.getInstance().clearUnread(chatMsgList);

				if (chatMsgList.getmsgList_account_type().equals(
						ChatAccountType.Chat.toString())) {

					intent = new Intent(activity, ChatActivity.class);
					String toJID = "";
					// Source "0" takes the peer from msgList_to, any other source from
					// msgList_from.
					if (chatMsgList.getmsgList_Source().equals("0")) {
						toJID = chatMsgList.getmsgList_to();
					} else {
						toJID = chatMsgList.getmsgList_from();
					}

					intent.putExtra("toJid", toJID);

				} else if (chatMsgList.getmsgList_account_type().equals(
						ChatAccountType.GroupChat.toString())) {

					intent = new Intent(activity, GroupChatActivity.class);
					String toJID = "";
					if (chatMsgList.getmsgList_Source().equals("0")) {
						toJID = chatMsgList.getmsgList_to();
					} else {
						toJID = chatMsgList.getmsgList_from();
					}

					// Group chats are opened by the room id stored in msgList_publicid.
					intent.putExtra("chatRoomID", chatMsgList.getmsgList_publicid());

				} else if (chatMsgList.getmsgList_account_type().equals(
						ChatAccountType.PublicAccount.toString())) {
					intent = new Intent(activity, PublicChatActivity.class);
					intent.putExtra("accountId",
							chatMsgList.getmsgList_publicid());
					intent.putExtra("from", "from_info");
				} else if (chatMsgList.getmsgList_account_type().equals(
						ChatAccountType.GroupSendChat.toString())) {

					intent = new Intent(activity, ChatGroupMsgSendListActivity.class);

				}

				if (intent != null) {
					// The raw list position, header included, is passed to the opened screen;
					// results come back through onActivityResult.
					intent.putExtra("ChatMsgListPosition", position);
					startActivityForResult(intent, 201);
				}
			}

			// Re-enables taps 1000 ms after this one was handled.
			uiHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					itemClickEnabled = true;
				}
			}, 1000);
		}
	}


	/**
	 * 长按 (list)
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long row) {

		try {

			int iPostion = 0;

			// Same header offset mapping as onItemClick.
			if (position > 1) {
				iPostion = position - 1;
			}

			if (chatAdapter.getCount() > iPostion
					&& chatAdapter.getItem(iPostion) != null) {

				final ChatMessageList chatListModel = (ChatMessageList) chatAdapter
					.getItem(iPostion);

				String[] options = null;
				// Option arrays are picked by pin state; either way item 0 deletes the
				// conversation and item 1 toggles pinning.
				if(chatListModel != null && chatListModel.getmsgList_top() == 1) {
					options = activity.getResources().getStringArray(
							R.array.dialog_item_delete_stick);
				} else {
					options = activity.getResources().getStringArray(
							R.array.dialog_item_delete_cancelStick);
				}

				DialogUtil.showListDialog(activity, options, new MaterialDialog
						.ListCallback() {
					@Override
					public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
						if (which == 0) {
							deleteChatMessage(chatListModel);
						} else if (which == 1) {
							toggleTop(chatListModel);
						}
					}
				});

			}

		} catch (Exception ext) {
			ext.printStackTrace();
		}
		// Returning true consumes the long press, so onItemClick is not also fired for it.
		return true;
	}

	/**
	 * 请求web兼容口当前的状态
	 */
	private void requestWebOAState() {

		// Skipped when logged out; the reply arrives in onServerResponse under request code 1.
		if (isLogin()) {

			sendRequest(
					1, "",
					ResponseParser.buildRequest("002001",
							1, null, null));
		}
	}

	/**
	 * 请求广告的配置
	 */
	private void requestAdConfig() {

		// Also called from updateAdVisibility on connectivity changes; the reply arrives under
		// request code 2.
		if (isLogin()) {
			sendRequest(
					2, "",
					ResponseParser.buildRequest("004001",
							1, null, null));

		}
	}

	/**
	 * request public account
	 */
	private void requestPublicAccount(){

		// The reply arrives under request code 5 and may open the recommendation dialog.
		if (isLogin()) {
			sendRequest(
					5, "",
					ResponseParser.buildRequest("007014",
							1, null, null));

		}
	}


	@Override
	protected void onServerResponse(ResponseWrapper message) {

		// Dispatches on the first argument given to sendRequest: 1 web state, 2 ad configuration,
		// 3 interest submission, 5 recommended account, 6 follow.
		switch (message.requestCode) {

		case 1:

			if (message.response.code == 0) {

				// 得到的结果统一存放在单例中
				AppConfig.getInstance().setWebOAConfig(
						message.response.attrs, webOASource);

			} else {
				AppConfig.getInstance().setWebOAConfig(null, "");
			}

			break;

		// 广告配置返回
		case 2: {

			if (message.response.code == 0) {

				// Only sent when the response contains activityList; otherwise no code-11208
				// message is posted.
				Message msg = new Message();
				msg.what = 11208;

				JsonObject attrs = message.response.attrs;
				JsonObject domains = message.response.domains;

				if (domains.has("height")) {
					adHeight = domains.get("height").getAsInt();
				}

				if (domains.has("width")) {
					adWidth = domains.get("width").getAsInt();
				}

				if (domains.has("activityList")) {
					JsonArray array = domains.getAsJsonArray("activityList").getAsJsonArray();
					List<ChatMessageListAdvertisementModel> list = AdvertParser.getInstance().parse(attrs, array);
					// Only the first parsed ad is saved; an empty or null list leaves the
					// previously saved ad in place.
					if (list != null && list.size() > 0) {
						ChatMessageListAdvertisementModel model = list.get(0);
						MsgAdDao dal = new MsgAdDao(GlobalApplication.globalContext);
						dal.saveAd(model.getImaeURL(), model.getURL(), model.getState(), adWidth, adHeight);
					}

					// query system global config setting
					MsgAdDao dal = new MsgAdDao(GlobalApplication.globalContext);
					System_Config_Model configmodel = dal.getAdConfig();

					Bundle data = new Bundle();
					data.putSerializable("model", configmodel);

					msg.setData(data);
					uiHandler.sendMessage(msg);
				}
			}

		}

		break;

		// 提交兴趣选择的响应
		case 3:

			// Both outcomes show the server's message text to the user.
			if (message.response.code == 0) {

				ToastUtil.showLongToast(message.response.message);

			} else {
				ToastUtil.showLongToast(message.response.message);
			}

			break;

		// request public account
		case 5:

			if (message.response.code == 0) {

				// 服务器返回的推荐公众号
				JsonObject domainsJsonObject = message.response.domains;

				// Without an account key no dialog is shown and the case only logs.
				if(domainsJsonObject.has("account")){
					JsonObject publicAccount = (JsonObject) domainsJsonObject.get("account");
					showAddAccountDialog(publicAccount);
				}else{
					AppLog.info(getLogTag() + "-- account == null --007014");
				}
			}
			break;


		case 6:
			AppLog.info("----REQUEST_CODE_6:" + JsonUtil.toJson(message));
			if (message.response.code == 0) {

					/**
					 * 获取组装公众号的基本信息
					 */
					int max = PublicAccountDAL.getInstance().maxOrder();

					JsonObject domains = message.response.domains;
					JsonObject publicList = domains.get("publicAccount").getAsJsonObject();
					JsonArray menuList = domains.get("menulist").getAsJsonArray();

					PublicAccountModel netPublicModel = PublicAccountParser
							.getInstance().parse(publicList,menuList);

					/**
					 * 设置为已关注
					 */
					netPublicModel.setaccount_state(1);
					netPublicModel.setaccount_order(++max);
					netPublicModel.setaccount_forceTime(System.currentTimeMillis());
					PublicAccountDAL.getInstance().saveAccount(netPublicModel);

					// After saving, a broadcast is sent and a shortcut is created from the id and
					// name kept by showAddAccountDialog.
					Intent intent = new Intent("com.nxin.zlw.add_account");
					activity.sendBroadcast(intent);

					createShortcut(publicAccountId,publicAccountName);


			}else{
				ToastUtil.showToast(message.response.message);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 长按删除会话
	 */
	private void deleteChatMessage(final ChatMessageList chatListModel) {
		// Runs on the thread pool; the code-11203 message is posted even when the delete throws,
		// so the row still leaves the on-screen list.
		ThreadTask taskObject = new ThreadTask();
		taskObject.setTaskName("FragmentMsg_LongPressDeleteMessageList");
		taskObject.setCallback(new ThreadTask.TaskCallback() {
			@Override
			public void onRun() {

				if (chatListModel != null) {
					Message msg = new Message();
					msg.what = 11203;

					Bundle data = new Bundle();
					data.putSerializable("MsgListModel", chatListModel);

					try {
						ChatMessageListManager.getInstance().deleteChatMessageList(chatListModel);

						String key = DateUtil.buildKey(chatListModel);
						data.putString("key", key);

					} catch (Exception ext) {
						ext.printStackTrace();
					}
					msg.setData(data);
					uiHandler.sendMessage(msg);
				}

			}
		});
		ThreadPoolManager.getInstance().execute(taskObject);
	}

	private void toggleTop(ChatMessageList chatListModel) {

		// Called from the long-press dialog; the model is changed in place before it is saved.
		AppLog.info(getLogTag() + "----toSetMessageListTop:" + chatListModel.getmsgList_top());

		// 取消置顶
		if (chatListModel.getmsgList_top() == 1) {
			chatListModel.setmsgList_top(0);
			chatListModel.setMsgList_topTimer(System.currentTimeMillis());
		} else {
			// 置顶
			chatListModel.setmsgList_top(1);
			chatListModel.setMsgList_topTimer(0);
		}

		String chatType = chatListModel.getmsgList_account_type();

		// One-to-one chats are saved by model, every other type by its public id with the new top
		// flag and timer.
		if (chatType.equals(ChatAccountType.Chat.toString())) {
			ChatMessageListManager.getInstance().updateTop(chatListModel);
		} else {
			ChatMessageListManager.getInstance().updatePublicTop(
					chatListModel.getmsgList_publicid(), chatListModel.getmsgList_top(),
					chatListModel.getMsgList_topTimer());
		}

		// Posts code 11204, which moves the entry to the end of the on-screen list.
		Message msg = new Message();
		msg.what = 11204;

		Bundle data = new Bundle();
		data.putSerializable("MsgListModel", chatListModel);
		msg.setData(data);
		uiHandler.sendMessage(msg);
	}

	/**
	 * 重新加载聊天列表
	 */
	private void reloadChatList() {

		// The list reference is replaced under the lock and the adapter is given the new list
		// before the views refresh.
		synchronized (listLock) {

			chatMsgList = loadChatList();

			AppLog.info(getLogTag() + "-----getChatMsgList---msgListData.size:"
					+ chatMsgList.size());

			chatAdapter.setList(chatMsgList);
			refreshListState();

		}
	}

	/**
	 * Never returns null: a null result from the manager becomes an empty list, so callers can
	 * read size directly.
	 */
	public synchronized List<ChatMessageList> loadChatList() {
		List<ChatMessageList> chatMsgList = ChatMessageListManager.getInstance()
			.getChatMessageLists();
		if (chatMsgList == null) {
			chatMsgList = new ArrayList<ChatMessageList>();
		}
		AppLog.info(getLogTag() + "---selectChatMsgList---chatMsgList.size:"
				+ chatMsgList.size());

		return chatMsgList;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The offline bar shown by updateAdVisibility opens the system network settings.
		case R.id.layout1: {
			NetworkManager.getInstance().openNetworkSettings();
			break;
		}
		case R.id.layout2: {

			// The login tip only reacts while visible, which setWebOAVisible controls.
			if (loginTipLayout.getVisibility() == View.VISIBLE) {
				Bundle extras = new Bundle();
				extras.putString("title",  activity.getString(R.string.web_version));
				extras.putString("url", "http://portal.vendor.example/personal.html");
				extras.putInt("from", 6);
				Intent intent = new Intent(activity, WebViewActivity.class);
				intent.putExtras(extras);
				startActivity(intent);
			}

			break;
		}
		case R.id.login_sumit_btn:
			toLogin();
			break;

		case R.id.bar_main_chatmsglist_btn3:

			CommonUtils.umengEvent(activity, "xx_jh");
			// The menu is rebuilt on every click so titles and the voice item reflect current
			// strings and settings.
			initPopMenu();
			showPopMenu(addButton);
			break;

		// 搜索
		case R.id.bar_main_chatmsglist_btn2: {

			CommonUtils.umengEvent(activity, "xx_ss");
			startActivity(new Intent(activity, SearchActivity.class));

			break;
		}
		case R.id.bar_main_chatmsglist_btn1:
			startActivity(new Intent(activity, ContactsListActivity.class));
			break;
		case R.id.registor_sumit_btn: {
			startActivity(new Intent(activity, RegisterActivity.class));
		}
			break;
		default:
			break;
		}
	}

	class WebOAStateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			AppLog.info(getLogTag() + "---onReceive---action:" + intent.getAction());

			try {

				// The web-state broadcast carries an int state and a source string; a missing
				// state extra reads as 0.
				if (intent.getAction().equals("com.nxin.zlw.ChatMsgListFragment.WebOAState")) {

					int webOAState = intent.getIntExtra(
							"com.nxin.zlw.ChatMsgListFragment.WebOAState", 0);
					String webSource = intent.getStringExtra("com.nxin.zlw.ChatMsgListFragment.WebOASource");
					// A missing source extra leaves this null, and it is then stored with the next
					// successful web configuration.
					webOASource = webSource;
					setWebOAVisible(webOAState);
				}else if (intent.getAction().equals(
						"android.net.conn.CONNECTIVITY_CHANGE")) {
					updateAdVisibility();
				}

			} catch (Exception ext) {
				ext.printStackTrace();
			}
		}
	}

	private void setWebOAVisible(int webOAState) {

		// Only 0 hides the login tip; any other value shows it.
		if (webOAState == 0) {
			loginTipLayout.setVisibility(View.GONE);
		} else {
			loginTipLayout.setVisibility(View.VISIBLE);
		}
	}

	private void updateAdVisibility() {
		// Online hides the offline bar and requests the ad configuration; offline shows the bar
		// and sends nothing.
		if (NetworkManager.getInstance().isNetworkAvailable()) {
			webVersionLayout.setVisibility(View.GONE);
			// 联网状态，请求广告
			requestAdConfig();
		} else {
			// 没有联网
			webVersionLayout.setVisibility(View.VISIBLE);
		}
	}

	private void showAdConfig(System_Config_Model model) {

		// Enable "0" hides the image; otherwise System_Type holds the image URL and System_Value
		// the tap target.
		if (model.getSystem_Enable().equals("0")) {
			adImage.setVisibility(View.GONE);
		} else {
			adImage.setVisibility(View.VISIBLE);

			String imageurl = model.getSystem_Type();

			// 广告需要参数
			adTargetValue = model.System_Value;

			final MsgAdDao ad_dal = new MsgAdDao(activity);

			// An empty URL hides the image even when the ad is enabled.
			if (!imageurl.equals("")) {

				// 根据广告栏的宽度来缩放图片
				adWidth = ad_dal.getAdWidth();
				adHeight = ad_dal.getAdHeight();

				// 按广告长宽比计算广告显示高度，无尺寸时按4:19
				ViewGroup.LayoutParams layoutParams_ad = adImage.getLayoutParams();
				// Height follows the ad ratio: screen width 1080 with width 760 and height 160
				// gives 1080*160/760 = 227 after integer division; without sizes 1080*4/19 also
				// gives 227.
				if (adWidth > 0 && adHeight > 0) {
					layoutParams_ad.height = DensityUtil.getScreenWidth() * adHeight / adWidth;
				} else {
					layoutParams_ad.height = DensityUtil.getScreenWidth() * 4 / 19;
				}
				adImage.setLayoutParams(layoutParams_ad);

				ImageLoader.display(imageurl,
						R.drawable.chatlist_acitvity_defalut_background, adImage);

			} else {
				adImage.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		AppLog.info(getLogTag() + "----onActivityResult--resultCode:" + resultCode);

		// Only the result code is checked, so any screen returning 10205 with data triggers this.
		if (resultCode == 10205 && data != null) {

			ChatMessageList model = (ChatMessageList) data.getSerializableExtra("chatListModel_fragmentMsg_key");

			if(model != null){

				String jid = "";

				if(model.getmsgList_Source().equals("0"))
				{
					jid = model.getmsgList_to();
				}else{
					jid = model.getmsgList_from();
				}

				// The list is reloaded only when the peer is in the contacts cache. When the
				// source is "0", the peer is read from msgList_to, otherwise from msgList_from.
				if(ContactsCache.getInstance().getByJid(jid) != null){
					// Posting code 11200 reloads the whole list from the manager.
					postChatMessage(model, 11200);
				}
			}

		}
	}

	public void onEventMainThread(DefaultMsgEvent event) {
		// A login event and a type-1000 event both only refresh the visibility state.
		if (event.type == MsgEvent.TYPE_LOGIN) {
			refreshListState();
		} else if (event.type == 1000) {
			refreshListState();
		}

	}

	public void onEventMainThread(ChatMessageEvent event) {
		if (event.type == 7) {
			// Types 7 to 10 scroll to the next unread row, scroll to the top, reload the list and
			// notify the host, or refresh the tag count.
			scrollToUnread();
		} else if (event.type == 8) {
			chatListView.postDelayed(new Runnable() {
				@Override
				public void run() {
					chatListView.requestFocusFromTouch();
					// Index 0 plus the header count selects the first conversation row, not the
					// advertisement.
					chatListView.setSelection(0  + chatListView.getHeaderViewsCount());
				}
			}, 500);
		} else if (event.type == 9) {
			AppLog.info(getLogTag() + "-----onEventMainThread---TYPE_RefreshPublicAccount--");
			reloadChatList();
			parentCallback.onRefresh();
		} else if (event.type == 10) {
			refreshLastTags();
		}
	}

	public void onEventMainThread(ChatMsgChangeEvent event) {

		if (event != null) {

			AppLog.info(getLogTag() + "---onEventMainThread---ChatMsgChangeEvent--event.type:"
					+ event.type);

			 // Delete and type-20 events reload the list; verify events only refresh the unread
			 // count.
			 if (event.type == ChatMsgChangeEvent.type_msg_delete) {
				reloadChatList();
			 }else if (event.type == 20) {
				reloadChatList();
			} else if (event.type == ChatMsgChangeEvent.type_msg_verify) {
				refreshUnread();
			}
		}
	}

	private void scrollToUnread() {

		// Collects data indexes of rows with unread messages, in list order.
		List<Integer> unReadItemIndexList = new ArrayList<Integer>();
		for (int i = 0; i < chatMsgList.size(); i++) {

			ChatMessageList msg = chatMsgList.get(i);

			if (msg.getmsgList_UnReadCount() > 0) {
				unReadItemIndexList.add(i);
			}
		}

		if (unReadItemIndexList.size() == 0) {
			return;
		} else {

			int firstVisiblePosition = chatListView
					.getFirstVisiblePosition();

			int headerViewsCount = chatListView.getHeaderViewsCount();

			// Converts the list position to a data index; a negative result means the header is on
			// top.
			firstVisiblePosition -= headerViewsCount;

			if (firstVisiblePosition < 0) {
				firstVisiblePosition = 0;
			}

			// 找到当前可见位置之后的下一条未读会话
			int scrollIndex = -1;
			for (int i = 0; i < unReadItemIndexList.size(); i++) {
				// Picks the first unread index strictly after the visible row; for unread [2, 5,
				// 9] with first visible position 4 and one header, the data index is 3 and 5 is
				// chosen.
				if (unReadItemIndexList.get(i) > firstVisiblePosition) {
					scrollIndex = unReadItemIndexList.get(i);

					break;
				}
			}

			// Adds the header count back, giving list position 6 in that example; when no unread
			// index lies after the visible row, scrollIndex stays -1 and this selects position 0.
			final int finalScrollIndex = scrollIndex + headerViewsCount;

			chatListView.postDelayed(new Runnable() {
				@Override
				public void run() {
					chatListView.requestFocusFromTouch();
					chatListView.setSelection(finalScrollIndex);
				}
			}, 500);
		}

	}

	private void showInterestDialog() {
		// Builds the dialog once and reuses it; the confirm button sends the selected ids.
		if (shouldShowInterest()) {
			if (null == interestDialog) {
				interestDialog = new InterestDialog(activity);
				interestDialog.setOnConfirmListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						sendInterestIds(interestDialog.getDataList());
					}
				});
			}
			interestDialog.show();
			// The dialog cannot be dismissed with back, so the user must confirm it.
			interestDialog.setCancelable(false);
			// 更新标识,显示完成后删除
			ContactInterestDao.getInstance().deleteAll();
		}
	}

	private void showAddAccountDialog(JsonObject publicAccount) {

		// All four keys must be present; otherwise only a log line is written.
		if(publicAccount.has("accountId") && publicAccount.has("summary")
				&& publicAccount.has("name") && publicAccount.has("icon")){

				// Skipped when the fragment is no longer added, since the dialog and strings need
				// the activity.
				if (isAdded()) {
					publicAccountId = publicAccount.get("accountId").getAsString();
					final String accountSummary = publicAccount.get("summary")
							.getAsString();

					publicAccountName = publicAccount.get("name").getAsString();
					final String accountIcon = publicAccount.get("icon").getAsString();

					// 预先加载图标，用于创建快捷方式
					ImageLoader.loadBitmap(activity, accountIcon, new SimpleTarget<Bitmap>() {

						@Override
						public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
							accountIconBitmap = resource;
						}
					});

					final RecommendDialog recommendDialog = new RecommendDialog(activity,
							R.style.PhotoSelectDialog, accountIcon, publicAccountName,
							accountSummary);
					recommendDialog.setCancelable(false);
					recommendDialog.setCanceledOnTouchOutside(false);
					recommendDialog.setConfirmButton(
							activity.getString(R.string.msg_notice_add_shortcut), new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									if (accountIconBitmap != null) {
										addPublicAccount(publicAccountId);
									} else {
										ToastUtil.showToast(activity.getString(R.string.add_shortcut_failure));
									}

									recommendDialog.dismiss();
								}
							});
					recommendDialog.show();
				}
			}else{
				AppLog.info(getLogTag() + "--account-- params == null --007014");
			}
	}

	/**
	 * 关注
	 */
	private void addPublicAccount(String accountId) {
		// Sends the follow request under code 6; its success path creates the shortcut.
		JsonObject attrsObj = new JsonObject();

		attrsObj.addProperty("accountId", accountId);

		sendRequest(
				6,
				activity.getResources().getString(R.string.progress_add),
				ResponseParser.buildRequest("007010",
						1, attrsObj, null));
	}

	/**
	 * 创建快捷方式
	 */
	private void createShortcut(String accountId, String name) {

		// Builds the launcher install-shortcut broadcast; the inner intent opens
		// LauncherSwitchActivity with extras i1 and i2, the account id going in i2.
		Intent shortcut = new Intent(
				"com.android.launcher.action.INSTALL_SHORTCUT");
		// 快捷方式名称
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
		shortcut.putExtra("duplicate", false); // 不允许重复创建

		Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
		shortcutIntent.putExtra("i1", 1);
		shortcutIntent.putExtra("i2", accountId);
		shortcutIntent.setClass(activity, LauncherSwitchActivity.class);
		shortcutIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);

		// 快捷方式的开启Activity
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);

		// 快捷方式图标
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON, accountIconBitmap);

		// 发送广播
		activity.sendBroadcast(shortcut);

		ToastUtil.showToast(String.format(getString(R.string.service_send_success), name));
	}


	private static boolean shouldShowInterest(){

		List<ContactInterestModel> datalist = ContactInterestDao.getInstance().getAll();
		// True only for more than five stored entries: 6 entries give true, 5 give false, and a
		// null list gives false.
		return (datalist != null && (datalist == null || datalist.size() > 0) && datalist.size() > 5);
	}

	private void sendInterestIds(List<ContactInterestModel> dataList) {
		String strArchiveIds = "";

		// Joins the ids of selected entries with commas, for example ids 12 and 40 become "12,40";
		// nothing is sent when none is selected.
		for (int i = 0; i < dataList.size(); i++) {
			if(dataList.get(i).isUserSelected()){
				if(StringUtil.isNotEmpty((Object) strArchiveIds)){
					strArchiveIds += ",";
				}
				strArchiveIds += dataList.get(i).getUserId();
			}
		}
		if (!StringUtil.isEmpty((Object) strArchiveIds)) {
			JsonObject attrsObj = new JsonObject();
			attrsObj.addProperty("archiveIds", strArchiveIds);
			sendRequest(3, "",
					ResponseParser.buildRequest("006006",
							1, attrsObj, null));
		}
	}

	private void refreshLastTags() {

		// The count is the number of semicolon-separated parts, so "a;b;c" gives 3 and an empty
		// value gives 0.
		String last = PreferenceUtil.getString("c1", "");
		AppLog.info("jordan last " + last);
		if (!TextUtils.isEmpty(last)) {

			String[] arr = last.split(";");
			lastTagCount = arr.length;
			AppLog.info("jordan " + lastTagCount);

		} else {

			lastTagCount = 0;
		}

		refreshAddressIcon();
	}

	private synchronized void refreshAddressIcon() {
		// Guards calls that happen before initTopBar has found the view.
		if (addressRedDot != null) {
			if (unreadCount > 0 || lastTagCount > 0) {
				addressRedDot.setBackgroundResource(R.drawable.ic_address_home2);
			} else {
				addressRedDot.setBackgroundResource(R.drawable.ic_address_home1);
			}
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		try {
			// A host that does not implement ParentCallback makes the cast fail, and the exception
			// is only printed, leaving parentCallback null.
			parentCallback = (FragmentMsg.ParentCallback) context;
		} catch (Exception ext) {
			ext.printStackTrace();
		}
	}

	/**
	 * Implemented by the host activity; called after the first list load and after type-9 chat
	 * events.
	 */
	public interface ParentCallback {
		void onRefresh();
	}

	public void onEventMainThread(UpdatePublicAccountEvent event) {

		if(event != null){
			// Reloads only when the event is marked as an update.
			if(event.isUpdate){
				reloadChatList();
			}
		}
	}
}
