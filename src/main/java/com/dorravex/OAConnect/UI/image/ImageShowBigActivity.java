/*
 * Shows a full-screen, swipeable pager of images and offers a menu to forward, save, collect or
 * scan a QR code in the current image. onCreate reads the "type" and "imageUri" extras.
 * initImageSource fills two parallel lists, local paths and network URLs, and setupPager picks the
 * start page from them and binds the adapter. pagerPosition and currentImageUrl follow the shown
 * page, and the menu, download and collect paths read them. Downloads run on a pool thread and
 * come back through handler on the main thread. Collect and QR lookups go out through httpPost,
 * and their replies return to networkCallBack keyed by request code 1, 2 or 3.
 */
package com.dorravex.OAConnect.UI.image;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.Adapter.image.ImageShowBigPagerAdapter;
import com.dorravex.OAConnect.Data.ImagePathSource;
import com.dorravex.OAConnect.Data.OrcUrlInterfaceEnum;
import com.dorravex.OAConnect.Data.config.AppConfig;
import com.dorravex.OAConnect.Manager.chatroom.ChatMessageManager;
import com.dorravex.OAConnect.Manager.chatroom.ChatRoomDal;
import com.dorravex.OAConnect.Manager.chatroom.ChatRoomMemberManager;
import com.dorravex.OAConnect.Manager.chatroom.GroupChatMessageManager;
import com.dorravex.OAConnect.Manager.chatroom.CollectionDao;
import com.dorravex.OAConnect.Manager.chatroom.ContactsManager;
import com.dorravex.OAConnect.Manager.chatroom.LoginConfigStore;
import com.dorravex.OAConnect.Manager.chatroom.PublicAccountChatMessageManager;
import com.dorravex.OAConnect.Manager.threadpool.ThreadPoolManager;
import com.dorravex.OAConnect.Manager.threadpool.constant.ThreadPoolTypeEnum;
import com.dorravex.OAConnect.Manager.threadpool.manager.ThreadTask;
import com.dorravex.OAConnect.Model.ChatRoomMemberModel;
import com.dorravex.OAConnect.Model.collection.CollectionModel;
import com.dorravex.OAConnect.Model.contact.Contacts_Model;
import com.dorravex.OAConnect.Model.eventbus.domain.ChatRoomMsgEvent;
import com.dorravex.OAConnect.OCR.qrcode.QrCodeDecoder;
import com.dorravex.OAConnect.OCR.qrcode.QrCodeManager;
import com.dorravex.OAConnect.Task.download.DownloadConfiguration;
import com.dorravex.OAConnect.Task.download.DownloadManager2;
import com.dorravex.OAConnect.UI.BaseNetWorkActivity;
import com.dorravex.OAConnect.UI.Control.CustomViewPager;
import com.dorravex.OAConnect.UI.IM.GroupChatActivity;
import com.dorravex.OAConnect.UI.IM.ShiftSendListActivity_V2;
import com.dorravex.OAConnect.Util.image.BitmapUtil;
import com.dorravex.OAConnect.Util.image.ImageLoader;
import com.dorravex.OAConnect.Util.FileUtil;
import com.dorravex.OAConnect.Util.StringUtil;
import com.dorravex.OAConnect.Util.BitmapFileUtil;
import com.dorravex.OAConnect.Util.ToastUtil;
import com.dorravex.OAConnect.Util.QrCodeHelper;
import com.dorravex.OAConnect.Util.AppLog;
import com.dorravex.OAConnect.Util.NetworkManager;
import com.dorravex.OAConnect.im.message.nxin.NxinChatMessageTypeEnum;
import com.dorravex.OAConnect.net.ResponseParser;
import com.dorravex.OAConnect.net.ResponseWrapper;
import com.dorravex.OAConnect.thirdparty.DialogUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ImageShowBigActivity extends BaseNetWorkActivity implements View.OnClickListener {
    /*UI*/
    private RelativeLayout imageContentLayout;
    /**
     * Shows the 1-based "page/total" counter written by updatePageNumber.
     */
    private TextView pageNumberView;
    /**
     * Visible only to logged-in users (see initViews); tapping it opens the same menu as a long
     * press.
     */
    private ImageView pageMenuView;

    //Adapter
    private ImageShowBigPagerAdapter pagerAdapter;
    //Data init
    private String type = "";
    /**
     * Image the viewer opens on; when null, onCreate skips all list and pager setup, and an "http"
     * prefix selects the network list.
     */
    private String imageUri = "";
    /**
     * Index shared by both URL lists; the page listener keeps it current, and save, forward and QR
     * decoding read it.
     */
    private int pagerPosition = 0;
    /**
     * Backs the pager adapter; setupPager replaces it with netImageUrls when the opening URI is a
     * network URL.
     */
    private List<String> localImageUrls = new ArrayList<String>();
    /**
     * Parallel to localImageUrls: downloadImage and the page listener read both lists at the same
     * index, so entry n must describe the same image in each.
     */
    private List<String> netImageUrls = new ArrayList<String>();

    /**
     * Mirrors the latest collect request; networkCallBack inserts it into CollectionDao only after
     * the server answers with code 0.
     */
    private CollectionModel collectionModel = new CollectionModel();
    /*dialog*/
    private MaterialDialog menuDialog;

    /**
     * Rebuilt every time the dialog is created, and replaced with a longer array when QR decoding
     * finds a code.
     */
    private String[] menuItems;
    /**
     * Network URL of the shown page; sent as the "url" of collect requests and as the forward
     * content.
     */
    private String currentImageUrl;
    /**
     * Origin id for chat collects; collectChatImage compares it with the logged-in JID.
     */
    private String fromJid = "";
    /**
     * Origin id, name and icon of the poster for circle collects, taken from the extras.
     */
    private String archiveId = "";
    private String userName = "";
    private String userIcon = "";
    private CustomViewPager imagePager;
    /**
     * Group id, used to look up the sender as a room member when the sender is not a contact.
     */
    private String roomId = "";
    /**
     * Decoded QR text; showMenu clears it and the decode callback fills it, and menu choice 3
     * reads it.
     */
    private String qrCodeResult = "";
    private static final String statePositionKey = "STATE_POSITION";
    /**
     * False once setupPager sees a network opening URI; both lists then hold the same network
     * list.
     */
    private boolean isLocalSource = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_big_show);
        initViews();
        bindListeners();

        // Configures DownloadManager2 with a default configuration built from this context before
        // any image work starts.
        DownloadManager2.getInstance(mContext).init(new DownloadConfiguration.Builder(mContext).build());

        Bundle bundle = this.getIntent().getExtras();
        // Callers must always pass extras, because the bundle is read on the next line.
        assert bundle != null;
        // Must be non-null: initImageSource, createMenuDialog and showMenu call equals on it
        // directly.
        type = bundle.getString("type");
        imageUri = bundle.getString("imageUri");

        // Without an opening URI the pager gets no adapter and the counter is never set.
        if (imageUri != null) {
            initImageSource(bundle);
            setupPager(savedInstanceState);
        }
    }

    /**
     * Chooses where both lists come from based on type. Chat types query their message manager
     * twice for the same conversation, once for paths and once for net URLs. List types take the
     * "imageUrls" extra for both lists. "collect", "me" and "Contacts" wrap imageUri in
     * one-element lists. An unknown type leaves the initial empty lists in place.
     */
    private void initImageSource(Bundle bundle) {
        AppLog.info("ImageShowBigActivity-type==" + type);
        // Throws if the "type" extra was missing, because equals is called on it.
        if (type.equals("single")) {
            fromJid = bundle.getString("fromJId");
            String toJId = bundle.getString("toJId");
            // A single chat is keyed by the sender and receiver pair; ImagePathSource picks the
            // path form or the net form of the same messages.
            localImageUrls = ChatMessageManager.getInstance().getImagePaths(fromJid, toJId, ImagePathSource.path);
            netImageUrls = ChatMessageManager.getInstance().getImagePaths(fromJid, toJId, ImagePathSource.net);
        } else if (type.equals("group")) {
            roomId = bundle.getString("roomId");
            fromJid = bundle.getString("fromJId");
            // Group images are listed by room only; fromJid is kept for the collect origin.
            localImageUrls = GroupChatMessageManager.getInstance().listImagePaths(roomId, ImagePathSource.path);
            netImageUrls = GroupChatMessageManager.getInstance().listImagePaths(roomId, ImagePathSource.net);
        } else if (type.equals("public")) {
            String publicId = bundle.getString("publicId");
            fromJid = bundle.getString("fromJId");
            localImageUrls = PublicAccountChatMessageManager.getInstance().getImagePaths(publicId, ImagePathSource.path);
            netImageUrls = PublicAccountChatMessageManager.getInstance().getImagePaths(publicId, ImagePathSource.net);
        } else if (type.equals("circle")) {
            // The new list is overwritten at once by the bundle value, which is null when the
            // "imageUrls" extra is absent.
            localImageUrls = new ArrayList<String>();
            localImageUrls = bundle.getStringArrayList("imageUrls");
            netImageUrls = bundle.getStringArrayList("imageUrls");
            // Poster details used only by collectCircleImage.
            archiveId = bundle.getString("ArchiveId");
            userName = bundle.getString("UserName");
            userIcon = bundle.getString("UserIcon");
        } else if (type.equals("goods")) {
            localImageUrls = new ArrayList<String>();
            localImageUrls = bundle.getStringArrayList("imageUrls");
            netImageUrls = bundle.getStringArrayList("imageUrls");
        } else if (type.equals("collect")) {
            localImageUrls = new ArrayList<String>();
            netImageUrls = new ArrayList<String>();
            // Both lists hold the same single URI, so the pager has exactly one page.
            localImageUrls.add(imageUri);
            netImageUrls.add(imageUri);
        } else if (type.equals("appraise")) {
            localImageUrls = new ArrayList<String>();
            localImageUrls = bundle.getStringArrayList("imageUrls");
            netImageUrls = bundle.getStringArrayList("imageUrls");
        } else if (type.equals("znt_server")) {
            localImageUrls = new ArrayList<String>();
            localImageUrls = bundle.getStringArrayList("imageUrls");
            netImageUrls = bundle.getStringArrayList("imageUrls");
        } else if (type.equals("znt_supply")) {
            localImageUrls = new ArrayList<String>();
            localImageUrls = bundle.getStringArrayList("imageUrls");
            netImageUrls = bundle.getStringArrayList("imageUrls");
        } else if (type.equals("h5")) {
            localImageUrls = new ArrayList<String>();
            localImageUrls = bundle.getStringArrayList("imageUrls");
            netImageUrls = bundle.getStringArrayList("imageUrls");
        } else if (type.equals("me")) {
            localImageUrls = new ArrayList<String>();
            netImageUrls = new ArrayList<String>();
            localImageUrls.add(imageUri);
            netImageUrls.add(imageUri);
        } else if (type.equals("Contacts")) {
            localImageUrls = new ArrayList<String>();
            netImageUrls = new ArrayList<String>();
            localImageUrls.add(imageUri);
            netImageUrls.add(imageUri);
        }
    }

    /**
     * Finds the opening page by looking imageUri up in the list that matches its kind, falls back
     * to page 0, and lets a saved state override that page. It then picks currentImageUrl, binds
     * the adapter to localImageUrls, and wires the adapter's click, close and long-press
     * callbacks.
     */
    private void setupPager(Bundle savedInstanceState) {
        AppLog.info("ImageShowBigActivity-imageUri==" + imageUri + "--netImageUrls:" + netImageUrls);
        //set currentPosition
        if (!imageUri.startsWith("http")) {//本地
            isLocalSource = true;
            pagerPosition = localImageUrls.indexOf(imageUri.replace("file://", ""));
            AppLog.info("ImageShowBigActivity-localhost-pagerPosition==" + pagerPosition);
        } else {//网络
            isLocalSource = false;
            pagerPosition = netImageUrls.indexOf(imageUri);
            AppLog.info("ImageShowBigActivity-netImageUrls-pagerPosition==" + pagerPosition);
        }
        // If the URI is not in the list, indexOf gives -1 and the viewer opens on the first image
        // instead.
        if (pagerPosition == -1) {
            pagerPosition = 0;
        }
        // For network sources the adapter shows the network list, and both fields then refer to
        // the same list.
        if (!isLocalSource) {
            localImageUrls = netImageUrls;
        }
        //setup pager
        if (localImageUrls.size() >= pagerPosition) {
            try {
                // The restored position replaces the one derived from imageUri before
                // currentImageUrl is picked from the position.
                if (savedInstanceState != null) {
                    pagerPosition = savedInstanceState.getInt(statePositionKey);
                }
                // currentImageUrl is set only when the position lies inside the network list;
                // otherwise it stays null and the collect methods send nothing.
                if (netImageUrls != null && netImageUrls.size() > 0 && netImageUrls.size() > pagerPosition) {
                    this.currentImageUrl = netImageUrls.get(pagerPosition);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            pagerAdapter = new ImageShowBigPagerAdapter(localImageUrls, mContext);
            imagePager.setAdapter(pagerAdapter);
            imagePager.setCurrentItem(pagerPosition);
            // ViewPager raises limits below 1 to 1, so neighbouring pages are still kept.
            imagePager.setOffscreenPageLimit(0);
            pagerAdapter.setOnImageActionListener(new ImageShowBigPagerAdapter.OnImageActionListener() {
                @Override
                public void onImageClick() {
                }

                @Override
                public void onClose() {
                    ImageShowBigActivity.this.finish();
                }

                @Override
                public void onLongPress() {
                    if (isLogin()) {
                        showMenu();
                    }
                }
            });
        }
        // Runs even when the guard above skipped adapter setup.
        updatePageNumber();
    }

    private void initViews() {
        imageContentLayout = (RelativeLayout) findViewById(R.id.image_content_layout);
        pageNumberView = (TextView) findViewById(R.id.pageNumberTextView);
        pageMenuView = (ImageView) findViewById(R.id.pageMenuView);
        imagePager = (CustomViewPager) findViewById(R.id.pagerImage);
        // The menu icon is hidden for logged-out users; the long-press handler checks login the
        // same way.
        if (!isLogin()) {
            pageMenuView.setVisibility(View.GONE);
        } else {
            pageMenuView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the action dialog. Item index maps to the action: 0 forwards, 1 saves, 2 collects,
     * and 3 opens the QR result. Chat types, "circle" and "h5" get the collect entry; other types
     * get only the first two. Index 3 appears only after showMenu's decoder swaps in the longer
     * array.
     */
    private void createMenuDialog() {
        if (type.equals("single") || type.equals("group") || type.equals("public") || type.equals("circle") || type.equals("h5")) {
            menuItems = new String[]{"发送给朋友", "保存至手机", "收藏"};
        } else {
            menuItems = new String[]{"发送给朋友", "保存至手机"};
        }

        menuDialog = DialogUtil.createListDialog(mContext, menuItems, new MaterialDialog.ListCallback() {

            @Override
            public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                if (which == 0) {
                    // Forward: downloads the image, then the handler's case 1 opens the share
                    // list.
                    downloadImage(1);
                } else if (which == 1) {//保存至本地
                    // Save runs only when the position lies inside the adapter list; the handler's
                    // case 0 writes the file.
                    if (pagerPosition < localImageUrls.size()) {
                        downloadImage(0);
                    }
                } else if (which == 2) {//收藏
                    // Chat-like types and "h5" use the chat sender as the origin, while "circle"
                    // uses the poster details from the extras.
                    if (type.equals("single") || type.equals("group") || type.equals("public") || type.equals("h5")) {
                        collectChatImage();
                    }
                    if (type.equals("circle")) {
                        collectCircleImage();
                    }
                } else if (which == 3) {
                    // Any result containing "http", in any case, is treated as a link; other text
                    // is just shown in a toast.
                    if (qrCodeResult.toLowerCase().indexOf("http") > -1 || qrCodeResult.toLowerCase().indexOf("https") > -1) {
                        // App-domain group links carry the room id after the first '=':
                        // "…qr/grp?id=abc" gives "abc". A room already stored locally opens in
                        // GroupChatActivity and closes the viewer; otherwise the link opens as a
                        // web page.
                        if (FileUtil.isAppDomainUrl(qrCodeResult)) {
                            if (qrCodeResult.contains("qr/grp")) {
                                int index = qrCodeResult.indexOf("=");
                                String id1 = qrCodeResult.substring(index + 1);
                                if (ChatRoomDal.getInstance().exists(StringUtil.toSafeString(id1))) {
                                    // Posts a ChatRoomMsgEvent with code 4 before the group chat
                                    // is opened.
                                    EventBus.getDefault().post(new ChatRoomMsgEvent("", "", null, 4));
                                    Intent intent = new Intent(ImageShowBigActivity.this, GroupChatActivity.class);
                                    intent.putExtra("chatRoomID", StringUtil.toSafeString(id1));
                                    startActivity(intent);
                                    finish();
                                } else {
                                    QrCodeManager.getInstance().openWebPage(ImageShowBigActivity.this, "二维码扫描内容", qrCodeResult, 1);
                                }
                            } else {
                                // Other app-domain links that are not plain web pages go to the
                                // server through scanQrCode, and the reply arrives as request code
                                // 3.
                                if (!QrCodeManager.getInstance().isWebPageUrl(qrCodeResult)) {
                                    scanQrCode(qrCodeResult);
                                } else {
                                    QrCodeManager.getInstance().openWebPage(ImageShowBigActivity.this, "二维码扫描内容", qrCodeResult, 1);
                                }
                            }
                        } else {
                            // Links outside the app domain are handed to QrCodeHelper to open.
                            QrCodeHelper.openUrl(mContext, qrCodeResult);
                        }
                    } else {
                        ToastUtil.showToast(qrCodeResult);
                    }
                }
            }
        });
    }

    /**
     * Converts the 0-based position to 1-based: position 2 of 5 images shows "3/5".
     */
    private void updatePageNumber() {

        if (localImageUrls != null) {
            this.pageNumberView.setText((pagerPosition + 1) + "/" + localImageUrls.size(), null);
        }
    }

    /**
     * A tap on the background or the pager closes the viewer, the menu icon opens the menu, and
     * page changes update the shared position and URL.
     */
    private void bindListeners() {
        imageContentLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ImageShowBigActivity.this.finish();
            }
        });
        imagePager.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ImageShowBigActivity.this.finish();
            }
        });
        pageMenuView.setOnClickListener(this);
        imagePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Needs netImageUrls to have an entry for every adapter position; this keeps
                // currentImageUrl matched to the shown page.
                currentImageUrl = netImageUrls.get(position);
                pagerPosition = position;
                updatePageNumber();
            }
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    /**
     * Created on the main thread, so background results are handled there. Message codes: -1 shows
     * a failure toast, 0 saves the bitmap, 1 forwards, and 2 only shows the saved-to toast.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == -1) {
                ToastUtil.showLongToast("图片获取失败");
            } else if (msg.what == 0) {
                Bitmap image_bitmap = msg.getData().getParcelable("data");
                // The file name is the last path segment, including its slash:
                // "/sdcard/chat/abc.jpg" gives "/abc.jpg", saved as AppConfig.IMAGE_DIR +
                // "/abc.jpg".
                String imagePath = localImageUrls.get(pagerPosition).substring(localImageUrls.get(pagerPosition).lastIndexOf("/"), localImageUrls.get(pagerPosition).length());
                try {
                    BitmapUtil.saveBitmap(image_bitmap, AppConfig.IMAGE_DIR + imagePath);
                    ToastUtil.showToast("图片已存至" + AppConfig.IMAGE_DIR + "目录下");
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // A failed save reuses the -1 path so the user sees the same failure toast as
                    // a failed download.
                    handler.sendEmptyMessage(-1);
                }
            } else if (msg.what == 1) {//转发
                Bitmap image_bitmap = msg.getData().getParcelable("data");
                String imgPath = msg.getData().getString("path");
                // With no bitmap, the local path is forwarded as-is; otherwise the bitmap is
                // written to a new file first. An empty result stops the forward silently.
                String filePath = image_bitmap == null ? imgPath : BitmapFileUtil.saveToFile(image_bitmap);
                if (!StringUtil.isNotEmpty((Object) filePath)) return;
                Intent intent = new Intent(ImageShowBigActivity.this, ShiftSendListActivity_V2.class);
                intent.putExtra("keyShifType", NxinChatMessageTypeEnum.img.toString());
                // The receiver gets both the network URL and a local file path for the same image.
                intent.putExtra("keyShiftContent", currentImageUrl);
                intent.putExtra("keyShiftFilePath", filePath);
                startActivity(intent);
            } else if (msg.what == 2) {
                ToastUtil.showTimedShareToast(ImageShowBigActivity.this, "图片已存至" + AppConfig.IMAGE_DIR + "目录下", 0);
            }
            super.handleMessage(msg);
        }

        ;
    };

    /**
     * Runs on the file HTTP pool. It reads both lists at pagerPosition, loads the bitmap from the
     * network URL and posts it with the local path to handler under the given code: 0 to save, 1
     * to forward. Any exception, including an index outside either list, becomes message -1.
     */
    private void downloadImage(final int what) {
        ThreadTask taskObject = new ThreadTask(ThreadPoolTypeEnum.THREAD_TYPE_FILE_HTTP);
        taskObject.setCallback(new ThreadTask.TaskCallback() {

            @Override
            public void onRun() {
                try {
                    String ImagePath = localImageUrls.get(pagerPosition);
                    String netImagePaht = netImageUrls.get(pagerPosition);
                    AppLog.info("chatBigImageURL-" + "netImagePaht:" + netImagePaht);
                    Bitmap image_bitmap = BitmapUtil.loadBitmap(netImagePaht);
                    Message msg = new Message();
                    Bundle data = new Bundle();
                    data.putParcelable("data", image_bitmap);
                    // The local path is included so the forward step can fall back to it when no
                    // bitmap was loaded.
                    data.putString("path", ImagePath);
                    msg.what = what;
                    msg.setData(data);
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    handler.sendEmptyMessage(-1);
                    e.printStackTrace();
                }
            }
        });
        ThreadPoolManager.getInstance().execute(taskObject);
    }

    /*收藏 从聊天*/
    public void collectChatImage() {
        if (NetworkManager.getInstance().isAnyNetworkConnected()) {
            int collectType = 4;
            JsonObject requestJson = new JsonObject();
            JsonArray collectArray = new JsonArray();
            JsonObject collect = new JsonObject();
            // A random UUID with the dashes removed gives a 32-character id, stored both in the
            // request and in the local record.
            String collectID = UUID.randomUUID().toString().replace("-", "");
            // Replaced with a new model for each request, so no fields carry over from a previous
            // collect.
            collectionModel = new CollectionModel();
            collect.addProperty("collectID", collectID);
            collectionModel.collectID = collectID;
            collect.addProperty("collectType", collectType);
            collectionModel.collectType = collectType;
            collect.addProperty("originId", fromJid);
            collectionModel.originId = fromJid;
            if (fromJid.equals(LoginConfigStore.loadLoginConfig().getJID())) {
                collect.addProperty("originName", LoginConfigStore.loadLoginConfig().getNickname());
                collectionModel.originName = LoginConfigStore.loadLoginConfig().getNickname();
                collect.addProperty("originImg", LoginConfigStore.loadLoginConfig().getUserLogoPath());
                collectionModel.originImg = LoginConfigStore.loadLoginConfig().getUserLogoPath();
            } else {
                Contacts_Model contact = ContactsManager.getInstance().findByJid(fromJid);
                if (contact != null) {
                    collect.addProperty("originName", contact.getContacts_showName());
                    collectionModel.originName = contact.getContacts_showName();
                    collect.addProperty("originImg", contact.getHeadIcon());
                    collectionModel.originImg = contact.getHeadIcon();
                } else {
                    if (type.equals("group")) {
                        ChatRoomMemberModel chatRoomMemberModel = ChatRoomMemberManager.getInstance().findMember(roomId, fromJid);
                        if (chatRoomMemberModel != null) {
                            String originName = chatRoomMemberModel.getmember_name();
                            String originImg = chatRoomMemberModel.getmember_headico();
                            collect.addProperty("originName", originName);
                            collectionModel.originName = originName;
                            collect.addProperty("originImg", originImg);
                            collectionModel.originImg = originImg;
                        }
                    }
                }
            }

            // The fallback fires only when both name and image are empty; one filled value is kept
            // as it is.
            if (StringUtil.isEmpty((Object) collectionModel.originName) && StringUtil.isEmpty((Object) collectionModel.originImg)) {
                collect.addProperty("originName", LoginConfigStore.loadLoginConfig().getNickname());
                collectionModel.originName = LoginConfigStore.loadLoginConfig().getNickname();
                collect.addProperty("originImg", LoginConfigStore.loadLoginConfig().getUserLogoPath());
                collectionModel.originImg = LoginConfigStore.loadLoginConfig().getUserLogoPath();
            }
            collect.addProperty("datetime", System.currentTimeMillis() + "");
            // currentTimeMillis is read again here, so the stored time can differ from the sent
            // one by a few milliseconds.
            collectionModel.datetime = System.currentTimeMillis() + "";
            JsonObject data = new JsonObject();
            JsonObject dataInner = new JsonObject();
            data.addProperty("msgType", 3);
            // Without a known network URL nothing is sent and no message is shown.
            if(!TextUtils.isEmpty(currentImageUrl)){
                dataInner.addProperty("url", currentImageUrl);
                data.add("data", dataInner);
                collect.add("data", data);
                collectArray.add(collect);
                requestJson.add("collect", collectArray);
                collectionModel.data = data.toString();
                httpPost(1, null, ResponseParser.buildRequest("026001", 2, null, requestJson));
                AppLog.info("" + ResponseParser.buildRequest("026001", 2, null, requestJson));
            }
        } else {
            ToastUtil.showToast(getResources().getString(R.string.net_error));
        }
    }

    /*收藏 圈子*/
    public void collectCircleImage() {
        if (NetworkManager.getInstance().isAnyNetworkConnected()) {
            int collectType = 4;
            JsonObject requestJson = new JsonObject();
            JsonArray collectArray = new JsonArray();
            JsonObject collect = new JsonObject();
            String collectID = UUID.randomUUID().toString().replace("-", "");
            collect.addProperty("collectID", collectID);
            collectionModel.collectID = collectID;
            collect.addProperty("collectType", collectType);
            collectionModel.collectType = collectType;
            collect.addProperty("originId", archiveId);
            collectionModel.originId = archiveId;
            collect.addProperty("originName", userName);
            collectionModel.originName = userName;
            collect.addProperty("originImg", userIcon);
            collectionModel.originImg = userIcon;
            collect.addProperty("datetime", System.currentTimeMillis() + "");
            collectionModel.datetime = System.currentTimeMillis() + "";
            JsonObject data = new JsonObject();
            JsonObject dataInner = new JsonObject();
            data.addProperty("msgType", 3);
            if(!TextUtils.isEmpty(currentImageUrl)){
                dataInner.addProperty("url", currentImageUrl);
                data.add("data", dataInner);
                collect.add("data", data);
                collectArray.add(collect);
                requestJson.add("collect", collectArray);
                collectionModel.data = data.toString();
                httpPost(2, null, ResponseParser.buildRequest("026001", 2, null, requestJson));
                AppLog.info("" + ResponseParser.buildRequest("026001", 2, null, requestJson));
            }
        } else {
            ToastUtil.showToast(getResources().getString(R.string.net_error));
        }
    }

    /**
     * Codes 1 and 2 behave the same: only a response code of 0 marks the model as synced and
     * stores it locally, so the local record exists only once the server has accepted it. Code 3
     * handles the QR lookup from scanQrCode: response 0 opens a public account or user page by
     * attrs "type" and "id", responses 1 and 2 open attrs "url", response 5 opens a fixed portal
     * page, and other codes do nothing.
     */
    @Override
    protected void networkCallBack(ResponseWrapper message) {
        switch (message.requestCode) {
            case 1:
                if (message.response.code == 0) {
                    collectionModel.isSync = 1;
                    CollectionDao.getInstance().insert(collectionModel);
                    ToastUtil.showToast("收藏成功");
                } else {
                    ToastUtil.showToast(message.response.message);
                }
                break;
            case 2:
                if (message.response.code == 0) {
                    collectionModel.isSync = 1;
                    CollectionDao.getInstance().insert(collectionModel);
                    ToastUtil.showToast("收藏成功");
                } else {
                    ToastUtil.showToast(message.response.message);
                }
                break;
            case 3:
                if (message.response.code == 0) {
                    JsonObject attrs = message.response.attrs;
                    // attrs must carry "type" and "id" when the code is 0; a missing key fails
                    // when getAsString is called on it.
                    if (attrs.get("type").getAsString().equals(OrcUrlInterfaceEnum.publicURL.getType())) {
                        QrCodeManager.getInstance().openPublicAccount(this, attrs.get("id").getAsString());
                    } else if (attrs.get("type").getAsString().equals(OrcUrlInterfaceEnum.personURL.getType())) {
                        QrCodeManager.getInstance().openUserInfo(this, attrs.get("id").getAsString());
                    }
                } else if (message.response.code == 1) {
                    JsonObject attrs = message.response.attrs;
                    String qrCodeUrl = attrs.get("url").getAsString();
                    QrCodeManager.getInstance().openWebPage(this, "", qrCodeUrl, 1);
                } else if(message.response.code ==2){
                    JsonObject attrs = message.response.attrs;
                    String qrCodeUrl = attrs.get("url").getAsString();
                    QrCodeManager.getInstance().openWebPage(this, "", qrCodeUrl, 1);
                } else if (message.response.code == 5) {
                    QrCodeManager.getInstance().openWebPage(this, "", "http://portal.example/", 1);
                }
                break;
        }
    }

    ;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back by setupPager, where it overrides the position derived from imageUri.
        outState.putInt(statePositionKey, imagePager.getCurrentItem());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pageMenuView:
                showMenu();
                break;
        }
    }

    //扫一扫
    private void scanQrCode(String query) {
        AppLog.info(query);
        String statecode = "";
        int index = query.indexOf("=");
        String code = query.substring(index + 1);
        if (query.contains("scanUserInfo.action")) {
            statecode = "011002";
        } else if (query.contains("scanPublicAccount.action")) {
            statecode = "011001";
        }
        JsonObject attrsObj = new JsonObject();
        attrsObj.addProperty("code", StringUtil.toSafeString(code));
        httpPost(3, getString(R.string.progress_load), ResponseParser.buildRequest(statecode, 1, attrsObj, null));
        AppLog.info("" + (ResponseParser.buildRequest(statecode, 1, attrsObj, null)));
    }

    /**
     * Recreates the dialog with the base items and shows it, clearing any earlier QR result first.
     * For chat-like types it then loads the current image and tries to decode a QR code. A hit
     * swaps in the longer item array and stores the text for choice 3. With no images at all the
     * viewer closes.
     */
    private void showMenu() {
        createMenuDialog();
        if (menuDialog != null) {
            qrCodeResult = "";
            menuDialog.show();
        }
        if (type.equals("single") || type.equals("group") || type.equals("public") || type.equals("circle") || type.equals("h5")) {
            // An empty list means nothing can be decoded or acted on, so the viewer closes.
            if (localImageUrls.size() == 0) {
                finish();
            } else {
                String imagepath = currentImageUrl;
                // Falls back to the local path when the page's network URL is unknown.
                if (!StringUtil.isNotEmpty((Object) imagepath)) {
                    imagepath = localImageUrls.get(pagerPosition);
                }
                if (StringUtil.isNotEmpty((Object) imagepath)) {
                    // Local paths get a file URI prefix so ImageLoader can read them the same way
                    // as network URLs.
                    imagepath = FileUtil.isNetworkPath(imagepath) ? imagepath : "file:///" + imagepath;
                    AppLog.info("ImageShowBig----------------orc----imagepath:" + imagepath);
                    // Decode the image in the background and add the QR code entry when one is found
                    ImageLoader.loadBitmap(this, imagepath, new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(final Bitmap loadedImage, GlideAnimation<? super Bitmap> glideAnimation) {
                            try {
                                QrCodeDecoder instants = QrCodeDecoder.getInstance();
                                String qrcode_result = instants.decode(loadedImage);
                                if (StringUtil.isNotEmpty((Object) qrcode_result)) {
                                    if (type.equals("single") || type.equals("group") || type.equals("public") || type.equals("circle") || type.equals("h5")) {
                                        menuItems = new String[]{"发送给朋友", "保存至手机", "收藏", "识别图中二维码"};
                                    } else {
                                        menuItems = new String[]{"发送给朋友", "保存至手机", "识别图中二维码"};
                                    }
                                    // Items are swapped only while the dialog is still open, since
                                    // it may have been dismissed before decoding finished.
                                    if (menuDialog != null && menuDialog.isShowing()) {
                                        menuDialog.setItems(menuItems);
                                    }
                                    // Set after the items are updated; choice 3 reads this value
                                    // when selected.
                                    qrCodeResult = qrcode_result;
                                } else {
                                    AppLog.error("ImageShow-qrcode_result is null");
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // The dialog is dismissed and dropped before teardown so its window does not outlive the
        // activity.
        if (menuDialog != null) {
            menuDialog.dismiss();
            menuDialog = null;
        }
        super.onDestroy();
    }
}
