/*
 * Lists the available cover images page by page in a grid and lets the user either open one in
 * CoverImageDetailsFragment or supply their own picture from the camera or gallery. For an own
 * picture, onActivityResult passes the file to CropImageFragment together with this fragment's
 * handler. The cropped JPEG bytes come back as message 10, are written to a temp file and uploaded
 * with request code 2. The returned filepath is then sent as backgroundImg with request code 3.
 * handleMessage2 dispatches on these request codes plus code 1 for list pages. The fragment also
 * listens on EventBus, so a cover set from the details screen closes this list too.
 */
package com.dorravex.OAConnect.UI.fragment.image;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dorravex.OAConnect.Adapter.image.CoverImageAdapter;
import com.dorravex.OAConnect.Data.config.AppConfig;
import com.dorravex.OAConnect.Manager.permissions.PermissionCallback;
import com.dorravex.OAConnect.Manager.permissions.PermissionHelper;
import com.dorravex.OAConnect.Model.eventbus.domain.MsgEvent;
import com.dorravex.OAConnect.Model.image.CoverImageInfo;
import com.dorravex.OAConnect.Model.image.CoverImageListInfo;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.UI.fragment.BaseNetWorkUploadFragment;
import com.dorravex.OAConnect.Util.AppLog;
import com.dorravex.OAConnect.Util.DensityUtil;
import com.dorravex.OAConnect.Util.JsonUtil;
import com.dorravex.OAConnect.Util.NetworkManager;
import com.dorravex.OAConnect.Util.ToastUtil;
import com.dorravex.OAConnect.Util.image.BitmapUtil;
import com.dorravex.OAConnect.Util.image.FileCopier;
import com.dorravex.OAConnect.net.ResponseParser;
import com.dorravex.OAConnect.net.ResponseWrapper;
import com.dorravex.OAConnect.thirdparty.DialogUtil;
import com.dorravex.OAConnect.view.CommonEmptyView;
import com.dorravex.OAConnect.view.ScrollGridView;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CoverImageFragment extends BaseNetWorkUploadFragment implements View.OnClickListener,
        PullToRefreshBase.OnRefreshListener2<ScrollView> {

    private static final String TAG = CoverImageFragment.class.getSimpleName();

    /**
     * The same list instance is handed to the adapter, and grid click positions index into it.
     * Each page is appended to the end, and nothing here clears it.
     */
    private List<CoverImageInfo> coverImageList;
    private CoverImageAdapter adapter;

    private PullToRefreshScrollView pullToRefreshScrollView;
    private LinearLayout contentLayout;
    private RelativeLayout takePictureLayout;
    private RelativeLayout photoAlbumLayout;
    private ScrollGridView gridView;
    private CommonEmptyView emptyView;
    private View footView;

    private MaterialDialog progressDialog2;
    /**
     * Becomes true on the first empty page and is never reset, which stops onPullUpToRefresh from requesting
     * more pages.
     */
    private boolean noMoreData = false;
    /**
     * The page number starts at 0, so the first request asks for page 0. It is incremented only
     * just before a pull-up request.
     */
    private int page;

    /**
     * Holds the decoded cropped image across the upload and set requests. It is saved to disk only
     * when request 3 succeeds.
     */
    private Bitmap pendingBitmap;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_cover_image, container, false);
            setTitleBarWithButton(getString(R.string.cover_image_title), "");
            initViews();
            initListeners();
            initAdapter();
            // Once per fragment, like the view; onDestroy unregisters.
            EventBus.getDefault().register(this);
        }
        removeFromParent();
        return rootView;
    }

    private void initViews() {
        emptyView = (CommonEmptyView) rootView.findViewById(R.id.ll_empty_view);
        pullToRefreshScrollView = (PullToRefreshScrollView) rootView.findViewById(R.id.pull_to_refresh_scrollview);
        contentLayout = (LinearLayout) rootView.findViewById(R.id.ll_cover_image_content);
        takePictureLayout = (RelativeLayout) rootView.findViewById(R.id.rl_cover_image_take_picture);
        photoAlbumLayout = (RelativeLayout) rootView.findViewById(R.id.rl_cover_image_photo_album_upload);
        gridView = (ScrollGridView) rootView.findViewById(R.id.gv_cover_image_gridView);

        // The "no more" footer sits in a centred wrapper appended below the grid. Its spinner is
        // hidden, and the footer itself stays hidden until noMoreData becomes true.
        LinearLayout footViewParent = new LinearLayout(hostActivity);
        footViewParent.setBackgroundColor(getResources().getColor(R.color.bg_common));
        footViewParent.setGravity(Gravity.CENTER);
        footView = LayoutInflater.from(hostActivity).inflate(R.layout.listview_footview, null);
        footView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dpToPx(44)));
        footView.findViewById(R.id.loading).setVisibility(View.GONE);
        TextView loading_tips = (TextView) footView.findViewById(R.id.loading_tips);
        loading_tips.setTextSize(12);
        loading_tips.setText(hostActivity.getString(R.string.no_loading_public));
        footView.setVisibility(View.GONE);
        footViewParent.addView(footView);
        contentLayout.addView(footViewParent);

        pullToRefreshScrollView.setOnRefreshListener(this);
        // Only pulling from the end is enabled, which is why onPullDownToRefresh is left empty.
        pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
    }

    private void initListeners() {
        takePictureLayout.setOnClickListener(this);
        photoAlbumLayout.setOnClickListener(this);
        // Retrying from the empty view re-requests the current page.
        emptyView.setOnClickListener(new CommonEmptyView.EmptyViewClickListener() {
            @Override
            public void onClickCallback() {
                loadCoverImageList();
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(android.widget.AdapterView<?> adapterView, View view, int position, long l) {
                Bundle bundle = new Bundle();
                // The key must match the one CoverImageDetailsFragment reads.
                bundle.putSerializable("COVER_IMAGE_INFO", (Serializable) coverImageList.get(position));
                addFragmentWithArgs(bundle, new CoverImageDetailsFragment());
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_cover_image_take_picture:
                // Both entry points request camera and storage permission together. A denial only
                // shows a toast.
                PermissionHelper.requestCameraAndStorage(hostActivity, new PermissionCallback() {
                    @Override
                    public void onGranted() {
                        // The picture comes back through onActivityResult. There, request code
                        // 20101 reads the camera file at AppConfig.cachedValue7 and 20102 reads
                        // the picked URI from the result intent.
                        DensityUtil.openCamera(CoverImageFragment.this);
                    }

                    @Override
                    public void onDenied(String permission) {
                        ToastUtil.showLongToast(CoverImageFragment.this.getString(R.string.permissons_can_not_camera));
                    }
                });
                break;
            case R.id.rl_cover_image_photo_album_upload:
                PermissionHelper.requestCameraAndStorage(hostActivity, new PermissionCallback() {
                    @Override
                    public void onGranted() {
                        DensityUtil.openGallery(CoverImageFragment.this);
                    }

                    @Override
                    public void onDenied(String permission) {
                        ToastUtil.showLongToast(CoverImageFragment.this.getString(R.string.permissons_can_not_get_image));
                    }
                });
                break;
            default:
                break;
        }
    }

    private void initAdapter() {
        coverImageList = new ArrayList<>();
        adapter = new CoverImageAdapter(hostActivity, coverImageList);
        gridView.setAdapter(adapter);
        // The first page is requested as soon as the adapter is attached.
        loadCoverImageList();
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
        // When offline, page is not incremented and any running refresh indicator is released.
        // Once noMoreData is set, the pull mode is already DISABLED.
        if (NetworkManager.getInstance().isAnyNetworkConnected()) {
            if (!noMoreData) {
                page++;
                loadCoverImageList();
            }
        } else {
            ToastUtil.showLongToast(getString(R.string.error_network));
            if (pullToRefreshScrollView.isRefreshing())
                pullToRefreshScrollView.onRefreshComplete();
        }
    }

    private void loadCoverImageList() {
        JsonObject attrsObj = new JsonObject();
        attrsObj.addProperty("page", page);
        // Request code 1, with an empty progress text.
        sendPost(1, "", ResponseParser.buildRequest("027004", 1, attrsObj, null));
        AppLog.info(TAG + "-CoverImage-List:" + ResponseParser.buildRequest("027004", 1, attrsObj, null).toString());
    }

    private void uploadImage(String coverImagePath) {
        // Request code 2. The server's reply carries the stored path in attrs under "filepath".
        uploadFileWithDesc(2, "", null, new File(coverImagePath));
    }

    private void setCoverImage(String imageUrl) {
        JsonObject attrsObj = new JsonObject();
        attrsObj.addProperty("backgroundImg", imageUrl);
        // Request code 3. Its reply decides whether the cropped image is kept and the screen
        // closes.
        sendPost(3, "", ResponseParser.buildRequest("027002", 1, attrsObj, null));
        AppLog.info(TAG + "-CoverImage-Set:" + ResponseParser.buildRequest("027002", 1, attrsObj, null).toString());
    }

    @Override
    protected void handleMessage2(ResponseWrapper message) {
        switch (message.requestCode) {
            case 1:
                // A non-empty page is appended and the whole list is given back to the adapter. An
                // empty page marks the end and disables pulling. A null infos list changes
                // nothing. An error response switches the empty view to its error state.
                if (message.response.code == 0) {
                    emptyView.setVisibility(View.GONE);
                    JsonObject domainsObj = message.response.domains;
                    CoverImageListInfo imageListInfo = JsonUtil.fromJson(domainsObj.toString(), CoverImageListInfo.class);
                    List<CoverImageInfo> imageList = imageListInfo.getInfos();
                    if (imageList != null) {
                        if (imageList.size() > 0) {
                            coverImageList.addAll(imageList);
                            adapter.setData(coverImageList);
                        } else {
                            noMoreData = true;
                            pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.DISABLED);
                        }
                    }
                } else {
                    emptyView.showError();
                    ToastUtil.showToast(message.response.message);
                }
                // The refresh indicator is released on success and on error alike, so the pull
                // gesture can end.
                if (pullToRefreshScrollView.isRefreshing()) {
                    pullToRefreshScrollView.onRefreshComplete();
                }
                if (noMoreData) {
                    footView.setVisibility(View.VISIBLE);
                }
                break;
            case 2:
                if (message.response.code == 0) {
                    JsonObject attrsObj = message.response.attrs;
                    // setCoverImage runs only when the reply contains "filepath".
                    if (attrsObj.has("filepath")) {
                        String imageUrl = attrsObj.get("filepath").getAsString();
                        setCoverImage(imageUrl);
                    }
                } else {
                    // The progress dialog opened in the handler is dismissed here when the upload
                    // fails, and in case 3 on any set response.
                    if (progressDialog2 != null && progressDialog2.isShowing())
                        progressDialog2.dismiss();
                    ToastUtil.showLongToast(getString(R.string.cover_image_set_fail_warning));
                }
                break;
            case 3:
                if (progressDialog2 != null && progressDialog2.isShowing())
                    progressDialog2.dismiss();
                if (message.response.code == 0) {
                    String toPath = BitmapUtil.createImagePath();
                    FileCopier.saveBitmap(pendingBitmap, toPath);
                    // Tagging the event with this fragment's name lets onEventMainThread ignore
                    // its own broadcast, since goBack follows directly anyway.
                    EventBus.getDefault().post(new MsgEvent(toPath, "CoverImageFragment", new Date(), 1));
                    ToastUtil.showLongToast(getString(R.string.cover_image_set_success_warning));
                    goBack();
                } else {
                    ToastUtil.showLongToast(getString(R.string.cover_image_set_fail_warning));
                }
                break;
        }
    }

    // Receives the cropped JPEG bytes from CropImageFragment
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 10 is the what value CropImageFragment.cropAndSend sets on the message carrying
                // the JPEG bytes.
                case 10:
                    byte[] bis = (byte[]) msg.obj;
                    // The upload starts only if the bytes decode and the temp file is written.
                    // pendingBitmap is decoded again from the same bytes. The non-cancelable
                    // progress dialog stays up until the upload or set reply arrives.
                    Bitmap bitmap = BitmapFactory.decodeByteArray(bis, 0, bis.length);
                    if (bitmap != null) {
                        String toPath = BitmapUtil.createTempPath();
                        if (FileCopier.saveBitmap(bitmap, toPath)) {
                            pendingBitmap = BitmapFactory.decodeByteArray(bis, 0, bis.length);
                            progressDialog2 = DialogUtil.showProgressDialog(hostActivity, R.string.save_image_progress_warning);
                            progressDialog2.setCancelable(false);
                            uploadImage(toPath);
                        }
                    }
                    break;
            }
        }
    };

    private void cropPickedImage(Uri imageUri) {
        Bundle bundle = new Bundle();
        // The URI is turned into a file path because CropImageFragment reads the path under
        // CROP_IMAGE_PATH.
        bundle.putString("CROP_IMAGE_PATH", BitmapUtil.getPathFromUri(hostActivity, imageUri));
        // The handler reaches the crop screen only through its constructor.
        addFragmentWithArgs(bundle, new CropImageFragment(handler));
    }

    public void onEventMainThread(MsgEvent event) {
        // Type-1 events from elsewhere, such as the details screen which posts empty content,
        // close this list. Events tagged with this fragment's own name are skipped.
        if (event.type == 1 && !"CoverImageFragment".equals(event.content)) {
            goBack();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled. The camera case always builds a non-null URI from
        // the fixed file path, while the gallery case depends on the intent's data.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 20102:
                    Uri photoUri = data.getData();
                    if (photoUri != null) {
                        cropPickedImage(photoUri);
                    }
                    break;
                case 20101:
                    File temp = new File(AppConfig.cachedValue7);
                    Uri cameraUri = Uri.fromFile(temp);
                    if (cameraUri != null) {
                        cropPickedImage(cameraUri);
                    }
                    break;
            }
        }
    }

    @Override
    public void onDestroy() {
        // Pairs with the single register call in onCreateView.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
