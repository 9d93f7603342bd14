/*
 * Lists the rooms that ChatRoomDal reports as visible, with a "create group" header row at list
 * position 0 and a side letter index that jumps to the first room of each letter while showing
 * that letter in a floating overlay. loadRooms rebuilds the list and the letter-to-index map from
 * local storage. A pull-to-refresh posts request 1 with the stored room version, and
 * networkCallBack applies the returned deletions and additions before reloading. Single-room
 * removals and updates arrive through a ChatRoomDal listener and are passed through the handler,
 * while EventBus events either drop one room or reload everything. In onCreate the views, the
 * overlay and the adapter must exist before loadRooms runs.
 */
package com.dorravex.OAConnect.UI.group;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorravex.OAConnect.Adapter.chatgroup.ChatRoomListAdapter;
import com.dorravex.OAConnect.Manager.chatroom.ChatRoomDal;
import com.dorravex.OAConnect.Manager.bll.sync.ConfigManager;
import com.dorravex.OAConnect.Manager.bll.search.SearchGroupEnum;
import com.dorravex.OAConnect.Manager.bll.sync.ChatRoomSyncManager;
import com.dorravex.OAConnect.Model.ChatRoomModel;
import com.dorravex.OAConnect.Model.eventbus.domain.SearchMsgEvent;
import com.dorravex.OAConnect.Model.eventbus.domain.im.ChatMsgChangeEvent;
import com.dorravex.OAConnect.Model.search.SearchModel;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.UI.BaseNetWorkActivity;
import com.dorravex.OAConnect.UI.Control.ShowView;
import com.dorravex.OAConnect.UI.IM.GroupChatActivity;
import com.dorravex.OAConnect.Util.AppLog;
import com.dorravex.OAConnect.Util.NetworkManager;
import com.dorravex.OAConnect.Util.ToastUtil;
import com.dorravex.OAConnect.callback.ChatRoomListener;
import com.dorravex.OAConnect.im.event.EventBroadcaster;
import com.dorravex.OAConnect.net.ResponseParser;
import com.dorravex.OAConnect.net.ResponseWrapper;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

public class ChatRoomList extends BaseNetWorkActivity implements View.OnClickListener {

    private ListView listView;
    private List<ChatRoomModel> roomList;
    private ChatRoomListAdapter adapter;
    private RelativeLayout createGroupLayout;
    private ShowView indexView;
    private TextView overlayText;
    WindowManager windowManager;
    /**
     * Sized to the room count by loadRooms; only the index where a new letter begins gets a title,
     * and the other slots stay null.
     */
    private String[] sectionTitles;
    /**
     * Maps a letter to the roomList index of the first room in that letter's run; the header
     * offset is added only when jumping.
     */
    private HashMap<String, Integer> letterPositions = new HashMap<String, Integer>();
    private PtrClassicFrameLayout refreshLayout;

    private IntentFilter intentFilter = null;

    private View headerView;
    private ImageView headerImage;
    private TextView headerText;

