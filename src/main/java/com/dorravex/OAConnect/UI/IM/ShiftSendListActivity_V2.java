/*
 * Lets the user pick friends and group rooms and forwards one piece of content to each of them.
 * The content is either handed over by another screen through intent extras or shared in from
 * another app as text or a file; a shared file is uploaded first, and the upload callback swaps
 * the content for a JSON description before sending is allowed. Row taps and searches store
 * selections as index strings into the full friend and room lists, and mirror check states into
 * static AppConfig maps that are cleared on destroy. Confirming runs SendTask, which saves a local
 * copy and sends each message off the main thread. The Handler then hands the collected senders to
 * ChatMessageStateTaskManager, closes the progress dialog and finishes; an overlay TextView added
 * to the WindowManager shows the letter touched on the side bar.
 */
package com.dorravex.OAConnect.UI.IM;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.Adapter.ContactListAdapter;
import com.dorravex.OAConnect.Data.config.AppConfig;
import com.dorravex.OAConnect.Data.config.ServerConfig;
import com.dorravex.OAConnect.Manager.chatroom.ChatMessageManager;
import com.dorravex.OAConnect.Manager.chatroom.ChatRoomDal;
import com.dorravex.OAConnect.Manager.chatroom.GroupChatMessageManager;
import com.dorravex.OAConnect.Manager.chatroom.ContactsManager;
import com.dorravex.OAConnect.Manager.chatroom.LoginConfigStore;
import com.dorravex.OAConnect.Manager.business.UploadManager;
import com.dorravex.OAConnect.Manager.bll.message.MessageFactory;
import com.dorravex.OAConnect.Manager.bll.message.MessageSender;
import com.dorravex.OAConnect.Manager.parser.MsgDataJsonManager;
import com.dorravex.OAConnect.Model.ChatRoomModel;
import com.dorravex.OAConnect.Model.LoginConfig;
import com.dorravex.OAConnect.Model.UploadModel;
import com.dorravex.OAConnect.Model.chat.ChatMessage;
import com.dorravex.OAConnect.Model.chat.ChatRoomMessage;
import com.dorravex.OAConnect.Model.contact.Contacts_Model;
import com.dorravex.OAConnect.Model.eventbus.domain.ChatMessageEvent;
import com.dorravex.OAConnect.Task.ChatMessageStateTaskManager;
import com.dorravex.OAConnect.UI.BaseNetWorkUploadActivity;
import com.dorravex.OAConnect.UI.Control.ShowView;
import com.dorravex.OAConnect.UI.GlobalApplication;
import com.dorravex.OAConnect.Util.StringUtil;
import com.dorravex.OAConnect.Util.ToastUtil;
import com.dorravex.OAConnect.Util.CommonUtils;
import com.dorravex.OAConnect.Util.AppLog;
import com.dorravex.OAConnect.Util.image.BitmapUtil;
import com.dorravex.OAConnect.im.event.EventBroadcaster;
import com.dorravex.OAConnect.im.message.DBNMsgTypeEnum;
import com.dorravex.OAConnect.im.message.MessageSender2;
import com.dorravex.OAConnect.im.message.nxin.NxinChatMessageTypeEnum;
import com.dorravex.OAConnect.im.message.nxin.NxinChatMessage;
import com.dorravex.OAConnect.im.message.nxin.NxinMessage;
import com.dorravex.OAConnect.net.ResponseWrapper;
import com.dorravex.OAConnect.thirdparty.DialogUtil;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * bar_btn, bar_left, bar_title, mContext, initTitleBarBtn, uploadWithProgress and networkCallBack
 * are inherited from BaseNetWorkUploadActivity.
 */
public class ShiftSendListActivity_V2 extends BaseNetWorkUploadActivity implements View.OnClickListener {
	/**
	 * 我的好友bar
	 */
	private TextView friendTab;
	/**
	 * 我的群组bar
	 */
	private TextView groupTab;
	/**
	 * 好友标签
	 */
	private TextView friendIndicator;
	/**
	 * 群组标签
	 */
	private TextView groupIndicator;

	/**
	 * 转发对象显示列表控件<br>
	 */
	private ListView shiftListView;

	private EditText searchInput; // 搜索框
	private Drawable clearIcon, searchIcon; // 清除图标

	private ContactsManager contactManager;
	private ChatRoomDal roomManager;
	
	/**
	 * Full friend list. The indices in selectedFriendIds point into this list, so it must not be
	 * reloaded or reordered between selecting and sending.
	 */
	private List<Contacts_Model> friendList = new ArrayList<Contacts_Model>();
	private List<ChatRoomModel> roomList = new ArrayList<ChatRoomModel>();

	/**
	 * Last search results for each tab. In search mode, row positions index these lists, and
	 * updateSelection maps them back to full-list indices by name or topic.
	 */
	private List<Contacts_Model> searchedFriends = new ArrayList<Contacts_Model>();
	private List<ChatRoomModel> searchedRooms = new ArrayList<ChatRoomModel>();

	/**
	 * Selected entries are stored as decimal strings of full-list indices, e.g. "3"; SendTask
	 * parses them back with Integer.parseInt.
	 */
	private ArrayList<String> selectedFriendIds = new ArrayList<String>();
	private ArrayList<String> selectedRoomIds = new ArrayList<String>();
	
	private TextView overlayTextView;
	
