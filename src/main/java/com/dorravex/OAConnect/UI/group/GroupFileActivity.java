/*
 * Lists a group's files from the local file store one page at a time and keeps that list in sync.
 * onCreate shows whatever is already stored, then asks the server for the room's file list; a
 * successful reply is written into the store and the list is rebuilt from page 1. A broadcast on
 * REFRESH_ACTION rebuilds it the same way, and scrolling to the end pulls the next page. Adding a
 * file runs browse, then upload, and the upload's final result is handed back to whoever opened
 * this screen.
 */
package com.dorravex.OAConnect.UI.group;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.dorravex.OAConnect.Manager.chatroom.FileManagerDal;
import com.dorravex.OAConnect.Model.RoomfileManager_Model;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.UI.BaseNetWorkActivity;
import com.dorravex.OAConnect.UI.IM.FileBrowseActivity;
import com.dorravex.OAConnect.UI.IM.FileLoadActivity;
import com.dorravex.OAConnect.UI.IM.FileUpActivity;
import com.dorravex.OAConnect.Util.image.ImageLoader;
import com.dorravex.OAConnect.net.ResponseParser;
import com.dorravex.OAConnect.net.ResponseWrapper;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A group's files ("chatRoomID"), newest first, 20 a page, with the room's list from the server (002005
 * fileList); a row opens FileLoadActivity, the bar button uploads a file from storage into the group and
 * hands FileUpActivity's result back to the chat, which sends it to the room.
 */
public class GroupFileActivity extends BaseNetWorkActivity {
    private static final String REFRESH_ACTION = "com.nxin.zlw.GroupFileUpActivity.ChatRoomFileListRef";
    private static final int PAGE_SIZE = 20;
    private String roomId;
    private int page;
    private boolean hasMore;
    /**
     * files and rows grow together, one entry each per file, so a list position indexes both the
     * model and its displayed row.
     */
    private final List<RoomfileManager_Model> files = new ArrayList<RoomfileManager_Model>();
    private final List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
    private SimpleAdapter adapter;

    private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The receiver is registered in onCreate and removed in onDestroy, so broadcasts can
            // rebuild the list only while this activity exists.
            reload();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.s2_title_list);
        initTitleBarBtn(getString(R.string.s2_group_file_title), getString(R.string.s2_upload));
        roomId = getIntent().getStringExtra("chatRoomID");
        bar_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, FileBrowseActivity.class);
                intent.putExtra("selectType", 1);
                // onActivityResult checks only the result code, never this request code: 50104
                // with a "filePath" extra starts the upload.
                startActivityForResult(intent, 50103);
            }
        });
        ListView listView = (ListView) findViewById(R.id.s2_list);
        listView.setEmptyView(findViewById(R.id.s2_list_empty));
        adapter = new SimpleAdapter(this, rows, R.layout.s2_icon_text_item,
                new String[]{"icon", "title", "subtitle"}, new int[]{R.id.s2_item_icon, R.id.s2_item_title, R.id.s2_item_subtitle});
        adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(View view, Object data, String text) {
                // Only the icon view is bound here, through the image loader with the group-file
                // icon as fallback; returning false leaves the title and subtitle to
                // SimpleAdapter's default text binding.
                if (view instanceof ImageView) {
                    ImageLoader.display((String) data, R.drawable.ic_menu_group_file, (ImageView) view);
                    return true;
                }
                return false;
            }
        });
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mContext, FileLoadActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("type", "groupFile");
                bundle.putSerializable("groupFile", files.get(position));
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                // Loads once the last row is visible. hasMore turns false after a short page,
                // which stops paging, and total > 0 keeps an empty list from triggering a load.
                if (hasMore && total > 0 && first + visible >= total) {
                    loadPage();
                }
            }
        });
        registerReceiver(refreshReceiver, new IntentFilter(REFRESH_ACTION));
        // The stored list is shown before the server request goes out, so the screen fills without
        // waiting for the network.
        reload();
        JsonObject attrs = new JsonObject();
        attrs.addProperty("roomId", roomId);
        httpPost(1, "", ResponseParser.buildRequest("002005", 3, attrs, null));
    }

    @Override
    protected void networkCallBack(ResponseWrapper message) {
        if (message.response.code == 0) {
            // The reply's room object and fileList array go into the store, then the list is
            // rebuilt from page 1; any other code leaves the stored list as shown.
            FileManagerDal.create(this).saveFromJson(message.response.domains.getAsJsonObject("room"), message.response.domains.getAsJsonArray("fileList"));
            reload();
        }
    }

    private void reload() {
        // page goes back to 0 because loadPage increments it before querying, so the first query
        // asks for page 1.
        page = 0;
        files.clear();
        rows.clear();
        loadPage();
    }

    private void loadPage() {
        page++;
        List<RoomfileManager_Model> list = FileManagerDal.create(this).getRoomFilesPage(roomId, page, PAGE_SIZE);
        // A full page means more may follow. With 45 stored files the queries return 20, 20 and 5,
        // and the third sets hasMore to false. With exactly 40 files, a third, empty query is
        // needed before paging stops.
        hasMore = list != null && list.size() == PAGE_SIZE;
        if (list != null) {
            for (RoomfileManager_Model file : list) {
                files.add(file);
                Map<String, Object> row = new HashMap<String, Object>();
                row.put("icon", file.file_IcoPath == null ? "" : file.file_IcoPath);
                row.put("title", file.file_Name);
                // Author and date are joined by two spaces, so author A and date D give "A  D"; a
                // null part is left out, leaving just the other.
                row.put("subtitle", (file.file_Author == null ? "" : file.file_Author + "  ") + (file.file_Date == null ? "" : file.file_Date));
                rows.add(row);
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 50104 carries the picked file's path, which is passed to FileUpActivity together with
        // this room's id.
        if (resultCode == 50104 && data != null) {
            Intent intent = new Intent(mContext, FileUpActivity.class);
            intent.putExtra("filePath", data.getStringExtra("filePath"));
            intent.putExtra("chatRoomID", roomId);
            startActivityForResult(intent, 1555);
        } else if (resultCode == 50105) {
            setResult(resultCode, data);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with registerReceiver in onCreate.
        unregisterReceiver(refreshReceiver);
        super.onDestroy();
    }
}