    private ChatRoomDal roomManager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_room_list);
        initTitleBar("我的群", null);
        initViews();
        initListeners();
        // Must be assigned before loadRooms below, which reads from it.
        roomManager=ChatRoomDal.getInstance();
        initOverlay();
        // initOverlay has to run first, or a null overlay view is handed to the index bar.
        indexView.setTextView(overlayText);
        new Handler();
        roomList = new ArrayList<ChatRoomModel>();
        // Created before loadRooms because loadRooms feeds the freshly loaded list into this
        // adapter and attaches it to the list.
        adapter = new ChatRoomListAdapter(this);
        loadRooms();
        initRefreshLayout();
        // Needed for the two onEventMainThread methods; onDestroy unregisters.
        registerEventBus();
    }

    private void initViews() {
        listView = (ListView) findViewById(R.id.room_list);
        indexView = (ShowView) findViewById(R.id.lvShowListView);
        headerView= LayoutInflater.from(this).inflate(R.layout.chatroom_list_head,null);
        headerImage=(ImageView) headerView.findViewById(R.id.iamge001);
        headerText =(TextView) headerView.findViewById(R.id.text);
        headerImage.setBackgroundResource(R.drawable.create_group);
        headerText.setText(getString(R.string.chat_jianliqun));
        listView.addHeaderView(headerView);
        createGroupLayout = (RelativeLayout) headerView.findViewById(R.id.create_group);
        bar_right.setVisibility(View.GONE);
        refreshLayout = (PtrClassicFrameLayout)findViewById(R.id.pr);
    }

    private void initRefreshLayout(){
        refreshLayout.setInterceptEventWhileWorking(true);
        refreshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(final PtrFrameLayout frame) {
                // After a 1000 ms delay the network is checked, and request 1 is posted only when
                // connected. refreshComplete then closes the header at once, before any response
                // arrives, so the list itself changes later in networkCallBack.
                frame.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (NetworkManager.getInstance().isAnyNetworkConnected()) {
                            requestRoomList();
                        } else {
                            ToastUtil.showToast(ChatRoomList.this.getResources().getString(R.string.net_error));
                        }
                        refreshLayout.refreshComplete();
                    }
                }, 1000);
            }
        });

        refreshLayout.setLastUpdateTimeRelateObject(this);
        refreshLayout.setResistance(1.7f);
        // The header must be pulled 1.2 times its height to start a refresh.
        refreshLayout.setRatioOfHeaderHeightToRefresh(1.2f);
        refreshLayout.setDurationToClose(500);
        refreshLayout.setDurationToCloseHeader(1000);
        // With pull-to-refresh off, the refresh starts when the finger is released past the
        // threshold rather than while still pulling.
        refreshLayout.setPullToRefresh(false);
        refreshLayout.setKeepHeaderWhenRefresh(true);
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, 150);
    }

    private void registerEventBus(){
        EventBus.getDefault().register(this);
    }

    private void initListeners() {
        bar_left.setOnClickListener(this);
        bar_right.setOnClickListener(this);
        createGroupLayout.setOnClickListener(this);
        indexView.setOnTouchingLetterChangedListener(new TouchingLetterListener());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // position 0 is the "create group" header
                if( arg2 != 0 ){
                    Intent in = new Intent(ChatRoomList.this,GroupChatActivity.class);
                    // The header shifts every room down by one, so list position 3 opens roomList
                    // entry 2.
                    in.putExtra("chatRoomID",roomList.get(arg2-1).getroom_roomid());
                    startActivityForResult(in,10205);
                }
            }
        });
        // Removal and update post the same code 2201; onRoomMessage tells them apart by the
        // bundle key. Posting through the handler moves the list change onto the UI thread.
        ChatRoomDal.getInstance().setDeleteListener(new ChatRoomListener() {
            @Override
            public void onChatRoomRemoved(String roomid) {
                Message msg=new Message();
                Bundle data=new Bundle();
                data.putString("RoomID",roomid);
                msg.setData(data);
                msg.what= 2201;
                handler.sendMessage(msg);
            }

            @Override
            public void onChatRoomUpdated(ChatRoomModel model) {
                Message msg=new Message();
                Bundle data=new Bundle();
                data.putSerializable("RoomModel",model);
                msg.setData(data);
                msg.what=2201;
                handler.sendMessage(msg);
            }
        });

    }

    private void loadRooms() {
        roomList.clear();
        letterPositions.clear();
        // The empty search term asks ChatRoomDal for the visible rooms. The returned list replaces
        // roomList, so later removals by the handler or by events act on this list.
        roomList = roomManager.searchVisible("");
        if (roomList.size() > 0) {
            sectionTitles = new String[roomList.size()];
            // A section starts wherever the letter differs from the previous room's. Index 0 is
            // compared with " ", which getSectionLetter never returns, so the first room always
            // opens a section. For pinyin beijing, baotou, chengdu the map becomes B→0 and C→2. If
            // one letter appears in two separate runs, the later run's index overwrites the
            // earlier one.
            for (int i = 0; i < roomList.size(); i++) {
                String currentStr = getSectionLetter(roomList.get(i).getroom_pingyin());
                String prevStr = (i - 1) >= 0 ? getSectionLetter(roomList.get(i - 1).getroom_pingyin()) : " ";
                if (!prevStr.equals(currentStr)) {
                    String name = getSectionLetter(roomList.get(i).getroom_pingyin());
                    letterPositions.put(name, i);
                    sectionTitles[i] = name;
                }
            }
        }
        adapter.setData(roomList);
        // The adapter is re-attached on every reload, not just notified.
        listView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bar_left:
                finish();
                break;
            case R.id.create_group:
                Intent intent = new Intent(this, ChatCreateGroupActivity_V3.class);
                // The extras mark this as a new-group creation with an empty room id; it is
                // started with request code 0.
                intent.putExtra("ChatCreateGroupActivity", "ChatMessageListMoreActivity");
                intent.putExtra("ChatRoom_Action", "create");
                intent.putExtra("chatRoomID", "");
                startActivityForResult(intent, 0);
                break;
            default:
                break;
        }
    }

    private void requestRoomList() {
        JsonObject attrsObject = new JsonObject();
        // The stored version is sent, and the reply is applied as lists of rooms to delete and to
        // add. networkCallBack stores the new version afterwards.
        attrsObject.addProperty("roomVersion", ConfigManager.getInstance().getRoomVersion());
        // Request code 1 is the one networkCallBack handles.
        httpPost(1, "", ResponseParser.buildRequest("002004", 2, attrsObject, null));
        AppLog.info("群列表--------"+ResponseParser.buildRequest("002004", 2, attrsObject, null));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Checks the result code, not the request code, so any child that finishes with 10205
        // triggers the chat list update event.
        if (resultCode == 10205) {
            EventBroadcaster.sendChatMessageListUpdateEvent();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    // Upper-case first letter of the pinyin, or "#" when it doesn't start with a letter
    private String getSectionLetter(String str) {
        if (str == null) {
            return "#";
        }
        if (str.trim().length() == 0) {
            return "#";
        }
        // Leading spaces are trimmed first, so "  zhang" gives "Z", "123abc" gives "#", and a
        // lower-case letter is upper-cased.
        char c = str.trim().substring(0, 1).charAt(0);
        Pattern pattern = Pattern.compile("^[A-Za-z]+$");
        if (pattern.matcher(c + "").matches()) {
            return (c + "").toUpperCase();
        } else {
            return "#";
        }
    }

    private void initOverlay() {
        try {
            overlayText = (TextView) LayoutInflater.from(this).inflate(R.layout.list_show_overlay, null);
            overlayText.setVisibility(View.INVISIBLE);
            // The overlay is translucent and neither focusable nor touchable, so touches fall
            // through to the list and the index bar. A failure to add it is only logged.
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, PixelFormat.TRANSLUCENT);
            windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            windowManager.addView(overlayText, lp);
        } catch (Exception ext) {
            ext.printStackTrace();
        }
    }

    /**
     * Clearing the field makes a second call do nothing; onDestroy calls this so the overlay does
     * not outlive the activity.
     */
    public void removeOverlay() {
        if (overlayText != null) {
            windowManager.removeViewImmediate(overlayText);
            overlayText = null;
        }
    }
    @Override
    public void onDestroy() {
        removeOverlay();
        // ChatRoomDal is a singleton, so the listener set in initListeners is cleared here to stop
        // it from holding or posting to this finished activity.
        ChatRoomDal.getInstance().setDeleteListener(null);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
    /**
     * Created as a field on the UI thread, so messages posted by the ChatRoomDal listener are
     * handled there and may safely touch roomList and the adapter.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2201:
                    onRoomMessage(msg);
                    break;
                default:
                    break;
            }
        }
    };

    private void onRoomMessage(Message msg) {
        // Starts as an empty model, and nothing changes if the message has no bundle. A "RoomID"
        // entry wins over a "RoomModel" entry because it is read second.
        ChatRoomModel model =new ChatRoomModel();
        if(msg!=null){
            Bundle data= msg.getData();
            if(data !=null && data.getSerializable("RoomModel")!=null){
                model =(ChatRoomModel)data.getSerializable("RoomModel");
            }
            if(data!=null&&data.getSerializable("RoomID")!=null){
                model =new ChatRoomModel();
                model.setroom_roomid(data.getString("RoomID"));
            }
            // Both depend on ChatRoomModel equality, by room id, matching the list entry. An update
            // replaces the entry with the new model; in the id-only case the room is removed.
            if (data != null && data.getSerializable("RoomID") == null && roomList.contains(model)) {
                roomList.set(roomList.indexOf(model), model);
            } else {
                // An updated room that is not already listed falls through to this remove, which
                // finds nothing, so the room is not added.
                roomList.remove(model);
            }
            adapter.notifyDataSetChanged();
        }
    }

    private class TouchingLetterListener implements ShowView.LetterChangeListener{

        @Override
        public void onTouchingLetterChanged(String s) {
            // For "C" mapped to index 2, the list selects position 3, one past the header. A
            // letter with no rooms only updates the overlay. "#" always ends at the header row,
            // even when rooms are filed under "#", because the second setSelection overrides the
            // first.
            if (s != null && !s.equals("")) {
                if (letterPositions.get(s) != null) {
                int position = letterPositions.get(s);
                listView.setSelection(position+1);
                }
                if (s != null && s.equals("#")) {
                    listView.setSelection(0);
                }
                overlayText.setText(s);
                overlayText.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void networkCallBack(ResponseWrapper message) {
        switch (message.requestCode) {
            case 1:
                // On code 0 the deletions and additions are written to local storage, the list is
                // rebuilt from it, and only then is the returned version stored. Any other code
                // leaves both the list and the stored version untouched.
                if (message.response.code == 0) {
                    JsonArray delRoomAryList = message.response.domains.getAsJsonArray("delRoomList");
                    JsonArray addRoomListAryList = message.response.domains.getAsJsonArray("addRoomList");
                    ChatRoomSyncManager.getInstance().deleteAll(delRoomAryList);
                    ChatRoomSyncManager.getInstance().addAll(addRoomListAryList);
                    loadRooms();
                    ConfigManager.getInstance().setRoomVersion(message.response.attrs);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Type 4 room events drop the matching room without a reload. indexOf calls the SearchModel's
     * equals against each room, so whether anything matches depends on how that equals compares a
     * room with this group and id.
     */
    public void onEventMainThread(SearchMsgEvent event) {
        if(event.type == 4 && event.DataType==SearchMsgEvent.DataType_Room) {
            String roomid = event.mid;
            SearchModel temmodel =new SearchModel();
            temmodel.setGroup(SearchGroupEnum.room.toString());
            temmodel.setDataID(roomid);
            int index = roomList.indexOf(temmodel);
            if (index >= 0) {
                roomList.remove(index);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * A received chat-room message reloads the whole list from storage, rebuilding the letter
     * positions too.
     */
    public void onEventMainThread(ChatMsgChangeEvent event) {
        if (event != null) {
            AppLog.info(initTag()+"---onEventMainThread---ChatMsgChangeEvent--event.type:"+event.type);
            if(event.type==ChatMsgChangeEvent.type_msg_chatroom_receive){
                loadRooms();
            }
        }
    }
}
