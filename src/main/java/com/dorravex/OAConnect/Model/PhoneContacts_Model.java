/*
 * Holds one phone-book entry as public fields with accessors and derives a contact state from it.
 * getDefaultPhoneContacts_State looks up the shared ContactsCache singleton by archive id before
 * falling back to the stored PhoneContacts_State. Its result can therefore change as the cache
 * changes, even when this object does not.
 */
package com.dorravex.OAConnect.Model;

import com.dorravex.OAConnect.Manager.archive.ContactsCache;
import com.dorravex.OAConnect.Model.contact.Contacts_Model;

public class PhoneContacts_Model {
    public int PhoneContacts_ID;
    public String PhoneContacts_Name;
    public String PhoneContacts_PhoneNumber;
    public int PhoneContacts_State;
    public int PhoneContacts_IsSync;
    public String PhoneContacts_NickName;
    public String PhoneContacts_JID;
    public String PhoneContacts_ArchivesID;
    /**
     * Defaults to 1, while the other int fields default to 0.
     */
    public int PhoneContacts_isVisible = 1;
    public int PhoneContacts_Number;

    public void setPhoneContacts_ID(int PhoneContacts_ID) { this.PhoneContacts_ID = PhoneContacts_ID; }
    public String getPhoneContacts_Name() { return PhoneContacts_Name; }
    public void setPhoneContacts_Name(String PhoneContacts_Name) { this.PhoneContacts_Name = PhoneContacts_Name; }
    public String getPhoneContacts_PhoneNumber() { return PhoneContacts_PhoneNumber; }
    public void setPhoneContacts_PhoneNumber(String PhoneContacts_PhoneNumber) { this.PhoneContacts_PhoneNumber = PhoneContacts_PhoneNumber; }
    public int getPhoneContacts_State() { return PhoneContacts_State; }
    public void setPhoneContacts_State(int PhoneContacts_State) { this.PhoneContacts_State = PhoneContacts_State; }
    public int getPhoneContacts_IsSync() { return PhoneContacts_IsSync; }
    public void setPhoneContacts_IsSync(int PhoneContacts_IsSync) { this.PhoneContacts_IsSync = PhoneContacts_IsSync; }
    public void setPhoneContacts_NickName(String PhoneContacts_NickName) { this.PhoneContacts_NickName = PhoneContacts_NickName; }
    public void setPhoneContacts_JID(String PhoneContacts_JID) { this.PhoneContacts_JID = PhoneContacts_JID; }
    public String getPhoneContacts_ArchivesID() { return PhoneContacts_ArchivesID; }
    public void setPhoneContacts_ArchivesID(String PhoneContacts_ArchivesID) { this.PhoneContacts_ArchivesID = PhoneContacts_ArchivesID; }
    public int getPhoneContacts_isVisible() { return PhoneContacts_isVisible; }
    public void setPhoneContacts_isVisible(int PhoneContacts_isVisible) { this.PhoneContacts_isVisible = PhoneContacts_isVisible; }
    public void setPhoneContacts_Number(int PhoneContacts_Number) { this.PhoneContacts_Number = PhoneContacts_Number; }

    /** State once the server says this number is registered: 3 already a friend, 1 invited, else 2 (can be added). */
    public int getDefaultPhoneContacts_State() {
        // A null or empty archive id skips the cache lookup and goes straight to the stored state.
        if (PhoneContacts_ArchivesID != null && !PhoneContacts_ArchivesID.isEmpty()) {
            Contacts_Model contact = ContactsCache.getInstance().getByArchiveId(PhoneContacts_ArchivesID);
            // Comparing with "1".equals avoids a null check on getIsJoined; a missing contact or
            // any other joined value falls through.
            if (contact != null && "1".equals(contact.getIsJoined())) {
                return 3;
            }
        }
        // Only a stored state of exactly 1 survives, and 0, 2, 3 or any other value maps to 2. For
        // example, an archive id whose cached contact is joined "1" gives 3 whatever the stored
        // state, while no archive id with a stored state of 3 gives 2.
        return PhoneContacts_State == 1 ? 1 : 2;
    }
}
