/*
 * Lets the user pick contacts for a chat group from a list grouped by pinyin initial. loadContacts
 * queries '#' and then A–Z, and each non-empty letter adds a header row, whose jid is the letter
 * itself, followed by its contacts. checkedState maps each jid to its checked flag, preset from
 * the comma-separated selectedJidList passed in the intent. Row clicks toggle a checkbox and
 * update checkedState, then refreshSelection removes unchecked jids from selectedJidList and
 * updates the title count and the select-all box. Confirm appends newly checked jids, rejects a
 * total over 500, and returns the list with the other intent extras. A letter bar jumps to section
 * starts and shows the letter in an overlay window that onDestroy removes.
 */
package com.dorravex.OAConnect.UI.group;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorravex.OAConnect.Adapter.chatgroup.ContactSelectAdapter;
import com.dorravex.OAConnect.Data.AppLogger;
import com.dorravex.OAConnect.Data.config.AppConfig;
import com.dorravex.OAConnect.Manager.chatroom.ContactsManager;
import com.dorravex.OAConnect.Manager.chatroom.LoginConfigStore;
import com.dorravex.OAConnect.Manager.parser.ContactJsonParser;
import com.dorravex.OAConnect.Model.LoginConfig;
import com.dorravex.OAConnect.Model.contact.Contacts_Model;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.UI.BaseActivity;
import com.dorravex.OAConnect.UI.Control.ShowView;
import com.dorravex.OAConnect.Util.AppLog;
import com.dorravex.OAConnect.Util.CommonUtils;
import com.dorravex.OAConnect.Util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class ChatInviteFriActivity_V2  extends BaseActivity implements View.OnClickListener, ShowView.LetterChangeListener  {

    WindowManager windowManager;
    ContactJsonParser contactManager;
    LoginConfig loginConfig;
    ContactsManager contactsDal;
    ContactSelectAdapter contactsAdapter ;
    private ListView contactsListView;
    private ShowView letterIndexView;
    private TextView overlayText;

    private String[] sectionTitles;
    /**
     * Maps a letter to the row index where its section starts. buildSectionIndex fills it and
     * LetterTouchListener reads it.
     */
    private HashMap<String, Integer> sectionPositions = new HashMap<String, Integer>();

    String contactsType = "";
    public int selectedCount;
    public String extra;
    /**
     * Every row shown, headers included. Each row is a map with the keys contacts_userName,
     * contacts_headico and contacts_jid, and loadContacts replaces the list on every call.
     */
    private List<Map<String, String>> contactItems = new ArrayList<Map<String, String>>();
    /**
     * Receives only the section header maps from addSection and is handed to the adapter next to
     * contactItems.
     */
    private List<Map<String, String>> selectableItems = new ArrayList<Map<String, String>>();
    String extraJid = "";
    String[] jids = null;

    /**
     * Comma-separated jids that count as already chosen. It starts from the ChatRoom_toJIDList
     * extra, shrinks in refreshSelection and grows in confirmSelection.
     */
    private String selectedJidList = "" ;
    private String chatRoomAction = "" ;
    private String createGroupFrom = "" ;
    private String groupMsg = "" ;
    private String updateName = "";
    private String chatRoomId = "";

    private CheckBox selectAllBox;
    private LinearLayout selectAllLayout;
    /**
     * Holds the same letter-to-row mapping as sectionPositions and is read by the activity's own
     * onTouchingLetterChanged.
     */
    private Map<String, Integer> letterPositions = new HashMap<String, Integer>();
    String groupLabel = "Group";
    /**
     * Every contact jid added by addSection, with the jid as both key and value; header letters
     * are not included. It is the full set used by select-all and by refreshSelection's count
     * check.
     */
    private Map<String, String> allJids = new HashMap<String, String>();
    /**
     * Comma list of the jids that onCheckAll marked, and updateTitle counts it.
     */
    String checkedSummary = "";
    List<Contacts_Model> contactsModels= null;
    /**
     * Message 0 rebuilds the whole list with an empty search.
     */
    Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 0:
                    loadContacts("");
                    break;
            }
            super.handleMessage(msg);
        }

    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