	private ContactListAdapter contactAdapter;
	/**
	 * 用户Jid
	 */
	private String myJid;

	/**
	 * Recipient address for every group message; the room itself travels separately as roomId.
	 */
	private String groupJid = ServerConfig.COMPONENT_HOST;

	private String[] letterTitles;
	/**
	 * First full-list index of each initial letter. loadFriends builds it from friendList only.
	 */
	private HashMap<String, Integer> letterPositions;
	private ShowView letterSideBar;
	private ChatReceiver chatReceiver;
	/**
	 * 0-好友列表，1-群组列表
	 */
	private int currentTab = 0;
	// 转发消息带过来的信息
	private String shiftContent = "";
	private String shiftType = "";
	private String shiftFilePath = "";
	private String shiftMsgId = "";
	private LoginConfig loginConfig;
	private MaterialDialog progressDialog = null;
	// 广播接收器接收远程消息
	private IntentFilter receiverFilter = null;
	private MessageFactory messageBuilder;

	private GroupChatMessageManager roomMessageManager;

	private ChatMessageManager messageManager;

	/**
	 * Value 1 means the caller expects a result: setResultCode reports 0 on leaving and 1 after
	 * sending.
	 */
	private int sendFrom = 0; // 标示发送源
	private String videoProperty;

	private String videoSize;

	private String videoUrl;  // 转发视频使用

	MaterialDialog uploadDialog = null;

