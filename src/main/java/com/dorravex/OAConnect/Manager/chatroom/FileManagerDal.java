/*
 * Stores records of files shared in chat rooms in the local fileManager table. Rows come either
 * from a finished upload through addUploadedFile or from a JSON payload through saveFromJson; both
 * look up the file GUID first and then insert or update. Reads, including paged listing per room,
 * turn each row back into a model through fromCursor. The login configuration is loaded once in
 * the constructor and supplies the author name for uploads.
 */
package com.dorravex.OAConnect.Manager.chatroom;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dorravex.OAConnect.Data.db.DatabaseManager;
import com.dorravex.OAConnect.Manager.parser.FileJsonDal;
import com.dorravex.OAConnect.Model.LoginConfig;
import com.dorravex.OAConnect.Model.RoomfileManager_Model;
import com.dorravex.OAConnect.Model.UploadModel;
import com.dorravex.OAConnect.Util.DateUtil2;
import com.dorravex.OAConnect.Util.StringUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

public class FileManagerDal extends BaseDal {

	/**
	 * Used only to build the FileJsonDal parser in saveFromJson.
	 */
	private final Context context3;
	LoginConfig loginConfig;
	
	public FileManagerDal(Context context) {
		super();
		context3 = context;
		// Loaded once at construction; addUploadedFile reads the user name from this copy.
		loginConfig = LoginConfigStore.loadLoginConfig();
	}

	public static FileManagerDal create(Context paramContext) {
		return new FileManagerDal(paramContext);
	}

	/**
	 * Writes every mapped column; file_id is not among the written values.
	 */
	public long insert(RoomfileManager_Model fileManager) {
		return DatabaseManager.getInstance().insertTable("fileManager", toContentValues(fileManager));
	}

    /**
     * Records a file the current user uploaded to RoomID, marked as own with file_IsOwn "1". An
     * existing GUID has its other columns overwritten in place, and a new one is inserted. Returns
     * 0 on both paths.
     */
    public int addUploadedFile(UploadModel newFile, String RoomID) throws Exception {
        RoomfileManager_Model roommodel = new RoomfileManager_Model();
        roommodel.setfile_Author(loginConfig.getUserName());

        // file_Date is only filled for a GUID not yet stored. A stored GUID keeps its row, id and date.
        List<RoomfileManager_Model> stored = query("file_GUID=?", new String[] { "" + newFile.getFileCode() }, "file_Date");
        if (stored.isEmpty()) {
            roommodel.setfile_Date(DateUtil2.getCurrentDate());
        } else {
            // Copying file_id makes update target the stored row, since update matches by id and
            // not by GUID.
            roommodel.file_id = stored.get(0).file_id;
            roommodel.file_Date = stored.get(0).file_Date;
        }

        roommodel.setfile_GUID(newFile.getFileCode());
        roommodel.setfile_IcoPath(newFile.getSmallIcon());
        roommodel.setfile_Name(newFile.getFileName());
        roommodel.setfile_roomID(RoomID);
        roommodel.setfile_Size(newFile.getFileSize());
        roommodel.setfile_URL(newFile.getFilepath());
        roommodel.setfile_IsOwn("1");
        if (stored.isEmpty()) {
            insert(roommodel);
        } else {
            update(roommodel);
        }
        return 0;
    }

	/**
	 * Matches the row by file_id, which is joined into the condition text. Returns that id when a
	 * row changed, otherwise -1, so a model whose file_id matches no row changes nothing.
	 */
	public long update(RoomfileManager_Model fileManager) {
        long RowIndex = -1;

        ContentValues initialValues = new ContentValues();
        initialValues = toContentValues(fileManager);

        int status = DatabaseManager.getInstance().updateTable("fileManager", initialValues, "file_id=" + fileManager.file_id, null);
        if (status > 0) {
            RowIndex = fileManager.file_id;
        }
        return RowIndex;
	}



	private ContentValues toContentValues(RoomfileManager_Model fileManager) {
        ContentValues initialValues = new ContentValues();

        initialValues.put("file_roomID", fileManager.file_roomID);
        initialValues.put("file_Name", fileManager.file_Name);
        initialValues.put("file_URL", fileManager.file_URL);
        initialValues.put("file_Extension", fileManager.file_Extension);
        initialValues.put("file_Size", fileManager.file_Size);
        initialValues.put("file_IcoPath", fileManager.file_IcoPath);
        initialValues.put("file_Date", fileManager.file_Date);
        initialValues.put("file_Author", fileManager.file_Author);
        initialValues.put("file_GUID", fileManager.file_GUID);
        initialValues.put("file_Jid", fileManager.file_Jid);
        initialValues.put("file_IsOwn", fileManager.file_IsOwn);

        return initialValues;
	}


