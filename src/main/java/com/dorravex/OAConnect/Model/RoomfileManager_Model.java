/*
 * Holds one room file's details as public fields and is Serializable, so it can be passed whole.
 * getJson turns four of them into a forwarding message body: the name, icon path, URL and size. It
 * ignores the id, room id, extension, date, author, GUID, jid and own flag.
 */
package com.dorravex.OAConnect.Model;

import com.google.gson.JsonObject;
import java.io.Serializable;

public class RoomfileManager_Model implements Serializable {
    public int file_id;
    public String file_roomID;
    public String file_Name;
    public String file_URL;
    public String file_Extension;
    public String file_Size;
    public String file_IcoPath;
    public String file_Date;
    public String file_Author;
    public String file_GUID;
    public String file_Jid;
    public String file_IsOwn;

    public void setfile_id(int file_id) { this.file_id = file_id; }
    public void setfile_roomID(String file_roomID) { this.file_roomID = file_roomID; }
    public String getfile_Name() { return file_Name; }
    public void setfile_Name(String file_Name) { this.file_Name = file_Name; }
    public String getfile_URL() { return file_URL; }
    public void setfile_URL(String file_URL) { this.file_URL = file_URL; }
    public void setfile_Extension(String file_Extension) { this.file_Extension = file_Extension; }
    public String getfile_Size() { return file_Size; }
    public void setfile_Size(String file_Size) { this.file_Size = file_Size; }
    public void setfile_IcoPath(String file_IcoPath) { this.file_IcoPath = file_IcoPath; }
    public void setfile_Date(String file_Date) { this.file_Date = file_Date; }
    public void setfile_Author(String file_Author) { this.file_Author = file_Author; }
    public String getfile_GUID() { return file_GUID; }
    public void setfile_GUID(String file_GUID) { this.file_GUID = file_GUID; }
    public void setfile_Jid(String file_Jid) { this.file_Jid = file_Jid; }
    public void setfile_IsOwn(String file_IsOwn) { this.file_IsOwn = file_IsOwn; }

    /** File-forward message body, the shape of MsgDataJsonManager.buildFileForwardJson. */
    public String getJson() {
        JsonObject data = new JsonObject();
        // content carries the file name; there is no separate content field.
        data.addProperty("content", file_Name);
        // The title is the same fixed literal on every call and is not taken from any field.
        data.addProperty("title", "文件");
        data.addProperty("imgurl", file_IcoPath);
        data.addProperty("url", file_URL);
        data.addProperty("size", file_Size);
        // JsonObject keeps insertion order, so type comes before childType and data in the output.
        JsonObject json = new JsonObject();
        json.addProperty("type", "forwarding");
        json.addProperty("childType", "file");
        json.add("data", data);
        // toString writes null members as JSON null rather than dropping them, so an unset icon
        // path gives imgurl:null.
        return json.toString();
    }
}
