/*
 * Shows the collection items already synced to local storage as a paged list, lets the user pick
 * one to send back to the calling screen, and keeps local storage in step with the server.
 * onCreate reads the "d5" preference flag, fills page one from CollectionDao and then calls
 * requestSync. The server reply, handled in networkCallBack, stores a new "CollectKey" version,
 * applies deletions and additions to the DAO and reloads page one. Scrolling to the bottom calls
 * loadNextPage, which appends the next DAO page to collects. The flags hasMore and noMoreData are
 * shared by the scroll listener and both loaders and decide whether another page is read.
 */
package com.dorravex.OAConnect.UI.collect;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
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
import com.dorravex.OAConnect.Manager.chatroom.VersionDAL;
import com.dorravex.OAConnect.Manager.parser.CollectionMsgManager;
import com.dorravex.OAConnect.Model.Version_Model;
import com.dorravex.OAConnect.Model.collection.CollectionModel;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.UI.BaseNetWorkActivity;
import com.dorravex.OAConnect.Util.AppLog;
import com.dorravex.OAConnect.Util.JsonUtil;
import com.dorravex.OAConnect.Util.PreferenceUtil;
import com.dorravex.OAConnect.Util.ToastUtil;
import com.dorravex.OAConnect.net.ResponseParser;
import com.dorravex.OAConnect.net.ResponseWrapper;
import com.dorravex.OAConnect.thirdparty.DialogUtil;
import com.dorravex.OAConnect.view.CommonEmptyView;
import com.dorravex.OAConnect.view.pullrefreshview.LoadMoreFooter;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class SendCollectActivity extends BaseNetWorkActivity {

    private ListView listView;
    private CommonEmptyView emptyView;
    private CollectionAdapter adapter;
    private View footerView;
    private LoadMoreFooter loadMoreFooter;
    private ProgressBar loadMoreProgress;
    private TextView loadMoreText;

    /**
     * Rows backing the adapter. loadLocalCollects swaps in the list the DAO returns and passes it
     * to the adapter with setData, while loadNextPage appends to it in place.
     */
    private List<CollectionModel> collects;

    /**
     * Rows per DAO page. pageIndex is 1-based and is reset to 1 on every reload, so the first
     * scroll-triggered read asks for page 2.
     */
    private int pageSize = 10;
    private int pageIndex = 1;
    /**
     * Acts as a busy guard: the scroll listener loads only while it is false, and each loader
     * clears it again after resetting the footer.
     */
    private boolean hasMore = true;
    /**
     * Set once a page comes back short or empty; after that the scroll listener only hides the
     * footer.
     */
    private boolean noMoreData = false;

    /**
     * Chooses between the incremental sync (request code 1) and the first full sync (request code
     * 3) in requestSync. It is read from the preference only here in onCreate, even though case 3
     * later writes that preference.
     */
    private boolean collectSynced = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.collet_layout);
        collectSynced = PreferenceUtil.get("d5", false);
        initViews();
        initListeners();
        // The list and adapter must exist before loadLocalCollects runs, because that method
        // clears collects and calls the adapter.
        collects = new ArrayList<CollectionModel>();
        adapter = new CollectionAdapter(mContext, collects);
        listView.setAdapter(adapter);
        //读取本地已同步收藏列表，并加载分页到内存中
        loadLocalCollects();

        // Runs after the local load so that the incremental request can use collects.size() and
        // the first item's collectID.
        requestSync();
    }

    private void initViews() {
        initTitleBar("发送收藏内容", null);

        listView = (ListView) findViewById(R.id.listview);
        emptyView = (CommonEmptyView) findViewById(R.id.ll_empty_view);
        listView.setEmptyView(emptyView);
        // The footer is inflated without a parent. loadLocalCollects removes it from the list
        // again when the first page is short.
        footerView = LayoutInflater.from(mContext).inflate(R.layout.pull_to_refresh_footer, null, false);
        loadMoreFooter = new LoadMoreFooter(footerView.findViewById(R.id.result_footer));
        loadMoreProgress = (ProgressBar) footerView.findViewById(R.id.pb_load_more);
        loadMoreText = (TextView) footerView.findViewById(R.id.tv_load_more);
        loadMoreText.setText(getResources().getString(R.string.choose_foot_tips));
        listView.addFooterView(footerView);

        // Stays hidden until the scroll listener finds the bottom of a long list.
        loadMoreFooter.hide();
    }

    private void initListeners() {
        emptyView.setOnClickListener(new CommonEmptyView.EmptyViewClickListener() {
            @Override
            public void onClickCallback() {
                // Tapping the empty view retries the server sync.
                requestSync();
            }

        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Guards against taps on the footer row, whose position equals collects.size().
                if(position < collects.size()){
                    final CollectionModel collectionModel = collects.get(position);
                    // Parses the stored data according to collectType, so that the message type
                    // can be checked before forwarding.
                    CollectionModel msgModel = CollectionMsgManager.getInstance().parseMessage(collectionModel.collectType,collectionModel.data);
                    if(collectionModel != null && msgModel != null){
                        // Items with collectType 1, or whose parsed msgType is 2, get the
                        // cannot-forward tip. Any other item is confirmed and then returned to the
                        // caller with result code 213 and the serializable extra "chat_collect".
                        if(collectionModel.collectType != 1 && msgModel.msgType != 2){
                            DialogUtil.showConfirmDialog(mContext,
                                    "确认发送",
                                    R.string.confirm,
                                    R.string.cancel,
                                    new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                            Intent in = new Intent();
                                            Bundle bundle = new Bundle();
                                            bundle.putSerializable("chat_collect",collectionModel);
                                            in.putExtras(bundle);
                                            setResult(213, in);
                                            finish();
                                        }
                                    });
                        }else{
                            DialogUtil.showTipDialog(mContext,R.string.dialog_cannot_forwarding,R.string.confirm);
                        }
                    }
                }
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            // Starts at 4 and grows to the largest visible count seen, so a list that fits on one
            // screen never triggers a page load.
            int maxVisibleCount = 4;

            @Override
            public void onScrollStateChanged(AbsListView arg0, int arg1) {

            }

            @Override
            public void onScroll(AbsListView arg0, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (visibleItemCount > maxVisibleCount) {
                    maxVisibleCount = visibleItemCount;
                }
                // Example: 10 rows plus the footer give totalItemCount 11. With firstVisibleItem 3
                // and visibleItemCount 8, 3 + 8 == 11 and 11 > 8, so when hasMore is false the
                // next page is read, unless noMoreData is set.
                if (!hasMore && visibleItemCount > 0
                        && totalItemCount > maxVisibleCount
                        && totalItemCount == firstVisibleItem
                        + visibleItemCount) {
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

        });
    }

    //读取本地
    private void loadLocalCollects() {
        // Empties the old list before the reference is replaced.
        collects.clear();
        // This replaces the list object instead of refilling it, and rereads from the first
        // page.
        pageIndex = 1;
        collects = CollectionDao.getInstance().getSyncedPage(pageIndex,pageSize);
        AppLog.info("---JsonUtils.object2Json(list)---" + JsonUtil.toJson(collects));
        // If the DAO returns null, the adapter and the paging flags are left as they were.
        if (collects != null) {
            AppLog.info("list.size-------" + collects.size());
            // A full first page of 10 rows suggests more may exist. With 7 rows, for example,
            // noMoreData is set and the footer is removed entirely.
            if (collects.size() == 10) {
                hasMore = true;
                noMoreData = false;
            } else {
                noMoreData = true;
                loadMoreFooter.hide();
                listView.removeFooterView(footerView);
            }

            adapter.setData(collects);
            adapter.notifyDataSetChanged();
            // Resetting hasMore to false re-arms the scroll listener, and the footer returns to
            // its tip text.
            if (hasMore) {
                hasMore = false;
                loadMoreProgress.setVisibility(View.GONE);
                loadMoreText.setText(mContext.getString(R.string.choose_foot_tips));
            }
        }

    }

    private void loadNextPage() {
        AppLog.info("nextData-----");
        // Advanced before the read, and also when the page turns out to be empty.
        pageIndex ++;
        List<CollectionModel> data = CollectionDao.getInstance().getSyncedPage(pageIndex,pageSize);
        // Any non-empty page is appended, even a short one, so noMoreData is set only when a later
        // read returns nothing.
        if(data != null && data.size() > 0){
            hasMore = true;
            collects.addAll(data);
            adapter.notifyDataSetChanged();
        }else{
            noMoreData = true;
            loadMoreFooter.hide();
        }
        if (hasMore) {
            hasMore = false;
            loadMoreProgress.setVisibility(View.GONE);
            loadMoreText.setText(mContext.getString(R.string.choose_foot_tips));
        }

    }

    private void requestSync(){
        // The empty view shows loading until networkCallBack replaces it with content, the empty
        // message or an error.
        emptyView.showLoading();
        if(collectSynced)	//本地如果有收藏数据
        {
            Version_Model versionModel = VersionDAL.getInstance().getByName("CollectKey");
            String datetime = "";
            // The stored "CollectKey" version is sent as a decimal string, or "0" when none is
            // saved or it is not positive. For example, a saved version 42 gives "42".
            if(null == versionModel || versionModel.getversion_number() <= 0){
                datetime = "0";
            }else if(versionModel.getversion_number() > 0){
                datetime = "" + versionModel.getversion_number();
            }
            // When rows are shown, the first row's collectID is sent along with the version.
            if(collects.size() > 0)//如果页面还有数据
            {
                JsonObject attars = new JsonObject();
                attars.addProperty("collectID",collects.get(0).collectID);
                attars.addProperty("datetime",datetime);
                httpPost(1, "", ResponseParser.buildRequest("026002", 2, attars, null));
                AppLog.info("" + ResponseParser.buildRequest("026002", 2, attars, null));
            }else
            {
                JsonObject attars = new JsonObject();
                attars.addProperty("datetime",datetime);
                httpPost(1, "", ResponseParser.buildRequest("026002", 2, attars, null));
                AppLog.info("" + ResponseParser.buildRequest("026002", 2, attars, null));
            }
        }
        else{
            // Before the first full sync, everything is requested from version "0" under request
            // code 3.
            JsonObject attars = new JsonObject();
            attars.addProperty("datetime", "0");
            httpPost(3,"", ResponseParser.buildRequest("026002", 2, attars, null));
            AppLog.info("" + ResponseParser.buildRequest("026002", 2, attars, null));
        }
    }

    @Override
    protected void networkCallBack(ResponseWrapper message) {
        // Code 1 answers the incremental sync and code 3 answers the first full sync. Both store
        // the returned "datetime" as the new "CollectKey" version.
        switch (message.requestCode){
            case 1:{
                if(message.response.code == 0){

                    // 将版本号存起来
                    Version_Model versionModel = new Version_Model();
                    // The "datetime" value is parsed with Long.parseLong, so a non-numeric value
                    // throws NumberFormatException.
                    versionModel.setversion_number(Long.parseLong(message.response.attrs.get("datetime").getAsString()));
                    versionModel.setversion_name("CollectKey");
                    VersionDAL.getInstance().save(versionModel);

                    //  删除服务端已删除的收藏
                    List<CollectionModel> deleteList =
                            CollectionMsgManager.getInstance().parseDeleteList(message.response.domains.getAsJsonArray("delete"));
                    // Deletions are applied before additions, so the reload that follows reflects
                    // both.
                    if(deleteList != null && deleteList.size() > 0){
                        CollectionDao.getInstance().deleteAll(deleteList);
                    }

                    //  保存新增的收藏到本地
                    List<CollectionModel> newList =
                            CollectionMsgManager.getInstance().parseCollectList(message.response.domains.getAsJsonArray("collect"));
                    // The list is reloaded after every successful sync. When the response adds no
                    // items, the empty view also gets the empty message.
                    if(newList != null && newList.size() > 0){
                        CollectionDao.getInstance().replaceAll(newList);
                        loadLocalCollects();
                    }else{
                        loadLocalCollects();
                        emptyView.showEmpty(getString(R.string.collect_emputy_tips));
                    }
                }
                else{
                    // A failed incremental sync shows the error state together with the server's
                    // message.
                    emptyView.showError();
                    ToastUtil.showToast(message.response.message);
                }
            }break;
            case 3:
            {
                if(message.response.code == 0){

                    // Marks the full sync as done, so screens opened later take the incremental
                    // path.
                    PreferenceUtil.put("d5",true);
                    // 将版本号存起来
                    Version_Model versionModel = new Version_Model();
                    versionModel.setversion_number(Long.parseLong(message.response.attrs.get("datetime").getAsString()));
                    versionModel.setversion_name("CollectKey");
                    VersionDAL.getInstance().save(versionModel);

                    //  删除服务端已删除的收藏
                    List<CollectionModel> deleteList =
                            CollectionMsgManager.getInstance().parseDeleteList(message.response.domains.getAsJsonArray("delete"));
                    if(deleteList != null && deleteList.size() > 0){
                        CollectionDao.getInstance().deleteAll(deleteList);
                    }

                    //  保存新增的收藏到本地
                    List<CollectionModel> newList =
                            CollectionMsgManager.getInstance().parseCollectList(message.response.domains.getAsJsonArray("collect"));
                    // Unlike case 1, the list is not reloaded when the reply brings no additions;
                    // only the empty message is shown.
                    if(newList != null && newList.size() > 0){
                        CollectionDao.getInstance().replaceAll(newList);
                        loadLocalCollects();
                    }else{
                        emptyView.showEmpty(getString(R.string.collect_emputy_tips));
                    }
                }
                else{
                    // A failed full sync shows the error state without a toast.
                    emptyView.showError();
                }
            }
            break;
            default:break;
        }

    }

}
