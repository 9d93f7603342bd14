/*
 * Event carrying the base fields plus one Contacts_Model, which is stored as passed and may be
 * null.
 */
package com.dorravex.OAConnect.Model.eventbus.domain;

import com.dorravex.OAConnect.Model.contact.Contacts_Model;
import java.util.Date;

public class ContactsEvent extends BaseMsgEvent {
    public Contacts_Model contactsModel;

    public ContactsEvent(String mid, String content, Date datetime, int type, Contacts_Model contactsModel) {
        super(mid, content, datetime, type);
        this.contactsModel = contactsModel;
    }
}
