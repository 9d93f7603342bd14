/*
 * Lets the user compose a circle post, either as a typed form (entry mode 1, chosen by the "from"
 * extra) or as a shared item (mode 2), and sends it to the server. In mode 1, onClick checks the
 * fields required by postType and then calls submitByType. If images are pending, uploadImages
 * sends them on a pool thread, stores the returned big and small paths in postNoteModel, and
 * signals uiHandler with code 200, which calls postNote. Otherwise postNote runs at once. postNote
 * builds the JSON request with request code 1, so networkCallBack handles the reply, posts a
 * CircleNoteMsgEvent on EventBus and finishes the activity. An emoji pager and a root layout
 * listener switch the bottom panels between face, keyboard and toolbar states.
 */
package com.dorravex.OAConnect.UI.circle;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLayoutChangeListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.Adapter.ChatFacePageAdapter;
import com.dorravex.OAConnect.Adapter.circle.ImageGridAdapter2;
import com.dorravex.OAConnect.Adapter.FaceGridAdapter;
import com.dorravex.OAConnect.Manager.chatroom.LoginConfigStore;
import com.dorravex.OAConnect.Manager.business.UploadManager;
import com.dorravex.OAConnect.Manager.permissions.PermissionCallback;
import com.dorravex.OAConnect.Manager.permissions.PermissionHelper;
import com.dorravex.OAConnect.Manager.threadpool.ThreadPoolManager;
import com.dorravex.OAConnect.Manager.threadpool.manager.ThreadTask;
import com.dorravex.OAConnect.Model.SharePublicAccountModel;
import com.dorravex.OAConnect.Model.UploadModel;
import com.dorravex.OAConnect.Model.circle.FormFile;
import com.dorravex.OAConnect.Model.circle.circle_list_model;
import com.dorravex.OAConnect.Model.circle.circle_note_normal_model;
import com.dorravex.OAConnect.Model.eventbus.domain.CircleNoteMsgEvent;
import com.dorravex.OAConnect.Model.eventbus.domain.MsgEvent;
import com.dorravex.OAConnect.UI.BaseNetWorkActivity;
import com.dorravex.OAConnect.UI.Control.ScrollView_GridView;
import com.dorravex.OAConnect.UI.DialogMenuHelper;
import com.dorravex.OAConnect.UI.area.ChooseAddressActivity;
import com.dorravex.OAConnect.UI.image.ChooseImageActivity;
import com.dorravex.OAConnect.UI.image.ShowChooseImageActivity;
import com.dorravex.OAConnect.Util.PrefUtil;
import com.dorravex.OAConnect.Util.ContentFormatter;
import com.dorravex.OAConnect.Util.StringUtil;
import com.dorravex.OAConnect.Util.ToastUtil;
import com.dorravex.OAConnect.Util.CommonUtils;
import com.dorravex.OAConnect.Util.DateUtil;
import com.dorravex.OAConnect.Util.DensityUtil;
import com.dorravex.OAConnect.Util.AppLog;
import com.dorravex.OAConnect.Util.image.ImageLoader;
import com.dorravex.OAConnect.Util.image.FileCopier;
import com.dorravex.OAConnect.Util.image.BitmapUtil;
import com.dorravex.OAConnect.Data.config.AppConfig;
import com.dorravex.OAConnect.net.ResponseWrapper;
import com.dorravex.OAConnect.net.ResponseParser;
import com.dorravex.OAConnect.thirdparty.DialogUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/** 发帖 */
public class PostCircleActivity extends BaseNetWorkActivity implements OnClickListener, OnLayoutChangeListener {
	/**
	 * Backs the grid adapter, so every change must be followed by
	 * imageAdapter.notifyDataSetChanged().
	 */
	private List<String> imagePaths = new ArrayList<String>();// 用于显示
	/**
	 * Holds the files uploadImages sends. Paths are added here and to imagePaths together, and
	 * both lists drop an entry on a delete event, so the two stay aligned.
	 */
	private List<String> uploadPaths = new ArrayList<String>();// 待上传路径
	/**
	 * Set only by the upload thread after a non-empty batch result. While it is null, postNote
	 * sends an empty imgList.
	 */
	private circle_note_normal_model postNoteModel = null;
	private EditText contentEdit;
	private ScrollView_GridView imageGrid;
	private ImageGridAdapter2 imageAdapter;
	private DialogMenuHelper imageChooser;
	private MaterialDialog progressDialog;
	private RelativeLayout shareLayout, botFaceLayout, botKeyboardLayout;
	/**
	 * postType starts at 1 and is replaced by the "i2" extra. entryType comes from "from": 1
	 * builds the typed form and 2 shows the share card.
	 */
	private int postType = 1, entryType;
	private String circleId;
	private ImageView shareIconView;
	private TextView shareTitleView, addressView;
	private SharePublicAccountModel shareModel;
	private LinearLayout postBottomLayout;
	private List<GridView> gridViews;
	private ViewPager facePager;
	private ChatFacePageAdapter facePagerAdapter;
	private LinearLayout faceContainer, indicatorGroup;
	private ImageView[] indicatorViews = null;
	private ImageView indicatorView = null;
	private RelativeLayout rootLayout;
	/**
	 * One third of the stored int. If the key is absent it is 0, so onLayoutChange then treats any
	 * positive change in the bottom edge as crossing the threshold.
	 */
	private int keyboardThreshold = PrefUtil.getInt("a2", 0) / 3;
	private View zhubingView, wenzhenView, gongyingView;
	private TextView zhubingTitleView;
	private EditText wenzhenTitleEdit, productNameEdit, totalEdit, unitPriceEdit, phoneEdit;
	private String userPhone;
	/**
	 * The 1-based index of the chosen phase menu item, for example position 0 gives 1. It stays 0
	 * until the user picks one.
	 */
	private int sickPhase;
	ThreadTask uploadTask;
	private String[] emojiNames;
	private List<String> emojiNameList;
	/**
	 * The number of face cells per grid page, used by buildFacePages both for the page count and
	 * for each FaceGridAdapter.
	 */
	private int facesPerPage = 20;
	/**
	 * The location fields stay empty until ChooseAddressActivity returns a location. postNote
	 * sends them as they are, and result code 201 clears them.
	 */
	String longitude = "";
	String latitude = "";
	String address = "";
	private RelativeLayout addressLayout;
	private RelativeLayout zhubingLayout;
	private LinearLayout djLayout;
	/**
	 * Runs on the thread that creates the activity, so the upload thread can change views only
	 * through these codes: 404 upload failure, 200 upload done, 100 and 101 from onLayoutChange.
	 */
	private Handler uiHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 404:
					dismissProgress();
					ToastUtil.showToast(getString(R.string.circle_post_upload_img_fail));
					break;
				case 200:
					Bundle data = msg.getData();
					String strFiles = data.getString("Files");
					// postNoteModel was assigned before code 200 was sent, so postNote sees the
					// uploaded image lists.
					postNote(postType);
					break;
				// The root layout shrank past the threshold: shows the bottom toolbar with the
				// face button and hides the emoji panel.
				case 100:
					postBottomLayout.setVisibility(View.VISIBLE);
					botFaceLayout.setVisibility(View.VISIBLE);
					botKeyboardLayout.setVisibility(View.GONE);
					faceContainer.setVisibility(View.GONE);
					break;
				// The same view states as hideBottomPanels, used when the root layout grows back.
				case 101:
					postBottomLayout.setVisibility(View.GONE);
				    botFaceLayout.setVisibility(View.VISIBLE);
		      		botKeyboardLayout.setVisibility(View.GONE);
		      		faceContainer.setVisibility(View.GONE);
					break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.circle_post);

		// Used only to prefill the phone field for post types 4 and 5.
		userPhone = LoginConfigStore.getInstance().getLoginUserInfo().getmobilePhone();

		Intent in = getIntent();
		entryType = in.getIntExtra("from", 1);
		shareModel = (SharePublicAccountModel) in.getSerializableExtra("shareModel");
		// Sent as the "circleId" attribute and copied into the list model after a successful post.
		circleId = in.getStringExtra("i1");

		postType = in.getIntExtra("i2", 1);
		// Must run before bindListeners, because that method attaches listeners to the views and
		// to the imageChooser created here.
		initViews();

		bindListeners();

		// Needed so onEventMainThread receives delete events; onDestroy unregisters.
		EventBus.getDefault().register(this); // 注册
	}

	/**
	 * 初始化界面控件.
	 */
	private void initViews() {
		rootLayout = (RelativeLayout) findViewById(R.id.layout_root);
		addressLayout = (RelativeLayout) findViewById(R.id.address_layout);
		addressView = (TextView) findViewById(R.id.address);
		postBottomLayout = (LinearLayout) findViewById(R.id.post_bottom);
		botFaceLayout = (RelativeLayout) findViewById(R.id.bot_face);
		botKeyboardLayout = (RelativeLayout) findViewById(R.id.bot_keybor);
		contentEdit = (EditText) findViewById(R.id.cir_content);
		shareTitleView = (TextView) findViewById(R.id.text);
		shareIconView = (ImageView) findViewById(R.id.icon);
		imageGrid = (ScrollView_GridView) findViewById(R.id.cir_image);
		shareLayout = (RelativeLayout) findViewById(R.id.share_layout);

		zhubingView = findViewById(R.id.zhubing);
		zhubingLayout = (RelativeLayout) findViewById(R.id.zhubing_layout);
		wenzhenView = findViewById(R.id.wenzhen);
		gongyingView = findViewById(R.id.gongying);
		zhubingTitleView = (TextView) findViewById(R.id.zb_title);
		wenzhenTitleEdit = (EditText) findViewById(R.id.wz_title);

		djLayout = (LinearLayout) findViewById(R.id.dj_layout);

		phoneEdit = (EditText) findViewById(R.id.ed_dh);
		productNameEdit = (EditText) findViewById(R.id.ed_mc);
		totalEdit = (EditText) findViewById(R.id.ed_sl);
		unitPriceEdit = (EditText) findViewById(R.id.ed_dj);
		// One helper serves both the camera/album menu and the pig disease phase menu. Its item
		// listener tells them apart by the id passed as obj.
		imageChooser = new DialogMenuHelper(mContext);
		initFacePager();

		// Only this mode creates imageAdapter; in share mode it is never set.
		if (entryType == 1) {
			String title = "";
			imageGrid.setVisibility(View.VISIBLE);
			shareLayout.setVisibility(View.GONE);
			initImageGrid();
			switch (postType) {
				case 1:
					title = this.getString(R.string.circle_post_title);
					break;
				case 2:
					title = this.getString(R.string.zhubing_title_tips);
					zhubingView.setVisibility(View.VISIBLE);
					wenzhenView.setVisibility(View.GONE);
					gongyingView.setVisibility(View.GONE);
					contentEdit.setHint(getString(R.string.zhubing_content_hiht));
					break;
				case 3:
					title = this.getString(R.string.wenzhen_title_tips);
					wenzhenView.setVisibility(View.VISIBLE);
					zhubingView.setVisibility(View.GONE);
					gongyingView.setVisibility(View.GONE);
					contentEdit.setHint(getString(R.string.wenzhi_content_hiht));
					wenzhenTitleEdit.setHint(getString(R.string.wenzhen_title_hiht));
					break;
				case 4:
					title = this.getString(R.string.qiugou_title_tips);
					gongyingView.setVisibility(View.VISIBLE);
					djLayout.setVisibility(View.GONE);
					zhubingView.setVisibility(View.GONE);
					wenzhenView.setVisibility(View.GONE);
					// Type 4 hides the image grid and the unit price row, and postNote sends no
					// unitPrice for type 4.
					imageGrid.setVisibility(View.GONE);
					contentEdit.setHint(getString(R.string.qiugou_content_hiht));
					if (!TextUtils.isEmpty(userPhone))
						phoneEdit.setText(userPhone);
					break;
				case 5:
					title = this.getString(R.string.gongying_title_tips);
					gongyingView.setVisibility(View.VISIBLE);
					zhubingView.setVisibility(View.GONE);
					wenzhenView.setVisibility(View.GONE);
					contentEdit.setHint(getString(R.string.gongying_content_hiht));
					if (!TextUtils.isEmpty(userPhone))
						phoneEdit.setText(userPhone);
					break;
				case 6:
					title = this.getString(R.string.jishu_title_tips);
					wenzhenView.setVisibility(View.VISIBLE);
					zhubingView.setVisibility(View.GONE);
					gongyingView.setVisibility(View.GONE);
					contentEdit.setHint(getString(R.string.jishu_content_hiht));
					wenzhenTitleEdit.setHint(getString(R.string.jishu_title_hiht));
					break;
				// An unsupported type shows a toast and finishes; the title bar is still set up
				// below with an empty title.
				default:
					ToastUtil.showLongToastRes(R.string.circle_post_type_unsupport);
					finish();
					break;
			}
			initTitleBarBtn(title, getString(R.string.circle_post_sure));
		} else if (entryType == 2) {
			// Share mode has no image grid and shows the shared item's title and icon instead.
			initTitleBarBtn(getString(R.string.circle_share_title), getString(R.string.circle_share_btn_sure));
			imageGrid.setVisibility(View.GONE);
			shareLayout.setVisibility(View.VISIBLE);
			showShareInfo();
		}
	}

	/** 初始化图片列表 */
	private void initImageGrid() {
		imageAdapter = new ImageGridAdapter2(mContext, imagePaths);
		imageGrid.setAdapter(imageAdapter);
	}

	@Override
	protected void onPause() {
		// Hides the soft keyboard before the activity leaves the foreground.
		CommonUtils.hideKeyboardFor(mContext, contentEdit);
		super.onPause();
	}

	/** 显示分享的信息 */
	private void showShareInfo() {
		if (shareModel != null) {
			shareTitleView.setText(shareModel.gettitle());
			if (!TextUtils.isEmpty(shareModel.imgurl)) {
				ImageLoader.displayImage(shareModel.getimgurl(), shareIconView);
			} else {
				shareIconView.setImageResource(R.drawable.image_defalut);
			}
		}
	}

	/** 绑定事件监听器.*/
	private void bindListeners() {
		addressLayout.setOnClickListener(this);
		// bar_btn comes from the base activity and acts as the submit button.
		bar_btn.setOnClickListener(this);

		botFaceLayout.setOnClickListener(this);
		botKeyboardLayout.setOnClickListener(this);
		zhubingLayout.setOnClickListener(this);
		imageGrid.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				hideBottomPanels();
				if (imagePaths != null && imagePaths.size() > 0) {
					// A position inside imagePaths opens the preview at that index. Any later
					// position, or any tap while the list is empty, opens the camera/album menu
					// once camera and storage permission is granted.
					if (position < imagePaths.size()) {
						Intent in = new Intent(PostCircleActivity.this, ShowChooseImageActivity.class);
						in.putExtra("position", position);
						// The cast holds because imagePaths is created as an ArrayList.
						in.putStringArrayListExtra("imageList", (ArrayList<String>) imagePaths);
						startActivity(in);
					} else {
						PermissionHelper.requestCameraAndStorage(PostCircleActivity.this, new PermissionCallback() {

							@Override public void onGranted() {
								imageChooser.showCameraOrPhotoMenu();
							}

							@Override public void onDenied(String permission) {
								ToastUtil.showLongToast(getString(R.string.Permissons_Not_Camra));
							}
						});
					}
				} else {
					PermissionHelper.requestCameraAndStorage(PostCircleActivity.this, new PermissionCallback() {

						@Override public void onGranted() {
							imageChooser.showCameraOrPhotoMenu();
						}

						@Override public void onDenied(String permission) {
							ToastUtil.showLongToast(getString(R.string.Permissons_Not_Camra));
						}
					});
				}
			}
		});
		imageChooser.setDialogItemClickListener(new DialogMenuHelper.DialogItemClickListener() {

			@Override
			public void onItemClick(int position, Object obj) {
				// id 2 means the phase menu and -1 the album choice. Any other id does nothing in
				// this listener.
				int id = (Integer) obj;
				if (id == 2) {// 猪病阶段
					sickPhase = position + 1;
					// The label is taken from the same string array position, for example position
					// 2 shows entry 2 and sets sickPhase to 3.
					zhubingTitleView.setText(getResources().getStringArray(R.array.zhubing_post_expected_salary)[position]);
				} else if (id == -1) {// 相册
					Intent in = new Intent(PostCircleActivity.this, ChooseImageActivity.class);
					// Tells the chooser how many images are already attached.
					in.putExtra("imageSize", imagePaths.size());
					// Request code 100 is shared with the address chooser, so onActivityResult
					// tells the two apart by result code: RESULT_OK for the album, 200 or 201 for
					// an address.
					startActivityForResult(in, 100);
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		if (resultCode == RESULT_OK) {
			// The camera result is read from the fixed file AppConfig.cachedValue7, not from data.
			if (requestCode == 20101) {// 拍照
				try {
					File temp = new File(AppConfig.cachedValue7);
					Uri tempUri = Uri.fromFile(temp);
					// compressImage returns a copy's path. If the copy fails it returns the source
					// path, and if resolving the URI fails it returns an empty path.
					String path = compressImage(tempUri);
					// Adding to both lists keeps the grid and the upload list in the same order.
					imagePaths.add(path);
					imageAdapter.notifyDataSetChanged();
					uploadPaths.add(path);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (requestCode == 100 && data != null) {// 相册
				List<String> images = data.getStringArrayListExtra("imageList");
				List<String> imageList = new ArrayList<String>();
				// Each chosen file is copied in turn. The grid is updated once, after the loop.
				for (int i = 0; i < images.size(); i++) {
					File file = new File(images.get(i));
					Uri tempUri = Uri.fromFile(file);
					String path;
					path = compressImage(tempUri);
					uploadPaths.add(path);
					imageList.add(path);
				}
				imagePaths.addAll(imageList);
				imageAdapter.notifyDataSetChanged();
			}
		} else if (resultCode == 201) {// 发帖地址清空
			addressView.setText(getString(R.string.address_tips));
			address = ""; // 地址清空
			latitude = "";
			longitude = "";
		} else if (resultCode == 200 && data != null) {// 发帖地址
			address = data.getStringExtra("address");
			latitude = data.getStringExtra("lat");
			longitude = data.getStringExtra("lng");
			addressView.setText(address);
		}
		// Called for every result, whichever branch ran above.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Lets onLayoutChange see size changes of the root layout.
		rootLayout.addOnLayoutChangeListener(this);
	}

	@Override
	protected void networkCallBack(ResponseWrapper message) {
		// Only request code 1 is handled, which is the one postNote sends.
		switch (message.requestCode) {
			case 1:
				// Response code 0 means success, and the new post id is read from the response
				// attrs.
				if (message.response.code == 0) {
					dismissProgress();
					String postId = message.response.attrs.get("postId").toString();

					// 构造List数据
					circle_list_model model = new circle_list_model();
					model.setArchiveId(LoginConfigStore.getInstance().getArchiveId());
					model.setCircle_Id(circleId);
					model.setNote_Id(postId);
					model.setDate("" + System.currentTimeMillis());
					model.setIcon(LoginConfigStore.getInstance().getUserLogoPath());
					model.setNickName(LoginConfigStore.getInstance().getNickname());
					EventBus.getDefault().post(new CircleNoteMsgEvent(postId, "", new Date(), 1, model, 
							CircleNoteMsgEvent.CircleNoteSource.CirclePost));

					if (!TextUtils.isEmpty(message.response.message)) {
						ToastUtil.showShareToast(mContext, message.response.message);
					}
					finish();
				} else {
					dismissProgress();
					ToastUtil.showToast(message.response.message);
				}
				// Runs after both branches, so a failed post can be retried.
				bar_btn.setEnabled(true);
				break;
		}
	}

	/** 隐藏底边工具栏(表情、图库、发布等) */
	private void hideBottomPanels() {
		// Collapses the toolbar and the emoji panel and shows the face button instead of the
		// keyboard button.
		postBottomLayout.setVisibility(View.GONE);
		botFaceLayout.setVisibility(View.VISIBLE);
		botKeyboardLayout.setVisibility(View.GONE);
		faceContainer.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.bar_btn) {
			hideBottomPanels();
			// Each type has its own chain of checks. The first one that fails shows a toast and
			// stops, and submitByType runs only when all of them pass.
			if (entryType == 1) {
				if (postType == 1) {// 普通帖
					if (!TextUtils.isEmpty(contentEdit.getText().toString().trim()))
						submitByType(postType);
					else
						ToastUtil.showToast("发贴内容不能为空!");
				} else if (postType == 2) {// 猪病医疗
					if (TextUtils.isEmpty(zhubingTitleView.getText()))
						ToastUtil.showToast("请选择猪病阶段");
					else if (TextUtils.isEmpty(contentEdit.getText().toString().trim()))
						ToastUtil.showToast("发贴内容不能为空!");
					else
						submitByType(postType);
				} else if (postType == 3 || postType == 6) {// 文字咨询,技术确认
					if (TextUtils.isEmpty(wenzhenTitleEdit.getText().toString().trim()))
						ToastUtil.showToast("标题不能为空");
					else if (TextUtils.isEmpty(contentEdit.getText().toString().trim()))
						ToastUtil.showToast("发贴内容不能为空!");
					else
						submitByType(postType);
				} else if (postType == 5) {// 货源供应
					if (TextUtils.isEmpty(productNameEdit.getText().toString().trim()))
						ToastUtil.showToast("请写下商品名称");
					else if (!TextUtils.isEmpty(productNameEdit.getText().toString().trim())
							&& productNameEdit.getText().toString().trim().length() < 5) {
						ToastUtil.showToast("商品名称不能少于5个字");
					} else if (TextUtils.isEmpty(totalEdit.getText().toString().trim()))
						ToastUtil.showToast("请写下商品数量");
					else if (TextUtils.isEmpty(unitPriceEdit.getText().toString().trim()))
						ToastUtil.showToast("请写下商品单价");
					else if (TextUtils.isEmpty(phoneEdit.getText().toString().trim()))
						ToastUtil.showToast("请写下联系电话");
					else if (!StringUtil.isMobilePhone(phoneEdit.getText().toString().trim()))
						ToastUtil.showToast("手机号码不正确");
					else if (TextUtils.isEmpty(contentEdit.getText().toString().trim()))
						ToastUtil.showToast("发贴内容不能为空!");
					else
						submitByType(postType);
				} else if (postType == 4) {// 货源求购
					// Type 4 uses the same checks as type 5 except the unit price.
					if (TextUtils.isEmpty(productNameEdit.getText().toString().trim()))
						ToastUtil.showToast("请写下商品名称");
					else if (!TextUtils.isEmpty(productNameEdit.getText().toString().trim())
							&& productNameEdit.getText().toString().trim().length() < 5) {
						ToastUtil.showToast("商品名称不能少于5个字");
					} else if (TextUtils.isEmpty(totalEdit.getText().toString().trim()))
						ToastUtil.showToast("请写下商品数量");
					else if (TextUtils.isEmpty(phoneEdit.getText().toString().trim()))
						ToastUtil.showToast("请写下联系电话");
					else if (!StringUtil.isMobilePhone(phoneEdit.getText().toString().trim()))
						ToastUtil.showToast("手机号码不正确");
					else if (TextUtils.isEmpty(contentEdit.getText().toString().trim()))
						ToastUtil.showToast("发贴内容不能为空!");
					else
						submitByType(postType);
				}
			} else if (entryType == 2) {
				// Share mode posts straight away as type 1, with no validation, no progress dialog
				// and no image upload.
				bar_btn.setEnabled(false);
				postNote(1);
			}
		} else if (v.getId() == R.id.bot_face) {
			// Switches to the emoji panel: hides the keyboard and swaps the face button for the
			// keyboard button.
			CommonUtils.hideKeyboardFor(mContext, contentEdit);
			faceContainer.setVisibility(View.VISIBLE);
			botFaceLayout.setVisibility(View.GONE);
			botKeyboardLayout.setVisibility(View.VISIBLE);
		} else if (v.getId() == R.id.bot_keybor) {
			faceContainer.setVisibility(View.GONE);
			botFaceLayout.setVisibility(View.VISIBLE);
			botKeyboardLayout.setVisibility(View.GONE);
			((Activity) mContext).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			contentEdit.requestFocus();
			InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Activity.INPUT_METHOD_SERVICE);
			imm.showSoftInput(contentEdit, InputMethodManager.SHOW_FORCED);
		} else if (v.getId() == R.id.address_layout) {// 发帖地址
			hideBottomPanels();
			Intent in = new Intent(this, ChooseAddressActivity.class);
			// Passes the current address only when the label is not the placeholder text.
			if (!addressView.getText().toString().equals(getString(R.string.address_tips))) {
				in.putExtra("address", addressView.getText().toString());
			}
			in.putExtra("lng", longitude);
			in.putExtra("lat", latitude);
			// Uses request code 100, the same code as the album, and the result is handled by
			// result code in onActivityResult.
			startActivityForResult(in, 100);
		} else if (v.getId() == R.id.zhubing_layout) {// 猪病阶段
			// The chosen phase comes back through the item listener set in bindListeners.
			imageChooser.showSalaryMenu();
		}
	}

	/**
	 * 根据帖子类型提交数据
	 * 
	 * @param type
	 *            帖子类型
	 */
	private void submitByType(int type) {
		// Disabling the button blocks a double submit. dismissProgress or networkCallBack enables
		// it again.
		bar_btn.setEnabled(false);
		progressDialog = DialogUtil.showProgressDialog(mContext, R.string.progress_fasong);
		progressDialog.setCancelable(false);
		// With images pending, the post is sent later from uiHandler code 200; without them it is
		// sent now.
		if (uploadPaths.size() > 0) {
			uploadImages();
		} else {
			postNote(type);
		}
	}

	/**
	 * Removes the entry named by the event from both lists so the grid and the upload list stay
	 * aligned.
	 */
	public void onEventMainThread(MsgEvent event) {// 删除操作
		imagePaths.remove(event.mid);
		uploadPaths.remove(event.mid);
		imageAdapter.notifyDataSetChanged();
	}

	/**
	 * Copies the file behind the URI to a new path from BitmapUtil.newImagePath. If the copy fails
	 * it falls back to the source path, and if an exception occurs before that it returns whatever
	 * path was set so far.
	 */
	private String compressImage(Uri uri) {
		String filepath = "";
		try {
			String srcPath = BitmapUtil.getPathFromUri(mContext, uri);
			filepath = BitmapUtil.newImagePath();
			if (!FileCopier.copy(srcPath, filepath)) {
				filepath = srcPath;
				throw new Exception(getString(R.string.error_image_cut));
			}
		} catch (Exception e) {
			System.gc();
			e.printStackTrace();
		}
		return filepath;
	}

	/**
	 * Acts only while the dialog is showing, so it is harmless to call when no submit is running.
	 */
	private void dismissProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			bar_btn.setEnabled(true);
		}
	}

	/**
	 * 上传图片
	 */
	private void uploadImages() {

		// The task runs on the shared pool and reads uploadPaths when it runs, not when it is
		// created.
		uploadTask = new ThreadTask();
		uploadTask.setTaskName("PostCircleActivity_uploadImageList");
		uploadTask.setTaskCallback(new ThreadTask.TaskCallback() {

			public void onRun() {
				FormFile[] files = new FormFile[uploadPaths.size()];
				int i;
				for (i = 0; i < uploadPaths.size(); i++) {
					// Form field names are numbered from 1, for example two paths give "file1" and
					// "file2", each sent as "jpg".
					files[i] = new FormFile(new File(uploadPaths.get(i)), "file" + (i + 1), "jpg");
				}
				String strFiles = "";
				UploadManager upManager = new UploadManager(mContext, LoginConfigStore.getInstance());
				try {
					// Blocks this pool thread until the whole batch returns or throws.
					List<UploadModel> uploadModeList = upManager.batchUpload(files);
					ArrayList<String> postImagelists = new ArrayList<String>();
					ArrayList<String> smallImagelists = new ArrayList<String>();
					if (uploadModeList != null && uploadModeList.size() > 0) {
						for (i = 0; i < uploadModeList.size(); i++) {
							// Builds "big;small," for each image, for example two results give
							// "b1;s1,b2;s2,", which is put into the message Bundle under "Files".
							strFiles += uploadModeList.get(i).getFilepath(); // 大图标路径
							strFiles += ";";
							strFiles += uploadModeList.get(i).getSmallIcon(); // 小图标路径
							strFiles += ",";
							postImagelists.add(uploadModeList.get(i).getFilepath());
							smallImagelists.add(uploadModeList.get(i).getSmallIcon());
						}
						// Keeps the big and small paths as parallel lists in upload order, and
						// postNote pairs them by index.
						postNoteModel = new circle_note_normal_model();
						postNoteModel.setContent(contentEdit.getText().toString());
						postNoteModel.setPostImageList(postImagelists);
						postNoteModel.setSmallImageList(smallImagelists);
						Message msg = new Message();
						Bundle data = new Bundle();
						data.putString("Files", strFiles);
						msg.setData(data);
						msg.what = 200;
						uiHandler.sendMessage(msg);

					} else {
						// A null or empty result counts as a failure, like an exception: code 404
						// dismisses the progress dialog and shows a toast.
						uiHandler.sendEmptyMessage(404);
					}
				} catch (Exception e) {
					e.printStackTrace();
					uiHandler.sendEmptyMessage(404);
				}
			}
		});
		// Kept in uploadTask so onDestroy can remove it from the pool.
		ThreadPoolManager.getInstance().execute(uploadTask);
	}

	/**
	 * 发帖确认
	 * 
	 * @param type
	 *            帖子类型
	 */
	private void postNote(int type) {
		// The share fields are filled only in share mode with a model; otherwise they are sent as
		// empty strings.
		String shareIcon = "", shareSummary = "", shareUrl = "";
		if (entryType == 2 && shareModel != null) {
			shareIcon = shareModel.getimgurl();
			shareSummary = shareModel.gettitle();
			shareUrl = shareModel.geturl();
		}

		/** ---attrs--- */
		JsonObject attrs = new JsonObject();
		attrs.addProperty("postType", type);
		attrs.addProperty("circleId", circleId);

		/** ---domainImg--- */
		JsonObject domain = new JsonObject();
		JsonArray imageArray = new JsonArray();
		// Each imgList entry pairs the small and big path at the same index. Without an upload the
		// array stays empty.
		if (postNoteModel != null) {
			for (int i = 0; i < postNoteModel.getPostImageList().size(); i++) {
				JsonObject sImg = new JsonObject();
				sImg.addProperty("sImg", postNoteModel.getSmallImageList().get(i));
				sImg.addProperty("bImg", postNoteModel.getPostImageList().get(i));
				imageArray.add(sImg);
			}
		}
		domain.add("imgList", imageArray);
		// The location fields are sent as they are, empty if no address was chosen.
		domain.addProperty("lng", longitude);
		domain.addProperty("lat", latitude);
		domain.addProperty("address", address);

		/** ---domanDetail--- */
		JsonObject detail = new JsonObject();
		detail.addProperty("content", contentEdit.getText().toString().trim());

		// Each type adds its own detail fields, matching the fields onClick validated for it.
		if (type == 1) {// 普通贴
			detail.addProperty("shareIcon", shareIcon);
			detail.addProperty("shareSummary", shareSummary);
			detail.addProperty("shareUrl", shareUrl);
		} else if (type == 2) {// 猪病医疗
			detail.addProperty("sickPhase", sickPhase);// 猪病阶段
		} else if (type == 3 || type == 6) {// 文字咨询,技术服务
			detail.addProperty("title", wenzhenTitleEdit.getText().toString().trim());// 标题
		} else if (type == 4) {// 货源求购
			detail.addProperty("productName", productNameEdit.getText().toString().trim());// 商品名称
			detail.addProperty("total", totalEdit.getText().toString().trim());// 商品数量
			detail.addProperty("phone", phoneEdit.getText().toString().trim());// 联系电话
		} else if (type == 5) {// 货源供应
			detail.addProperty("productName", productNameEdit.getText().toString().trim());// 商品名称
			detail.addProperty("total", totalEdit.getText().toString().trim()); // 商品数量
			detail.addProperty("phone", phoneEdit.getText().toString().trim());// 联系电话
			detail.addProperty("unitPrice", unitPriceEdit.getText().toString().trim());// 商品单价
		}
		domain.add("detail", detail);

		// Request code 1 routes the reply to networkCallBack.
		httpPost(1, "", ResponseParser.buildRequest("020001", 2, attrs, domain));
		// Logs the request by building it a second time.
		AppLog.info("" + ResponseParser.buildRequest("020001", 2, attrs, domain));
	}

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);// 释放
		if (uploadTask != null) {
			// Removes the upload task from the pool if one was started.
			ThreadPoolManager.getInstance().remove(uploadTask);
		}
		super.onDestroy();
	}

	private void insertOrDeleteEmoji(AdapterView<?> parent, int position, int imgRes) {
		Editable mEditable = contentEdit.getText();
		int selectIndex = contentEdit.getSelectionStart();
		// The last cell of each face page acts as the delete key.
		if (position == parent.getCount() - 1) { // 点击回退按钮
			if (selectIndex != 0) {
				String body = contentEdit.getText().toString();
				if (!TextUtils.isEmpty(body)) {
					// Looks at the text before the cursor. If the part from the last "[" up to the
					// cursor equals an entry of emoji_name_ch, that whole token is deleted;
					// otherwise only one character is deleted.
					String tempStr = body.substring(0, selectIndex);
					int i = tempStr.lastIndexOf("[");// 获取最后一个表情的位置
					if (i != -1) {
						CharSequence cs = tempStr.subSequence(i, selectIndex);
						if (emojiNameList.contains(cs))
							contentEdit.getEditableText().delete(i, selectIndex);
						else
							contentEdit.getEditableText().delete(tempStr.length() - 1, selectIndex);
					} else
						contentEdit.getEditableText().delete(tempStr.length() - 1, selectIndex);
				}
			}
		} else { // 点击表情添加
			// The tapped resource id is looked up in DateUtil.faceResIds, and the name at the same
			// index in emojiNames is formatted and inserted at the cursor, so the two lists must
			// be kept in the same order.
			mEditable.insert(selectIndex, ContentFormatter.getInstance().formatEmoji(emojiNames[DateUtil.faceResIds.indexOf(imgRes)]));
		}
	}

	private void initFacePager() {
		gridViews = new ArrayList<GridView>();
		facePager = (ViewPager) findViewById(R.id.vpChatFace);
		facePager.setOnPageChangeListener(new FacePagerChange());
		faceContainer = (LinearLayout) findViewById(R.id.linLayChatFace);
		// emojiNameList wraps the same array so the delete key can test whether a token is an
		// emoji name.
		emojiNames = getResources().getStringArray(R.array.emoji_name_ch);
		emojiNameList = Arrays.asList(emojiNames);
		buildFacePages();
	}

	private void buildFacePages() {
		gridViews.clear();
		// Rounds up, for example 45 faces at 20 per page give 3 pages.
		int pageCount = (int) Math.ceil(DateUtil.faceResIds.size() / (double) facesPerPage);
		for (int i = 0; i < pageCount; i++) {
			GridView gridView = (GridView) GridView.inflate(mContext, R.layout.chat_face_grid, null);
			gridView.setAdapter(new FaceGridAdapter(mContext, i, facesPerPage));

			gridView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Each face cell's tag holds its resource id as text.
					insertOrDeleteEmoji(parent, position, Integer.parseInt(view.getTag().toString()));
				}
			});
			gridViews.add(gridView);
		}
		facePagerAdapter = new ChatFacePageAdapter(gridViews);
		facePager.setAdapter(facePagerAdapter);
		facePagerAdapter.notifyDataSetChanged();

		indicatorGroup = (LinearLayout) findViewById(R.id.indicator_group);
		indicatorViews = new ImageView[pageCount];
		// Indicators are added only when there are several pages. Each is a 5dp dot; the first
		// starts selected, and the others get an 8dp left margin.
		if (pageCount > 1) {
			for (int i = 0; i < pageCount; i++) {
				indicatorView = new ImageView(mContext);
				indicatorViews[i] = indicatorView;
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DensityUtil.dipToPx(5.0F), DensityUtil.dipToPx(5.0F));
				if (i == 0) {
					indicatorViews[i].setImageResource(R.drawable.indicator_chat_face_selector);
				} else {
					indicatorViews[i].setImageResource(R.drawable.indicator_chat_face_normal);
					lp.leftMargin = DensityUtil.dipToPx(8.0F);
				}
				indicatorGroup.addView(indicatorViews[i], lp);
			}
		}
	}

	/**
	 * Moves the selected dot from the last recorded page to the new one.
	 */
	public class FacePagerChange implements OnPageChangeListener {
		private int currentPage = 0;

		public void onPageScrollStateChanged(int arg0) {
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		public void onPageSelected(final int position) {
			((ImageView) indicatorGroup.getChildAt(currentPage)).setImageResource(R.drawable.indicator_chat_face_normal);
			((ImageView) indicatorGroup.getChildAt(position)).setImageResource(R.drawable.indicator_chat_face_selector);
			currentPage = position;
		}
	}

	@Override
	public void onBackPressed() {// 折叠表情
		// Back first closes an open emoji panel; only when the panel is already hidden does it
		// also leave the activity.
		if (faceContainer.getVisibility() == View.GONE) {
			hideBottomPanels();
			super.onBackPressed();
		} else {
			hideBottomPanels();
		}
	}

	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
		// Handled only for type 1 posts, and zero bottoms are ignored. A drop in the bottom edge
		// larger than the threshold sends 100, for example 1800 to 1000 with a threshold of 400; a
		// rise of the same size is handled in the next branch.
		if (postType == 1 && oldBottom != 0 && bottom != 0 && (oldBottom - bottom > keyboardThreshold)) {// keyboard appear
			uiHandler.sendEmptyMessage(100);
		} else if (postType == 1 && oldBottom != 0 && bottom != 0 && (bottom - oldBottom > keyboardThreshold)) {// keyboard disappear
			// When the bottom edge grows back, code 101 is sent if the toolbar is hidden, or if
			// both the toolbar and the face button are showing.
			if (postBottomLayout.getVisibility() == View.GONE) {
				uiHandler.sendEmptyMessage(101);// 折叠倒发贴栏
			} else if (postBottomLayout.getVisibility() == View.VISIBLE && botFaceLayout.getVisibility() == View.VISIBLE) {
				uiHandler.sendEmptyMessage(101);
			}
		}
	}
}
