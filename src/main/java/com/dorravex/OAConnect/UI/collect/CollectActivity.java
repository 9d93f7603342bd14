/*
 * Lists the user's collected items page by page from the local CollectionDao store, keeps that
 * store in step with the server, and opens each item in a screen chosen by its collectType.
 * onCreate shows the stored page at once. It then calls syncFromServer, whose reply in
 * networkCallBack applies server deletions and replacements to the store and reloads the list.
 * Scrolling to the bottom reads further pages from the store through loadNextPage, and a long
 * press sends a delete request. A BaseChatMsgEvent can write a downloaded video path back into the
 * item last opened for playback, and pageIndex and the paging flags are shared by all these paths.
 */
package com.dorravex.OAConnect.UI.collect;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dorravex.OAConnect.Adapter.CollectionAdapter;
import com.dorravex.OAConnect.Manager.chatroom.CollectionDao;
import com.dorravex.OAConnect.Manager.chatroom.LoginConfigStore;
import com.dorravex.OAConnect.Manager.chatroom.PublicAccountDAL;
import com.dorravex.OAConnect.Manager.chatroom.VersionDAL;
import com.dorravex.OAConnect.Manager.parser.CollectionMsgManager;
import com.dorravex.OAConnect.Model.LoginConfig;
import com.dorravex.OAConnect.Model.PublicAccountModel;
import com.dorravex.OAConnect.Model.Version_Model;
import com.dorravex.OAConnect.Model.collection.CollectionDataModel;
import com.dorravex.OAConnect.Model.collection.CollectionModel;
import com.dorravex.OAConnect.Model.eventbus.domain.BaseChatMsgEvent;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.UI.BaseNetWorkActivity;
import com.dorravex.OAConnect.UI.WebViewActivity;
import com.dorravex.OAConnect.UI.circle.CircleDetailsActivity;
import com.dorravex.OAConnect.UI.map.MapNavigationLocationActivity;
import com.dorravex.OAConnect.UI.video.VideoPlayActivity;
import com.dorravex.OAConnect.Util.PreferenceUtil;
import com.dorravex.OAConnect.Util.ToastUtil;
import com.dorravex.OAConnect.Util.FileUtils;
import com.dorravex.OAConnect.Util.JsonUtil;
import com.dorravex.OAConnect.Util.AppLog;
import com.dorravex.OAConnect.Util.NetworkManager;
import com.dorravex.OAConnect.net.ResponseParser;
import com.dorravex.OAConnect.net.ResponseWrapper;
import com.dorravex.OAConnect.thirdparty.DialogUtil;
import com.dorravex.OAConnect.view.CommonEmptyView;
import com.dorravex.OAConnect.view.pullrefreshview.LoadMoreFooter;
import com.google.gson.JsonObject;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class CollectActivity extends BaseNetWorkActivity {

    private ListView listView;

    private CommonEmptyView emptyView;

    private View footerView;
    private LoadMoreFooter loadMoreFooter;
    private ProgressBar loadMoreProgress;
    private TextView loadMoreText;

    /**
     * Backing list for the adapter. loadLocalList replaces this field with the DAO's list and
     * passes the new list to the adapter through setData, so code must read the field instead of
     * keeping an earlier reference.
     */
    private List<CollectionModel> collectionList;
    private CollectionAdapter adapter;
    /**
     * Collect ID waiting for the server to confirm its deletion. confirmDelete sets it, and the
     * request-2 reply reads it; an empty value skips the local delete.
     */
    private String pendingDeleteId = "";
    private int pageSize = 10;
    /**
     * 1-based page number of the last page read from the store. loadNextPage advances it, and the
     * delete reply reloads from it.
     */
    private int pageIndex = 1;
    /**
     * The scroll listener loads a page only while this is false. It starts true; a load that finds
     * data sets it true and then at once back to false after resetting the footer.
     */
    private boolean hasMore = true;
    /**
     * Set when a page comes back short or empty, after which the scroll listener hides the footer
     * instead of loading. Only a full page of 10 clears it.
     */
    private boolean noMoreData = false;
    /**
     * Read once from the "d5" preference in onCreate. When it is false, syncFromServer does the
     * full sync (request 3), and a successful reply stores true for later launches.
     */
    private boolean syncDone = false;
    /**
     * Row of the item being deleted, used after the reply to scroll the list back near it.
     */
    private int deletePosition;

    /**
     * Row whose video was last opened, or -1 when none was. onEventMainThread writes the
     * downloaded path into this row.
     */
    int playingPosition = -1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before any load so that video path events reach onEventMainThread; onDestroy
        // unregisters.
        EventBus.getDefault().register(this);
        setContentView(R.layout.collet_layout);

        syncDone = PreferenceUtil.getBoolean("d5", false);
        initViews();
        setListeners();
        // The adapter is built over an empty list. loadLocalList then swaps in the stored page
        // synchronously before syncFromServer asks the server, whose reply arrives later in
        // networkCallBack.
        collectionList = new ArrayList<>();
        adapter = new CollectionAdapter(mContext, collectionList);
        listView.setAdapter(adapter);
        loadLocalList();
        syncFromServer();
    }

    /**
     * 初始化布局控件
     */
    private void initViews() {
        initTitleBar(getResources().getString(R.string.me_collection), null);
        listView = (ListView) findViewById(R.id.listview);
        emptyView = (CommonEmptyView) findViewById(R.id.ll_empty_view);
        // The ListView shows emptyView whenever the adapter has no rows, and a click on it retries
        // the sync.
        listView.setEmptyView(emptyView);

        footerView = LayoutInflater.from(mContext).inflate(R.layout.pull_to_refresh_footer, null, false);
        loadMoreFooter = new LoadMoreFooter(footerView.findViewById(R.id.result_footer));
        loadMoreProgress = (ProgressBar) footerView.findViewById(R.id.pb_load_more);
        loadMoreText = (TextView) footerView.findViewById(R.id.tv_load_more);
        loadMoreText.setText(getResources().getString(R.string.choose_foot_tips));
        // The footer is added before setAdapter is called in onCreate, which Android versions
        // before 4.4 require for footer views.
        listView.addFooterView(footerView);
        // Stays hidden until the scroll listener starts a page load.
        loadMoreFooter.hide();
    }

    /**
     * 设置监听事件
     */
    private void setListeners() {
        emptyView.setOnClickListener(new CommonEmptyView.EmptyViewClickListener() {
            @Override
            public void onClickCallback() {
                syncFromServer();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Positions at or past the list size belong to the footer view and are ignored.
                if (position < collectionList.size()) {
                    Intent intent = new Intent();
                    CollectionModel collctmodel = collectionList.get(position);
                    // The stored data string is parsed according to collectType into a second
                    // model holding the fields to open (resourceId, siteUrl, location, video
                    // path). Nothing opens if parsing returns null.
                    CollectionModel messageModel = CollectionMsgManager.getInstance().parseMessage(collctmodel.collectType, collctmodel.data);
                    if (collctmodel != null && messageModel != null) {
                        if (collctmodel.collectType == 1) {//帖子
                            intent.putExtra("postId", messageModel.resourceId);
                            intent.putExtra("isCollect", true);
                            intent.setClass(mContext, CircleDetailsActivity.class);
                            startActivity(intent);
                        } else if (collctmodel.collectType == 2) {//公众号
                            // A public-account item whose account is known locally opens the web
                            // view with that account's attach menu, every "5," substring removed,
                            // and from = 4. An unknown account falls back to the plain web view
                            // with from = 2, the same as type 3.
                            PublicAccountModel publicAccountModel = PublicAccountDAL.getInstance().findByAccountId(collctmodel.originId);
                            if (publicAccountModel != null) {
                                intent.putExtra("url", messageModel.siteUrl);
                                intent.putExtra("accountId", collctmodel.originId);
                                intent.putExtra("isCollect", true);
                                intent.putExtra("from", 4);
                                String tempMenu = publicAccountModel.getaccount_attachMenu();
                                tempMenu = tempMenu.replace("5,", "");
                                intent.putExtra("i9", tempMenu);
                                intent.setClass(mContext, WebViewActivity.class);
                                startActivity(intent);
                            } else {
                                intent.putExtra("url", messageModel.siteUrl);
                                intent.putExtra("isCollect", true);
                                intent.putExtra("from", 2);
                                intent.setClass(mContext, WebViewActivity.class);
                                startActivity(intent);
                            }
                        } else if (collctmodel.collectType == 3) {//网页

                            intent.putExtra("url", messageModel.siteUrl);
                            intent.putExtra("isCollect", true);
                            intent.putExtra("from", 2);
                            intent.setClass(mContext, WebViewActivity.class);
                            startActivity(intent);

                        } else if (collctmodel.collectType == 4) {//聊天记录
                            // For chat-record items, msgType 4 opens the map at the stored
                            // coordinates and 5 plays video. Every other msgType opens
                            // CollectionInfoActivity with the whole collection model.
                            if (messageModel.msgType == 4) {//位置
                                intent.setClass(mContext, MapNavigationLocationActivity.class);
                                Bundle b = new Bundle();
                                b.putString("lon", messageModel.lng);
                                b.putString("lat", messageModel.lat);
                                b.putString("poiname", messageModel.address);
                                intent.putExtras(b);
                                startActivity(intent);
                            } else if (messageModel.msgType == 5) {

                                // Remembered so that a later updateVideoPath event can update this
                                // row.
                                playingPosition = position;
                                // A local file that exists opens at once. Otherwise a connection
                                // is required: Wi-Fi opens at once, and on another network a
                                // netSwitch of "1" asks for confirmation first while any other
                                // value opens directly. With no connection only a toast is shown.
                                if (!TextUtils.isEmpty(messageModel.path) && FileUtils.fileExists(messageModel.path)) {
                                    openVideo(mContext, messageModel);
                                } else if (NetworkManager.getInstance().isAnyNetworkConnected()) {
                                    if (NetworkManager.getInstance().isWifiConnected()) {
                                        openVideo(mContext, messageModel);
                                    } else {
                                        LoginConfig loginConfig = LoginConfigStore.loadLoginConfig();
                                        if (loginConfig.getLoginUserInfo().getNetSwitch().equals("1")) {
                                            DialogUtil.showConfirmDialog(mContext,
                                                    R.string.video_msg_tips,
                                                    R.string.video_play,
                                                    R.string.video_stop,
                                                    new MaterialDialog.SingleButtonCallback() {
                                                        @Override
                                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                            openVideo(mContext, messageModel);
                                                        }
                                                    });
                                        } else {
                                            openVideo(mContext, messageModel);
                                        }
                                    }
                                } else {
                                    ToastUtil.showToast(mContext.getResources().getString(R.string.net_error));
                                }
                            } else {
                                intent.setClass(mContext, CollectionInfoActivity.class);
                                Bundle b = new Bundle();
                                b.putSerializable("i1", collectionList.get(position));
                                intent.putExtras(b);
                                startActivity(intent);
                            }
                        }
                    }
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long l) {
                // the footer view has no collection item behind it
                if (position >= collectionList.size()) {
                    return false;
                }

                final CollectionModel item = collectionList.get(position);

                // Only a menu is shown here; the delete request is sent if the user picks its
                // entry.
                CollectActivity.this.confirmDelete(item.collectID, position);
                return true;
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            // Largest visible row count seen so far, starting at 4. A load needs more rows in
            // total than this, so a list that fits on one screen never loads another page.
            int maxVisibleCount = 4;

            @Override
            public void onScrollStateChanged(AbsListView arg0, int arg1) {

            }

            @Override
            public void onScroll(AbsListView arg0, int pos, int count, int totalCount) {
                if (count > maxVisibleCount) {
                    maxVisibleCount = count;
                }
                // A load fires when the last visible row is the last row. Example: 10 items plus
                // the footer give totalCount 11, and with 6 rows visible from pos 5, 5 + 6 = 11,
                // so page 2 is read. onScroll can fire repeatedly at the bottom, and noMoreData
                // stops further loads once a page comes back empty.
                if (!hasMore && count > 0 && totalCount > maxVisibleCount) {
                    if (totalCount == pos + count) {
                        if (!noMoreData) {
                            loadMoreFooter.show();
                            loadMoreProgress.setVisibility(View.VISIBLE);
                            loadMoreText.setText(mContext.getString(R.string.pull_to_loading_more));
                            loadNextPage();
                        } else {
                            loadMoreFooter.hide();
                        }
                    }
                }
            }

        });
    }

    /**
     * Starts VideoPlayActivity with the parsed model's url, preview image, size, time, ratio and
     * local path, plus fixed isCollect true and flag false.
     */
    private void openVideo(Context mContext, CollectionModel messageModel) {
        Intent intent = new Intent();
        intent.setClass(mContext, VideoPlayActivity.class);
        intent.putExtra("url", messageModel.url);
        intent.putExtra("perImg", messageModel.preImg);
        intent.putExtra("size", messageModel.size);
        intent.putExtra("property", messageModel.time);
        intent.putExtra("isCollect", true);
        intent.putExtra("flag", false);
        intent.putExtra("ratio", messageModel.ratio);
        intent.putExtra("path", messageModel.path);
        startActivity(intent);
    }

    /**
     * 加载本地列表
     */
    private void loadLocalList() {
        // The DAO result for pageIndex replaces the whole list, so rows appended by loadNextPage
        // are not kept after this reload.
        collectionList.clear();
        collectionList = CollectionDao.getInstance().getSyncedPage(pageIndex, pageSize);
        if (collectionList != null) {
            AppLog.info("list.size-------" + collectionList.size());
            // A full page of 10 means more may follow. A shorter page marks the end and removes
            // the footer view from the list.
            if (collectionList.size() == 10) {
                hasMore = true;
                noMoreData = false;
            } else {
                noMoreData = true;
                loadMoreFooter.hide();
                listView.removeFooterView(footerView);
            }
            adapter.setData(collectionList);
            adapter.notifyDataSetChanged();
            // Hides the spinner, restores the idle footer text, and clears hasMore so that the
            // scroll listener may load again.
            if (hasMore) {
                hasMore = false;
                loadMoreProgress.setVisibility(View.GONE);
                loadMoreText.setText(mContext.getString(R.string.choose_foot_tips));
            }
        }

    }

    /**
     * 加载下一页数据
     */
    private void loadNextPage() {
        AppLog.info("nextData-----");
        // pageIndex advances before the read and is not rolled back when the page is empty.
        pageIndex = pageIndex + 1;
        List<CollectionModel> temp = CollectionDao.getInstance().getSyncedPage(pageIndex, pageSize);
        // A null or empty page ends paging: noMoreData stops the scroll listener and the footer is
        // hidden.
        if (temp == null || temp.size() <= 0) {
            noMoreData = true;
            loadMoreFooter.hide();
        } else {
            hasMore = true;
            // Appends to the list the adapter already holds, so notifyDataSetChanged is enough to
            // show the new rows.
            collectionList.addAll(temp);
            adapter.notifyDataSetChanged();
        }
        if (hasMore) {
            hasMore = false;
            loadMoreProgress.setVisibility(View.GONE);
            loadMoreText.setText(mContext.getString(R.string.choose_foot_tips));
        }
    }

    /**
     * 同步服务端的数据
     */
    private void syncFromServer() {
        // The loading state lasts until networkCallBack shows the list, the empty text or the
        // error view.
        emptyView.showLoading();
        // The first sync sends datetime "0" under request code 3. Later syncs use request code 1
        // and send the CollectKey version saved from the previous reply.
        if (!syncDone) {
            JsonObject attars = new JsonObject();
            attars.addProperty("datetime", "0");
            httpPost(3, "", ResponseParser.buildRequest("026002", 2, attars, null));
            AppLog.info("" + ResponseParser.buildRequest("026002", 2, attars, null));
        } else {
            Version_Model version_model = VersionDAL.getInstance().getByName("CollectKey");

            String version = "0";
            // A missing version, or one not above 0, sends "0". Example: a stored version of 1700
            // sends "1700".
            if (version_model != null && version_model.getversion_number() > 0) {
                version = version_model.getversion_number() + "";
            } else {
                version = "0";
            }

            // When the list has rows, the first row's collectID is sent along with the version.
            if (collectionList.size() > 0) {
                JsonObject attars = new JsonObject();
                attars.addProperty("collectID", collectionList.get(0).collectID);
                attars.addProperty("datetime", version);
                httpPost(1, "", ResponseParser.buildRequest("026002", 2, attars, null));
                AppLog.info("" + ResponseParser.buildRequest("026002", 2, attars, null));
            } else {
                JsonObject attars = new JsonObject();
                attars.addProperty("datetime", version);
                httpPost(1, "", ResponseParser.buildRequest("026002", 2, attars, null));
                AppLog.info("" + ResponseParser.buildRequest("026002", 2, attars, null));
            }
        }
    }

    /**
     * 显示对话框确定删除
     *
     * @param arg      要删除的收藏ID
     * @param position 列表位置
     */
    private void confirmDelete(final String arg, final int position) {
        // The list dialog has one entry, so any selection means delete. The id and row are kept in
        // fields because the reply arrives later in networkCallBack.
        String[] dialog_items = {"删除"};
        DialogUtil.showListDialog(mContext, dialog_items, new MaterialDialog.ListCallback() {
            @Override
            public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                pendingDeleteId = arg;
                deletePosition = position;
                JsonObject bodys = new JsonObject();
                bodys.addProperty("collectID", arg);
                // Request code 2 routes the reply to the delete branch. A progress text is passed
                // here, while the sync requests pass an empty one.
                httpPost(2, "正在删除...", ResponseParser.buildRequest("026003", 1, bodys, null));
                AppLog.info("" + ResponseParser.buildRequest("026003", 1, bodys, null));
            }
        });
    }

    @Override
    protected void networkCallBack(ResponseWrapper message) {
        // requestCode matches the first argument given to httpPost: 1 is the later sync, 2 is
        // delete, and 3 is the first full sync.
        switch (message.requestCode) {
            case 1:
                if (message.response.code == 0) {
                    Version_Model version_model = new Version_Model();
                    // The reply's datetime becomes the CollectKey version sent by the next sync.
                    // Long.parseLong throws if it is not a decimal number.
                    version_model.setversion_number(Long.parseLong(message.response.attrs.get("datetime").getAsString()));
                    version_model.setversion_name("CollectKey");
                    VersionDAL.getInstance().save(version_model);

                    // Server deletions are removed from the store first. Then the collect array is
                    // written with replaceAll and the list is reloaded from the store.
                    List<CollectionModel> deleteList = CollectionMsgManager.getInstance().parseDeleteList(message.response.domains.getAsJsonArray("delete"));
                    if (deleteList != null && deleteList.size() > 0) {
                        CollectionDao.getInstance().deleteAll(deleteList);
                    }

                    List<CollectionModel> list = CollectionMsgManager.getInstance().parseCollectList(message.response.domains.getAsJsonArray("collect"));
                    if (list != null && list.size() > 0) {
                        CollectionDao.getInstance().replaceAll(list);
                        loadLocalList();
                    } else {
                        emptyView.showEmpty(this.getString(R.string.collect_emputy_tips));
                    }
                } else {
                    emptyView.showError();
                    ToastUtil.showToast(message.response.message);
                }
                break;
            case 2:
                if (message.response.code == 0) {
                    // Nothing is removed locally unless confirmDelete recorded an id.
                    if (!TextUtils.isEmpty(pendingDeleteId)) {
                        CollectionDao.getInstance().deleteByCollectId(pendingDeleteId);
                        AppLog.info("arg2--------" + deletePosition);
                        collectionList.clear();
                        // After the local delete, the list is rebuilt from getSyncedPageByTableId
                        // for pageIndex with a size of 10. The paging flags and footer are then
                        // set the same way as in loadLocalList.
                        List<CollectionModel> listd = CollectionDao.getInstance().getSyncedPageByTableId(pageIndex, 10);
                        collectionList.addAll(listd);
                        adapter.notifyDataSetChanged();
                        if (collectionList.size() >= 10) {
                            hasMore = true;
                            noMoreData = false;
                        } else {
                            noMoreData = true;
                            loadMoreFooter.hide();
                            listView.removeFooterView(footerView);
                        }
                        if (hasMore) {
                            hasMore = false;
                            loadMoreProgress.setVisibility(View.GONE);
                            loadMoreText.setText(mContext.getString(R.string.choose_foot_tips));
                        }

                        // Selects the row before the deleted one. Example: deleting row 3 selects
                        // row 2, and deleting row 0 keeps row 0.
                        if (deletePosition >= 1) deletePosition--;
                        listView.setSelection(deletePosition);


                        ToastUtil.showToast("删除成功");
                    }
                } else {
                    ToastUtil.showToast(message.response.message);
                }
                break;
            case 3:
                if (message.response.code == 0) {
                    // Storing true makes the next onCreate take the request-1 path; syncDone in
                    // this instance stays false.
                    PreferenceUtil.putBoolean("d5", true);
                    Version_Model version_model = new Version_Model();
                    version_model.setversion_number(Long.parseLong(message.response.attrs.get("datetime").getAsString()));
                    version_model.setversion_name("CollectKey");
                    VersionDAL.getInstance().save(version_model);

                    List<CollectionModel> deleteList = CollectionMsgManager.getInstance().parseDeleteList(message.response.domains.getAsJsonArray("delete"));
                    if (deleteList != null && deleteList.size() > 0) {
                        CollectionDao.getInstance().deleteAll(deleteList);
                    }

                    List<CollectionModel> list = CollectionMsgManager.getInstance().parseCollectList(message.response.domains.getAsJsonArray("collect"));
                    if (list != null && list.size() > 0) {
                        CollectionDao.getInstance().replaceAll(list);
                        loadLocalList();
                    } else {
                        emptyView.showEmpty(this.getString(R.string.collect_emputy_tips));
                    }
                } else {
                    emptyView.showError();
                }
                break;
        }
    }

    /**
     * EventBus calls this on the main thread for each posted BaseChatMsgEvent. For updateVideoPath
     * it parses the row's data JSON, sets data.path to the event message's path, writes the JSON
     * back, refreshes the list and saves the row with updateByCollectId. Other event types, or a
     * playingPosition of -1, are ignored.
     */
    public void onEventMainThread(BaseChatMsgEvent event) {

        if (event != null) {
            if (playingPosition != -1 && event.getEventType() == BaseChatMsgEvent.updateVideoPath) {
                CollectionDataModel dataModel = JsonUtil.fromJson(collectionList.get(playingPosition).data, CollectionDataModel.class);
                dataModel.data.path = event.getChatMsg().getmsg_path();
                collectionList.get(playingPosition).data = JsonUtil.toJson(dataModel);
                collectionList.set(playingPosition, collectionList.get(playingPosition));
                adapter.notifyDataSetChanged();

                CollectionDao.getInstance().updateByCollectId(collectionList.get(playingPosition));
            }
        }
    }

    @Override
    public void onDestroy() {
        // Pairs with the register call in onCreate so that the bus drops its reference to this
        // activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

}
