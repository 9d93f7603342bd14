/*
 * Shows a paged list of posts for one archive id taken from the host activity's intent, and the
 * fragment argument picks one of two list kinds, sent to the server as partType 0 or 1. Every
 * server call goes through sendPost with a request code, and handleMessage2 routes each reply by
 * that code: 1 loads a page, 2 deletes a post, 3 likes, 4 comments, 5 replies to a comment and 6
 * saves a collection entry. The scroll listener, pull-to-refresh and showPostList share the paging
 * state in currentPage, noMoreData, lastPageIndex, isLoading and isRefreshing. Adapter callbacks
 * (praisePost, setReplyTarget, showPostActions) record selectedModel and positions, which later
 * sends and replies read. Changes are mirrored into the CircleListDao cache and exchanged with
 * other screens through EventBus events and a like broadcast receiver, both registered in
 * onCreateView and released in onDestroy.
 */
package com.dorravex.OAConnect.UI.circle;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dorravex.OAConnect.Adapter.circle.list.CircleListAdapter;
import com.dorravex.OAConnect.Adapter.circle.list.listener.CircleListAdapterListener;
import com.dorravex.OAConnect.Data.AppLogger;
import com.dorravex.OAConnect.Manager.chatroom.CollectionDao;
import com.dorravex.OAConnect.Manager.chatroom.LoginConfigStore;
import com.dorravex.OAConnect.Manager.circle.CircleListDao;
import com.dorravex.OAConnect.Manager.bll.circle.SalaryLookup;
import com.dorravex.OAConnect.Manager.bll.circle.WorkYearsLookup;
import com.dorravex.OAConnect.Manager.circleparse.CircleListParser;
import com.dorravex.OAConnect.Manager.circleparse.CircleNoteParser;
import com.dorravex.OAConnect.Manager.circleparse.CircleUrlParser;
import com.dorravex.OAConnect.Model.circle.PostDetails.PostBuy;
import com.dorravex.OAConnect.Model.circle.PostDetails.PostInquiry;
import com.dorravex.OAConnect.Model.circle.PostDetails.PostJob;
import com.dorravex.OAConnect.Model.circle.PostDetails.PostPigDisease;
import com.dorravex.OAConnect.Model.circle.PostDetails.PostRecruit;
import com.dorravex.OAConnect.Model.circle.PostDetails.PostSupply;
import com.dorravex.OAConnect.Model.circle.circle_list_model;
import com.dorravex.OAConnect.Model.circle.circle_note_normal_model;
import com.dorravex.OAConnect.Model.circle.circle_note_url_model;
import com.dorravex.OAConnect.Model.circle.details.CircleDetailsPostReviewInfo;
import com.dorravex.OAConnect.Model.circle.details.CircleDetailsPraiseInfo;
import com.dorravex.OAConnect.Model.circle.details.CircleDetailsReviewInfo;
import com.dorravex.OAConnect.Model.collection.CollectionModel;
import com.dorravex.OAConnect.Model.eventbus.domain.CircleNoteMsgEvent;
import com.dorravex.OAConnect.Model.eventbus.domain.CircleNoteMsgEvent.CircleDataType;
import com.dorravex.OAConnect.Model.eventbus.domain.CircleNoteMsgEvent.CircleNoteSource;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.UI.fragment.BaseNetworkFragment;
import com.dorravex.OAConnect.Util.ToastUtil;
import com.dorravex.OAConnect.Util.AppLog;
import com.dorravex.OAConnect.Util.NetworkManager;
import com.dorravex.OAConnect.net.ResponseParser;
import com.dorravex.OAConnect.net.ResponseWrapper;
import com.dorravex.OAConnect.thirdparty.DialogUtil;
import com.dorravex.OAConnect.view.CommonEmptyView;
import com.dorravex.OAConnect.view.KeyboardListenLayout;
import com.dorravex.OAConnect.view.ReviewInputBoxView;
import com.dorravex.OAConnect.view.pullrefreshview.LoadMoreFooter;
import com.dorravex.OAConnect.view.pullrefreshview.PullToRefreshListView;
import com.dorravex.OAConnect.view.pullrefreshview.PullRefreshListener;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class CircleMyPostListFragment extends BaseNetworkFragment implements View.OnClickListener, CircleListAdapterListener, PullRefreshListener {
    /**
     * Bundle key for the index given to newInstance; onCreateView reads it back as listType, which
     * also decides partType.
     */
    private static final String ARG_POSITION = "position";

    private Context context;
    private LinearLayout bottomInputBox;
    private ReviewInputBoxView reviewInputBox;
    private KeyboardListenLayout keyboardLayout;
    private PullToRefreshListView pullToRefreshList;
    private CommonEmptyView emptyView;

    private CircleListAdapter adapter;
    private ListView listView;

    private CollectionModel collectionModel;
    /**
     * Posts backing the adapter. Pages are appended here and cleared only when a pull refresh
     * reply arrives. Lookups and removals use indexOf or remove with a probe model that carries
     * only a note id, so they depend on how circle_list_model defines equality.
     */
    private List<circle_list_model> postList = new ArrayList<circle_list_model>();

    /**
     * Set by showLoading when a page request goes out and cleared only by a code 1 reply; while
     * true, the scroll listener starts no new page.
     */
    private boolean isLoading;
    /**
     * True from onRefresh until the next page reply or error, so showPostList knows to drop the
     * old rows and end the pull animation.
     */
    private boolean isRefreshing;
    /**
     * Zero-based page number sent with each page request; the scroll listener increments it before
     * a load-more and onRefresh resets it to 0.
     */
    public int currentPage = 0;
    /**
     * Page number at which an empty page last came back, or -1 before that; the scroll listener
     * compares against it so the end-of-list toast shows once.
     */
    public int lastPageIndex = -1;
    //shou 1  fabu 0
    private int listType;
    /**
     * Read from the host activity's intent and sent with every page request; because it is
     * concatenated with "", a missing extra is sent as the text "null".
     */
    private String archiveId;
    /**
     * Derived from listType in onCreateView, 0 for listType 0 and 1 otherwise, and sent as
     * partType with each page request.
     */
    public int partType = 0;

    //通知发生变化
    private SupportReceiver supportReceiver;
    /**
     * Index into postList of the post last touched through praisePost, setReplyTarget or
     * showPostActions; the like reply and the outgoing events read it.
     */
    private int selectedPosition;
    /**
     * Set by setReplyTarget together with selectedPosition; sendCommentReply and the code 5 reply
     * use it to pick the target comment.
     */
    private int replyPosition;
    /**
     * Post that the input box or action dialog acts on; null until the adapter calls
     * setReplyTarget or showPostActions, and sendCommentReply only toasts while it is null.
     */
    private circle_list_model selectedModel;
    /**
     * Set when a page comes back empty and cleared by onRefresh; while true, reaching the bottom
     * hides the footer instead of requesting.
     */
    public boolean noMoreData = false;// 适配器中的数据是否刷新完毕

    private LinearLayout inputBoxContainer;
    private EditText replyEditText;
    private View inputDivider;
    private Button sendButton;
    /**
     * Chooses what the send button does: "1" comments on the post, any other value replies to a
     * comment. setReplyTarget sets it and a successful reply resets it to "1".
     */
    private String reviewType = "1";
    /**
     * JSON text of the data object from the last collectPost call, stored with the local
     * collection entry once the server accepts it.
     */
    private String collectJson = "";

    /**
     * Footer views for load-more; initViews attaches them hidden and the scroll listener shows
     * them while a page is loading.
     */
    private LoadMoreFooter footerHolder;
    private ProgressBar loadMoreProgress;
    private TextView loadMoreText;

    /**
     * Returns a new instance of this fragment for the given section number.
     */
    public static CircleMyPostListFragment newInstance(int position) {
        CircleMyPostListFragment fragment = new CircleMyPostListFragment();
        Bundle args = new Bundle();
        // The position doubles as listType, so position 0 gives partType 0 and any other value
        // gives partType 1.
        args.putInt(ARG_POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listType = getArguments().getInt(ARG_POSITION);
        context = getActivity();
        archiveId = getActivity().getIntent().getStringExtra("UserInfo_ArchiveId");
        View rootView = inflater.inflate(R.layout.fragment_circle_my_post_list, container, false);

        // Any listType other than 0 maps to partType 1, so a position of 2 would also request
        // partType 1.
        if (listType == 0) {
            partType = 0;
        } else {
            partType = 1;
        }
        // initViews must run before setListeners, which uses the views and adapter it creates; the
        // first page is then requested at once.
        initViews(rootView);
        setListeners();
        // load post list from server
        requestPostList();
        // The EventBus check also guards the receiver registration, so a second onCreateView on
        // the same instance registers neither again; onDestroy releases both.
        if (!EventBus.getDefault().isRegistered(this)) {
            registerSupportReceiver();
            //注册
            EventBus.getDefault().register(this);
        }
        return rootView;
    }


    /**
     * Finds the views, attaches the load-more footer and the review input box, and creates the
     * adapter over an empty list.
     */
    private void initViews(View rootView) {
        keyboardLayout = (KeyboardListenLayout) rootView.findViewById(R.id.root);
        pullToRefreshList = (PullToRefreshListView) rootView.findViewById(R.id.lv_pull_to_refresh_view);
        listView = (ListView) pullToRefreshList.getAdapterView();
        emptyView = (CommonEmptyView) rootView.findViewById(R.id.ll_empty_view);
        // While the adapter has no rows, the ListView shows emptyView, which showLoading and
        // showError switch between loading and error states.
        listView.setEmptyView(emptyView);
        pullToRefreshList.setPullRefreshListener(this, 0);
        isRefreshing = false;

        //load more footer
        View footer = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_footer, null, false);
        footerHolder = new LoadMoreFooter(footer.findViewById(R.id.result_footer));
        loadMoreProgress = (ProgressBar) footer.findViewById(R.id.pb_load_more);
        loadMoreText = (TextView) footer.findViewById(R.id.tv_load_more);
        // The footer is added before setAdapter and is not selectable; it still counts in
        // totalItemCount, which the bottom check in onScroll relies on.
        listView.addFooterView(footer, null, false);
        // Hidden until the scroll listener starts a load-more.
        footerHolder.hide();

        bottomInputBox = (LinearLayout) rootView.findViewById(R.id.ll_bottom_input_box);
        // The input box is built in code and put into the bottom container; its layout, edit text,
        // divider and send button are kept in fields for the listeners and reply handling.
        reviewInputBox = new ReviewInputBoxView(hostActivity);
        bottomInputBox.addView(reviewInputBox.getRootView());
        inputBoxContainer = reviewInputBox.getInputLayout();
        replyEditText = reviewInputBox.getEditText();
        inputDivider = reviewInputBox.getLineView();
        sendButton = reviewInputBox.getSendButton();
        adapter = new CircleListAdapter(context, "");
        listView.setAdapter(adapter);
        // Created once per fragment instance; onCreateView registers it on the host activity.
        if (supportReceiver == null)
            supportReceiver = new SupportReceiver();
    }

    /**
     * Wires the adapter callbacks, send button, empty-view retry, keyboard-state tinting, row taps
     * and scroll-based paging.
     */
    private void setListeners() {
        adapter.setListener(this);
        sendButton.setOnClickListener(this);
        emptyView.setOnClickListener(new CommonEmptyView.EmptyViewClickListener() {
            @Override
            public void onClickCallback() {
                // Retries with the current page and paging state unchanged.
                requestPostList();
            }
        });

        keyboardLayout.setOnKeyboardStateChangedListener(new KeyboardListenLayout.KeyboardStateListener() {

            @Override
            public void onKeyboardStateChanged(int state) {
                // The layout reports keyboard state as -2 or -3, which switch the divider between
                // the normal and focused edit-text colors; any other value leaves it as is.
                if (state == -2) {
                    inputDivider.setBackgroundColor(getResources().getColor(R.color.edittext_normal));
                } else if (state == -3) {
                    inputDivider.setBackgroundColor(getResources().getColor(R.color.edittext_focus));
                }
            }
        });


        //DiscussList  点击条目
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions at or past postList.size() have no post and are ignored; an open input
                // box is closed and the keyboard hidden before the detail screen opens with the
                // post id and position.
                if (position < postList.size()) {
                    if (inputBoxContainer.getVisibility() == View.VISIBLE) {
                        inputBoxContainer.setVisibility(View.GONE);
                        reviewInputBox.hideKeyboard();
                    }
                    Intent intent = new Intent(hostActivity, CircleDetailsActivity.class);
                    intent.putExtra("postId", postList.get(position).getNote_Id());
                    intent.putExtra("position", position);
                    hostActivity.startActivity(intent);
                }

            }
        });
        //添加滚动事件监听器
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Largest visible row count seen so far, starting at 4. A load-more needs more rows
            // than this, so with 3 posts plus the footer (total 4) a short page that fits on
            // screen triggers no paging.
            int maxVisibleCount = 4;

            @Override
            public void onScrollStateChanged(AbsListView arg0, int arg1) {
                //开始滚动
                if (inputBoxContainer.getVisibility() == View.VISIBLE) {
                    inputBoxContainer.setVisibility(View.GONE);
                    reviewInputBox.hideKeyboard();
                }
            }

            @Override
            public void onScroll(AbsListView arg0, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (visibleItemCount > maxVisibleCount) {
                    maxVisibleCount = visibleItemCount;
                }

                // Fires when the last row, footer included, is visible, nothing is loading and the
                // list is longer than maxVisibleCount. Example: 10 posts plus the footer give
                // totalItemCount 11; rows 5 to 10 shown means first 5 and visible 6, and 5 + 6 =
                // 11 triggers a load.
                if (!isLoading && visibleItemCount > 0 && totalItemCount > maxVisibleCount && totalItemCount == firstVisibleItem + visibleItemCount) {
                    if (NetworkManager.getInstance().isAnyNetworkConnected()) {
                        // The page number advances even when noMoreData is set, which the
                        // lastPageIndex check below relies on.
                        currentPage++;
                        if (!noMoreData) {
                            footerHolder.show();
                            loadMoreProgress.setVisibility(View.VISIBLE);
                            loadMoreText.setText(context.getString(R.string.pull_to_loading_more));
                            // Sends the new currentPage and sets isLoading, so further scroll
                            // events wait for the reply.
                            requestPostList();
                        } else {
                            footerHolder.hide();
                            // Example: with the empty page at 3, only the next bottom hit (page 4)
                            // toasts; later hits move currentPage to 5, 6 and so on silently.
                            if (currentPage == lastPageIndex + 1)
                                ToastUtil.showLongToast(context.getString(R.string.pull_to_load_more_complete));
                        }
                    } else {
                        // currentPage only advances in the connected branch, so an offline bottom
                        // hit leaves paging state as it was and just toasts.
                        ToastUtil.showLongToast(getString(R.string.error_network));
                    }
                }
            }
        });
    }

    /**
     * Registers SupportReceiver on the host activity for the like broadcast action it checks;
     * onDestroy unregisters it.
     */
    private void registerSupportReceiver() {
        IntentFilter ifter = new IntentFilter();
        ifter.addAction("com.nxin.zlw.UI.Circle.CircleDetailsSupport");
        getActivity().registerReceiver(supportReceiver, ifter);
    }

    /**
     * Builds a collection entry for a post, fills its text lines and image by post style, and
     * sends it as request code 6. The entry waits in collectionModel until the code 6 reply stores
     * it locally.
     */
    private void collectPost(circle_list_model circleModel) {
        collectionModel = new CollectionModel();
        collectionModel.collectType = 1;
        // The id is a random UUID with its dashes removed, giving 32 hex characters.
        collectionModel.collectID = UUID.randomUUID().toString().replace("-", "");
        collectionModel.originId = circleModel.getArchiveId();
        collectionModel.originName = circleModel.getNickName();
        collectionModel.originImg = circleModel.getIcon();
        collectionModel.resourceId = circleModel.getNote_Id();
        // Current time in milliseconds, kept as text.
        collectionModel.datetime = System.currentTimeMillis() + "";
        try {
            // Each style decodes the post content with its own parser; a style outside 1 to 9
            // leaves content1, content2 and imgUrl as CollectionModel starts them.
            switch (circleModel.getStyle()) {

                case 1:// 普通文本帖子
                    circle_note_normal_model normalModel = CircleNoteParser.getInstance().parseNote(circleModel.getContent());
                    collectionModel.content1 = normalModel.getContent();
                    // Style 1 takes the first image of the parsed note; styles 2, 3, 5 and 6 take
                    // the first image from the list model's own image list.
                    if (normalModel.getPostImageList().size() > 0) {
                        collectionModel.imgUrl = normalModel.getPostImageList().get(0);
                    }
                    break;
                case 2:// 猪病助手贴子
                    PostPigDisease pigDisease_model = new PostPigDisease();
                    pigDisease_model = pigDisease_model.getPostJsonObject(circleModel.getContent());
                    // The first line is the sick-phase title in full-width brackets followed by
                    // the summary.
                    String content = "【" + pigDisease_model.getSickPhaseTitle() + "】" + pigDisease_model.summary;
                    collectionModel.content1 = content;
                    if (circleModel.getPostImageList().size() > 0) {
                        collectionModel.imgUrl = circleModel.getPostImageList().get(0);
                    }
                    break;
                // Styles 3 and 6 are handled the same way, both parsed as PostInquiry with title
                // and summary.
                case 3:
                    PostInquiry inquiry_model = new PostInquiry();
                    inquiry_model = inquiry_model.getPostJsonObject(circleModel.getContent());
                    collectionModel.content1 = inquiry_model.getTitle();
                    collectionModel.content2 = inquiry_model.summary;

                    if (circleModel.getPostImageList().size() > 0) {
                        collectionModel.imgUrl = circleModel.getPostImageList().get(0);
                    }

                    break;
                case 4:// 求购贴子
                    PostBuy buy_model = new PostBuy();
                    buy_model = buy_model.getPostJsonObject(circleModel.getContent());
                    collectionModel.content1 = buy_model.getProductName();
                    // The second line is a label resource followed by the total; this style stores
                    // no image.
                    collectionModel.content2 = getResources().getString(R.string.collect_shuliang) + buy_model.getTotal();

                    break;
                case 5:// 供应贴子
                    PostSupply buy_model1 = new PostSupply();
                    buy_model1 = buy_model1.getPostJsonObject(circleModel.getContent());
                    collectionModel.content1 = buy_model1.getProductName();
                    collectionModel.content2 = getResources().getString(R.string.collect_danjia) + buy_model1.getUnitPrice();

                    if (circleModel.getPostImageList().size() > 0) {
                        collectionModel.imgUrl = circleModel.getPostImageList().get(0);
                    }

                    break;

                case 6:
                    PostInquiry inquiry_model1 = new PostInquiry();
                    inquiry_model1 = inquiry_model1.getPostJsonObject(circleModel.getContent());
                    collectionModel.content1 = inquiry_model1.getTitle();
                    collectionModel.content2 = inquiry_model1.summary;

                    if (circleModel.getPostImageList().size() > 0) {
                        collectionModel.imgUrl = circleModel.getPostImageList().get(0);
                    }

                    break;
                case 7:// 求职贴子
                    PostJob job_model = new PostJob();
                    job_model = job_model.getPostJsonObject(circleModel.getContent());
                    collectionModel.content1 = job_model.getExpectPositionName();
                    collectionModel.content2 = getResources().getString(R.string.collect_workyear)
                            + WorkYearsLookup.getInstance().getRecruitWorkYears(job_model.getWork_year());
                    break;
                case 8:// 招聘贴子
                    PostRecruit recruit_model = new PostRecruit();
                    recruit_model = recruit_model.getPostJsonObject(circleModel.getContent());
                    collectionModel.content1 = recruit_model.getJobName();
                    collectionModel.content2 = getResources().getString(R.string.collect_salary)
                            + SalaryLookup.getInstance().getSalary(recruit_model.getSalaryRange());
                    break;
                case 9:// 链接帖子
                    circle_note_url_model urlModel = CircleUrlParser.getInstance().parse(circleModel.getContent());
                    // A link post without its own summary falls back to the shared page's summary,
                    // site and icon; with a summary, only that text is kept and no site or image
                    // is set.
                    if (TextUtils.isEmpty(urlModel.getSummary())) {
                        collectionModel.content1 = urlModel.getShareSummary();
                        collectionModel.siteUrl = urlModel.getShareSite();
                        collectionModel.imgUrl = urlModel.getShareIcon();
                    } else {
                        collectionModel.content1 = urlModel.getSummary();
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Request shape: a domain object with a "collect" array holding one entry, whose "data"
        // object carries the post id, image, site and the two text lines.
        JsonObject domain = new JsonObject();
        JsonArray array = new JsonArray();
        JsonObject object = new JsonObject();
        object.addProperty("collectID", collectionModel.collectID);
        object.addProperty("collectType", collectionModel.collectType);
        object.addProperty("originId", collectionModel.originId);
        object.addProperty("originImg", collectionModel.originImg);
        object.addProperty("originName", collectionModel.originName);
        object.addProperty("datetime", collectionModel.datetime);
        JsonObject data = new JsonObject();
        data.addProperty("id", collectionModel.resourceId);
        data.addProperty("imgUrl", collectionModel.imgUrl);
        data.addProperty("siteUrl", collectionModel.siteUrl);
        // Both text lines are cut to their first 60 characters before they are sent and stored; a
        // 75-character summary keeps characters 0 to 59.
        if (collectionModel.content1.length() > 60) {
            collectionModel.content1 = collectionModel.content1.substring(0, 60);
        }
        data.addProperty("content1", collectionModel.content1);
        if (collectionModel.content2.length() > 60) {
            collectionModel.content2 = collectionModel.content2.substring(0, 60);
        }
        data.addProperty("content2", collectionModel.content2);
        object.add("data", data);
        array.add(object);
        domain.add("collect", array);
        // Only the inner data object is kept as text, for the local record saved by the code 6
        // reply.
        collectJson =  data.toString();
        // Request code 6 routes the reply to the collection branch of handleMessage2.
        sendPost(6, "正在收藏...", ResponseParser.buildRequest("026001", 2, null, domain));
        AppLog.info(""+ResponseParser.buildRequest("026001", 2, null, domain));
    }

    //请求发贴列表
    private void requestPostList() {
        // Switches the empty view to loading and sets isLoading before the request goes out.
        showLoading();
        JsonObject dObject = new JsonObject();
        dObject.addProperty("currentPage", currentPage + "");
        dObject.addProperty("archiveId", archiveId + "");
        // pushType is 1 for the first page and 0 for every later page.
        if (currentPage == 0)
            dObject.addProperty("pushType", 1);
        else
            dObject.addProperty("pushType", 0);
        // postVersion is "0" for page 0. Later pages send the date of the last post held, but only
        // when more than one post is held; otherwise "0" again. Example: with 20 posts loaded and
        // currentPage 1, the 20th post's date is sent.
        if (currentPage == 0)
            dObject.addProperty("postVersion", "0");
        else if (postList.size() > 1)
            dObject.addProperty("postVersion", postList.get(postList.size() - 1).getDate());
        else
            dObject.addProperty("postVersion", "0");
        dObject.addProperty("partType", partType);
        // Request code 1; the reply goes to showPostList on success and showError otherwise.
        sendPost(1, "", ResponseParser.buildRequest("020002", 3, dObject, null));
    }

    /**
     * Adapter callback for a like: stores the position so the code 3 reply can update that row,
     * then sends postPraiseType "1" with the post id as targetId.
     */
    @Override
    public void praisePost(int position, String postId) {
        selectedPosition = position;
        JsonObject dObject = new JsonObject();
        dObject.addProperty("postPraiseType", "1");
        dObject.addProperty("targetId", postId);
        sendPost(3, "uncancel" + hostActivity.getString(R.string.progress_fasong), ResponseParser.buildRequest("023001", 1, dObject, null));
    }

    /**
     * Sends a comment on selectedModel as request code 4. The reply handler reads the text back
     * from the edit box, so the box must keep it until the reply arrives.
     */
    private void sendPostReview(String postReviewContent) {
        JsonObject dObject = new JsonObject();
        dObject.addProperty("postId", selectedModel.getNote_Id());
        dObject.addProperty("content", postReviewContent);
        sendPost(4, "", ResponseParser.buildRequest("021001", 1, dObject, null));
    }

    /****
     * 发送评论回复
     ***/
    public void sendCommentReply(String replyContent) {
        // Replies to one comment of selectedModel as request code 5, addressed to that comment's
        // id and author; with no selected post it only toasts.
        if (selectedModel == null) {
            ToastUtil.showLongToast("请选择要回复的评论");
        } else {
            // Here replyPosition indexes the comment list of selectedModel, as set by
            // setReplyTarget. It is not a position in postList.
            CircleDetailsReviewInfo reviewInfo = selectedModel.getCommentList().get(replyPosition);
            JsonObject dObject = new JsonObject();
            dObject.addProperty("commentId", reviewInfo.getId());
            dObject.addProperty("toReplyArchiveId", reviewInfo.getArchiveId());
            dObject.addProperty("content", replyContent);
            sendPost(5, "", ResponseParser.buildRequest("022001", 1, dObject, null));
            AppLogger.debug(this, "保存贴子评论回复：" + ResponseParser.buildRequest("022001", 1, dObject, null));
        }

    }

    /**
     * Routes server replies by the request code given to sendPost. A response code of 0 means
     * success; other codes show the server's message, and any local change is made only on
     * success.
     */
    @Override
    protected void handleMessage2(ResponseWrapper message) {
        // isLoading is cleared after success or failure, so the next bottom hit can request again.
        if (message.requestCode == 1) {
            if (message.response.code == 0) {
                showPostList(message.response.domains.toString());
            } else {
                showError(message.response.message);
            }
            if (isLoading) {
                isLoading = false;
            }
        }
        if (message.requestCode == 2) {
            if (message.response.code == 0) {
                // The deleted post's id comes back in attrs; if it is missing, an empty id is used
                // for the removal, the cache delete and the event.
                String postId = "";
                if (message.response.attrs.has("id"))
                    postId = message.response.attrs.get("id").getAsString().trim();
                circle_list_model model = new circle_list_model();
                model.setNote_Id(postId);
                // The probe model carries only the id, so removal depends on circle_list_model
                // equality; the server message is toasted after success and failure alike.
                postList.remove(model);
                adapter.setData(postList);
                CircleListDao.getInstance().deleteByNoteId(postId);
                //发贴删除
                postRemovedEvent(postId);
            }
            ToastUtil.showLongToast(message.response.message);
        } else if (message.requestCode == 3) {
            if (message.response.code == 0) {
                // Uses the position stored by praisePost. The like adds one to the temporary
                // total, puts the current user first in the liker list and saves the post to the
                // cache.
                circle_list_model model = postList.get(selectedPosition);
                model.setIsSupport("true");
                model.setTempPraiseTotal(model.getTempPraiseTotal() + 1);
                CircleListDao.getInstance().insert(model);

                List<CircleDetailsPraiseInfo> circleListPraiseList = model.getPraiseList();
                CircleDetailsPraiseInfo info = new CircleDetailsPraiseInfo();
                info.setArchiveId(LoginConfigStore.getInstance().getArchiveId());
                info.setHeadIcon(LoginConfigStore.getInstance().getUserLogoPath());
                info.setName(LoginConfigStore.getInstance().getNickname());
                circleListPraiseList.add(0, info);
                adapter.setData(postList);
                //post点赞 Event
                postDataEvent(CircleDataType.Support, "", "", model.getNote_Id(), selectedPosition);
                if (!message.response.message.equals("")) {
                    ToastUtil.showShareToast(hostActivity, message.response.message);
                }
            } else {
                ToastUtil.showLongToast(message.response.message);
            }
        } else if (message.requestCode == 4) {
            if (message.response.code == 0) {
                // The new comment's id comes from attrs and its text is read back from the edit
                // box, which addCommentLocally then clears.
                String id = message.response.attrs.get("id").getAsString();
                String replyContent = replyEditText.getText().toString();
                addCommentLocally(id, replyContent);
                //post观点添加 Event
                postDataEvent(CircleDataType.Observation, id, replyContent, selectedModel.getNote_Id(), selectedPosition);
                if (!TextUtils.isEmpty(message.response.message)) {
                    ToastUtil.showShareToast(hostActivity, message.response.message);
                }
            } else {
                ToastUtil.showToast(message.response.message);
            }
            // Re-enabled after either outcome, since onClick disabled it before sending.
            sendButton.setEnabled(true);
        } else if (message.requestCode == 5) {
            if (message.response.code == 0) {
                // After a reply, the next send goes back to commenting on the post.
                reviewType = "1";
                String id = message.response.attrs.get("id").getAsString();
                // replyPosition picks the comment within selectedModel that gets the reply.
                addReplyLocally(id, replyPosition, replyEditText.getText().toString());
            } else {
                ToastUtil.showToast(message.response.message);
            }
            // Re-enabled after either outcome, as for comments.
            sendButton.setEnabled(true);
        }
        else if (message.requestCode == 6) {
            if (message.response.code == 0) {
                // The entry is stored locally as synced, with the text kept in collectJson, only
                // after the server accepts it.
                collectionModel.isSync = 1;
                collectionModel.data = collectJson;
                CollectionDao.getInstance().insert(collectionModel);
                ToastUtil.showToast("收藏成功");
            } else {
                ToastUtil.showToast(message.response.message);
            }
        }

    }

    // 分析话题列表json数据并显示列表
    private void showPostList(String jsonStr) {
        // 停止上拉、下拉刷新
        if (isRefreshing) {
            // A refresh reply replaces the list, so the old rows are cleared here before the new
            // page is appended below.
            isRefreshing = false;
            pullToRefreshList.onRefreshComplete();
            postList.clear();
            adapter.setData(postList);
        }
        // Hidden after every page reply, whether or not it brought rows.
        footerHolder.hide();

        // The empty text depends on listType, 0 versus any other value.
        if (listType == 0) {
            emptyView.setEmptyText(getString(R.string.circle_my_fabu_no));
        } else {
            emptyView.setEmptyText(getString(R.string.circle_my_shou_no));
        }
        // A null parse result leaves rows and paging unchanged. An empty page marks the end and
        // records this page number. Example: pages 0 and 1 hold posts and page 2 is empty, so
        // noMoreData becomes true and lastPageIndex becomes 2.
        List<circle_list_model> jsonList = CircleListParser.getInstance().parsePostList(jsonStr);
        if (jsonList != null) {
            if (jsonList.size() == 0) {
                noMoreData = true;//适配器中的数据刷新完毕
                lastPageIndex = currentPage;
            } else {
                postList.addAll(jsonList);
                adapter.setData(postList);
            }
        }
    }

    /**
     * Toasts the message, puts the empty view in its error state (a tap retries through
     * requestPostList) and ends any pull refresh; rows already held stay.
     */
    private void showError(String message) {
        ToastUtil.showLongToast(message);
        emptyView.showError();
        // 停止上拉、下拉刷新
        if (isRefreshing) {
            isRefreshing = false;
            pullToRefreshList.onRefreshComplete();
        }
        footerHolder.hide();
    }

    /**
     * Called at the start of every page request; only a code 1 reply clears isLoading.
     */
    private void showLoading() {
        emptyView.showLoading();
        isLoading = true;
    }

    // 滚动到话题列表顶部
    @Override
    public void scrollToTop() {

        // Jumps to the first row without animation.
        listView.setSelection(0);
    }


    @Override
    public void onRefresh() {
        // Pull-to-refresh restarts at page 0 and clears the end marker; old rows stay visible
        // until showPostList clears them on the reply. Offline, the pull animation ends at once.
        if (NetworkManager.getInstance().isAnyNetworkConnected()) {
            currentPage = 0;
            noMoreData = false;
            isRefreshing = true;
            requestPostList();
        } else {
            ToastUtil.showLongToast(getString(R.string.error_network));
            pullToRefreshList.onRefreshComplete();
        }
    }

    //添加评论（在内存中更新）
    public void addCommentLocally(String id, String replyContent) {
        // Resets and hides the input box, then appends a comment built from the current user's
        // login data to selectedModel and adds one to its temporary comment count, without
        // reloading from the server.
        replyEditText.setText("");
        reviewInputBox.hideKeyboard();
        reviewInputBox.reset();
        reviewInputBox.getInputLayout().setVisibility(View.GONE);
        CircleDetailsReviewInfo postReviewInfo = new CircleDetailsReviewInfo();
        postReviewInfo.setContent(replyContent);
        postReviewInfo.setPostId(selectedModel.getNote_Id());
        postReviewInfo.setId(id);
        postReviewInfo.setArchiveId(LoginConfigStore.getInstance().getArchiveId());
        postReviewInfo.setHeadIcon(LoginConfigStore.getInstance().getUserLogoPath());
        postReviewInfo.setName(LoginConfigStore.getInstance().getNickname());
        // Creation time is now in milliseconds, kept as text.
        postReviewInfo.setCreateDate("" + new Date().getTime());
        postReviewInfo.setAnimation(false);
        // A new comment starts with no reply list.
        postReviewInfo.setPostReplyVos(null);
        selectedModel.getCommentList().add(postReviewInfo);
        selectedModel.setTempCommentTotal(selectedModel.getTempCommentTotal() + 1);
        adapter.notifyDataSetChanged();
    }

    //添加评论某个回复（在内存中更新）
    public void addReplyLocally(String id, int position, String replyContent) {
        // Same input reset as addCommentLocally. The reply goes into the reply list of the comment
        // at position in selectedModel, with the current user as sender and that comment's author
        // as recipient.
        replyEditText.setText("");
        reviewInputBox.hideKeyboard();
        reviewInputBox.reset();
        reviewInputBox.getInputLayout().setVisibility(View.GONE);
        CircleDetailsReviewInfo clickReplyInfo = selectedModel.getCommentList().get(position);
        CircleDetailsPostReviewInfo replyReviewInfo = new CircleDetailsPostReviewInfo();
        replyReviewInfo.setId(id);
        replyReviewInfo.setReplyArchiveId(LoginConfigStore.getInstance().getArchiveId());
        replyReviewInfo.setToReplyArchiveId(clickReplyInfo.getArchiveId());
        replyReviewInfo.setReplyName(LoginConfigStore.getInstance().getNickname());
        replyReviewInfo.setToReplyName(clickReplyInfo.getName());
        replyReviewInfo.setContent(replyContent);
        clickReplyInfo.getPostReplyVos().add(replyReviewInfo);
        // Replies also add one to the post's temporary comment count.
        selectedModel.setTempCommentTotal(selectedModel.getTempCommentTotal() + 1);
        adapter.notifyDataSetChanged();
    }


    /**
     * Called when a view has been clicked.
     *
     * @param v The view that was clicked.
     */
    @Override
    public void onClick(View v) {
        // Only the send button is handled. With a network and non-empty text, it disables itself
        // until the reply arrives and sends a post comment or a comment reply, chosen by
        // reviewType.
        switch (v.getId()) {
            case R.id.bt_reply_review:
                if (NetworkManager.getInstance().isAnyNetworkConnected()) {
                    if (!TextUtils.isEmpty(replyEditText.getText().toString())) {
                        sendButton.setEnabled(false);
                        if ("1".equals(reviewType)) {
                            sendPostReview(replyEditText.getText().toString());
                        } else {
                            sendCommentReply(replyEditText.getText().toString());
                        }
                    } else {
                        ToastUtil.showLongToast(hostActivity.getString(R.string.article_review_content_empty_warning));
                    }
                } else {
                    ToastUtil.showLongToast(hostActivity.getString(R.string.error_network));
                }
                break;

            default:
                break;
        }
    }

    @Override
    public ImageView getInputView() {
        // No separate input image view is given to the adapter.
        return null;
    }

    @Override
    public ReviewInputBoxView getReviewInputBox() {
        // Gives the adapter the single input box built in initViews.
        return reviewInputBox;
    }

    // 设置评论对象
    @Override
    public void setReplyTarget(String postReviewType, int position, circle_list_model model) {
        // Adapter callback that records the target of the next send: the type chooses comment or
        // reply, and the same position is stored both as the post index and as the comment index
        // that sendCommentReply and addReplyLocally read.
        reviewType = postReviewType;
        selectedPosition = position;
        replyPosition = position;
        selectedModel = model;
    }


    @Override
    public void showPostActions(final int position, final circle_list_model model) {
        // Shows the action menu for a post. The current user's own posts get collect and delete;
        // other posts get collect and report. Item 0 always collects.
        selectedPosition = position;
        selectedModel = model;
        String[] options;
        if (LoginConfigStore.getInstance().getArchiveId().equals(model.getArchiveId())) {
            options = new String[]{"收藏", "删除"};
        } else {
            options = new String[]{"收藏", "举报"};
        }
        DialogUtil.showListDialog(hostActivity, options, new MaterialDialog.ListCallback() {

            @Override
            public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                // Ownership is checked again on selection by comparing the logged-in archive id
                // with the post's archive id.
                if (LoginConfigStore.getInstance().getArchiveId().equals(model.getArchiveId())) {
                    if (which == 0) {
                        collectPost(model);
                    } else if (which == 1) {
                        confirmDeletePost(model.getNote_Id());
                    }
                } else {
                    if (which == 0) {
                        collectPost(model);
                    } else if (which == 1) {
                        // The report screen gets the poster's nickname and the post id.
                        Intent intent = new Intent(hostActivity, CirclePostReportActivity.class);
                        intent.putExtra("SendPostPersonNickName", model.getNickName());
                        intent.putExtra("postId", model.getNote_Id());
                        hostActivity.startActivity(intent);
                    }
                }
            }
        });
    }

    /**
     * Asks for confirmation, then sends the delete as request code 2; the list changes only when
     * that reply succeeds.
     */
    private void confirmDeletePost(final String noteid) {
        DialogUtil.showConfirmDialog(hostActivity, "是否删除贴子?", R.string.confirm, R.string.cancel, new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                JsonObject dObject = new JsonObject();
                dObject.addProperty("id", "" + noteid);
                sendPost(2, "uncancel" + hostActivity.getString(R.string.progress_shanchu), ResponseParser.buildRequest("020003", 1, dObject, null));
            }
        });
    }

    // 接收贴子点赞广播
    class SupportReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // For a like broadcast about a held post, marks it liked, adds one to its stored
            // praise total (not the temporary total used by the code 3 reply), saves it to the
            // cache and refreshes the adapter. An id not in the list makes indexOf return -1, get
            // throws, and the exception is only printed.
            if (intent.getAction().equals("com.nxin.zlw.UI.Circle.CircleDetailsSupport")) {
                String NoteID = intent.getStringExtra("NoteID");
                intent.getIntExtra("position", -1);
                if (!TextUtils.isEmpty(NoteID)) {
                    try {
                        circle_list_model model = new circle_list_model();
                        model.setNote_Id(NoteID);
                        model = postList.get(postList.indexOf(model));
                        model.setIsSupport("true");
                        model.setPraiseTotal(model.getPraiseTotal() + 1);
                        CircleListDao.getInstance().insert(model);
                        adapter.setData(postList);
                    } catch (Exception ext) {
                        ext.printStackTrace();
                    }
                }
            }
        }
    }

    // 贴子操作
    private void postDataEvent(CircleDataType dataType, String id, String replyContent, String postId, int mPosition) {
        // Posts a type 0 event with this list as source, giving the position both as text and as a
        // number. onEventMainThread here ignores this source, so the list does not apply its own
        // change twice.
        EventBus.getDefault().post(new CircleNoteMsgEvent(postId, mPosition + "", new Date(), 0, mPosition, id, replyContent, CircleNoteSource.CircleFragmentMyList, dataType));
    }


    //贴子删除 Event
    private void postRemovedEvent(String postId) {
        // A type 3 event marks a removal; this fragment acts on type 3 only when it comes from
        // another source.
        EventBus.getDefault().post(new CircleNoteMsgEvent(postId, "", new Date(), 3, null, CircleNoteSource.CircleFragmentMyList));
    }

    // 接收其他界面发生的变化
    public void onEventMainThread(CircleNoteMsgEvent event) {
        // Applies changes from other screens. Type 0 events from the details, friend-list or
        // review-details screens add a comment, add a like or remove a comment on the matching
        // post; type 3 events from any other source remove the post. onEventMainThread runs on the
        // main thread, so the adapter is updated directly.
        if ((event.source.toString().equals(CircleNoteSource.CircleDetails.toString()) || event.source.toString().equals(CircleNoteSource.CircleFriendList.toString()) || event.source.toString().equals(CircleNoteSource.CircleReviewDetails.toString()))
                && event.type == 0 && event.dataType != null) {
            Integer.parseInt(event.content);
            String postId = event.mid;
            String id = event.id;
            String replyContent = event.replyContent;
            CircleDetailsReviewInfo reviewInfo = event.reviewInfo;
            circle_list_model model = new circle_list_model();
            model.setNote_Id(postId);
            // Events for posts not held in this list are ignored.
            int index = postList.indexOf(model);
            if (index >= 0) {
                circle_list_model model1 = postList.get(index);
                if (event.dataType.toString().equals(CircleDataType.Observation.toString())) {//添加评论
                    CircleDetailsReviewInfo postReviewInfo = new CircleDetailsReviewInfo();
                    postReviewInfo.setContent(replyContent);
                    postReviewInfo.setPostId(model1.getNote_Id());
                    postReviewInfo.setId(id);
                    postReviewInfo.setArchiveId(LoginConfigStore.getInstance().getArchiveId());
                    postReviewInfo.setHeadIcon(LoginConfigStore.getInstance().getUserLogoPath());
                    postReviewInfo.setName(LoginConfigStore.getInstance().getNickname());
                    postReviewInfo.setCreateDate("" + new Date().getTime());
                    postReviewInfo.setAnimation(false);
                    postReviewInfo.setPostReplyVos(null);
                    model1.getCommentList().add(postReviewInfo);
                    model1.setTempCommentTotal(model1.getTempCommentTotal() + 1);
                    // Here the stored comment total is set to the temporary one, and the change is
                    // written to the cache with update rather than insert.
                    model1.setCommentTotal(model1.getTempCommentTotal());
                    adapter.notifyDataSetChanged();
                    CircleListDao.getInstance().update(model1);
                }
                if (event.dataType.toString().equals(CircleDataType.Support.toString())) {//点赞
                    model1.setIsSupport("true");
                    model1.setTempPraiseTotal(model1.getTempPraiseTotal() + 1);
                    // As with comments, the stored praise total follows the temporary one, and the
                    // current user is put first in the liker list.
                    model1.setPraiseTotal(model1.getTempPraiseTotal());
                    List<CircleDetailsPraiseInfo> circleListPraiseList = model1.getPraiseList();
                    CircleDetailsPraiseInfo info = new CircleDetailsPraiseInfo();
                    info.setArchiveId(LoginConfigStore.getInstance().getArchiveId());
                    info.setHeadIcon(LoginConfigStore.getInstance().getUserLogoPath());
                    info.setName(LoginConfigStore.getInstance().getNickname());
                    circleListPraiseList.add(0, info);
                    adapter.setData(postList);
                    CircleListDao.getInstance().update(model1);
                }

                if (event.dataType.toString().equals(CircleDataType.Delete.toString())) {//删除评论
                    ArrayList<CircleDetailsReviewInfo> commentList = model1.getCommentList();
                    if (commentList != null && commentList.size() > 0) {
                        // The comment is removed by equality with the event's review object; the
                        // count is lowered by one whether or not a match was found, and the cache
                        // is not updated.
                        commentList.remove(reviewInfo);
                    }
                    model1.setTempCommentTotal(model1.getTempCommentTotal() - 1);
                    model1.setCommentTotal(model1.getTempCommentTotal());
                    adapter.notifyDataSetChanged();
                }
            }
        } else if (!event.source.toString().equals(CircleNoteSource.CircleFragmentMyList.toString())
                && event.type == 3 && !TextUtils.isEmpty(event.mid)) {
            circle_list_model model = new circle_list_model();
            model.setNote_Id(event.mid);
            // Removal updates the list, adapter and cache like the code 2 reply, but posts no
            // event.
            postList.remove(model);
            adapter.setData(postList);
            CircleListDao.getInstance().deleteByNoteId(event.mid);
        }
    }

    @Override
    public void onDestroy() {
        // Undoes both registrations made in onCreateView before the fragment is torn down.
        EventBus.getDefault().unregister(this);
        if (supportReceiver != null)
            getActivity().unregisterReceiver(supportReceiver);
        super.onDestroy();
    }
}
