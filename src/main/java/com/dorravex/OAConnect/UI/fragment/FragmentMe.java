/*
 * Builds and drives the signed-in user's profile screen: a cover image, avatar, nickname, praise
 * and points counts, a grid of followed public accounts, and many entry rows that open web pages
 * or other screens. The view is inflated once and reused; onResume and onHiddenChanged re-request
 * user info and the counts, and handleMessage2 receives those replies by request code (1 user
 * info, 2 counts, 5 account deletion). The grid is rebuilt from the local public-account store by
 * loadPublicAccounts, which broadcasts, EventBus events, activity results and the deletion reply
 * all call. Login state is read fresh from LoginConfigStore through getLoginConfig, and most
 * entries send a signed-out user to gotoLogin instead.
 */
package com.dorravex.OAConnect.UI.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.dorravex.OAConnect.Adapter.FuncGridAdapter;
import com.dorravex.OAConnect.Data.config.AppConfig;
import com.dorravex.OAConnect.Data.config.ServerConfig;
import com.dorravex.OAConnect.Manager.business.AccountBusiness;
import com.dorravex.OAConnect.Manager.business.BusinessLabelManager;
import com.dorravex.OAConnect.Manager.bll.events.EventPublisher;
import com.dorravex.OAConnect.Manager.bll.label.NetLabelManager;
import com.dorravex.OAConnect.Manager.bll.label.UserLabelManager;
import com.dorravex.OAConnect.Manager.chatroom.LoginConfigStore;
import com.dorravex.OAConnect.Manager.chatroom.PublicAccountDAL;
import com.dorravex.OAConnect.Manager.chatroom.VersionDAL;
import com.dorravex.OAConnect.Model.FuncBean;
import com.dorravex.OAConnect.Model.LoginConfig;
import com.dorravex.OAConnect.Model.PublicAccountModel;
import com.dorravex.OAConnect.Model.System_Config_Model;
import com.dorravex.OAConnect.Model.UserInfo;
import com.dorravex.OAConnect.Model.eventbus.domain.MsgEvent;
import com.dorravex.OAConnect.Model.eventbus.domain.DefaultMsgEvent;
import com.dorravex.OAConnect.Model.eventbus.domain.SimpleMsgEvent;
import com.dorravex.OAConnect.Model.eventbus.domain.im.UpdatePublicAccountEvent;
import com.dorravex.OAConnect.Model.label.LabelModel;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.UI.IM.PublicChatActivity;
import com.dorravex.OAConnect.UI.LauncherSwitchActivity;
import com.dorravex.OAConnect.UI.MyAppActivity;
import com.dorravex.OAConnect.UI.NoAttentionPublic.NoAttentionPublicActivity;
import com.dorravex.OAConnect.UI.ServiceSortActivity;
import com.dorravex.OAConnect.UI.ShakeActivity;
import com.dorravex.OAConnect.UI.WebViewActivity;
import com.dorravex.OAConnect.UI.circle.CircleMyPostListActivity;
import com.dorravex.OAConnect.UI.collect.CollectActivity;
import com.dorravex.OAConnect.UI.fragment.circle.BaseFragmentMain;
import com.dorravex.OAConnect.UI.fragment.image.CoverImageFragment;
import com.dorravex.OAConnect.UI.label.IndustryLabelActivity;
import com.dorravex.OAConnect.UI.me.Me_All_Setting;
import com.dorravex.OAConnect.UI.me.Me_UserInfo_V2;
import com.dorravex.OAConnect.UI.me.MyPraiseListActivity;
import com.dorravex.OAConnect.UI.me.UserPerfectInfoActivity;
import com.dorravex.OAConnect.UI.server.ServiceDetailsActivity;
import com.dorravex.OAConnect.Util.AppLog;
import com.dorravex.OAConnect.Util.CommonUtils;
import com.dorravex.OAConnect.Util.DeviceUtil;
import com.dorravex.OAConnect.Util.FileUtil;
import com.dorravex.OAConnect.Util.ImageUtil;
import com.dorravex.OAConnect.Util.PrefUtil;
import com.dorravex.OAConnect.Util.ToastUtil;
import com.dorravex.OAConnect.Util.UserInfoChecker;
import com.dorravex.OAConnect.Util.image.BitmapUtil;
import com.dorravex.OAConnect.Util.image.ImageLoader;
import com.dorravex.OAConnect.net.ResponseParser;
import com.dorravex.OAConnect.net.ResponseWrapper;
import com.dorravex.OAConnect.thirdparty.DialogUtil;
import com.dorravex.OAConnect.view.ScrollGridView;
import com.dorravex.OAConnect.view.dialog.ActionDialog;
import com.dorravex.OAConnect.view.dialog.PerfectInfoDialog;
import com.dorravex.OAConnect.view.dialog.QrCodeDialog;
import com.dorravex.System.System_ConfigManager;
import com.google.gson.JsonObject;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FragmentMe extends BaseFragmentMain implements View.OnClickListener
{
	private TextView userName; // 用户名称
	private TextView zanNumber; // 获赞数量
	private TextView jfNumber; // 积分数量

	private LinearLayout jifengLayout;
	private LinearLayout zanLayout;

	private RelativeLayout barRightLayout;

	private ScrollGridView gridView; // 常用grid
	private ImageView userPhoto;// 头像

	private ImageView coverImage;
	/**
	 * Cached cover image reused by refreshUserView so the file or network load happens only until
	 * one bitmap is held; replaced when a cover-change event arrives.
	 */
	private Bitmap coverBitmap;

	private FrameLayout userLayout;
	private LinearLayout qianDaoLayout;
	private RelativeLayout qrcodeButton;
	private RelativeLayout shakeIcon;
	private RelativeLayout ewmIcon;
	private LinearLayout fwLayout;// 服务
	private LinearLayout shopLayout;//网上商店
	private LinearLayout gqLayout; // 供求
	private LinearLayout yyyLayout; // 一业一群
	private LinearLayout tjylLayout; // 推荐有利
	private LinearLayout wtgLayout; // 我推广
	private LinearLayout yjfkLayout; // 意见反馈
	private RelativeLayout perfectInfoLayout;

	private ImageView jfscIcon; // 积分商城
	private ImageView qbIcon; // 钱包
	private ImageView nfbIcon; // 农付宝
	private ImageView nxdIcon; // 小贷
	private ImageView bxIcon; // 保险
	private ImageView userLevelIcon; // 用户等级

	private LinearLayout emptyLayout;// 空布局
	private RelativeLayout changyongLayout;//常用标签
	private LinearLayout tzLayout;
	private LinearLayout scLayout;
	/**
	 * Grid position highlighted during a long press; -1 means nothing is highlighted and is
	 * restored when the action dialog is dismissed.
	 */
	private int selectedPosition = -1;
	/**
	 * Item chosen by the last long press; the shortcut, settings and delete actions and the
	 * request-code 5 reply all read it, and dismissing the dialog does not clear it.
	 */
	private FuncBean selectedFunc;
	/**
	 * Items shown in the grid, in store order, followed by one trailing "add" entry whenever at
	 * least one account exists; the adapter holds this same list, so changes need
	 * notifyDataSetChanged.
	 */
	private ArrayList<FuncBean> funcList;
	private FuncGridAdapter funcAdapter;
	private ActionDialog funcDialog;
	private QrCodeDialog qrCodeDialog;
	/**
	 * Cached login data, re-read from the store by the refresh methods and by the user-info reply
	 * before use, because other screens save newer copies.
	 */
	private LoginConfig loginConfig;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The root view survives view recreation, so receivers, views, listeners and EventBus
		// registration are set up only on the first call; registering twice with EventBus or the
		// receiver would deliver every event twice.
		if (rootView == null)
		{
			rootView = inflater.inflate(R.layout.fragment_me, container, false);
			loginConfig = getLoginConfig();

			// 注册广播接收器
			registerReceivers();

			initViews();
			refreshLoginState();
			setClickListeners();

			AppLog.info(getPageName() + "----onCreateView---");
			if (isLoggedIn())
			{
				refreshUserView();
			}
			EventBus.getDefault().register(this);
		}
		// Runs on every call, including when the cached root view is returned.
		onViewReady();

		return rootView;
	}

	/**
	 * 在此请求网络数据 and 更新视图
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		AppLog.info(getPageName() + "----onResume---");
		// Counts (request code 2) are only fetched when signed in; requestUserInfo does its own
		// login check.
		requestUserInfo();
		if (isLoggedIn())
			sendPost(2, "", ResponseParser.buildRequest("020010", 2, null, null));
	}

	@Override
	public void onHiddenChanged(boolean hidden)
	{
		super.onHiddenChanged(hidden);
		AppLog.info(getPageName() + "----onHiddenChanged---" + hidden);
		// Showing the fragment again refreshes user info; hiding it does nothing.
		if (!hidden)
			requestUserInfo();
	}

	/**
	 * Reacts to profile and account broadcasts from other screens; the two account actions both
	 * rebuild the grid from the store, which already reflects the add or cancel.
	 */
	BroadcastReceiver userReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if (action != null)
			{
				if (action.equals("com.nxin.zlw.UserInfo_Broadcast"))
				{
					refreshUserView();
				}
				if (action.equals(AppConfig.UPDATE_NICKNAME_ACTION))
				{// 更新昵称
					// Reads the nickname straight from the store because the cached loginConfig
					// may predate the rename.
					userName.setText(LoginConfigStore.loadLoginConfig().getNickname());
				}

				// 删除公众账号
				if ("com.nxin.zlw.cancel_account".equals(intent.getAction()))
				{
					loadPublicAccounts();
				}
				// 添加公众账号
				else if ("com.nxin.zlw.add_account".equals(intent.getAction()))
				{
					loadPublicAccounts();
				}
			}
		}
	};

	/**
	 * Registered on the host activity, so the matching unregister in onDestroy must use the same
	 * activity.
	 */
	public void registerReceivers()
	{
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.nxin.zlw.UserInfo_Broadcast");
		filter.addAction(AppConfig.UPDATE_NICKNAME_ACTION);
		filter.addAction("com.nxin.zlw.cancel_account");
		filter.addAction("com.nxin.zlw.add_account");
		hostActivity.registerReceiver(userReceiver, filter);
	}

	private void initViews()
	{
		userLayout = (FrameLayout) rootView.findViewById(R.id.me_user_layout);
		coverImage = (ImageView) rootView.findViewById(R.id.iv_me_cover_image);
		qrcodeButton = (RelativeLayout) rootView.findViewById(R.id.btn_qrcode);
		shakeIcon = (RelativeLayout) rootView.findViewById(R.id.me_shake_icon);
		ewmIcon = (RelativeLayout) rootView.findViewById(R.id.me_ewm_icon);
		userPhoto = (ImageView) rootView.findViewById(R.id.me_user_photo);
		userName = (TextView) rootView.findViewById(R.id.me_user_name);
		jifengLayout = (LinearLayout) rootView.findViewById(R.id.me_jifeng_layout);
		zanLayout = (LinearLayout) rootView.findViewById(R.id.me_zan_layout);
		qianDaoLayout = (LinearLayout) rootView.findViewById(R.id.qian_dao_layout);
		perfectInfoLayout = (RelativeLayout) rootView.findViewById(R.id.rl_me_perfect_info);
		tzLayout = (LinearLayout) rootView.findViewById(R.id.me_tz_layout);

		shopLayout = (LinearLayout) rootView.findViewById(R.id.me_shop_layout);
		fwLayout = (LinearLayout) rootView.findViewById(R.id.me_fw_layout);
		gqLayout = (LinearLayout) rootView.findViewById(R.id.me_gq_layout);
		scLayout = (LinearLayout) rootView.findViewById(R.id.me_sc_layout);
		yyyLayout = (LinearLayout) rootView.findViewById(R.id.me_yyy_layout);// 一业一群
		tjylLayout = (LinearLayout) rootView.findViewById(R.id.me_tjyl_layout);
		wtgLayout = (LinearLayout) rootView.findViewById(R.id.me_wtg_layout);
		yjfkLayout = (LinearLayout) rootView.findViewById(R.id.me_yjfk_layout);

		emptyLayout = (LinearLayout) rootView.findViewById(R.id.me_empty1_layout);

		jfscIcon = (ImageView) rootView.findViewById(R.id.me_jfsc);
		qbIcon = (ImageView) rootView.findViewById(R.id.me_qb);
		nfbIcon = (ImageView) rootView.findViewById(R.id.me_nfb);
		nxdIcon = (ImageView) rootView.findViewById(R.id.me_nxd);
		userLevelIcon = (ImageView) rootView.findViewById(R.id.iv_user_level);// 用户等级

		zanNumber = (TextView) rootView.findViewById(R.id.zan_number);
		jfNumber = (TextView) rootView.findViewById(R.id.jf_number);

		barRightLayout = (RelativeLayout) rootView.findViewById(R.id.bar_right);
		changyongLayout = (RelativeLayout) rootView.findViewById(R.id.changyong_layout);
		gridView = (ScrollGridView) rootView.findViewById(R.id.gridview);

		// The adapter is created with the empty list here; loadPublicAccounts later fills that
		// same list instance rather than replacing it.
		funcList = new ArrayList<>();
		funcAdapter = new FuncGridAdapter(hostActivity, funcList);
		gridView.setAdapter(funcAdapter);

		bxIcon = (ImageView) rootView.findViewById(R.id.me_bx);

		// In the test environment the industry-group entry appears only when the user's level-2
		// label is known, or the level-1 label is known and has children; otherwise the
		// placeholder takes its slot. Outside test it is always shown.
		if (DeviceUtil.isTestEnvironment())
		{
			// 有二级标签，或一级标签下有子标签时显示一业一群，否则显示空布局
			String level2 = UserLabelManager.loadUserLabel().getLevel2() + "";

			LabelModel level2LabelModel = NetLabelManager.findLabelModel(level2, 2);

			if (null != level2LabelModel)
			{
				yyyLayout.setVisibility(View.VISIBLE);
				emptyLayout.setVisibility(View.GONE);
			}
			else
			{
				String level1 = UserLabelManager.loadUserLabel().getLevel1() + "";
				LabelModel level1LabelModel = NetLabelManager.findLabelModel(level1, 1);
				if (null != level1LabelModel)
				{
					if (level1LabelModel.getChildren().size() > 0)
					{
						yyyLayout.setVisibility(View.VISIBLE);
						emptyLayout.setVisibility(View.GONE);
					}
					else
					{
						yyyLayout.setVisibility(View.GONE);
						emptyLayout.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					yyyLayout.setVisibility(View.GONE);
					emptyLayout.setVisibility(View.VISIBLE);
				}
			}

		}
		else
		{
			yyyLayout.setVisibility(View.VISIBLE);
			emptyLayout.setVisibility(View.GONE);
		}

	}

	/**
	 * Signed-out users see the sections hidden and a tap-to-login prompt in place of the nickname.
	 */
	private void refreshLoginState()
	{
		if (isLoggedIn())
		{
			setSectionVisibility(View.VISIBLE);
		}
		else
		{
			setSectionVisibility(View.GONE);
			userName.setText("点击登录");
		}
	}

	/**
	 * Hides or shows every section that needs a signed-in user, always as one group.
	 */
	private void setSectionVisibility(int visivity)
	{
		zanLayout.setVisibility(visivity);
		ewmIcon.setVisibility(visivity);
		shakeIcon.setVisibility(visivity);
		jifengLayout.setVisibility(visivity);
		changyongLayout.setVisibility(visivity);
		gridView.setVisibility(visivity);
		qianDaoLayout.setVisibility(visivity);
	}

	private void setClickListeners()
	{
		userLayout.setOnClickListener(this);
		qrcodeButton.setOnClickListener(this);
		shakeIcon.setOnClickListener(this);
		ewmIcon.setOnClickListener(this);
		userPhoto.setOnClickListener(this);
		userName.setOnClickListener(this);
		jifengLayout.setOnClickListener(this);
		zanLayout.setOnClickListener(this);
		qianDaoLayout.setOnClickListener(this);
		perfectInfoLayout.setOnClickListener(this);
		tzLayout.setOnClickListener(this);
		fwLayout.setOnClickListener(this);
		gqLayout.setOnClickListener(this);
		shopLayout.setOnClickListener(this);
		scLayout.setOnClickListener(this);
		yyyLayout.setOnClickListener(this);
		tjylLayout.setOnClickListener(this);
		wtgLayout.setOnClickListener(this);
		yjfkLayout.setOnClickListener(this);
		jfscIcon.setOnClickListener(this);
		nxdIcon.setOnClickListener(this);
		nfbIcon.setOnClickListener(this);
		qbIcon.setOnClickListener(this);
		bxIcon.setOnClickListener(this);
		userLevelIcon.setOnClickListener(this);

		// Opens the list of public accounts with origin marker "0".
		barRightLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				Intent intent = new Intent(hostActivity, NoAttentionPublicActivity.class);
				intent.putExtra("from", "0");
				startActivity(intent);
			}
		});

		gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View view, int position, long id)
			{
				// The last grid item is the "add" entry, so it is excluded; with three accounts
				// the list has four items and only positions 0 to 2 open the action dialog.
				if (position != funcList.size() - 1)
				{// 不能长按'添加'按钮
					selectedPosition = position;
					TextView textview = (TextView) view.findViewById(R.id.textview);
					// Each grid cell's text view carries its FuncBean as a tag, set by the
					// adapter.
					selectedFunc = (FuncBean) textview.getTag();

					// The first flag follows the account's isforce value being 1; the dialog
					// reports the tapped action as index 0 settings, 1 send to home screen, 2
					// delete.
					funcDialog = new ActionDialog(hostActivity, selectedFunc.isforce == 1, false, false, new ActionDialog.OnActionClickListener()
					{
						@Override
						public void onActionClick(int btnPos)
						{
							switch (btnPos)
							{
								case 0: // 设置
									Intent intent = new Intent(hostActivity, ServiceSortActivity.class);
									intent.putExtra("i1", selectedFunc.accountid);
									// Request code 100 returns to onActivityResult, which may
									// rebuild the grid.
									startActivityForResult(intent, 100);
									break;

								case 1: // 发送
									// If a shortcut with this title already exists only the
									// success toast is shown; otherwise the icon is loaded first
									// and the shortcut is created once the bitmap arrives. With an
									// empty icon path nothing happens.
									if (!ImageUtil.hasShortcut(hostActivity, selectedFunc.title))
									{
										if (!TextUtils.isEmpty(selectedFunc.iconPath))
										{
											ImageLoader.loadBitmap(hostActivity, selectedFunc.iconPath, new SimpleTarget<Bitmap>()
											{
												@Override
												public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation)
												{
													createShortcut(bitmap);
												}
											});
										}
									}
									else
									{
										ToastUtil.showText(String.format(getString(R.string.service_send_success), selectedFunc.title));
									}
									break;

								case 2: // 删除
									DialogUtil.showConfirmDialog(hostActivity, String.format(getString(R.string.dialog_cancel_public), selectedFunc.title), R
											.string.confirm, R.string.cancel, new MaterialDialog.SingleButtonCallback()
									{
										@Override
										public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which)
										{
											JsonObject attrsObj = new JsonObject();
											attrsObj.addProperty("accountId", selectedFunc.accountid);

											// Request code 5 is handled in handleMessage2, which
											// deletes the account locally only after the server
											// reports success.
											sendPost(5, getString(R.string.progress_shanchu),
													ResponseParser.buildRequest("007004", 1, attrsObj, null));
										}
									});
									break;
							}
						}

					});

					funcDialog.show();
					// Set after show; resetting the highlight here keeps the adapter from leaving
					// a stale selection after any way of closing the dialog.
					funcDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
					{
						@Override
						public void onDismiss(DialogInterface dialog)
						{
							selectedPosition = -1;
							funcAdapter.setSelectedPosition(selectedPosition);
						}
					});
					// Highlights the pressed cell while the dialog is open.
					funcAdapter.setSelectedPosition(selectedPosition);
				}
				// Returning true consumes the long press so the normal item click does not also
				// fire.
				return true;
			}
		});

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				TextView textview = (TextView) view.findViewById(R.id.textview);
				FuncBean bean = (FuncBean) textview.getTag();
				// Type 0 items are plain functions (the "add" entry, matched by its title, or a
				// web service); other types are public accounts opened in chat.
				if (bean.type == 0)
				{// 简单功能
					if (bean.title.equals(getString(R.string.home_func_tjgd)))
					{// 添加公众号菜单
						Intent intent = new Intent(hostActivity, MyAppActivity.class);
						startActivity(intent);
					}
					else
					{
						Intent intent = new Intent(hostActivity, WebViewActivity.class);
						intent.putExtra("url", bean.serviceUrl);
						intent.putExtra("from", 3);
						intent.putExtra("i9", bean.attachMenu);
						startActivity(intent);
					}
				}
				else
				{// 公众账号聊天
					// An account missing from the local store is dropped from the grid on tap
					// instead of opening chat.
					if (PublicAccountDAL.getInstance().existsAccountId(bean.accountid))
					{
						Intent intent = new Intent(hostActivity, PublicChatActivity.class);
						intent.putExtra("accountId", bean.accountid);
						startActivityForResult(intent, 100);
					}
					else
					{
						funcList.remove(bean);
						funcAdapter.notifyDataSetChanged();

						ToastUtil.showToast("该服务已被禁用");
					}

				}

			}
		});
	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
			//背景图片
			case R.id.me_user_layout:
				// Tapping the header opens the cover-image picker as a fragment; its result
				// arrives later as a MsgEvent of type 1.
				if (isLoggedIn())
					addFragment(new CoverImageFragment());
				else
					gotoLogin();
				break;

			case R.id.me_user_photo:
				if (isLoggedIn())
					openActivity(Me_UserInfo_V2.class);
				else
					gotoLogin();

				break;
			case R.id.me_user_name:
				if (isLoggedIn())
					openActivity(Me_UserInfo_V2.class);
				else
					gotoLogin();
				break;
			case R.id.iv_user_level://我的等级
			{
				Bundle bundle = new Bundle();
				// No login check here; this reads the level page address from the cached user
				// info.
				bundle.putString("url", loginConfig.getLoginUserInfo().getLevelUrl());
				bundle.putInt("from", 1);
				openActivityWithExtras(WebViewActivity.class, bundle);
				break;
			}
			case R.id.me_jifeng_layout: // 我的积分

				CommonUtils.umengEvent(hostActivity, "w_wdjf");
				Intent jifengIntent = new Intent(getActivity(), WebViewActivity.class);
				jifengIntent.putExtra("url", "http://points.company.example/personalPoints/myPoint");
				jifengIntent.putExtra("title", "我的积分");
				jifengIntent.putExtra("from", 1);
				startActivity(jifengIntent);
				break;
			case R.id.me_zan_layout: // 赞

				CommonUtils.umengEvent(hostActivity, "w_wdz");
				openActivity(MyPraiseListActivity.class);
				break;
			case R.id.qian_dao_layout:
				CommonUtils.umengEvent(hostActivity, "w_qd");
				Bundle bundle1 = new Bundle();
				bundle1.putString("url", "https://chat.company.example/zhinong/phone/user/checkinView.action");
				bundle1.putInt("from", 1);
				openActivityWithExtras(WebViewActivity.class, bundle1);
				break;
			case R.id.btn_qrcode: // 更多设置

				CommonUtils.umengEvent(hostActivity, "w_gnsz");
				openActivity(Me_All_Setting.class);
				break;

			case R.id.me_ewm_icon: // 二维码

				if (isLoggedIn())
				{
					CommonUtils.umengEvent(hostActivity, "w_ewm");
					qrCodeDialog = new QrCodeDialog(hostActivity);
					qrCodeDialog.show();
					// The dialog is shown first and user info re-requested; when the reply
					// arrives, handleMessage2 refreshes the dialog if it is still showing.
					requestUserInfo();
				}
				break;
			case R.id.me_shake_icon: // 摇一摇

				CommonUtils.umengEvent(hostActivity, "w_yyy");
				if (isLoggedIn())
				{
					String userImagePath = loginConfig.getUserLogoPath();
					String userNickname = loginConfig.getNickname();
					String userCellphoneNum = loginConfig.getLoginUserInfo().getmobilePhone();
					String userAreaId = loginConfig.getLoginUserInfo().getAreaID();
					String userAreaName = loginConfig.getLoginUserInfo().getareaName();
					// The profile counts as complete only when the avatar path is set and is a
					// valid image path, the nickname is set and is not the default one for the
					// phone number, the area id is not "0", and the area name is set; the same
					// test drives refreshPerfectInfoPrompt.
					boolean isPerfectInfo = !( //
							TextUtils.isEmpty(userImagePath) || (!TextUtils.isEmpty(userImagePath) && !FileUtil.isValidImagePath(userImagePath))
									|| TextUtils.isEmpty(userNickname) || UserInfoChecker.isDefaultNickname(userNickname, userCellphoneNum) ||
									("0").equals(userAreaId) || TextUtils.isEmpty(userAreaName) );

					if (isPerfectInfo)
					{
						openActivity(ShakeActivity.class);
					}
					else
					{
						// Incomplete profiles get a confirm dialog that leads to the profile
						// completion screen instead of the shake screen.
						DialogUtil.showConfirmDialogRes(hostActivity, R.string.user_perfect_info_warning, R.string.confirm, R.string.cancel, new MaterialDialog
								.SingleButtonCallback()
						{
							@Override
							public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which)
							{
								Intent intent = new Intent(hostActivity, UserPerfectInfoActivity.class);
								startActivity(intent);
							}
						});
					}
				}

				break;
			case R.id.rl_me_perfect_info:
				openActivity(Me_UserInfo_V2.class);
				break;
			case R.id.me_shop_layout:
				if (isLoggedIn())
				{
					Bundle bundle2 = new Bundle();
					bundle2.putString("url", "https://shop.company.example/mob/shop/addshop?archiveId=" + loginConfig.getArchiveId());
					bundle2.putInt("from", 1);
					openActivityWithExtras(WebViewActivity.class, bundle2);
				}
				else
					gotoLogin();
				break;
			case R.id.me_fw_layout: // 我的服务

				CommonUtils.umengEvent(hostActivity, "w_wdfw");
				if (isLoggedIn())
				{
					// Reads a locally stored serviceId (empty string if absent) and uses a freshly
					// loaded login config, shadowing the field, for the archive id.
					SharedPreferences sp = getActivity().getSharedPreferences("sp_ad", hostActivity.MODE_PRIVATE);
					LoginConfig loginConfig = LoginConfigStore.loadLoginConfig();
					Intent intentFw = new Intent(getActivity(), ServiceDetailsActivity.class);
					intentFw.putExtra("serviceId", sp.getString("serviceId", ""));
					intentFw.putExtra("archiveId", loginConfig.getArchiveId());
					startActivity(intentFw);
				}
				else
					gotoLogin();
				break;
			case R.id.me_gq_layout: // 供求
				if (isLoggedIn())
				{
					Bundle bundle2 = new Bundle();
					bundle2.putString("title", getString(R.string.me_gongqiu));
					bundle2.putString("url", "https://shop.company.example/mob/purchase/apply/supplyGoods.do?archiveId=" + loginConfig.getArchiveId());
					bundle2.putInt("from", 1);
					openActivityWithExtras(WebViewActivity.class, bundle2);
				}
				else
					gotoLogin();
				break;
			case R.id.me_sc_layout: // 我的收藏

				CommonUtils.umengEvent(hostActivity, "w_wdsc");
				if (isLoggedIn())
					openActivity(CollectActivity.class);
				else
					gotoLogin();
				break;
			case R.id.me_tz_layout: // 我的帖子

				CommonUtils.umengEvent(hostActivity, "w_wdtz");
				if (isLoggedIn())
				{
					Bundle bundle3 = new Bundle();
					bundle3.putString("UserInfo_ArchiveId", loginConfig.getArchiveId());// 用户档案号
					openActivityWithExtras(CircleMyPostListActivity.class, bundle3);
				}
				else
					gotoLogin();
				break;
			case R.id.me_yyy_layout: // 一业一群
				// Opens without any login check.
				startActivity(new Intent(hostActivity, IndustryLabelActivity.class));
				break;
			case R.id.me_wtg_layout: // 我推广

				CommonUtils.umengEvent(hostActivity, "w_wdtg");
				if (isLoggedIn())
				{
					Bundle bundle4 = new Bundle();
					bundle4.putString("url", ServerConfig.PROMOTION_URL);
					bundle4.putInt("from", 1);
					openActivityWithExtras(WebViewActivity.class, bundle4);
				}
				else
					gotoLogin();
				break;
			case R.id.me_tjyl_layout: // 推荐有礼

				CommonUtils.umengEvent(hostActivity, "w_tjyl");
				if (isLoggedIn())
				{
					Bundle bundle6 = new Bundle();
					// The referral page gets the user's level-1 label appended as a query value,
					// plus the user's id, nickname and avatar as extras.
					bundle6.putString("url", "http://media.company.example/tuijian/index.php?hy=" + UserLabelManager.loadUserLabel().getLevel1());

					bundle6.putInt("from", 2);
					bundle6.putString("originId", loginConfig.getArchiveId());
					bundle6.putString("originName", loginConfig.getNickname());
					bundle6.putString("originImg", loginConfig.getUserLogoPath());
					openActivityWithExtras(WebViewActivity.class, bundle6);
				}
				else
					gotoLogin();
				break;
			case R.id.me_yjfk_layout: // 意见反馈

				CommonUtils.umengEvent(hostActivity, "w_yjfk");
				if (isLoggedIn())
				{
					Bundle bundle5 = new Bundle();
					bundle5.putString("title", "意见反馈");
					bundle5.putString("url", "https://chat.company.example/advise/adviseAction.action");
					bundle5.putInt("from", 1);
					openActivityWithExtras(WebViewActivity.class, bundle5);
				}
				else
					gotoLogin();
				break;
			case R.id.me_qb: // 钱包

				CommonUtils.umengEvent(hostActivity, "w_qb");
				if (isLoggedIn())
				{
					Bundle bundle = new Bundle();
					bundle.putString("url", "https://finance.company.example/app/wallet/index.shtml");
					bundle.putInt("from", 1);
					openActivityWithExtras(WebViewActivity.class, bundle);
				}
				else
					gotoLogin();
				break;
			case R.id.me_nfb: // 农付宝

				CommonUtils.umengEvent(hostActivity, "w_nfb");
				if (isLoggedIn())
				{
					Bundle bundle = new Bundle();
					bundle.putString("url", "https://finance.company.example/publicaccount/index.action");
					bundle.putInt("from", 1);
					openActivityWithExtras(WebViewActivity.class, bundle);
				}
				else
					gotoLogin();
				break;
			case R.id.me_nxd: // 农小贷

				CommonUtils.umengEvent(hostActivity, "w_nxd");
				if (isLoggedIn())
				{
					Bundle bundle = new Bundle();
					bundle.putString("url", "https://finance.company.example/nfd/app/nxdHome.shtml");
					bundle.putInt("from", 1);
					openActivityWithExtras(WebViewActivity.class, bundle);
				}
				else
					gotoLogin();
				break;

			case R.id.me_bx: // 保险

				CommonUtils.umengEvent(hostActivity, "w_bx");
				if (isLoggedIn())
				{
					Bundle bundle = new Bundle();
					bundle.putString("url", "https://insurance.company.example/app/index");
					bundle.putInt("from", 1);
					openActivityWithExtras(WebViewActivity.class, bundle);
				}
				else
					gotoLogin();
				break;

			case R.id.me_jfsc: // 积分商城

				CommonUtils.umengEvent(hostActivity, "w_jfsc");
				if (isLoggedIn())
				{
					Bundle bundle = new Bundle();
					bundle.putString("url", "http://points.company.example/mall/pointsMall");
					bundle.putInt("from", 2);
					bundle.putBoolean("isCollect", true);
					openActivityWithExtras(WebViewActivity.class, bundle);
				}
				else
					gotoLogin();
				break;
		}
	}

	/**
	 * Request code 1 ties this to the user-info branch of handleMessage2; nothing is sent when
	 * signed out.
	 */
	private void requestUserInfo()
	{
		if (isLoggedIn())
			sendPost(1, "", ResponseParser.buildRequest("002009", 2, null, null));
	}

	@Override
	protected void handleMessage2(ResponseWrapper message)
	{
		// Request codes match those passed to sendPost in this class; any other code is ignored.
		switch (message.requestCode)
		{
			case 1:
				if (message.response.code == 0)
				{
					JsonObject domains = message.response.domains;
					// Assumes a successful reply always carries a userInfo object in domains.
					JsonObject userInfoJson = domains.getAsJsonObject("userInfo").getAsJsonObject();
					UserInfo loginmodel = AccountBusiness.getInstance(hostActivity).parseUserInfo(userInfoJson);

					// Re-reads the stored config before updating it, so fields saved elsewhere are
					// kept when it is written back.
					loginConfig = getLoginConfig();
					loginConfig.setLoginUserInfo(loginmodel);
					loginConfig.setUserName(loginmodel.getLoginName());
					loginConfig.setNickname(loginmodel.getNickname());
					loginConfig.setUserLogoPath(loginmodel.getheadIcon());
					if (domains.has("labelBusiness"))
					{
						BusinessLabelManager.getInstance().saveLabelBusiness(domains.get("labelBusiness").getAsString());// 将接口中返回的labelBusiness保持
					}
					// Saved before the view refresh because refreshUserView and
					// refreshPerfectInfoPrompt both reload the config from the store.
					LoginConfigStore.saveLoginConfig(loginConfig);

					refreshUserView();
					refreshPerfectInfoPrompt();

					if (qrCodeDialog != null && qrCodeDialog.isShowing())
						qrCodeDialog.refresh();
				}
				break;
			case 2:
				if (message.response.code == 0)
				{
					JsonObject attrs = message.response.attrs;

					// The counts are persisted under fixed names so refreshUserView can show them
					// before the next reply arrives.
					System_Config_Model model = new System_Config_Model();
					model.setSystem_Name("praiseNumber");
					// getAsInt then appending "" stores the number as text, for example praise 12
					// is saved as "12".
					model.setSystem_Value(attrs.get("praise").getAsInt() + "");
					System_ConfigManager.getInstance().save_System_Config(model);

					System_Config_Model scoreModel = new System_Config_Model();
					scoreModel.setSystem_Name("scoreNumber");
					scoreModel.setSystem_Value(attrs.get("score").getAsInt() + "");
					System_ConfigManager.getInstance().save_System_Config(scoreModel);

					zanNumber.setText(attrs.get("praise").getAsInt() + "");
					jfNumber.setText(attrs.get("score").getAsInt() + "");
				}
				break;

			case 5: // 删除公众账号

				if (message.response.code == 0)
				{
					PublicAccountDAL manger = PublicAccountDAL.getInstance();
					VersionDAL versionManger = VersionDAL.getInstance();

					// Removes the account and its version entry named with the prefix plus account
					// id, then rebuilds the grid and asks chat lists to reload.
					manger.deleteByAccountId(selectedFunc.accountid);
					versionManger.deleteByName("PublicAccountList" + selectedFunc.accountid);

					loadPublicAccounts();
					EventPublisher.postReloadChatListEvent();
					ToastUtil.showToastRes(R.string.service_cancel_success);
				}
				else
				{
					ToastUtil.showText(message.response.message);
				}
				break;
		}
	}

	/**
	 * Cover precedence is the cached bitmap, then a non-empty local cover file, then the server
	 * background image; each is drawn at alpha 76 of 255, about 30 percent opacity. Then it fills
	 * nickname, counts, avatar and level icon, and rebuilds the grid.
	 */
	public void refreshUserView()
	{
		loginConfig = getLoginConfig();
		// 背景图片
		if (coverBitmap != null)
		{
			BitmapDrawable bitmapDrawable = new BitmapDrawable(coverBitmap);
			bitmapDrawable.mutate().setAlpha(76);
			coverImage.setImageDrawable(bitmapDrawable);
		}
		else
		{
			String coverImagePath = BitmapUtil.getCoverImagePath();
			File file = new File(coverImagePath);
			if (file.exists() && file.length() > 0)
			{
				coverBitmap = BitmapFactory.decodeFile(coverImagePath);
				BitmapDrawable bitmapDrawable = new BitmapDrawable(coverBitmap);
				bitmapDrawable.mutate().setAlpha(76);
				coverImage.setImageDrawable(bitmapDrawable);
			}
			else
			{
				UserInfo userInfo = loginConfig.getLoginUserInfo();
				if (userInfo != null && !TextUtils.isEmpty(userInfo.getBackgroundImage()))
				{
					// Loads asynchronously; the cover appears only when the image arrives and is
					// then cached in coverBitmap.
					ImageLoader.loadBitmap(hostActivity, userInfo.getBackgroundImage(), new SimpleTarget<Bitmap>()
					{
						@Override
						public void onResourceReady(Bitmap loadedImage, GlideAnimation<? super Bitmap> glideAnimation)
						{
							coverBitmap = loadedImage;
							BitmapDrawable bitmapDrawable = new BitmapDrawable(coverBitmap);
							bitmapDrawable.mutate().setAlpha(76);
							coverImage.setImageDrawable(bitmapDrawable);
						}
					});
				}
			}
		}

		userName.setText(loginConfig.getNickname());

		// Falls back to "0" for both counts until a counts reply has been saved; the two values
		// are always saved together in handleMessage2.
		if (System_ConfigManager.getInstance().getModel("scoreNumber") != null)
		{
			zanNumber.setText(System_ConfigManager.getInstance().getModel("praiseNumber").getSystem_Value());
			jfNumber.setText(System_ConfigManager.getInstance().getModel("scoreNumber").getSystem_Value());
		}
		else
		{
			zanNumber.setText("0");
			jfNumber.setText("0");
		}
		String logoPath = getLoginConfig().getUserLogoPath();

		// A null, empty or whitespace-only avatar path shows the default icon; otherwise the image
		// is scaled to 78dp square.
		if (logoPath == null || logoPath.trim().equals(""))
			userPhoto.setImageResource(R.drawable.me_default_icon);
		else
			ImageLoader.displayScaledImage(logoPath, R.drawable.me_default_icon, CommonUtils.dipToPx(getActivity(), 78), CommonUtils.dipToPx(getActivity(), 78),
					userPhoto);
		ImageLoader.displayImage(loginConfig.getLoginUserInfo().getLevelImage(), userLevelIcon);


		loadPublicAccounts();
	}

	/** 检测个人资料的完整度 */
	private void refreshPerfectInfoPrompt()
	{
		loginConfig = getLoginConfig();
		String userImagePath = loginConfig.getUserLogoPath();
		String userNickname = loginConfig.getNickname();
		String userCellphoneNum = loginConfig.getLoginUserInfo().getmobilePhone();
		String userAreaId = loginConfig.getLoginUserInfo().getAreaID();
		String userAreaName = loginConfig.getLoginUserInfo().getareaName();
		if (TextUtils.isEmpty(userImagePath) || (!TextUtils.isEmpty(userImagePath) && !FileUtil.isValidImagePath(userImagePath))
				|| TextUtils.isEmpty(userNickname) || UserInfoChecker.isDefaultNickname(userNickname, userCellphoneNum)
				|| ("0").equals(userAreaId) || TextUtils.isEmpty(userAreaName))
		{
			perfectInfoLayout.setVisibility(View.VISIBLE);

			final boolean isPerfectInfo = PrefUtil.getBoolean("perfect_info", false);
			if (!isPerfectInfo)
			{
				new PerfectInfoDialog(hostActivity).setConfirmListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						PrefUtil.putBoolean("perfect_info", true);
						openActivity(Me_UserInfo_V2.class);
					}
				}).setCancelListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						PrefUtil.putBoolean("perfect_info", true);
					}
				}).show();
			}
		}
		else
		{
			perfectInfoLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Rebuilds the grid in place from the public-account store; with no stored accounts the grid
	 * ends up empty, without even the "add" entry.
	 */
	private void loadPublicAccounts()
	{
		funcList.clear();
		List<PublicAccountModel> list = PublicAccountDAL.getInstance().listFirstPagesByState("1", 1, 7);
		if (list != null && list.size() > 0)
		{
			for (PublicAccountModel model : list)
			{
				FuncBean bean = new FuncBean();
				bean.accountid = model.getaccount_accountid();
				// An account whose isService is 0 becomes a chat item (type 1); any other value
				// becomes a web function (type 0) with its service address.
				if (model.account_isService == 0)
				{
					bean.type = 1;
				}
				else
				{
					bean.type = 0;
					bean.serviceUrl = model.getAccount_serviceUrl();
				}
				bean.attachMenu = model.getaccount_attachMenu();
				bean.title = model.account_name;
				bean.iconPath = model.account_mainico;
				// isforce is stored as text and must be numeric, since Integer.parseInt throws on
				// anything else.
				bean.isforce = Integer.parseInt(model.getaccount_isforce());
				funcList.add(bean);
			}

			FuncBean bean = new FuncBean();
			// The trailing "add" entry is recognised elsewhere by its title and by being the last
			// position.
			bean.accountid = "more";
			bean.type = 0;
			bean.title = getString(R.string.home_func_tjgd);
			funcList.add(bean);
		}
		funcAdapter.notifyDataSetChanged();
	}

	/**
	 * Asks the launcher, through the INSTALL_SHORTCUT broadcast with duplicates disallowed, to add
	 * a home-screen icon named after the selected item; launching it opens LauncherSwitchActivity
	 * with i1 set to 1 and i2 set to the account id.
	 */
	private void createShortcut(Bitmap bitmap)
	{
		String name = selectedFunc.title;

		Intent intent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
		intent.putExtra("duplicate", false);
		Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
		shortcutIntent.putExtra("i1", 1);
		shortcutIntent.putExtra("i2", selectedFunc.accountid);
		shortcutIntent.setClass(hostActivity, LauncherSwitchActivity.class);
		shortcutIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);

		intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		intent.putExtra(Intent.EXTRA_SHORTCUT_ICON, bitmap);
		hostActivity.sendBroadcast(intent);

		ToastUtil.showText(String.format(getString(R.string.service_send_success), name));
	}

	/**
	 * Loads from the store on every call rather than returning the cached field.
	 */
	public LoginConfig getLoginConfig()
	{
		return LoginConfigStore.loadLoginConfig();
	}

	public void openActivity(Class<?> To_Cl)
	{
		Intent intent = new Intent(getActivity(), To_Cl);
		getActivity().startActivity(intent);
	}

	public void openActivityWithExtras(Class<?> To_Cl, Bundle extras)
	{
		Intent intent = new Intent(getActivity(), To_Cl);
		intent.putExtras(extras);
		getActivity().startActivity(intent);
	}

	/**
	 * EventBus delivers these on the main thread; type 0 reloads the grid, but only while signed
	 * in.
	 */
	public void onEventMainThread(DefaultMsgEvent event)
	{
		if (event.type == 0 && isLoggedIn())
			loadPublicAccounts();
	}

	public void onEventMainThread(SimpleMsgEvent event)
	{
		// Type 2 re-runs the profile completeness check, which may show the banner or the one-time
		// dialog.
		if (event.type == 2)
			refreshPerfectInfoPrompt();
	}

	public void onEventMainThread(MsgEvent event)
	{
		if (event.type == 1)
		{
			// For type 1 the mid field carries the new cover image path; an empty path or missing
			// or empty file leaves the current cover unchanged.
			String coverImagePath = event.mid;
			if (!TextUtils.isEmpty(coverImagePath))
			{
				File file = new File(coverImagePath);
				if (file.exists() && file.length() > 0)
				{
					coverBitmap = BitmapFactory.decodeFile(coverImagePath);
					BitmapDrawable bitmapDrawable = new BitmapDrawable(coverBitmap);
					bitmapDrawable.mutate().setAlpha(76);
					coverImage.setImageDrawable(bitmapDrawable);
				}
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode)
		{
			// Code 100 comes from the service settings and public chat screens; result 205, or
			// result 200 with the i1 extra set true, means the followed accounts changed and the
			// grid is rebuilt.
			case 100:
				if (resultCode == 205)
					loadPublicAccounts();
				else if (resultCode == 200 && data.getBooleanExtra("i1", false))
					loadPublicAccounts();
			default:
				break;
		}
	}

	@Override
	public void onDestroy()
	{
		// Both the receiver and the EventBus registration are released here, matching the one-time
		// registration in onCreateView.
		if (userReceiver != null)
		{
			hostActivity.unregisterReceiver(userReceiver);
		}
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * A null event or one with isUpdate false is ignored; otherwise the grid is rebuilt from the
	 * store.
	 */
	public void onEventMainThread(UpdatePublicAccountEvent event)
	{
		if (event != null && event.isUpdate)
		{
			loadPublicAccounts();
		}
	}
}
