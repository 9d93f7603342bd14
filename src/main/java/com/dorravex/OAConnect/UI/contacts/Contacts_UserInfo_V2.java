/*
 * Shows one contact's profile card and runs the actions offered from it: chat, call, add or accept
 * a friend, delete, remark, blacklist and praise. onCreate fills the card first from the local
 * ContactsManager record found by the archiveId or jid intent extras, then asks the server for the
 * full profile, common friends, shop and function grid and redraws when the answer arrives. Every
 * server call goes through httpPost with a small integer request code that networkCallBack
 * switches on to update views, local databases and broadcasts. The fields contactsmodel,
 * archiveId, jid, activity and isBlack are shared state read by almost every handler, so LoadData
 * must run before any of them.
 */
package com.dorravex.OAConnect.UI.contacts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dorravex.OAConnect.Manager.archive.ContactsCache;
import com.dorravex.OAConnect.Manager.chatroom.AreaDal;
import com.dorravex.OAConnect.Manager.chatroom.AddFriendsDao;
import com.dorravex.OAConnect.Manager.chatroom.ChatMessageListManager;
import com.dorravex.OAConnect.Manager.chatroom.BlacklistManager;
import com.dorravex.OAConnect.Manager.chatroom.ChatRoomMemberManager;
import com.dorravex.OAConnect.Manager.chatroom.ContactsLinkLableDao;
import com.dorravex.OAConnect.Manager.chatroom.ContactsManager;
import com.dorravex.OAConnect.Manager.chatroom.LoginConfigStore;
import com.dorravex.OAConnect.Manager.permissions.PermissionCallback;
import com.dorravex.OAConnect.Manager.permissions.PermissionHelper;
import com.dorravex.OAConnect.Model.BlacklistModel;
import com.dorravex.OAConnect.Model.contact.Contacts_Model;
import com.dorravex.OAConnect.Model.contact.ImageItem;
import com.dorravex.OAConnect.Model.contact.PersonShopModel;
import com.dorravex.OAConnect.Model.dbn_AddFriends_Model;
import com.dorravex.OAConnect.Model.eventbus.domain.ContactsEvent;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.UI.BaseNetWorkActivity;
import com.dorravex.OAConnect.UI.Control.CircleImageView;
import com.dorravex.OAConnect.UI.Control.MenuClickListener;
import com.dorravex.OAConnect.UI.Control.PopMenu;
import com.dorravex.OAConnect.UI.GlobalApplication;
import com.dorravex.OAConnect.UI.IM.ChatActivity;
import com.dorravex.OAConnect.UI.PublicAccount.PopMenuCommandEnum;
import com.dorravex.OAConnect.UI.PublicAccount.PopMenuCommandTypeEnum;
import com.dorravex.OAConnect.UI.circle.FirendCircleListActivity;
import com.dorravex.OAConnect.UI.image.ImageShowBigActivity;
import com.dorravex.OAConnect.UI.map.MapNavigationLocationActivity;
import com.dorravex.OAConnect.Util.image.ImageLoader;
import com.dorravex.OAConnect.Util.ToastUtil;
import com.dorravex.OAConnect.Util.CommonUtils;
import com.dorravex.OAConnect.Util.DensityUtil;
import com.dorravex.OAConnect.Util.JsonUtil;
import com.dorravex.OAConnect.Util.AppLog;
import com.dorravex.OAConnect.Util.NetworkManager;
import com.dorravex.OAConnect.comm.BroadcastManager;
import com.dorravex.OAConnect.im.event.EventBroadcaster;
import com.dorravex.OAConnect.net.ResponseParser;
import com.dorravex.OAConnect.net.ResponseWrapper;
import com.dorravex.OAConnect.thirdparty.DialogUtil;
import com.dorravex.OAConnect.view.DrawableVerticalCenterTextView;
import com.dorravex.OAConnect.view.dialog.PraiseDialog;
import com.dorravex.OAConnect.view.dialog.AddFriendDialog;
import com.dorravex.OAConnect.webbrower.WebViewUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 联系人 用户名片 V2
 */
public class Contacts_UserInfo_V2 extends BaseNetWorkActivity implements View.OnClickListener {

	/**
	 * jid and archiveId come from the launching intent and identify the contact. activity names
	 * the launching screen and switches the button rules in setUserInfo. returnRemarkName holds
	 * the remark returned by the remark editor.
	 */
	private String jid, activity, returnRemarkName;
	// View
	private ImageView user_sex;// 性别
	private ImageView level_icon;// 用户等级
	private TextView user_address;// 地址
	private TextView beizhu_name;// 备注名
	private Button contacts_user_info_sendmsg;// 发送信息
	private CircleImageView user_icon;// 用户头像
	private TextView user_name;// 用户昵称

    private RelativeLayout circle_layout;//朋友圈
    private ImageView user_bg;//用户背景
    private TextView user_phone_icon;//用户电话
    private TextView user_rz;// 认证用户
    private RelativeLayout rz_layout;//认证用户父布局
    private LinearLayout common_friends_icon;//共同好友图片
    private TextView common_friends_text;//共同好友
    private RelativeLayout rl_common_friends;//共同好友父布局

    private RelativeLayout rl_person_shop;//个人店铺布局容器
    private RelativeLayout rl_supply;//供货商布局容器
    private RelativeLayout rl_purchase;//采购商布局容器
    private CircleImageView shop_icon;//店铺icon
    private TextView shop_name; //店铺名称
    private TextView shop_business; //主营业务
    private DrawableVerticalCenterTextView person_shop_address;//店铺地址
    private TextView personshop_position_navigation;//店铺地址导航
    private LinearLayout ll_shop_supply;//供货商
    private LinearLayout ll_shop_purchase;//采购商

    /**
     * Shop data parsed from the "shop" object of the profile response; it stays null when the
     * response has no shop url, which is why the navigation click checks it.
     */
    private PersonShopModel shopModel;

	private TextView tv_main_card;// 名片按钮
	private TextView black;// 黑名单

    private DrawableVerticalCenterTextView text_praise;//赞布局

	private Button contacts_user_info_addcontacts;// 添加好友

	private ContactsManager dal;// 获取本地联系人
	private PopMenu PopMenu_DAL;
	/**
	 * Pending friend request passed in as the "addFirendsModel" extra. setUserInfo and the add
	 * button read it only when activity is "addFriends", so it must be present in that case.
	 */
	private dbn_AddFriends_Model addFriendsModel;//用户申请加好友信息

	// 获取联系人信息
	private String remarkName, archiveId;
	/**
	 * Current contact, first loaded from the local database in LoadData, then replaced by the
	 * server copy in networkCallBack case 4 or by handler message 0. It may be null until one of
	 * these succeeds, so most handlers check it.
	 */
	private Contacts_Model contactsmodel;
	private ContactsLinkLableDao contacts_lable_manger;// 联系人标签
	/**
	 * List positions from the caller's extras, -1 when absent. They are sent back in result
	 * intents and broadcasts so the caller can update the matching row.
	 */
	private int addPosition, contacts_position;

	/**
	 * Set from the local blacklist in LoadData. Callback cases 5 and 6 update the views and the
	 * contactsmodel flag, but leave this field unchanged.
	 */
	private boolean isBlack = false;//是否在黑名单内
    /**
     * Starts true so the praise dialog can open before the request-8 answer arrives. Callback case
     * 8 sets it from the server, and a successful praise (case 7) sets it to false.
     */
    private boolean isCan = true;//是否可以点赞

    /**
     * Sent as the "anonymous" value of the praise request. Handler message 3007 sets it: 1 for
     * true, 0 for false.
     */
    private int isAnonymous = 0;// 是否用匿名点赞(默认非匿名)   否  0    是  1
    private Dialog praiseDialog;