	/**
	 * pageNum starts at 1: with pageNum 3 and pageSize 20, fromIndex is 40 and rows 41 to 60 are
	 * returned, newest file_id first. An empty room id returns null, not an empty list.
	 */
	public List<RoomfileManager_Model> getRoomFilesPage(String RoomID, int pageNum, int pageSize) {
        List<RoomfileManager_Model> fileManagerList = null;

        if (StringUtil.isEmpty(RoomID)) {
            return fileManagerList;
        }
        int fromIndex = (pageNum - 1) * pageSize;

        String SQL = "select file_id,file_roomID,file_Name,file_URL,file_Extension,file_Size,file_IcoPath," +
                "file_Date,file_Author,file_GUID,file_Jid,file_IsOwn from fileManager where file_roomID=? " +
                "order by file_id desc limit ? , ? ";
        fileManagerList = DatabaseManager.getInstance().getRowMapperList(new DatabaseManager.RowMapper() {
            @Override
            public Object mapRow(Cursor mCursor) {
                return fromCursor(mCursor);
            }
        }, SQL, new String[]{"" + RoomID, "" + fromIndex, "" + pageSize});


        return fileManagerList;
	}


	public List<RoomfileManager_Model> query(String strField,
                                             String[] strFieldValueList, String order) {

        // A where clause is added only for a non-empty strField, and a non-empty order sorts by
        // that column descending.
        String sql="select * from   fileManager  "+(strField.equals("")?"":" where  "+strField)+(order.equals("")?"":"order by  "+order+" desc") ;
        List<RoomfileManager_Model> fileManagerlist= DatabaseManager.getInstance().getRowMapperList(new DatabaseManager.RowMapper() {
            @Override
            public Object mapRow(Cursor cursor) {
                return fromCursor(cursor);
            }
        },sql,strFieldValueList);
		return fileManagerlist;
	}

	/**
	 * True when a row with this GUID exists in any room; the file_Date ordering does not change
	 * the result.
	 */
	public Boolean exists(String GUID) {
		Boolean examinebol = false;

		String strfield = "file_GUID=?";
		String[] strfieldvaluelist = new String[] { "" + GUID };
		List<RoomfileManager_Model> filemanagerlist = query(strfield, strfieldvaluelist,"file_Date");
		if (filemanagerlist.size() > 0) {
			examinebol = true;
		}
		return examinebol;
	}

	/**
	 * Parses the payload with FileJsonDal and writes each file, choosing insert or update by
	 * whether its GUID is already stored; returns the parsed list.
	 */
	public List<RoomfileManager_Model> saveFromJson(JsonObject jsonObjMain,  JsonArray jsonArray) {
		FileJsonDal jsonDAL = new FileJsonDal(context3);
		List<RoomfileManager_Model> fileManagerlist = jsonDAL.parseFileList(jsonObjMain, jsonArray);
		for (RoomfileManager_Model fileManager : fileManagerlist) {
			if (exists(fileManager.getfile_GUID()) == false)
				insert(fileManager);
			else {
				// update matches by the parsed model's file_id, not by GUID, so the stored row
				// changes only when that id is its id.
				update(fileManager);
			}

		}
		return fileManagerlist;
	}

	/**
	 * Reads all twelve columns by name; both the select * in query and the column list in
	 * getRoomFilesPage supply every one of them.
	 */
	private RoomfileManager_Model fromCursor(Cursor rowcursor) {
        RoomfileManager_Model  fileManager = new RoomfileManager_Model();

        fileManager.setfile_id(rowcursor.getInt(rowcursor.getColumnIndex("file_id")));
        fileManager.setfile_roomID(rowcursor.getString(rowcursor.getColumnIndex("file_roomID")));
        fileManager.setfile_Name(rowcursor.getString(rowcursor.getColumnIndex("file_Name")));
        fileManager.setfile_URL(rowcursor.getString(rowcursor.getColumnIndex("file_URL")));
        fileManager.setfile_Extension(rowcursor.getString(rowcursor.getColumnIndex("file_Extension")));
        fileManager.setfile_Size(rowcursor.getString(rowcursor.getColumnIndex("file_Size")));
        fileManager.setfile_IcoPath(rowcursor.getString(rowcursor.getColumnIndex("file_IcoPath")));
        fileManager.setfile_Date(rowcursor.getString(rowcursor.getColumnIndex("file_Date")));
        fileManager.setfile_Author(rowcursor.getString(rowcursor.getColumnIndex("file_Author")));
        fileManager.setfile_GUID(rowcursor.getString(rowcursor.getColumnIndex("file_GUID")));
        fileManager.setfile_Jid(rowcursor.getString(rowcursor.getColumnIndex("file_Jid")));
        fileManager.setfile_IsOwn(rowcursor.getString(rowcursor.getColumnIndex("file_IsOwn")));

		return fileManager;
	}

}