	/**
	 * First visible row for each tab, recorded on scroll and restored when switching tabs.
	 */
	int friendScrollPos = 0;
	int groupScrollPos = 0;
	/**
	 * Local path of the shared file; used after the upload to name the forwarded file.
	 */
	String imagePath = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shift_send_list_v2);
		initTitleBarBtn(getString(R.string.xuanzherenyuan), "确定");
		bar_btn.setOnClickListener(this);
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		String action = intent.getAction();
		AppLog.info(initTag() + "---intent---action:" + action + "--");
		// 从其他应用分享过来的
		if (Intent.ACTION_SEND.equals(action)) {

			// A shared file: its path is resolved and uploaded. bar_btn stays unclickable until
			// the Handler gets 10005 or 10006.
			if (bundle != null && bundle.containsKey(Intent.EXTRA_STREAM)) {
				try {
					Uri imageUri = (Uri) bundle.getParcelable(Intent.EXTRA_STREAM);
					AppLog.info(initTag() + "---intent---imageUri:" + imageUri);
					bar_btn.setClickable(false);
					String sharedPath = BitmapUtil.getPath(this, imageUri);
					// Paths inside this app's own data directory are not uploaded; 10006 shows the
					// failure toast and re-enables the button. A null path falls to the else
					// branch, where new File(null) throws inside uploadFile and again yields
					// 10006.
					if (sharedPath != null && isInAppDataDir(sharedPath)) {
						handler.sendEmptyMessage(10006);
					} else {
						uploadFile(sharedPath);
						imagePath = sharedPath;
					}
				} catch (Exception e) {
					Log.e(this.getClass().getName(), e.toString());
				}
			} else if (bundle != null && bundle.containsKey(Intent.EXTRA_TEXT)) {
				shiftContent = bundle.getString(Intent.EXTRA_TEXT,"");
				String parcelable = bundle.getString(Intent.EXTRA_SUBJECT,"");
				AppLog.info(initTag() + "---extras---contains-EXTRA_TEXT:" + shiftContent + "--parcelable:" + parcelable);
				shiftType = NxinChatMessageTypeEnum.msg.toString();
			}
		} else {
			// Forwarding from inside the app needs an extras bundle. Without one, getExtras()
			// returns null and the calls below throw.
			sendFrom = getIntent().getIntExtra("from", 0);
			shiftMsgId = getIntent().getExtras().getString("keyShiftMsgId");
			shiftContent = getIntent().getExtras().getString("keyShiftContent");
			shiftType = getIntent().getExtras().getString("keyShifType");
			shiftFilePath = getIntent().getExtras().getString("keyShiftFilePath");
			videoProperty = getIntent().getStringExtra("videoProperty");
			videoSize = getIntent().getStringExtra("videoSize");
			videoUrl = getIntent().getStringExtra("videoUrl");

			AppLog.info(initTag()+"--videoProperty:"+videoProperty+"---videoSize:"+videoSize+"---videoUrl:"+videoUrl+"---intentFrom:"+sendFrom);

			AppLog.info(initTag() + "---shiftContent:" + shiftContent);

		}

		// Runs for both branches. myJid is the sender on every message built later.
		loginConfig = LoginConfigStore.loadLoginConfig();

		messageBuilder = MessageFactory.getInstance();

		messageManager = ChatMessageManager.getInstance();

		myJid = loginConfig.getJID();

		// initViews must come before initListeners and addOverlay, which use its views.
		// letterPositions must exist before loadFriends fills it.
		initViews();
		initListeners();
		addOverlay();
		letterSideBar.setTextView(overlayTextView);
		letterPositions = new HashMap<String, Integer>();
		// 初始化adapter
		contactAdapter = new ContactListAdapter(this);
		// The adapter first gets the empty initial lists; the second setData after loading shows
		// the real data.
		contactAdapter.setData(friendList, roomList, currentTab, false);
		shiftListView.setAdapter(contactAdapter);

		contactManager = ContactsManager.getInstance();
		roomManager = ChatRoomDal.getInstance();
		roomMessageManager = GroupChatMessageManager.getInstance();
		
		// Needs contactManager and roomManager, which are assigned just above.
		loadFriends();
		loadRooms();

		contactAdapter.setData(friendList, roomList, currentTab, false);

		registerChatReceiver();
	}

	/**
	 * Compares canonical paths, so ".." segments and symlinks are resolved first. With data dir
	 * /d/app, the paths /d/app and /d/app/x match but /d/app2 does not, because of the appended
	 * separator. On an IOException the path counts as inside, which blocks the upload.
	 */
	private boolean isInAppDataDir(String path) {
		try {
			String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			return target.equals(dataDir) || target.startsWith(dataDir + File.separator);
		} catch (IOException e) {
			return true;
		}
	}

	/**
	 * 注销接受广播
	 */
	@Override
	public void onDestroy() {
		// The receiver is registered by registerChatReceiver from onCreate.
		if (chatReceiver != null)
			unregisterReceiver(chatReceiver);
		
		// exitAndNotify may already have removed the overlay. Removing it again throws
		// IllegalArgumentException, which this catch absorbs.
		try{
            WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            windowManager.removeView(overlayTextView);
        }catch (Exception ext){
            ext.printStackTrace();
        }

		overlayTextView = null;

		super.onDestroy();

		// These static maps hold checkbox states keyed by row. Clearing them keeps a later
		// instance of this screen from showing stale checks.
		AppConfig.CHAT_STATE_MAP_1.clear();
		AppConfig.CHAT_STATE_MAP_3.clear();
		AppConfig.CHAT_STATE_MAP_4.clear();
		AppConfig.CHAT_STATE_MAP_5.clear();
	}
	
	/**
	 * Floats a letter bubble over the window without taking touches or focus; LetterTouchListener
	 * fills and shows it. If adding fails, the view may exist without being attached.
	 */
	private void addOverlay() {
		try {
            //加入遮罩层
            LayoutInflater inflater = LayoutInflater.from(this);
            overlayTextView = (TextView) inflater.inflate(R.layout.list_show_overlay, null);
            overlayTextView.setVisibility(View.INVISIBLE);
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
            WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            windowManager.addView(overlayTextView, lp);
        }catch (Exception ext){
            ext.printStackTrace();
        }
	}

	/**
	 * 注册广播接收器
	 */
	private void registerChatReceiver() {
		// Listens for the chat-received action while this screen is alive and records the packet
		// ids globally; onDestroy unregisters it.
		chatReceiver = new ChatReceiver();
		receiverFilter = new IntentFilter();
		receiverFilter.addAction("com.nxin.zlw.CHAT_RECEIVED");
		registerReceiver(chatReceiver, receiverFilter);
	}

	void initViews() {
		friendTab = (TextView) findViewById(R.id.txtMyFriend);
		groupTab = (TextView) findViewById(R.id.txtGroup);
		friendIndicator = (TextView) findViewById(R.id.friend_indicater);
		groupIndicator = (TextView) findViewById(R.id.group_indicater);

		// Both indicators share one LayoutParams object sized from dimension resources, so a later
		// change to it affects both.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) friendIndicator.getLayoutParams();
		lp.width = this.getResources().getDimensionPixelOffset(R.dimen.dimens_200px);
		lp.height = this.getResources().getDimensionPixelOffset(R.dimen.dimens_4px);
		friendIndicator.setLayoutParams(lp);
		groupIndicator.setLayoutParams(lp);

		letterSideBar = (ShowView) findViewById(R.id.lvShowListView);
		shiftListView = (ListView) findViewById(R.id.lsvShiftSend);
		searchInput = (EditText) findViewById(R.id.shift_Search);

		searchInput.setHint("搜索好友");

		// Shown as the right-hand drawable while the search box has text. The touch listener
		// treats taps near that edge as a clear.
		clearIcon = getResources().getDrawable(R.drawable.register_delete_ic);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	void initListeners() {
		bar_left.setOnClickListener(this);
		letterSideBar.setOnTouchingLetterChangedListener(new LetterTouchListener());
		friendTab.setOnClickListener(this);
		groupTab.setOnClickListener(this);

		shiftListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

				// The checkbox is toggled here and then read by updateSelection, so its state must
				// flip before the call.
				CheckBox cb = (CheckBox) arg1.findViewById(R.id.cbEditSelected);
				cb.toggle();
				updateSelection(cb);
				updateTitleCount();
			}
		});
		
		shiftListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

				// Only the active tab's position is updated.
				if(currentTab == 0){
					friendScrollPos = firstVisibleItem;
				}
				
				if(currentTab == 1){
					groupScrollPos = firstVisibleItem;
				}
			}
		});

		searchInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Empty or whitespace-only text returns to the full lists with the search flag
				// off. Otherwise the trimmed text filters the active tab.
				if (searchInput.getText().toString().trim().equals("")) {
					searchInput.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
					contactAdapter.setData(friendList, roomList, currentTab, false);

				} else {
					searchInput.setCompoundDrawablesWithIntrinsicBounds(null, null, clearIcon, null);
					filterList(searchInput.getText().toString().trim());
				}
			}
		});

		searchInput.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					// A release within 127 pixels of the right edge counts as a tap on the clear
					// icon, but only when there is text to clear.
					int curX = (int) event.getX();
					if (curX > v.getWidth() - 127) {
						if (!searchInput.getText().toString().equals("")) {
							// Clearing the text fires afterTextChanged, which restores the full
							// lists.
							searchInput.setText("");
							int cacheInputType = searchInput.getInputType(); // backup
																				// the
																				// input
																				// type
							searchInput.setInputType(InputType.TYPE_NULL); // disable
																			// soft
																			// input
							searchInput.onTouchEvent(event); // call native handler
							searchInput.setInputType(cacheInputType); // restore
																		// input
																		// type
							searchInput.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null); // 消除
																											// "退出单词"
																											// 图标
							bar_title.setText(getString(R.string.xuanzherenyuan));
							// The title goes back to its default text; the count returns on the
							// next selection change. Returning true consumes the event.
							return true;
						}
					}
					break;
				default:
					break;

				}
				return false;
			}
		});
	}

	void updateTitleCount() {
		// Counts both tabs together, e.g. 2 friends and 1 room give "(3)".
		bar_title.setText("转发人员(" + (selectedFriendIds.size() + selectedRoomIds.size()) + ")");
	};

	private void setResultCode(int setCode) {
		Intent in = new Intent();
		in.putExtra("from", setCode);
		// Result code 210, with extra "from" set to 0 on leaving without sending and to 1 after
		// sending.
		setResult(210, in);

	}

	@Override
	public void onBackPressed() {
		AppLog.info("onBackPressed");
		if (sendFrom == 1) {
			setResultCode(0);
		}
		super.onBackPressed();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bar_left:
			if (sendFrom == 1) {
				setResultCode(0);
			}
			finish();
			break;
		case R.id.bar_btn:
			// At least one target is required. The limit counts selected friends only, whatever
			// the number of rooms: 499 friends pass and 500 are refused.
			if (selectedFriendIds.size() < 1 && selectedRoomIds.size() < 1) {
				Toast.makeText(this, "请选择发送人员！", Toast.LENGTH_SHORT).show();
				break;
			} else if (selectedFriendIds.size() > 499) {
				ToastUtil.showLongToast("已经达到群发上限人数500人!");
				break;
			}
			SendTask task = new SendTask();
			task.execute(new Integer[]{0, 0, 0});
			// The dialog is assigned in this click handler, before onPostExecute can run on the
			// main thread, so the 10010 branch finds it.
			progressDialog = DialogUtil.showProgressDialog(mContext, R.string.progress_shiftsend);
			progressDialog.setCancelable(false);
			// Clears the friend and room check maps. The selection lists are kept for SendTask to
			// read.
			AppConfig.CHAT_STATE_MAP_1.clear();
			AppConfig.CHAT_STATE_MAP_3.clear();
			break;
		case R.id.txtMyFriend:
			friendIndicator.setVisibility(View.VISIBLE);
			groupIndicator.setVisibility(View.GONE);
			// Switching tabs rebuilds the adapter from the full lists and restores that tab's
			// scroll position. The search text stays in the box but is not reapplied.
			currentTab = 0;
			contactAdapter.setData(friendList, roomList, currentTab, false);
			shiftListView.setSelection(friendScrollPos);
			searchInput.setHint("搜索好友");
			break;
		case R.id.txtGroup:
			friendIndicator.setVisibility(View.GONE);
			groupIndicator.setVisibility(View.VISIBLE);
			currentTab = 1;
			contactAdapter.setData(friendList, roomList, currentTab, false);
			shiftListView.setSelection(groupScrollPos);
			searchInput.setHint("搜索群");
			break;
		default:
			break;
		}
	}

	/**
	 * Takes the CheckBox whose state has already changed and records it the same way as a row tap.
	 */
	public void onCheck(View view) {

		CheckBox cb = (CheckBox) view;
		updateSelection(cb);
		updateTitleCount();
	}

	/**
	 * Jumps the list to the first friend with the touched letter, or to the top for "#", and shows
	 * the letter in the overlay. Positions come from friendList, so they match the friends tab
	 * without a search.
	 */
	private class LetterTouchListener implements ShowView.LetterChangeListener {
		@Override
		public void onTouchingLetterChanged(String s) {
			if (s == null || s.equals("")) {
				return;
			}
			if (letterPositions.get(s) != null) {
				int position = letterPositions.get(s);
				shiftListView.setSelection(position);
			}
			// This runs after the map lookup, so "#" always ends at row 0.
			if(s != null && s.equals("#")){
				shiftListView.setSelection(0);
			}
			
			overlayTextView.setText(s);
			overlayTextView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Maps a spelling to its upper-case first letter or to "#". For example, "zhang" gives "Z", "
	 * 3ab" gives "#", and null or blank gives "#".
	 */
	private String getLetterIndex(String str) {

		String s="";

		if(str==null){
			s="#";
		}else if(str.trim().length()==0){
			s="#";
		}else{
			char c=str.trim().substring(0,1).charAt(0);
			Pattern pattern = Pattern.compile("^[A-Za-z]+$");
			if(pattern.matcher(c+"").matches()){
				s=(c+"").toUpperCase();
			}else{
				s="#";
			}
		}

		return s;
	}

	/**
	 * Load friends
	 */
	public void loadFriends() {

		// Records the index where each run of the same letter starts. Spellings an, bo, bai give A
		// at 0 and B at 1. A letter that appears again after another letter overwrites its earlier
		// position: an, bo, al give A at 2. letterTitles gets entries only at run starts.
		friendList = contactManager.findAllWithJid();

		letterTitles = new String[friendList.size()];
		for (int i = 0; i < friendList.size(); i++) {
			String currentStr = getLetterIndex(friendList.get(i).getFullSpell());
			String previewStr = (i - 1) >= 0 ? getLetterIndex(friendList.get(i - 1).getFullSpell()) : " ";
			if (!previewStr.equals(currentStr)) {
				String name = getLetterIndex(friendList.get(i).getFullSpell());
				letterPositions.put(name, i);
				letterTitles[i] = name;
			}
		}
	}

	/**
	 * Load rooms
	 */
	public void loadRooms() {

		// An empty query to searchVisible gives the full room list; the indices in selectedRoomIds
		// point into it.
		roomList = roomManager.searchVisible("");
	}
	
	/**
	 * Builds and sends one message for a friend, saving a local copy before sending. The type
	 * string picks the branch; a type that matches none builds nothing, saves nothing and sends
	 * nothing.
	 */
	public void sendFriendMessage(String packetID, String jId, String shiftType, String shiftContent){
		NxinMessage msg = null;
		AppLog.info(initTag() + "---sendFriendMsg--shiftType:" + shiftType);
		try {
			// Image: the content string fills the content, url and property slots, and the saved
			// copy also keeps shiftFilePath.
			if (shiftType.equals(NxinChatMessageTypeEnum.img.toString())) {// 图片
				msg = messageBuilder.createSingleMessage(packetID, myJid, jId, NxinChatMessageTypeEnum.img,
						shiftContent, shiftContent, shiftContent, "", "", "");
				saveFriendMessage(packetID, myJid, jId, NxinChatMessageTypeEnum.img, shiftContent, shiftContent,
						shiftContent, shiftFilePath, "");

			} else if (shiftType.equals(NxinChatMessageTypeEnum.json.toString())) {// JSON
																						// 对象
				msg = messageBuilder.createSingleMessage(packetID, myJid, jId, NxinChatMessageTypeEnum.json,
						shiftContent, "", CommonUtils.parseTitle(shiftContent), "", "", "");
				// JSON: CommonUtils.parseTitle(shiftContent) goes into the property slot of both
				// the sent and the saved message.
				saveFriendMessage(packetID, myJid, jId, NxinChatMessageTypeEnum.json, shiftContent, "",
						CommonUtils.parseTitle(shiftContent), "", "");

			} else if (shiftType.equals(NxinChatMessageTypeEnum.msg.toString())) {// 富文类型
				// The msg type is sent and saved as text.
				msg = messageBuilder.createSingleMessage(packetID, myJid, jId, NxinChatMessageTypeEnum.text,
						shiftContent, "", "", "", "", "");
				saveFriendMessage(packetID, myJid, jId, NxinChatMessageTypeEnum.text, shiftContent, "", "", "", "");

			} else if (shiftType.equals(NxinChatMessageTypeEnum.location.toString())) {// json地理位置类型
				// Location content needs at least three comma-separated parts. For "A,B,C", the
				// message gets A, B and C as separate fields, and the saved copy stores "B,C" as
				// content with A as property. Fewer parts throw ArrayIndexOutOfBoundsException,
				// which is caught below.
				String[] strings = shiftContent.split(",");
				msg = messageBuilder.createSingleMessage(packetID, myJid, jId, NxinChatMessageTypeEnum.location,
						"", "", strings[0], strings[1], strings[2], "");
				saveFriendMessage(packetID, myJid, jId, NxinChatMessageTypeEnum.location, strings[1]+","+strings[2], "",
						strings[0], "", "");
			} else if (shiftType.equals(NxinChatMessageTypeEnum.video.toString())) { // 视频类型
				// Video takes its url, property and size from the intent extras read in onCreate.
				msg = messageBuilder.createSingleMessage(packetID,myJid,jId,NxinChatMessageTypeEnum.video,shiftContent,videoUrl,videoProperty,"","",videoSize);
				AppLog.info("video---------------------shiftsendlist------getMsg");
				saveFriendMessage(packetID, myJid, jId, NxinChatMessageTypeEnum.video, shiftContent, videoUrl,
						videoProperty, "", videoSize);
				AppLog.info("video---------------------shiftsendlist------savefriendsMsg");
			}
			AppLog.info(initTag() + "----sendFriendMsg------msg:" + (msg == null));
			if(msg != null) sendMessage(msg);

		} catch (Exception e) {
			e.printStackTrace();
			AppLog.info("video---------------------shiftsendlist------UpdateState");
			// Any exception marks the stored chat message with this packet id as state 1.
			messageManager.updateState(packetID, 1);
		}
	}

	/**
	 * Saves a forwarded friend message locally.
	 */
	public void saveFriendMessage(String msgId, String from, String to, NxinChatMessageTypeEnum type, String content,String url,String property,String filePath,String size){
		// Passes fixed 0 and "0" together with the current time in milliseconds, and saves without
		// refreshing chat views.
		ChatMessage chatMsg = messageBuilder.createChatMessage(msgId, from, to, content, type, url, property, filePath, 0, "0", System.currentTimeMillis(),size);
		messageManager.saveMessageWithoutRefresh(chatMsg);
	}
	/**
	 * Same shape as sendFriendMessage, but addressed to groupJid with the room id and saved
	 * through saveGroupMessage. Exceptions propagate to SendTask, which marks the room message as
	 * state 1.
	 */
	public void sendGroupMessage(String packetID, String roomId, String shiftType, String shiftContent) throws Exception {
		NxinChatMessage msg = null;
		AppLog.info(initTag() + "-----sendGroupMsg--shiftType:" + shiftType);
		if (shiftType.equals(NxinChatMessageTypeEnum.img.toString())) {// 图片
			msg = messageBuilder.createGroupMessage(packetID, myJid, groupJid, roomId, NxinChatMessageTypeEnum.img,
					shiftContent, shiftContent, shiftContent, "", "", "");
			saveGroupMessage(packetID, myJid, groupJid, NxinChatMessageTypeEnum.img, roomId, shiftContent,
					shiftContent, shiftContent, shiftFilePath, "");

			sendMessage(msg);

		} else if (shiftType.endsWith(NxinChatMessageTypeEnum.json.toString())) {// JSON对象
			msg = messageBuilder.createGroupMessage(packetID, myJid, groupJid, roomId, NxinChatMessageTypeEnum.json,
					shiftContent, "", CommonUtils.parseTitle(shiftContent), "", "", "");
			saveGroupMessage(packetID, myJid, groupJid, NxinChatMessageTypeEnum.json, roomId, shiftContent,
					"", CommonUtils.parseTitle(shiftContent), "", "");

			sendMessage(msg);

		} else if (shiftType.equals(NxinChatMessageTypeEnum.msg.toString())) {// 富文本
			msg = messageBuilder.createGroupMessage(packetID, myJid, groupJid, roomId, NxinChatMessageTypeEnum.text,
					shiftContent, "", "", "", "", "");
			saveGroupMessage(packetID, myJid, groupJid, NxinChatMessageTypeEnum.text, roomId, shiftContent, "",
					"", "", "");
			sendMessage(msg);

		} else if (shiftType.equals(NxinChatMessageTypeEnum.location.toString())) {// json地理位置类型
			// Needs three comma-separated parts, as for friends; here the whole content string is
			// also sent as content.
			String[] strings = shiftContent.split(",");
			msg = messageBuilder.createGroupMessage(packetID, myJid, groupJid, roomId, NxinChatMessageTypeEnum.location,
					shiftContent, "", strings[0], strings[1], strings[2], "");
			saveGroupMessage(packetID, myJid, groupJid, NxinChatMessageTypeEnum.location, roomId, strings[1]+","+strings[2],
					"", strings[0], "", "");
			sendMessage(msg);

		}else if(shiftType.equals(NxinChatMessageTypeEnum.video.toString())) { //视频
			msg = messageBuilder.createGroupMessage(packetID, myJid, groupJid, roomId, NxinChatMessageTypeEnum.video,
					shiftContent, videoUrl, videoProperty, "", "", videoSize);
			saveGroupMessage(packetID, myJid, groupJid, NxinChatMessageTypeEnum.video, roomId, shiftContent,
					videoUrl, videoProperty, "", videoSize);
			sendMessage(msg);
		}
		else {
			MessageSender.getInstance(this).forwardMessage(myJid, groupJid, roomId, packetID,
					shiftMsgId, shiftType);
		}
	}
	
	/**
	 * Saves a forwarded group message locally as an own message.
	 */
	public void saveGroupMessage(String msgId, String from, String to, NxinChatMessageTypeEnum type, String roomId,String content,String url,String property,String filePath,String size){
		ChatRoomMessage chatRoomMsg = messageBuilder.createChatRoomMessage(
				msgId, from, to, roomId, content, type,
				url, property, filePath, 0, "0", System.currentTimeMillis(),size);
		// The sender is set explicitly to from and the message is marked as the user's own before
		// insertion.
		chatRoomMsg.setmsg_fromJID(from);
		chatRoomMsg.setIsOwn(true);
		roomMessageManager.insertMessageWithUnread(chatRoomMsg);
	}

	private void sendMessage(NxinMessage msg) throws Exception{
		// Each message gets its own MessageSender2, kept by packet id so
		// ChatMessageStateTaskManager can follow every send. This runs on the SendTask worker
		// thread; the Handler reads the map only after onPostExecute.
		MessageSender2 messageSender = new MessageSender2();
		messageSender.bindMessageWithoutChat(msg, null);
		messageSenderMap.put(msg.getPacketId(), messageSender);
	}

	/**
	 * Sends the forwarded content to all selected friends and rooms in the background.
	 */
	class SendTask extends AsyncTask

	{
		@Override
		protected Object doInBackground(Object[] data) {
			// The cast matches the Integer array passed to execute in onClick.
			return sendAll((Integer[]) data);
		}

		@Override
		protected void onPostExecute(Object aVoid) {

			handleResult((Integer) aVoid);
		}

		protected Integer sendAll(Integer... Params) {

			// Friends go first, then rooms, each with a fresh packet id. Indices are parsed from
			// the selection strings back into the full lists.
			for (int i = 0; i < selectedFriendIds.size(); i++) {
				// 好友

				String packetID = messageBuilder.createMsgId();
				Contacts_Model contatct = friendList.get(Integer.parseInt(selectedFriendIds.get(i)));

				sendFriendMessage(packetID, contatct.getJid(), shiftType, shiftContent);
			}
			for (int i = 0; i < selectedRoomIds.size(); i++) {
				// 群组
				String packetID = messageBuilder.createMsgId();
				ChatRoomModel roomModel = roomList.get(Integer.parseInt(selectedRoomIds.get(i)));
				try {
					sendGroupMessage(packetID, roomModel.getroom_roomid(), shiftType, shiftContent);
				} catch (Exception e) {
					roomMessageManager.updateState(packetID, 1);
					e.printStackTrace();
				}
			}
			// Fixed code that makes the Handler hand over the senders and close the screen.
			return 10009;
		}

		protected void handleResult(Integer result) {
			super.onPostExecute(result);
			// Passes the result to the Handler, which runs on the main thread.
			handler.sendEmptyMessage(result);
		}
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// 10005: the upload succeeded; the upload dialog is dismissed and sending is allowed.
			if (msg.what == 10005) {
				if (!isFinishing() && uploadDialog != null) {
					uploadDialog.dismiss();
				}
				ToastUtil.showLongToastRes(R.string.chat_file_up_success);
				bar_btn.setClickable(true);
			} else if (msg.what == 10006) {
				if (!isFinishing() && uploadDialog != null) {
					uploadDialog.dismiss();
				}
				ToastUtil.showLongToastRes(R.string.chat_file_up_fail);
				bar_btn.setClickable(true);
			} else if (msg.what == 10007) {
				if (!isFinishing() && uploadDialog == null)
					uploadDialog = DialogUtil.showProgressDialog(mContext, R.string.chat_file_up_file);
			} else if (msg.what == 10010) {

				// 10010: the senders have already been handed over, so the local map is cleared,
				// the dialog closed, the list update broadcast and the screen closed.
				messageSenderMap.clear();
				if (!isFinishing() && progressDialog != null) {
					progressDialog.dismiss();
					Toast.makeText(ShiftSendListActivity_V2.this, "转发完成!", Toast.LENGTH_SHORT).show();
				}
				EventBroadcaster.sendChatMessageListUpdateEvent();
				exitAndNotify();

			} else if (msg.what == 10009) {
				AppLog.info(initTag() + "------MessageSenderPacketIDThreadMap:" + messageSenderMap.size());
				// 10010 closes the progress dialog and finishes the activity. It is posted after
				// handing over the senders, or directly when none was registered.
				if (messageSenderMap.size() > 0) {
					Runnable runnable = new Runnable() {

						@Override
						public void run() {
							// setMessageSenders runs before this same thread posts 10010, so the
							// clear in 10010 comes after the hand-over.
							ChatMessageStateTaskManager.getInstance().setMessageSenders(messageSenderMap);
							ChatMessageStateTaskManager.getInstance().startRunTimer();
							handler.sendEmptyMessage(10010);
						}
					};
					new Thread(runnable).start();
				} else {
					handler.sendEmptyMessage(10010);
				}
				// Result 1 is set here, before 10010 finishes the activity.
				if (sendFrom == 1) {
					setResultCode(1);
				}
			}
		};
	};

	/**
	 * Maps packet id to sender for the current send; sendMessage fills it and 10010 clears it.
	 */
	Map<String, MessageSender2> messageSenderMap=new HashMap<>();

	private class ChatReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals("com.nxin.zlw.CHAT_RECEIVED")) {

				String packetid = intent.getExtras().getString("com.nxin.zlw.CHAT_RECEIVED");
				// Stores the packet id as both key and value.
				GlobalApplication.receivedMap.put(packetid, packetid);
			}
		}
	}
	
	/**
	 * Refreshes the search results for the active tab, marks which result rows are already
	 * selected, and shows them with the search flag on. The other tab's last results are passed
	 * along unchanged.
	 */
	private void filterList(String filterString) {
		
		if (currentTab == 0){
			searchedFriends = contactManager.searchByPinyinWithJid(filterString, "");
			
			int searFriendNum = searchedFriends.size();
			int friSelectNum = selectedFriendIds.size();
			// Rows are matched to selections by display name. Pass i == 0 writes true or false for
			// every row, clearing marks from an earlier search; later passes only add true.
			// Selections [3, 7], where friend 3 matches row 1 and friend 7 matches row 2, give
			// {0:false, 1:true, 2:true}. With no selections or no results, the map keeps its old
			// entries.
			if(searFriendNum > 0 && friSelectNum > 0){
				for(int i=0;i<friSelectNum;i++) {
					int index = Integer.parseInt(selectedFriendIds.get(i));

					for(int j=0;j<searFriendNum;j++){
						if (friendList.get(index).getContacts_showName()
								.equals(searchedFriends.get(j).getContacts_showName())) {
							AppConfig.CHAT_STATE_MAP_4.put(j, true);
						} else if (i == 0) {
							// 只在第一轮重置，避免覆盖前面已选中的匹配
							AppConfig.CHAT_STATE_MAP_4.put(j, false);
						}
					}
				}
			}
			
		} else{
			searchedRooms = roomManager.search(filterString);
			int searGroupNum = searchedRooms.size();
			int grouSelectNum = selectedRoomIds.size();
			if(searGroupNum > 0 && grouSelectNum > 0){
				for (int i = 0; i < grouSelectNum; i++) {
					int index = Integer.parseInt(selectedRoomIds.get(i));

					for(int j=0;j<searGroupNum;j++){
						// Rooms are matched by topic, with the same two-pass marking into
						// CHAT_STATE_MAP_5.
						if (roomList.get(index).getroom_topic().equals(searchedRooms.get(j).getroom_topic())) {
							AppConfig.CHAT_STATE_MAP_5.put(j, true);
						} else if (i == 0) {
							// 只在第一轮重置，避免覆盖前面已选中的匹配
							AppConfig.CHAT_STATE_MAP_5.put(j, false);
						}
					}
				}
			}
			
		}
		contactAdapter.setData(searchedFriends, searchedRooms, currentTab, true);
	}
	
	private void updateSelection(CheckBox cb) {

		if (currentTab == 0) {// 好友列表
			// The tag is the row position within whichever list the adapter currently shows.
			int position = (Integer) cb.getTag();
			// With no search text, or no results, the position is a full-list index and is stored
			// directly.
			if (TextUtils.isEmpty(searchInput.getText().toString()) || searchedFriends.size()<=0) {// 空搜索框
				AppConfig.CHAT_STATE_MAP_1.put(position, cb.isChecked());
				if (cb.isChecked()) {
					selectedFriendIds.add("" + position);
				} else {
					selectedFriendIds.remove("" + position);
				}
			}else { // 搜索过滤状态
				// In search mode the result row is mapped back by display name, and every
				// full-list friend with that name is checked or unchecked together. remove drops
				// only the first matching string.
				String searchShowName = searchedFriends.get(position).getContacts_showName();
				
				for(int i=0;i<friendList.size();i++){
					if(searchShowName.equals(friendList.get(i).getContacts_showName())){
						
						AppConfig.CHAT_STATE_MAP_1.put(i, cb.isChecked());
						if (cb.isChecked()) {
							selectedFriendIds.add(""+i);
						} else {
							selectedFriendIds.remove(""+i);
						}
					}
				}
			}
		} else { // 群组列表
			// Rooms follow the same rules, matched by topic, with states kept in CHAT_STATE_MAP_3.
			int position = (Integer) cb.getTag();
			if (TextUtils.isEmpty(searchInput.getText().toString()) || searchedRooms.size()<=0) {// 空搜索框
				AppConfig.CHAT_STATE_MAP_3.put(position, cb.isChecked());
				if (cb.isChecked()) {
					selectedRoomIds.add("" + position);
				} else {
					selectedRoomIds.remove("" + position);
				}
			}else { // 搜索过滤状态
				String searchTopic = searchedRooms.get(position).getroom_topic();
				
				for(int i=0;i<roomList.size();i++){
					if(searchTopic.equals(roomList.get(i).getroom_topic())){
						
						AppConfig.CHAT_STATE_MAP_3.put(i, cb.isChecked());
						if (cb.isChecked()) {
							selectedRoomIds.add(""+i);
						} else {
							selectedRoomIds.remove(""+i);
						}
					}
				}
			}
		}
	}

	/**
	 * 文件上传时调用
	 * @param filePath
	 */
	public void uploadFile(String filePath) {
		try {
			// Request code 1 routes the response to the case 1 branch of networkCallBack.
			uploadWithProgress(1, null, new File(filePath), "phone", new UploadProgressListener() {

				@Override
				public void onProgress(long currentBytesCount, long totalBytesCount) {

					int progressValue = (int) ((float) currentBytesCount / totalBytesCount * 100);
					handler.sendEmptyMessage(10007);
				}
			});
		} catch (Exception ext) {
			// A path that cannot be opened, including null, reports failure through 10006.
			handler.sendEmptyMessage(10006);
			ext.printStackTrace();
		}
	}
	
	@Override
	protected void networkCallBack(ResponseWrapper message) {
		switch (message.requestCode) {
		case 1:
			// Response code 0 means success; any other code, or a parse error, posts 10006.
			if (message.response.code == 0) {
				try {
					UploadModel upModel = UploadManager.parseResponse(message.response);
					// imagePath is set in onCreate right after uploadFile is called.
					String filename = StringUtil.getFileName(imagePath);
					upModel.setFileName(filename);
					// 封装json对象与转发
					String jsonData = MsgDataJsonManager.getInstance().buildFileForwardJson(
							upModel);
					// Replaces the shared content with a JSON description of the uploaded file and
					// takes its type from DBNMsgTypeEnum.json. The send methods compare the type
					// by name.
					shiftContent = jsonData;
					shiftType = DBNMsgTypeEnum.json.toString();
					handler.sendEmptyMessage(10005);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(10006);
				}

			} else {
				handler.sendEmptyMessage(10006);
			}
			break;
		default:
			break;
		}

	}
	
	private void exitAndNotify(){
		WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		// Removes the overlay only while the activity is not finishing; both SDK branches perform
		// the same removal.
		if(overlayTextView != null && this != null && !isFinishing()){
			if (Build.VERSION.SDK_INT >= 17 && !this.isDestroyed()) {
				windowManager.removeView(overlayTextView);
		    }else{
		    	windowManager.removeView(overlayTextView);
		    }
		}
		
		// Posts a ChatMessageEvent with empty ids, the current date and 1 on EventBus before
		// finishing.
		EventBus.getDefault().post(new ChatMessageEvent("","",new Date(),1));
		
		finish();
	}
}