	/**
	 * Read from the "position" extra only when "resultRequestCode" is above 0; otherwise it keeps
	 * 0 and resultActivity returns that.
	 */
	private int position;// 接收消息返回的位置值

    private GridView grid_func;// 功能模块显示
    /**
     * Backs grid_func. It is created with an empty list and filled from the "func" array of the
     * profile response.
     */
    private FunctionAdapter funcAdapter;// 功能adapter

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contacts_userinfo_v2);

		contacts_lable_manger = ContactsLinkLableDao.getInstance();
		// Order matters: initView creates the views, setListener binds them, and LoadData reads
		// the intent extras and local record that the remaining calls need.
		initView();
		setListener();
		LoadData();

        // Runs after LoadData so archiveId, contactsmodel and jid are already set when the praise
        // target id is chosen.
        getcanPraise();
	}

	/**
	 * Binds all card views and creates the PopMenu and the ContactsManager singleton. It sets no
	 * content, because setUserInfo does that once contact data exists.
	 */
	private void initView() {
		initTitleBar(getString(R.string.public_account_info_title), R.drawable.ic_menu);

		user_sex = (ImageView) findViewById(R.id.user_sex);
		user_address = (TextView) findViewById(R.id.user_address);
		contacts_user_info_sendmsg = (Button) findViewById(R.id.contacts_user_info_sendmsg);
		user_icon = (CircleImageView) findViewById(R.id.user_icon);
		user_name = (TextView) findViewById(R.id.user_name);
		beizhu_name = (TextView) findViewById(R.id.beizhu_name);
		dal = ContactsManager.getInstance();
		PopMenu_DAL = new PopMenu(mContext);
		contacts_user_info_addcontacts = (Button) findViewById(R.id.contacts_user_info_addcontacts);
		tv_main_card = (TextView) findViewById(R.id.tv_main_card);
		black = (TextView) findViewById(R.id.black);

		contacts_user_info_sendmsg.setText("与TA聊天");

        text_praise = (DrawableVerticalCenterTextView) findViewById(R.id.text_praise);
        circle_layout = (RelativeLayout) findViewById(R.id.circle_layout);
        user_bg = (ImageView) findViewById(R.id.user_bg);
        user_phone_icon = (TextView) findViewById(R.id.user_phone_icon);
        user_rz = (TextView) findViewById(R.id.user_rz);
        rz_layout = (RelativeLayout) findViewById(R.id.rz_layout);
        common_friends_icon = (LinearLayout) findViewById(R.id.common_friends_icon);
        common_friends_text = (TextView) findViewById(R.id.common_friends_text);
        rl_common_friends = (RelativeLayout) findViewById(R.id.rl_common_friends);

        rl_person_shop = (RelativeLayout) findViewById(R.id.rl_person_shop);
        rl_supply = (RelativeLayout) findViewById(R.id.rl_supply);
        rl_purchase = (RelativeLayout) findViewById(R.id.rl_purchase);
        shop_icon = (CircleImageView) findViewById(R.id.shop_icon);
        shop_name = (TextView) findViewById(R.id.shop_name);
        shop_business = (TextView) findViewById(R.id.shop_business);
        person_shop_address = (DrawableVerticalCenterTextView) findViewById(R.id.person_shop_address);
        personshop_position_navigation = (TextView) findViewById(R.id.personshop_position_navigation);
        ll_shop_purchase = (LinearLayout) findViewById(R.id.ll_shop_purchase);
        ll_shop_supply = (LinearLayout) findViewById(R.id.ll_shop_supply);

        grid_func = (GridView) findViewById(R.id.grid_func);
        level_icon = (ImageView) findViewById(R.id.level_icon);

        //功能模块
        funcAdapter = new FunctionAdapter(this, new ArrayList<ImageItem>());
        // The grid starts empty. networkCallBack case 4 calls setList, or hides the grid when the
        // response has no function items.
        grid_func.setAdapter(funcAdapter);
	}

	/**
	 * Every clickable card view shares this activity's onClick, which dispatches on view id. The
	 * popup menu and the grid get their own listeners.
	 */
	private void setListener() {
        user_phone_icon.setOnClickListener(this);//打电话
        circle_layout.setOnClickListener(this);//我的朋友圈
        tv_main_card.setOnClickListener(this);//我的名片
        text_praise.setOnClickListener(this);//点赞

		bar_left.setOnClickListener(this);
		bar_right.setOnClickListener(this);
		contacts_user_info_sendmsg.setOnClickListener(this);
		user_icon.setOnClickListener(this);
		contacts_user_info_addcontacts.setOnClickListener(this);

        personshop_position_navigation.setOnClickListener(this); // 详情导航
        rl_person_shop.setOnClickListener(this); // 进入H5个人店铺
        rl_common_friends.setOnClickListener(this); // 进入共同好友
		PopMenuListener(); // 菜单列表

        // Gets the tapped item back from the tag that FunctionAdapter.getView puts on the cell's
        // text view, then opens its url in the web view activity. The two pieces must keep the
        // same view id and tag type.
        grid_func.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TextView textview = (TextView)view.findViewById(R.id.textview);
                ImageItem bean = (ImageItem)textview.getTag();
                WebViewUtil.toWebViewActivity(bean.getUrl(), mContext);
            }
        });
	}

    /**
     * 是否可以点赞
     */
    private void getcanPraise() {
        // Picks the praise target id in order of preference: the intent archiveId, then the
        // model's archiveId, then the jid. If all three are empty the request is sent without
        // "toId".
        JsonObject attars = new JsonObject();
        if (!TextUtils.isEmpty(archiveId)) {
            attars.addProperty("toId", archiveId);
        } else if (contactsmodel != null && !TextUtils.isEmpty(contactsmodel.getArchiveId())) {
            attars.addProperty("toId", contactsmodel.getArchiveId());
        } else if (!TextUtils.isEmpty(jid)) {
            attars.addProperty("toId", jid);
        }
        AppLog.info(String.valueOf(ResponseParser.buildRequest("016002", 1, attars, null)));
        // Request code 8, handled in networkCallBack, sets isCan and picks the liked or not-liked
        // icon.
        httpPost(8, null, ResponseParser.buildRequest("016002", 1, attars, null));
    }

	/**
	 * Receives messages from the add-friend and praise dialogs, which get this handler in their
	 * constructors, and receives contact data under what 0.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
               case 0:// 接收联系人数据
                   try {
                       Bundle bd_data = msg.getData();
                       if (bd_data != null) {
                           // Replaces the shown contact with the serialized model from the message
                           // bundle, redraws the card, then copies the head icon into chat-room
                           // members and saves the model by archiveId. Any exception is only
                           // printed.
                           contactsmodel = (Contacts_Model) bd_data.getSerializable("contactsModel");
                           setUserInfo();
                       }
                       ChatRoomMemberManager.getInstance().updateHeadIco(contactsmodel.getJid(), contactsmodel.getHeadIcon());
                       dal.updateByArchiveId(contactsmodel);
                   } catch (Exception e) {
                       e.printStackTrace();
                   }
                   break;
				// obj carries the remark name typed in the add-friend dialog. It is stored in
				// remarkName, which addFriends sends and callback case 3 shows.
				case 3002:
					remarkName = (String) msg.obj;
					addFriends();
					break;
                // obj carries the praise text. The dialog is closed before the request so it
                // cannot be sent twice while the request is in progress.
                case 3006:// 接受点赞对话框的消息
                    String content = (String) msg.obj;
                    if(praiseDialog!=null && praiseDialog.isShowing()){
                        praiseDialog.dismiss();
                    }
                    sendPraise(content);
                    break;
                // obj must be a Boolean; true selects anonymous praise (1), false selects named
                // praise (0).
                case 3007:
                    //点赞是否匿名
                    if ((boolean) msg.obj) {
                        isAnonymous = 1;
                    } else {
                        isAnonymous = 0;
                    }
                    break;
				default:
					break;
			}
		}
	};

    /**
     * Dispatches every card click by view id. Actions that need server work only start a request,
     * and networkCallBack finishes them.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bar_left:
                // Same exit path as the hardware back key in onKeyDown: fill in the result
                // intents, then finish.
                resultActivity();
                finish();
                break;
            case R.id.bar_right:
                showPopMenu(bar_right);// 显示菜单
                break;
            case R.id.user_icon:// 查看大图 点击头像放大
                ImageShow();
                break;
            case R.id.text_praise:// 点赞
                // The network is checked before opening the dialog. If isCan is false only a toast
                // is shown, so a second praise cannot be started once the server or case 7 has
                // cleared it.
                if (NetworkManager.getInstance().isAnyNetworkConnected()) {
                    if(isCan){
                        praiseDialog = new PraiseDialog(this, handler);
                        praiseDialog.show();
                    }else {
                        ToastUtil.showToast("亲，今天已经点过赞了，明天再来吧~");
                    }
                } else {
                    ToastUtil.showToast(getString(R.string.net_error));
                }
                break;
            case R.id.rl_common_friends:// 共同好友
                // Sends whichever of jid and archiveId is non-empty; the common friends screen
                // receives neither extra if both are empty.
                Intent in = new Intent(this,CommonFriendsActivity.class);
                if (!TextUtils.isEmpty(jid)) {
                    in.putExtra("jid", jid);
                }
                if (!TextUtils.isEmpty(archiveId)) {
                    in.putExtra("archiveId", archiveId);
                }
                startActivity(in);
                break;
            case R.id.user_phone_icon://给他打电话
                if (contactsmodel != null && !TextUtils.isEmpty(contactsmodel.getMobilePhone())) {
                    // The dial intent is built only after the call and phone-state permissions are
                    // granted. A device with no dialer throws on startActivity, and the catch
                    // turns that into a toast.
                    PermissionHelper.requestCallAndPhoneState(this, new PermissionCallback() {
                        @Override
                        public void onGranted() {
                            try {
                                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + contactsmodel.getMobilePhone()));
                                startActivity(intent);
                            } catch (Exception e) {
                                ToastUtil.showLongToast("对不起，该设备不支持电话功能！");
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onDenied(String permission) {
                            ToastUtil.showLongToast(getString(R.string.Permissons_Not_Phone));
                        }
                    });
                } else {
                    ToastUtil.showLongToast("电话号码为空");
                }
                break;
            case R.id.tv_main_card:// 名片详情
                // Passes the whole contact model, which may be null here; tv_main_card is only
                // made visible by setUserInfo for joined contacts with a public card.
                Intent intent1 = new Intent(mContext,ContactsCardActivity.class);
                Bundle bundle =new Bundle();
                bundle.putSerializable("contacts", contactsmodel);
                intent1.putExtras(bundle);
                startActivity(intent1);
                break;
            case R.id.circle_layout:// 朋友圈
                // Opens the friend circle only when the model has an archiveId, because that id is
                // the only key passed to the circle list.
                if (contactsmodel != null && !TextUtils.isEmpty(contactsmodel.getArchiveId())){
                    Intent intent = new Intent(this, FirendCircleListActivity.class);
                    intent.putExtra("UserInfo_ArchiveId", contactsmodel.getArchiveId());
                    startActivity(intent);
                }
                break;
            case R.id.rl_person_shop:// 进入H5个人店铺
                // The url comes from the view tag that setShopData sets. The layout is only made
                // visible after that in case 4.
                WebViewUtil.toWebViewActivity((String) rl_person_shop.getTag(), mContext);
                break;
            case R.id.personshop_position_navigation: // 店铺地址导航
                // Navigation needs the parsed shop model; longitude, latitude and the address as
                // POI name are passed as strings from its location.
                if (shopModel != null) {
                    // 跳转地图导航页
                    Intent intent_navi = new Intent(mContext, MapNavigationLocationActivity.class);
                    Bundle data = new Bundle();
                    data.putString("lon", shopModel.getLocation().getLng());
                    data.putString("lat", shopModel.getLocation().getLat());
                    data.putString("poiname", shopModel.getLocation().getAddress());
                    intent_navi.putExtras(data);
                    startActivity(intent_navi);
                }
                break;
            // 发送信息
            case R.id.contacts_user_info_sendmsg://与他聊天
                sendmsg();
                break;
            // 添加/同意好友
            case R.id.contacts_user_info_addcontacts://添加为好友
                // When opened from a friend request, the button accepts it: the dialog collects a
                // remark and posts message 3002, which leads to addFriends. Otherwise a new
                // request is sent through setRequestAddFriend.
                if (activity != null && activity.equals("addFriends")) {
                    Dialog dialog1 = new AddFriendDialog(this, addFriendsModel.getaddfriends_heard_icon(),
                            addFriendsModel.getaddfriends_nickname(), addFriendsModel.getaddfriends_verifymessage(), handler);
                    dialog1.show();
                } else {
                    setRequestAddFriend();// 单独申请添加好友
                }
                break;
            default:
                break;
        }
	}

	// 显示下拉菜单
	private void showPopMenu(View v) {
		// Picks one menu: joined contacts ("1") get the friend menu. Others get
		// remove-from-blacklist when isBlack is "1" and add-to-blacklist for any other non-empty
		// value. No menu appears when the model is null or isBlack is empty.
		if (contactsmodel != null) {
            if (contactsmodel.getIsJoined() != null
                    && contactsmodel.getIsJoined().equals("1")) {
                // 删除好友
                PopMenu_DAL.showFriendMenu(v);
            } else if (!TextUtils.isEmpty(contactsmodel.getIsBlack())) {
                if (contactsmodel.getIsBlack().equals("1")) {
                    // 从黑名单往中移除
                    PopMenu_DAL.showRemoveBlackMenu(v);
                } else {
                    // 添加到黑名单中
                    PopMenu_DAL.showAddBlackMenu(v);
                }
            }
		}
	}

	// 发送好友请求
	private void setRequestAddFriend() {
		// Request code 2 with operation "006001"; callback case 2 either marks the contact joined
		// at once or opens the verification screen.
		if (contactsmodel != null && !TextUtils.isEmpty(contactsmodel.getArchiveId())) {
            String tip = getString(R.string.progress_fasong);
            setNetQuest("006001", 2, tip, contactsmodel.getArchiveId());
		}
	}

	// 加入或移出黑名单
	private void operationBlack(int id, String code, String tips) {
		// Shared by add (request 5, "014001") and remove (request 6, "014002") so both send the
		// same body.
		if (contactsmodel != null && !TextUtils.isEmpty(contactsmodel.getArchiveId())) {
            JsonObject attrsObj = new JsonObject();
            // The archiveId must be a decimal number string because it is sent as a long;
            // Long.parseLong throws NumberFormatException for any other text.
            attrsObj.addProperty("blackId", Long.parseLong(contactsmodel.getArchiveId()));
            httpPost(id, tips, ResponseParser.buildRequest(code, 1, attrsObj, null));
            AppLog.info(String.valueOf(ResponseParser.buildRequest(code, 1, attrsObj, null)));
		}
	}

	/**
	 * Reads every intent extra into fields, draws the card from the local record, then asks the
	 * server for fresh data. setUserInfo runs again when request 4 returns.
	 */
	private void LoadData() {
		Intent intent = getIntent();
		jid = intent.getStringExtra("jid");
		archiveId = intent.getStringExtra("archiveId");
		int fromBlack = intent.getIntExtra("isBlack", 0);
		int resultRequestCode = intent.getIntExtra("resultRequestCode", -1);
		// position is only meaningful when the caller asked for a result code above 0; otherwise
		// it stays at its default of 0.
		if (resultRequestCode > 0) {
			this.position = intent.getIntExtra("position", -1);
		}
		addFriendsModel = (dbn_AddFriends_Model) intent.getSerializableExtra("addFirendsModel");
		addPosition = intent.getIntExtra("addposition", -1);
		contacts_position = intent.getIntExtra("contacts_position", -1);
		// Null becomes "" so later equals and isEmpty checks treat a missing archiveId the same as
		// an empty one.
		if (archiveId == null) {
			archiveId = "";
		}

		activity = intent.getStringExtra("activity");
		String isEnable = intent.getStringExtra("isEnable");
		String isJoined = intent.getStringExtra("isJoined");

		if (activity != null && activity.equals("Contacts_LinkMan_List")) {
			contacts_user_info_sendmsg.setText("与TA聊天");
		}
		// 如果是已过期的Key，不能加为好友
		if (isEnable != null && isJoined != null) {
			// The add button is shown only when both flags were passed, isEnable is anything but
			// "0" and isJoined is "0". For example, isEnable "1" with isJoined "0" shows it, and
			// isEnable "0" hides nothing and shows nothing.
			if (!isEnable.equals("0") && isJoined.equals("0")) {
				contacts_user_info_addcontacts.setVisibility(View.VISIBLE);
				contacts_user_info_addcontacts.setText(R.string.contacts_user_info_addcontacts);
			}
		}

		ContactsManager Contacts_dal = new ContactsManager();
		// archiveId takes priority over jid for both the local contact lookup and the blacklist
		// check. contactsmodel stays null when neither id is given or nothing is stored.
		if (archiveId != null && !archiveId.equals("")) {
			contactsmodel = Contacts_dal.findByArchiveId(archiveId);
			isBlack = BlacklistManager.getInstance().existsByArchiveId(archiveId);
		} else if (jid != null && !jid.equals("")) {
			isBlack = BlacklistManager.getInstance().existsByJid(jid);
			contactsmodel = Contacts_dal.findByJid(jid);
		}

		// A contact reached from the blacklist screen ("isBlack" extra 1) or found in the local
		// blacklist loses the chat button and shows the blacklist label.
		if (fromBlack == 1 || isBlack) {
			contacts_user_info_sendmsg.setVisibility(View.GONE);
			black.setVisibility(View.VISIBLE);
		}

		// Draws the local copy at once; getNetContacts replaces it when the server answers, so the
		// card shows stale data until then.
		setUserInfo();
		getNetContacts();
	}

	/**
	 * Sends archiveId when present, otherwise jid; request code 4 fills the profile, common
	 * friends, shop and function grid.
	 */
	private void getNetContacts() {
		JsonObject jsonObject = new JsonObject();
		if (!TextUtils.isEmpty(archiveId)) {
			jsonObject.addProperty("archiveId", archiveId);
		} else if (!TextUtils.isEmpty(jid)) {
			jsonObject.addProperty("jid", jid);
		}
		httpPost(4, "", ResponseParser.buildRequest("002009", 3, jsonObject, null));
		AppLog.info(String.valueOf(ResponseParser.buildRequest("002009", 3, jsonObject, null)));
	}

	/**
	 * Does nothing while contactsmodel is null. Button visibility is chosen first from the
	 * launching screen and friend and blacklist state, then the shared profile fields are drawn.
	 */
	private void setUserInfo() {
		if (contactsmodel != null) {
			// With a known launching screen, only "Contacts_LinkMan_List" and "addFriends" change
			// the add button; other values leave it as LoadData set it.
			if (activity != null) {
				if (activity.equals("Contacts_LinkMan_List")) {
					contacts_user_info_addcontacts.setVisibility(View.GONE);
				}
				// For a friend request, state "1" means already accepted and hides the button,
				// while "0" shows it with the agree text. The next chain can then hide it again,
				// with blacklist first, so a blacklisted sender never shows it.
				if (activity.equals("addFriends")) {
					if (addFriendsModel.getaddfriends_state().equals("1")) {
						contacts_user_info_addcontacts.setVisibility(View.GONE);// 已添加
					} else if (addFriendsModel.getaddfriends_state().equals("0")) {
						contacts_user_info_addcontacts.setVisibility(View.VISIBLE);
						contacts_user_info_addcontacts.setText(R.string.contacts_user_info_addcontacts_agree);
					}
					// addFriendsModel and its state must be non-null here, because they are read
					// without a check whenever activity is "addFriends".
					if (isBlack) {
						black.setVisibility(View.VISIBLE);
						contacts_user_info_addcontacts.setVisibility(View.GONE);
						contacts_user_info_sendmsg.setVisibility(View.GONE);
					} else if (addFriendsModel.getaddfriends_state().equals("1")) {
						contacts_user_info_addcontacts.setVisibility(View.GONE);

					} else if (!TextUtils.isEmpty(contactsmodel.getIsBlack())) {
						if (contactsmodel.getIsBlack().equals("1")) {
							contacts_user_info_addcontacts.setVisibility(View.GONE);
						} else {
							contacts_user_info_addcontacts.setVisibility(View.VISIBLE);
						}
					} else {
						contacts_user_info_addcontacts
								.setVisibility(View.VISIBLE);
					}
				}
			} else {
				// Without a launching screen, the first matching rule decides the add button. An
				// empty jid hides it, a joined contact hides it, and a locally blacklisted contact
				// hides both buttons. Otherwise isBlack "1" hides it and any other value shows it.
				if (contactsmodel.getJid().equals("")) {
					contacts_user_info_addcontacts
							.setVisibility(View.GONE);
				} else {
					if (contactsmodel.getIsJoined() != null && contactsmodel.getIsJoined().equals("1")) {
						contacts_user_info_addcontacts
								.setVisibility(View.GONE);
					} else if (isBlack) {
						black.setVisibility(View.VISIBLE);
						contacts_user_info_addcontacts.setVisibility(View.GONE);
						contacts_user_info_sendmsg.setVisibility(View.GONE);
					} else if (!TextUtils.isEmpty(contactsmodel.getIsBlack())) {
						if (contactsmodel.getIsBlack().equals("1")) {
							contacts_user_info_addcontacts
									.setVisibility(View.GONE);
						} else {
							contacts_user_info_addcontacts
									.setVisibility(View.VISIBLE);
						}
					} else {
						contacts_user_info_addcontacts
								.setVisibility(View.VISIBLE);
					}
				}
			}
			// The area id is turned into a name through AreaDal; the address text is left as it
			// was when the id is null or empty.
			if (contactsmodel.getAreaId() != null && !contactsmodel.getAreaId().equalsIgnoreCase("")) {
				getAddress(contactsmodel.getAreaId());
			}
			user_name.setText(contactsmodel.getNickName());
            ImageLoader.displayImage(contactsmodel.getLevelImage() , level_icon);
            level_icon.setVisibility(View.VISIBLE);

            if (!TextUtils.isEmpty(contactsmodel.getAuthentication())) {
                rz_layout.setVisibility(View.VISIBLE);
                // Splits on single spaces and shows at most the first two parts joined by the
                // separator string. For example, "A B C" shows A, the separator, then B, and "A"
                // alone shows "A".
                String[] authentication = contactsmodel.getAuthentication().split(" ");
                if (authentication.length == 1) {
                    user_rz.setText(authentication[0]);
                } else if (authentication.length >= 2) {
                    user_rz.setText(authentication[0] + mContext.getString(R.string.separator) + authentication[1]);
                }
            } else {
                rz_layout.setVisibility(View.GONE);
            }

			if (contactsmodel.getRemarkName() != null && !contactsmodel.getRemarkName().equals("")) {
				beizhu_name.setVisibility(View.VISIBLE);
				beizhu_name.setText("备注名:" + contactsmodel.getRemarkName());
			} else {
				beizhu_name.setVisibility(View.GONE);
			}
			LoadICO(contactsmodel.getHeadIcon());
            loadBgImage(contactsmodel.getBackgroundImg());
			// "1" shows the male icon, "0" the female icon, and any other value hides the sex
			// icon; getSex must not be null.
			if (contactsmodel.getSex().equals("1")) {
				user_sex.setVisibility(View.VISIBLE);
				user_sex.setImageResource(R.drawable.user_man);
			} else if (contactsmodel.getSex().equals("0")) {
				user_sex.setVisibility(View.VISIBLE);
				user_sex.setImageResource(R.drawable.user_women);
			} else {
				user_sex.setVisibility(View.GONE);
			}

			// 私有限制名片和手机
            if (contactsmodel.getIsJoined() != null && contactsmodel.getIsJoined().equals("1")) {
                // The phone button and card link appear only for joined contacts whose isPublic is
                // "1". The phone button also needs a non-empty mobile number; every other case
                // hides both.
                if (contactsmodel.getIsPublic() != null && contactsmodel.getIsPublic().equals("1")) {
                    if (TextUtils.isEmpty(contactsmodel.getMobilePhone())) {
                        user_phone_icon.setVisibility(View.GONE);
                    } else {
                        user_phone_icon.setVisibility(View.VISIBLE);
                    }
                    tv_main_card.setVisibility(View.VISIBLE);
                } else {
                    user_phone_icon.setVisibility(View.GONE);
                    tv_main_card.setVisibility(View.GONE);
                }
            } else {
                user_phone_icon.setVisibility(View.GONE);
                tv_main_card.setVisibility(View.GONE);
            }
		}
	}

    /**
     * 设置个人店铺数据
     */
    private void setShopData() {
        // The shop url is kept in the layout's tag for the rl_person_shop click in onClick.
        rl_person_shop.setTag(shopModel.getUrl());
        String headImage = shopModel.getIcon();
        if (!TextUtils.isEmpty(headImage)) {
            // The resize query is added only to a non-empty icon, so an empty url reaches the
            // loader unchanged.
            headImage = headImage + "?imageView2/1/w/90/h/90";
        }
        ImageLoader.displayThumbnail(headImage, shop_icon);
        shop_name.setText(shopModel.getTitle());//店铺名称
        // 主营行业
        if (!TextUtils.isEmpty(shopModel.getSummary())) {
            shop_business.setText(shopModel.getSummary());
            shop_business.setVisibility(View.VISIBLE);
        } else {
            shop_business.setVisibility(View.GONE);
        }
        //店铺地址
        person_shop_address.setText(shopModel.getLocation().getAddress());

        // At most five goods are shown per section, plus a "more" tile. For example, 8 supply
        // items give imageSize 5, and 3 give imageSize 3. A section with no items keeps its
        // container hidden.
        List<ImageItem> supplyImageList = shopModel.getGoods().getSupply().getItems();
        if (supplyImageList != null && supplyImageList.size() > 0) {
            int imageSize;
            if (supplyImageList.size() >= 5) {
                imageSize = 5;
            } else {
                imageSize = supplyImageList.size();
            }
            setSupplyAndPurchaseData(imageSize, supplyImageList, shopModel.getGoods().getSupply().getMoreUrl(), ll_shop_supply);
            rl_supply.setVisibility(View.VISIBLE);
        }

        List<ImageItem> purchaseImageList = shopModel.getGoods().getPurchase().getItems();
        if (purchaseImageList != null && purchaseImageList.size() > 0) {
            int imageSize;
            if (purchaseImageList.size() >= 5) {
                imageSize = 5;
            } else {
                imageSize = purchaseImageList.size();
            }
            setSupplyAndPurchaseData(imageSize, purchaseImageList, shopModel.getGoods().getPurchase().getMoreUrl(), ll_shop_purchase);
            rl_purchase.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 给供求信息控件设置数据
     *
     * @param size            模块的数量
     * @param imageList       模块内元素的集合
     * @param moreUrl         点击查看更多的链接
     * @param linearLayoutPut 父布局容器
     */
    private void setSupplyAndPurchaseData(int size, final List<ImageItem> imageList, final String moreUrl, LinearLayout linearLayoutPut) {
        // Runs size + 1 times. Indexes below size become goods tiles, and index 5 becomes the
        // "more" tile with moreUrl. With size 5 that gives five goods and one "more" tile. With
        // size 3, index 3 matches neither branch and its inflated view is not added.
        for (int i = 0; i < size + 1; i++) {
            View serviceTypeView = LayoutInflater.from(this).inflate(R.layout.fragment_shop_goods_item, null);
            final LinearLayout goodsItem = (LinearLayout) serviceTypeView.findViewById(R.id.ll_shop_goods_item);
            final RelativeLayout goodsImageLL = (RelativeLayout) serviceTypeView.findViewById(R.id.rl_shop_goods_image);
            final ImageView goodsImage = (ImageView) serviceTypeView.findViewById(R.id.iv_shop_goods_image);
            final TextView goodsName = (TextView) serviceTypeView.findViewById(R.id.tv_shop_goods_name);
            final TextView goodsDisCountInfo = (TextView) serviceTypeView.findViewById(R.id.tv_shop_goods_discount_info);

            // Each tile opens the url stored in its own tag: a goods url for normal tiles or
            // moreUrl for the last tile.
            goodsItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url = (String) goodsItem.getTag();
                    WebViewUtil.toWebViewActivity(url, mContext);
                }
            });
            //控件size适配 (LinearLayout----RelativeLayout----ImageView)
            if (i == 5) {//最后一个设置点击浏览更多按钮
                goodsImageLL.setBackgroundColor(ContextCompat.getColor(mContext, R.color.bg_common));
                goodsItem.setTag(moreUrl);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) goodsItem.getLayoutParams();
                params.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                params.rightMargin = DensityUtil.dip2px(10.0F);
                LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams) goodsImageLL.getLayoutParams();
                lParams.width = DensityUtil.dip2px(49.0F);
                lParams.height = DensityUtil.dip2px(90.0F);

                RelativeLayout.LayoutParams llParams = (RelativeLayout.LayoutParams) goodsImage.getLayoutParams();
                llParams.width = DensityUtil.dip2px(20.0F);
                llParams.height = DensityUtil.dip2px(20.0F);

                goodsItem.setLayoutParams(params);
                goodsImageLL.setLayoutParams(lParams);
                goodsImage.setLayoutParams(llParams);
                goodsImage.setImageResource(R.drawable.ic_see_more);
                goodsName.setText(mContext.getString(R.string.zlw_news_more));

                linearLayoutPut.addView(serviceTypeView);
            } else if (i < size) {//其他item设置商品数据
                goodsImageLL.setBackground(ContextCompat.getDrawable(mContext, R.drawable.bg_shop_goods_item));
                goodsItem.setTag(imageList.get(i).getUrl());

                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) goodsItem.getLayoutParams();
                params.width = DensityUtil.dip2px(91.0F);
                params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                params.rightMargin = DensityUtil.dip2px(5.0F);
                LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams) goodsImageLL.getLayoutParams();
                lParams.width = DensityUtil.dip2px(91.0F);
                lParams.height = DensityUtil.dip2px(91.0F);

                RelativeLayout.LayoutParams llParams = (RelativeLayout.LayoutParams) goodsImage.getLayoutParams();
                llParams.width = DensityUtil.dip2px(90.0F);
                llParams.height = DensityUtil.dip2px(90.0F);

                goodsItem.setLayoutParams(params);
                goodsImageLL.setLayoutParams(lParams);
                goodsImage.setLayoutParams(llParams);

                String imageGoods = imageList.get(i).getImage();
                if (!TextUtils.isEmpty(imageGoods)) {
                    // Same rule as the shop icon: the resize query is added only to non-empty
                    // image urls.
                    imageGoods = imageGoods + "?imageView2/1/w/180/h/180";
                }
                ImageLoader.displayThumbnail(imageGoods, goodsImage);
                goodsName.setText(imageList.get(i).getTitle());
                String goodsDiscountTips = imageList.get(i).getTips();
                if (!TextUtils.isEmpty(goodsDiscountTips)) {
                    goodsDisCountInfo.setVisibility(View.VISIBLE);
                    goodsDisCountInfo.setText(goodsDiscountTips);
                }

                linearLayoutPut.addView(serviceTypeView);
            }
        }
    }

    /**
     * Looks up the area name synchronously from the local area data and writes it directly into
     * the address field.
     */
    private void getAddress(String areaId) {
        AreaDal areaDal = AreaDal.create(this);
		String areaModel = areaDal.getAreaName(areaId);
		user_address.setText(areaModel);
	}

	// 添加好友
	private void addFriends() {
		// Accepts the pending request by its verify id with the remark from message 3002. Request
		// code 3 handles the reply, and addFriendsModel must be set.
		JsonObject attrsObj = new JsonObject();
		attrsObj.addProperty("verifyId", addFriendsModel.getaddfriends_verifyid());
		attrsObj.addProperty("verifyRemark", remarkName);
		httpPost(3, getString(R.string.progress_fasong), ResponseParser.buildRequest("006003", 1, attrsObj, null));
	}

    // 给他点赞
    private void sendPraise(String content) {
        // The network is checked again because the dialog can stay open after connectivity
        // changes. With neither archiveId available the request is sent without "toId".
        if (NetworkManager.getInstance().isAnyNetworkConnected()) {
            JsonObject attrsObj = new JsonObject();
            if (!TextUtils.isEmpty(archiveId)) {
                attrsObj.addProperty("toId", archiveId);
            } else if (contactsmodel != null && !TextUtils.isEmpty(contactsmodel.getArchiveId())) {
                attrsObj.addProperty("toId", contactsmodel.getArchiveId());
            }
            // isAnonymous is whatever message 3007 last set, or 0 if the checkbox was never
            // changed.
            attrsObj.addProperty("anonymous", isAnonymous);
            attrsObj.addProperty("remark", content);
            httpPost(7, getString(R.string.progress_fasong), ResponseParser.buildRequest("016001", 1, attrsObj, null));
            AppLog.info(String.valueOf(ResponseParser.buildRequest("016001", 1, attrsObj, null)));
        } else {
            ToastUtil.showToast(getResources().getString(R.string.net_error));
        }
    }

	// 加载用户头像
	private void LoadICO(String icopath) {
		// The head icon is loaded at 110 dp square with the default contact image as placeholder.
		ImageLoader.displayImage(icopath,R.drawable.contacts_user_default, CommonUtils.dipToPx(mContext, 110.0F),CommonUtils.dipToPx(mContext, 110.0F), user_icon);
	}

    //加载朋友圈背景图片
    private void loadBgImage(String icopath) {
        // The background falls back to the user_bg drawable.
        ImageLoader.displayImage(icopath, R.drawable.user_bg,user_bg);
    }

	// 显示大图
	private void ImageShow() {
		// Prefers mainUrl and falls back to headIcon. Nothing opens if the model is null or both
		// resolve to blank text. Both getters must return non-null strings.
		String strImageUri = "";

		if (contactsmodel != null) {
			if (!contactsmodel.getMainUrl().equals("")) {
				strImageUri = contactsmodel.getMainUrl();
			} else if (!contactsmodel.getHeadIcon().equals("")) {
				strImageUri = contactsmodel.getHeadIcon();
			}

			if (!strImageUri.trim().equals("")) {
				Intent intent = new Intent(mContext, ImageShowBigActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("imageUri", strImageUri);
				bundle.putString("type", "Contacts");
				intent.putExtras(bundle);
				mContext.startActivity(intent);
			}
		}
	}

	// 点击发送按钮
	private void sendmsg() {
        // A contact not yet joined ("0") is saved locally before the chat opens.
        if (contactsmodel != null &&
                !TextUtils.isEmpty(contactsmodel.getIsJoined()) &&
                contactsmodel.getIsJoined().equals("0")) {
            dal.saveContact(contactsmodel);
        }
        // The jid of the model is used before the intent jid. Either way the activity returns
        // RESULT_OK and finishes; if neither is available the button does nothing.
        Intent intent = new Intent(this, ChatActivity.class);
        if (contactsmodel != null && !TextUtils.isEmpty(contactsmodel.getJid())) {
            intent.putExtra("toJid", contactsmodel.getJid());
            startActivity(intent);
            Intent in = new Intent();
            setResult(RESULT_OK, in);
            finish();
        } else if (!TextUtils.isEmpty(jid)) {
            intent.putExtra("toJid", jid);
            startActivity(intent);
            Intent in = new Intent();
            setResult(RESULT_OK, in);
            finish();
        }
	}

	// 绑定下拉好友菜单选项按钮
	private void PopMenuListener() {
		// Handles popup choices of the function command type only; the remark editor result comes
		// back through onActivityResult.
		PopMenu_DAL.setOnMenuClickListener(new MenuClickListener() {

			@Override
			public boolean OnClick(String commandType, String commandName, String commandValue, String menuTitle) {
				// Each command value is compared on its own, so each known value starts exactly
				// one action. Delete and add-to-blacklist ask for confirmation first, and
				// remove-from-blacklist runs at once.
				if (commandType.equals(PopMenuCommandTypeEnum.function.toString())) {
                   if (commandValue.equals("删除")) {
                       DialogUtil.showConfirmDialog(mContext, R.string.delete_friend_text, R.string.confirm, R.string.cancel, new MaterialDialog.SingleButtonCallback() {
                           @Override
                           public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                               deletecontacts();// 删除好友
                           }
                       });
                   }
                   if (commandValue.equals("备注")) {
                       Intent in = new Intent(Contacts_UserInfo_V2.this, Contacts_Editor_Remark.class);
                       Bundle bundle = new Bundle();
                       bundle.putSerializable("contactsModle", contactsmodel);
                       in.putExtras(bundle);
                       // Opened with request code 0, but onActivityResult matches the editor's
                       // reply by result code 10302.
                       Contacts_UserInfo_V2.this.startActivityForResult(in, 0);
                   }
                   // 加入黑名单
                   if (commandValue.equals(PopMenuCommandEnum.addblack.toString())) {
                       DialogUtil.showConfirmDialog(mContext, R.string.add_black_tips, R.string.confirm, R.string.cancel,
                               new MaterialDialog.SingleButtonCallback() {
                                   @Override
                                   public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                       operationBlack(5, "014001", getString(R.string.progress_add));
                                   }
                               });
                   }
                   // 将用户从黑名单中移除
                   if (commandValue.equals(PopMenuCommandEnum.removeblack.toString())) {
                       operationBlack(6, "014002", getString(R.string.progress_add));
                   }
				}
				// Always reports the click as handled, whatever the command.
				return true;
			}
		});
	}

	// 删除好友
	private void deletecontacts() {
		// Request code 1 with operation "006004"; callback case 1 does the local cleanup and
		// closes the screen.
		if (contactsmodel != null && !TextUtils.isEmpty(contactsmodel.getArchiveId())) {
            String tip = getString(R.string.progress_shanchu);
            setNetQuest("006004", 1, tip, contactsmodel.getArchiveId());
		}
	}

	/**
	 * Despite the names, id is the operation code placed in the request body and code is the
	 * request code that networkCallBack switches on. For example, ("006001", 2, ...) is handled by
	 * case 2.
	 */
	private void setNetQuest(String id, int code, String tip, String archiveId) {
        JsonObject attrsObj = new JsonObject();
        attrsObj.addProperty("archiveId", archiveId);
        httpPost(code, tip, ResponseParser.buildRequest(id, 1, attrsObj, null));
        AppLog.info(String.valueOf(ResponseParser.buildRequest(id, 1, attrsObj, null)));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Switches on the result code, not the request code. 10302 carries the edited remark name;
		// an empty remark hides the label and clears the model's remark.
		switch (resultCode) {
			case 10302:
				returnRemarkName = data.getStringExtra("remarkName");
				if (returnRemarkName != null && !returnRemarkName.equals("")) {
					beizhu_name.setVisibility(View.VISIBLE);
					beizhu_name.setText("备注名:" + returnRemarkName);
					contactsmodel.setRemarkName(returnRemarkName);
				} else {
					beizhu_name.setVisibility(View.GONE);
					beizhu_name.setText("");
					contactsmodel.setRemarkName("");
				}

				// Tells contact lists to refresh after the remark change; contactsmodel must be
				// non-null here.
				Intent in = new Intent("com.nxin.zlw.Contacts_Broadcast");
				in.putExtra("com.oatong.v2.contacts", "contacts_colleague_change");
				sendBroadcast(in);
				break;
			default:
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	// 返回时设置回传结果
	private void resultActivity() {
		// Builds the result intents: the message position, the friend-request position with head
		// icon, the remark name when changed, and the contact list position with icon and
		// nickname. Both exit paths call finish() right after this.
		Intent it = new Intent();
		it.putExtra("position", position);
		setResult(10201, it);
		Intent in = new Intent();
		in.putExtra("position", addPosition);
		if (contactsmodel != null) {
            in.putExtra("imageUrl", contactsmodel.getHeadIcon());
        }
		setResult(202, in);
		if (returnRemarkName != null && !returnRemarkName.equals("")) {
			Intent into = new Intent();
			into.putExtra("remarkName", returnRemarkName);
			setResult(203, into);
		}

		Intent ConstantIntent = new Intent();
		ConstantIntent.putExtra("position", contacts_position);
		if (contactsmodel != null) {
            ConstantIntent.putExtra("imageUrl", contactsmodel.getHeadIcon());
            ConstantIntent.putExtra("nickName", contactsmodel.getNickName());
        }
		setResult(10301, ConstantIntent);
	}

	/**
	 * 按物理按键 触发的事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key goes through the same result path as the title bar back button and consumes
		// the event; other keys fall through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			resultActivity();
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void networkCallBack(ResponseWrapper message) {
		// Request codes: 1 delete friend, 2 send request, 3 accept request, 4 profile load, 5 and
		// 6 blacklist add and remove, 7 praise, 8 praise status. Every case checks response code 0
		// for success.
		switch (message.requestCode) {
			case 1:// 删除好友
				// Removes the friend everywhere it is kept locally: cache, labels, contact table,
				// chat list and verification list. It then notifies listeners, returns 230 with
				// addPosition and closes the card.
				if (message.response.code == 0) {
					ContactsCache.getInstance().removeByArchiveId(contactsmodel.getArchiveId());
					contacts_lable_manger.deleteByContactArchiveId(contactsmodel.getArchiveId());
					ContactsManager.getInstance().deleteByArchiveId(contactsmodel.getArchiveId());
					String fromUser = LoginConfigStore.loadLoginConfig().getJID();
					ChatMessageListManager.getInstance().deleteChatList(fromUser, contactsmodel.getJid());//删除用户 也要把聊天列表中删除
					// 同时删除验证消息列表数据
					AddFriendsDao.getInstance().deleteByFromArchiveId(contactsmodel.getArchiveId());
					EventBroadcaster.sendDeleteChatMessageListEvent();
					BroadcastManager.sendDelFriendBroadcast(GlobalApplication.globalContext);
					EventBus.getDefault().post(new ContactsEvent("", "", new Date(), 0, null));
					Intent in = new Intent("com.nxin.zlw.Contacts_Broadcast");//发送广播让联系人直接删除
					in.putExtra("com.oatong.v2.contacts", "contacts_customer_change");
					in.putExtra("contacts_position", contacts_position);
					sendBroadcast(in);
					// Result 230 lets the caller remove the row at addPosition as well.
					Intent intentResult2 = new Intent();
					intentResult2.putExtra("position", addPosition);
					setResult(230, intentResult2);//同时退出
					this.finish();
				} else {
					ToastUtil.showLongToast(message.response.message);
				}
				break;
			case 2:// 发送好友请求
				if (message.response.code == 0) {
					JsonObject jsonArras = message.response.attrs;
					// attrs must contain "isPass". "true" means the server added the friend
					// without verification; any other non-empty value needs a verification
					// request.
					String ispass = jsonArras.get("isPass").getAsString();
					if (!TextUtils.isEmpty(ispass)) {
						// 是否验证通过
						if (ispass.equals("true")) {// true 真通过
							// The joined flag is saved locally before the broadcast so lists that
							// reload on the broadcast already see the friend. The profile is then
							// reloaded for the new state.
							contactsmodel.setIsJoined("1");
							ContactsManager.getInstance().saveContact(contactsmodel);
							Intent intent2 = new Intent("com.nxin.zlw.Contacts_Broadcast");
							intent2.putExtra("com.oatong.v2.contacts", "contacts_customer_change");
							sendBroadcast(intent2);
							contacts_user_info_sendmsg.setText(getString(R.string.con_with_chat));
							contacts_user_info_sendmsg.setVisibility(View.VISIBLE);
							contacts_user_info_addcontacts.setVisibility(View.GONE);
							getNetContacts();
						} else {
							// 需要验证 给申请页面传值
							Intent intentTo = new Intent(this, AddFriendsVerification.class);
							// The verification screen receives the archive id under the extra key
							// "archiveld".
							intentTo.putExtra("archiveld", contactsmodel.getArchiveId());
							startActivity(intentTo);
						}
					}
				} else {
					ToastUtil.showToast(message.response.message);
				}
				break;
			case 3:// 接收添加好友
				// The remark label is updated only when a remark was entered; the profile is
				// reloaded and the verify event carries addPosition for the request list.
				if (message.response.code == 0) {
					ToastUtil.showToast("添加成功!");
					if (remarkName != null && !remarkName.equals("")) {
						beizhu_name.setText("备注名:" + remarkName);
					}
					contacts_user_info_sendmsg.setText("与TA聊天");
					contacts_user_info_sendmsg.setVisibility(View.VISIBLE);
					contacts_user_info_addcontacts.setVisibility(View.GONE);
					getNetContacts();
					EventBroadcaster.sendChatMessageVerifyEvent(addPosition);
				} else {
					ToastUtil.showToast(message.response.message);
				}
				break;
			case 4: {
                // domains must hold userInfo, commonFriends and shop objects and a func array,
                // because each is read by key before any null check.
                if (message.response.code == 0) {
                    JsonObject domain = message.response.domains;
                    JsonObject userObject = domain.get("userInfo").getAsJsonObject();
                    JsonObject commonFriendObject = domain.get("commonFriends").getAsJsonObject();
                    JsonObject shopObject = domain.get("shop").getAsJsonObject();
                    JsonArray funcArray = domain.get("func").getAsJsonArray();

                    if (userObject != null) {
                        // The server model replaces the local one, the praise count comes only
                        // from here, and the model is written back to the local contact table.
                        contactsmodel = JsonUtil.fromJson(userObject.toString(), Contacts_Model.class);
                        text_praise.setText(contactsmodel.getPraiseNum());
                        setUserInfo();
                        ChatRoomMemberManager.getInstance().updateHeadIco(contactsmodel.getJid(), contactsmodel.getHeadIcon());
                        dal.insertContact(contactsmodel); // 保存联系人信息
                    }

                    //显示共同好友头像
                    if (commonFriendObject != null) {
                        // Shows at most six icons and never more than the icons array holds. For
                        // example, count 9 with 4 icons shows 4 icons and the text "9位共同好友". The
                        // row stays hidden when count is 0.
                        int commonCount = commonFriendObject.getAsJsonPrimitive("count").getAsInt();
                        if (commonCount > 0) {
                            JsonArray commonFriendArray = commonFriendObject.getAsJsonArray("icons");
                            int size;
                            if (commonCount >= 6) {
                                size = 6;
                            } else {
                                size = commonCount;
                            }
                            if (commonFriendArray.size() < size) {
                                size = commonFriendArray.size();
                            }
                            common_friends_icon.removeAllViews();
                            for (int index = 0; index < size; index++) {
                                ImageView iconView = new ImageView(mContext);
                                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DensityUtil.dip2px(mContext, 30), DensityUtil.dip2px(mContext, 30));
                                lp.setMargins(DensityUtil.dip2px(mContext, 5), 0, 0, 0);
                                iconView.setLayoutParams(lp);
                                common_friends_icon.addView(iconView);
                                String commonIconUrl;
                                // A JSON null icon becomes an empty url; only real urls get the
                                // resize query.
                                if (commonFriendArray.get(index).isJsonNull()) {
                                    commonIconUrl = "";
                                } else {
                                    commonIconUrl = commonFriendArray.get(index).getAsString();
                                    commonIconUrl = commonIconUrl + "?imageView2/1/w/90/h/90";
                                }
                                ImageLoader.displayThumbnail(commonIconUrl, R.drawable.contacts_user_default, iconView);
                            }
                            common_friends_text.setText(commonCount + "位共同好友");
                            rl_common_friends.setVisibility(View.VISIBLE);
                        }
                    }

                    //显示个人店铺
                    if (shopObject != null && shopObject.has("url") && shopObject.get("url").getAsString() != null){
                        // The shop row appears only when the shop object has a url; setShopData
                        // then fills the views and the supply and purchase sections.
                        rl_person_shop.setVisibility(View.VISIBLE);
                        shopModel = JsonUtil.fromJson(shopObject.toString(), PersonShopModel.class);
                        setShopData();
                    }

                    //显示功能模块数据
                    if (funcArray != null && funcArray.size() > 0) {
                        // Each item must have title, image and url strings; the list replaces the
                        // adapter's data in one setList call.
                        List<ImageItem> funcList = new ArrayList<>();
                        for (int index = 0; index < funcArray.size(); index++){
                            ImageItem item = new ImageItem();
                            item.setTitle(funcArray.get(index).getAsJsonObject().get("title").getAsString());
                            item.setImage(funcArray.get(index).getAsJsonObject().get("image").getAsString());
                            item.setUrl(funcArray.get(index).getAsJsonObject().get("url").getAsString());
                            funcList.add(item);
                        }
                        funcAdapter.setList(funcList);
                    } else {
                        // An empty or missing func array hides the whole grid instead of leaving
                        // empty space.
                        grid_func.setVisibility(View.GONE);
                    }
                } else {
                    ToastUtil.showToast(message.response.message);
                }
            }
            break;
			case 5:// 添加黑名单
				if (message.response.code == 0) {
					// Success marks the model as blacklisted, hides both buttons and copies name,
					// icon, jid and spelling into the local blacklist table.
					this.black.setVisibility(View.VISIBLE);
					contactsmodel.setIsBlack("1");
					contacts_user_info_addcontacts.setVisibility(View.GONE);
					contacts_user_info_sendmsg.setVisibility(View.GONE);
					BlacklistModel blacklistModel = new BlacklistModel();//插入黑名单数据
					blacklistModel.setBlacklist_archiveId(contactsmodel.getArchiveId());
					blacklistModel.setBlacklist_headico(contactsmodel.getHeadIcon());
					blacklistModel.setBlacklist_jid(contactsmodel.getJid());
					blacklistModel.setBlacklist_nickName(contactsmodel.getNickName());
					blacklistModel.setBlacklist_Pinying(contactsmodel.getFullSpell());
					BlacklistManager.getInstance().insert(blacklistModel);
				} else {
					ToastUtil.showToast(message.response.message);
				}
				break;
			case 6:// 移除黑名单
				// Success reverses case 5: both buttons return and the local blacklist row is
				// deleted. A failure shows nothing.
				if (message.response.code == 0) {
					this.black.setVisibility(View.GONE);
					contactsmodel.setIsBlack("0");
					contacts_user_info_addcontacts.setVisibility(View.VISIBLE);
					contacts_user_info_sendmsg.setVisibility(View.VISIBLE);
					BlacklistManager.getInstance().deleteByArchiveId(contactsmodel.getArchiveId());
				}
				break;
            case 7:
                // After a successful praise isCan is cleared, the liked icon is set and the count
                // is shown one higher. For example, a praise number of "12" shows 13. The model's
                // praise number itself is not changed.
                if (message.response.code == 0) {
                    isCan = false;
                    Drawable leftDrawable = ContextCompat.getDrawable(this, R.drawable.ic_yizan);
                    leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(), leftDrawable.getMinimumHeight());
                    text_praise.setCompoundDrawables(leftDrawable, null, null, null);
                    if (contactsmodel != null && !TextUtils.isEmpty(contactsmodel.getPraiseNum())) {
                        text_praise.setText("" + (Integer.parseInt(contactsmodel.getPraiseNum()) + 1));
                    }
                } else {
                    ToastUtil.showToast(message.response.message);
                }
                break;
            case 8:
                // attrs must contain the booleans canPraise and isPraised. The first controls
                // whether the praise dialog opens, and the second picks the liked or not-liked
                // icon. A failure leaves isCan true.
                if (message.response.code == 0) {
                    JsonObject atter = message.response.attrs;
                    isCan = atter.get("canPraise").getAsBoolean();//是否可以点赞
                    boolean isPraised = atter.get("isPraised").getAsBoolean();//是否已经点过赞
                    if (isPraised){
                        Drawable leftDrawable = ContextCompat.getDrawable(this, R.drawable.ic_yizan);
                        leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(), leftDrawable.getMinimumHeight());
                        text_praise.setCompoundDrawables(leftDrawable, null, null, null);
                    }else {
                        Drawable leftDrawable = ContextCompat.getDrawable(this, R.drawable.ic_nozan);
                        leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(), leftDrawable.getMinimumHeight());
                        text_praise.setCompoundDrawables(leftDrawable, null, null, null);
                    }
                }
                break;
		}
	}

	/**
	 * Grid adapter for the function items. It inflates a fresh cell for each position and stores
	 * the ImageItem in the text view's tag for the grid click listener.
	 */
	public class FunctionAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private List<ImageItem> list; // 列表数据源

		public FunctionAdapter(Context ctx, List<ImageItem> list) {
			mInflater = LayoutInflater.from(ctx);
			this.list = list;
		}

		/**
		 * Replaces the list reference, not its contents, then redraws the grid.
		 */
		public void setList(List<ImageItem> list) {
			this.list = list;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageItem imageItem = list.get(position);
			// convertView is not used, so each call inflates a new cell.
			View view = mInflater.inflate( R.layout.contact_userinfo_grid, null);
			TextView textview = (TextView) view.findViewById(R.id.textview);
			ImageView icon = (ImageView) view.findViewById(R.id.icon);

            textview.setText(imageItem.getTitle());
            // Icons are 36 dp square with a placeholder drawable while loading.
            ImageLoader.displayImage(imageItem.getImage(), R.drawable.public_account_test_ico, 5, DensityUtil.dip2px(36.0F), DensityUtil.dip2px(36.0F), icon);
            // This tag is the only link from a tapped cell back to its item, and the grid click
            // listener depends on it.
            textview.setTag(imageItem);

			return view;
		}

	}
}
