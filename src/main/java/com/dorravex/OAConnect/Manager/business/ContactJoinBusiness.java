/*
 * Records a contact as joined through a lazily created singleton. A contact unknown both by
 * jid-plus-archive id and by archive id alone is saved and cached. Otherwise the existing record
 * found by jid may be written back.
 */
package com.dorravex.OAConnect.Manager.business;

import com.dorravex.OAConnect.Manager.archive.ContactsCache;
import com.dorravex.OAConnect.Manager.chatroom.ContactsManager;
import com.dorravex.OAConnect.Model.contact.Contacts_Model;

/**
 * 联系人入驻
 */
public class ContactJoinBusiness extends BaseBLL {

    private static ContactJoinBusiness _instance = null;

    private ContactJoinBusiness() {
    }

    public static ContactJoinBusiness getInstance() {
        if (null == _instance)
            _instance = new ContactJoinBusiness();
        return _instance;
    }

    /**
     * 入驻联系人
     */
    public boolean joinContact(Contacts_Model model) {
        // 入驻的联系人
        boolean iscontaction = false;
        // This flag is set before the existence check, but only the new-contact branch saves this
        // model, so in the other branch it stays on the caller's object.
        model.setIsJoined("1");
        if (!ContactsManager.getInstance().existsByJidAndArchiveId(model.getJid(), model.getArchiveId()) && !ContactsManager.getInstance().existsByArchiveId(model.getArchiveId())) {
            //新增入驻联系人
            ContactsManager.getInstance().saveContact(model);
            // add cache
            ContactsCache.getInstance().put(model.getJid(), model);
            iscontaction = true;
        } else {
            Contacts_Model model_info = ContactsManager.getInstance().findByJid(model.getJid());
            // 添加之前是否是好友
            if ("2".equals(model_info.getcontacts_state())) {
                model_info.setcontacts_state("2");
                ContactsManager.getInstance().updateById(model_info);
            }
            iscontaction = true;
        }
        return iscontaction;
    }
}
