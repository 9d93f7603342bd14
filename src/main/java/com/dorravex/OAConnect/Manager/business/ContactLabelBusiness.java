/*
 * Imports the user's label list from a server JSON array and links labels to contacts, through a
 * lazily created singleton. importLabels parses with LabelJsonParser and passes the whole list to
 * LableDAL.replaceAll. addContactLabel inserts one link row owned by the logged-in archive id.
 */
package com.dorravex.OAConnect.Manager.business;

import com.dorravex.OAConnect.Manager.chatroom.ContactsLinkLableDao;
import com.dorravex.OAConnect.Manager.chatroom.LableDAL;
import com.dorravex.OAConnect.Manager.chatroom.LoginConfigStore;
import com.dorravex.OAConnect.Manager.parser.LabelJsonParser;
import com.dorravex.OAConnect.Model.Contacts_Link_Lable_Model;
import com.dorravex.OAConnect.Model.Lable_Model;
import com.dorravex.OAConnect.Util.CommonUtils;
import com.google.gson.JsonArray;

import java.util.List;

/**
 * 联系人标签
 */
public class ContactLabelBusiness extends BaseBLL {

    private static ContactLabelBusiness _instance = null;

    private ContactLabelBusiness() {
    }

    public static ContactLabelBusiness getInstance() {
        if (null == _instance)
            _instance = new ContactLabelBusiness();
        return _instance;
    }

    /**
     * 导入用户标签
     */
    public int importLabels(JsonArray array) {
        int count = 0;
        LabelJsonParser jsonDAL = new LabelJsonParser();
        // An empty database name returns 0 without parsing the array.
        if (CommonUtils.getDbName().equals("")) {
            count = 0;
        } else {
            List<Lable_Model> DBN_Lablelist = jsonDAL.parseLabels(array);
            if (DBN_Lablelist.size() > 0) {
                // The count is the parsed size only when replaceAll reports success. For example,
                // 5 parsed labels with a successful replace return 5, and a failed replace returns
                // 0. An empty parse returns 0 without touching the table.
                if (LableDAL.getInstance().replaceAll(DBN_Lablelist)) {
                    count = DBN_Lablelist.size();
                }
            }
        }
        return count;
    }

    /**
     * 添加联系人标签
     */
    public void addContactLabel(Lable_Model lable_model, String contacts_archiveId) {
        Contacts_Link_Lable_Model link_lable_model = new Contacts_Link_Lable_Model();
        // The owner comes from the stored login config, so a login config must exist; the
        // timestamp is epoch milliseconds written as a string.
        link_lable_model.setContacts_Link_Lable_Archive_id(LoginConfigStore.loadLoginConfig().getArchiveId());
        link_lable_model.setContacts_Link_Lable_ContantArchiveId(contacts_archiveId);
        link_lable_model.setContacts_Link_Lable_DateTimer(System.currentTimeMillis() + "");
        link_lable_model.setContacts_Link_Lable_LableCode(lable_model.getLable_Code());
        ContactsLinkLableDao.getInstance().insert(link_lable_model);
    }
}
