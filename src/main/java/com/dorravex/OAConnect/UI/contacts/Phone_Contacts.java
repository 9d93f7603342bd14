/*
 * Shows the phone contacts stored for the app and lets the user send friend requests to them. On
 * create it asks for the contacts permission. Once granted, it loads the stored list on a worker
 * thread, and when a network is connected it also reads the phone's numbers and posts them to the
 * server (request 1). The server's matches are saved through ContactSync and message 108, which
 * then reloads the list. Worker threads reach the UI only through handler messages, and
 * loadGeneration drops loads that a newer load or search has overtaken. A click stores
 * selectedContact and sends request 3, which either fetches user info (request 2, then message
 * 101) or opens AddFriendsVerification.
 */
package com.dorravex.OAConnect.UI.contacts;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.dorravex.OAConnect.Adapter.friend.PhoneContactsAdapter;
import com.dorravex.OAConnect.Manager.archive.ContactsCache;
import com.dorravex.OAConnect.Manager.chatroom.ContactsManager;
import com.dorravex.OAConnect.Manager.chatroom.PhoneContactsDAL;
import com.dorravex.OAConnect.Manager.business.PhoneContactsManager;
import com.dorravex.OAConnect.Manager.permissions.PermissionCallback;
import com.dorravex.OAConnect.Manager.permissions.PermissionHelper;
import com.dorravex.OAConnect.Manager.threadpool.ThreadPoolManager;
import com.dorravex.OAConnect.Manager.threadpool.constant.ThreadPoolTypeEnum;
import com.dorravex.OAConnect.Manager.threadpool.manager.ThreadTask;
import com.dorravex.OAConnect.Model.PhoneContacts_Model;
import com.dorravex.OAConnect.Model.contact.Contacts_Model;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.UI.BaseNetWorkActivity;
import com.dorravex.OAConnect.Util.AppLog;
import com.dorravex.OAConnect.Util.CommonUtils;
import com.dorravex.OAConnect.Util.JsonUtil;
import com.dorravex.OAConnect.Util.NetworkManager;
import com.dorravex.OAConnect.Util.ToastUtil;
import com.dorravex.OAConnect.scroll.GlideScrollListener;
import com.dorravex.OAConnect.net.RequestBuilder;
import com.dorravex.OAConnect.net.ResponseWrapper;
import com.dorravex.OAConnect.view.CommonEmptyView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Phone_Contacts extends BaseNetWorkActivity implements View.OnClickListener {

    private CommonEmptyView commonEmptyView;
    /**
     * Shown at the right end of the search field only while it holds non-blank text; the touch
     * listener treats taps near that edge as a clear action.
     */
    private Drawable mIconSearchClear;

    private List<PhoneContacts_Model> list;
    private int selectedPosition;// 当前选中的位置
    /**
     * The entry clicked last. getNewUserInfo, message 101 and the verification intent all read it,
     * so responses to requests 2 and 3 apply to whichever contact was clicked most recently.
     */
    private PhoneContacts_Model selectedContact;
    /**
     * Every getData and getSerachData call raises this counter, and a 501 result carrying an older
     * value is ignored. Example: getData posts generation 4, then the user types and the search
     * raises it to 5; when 501 arrives with arg1 4 it is dropped, so the search results stay on
     * screen.
     */
    private int loadGeneration;

    private ListView phone_contacts_list;
    private EditText contacts_search_title_edittext;

    private PhoneContactsAdapter adapter;
    private Button contacts_top_btnSearch;
    /**
     * Holds only the latest getData task, which onDestroy cancels; the import and sync tasks are
     * kept in locals instead.
     */
    private ThreadTask taskObject;
    private List<String> recommends;//推荐名单

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.phone_contacts);
        initView();
        setListener();
        // The extra is a semicolon-separated string, so "a;b" becomes the list [a, b]; when the
        // extra is absent or empty, recommends stays null and is passed to the adapter as null.
        String contactNew = getIntent().getStringExtra("i1");
        if (!TextUtils.isEmpty(contactNew)) {
            String[] arr = contactNew.split(";");
            recommends = Arrays.asList(arr);
        }
        // The adapter receives this list reference, so it must exist first; later code replaces
        // the field and hands the new list over through refreshContacts.
        list = new ArrayList<>();
        adapter = new PhoneContactsAdapter(this, handler, list, recommends);
        adapter.setClickListener(new PhoneContactsAdapter.ClickListener() {

            @Override
            public void click(int position, String ArchivesID, String contacts_name) {
                selectedPosition = position;
                // The contact is taken from the current list at click time, so a later swap of the
                // list does not change which contact the responses update.
                selectedContact = list.get(position);
                requestAddFirend(ArchivesID, contacts_name);
            }
        });
        phone_contacts_list.setAdapter(adapter);
        PermissionHelper.requestContacts(this, new PermissionCallback() {

            @Override
            public void onGranted() {
                // Both branches load the stored list, but only the connected branch starts the
                // import that leads to a server sync.
                if (NetworkManager.getInstance().isAnyNetworkConnected()) {
                    getData();
                    importPhoneContacts();
                } else {
                    getData();
                    ToastUtil.showToast(getResources().getString(R.string.error_network));
                }
            }

            @Override
            public void onDenied(String permission) {
                ToastUtil.showToastRes(R.string.Permissons_Not_Contacts);
                // On denial no load runs, so the empty view replaces the loading state that
                // initView set.
                commonEmptyView.showEmpty("无法获取通讯录权限");
            }
        });
        // Resets the manager's add number to zero each time the screen is created.
        PhoneContactsManager.getInstance().setAddNumber(0);
    }

    private void initView() {
        initTitleBar(getString(R.string.main_phone_contacts_title), null);
        contacts_top_btnSearch = (Button) findViewById(R.id.contacts_search_button);
        contacts_top_btnSearch.setOnClickListener(this);
        contacts_search_title_edittext = (EditText) findViewById(R.id.edtMessageSearch);
        mIconSearchClear = ContextCompat.getDrawable(this,
                R.drawable.register_delete_ic);
        contacts_search_title_edittext.setHint("搜索姓名/手机号");
        commonEmptyView = (CommonEmptyView) findViewById(R.id.ll_empty_view);
        phone_contacts_list = (ListView) findViewById(R.id.phone_contacts_list);
        phone_contacts_list.setOnScrollListener(new GlideScrollListener(this));
        phone_contacts_list.setEmptyView(commonEmptyView);
        // The loading state stays until message 0 with no numbers, message 501, a search or a
        // permission denial replaces it.
        commonEmptyView.showLoading();
    }

    private void setListener() {
        contacts_search_title_edittext.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // The search button is enabled and orange only while the field has text, and grey
                // and disabled otherwise.
                if (contacts_search_title_edittext.getText().length() > 0) {
                    contacts_top_btnSearch.setEnabled(true);
                    Drawable btnSearchEnabledDrawable = ContextCompat.getDrawable(Phone_Contacts.this,
                            R.drawable.button_orange_backcolor_selector);
                    contacts_top_btnSearch.setBackground(btnSearchEnabledDrawable);
                } else {
                    contacts_top_btnSearch.setEnabled(false);
                    Drawable btnSearchNotEnabledDrawable = ContextCompat.getDrawable(Phone_Contacts.this,
                            R.drawable.button_grey_backcolor);
                    contacts_top_btnSearch.setBackground(btnSearchNotEnabledDrawable);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Blank text after trimming reloads the full list; any other text runs a search on
                // every edit, so the button click repeats the same search.
                if (contacts_search_title_edittext.getText().toString().trim().equals("")) {
                    contacts_search_title_edittext.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    getData();
                } else {
                    contacts_search_title_edittext.setCompoundDrawablesWithIntrinsicBounds(null, null,
                            mIconSearchClear,
                            null);
                    getSerachData(contacts_search_title_edittext.getText().toString().trim());
                }
            }
        });

        contacts_search_title_edittext.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean flag = false;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        // getX()获取相对应自身左上角的X坐标
                        int curX = (int) event.getX();
                        // 右侧删除按钮的位置
                        if (curX > (v.getWidth() - 127)) {
                            // Clearing the field fires afterTextChanged with blank text, which
                            // reloads the full list; an already empty field leaves the touch
                            // unhandled.
                            if(!contacts_search_title_edittext.getText().toString().equals("")) {
                                contacts_search_title_edittext.setText("");
                                int curInputType = contacts_search_title_edittext.getInputType();
                                contacts_search_title_edittext.setInputType(InputType.TYPE_NULL);
                                contacts_search_title_edittext.onTouchEvent(event);
                                contacts_search_title_edittext.setInputType(curInputType);
                                contacts_search_title_edittext.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                                // Returning true consumes the up event, so the field receives it
                                // only through the forwarded onTouchEvent call above.
                                flag = true;
                            }
                        }
                        break;
                    default:
                        break;
                }

                return flag;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.contacts_search_button:
                getSerachData(contacts_search_title_edittext.getText().toString().trim());
                break;

            default:
                break;
        }
    }

    /**
     * Created on the main thread, so every message is handled there: 0 comes from the import, 501
     * from getData, 108 from ContactSync, 101 after user info is saved, and 180001 from the
     * adapter with a position in obj.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    String phonelist = msg.getData().getString("phonelist");
                    // A non-blank number list is posted with the stored dataVersion as request 1;
                    // a blank list means there is nothing to sync, so the empty view is shown.
                    if (phonelist != null && phonelist.trim().length() > 0) {
                        JsonObject attrsJsonObject = new JsonObject();
                        attrsJsonObject.addProperty("dataVersion", PhoneContactsManager.getInstance().getVersion());
                        attrsJsonObject.addProperty("mobileNums", phonelist);
                        httpPost(1, "同步中...uncancel", RequestBuilder.build("002015", 1, attrsJsonObject, null));
                    } else {
                        commonEmptyView.showEmpty("");
                    }
                    break;
                case 501:
                    if (msg.arg1 != loadGeneration) {
                        break;
                    }
                    // The field is replaced by the worker's list; a null or empty result shows the
                    // empty view instead of refreshing the adapter.
                    list = (List<PhoneContacts_Model>) msg.obj;
                    if (list != null && list.size() > 0) {
                        adapter.refreshContacts(list);
                    } else {
                        commonEmptyView.showEmpty("");
                    }
                    break;
                case 108:
                    // temp_simInfos holds the server matches that ContactSync collected; the list
                    // is reloaded whether or not marking them synced succeeds.
                    if (PhoneContactsDAL.getInstance().markSynced(temp_simInfos)) {
                        getData();
                    } else {
                        getData();
                    }
                    break;
                case 101://添加好友成功
                    // This uses the contact recorded at click time. Reaching here means
                    // both the add request (code 3) and the user info request (code 2) succeeded.
                    selectedContact.setPhoneContacts_State(3);
                    // The new state is saved through the DAL before refreshing, so later getAll
                    // reloads show the same state.
                    PhoneContactsDAL.getInstance().updateById(selectedContact);
                    adapter.notifyDataSetChanged();
                    break;
                case 180001:
                    // obj is a boxed position from the adapter; positions past the end of the
                    // current list, which a search may have shortened, are ignored.
                    int position = (Integer) msg.obj;
                    if (position < list.size()) {
                        list.get(position).setPhoneContacts_State(1);
                        PhoneContactsDAL.getInstance().updateById(list.get(position));
                        adapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    };

    private void importPhoneContacts() {
        // This local shadows the taskObject field, so onDestroy does not cancel the import.
        ThreadTask taskObject = new ThreadTask(ThreadPoolTypeEnum.THREAD_TYPE_WORK);
        taskObject.setCallback(new ThreadTask.TaskCallback() {
            @Override
            public void onRun() {
                // Runs on the worker thread, and the result reaches message 0 in a Bundle.
                String phonelist = PhoneContactsManager.getInstance().syncPhoneContacts();
                Message msg = handler.obtainMessage();
                Bundle data = new Bundle();
                data.putString("phonelist", phonelist);
                msg.setData(data);
                msg.what = 0;
                msg.sendToTarget();
            }
        });
        ThreadPoolManager.getInstance().submit(taskObject);
    }

    private void getNewUserInfo() {
        JsonObject attrsObj = new JsonObject();
        // Reads selectedContact, so it only works after a click; it is called only when request 3
        // succeeds.
        attrsObj.addProperty("archiveId", selectedContact.getPhoneContacts_ArchivesID());
        httpPost(2, "", RequestBuilder.build("002009", 2, attrsObj, null));
    }

    /**
     * The response arrives in networkCallBack as request code 3.
     */
    private synchronized void requestAddFirend(String ArchivesID, String contacts_name) {
        JsonObject attrsObj = new JsonObject();
        attrsObj.addProperty("archiveId", ArchivesID);
        attrsObj.addProperty("remark", contacts_name);
        httpPost(3, "请稍后...", RequestBuilder.build("006001", 1, attrsObj, null));
        // The request is built a second time only to log it.
        AppLog.info("" + RequestBuilder.build("006001", 1, attrsObj, null));
    }

    /**
     * Filled by ContactSync's worker thread and read by message 108 on the main thread.
     */
    private List<PhoneContacts_Model> temp_simInfos = new ArrayList<PhoneContacts_Model>();

    @Override
    protected void networkCallBack(ResponseWrapper message) {
        // requestCode is the first httpPost argument: 1 is the contact sync, 2 is user info, 3 is
        // the friend request.
        switch (message.requestCode) {
            case 1:
                if (message.response.code == 0) {
                    final JsonObject domainsJsonObject = message.response.domains;
                    JsonObject attrsJsonObj = message.response.attrs;
                    ContactSync(domainsJsonObject);
                    // The version is saved once ContactSync has been submitted, not after it
                    // finishes; the next sync sends this version.
                    PhoneContactsManager.getInstance().saveVersion(attrsJsonObj.get("dataVersion").getAsLong());
                }
                break;

            case 2:
                if (message.response.code == 0) {
                    // The user info is cached by archive id and saved through ContactsManager
                    // before message 101 updates the row.
                    JsonObject userObject = message.response.domains.get("userInfo").getAsJsonObject();
                    if (userObject != null) {
                        Contacts_Model contactsmodel = JsonUtil.fromJson(userObject.toString(), Contacts_Model.class);
                        ContactsCache.getInstance().putByArchiveId(contactsmodel.getArchiveId(), contactsmodel);
                        ContactsManager.getInstance().saveContact(contactsmodel);
                        handler.obtainMessage(101).sendToTarget();
                    }
                }
                break;
            case 3:
                if (message.response.code == 0) {
                    JsonObject attrs = message.response.attrs;
                    // When isPass is true, a broadcast is sent and user info is fetched, leading
                    // to message 101; otherwise the verification screen opens with the selected
                    // contact's archive id and name.
                    if (attrs.get("isPass").getAsBoolean()) {
                        Intent in = new Intent("com.nxin.zlw.PhoneContactsIsPassAction");
                        sendBroadcast(in);
                        getNewUserInfo();
                    } else {
                        Intent intentTo = new Intent(this, AddFriendsVerification.class);
                        intentTo.putExtra("archiveld", selectedContact.getPhoneContacts_ArchivesID());
                        intentTo.putExtra("contactsName", selectedContact.getPhoneContacts_Name());
                        startActivity(intentTo);
                    }
                } else {
                    // On any non-zero code the server's message is shown and nothing is updated.
                    ToastUtil.showToast(message.response.message);
                }
                break;
        }
    }

    private void getData() {
        // The on-screen list is emptied first. The worker then reads a fresh list, and message 501
        // puts it in place and hands it to the adapter on the main thread, unless a newer load or
        // search has started since.
        list.clear();
        adapter.refreshContacts(list);
        // Captured after the increment, so this load is the newest until another load or search
        // starts.
        final int gen = ++loadGeneration;
        taskObject = new ThreadTask();
        taskObject.setName("Phone_Contacts");
        taskObject.setCallback(new ThreadTask.TaskCallback() {

            @Override
            public void onRun() {
                // The database read runs off the main thread; the result and its generation travel
                // in message 501.
                List<PhoneContacts_Model> all = PhoneContactsDAL.getInstance().getAll();
                handler.obtainMessage(501, gen, 0, all).sendToTarget();
            }
        });
        ThreadPoolManager.getInstance().submit(taskObject);
    }

    private void getSerachData(String value) {
        // Raising the counter makes any getData result still in flight stale, so it cannot
        // overwrite the search results.
        loadGeneration++;
        list.clear();
        // The search runs synchronously on the main thread and replaces the list field.
        list = PhoneContactsManager.getInstance().searchContacts(value);
        adapter.refreshContacts(list);
        adapter.notifyDataSetChanged();
        if (list.size() == 0) {
            // An empty result shows the not-found message instead of the generic empty view.
            commonEmptyView.showEmpty("搜索不到相关人");
        }
    }

    @Override
    public void onDestroy() {
        // Runs the DAL's state-two hiding step, then cancels the latest getData task if there is
        // one, before teardown.
        PhoneContactsDAL.getInstance().hideStateTwoContacts();
        if(taskObject != null) {
            ThreadPoolManager.getInstance().cancel(taskObject);
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The keyboard is hidden after the default back handling runs.
        CommonUtils.hideKeyboardFor(mContext,contacts_search_title_edittext);
    }

    private void ContactSync(JsonObject domainsJsonObject) {
        ThreadTask workThread = new ThreadTask(ThreadPoolTypeEnum.THREAD_TYPE_WORK);
        workThread.setCallback(new ThreadTask.TaskCallback() {
            @Override
            public void onRun() {
                // Each addressBookInfo entry gives a mobilePhone and an archiveId. Only entries
                // with a non-empty archiveId are kept, marked IsSync 1. Example: two entries, one
                // with archiveId "", add one model to temp_simInfos.
                JsonArray addressBookInfoArrayList = domainsJsonObject.getAsJsonArray("addressBookInfo");
                for (int i = 0; i < addressBookInfoArrayList.size(); i++) {
                    JsonObject phoneContactsJsonObject = (JsonObject) addressBookInfoArrayList.get(i);
                    PhoneContacts_Model model = new PhoneContacts_Model();
                    model.setPhoneContacts_PhoneNumber(phoneContactsJsonObject.get("mobilePhone").getAsString());
                    model.setPhoneContacts_ArchivesID(phoneContactsJsonObject.get("archiveId").getAsString());
                    model.setPhoneContacts_IsSync(1);
                    AppLog.debug("mobilePhone=" + model.PhoneContacts_PhoneNumber + ";archiveId=" + model.PhoneContacts_ArchivesID);
                    if (!model.PhoneContacts_ArchivesID.equals("")) {
                        temp_simInfos.add(model);
                    }

                }
                // Message 108 is sent after the loop even when no entry was kept, so the list is
                // always reloaded.
                handler.obtainMessage(108).sendToTarget();
            }
        });
        ThreadPoolManager.getInstance().submit(workThread);
    }
}
