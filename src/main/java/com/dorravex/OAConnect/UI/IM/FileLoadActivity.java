/*
 * Shows a single file attachment and lets the user download, cancel, open or forward it. onCreate
 * uses the "type" extra to choose which extra holds the source: the three chat message types parse
 * the message JSON for url, name and size and keep the message's local path, while "groupFile"
 * reads a group file record that has no local path. The file counts as present when localPath is
 * set or a file with the same name already exists in AppConfig.FILE_DIR. Downloads go through the
 * base class with request code 1; progress is passed to the UI through progressHandler, and the
 * result arrives in networkCallBack.
 */
package com.dorravex.OAConnect.UI.IM;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorravex.OAConnect.Data.config.AppConfig;
import com.dorravex.OAConnect.Manager.business.UserBusiness;
import com.dorravex.OAConnect.Manager.parser.MsgDataJsonManager;
import com.dorravex.OAConnect.Model.RoomfileManager_Model;
import com.dorravex.OAConnect.Model.chat.BaseChatMessage;
import com.dorravex.OAConnect.Model.chat.MsgDataJsonItemModel;
import com.dorravex.OAConnect.Model.chat.MsgDataJsonModel;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.UI.BaseNetWorkDownloadActivity;
import com.dorravex.OAConnect.UI.Control.MenuClickListener;
import com.dorravex.OAConnect.UI.Control.PercentProgressBar;
import com.dorravex.OAConnect.UI.Control.PopMenu;
import com.dorravex.OAConnect.Util.FileOpener;
import com.dorravex.OAConnect.Util.FileUtils;
import com.dorravex.OAConnect.Util.AppLog;
import com.dorravex.OAConnect.im.message.nxin.NxinChatMessageTypeEnum;
import com.dorravex.OAConnect.net.ResponseWrapper;

import java.io.File;

public class FileLoadActivity extends BaseNetWorkDownloadActivity implements View.OnClickListener{

	private ImageView filePicView;
	//显示文件大小
	private TextView fileSizeText;
	//显示文件名
	private TextView fileNameText;
	//显示进度条
	private TextView loadingText;
	//显示进度条提示信息
	private TextView loadingTipText;
	//显示进度条结果信息
	private TextView loadingFailText;
	//打开按钮和下载按钮
	private Button openButton, loadButton,cancelButton;
	private Button actionButton;
	private PercentProgressBar progressBar;
	private BaseChatMessage singleMsg;
	private BaseChatMessage groupMsg;
	private BaseChatMessage publicMsg;
	private String localPath = "", fileUrl = "",type = "",fileName = "";
	/**
	 * Starts at 1 and is then set from the source; onProgress uses it as the total when the server
	 * gives none.
	 */
	private long fileSize = 1;
	private View loadingView;
	private String msgJson = "";
	