// An exception anywhere in setup is only printed, so the activity stays open with whatever was set
// up before it.
try{
    super.onCreate(savedInstanceState);
    this.setContentView(R.layout.chat_invite_fri_v2);
    initTitleBarBtn("选择人员", "确定");

    // Order matters. readIntentExtras must run before loadContacts("") so JIDs passed in are
    // checked. buildSectionIndex needs contactItems filled. setTextView needs the overlay that
    // attachOverlay creates.
    initViews();

    readIntentExtras();

    setListeners();


    loadContacts("");

    setItemClickListener();

    buildSectionIndex();

    attachOverlay();
    letterIndexView.setTextView(overlayText);
}catch(Exception ext){
    ext.printStackTrace();
}
    }

 /**
  * Maps a jid, or a header's letter, to its checked flag. addSection stores an entry for every
  * row, so refreshSelection and confirmSelection can read any row's jid.
  */
 Map<String, Boolean> checkedState = new HashMap<String, Boolean>();
    /**
     * Drops the entries that are not loaded contacts. The first loop strips each known "jid," from
     * a copy, and each leftover entry followed by a comma is then removed from the original.
     * Example: with known {a,b} and input "a,x,b", the copy becomes "x,b" and the result is "a,b".
     * A leftover last entry has no trailing comma and is kept.
     */
    private String removeAlreadySelected(String tempJidList){
        String oldJidList = tempJidList;
        for(String jid:allJids.values()){
            tempJidList = tempJidList.replace(jid + ",", "");
        }
        if (!tempJidList.trim().equals("")){
            String [] tempJidListSp = tempJidList.split(",");
            for(String jid:tempJidListSp){
                oldJidList = oldJidList.replace(jid + ",", "");
            }
        }
        return oldJidList;
    }
    /**
     * Each extra is copied only when present, so missing ones leave the "" defaults in place.
     */
    private void readIntentExtras(){
        Intent intent = getIntent();
        if(intent.getStringExtra("ChatRoom_toJIDList")!=null){
            selectedJidList = intent.getStringExtra("ChatRoom_toJIDList");
        }
        if(intent.getStringExtra("chatRoomID")!=null){
            chatRoomId = intent.getStringExtra("chatRoomID");
        }
        if(intent.getStringExtra("ChatGroupMsg")!=null){
            groupMsg = intent.getStringExtra("ChatGroupMsg");
        }
        if(intent.getStringExtra("ChatRoom_Action_Update_Name")!=null){
            updateName = intent.getStringExtra("ChatRoom_Action_Update_Name");
        }
    }
    /**
     * 初始化所有组件
     */
    void initViews() {
        contactsListView = (ListView) this.findViewById(R.id.chatgroup_contacts_listView);
        contactsListView.setItemsCanFocus(false);
        contactsListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        loginConfig = LoginConfigStore.loadLoginConfig();
        contactManager = new  ContactJsonParser();
        contactsDal = new ContactsManager();
        letterIndexView = (ShowView) this
                .findViewById(R.id.lvSingerShowListView);

        List<Map<String, String>> data = new ArrayList<Map<String, String>>();
        selectAllBox = (CheckBox)this.findViewById(R.id.cbSelectedAll);
        selectAllLayout = (LinearLayout)this.findViewById(R.id.linLaySelectedAll);

        Intent intent = getIntent();
        if (intent != null) {
            contactsType = intent.getStringExtra("contacts_type");
            String searchvalue = intent.getStringExtra("searchvalue");

            if (searchvalue != null && !searchvalue.trim().equals("")) {
                loadContacts(searchvalue);
            }
            createGroupFrom =  intent.getStringExtra("ChatCreateGroupActivity");
            chatRoomAction =  intent.getStringExtra("ChatRoom_Action");
        }
    }


    /**
     * 设置所有组件的事件监听
     */
    void setListeners() {
        bar_left.setOnClickListener(this);
        bar_btn.setOnClickListener(this);
        selectAllLayout.setOnClickListener(this);
        //滚动条
        letterIndexView.setOnTouchingLetterChangedListener(new LetterTouchListener());
    }

    private void setItemClickListener() {
        contactsListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int location,
                                    long arg3) {
                // Rows without an enabled cb_select_man checkbox are not toggled.
                CheckBox selectedBox = (CheckBox) arg1.findViewById(R.id.cb_select_man);

                if (selectedBox != null && selectedBox.isEnabled()) {
                    selectedBox.toggle();
                    AppLog.info("selectedBox.isChecked()--------------" +selectedBox.isChecked());
                    // The state is stored twice: by row position in the adapter's map, and by the
                    // jid shown in the row's code text in checkedState.
                    ContactSelectAdapter.getCheckedStates().put(location, selectedBox.isChecked());
                    TextView text_code = (TextView) arg1.findViewById(R.id.contacts_list_itemcode);
                    // The text of contacts_list_itemcode is the key, so it must equal the row's
                    // contacts_jid for refreshSelection to find it.
                    checkedState.put(text_code.getText().toString(), selectedBox.isChecked());
                    AppLogger.info(this, "select:" + checkedState.get(text_code.getText().toString()).toString());
                    refreshSelection();
                }
            }
        });
    }

    /**
     * 所有组件的事件监听
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bar_btn:
                CommonUtils.hideKeyboard(this);
                confirmSelection();
                break;
            case R.id.bar_left:
                CommonUtils.hideKeyboard(this);
                AppConfig.CHAT_STATE_MAP_1.clear();
                finish();
                break;
            // Clicking the select-all row flips the checkbox first, then onCheckAll applies its
            // new state.
            case R.id.linLaySelectedAll:
                if(selectAllBox.isChecked())
                {
                    selectAllBox.setChecked(false);

                }else{

                    selectAllBox.setChecked(true);
                }
                onCheckAll(selectAllBox);
                break;
        }
    }


    /**
     * Wrapping both strings in commas makes only whole entries match. Example: list "ab,c" with
     * jid "b" checks ",ab,c," for ",b," and gets false.
     */
    private boolean containsJid(String list, String jid){
        return ("," + list + ",").contains("," + jid + ",");
    }

    /**
     * Rebuilds the list without any entry equal to jid, removing every occurrence. Example:
     * "a,b,c" minus "b" gives "a,c", and "" stays "".
     */
    private String removeJid(String list, String jid){
        StringBuilder sb = new StringBuilder();
        for(String s : list.split(",")){
            if(!s.equals(jid)){
                if(sb.length()>0){
                    sb.append(",");
                }
                sb.append(s);
            }
        }
        return sb.toString();
    }

    /**
     * Collects newly checked JIDs that are not in selectedJidList. Unchecked JIDs are removed from
     * it as whole entries.
     */
    private void refreshSelection(){
        // Removals are applied to both selectedJidList and this copy, but new checks go only into
        // the copy. selectedJidList therefore only shrinks here, and additions wait for
        // confirmSelection.
        String Temp_ChatRoom_toJIDList = selectedJidList;
        StringBuilder SelectJID = new StringBuilder();
        for (int i=0; i<contactItems.size(); i++){
            Map<String,String> mp = contactItems.get(i);
            String jid = mp.get("contacts_jid");
            // Header rows have the letter as jid and false state, so they take the else branch.
            if(jid!=null&&checkedState!=null&&checkedState.get(jid))
            {
                if(!containsJid(selectedJidList, mp.get("contacts_jid"))){
                    if(!SelectJID.toString().trim().equals("")){
                        SelectJID.append(",");
                    }
                    SelectJID.append(""+mp.get("contacts_jid"));
                }
            }
            else{
                if(containsJid(selectedJidList, mp.get("contacts_jid"))){
                    selectedJidList = removeJid(selectedJidList, mp.get("contacts_jid"));
                    Temp_ChatRoom_toJIDList = removeJid(Temp_ChatRoom_toJIDList, mp.get("contacts_jid"));
                }
            }
        }

        // A comma is added only when both parts are non-empty.
        if(!Temp_ChatRoom_toJIDList.toString().trim().equals("")){
            Temp_ChatRoom_toJIDList += ",";
        }
        Temp_ChatRoom_toJIDList += SelectJID.toString();
        String[] Temp_SelectJID_ChatRoom_toJIDList = SelectJID.toString().split(",");

        // The trimmed list is used only for the select-all count below.
        Temp_ChatRoom_toJIDList =  removeAlreadySelected(Temp_ChatRoom_toJIDList);
        String[] TempSelectUserList = Temp_ChatRoom_toJIDList.toString().split(",");
        // The title counts only newly checked jids. Example: if SelectJID is "c,d", the title
        // shows (2).
        if (SelectJID.toString().trim().equals("")) {
            bar_title.setText("选择人员");
        }
        else{
            if(SelectJID.toString().equals("")){
                bar_title.setText("选择人员(" + (Temp_SelectJID_ChatRoom_toJIDList.length-1) + ")");
            }else{
                bar_title.setText("选择人员(" + Temp_SelectJID_ChatRoom_toJIDList.length + ")");
            }
        }
        AppLogger.debug(this,"SelectUserList.length="+TempSelectUserList.length+";listFriendSelected.size="+allJids.size());

        // The box is checked once the combined list has at least as many entries as there are
        // loaded contacts. Example: 3 loaded and "a,b,c" gives 3 >= 3, so it is checked.
        if(Temp_ChatRoom_toJIDList.length() >0 && TempSelectUserList.length>=allJids.size()){
            selectAllBox.setChecked(true);
        }
        else{
            selectAllBox.setChecked(false);
        }
    }

    /**
     * Collects the checked jids that are missing from selectedJidList. Unchecked ones were already
     * removed from it by refreshSelection.
     */
    private void confirmSelection() {
        StringBuilder SelectJID = new StringBuilder();
        for (int i=0; i<contactItems.size(); i++){
            Map<String,String> mp = contactItems.get(i);
            String jid = mp.get("contacts_jid");
            if(jid!=null)
            {
                // Every non-null jid needs an entry in checkedState, which addSection provides for
                // each loaded row.
                if(checkedState.get(jid))
                {
                    if(!containsJid(selectedJidList, mp.get("contacts_jid"))){
                        if(!SelectJID.toString().trim().equals("")){
                            SelectJID.append(",");
                        }
                        SelectJID.append(""+mp.get("contacts_jid"));
                    }
                }
            }
        }
        Intent _intent = new Intent();
        try{
            if(createGroupFrom.equals("ChatGroupMsgSendActivity")){

            }
            if(createGroupFrom.equals("ChatCreateGroupActivity_V2")){

            }
            // Counts the existing and the new jids together against the 500 cap. Example: 498
            // existing plus 3 new gives 501, so the toast shows and the activity stays open with
            // selectedJidList unchanged.
            String tempChatRoom_toJIDList= selectedJidList + (selectedJidList.toString().trim().equals("")?"":",") + SelectJID.toString();
            String[] SelectUserList = tempChatRoom_toJIDList.toString().split(",");
            AppLogger.debug("SelectUserList", "SelectUserList:"+SelectUserList.length);
            AppLogger.debug("SelectUserList", "SelectUserList:"+selectedJidList);

            if(SelectUserList.length > 500 ){
                ToastUtil.showLongToast("群成员上限为500人，成员已达上限!");
            }
            else{
                // selectedJidList is extended only when the cap check passes, just before
                // returning it.
                if (!selectedJidList.toString().trim().equals("")) {
                    selectedJidList += ",";
                }
                selectedJidList += SelectJID.toString();
                _intent.putExtra("ChatRoom_toJIDList", selectedJidList.toString());
                _intent.putExtra("ChatRoom_Action", chatRoomAction);
                _intent.putExtra("ChatCreateGroupActivity", createGroupFrom);
                _intent.putExtra("chatRoomID", chatRoomId);
                _intent.putExtra("ChatGroupMsg", groupMsg);
                _intent.putExtra("ChatRoom_Action_Update_Name", updateName);
                // The result code depends on the caller named in ChatCreateGroupActivity; for any
                // other value no result is set before finish.
                if(createGroupFrom.equals("ChatGroupMsgSendActivity")){
                    setResult(10202, _intent);
                }
                if(createGroupFrom.equals("ChatCreateGroupActivity_V2")){
                    if(_intent != null){
                        setResult(10203, _intent);
                    }
                }
                finish();
            }
        }catch(Exception ext){
            ext.printStackTrace();
        }
    }

    // 加载联系人名单
    private void loadContacts(String searchvalue) {
        // Fresh lists on every call, so a reload rebuilds the rows and a new adapter.
        contactItems = new ArrayList<Map<String, String>>();
        selectableItems = new ArrayList<Map<String, String>>();

        // Querying '#' first and then A–Z in order keeps sections contiguous and in the same order
        // as the letter bar, which buildSectionIndex relies on.
        loadByLetter("#", searchvalue);
        loadByLetter("A", searchvalue);
        loadByLetter("B", searchvalue);
        loadByLetter("C", searchvalue);
        loadByLetter("D", searchvalue);
        loadByLetter("E", searchvalue);
        loadByLetter("F", searchvalue);
        loadByLetter("G", searchvalue);
        loadByLetter("H", searchvalue);
        loadByLetter("I", searchvalue);
        loadByLetter("J", searchvalue);
        loadByLetter("K", searchvalue);
        loadByLetter("L", searchvalue);
        loadByLetter("M", searchvalue);
        loadByLetter("N", searchvalue);
        loadByLetter("O", searchvalue);
        loadByLetter("P", searchvalue);
        loadByLetter("Q", searchvalue);
        loadByLetter("R", searchvalue);
        loadByLetter("S", searchvalue);
        loadByLetter("T", searchvalue);
        loadByLetter("U", searchvalue);
        loadByLetter("V", searchvalue);
        loadByLetter("W", searchvalue);
        loadByLetter("X", searchvalue);
        loadByLetter("Y", searchvalue);
        loadByLetter("Z", searchvalue);
        // 绑定数据
        contactsAdapter = new ContactSelectAdapter(this, contactItems,selectableItems, selectedJidList);
        contactsListView.setAdapter(contactsAdapter);
        // Runs after the adapter is set so the title and select-all box reflect the preselected
        // jids.
        refreshSelection();

    }

    private void loadByLetter(String FirstPY, String searchvalue) {
        ContactsManager contacts_dal = new ContactsManager();
        // Only an exact empty string uses the initial-only query; any other value, null included,
        // goes to the search query.
        if (searchvalue!= null && searchvalue.equals("")) {
            contactsModels = new ArrayList<Contacts_Model>();
            contactsModels = contacts_dal.findByPinyinInitial(FirstPY);
            addSection(contactsModels, FirstPY);
        } else {
            contactsModels = contacts_dal.searchByPinyinWithJid(searchvalue, FirstPY);
            AppLog.info("Contacts_Model_List.size=======" + contactsModels.size());
            addSection(contactsModels, FirstPY);
        }
    }

    /**
     * Adds nothing for an empty letter. Otherwise it adds a header row whose name and jid are the
     * letter, then one row per contact, each preset as checked if its jid is a whole entry of
     * selectedJidList.
     */
    private void addSection(List<Contacts_Model> Contacts_Model_List, String FirstPY){
        jids = new String[Contacts_Model_List.size()];
        if(Contacts_Model_List.size()>0)
        {
            Map<String, String> mp = new HashMap<String, String>();
            mp.put("contacts_userName", FirstPY);
            mp.put("contacts_headico", "");
            mp.put("contacts_jid", FirstPY);
            contactItems.add( mp);
            selectableItems.add(mp);
            checkedState.put(FirstPY, false);
            for(Contacts_Model model:Contacts_Model_List){
                int i = 0;
                Map<String, String> map = new HashMap<String, String>();
                map.put("contacts_userName", model.getContacts_showName());
                map.put("contacts_headico", model.getHeadIcon());
                map.put("contacts_jid", model.getJid());
                jids[i] = model.getJid();
                contactItems.add(map);
                // Preselection is decided by whole-entry membership in selectedJidList.
                if(containsJid(selectedJidList, model.getJid()))
                {
                    checkedState.put(model.getJid(), true);
                }
                else{
                    checkedState.put(model.getJid(), false);
                }
                i++;
                // Keyed by jid, so a contact returned twice is counted once.
                allJids.put(model.getJid(), model.getJid());
            }
        }
    }

    /**
     * A row starts a section when its first letter differs from the previous row's, and header
     * rows are named after their letter. Example: rows "#", "9x", "A", "Alice" record "#" at 0 and
     * "A" at 2. Later puts for the same letter overwrite earlier ones.
     */
    private void buildSectionIndex() {
        if (contactItems.size()>0) {
            sectionTitles = new String[contactItems.size()];
            for (int i = 0; i < contactItems.size(); i++) {
                String currentStr = firstLetterOf(contactItems.get(i).get("contacts_userName"));
                String previewStr = (i - 1) >= 0 ? firstLetterOf(contactItems.get(i - 1).get("contacts_userName")) : " ";
                if (!previewStr.equals(currentStr)) {
                    String name = firstLetterOf(contactItems.get(i).get("contacts_userName"));
                    letterPositions.put(name, i);
                    sectionPositions.put(name, i);
                    sectionTitles[i] = name;
                }
            }
        }
    }

    /**
     * 获取首字母（英文）
     */
    private String firstLetterOf(String str) {
        // Trims the name and upper-cases its first character if it is an ASCII letter; anything
        // else, including null or blank, gives "#". Example: " bob" gives "B" and "1abc" gives
        // "#".
        if (str == null) {
            return "#";
        } else if (str.trim().length() == 0) {
            return "#";
        } else {
            char ch = str.trim().substring(0, 1).charAt(0);
            Pattern pattern = Pattern
                    .compile("^[A-Za-z]+$");
            if (pattern.matcher("" + ch).matches()) {
                return ("" + ch).toUpperCase();
            }
            return "#";
        }
    }

    @Override
    public void onTouchingLetterChanged(String s) {
        // Letters with no section are ignored.
        if (letterPositions.get(s) != null) {
            int position = letterPositions.get(s);
            contactsListView.setSelection(position);
        }

    }

    /**
     * When checked, every loaded jid not already in selectedJidList is marked true and collected
     * into checkedSummary, which the adapter receives. When unchecked, every loaded jid is marked
     * false and the adapter receives "".
     */
    public void onCheckAll(View view){
        CheckBox cb = (CheckBox)view;
        if(cb.isChecked()){
            AppLog.info("onCheckAll=========true");
            checkedSummary = "";
            for(String val:allJids.values()){
                if(!containsJid(selectedJidList, val)){
                    if(!checkedSummary.trim().equals("")){
                        checkedSummary+=",";
                    }
                    checkedSummary+=val;
                    checkedState.put(val, true);
                }
            }
            contactsAdapter.setSelectedJids(checkedSummary);
            contactsAdapter.notifyDataSetChanged();

        }else{
            AppLog.info("onCheckAll=========false");
            checkedSummary="";
            for(String val:allJids.values()){
                checkedState.put(val, false);
            }

            contactsAdapter.setSelectedJids("");
            contactsAdapter.notifyDataSetChanged();

        }
        // The title count comes from checkedSummary, not from selectedJidList.
        updateTitle();
    }

    void updateTitle(){
        if(checkedSummary.equals("")){
            bar_title.setText("选择人员");
        } else {
            String[] SelectUserList = checkedSummary.split(",");
            bar_title.setText("选择人员"+"("+SelectUserList.length+")");
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The menu key is consumed and does nothing.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return  true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void attachOverlay() {
        try{
            overlayText = (TextView) LayoutInflater.from(this)
                    .inflate(R.layout.list_show_overlay, null);
            overlayText.setVisibility(View.INVISIBLE);
            // The overlay is a separate window that takes no touches or focus, so touches reach
            // the list beneath it.
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                            | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
            windowManager = (WindowManager) this
                    .getSystemService(Context.WINDOW_SERVICE);
            // A window added here stays until removeView; hideOverlay, called from onDestroy,
            // removes it.
            windowManager.addView(overlayText, lp);
        }catch(Exception ext){
            ext.printStackTrace();
        }
    }

    public void hideOverlay() {
        if (overlayText != null) {
            windowManager.removeView(overlayText);
            // Clearing the field makes a second call do nothing.
            overlayText = null;
        }
    }

    @Override
    public void onDestroy() {
        hideOverlay();
        super.onDestroy();
    }

    private class LetterTouchListener implements ShowView.LetterChangeListener {

        @Override
        public void onTouchingLetterChanged(final String s) {

            // Empty or null letters are ignored.
            if (s != null && !s.equals("")) {
                if (sectionPositions.get(s) != null) {
                    int position =sectionPositions.get(s);
                    contactsListView.setSelection(position);
                }
                // "#" always jumps to the top, which is also where the '#' section sits when it
                // exists.
                if (s != null && s.equals("#")) {
                    contactsListView.setSelection(0);
                }
                overlayText.setText(s);
                overlayText.setVisibility(View.VISIBLE);
            }
        }
    }
}