	PopMenu moreMenu;
	private MenuClickListener menuListener;
	
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.file_load_activity);
	    initTitleBar("",R.drawable.ic_menu);
		if(!TextUtils.isEmpty(UserBusiness.getInstance().getUserId())){
		}
		
		Bundle bundle = getIntent().getExtras(); // 获得传递过来的消息体
		type = bundle.getString("type");
		// Any type other than the four handled leaves the url, name and path at their empty
		// defaults.
		if(type.equals("single")){
			singleMsg = (BaseChatMessage) bundle.getSerializable("chatMsg");
			MsgDataJsonModel msgModel = MsgDataJsonManager.getInstance().parseJson(singleMsg.getmsg_content());
			localPath = singleMsg.getmsg_path();
			MsgDataJsonItemModel dataModel = (MsgDataJsonItemModel) msgModel.getDataModel();
			fileUrl = dataModel.geturl();
			fileName = dataModel.getcontent();
			// Long.parseLong throws NumberFormatException for a missing or non-numeric size, and
			// onCreate does not catch it.
			fileSize = Long.parseLong(dataModel.getSize());
			msgJson = singleMsg.getmsg_content();
		}else if(type.equals("group")){
			groupMsg = (BaseChatMessage) bundle.getSerializable("chatRoomMsg");
			MsgDataJsonModel msgModel = MsgDataJsonManager.getInstance().parseJson(groupMsg.getmsg_content());
			localPath = groupMsg.getmsg_path();
			MsgDataJsonItemModel dataModel = (MsgDataJsonItemModel) msgModel.getDataModel();
			fileUrl = dataModel.geturl();
			fileName = dataModel.getcontent();
			fileSize = Long.parseLong(dataModel.getSize());
			msgJson = groupMsg.getmsg_content();
		}else if(type.equals("public")){
			publicMsg = (BaseChatMessage) bundle.getSerializable("chatPublicMsg");
			MsgDataJsonModel msgModel = MsgDataJsonManager.getInstance().parseJson(publicMsg.getmsg_content());
			localPath = publicMsg.getmsg_path();
			MsgDataJsonItemModel dataModel = (MsgDataJsonItemModel) msgModel.getDataModel();
			fileUrl = dataModel.geturl();
			fileName = dataModel.getcontent();
			fileSize = Long.parseLong(dataModel.getSize());
			msgJson = publicMsg.getmsg_content();
		}else if(type.equals("groupFile")){
			RoomfileManager_Model roomfileManager_Model = (RoomfileManager_Model) bundle.getSerializable("groupFile");
			
			fileUrl = roomfileManager_Model.getfile_URL();
			fileName = roomfileManager_Model.getfile_Name();
			fileSize = Long.parseLong(roomfileManager_Model.getfile_Size());
			msgJson = roomfileManager_Model.getJson();
		}
		
	
		initViews();
		bindListeners();
    }
	
	public void initViews(){
		    bar_right.setVisibility(View.GONE);
			fileNameText = (TextView) findViewById(R.id.txtFileName);
			fileSizeText =  (TextView) findViewById(R.id.txtFileSize);
			loadingText =  (TextView) findViewById(R.id.txtLoading);
			openButton =  (Button) findViewById(R.id.btnFileOpen);
			loadButton =  (Button) findViewById(R.id.btnFileLoad);
			cancelButton =  (Button) findViewById(R.id.btnFileCancel);
			filePicView = (ImageView)findViewById(R.id.imvFilePic);
			progressBar = (PercentProgressBar) findViewById(R.id.loading);
			loadingTipText = (TextView) findViewById(R.id.txtLoadingTip);
			loadingFailText = (TextView) findViewById(R.id.txtLoadingFail);
			
			bar_title.setText(fileName);
			fileNameText.setText(fileName);
			loadingText.setText("");

			if(!TextUtils.isEmpty(localPath)){
				// With a local path the size shown is the real length of the file on disk, not the
				// size in the message.
				fileSizeText.setText(FileUtils.formatFileSize(new File(localPath).length()));

				loadButton.setVisibility(View.GONE);
				openButton.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);
			}else{
				//如果本地有文件，并且比要下载的小，则重新下载
				File tempLoadFile = new File(AppConfig.FILE_DIR + getLocalFileName());
				// A saved copy more than 1024 bytes smaller than expected is deleted so it can be
				// downloaded again, e.g. 50000 expected minus 20000 on disk gives 30000 > 1024; a
				// copy within 1024 bytes counts as complete.
				if((fileSize - tempLoadFile.length()) > 1024 && tempLoadFile.exists()){
					tempLoadFile.delete();
				}
				
				if(FileUtils.isFileExist(AppConfig.FILE_DIR + getLocalFileName())){
					loadButton.setVisibility(View.GONE);
					openButton.setVisibility(View.VISIBLE);
					progressBar.setVisibility(View.GONE);
				}else{
					loadButton.setVisibility(View.VISIBLE);
					openButton.setVisibility(View.GONE);
				}
				fileSizeText.setText(FileUtils.formatFileSize(fileSize));
			}
			filePicView.setImageResource(FileUtils.getFileIconRes(fileName.toLowerCase()));

	}

	//本地保存时只使用文件名本身，不包含目录部分
	private String getLocalFileName() {
		// Drops any directory part, e.g. "docs/a.pdf" becomes "a.pdf", so every file is read and
		// saved directly under FILE_DIR.
		return new File(fileName).getName();
	}

	
	//绑定按钮事件
	public void bindListeners(){
		bar_left.setOnClickListener(this);
		openButton.setOnClickListener(this);
		loadButton.setOnClickListener(this);
		bar_right.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		
		menuListener = new MenuClickListener(){
			@Override
			public boolean OnClick(String commandType, String commandName,
					String commandValue, String menuTitle) {
				// Only the "forward" command acts: it opens the share list with the original
				// message JSON and the json message type. Returns false in every case.
				if(commandName.equals("forward")){
					Intent in = new Intent(FileLoadActivity.this,ShiftSendListActivity_V2.class);
					in.putExtra("keyShiftContent",msgJson);
					in.putExtra("keyShifType", NxinChatMessageTypeEnum.json.toString());
					startActivity(in);
				}
		    	
				return false;
			}
		};
	}
	
	
	@Override
	public void onClick(View v){
		switch(v.getId()){
		case R.id.bar_left:
			finish();
			break;
		case R.id.btnFileOpen:
			try {
				File file = null;
				// Opens the message's local file if there is one, otherwise the downloaded copy in
				// FILE_DIR.
				if(!TextUtils.isEmpty(localPath)){
					file = new File(localPath);	
					FileOpener.getInstance(this).openFile(file);
				}else{
					file = new File(AppConfig.FILE_DIR + getLocalFileName());
					FileOpener.getInstance(this).openFile(file);
				}

			} catch (Exception e) {
				e.printStackTrace();
				// Any exception from the opener, such as no app able to open the file, ends in
				// this message.
				Toast.makeText(this, "此文件无法打开，请安装相应程序打开",
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btnFileLoad:
			loadButton.setVisibility(View.GONE);
			cancelButton.setVisibility(View.VISIBLE);
			startDownload();
			break;
		case R.id.btnFileCancel:
			// resetViews runs last, so it decides the final state: load shown, open and cancel
			// hidden, progress cleared.
			cancelDownloads();
			cancelButton.setVisibility(View.GONE);
			openButton.setVisibility(View.VISIBLE);
			resetViews();
			break;
		}//end of switch
	}
	
	
	@Override
	public boolean onKeyDown(int paramInt, KeyEvent paramKeyEvent) {
		boolean flag = false;
		// Key code 4 is the back key; the views are reset before finishing and the key is reported
		// as handled.
		if (paramInt == 4) {
			resetViews();
			finish();
			flag = true;
		} else {
			flag = super.onKeyDown(paramInt, paramKeyEvent);
		}
		return flag;
	}
	
	//进行下载文件（继承下载类，实现下载）
	public void startDownload(){
		loadingText.setVisibility(View.VISIBLE);
		cancelButton.setVisibility(View.VISIBLE);
		loadButton.setVisibility(View.GONE);
		loadingTipText.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.VISIBLE);
		AppLog.info("netPath======" + fileUrl);
		download(1, fileUrl, getLocalFileName(), new DownloadProgressListener(){
			 @Override
	         public void onProgress(long currentBytesCount,long totalBytesCount){
				// Percent of the bytes received so far, falling back to fileSize when the total is
				// 0 or less; e.g. 512000 of an unknown total with fileSize 1024000 gives 0.5 × 100
				// = 50.
				int per = (int)((currentBytesCount / (float) (totalBytesCount <= 0 ? fileSize : totalBytesCount)) * 100f); 
				Message msg = new Message();  
			    Bundle data = new Bundle();  
			    data.putInt("per", per);
			    msg.setData(data);  
			    // The progress is sent through the handler, not written to the views here, so the
			    // views are updated on the thread that created progressHandler.
			    progressHandler.sendMessage(msg); 
			    
	         }
		});	
	}
	
	/**
	 * Created with the activity on the main thread, so it runs its messages on the main looper,
	 * where views may be changed.
	 */
	Handler progressHandler = new Handler(){   
	    @Override  
	    public void handleMessage(Message msg) {  
	        //UI操作  
	        int per = msg.getData().getInt("per",0);  
	        loadingText.setText("下载中...("+per+"%)");
	        progressBar.setProgress(per);
	        super.handleMessage(msg);  
	    }  
	}; 
	
	void resetViews() {
		loadingText.setVisibility(View.INVISIBLE);
		loadingTipText.setVisibility(View.INVISIBLE);
		loadingFailText.setVisibility(View.INVISIBLE);
		progressBar.setProgress(0);
		loadButton.setVisibility(View.VISIBLE);
		openButton.setVisibility(View.GONE);
		cancelButton.setVisibility(View.GONE);
		progressBar.setVisibility(View.INVISIBLE);
	}
	
	@Override
    protected void networkCallBack(ResponseWrapper message) {
        switch (message.requestCode) {
        case 1: {
            // Success shows the open button and hides the download progress views.
            if (message.response.code == 0) {  	
            	loadButton.setVisibility(View.GONE);
        		openButton.setVisibility(View.VISIBLE);
        		cancelButton.setVisibility(View.GONE);
        		progressBar.setVisibility(View.GONE);
        		loadingText.setVisibility(View.INVISIBLE);
        		loadingTipText.setVisibility(View.INVISIBLE);
        		
        		Toast.makeText(this, "文件下载完成！", Toast.LENGTH_LONG).show();
				break;
            }else{
            	AppLog.info("msg------------------"+ message.response.message);
            	// A cancelled download also ends here, after resetViews has hidden the cancel button.
            	if (cancelButton.getVisibility() == View.VISIBLE) {
			        loadingFailText.setVisibility(View.VISIBLE);
            	}
            }

            break;
        }
    }
}
	
	@Override
    public void onDestroy() {
        // Stops any download still running before the base class tears down.
        cancelDownloads();
        super.onDestroy();
    }
}
