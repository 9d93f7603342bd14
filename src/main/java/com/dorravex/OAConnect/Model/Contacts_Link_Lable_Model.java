/*
 * Holds one link between a contact archive id and a label code as public fields with setters, plus
 * getters for three of them. The ID, DateTimer and Code values have no getters, so callers read
 * those fields directly. Every String starts null and the int ID starts at 0 until a setter runs.
 */
package com.dorravex.OAConnect.Model;

public class Contacts_Link_Lable_Model {
    public int Contacts_Link_Lable_ID;
    public String Contacts_Link_Lable_ContantArchiveId;
    public String Contacts_Link_Lable_LableCode;
    public String Contacts_Link_Lable_DateTimer;
    public String Contacts_Link_Lable_Code;
    /**
     * ContantArchiveId and Archive_id are separate fields, and setting one leaves the other
     * unchanged.
     */
    public String Contacts_Link_Lable_Archive_id;

    public void setContacts_Link_Lable_ID(int Contacts_Link_Lable_ID) { this.Contacts_Link_Lable_ID = Contacts_Link_Lable_ID; }
    public String getContacts_Link_Lable_ContantArchiveId() { return Contacts_Link_Lable_ContantArchiveId; }
    public void setContacts_Link_Lable_ContantArchiveId(String Contacts_Link_Lable_ContantArchiveId) { this.Contacts_Link_Lable_ContantArchiveId = Contacts_Link_Lable_ContantArchiveId; }
    public String getContacts_Link_Lable_LableCode() { return Contacts_Link_Lable_LableCode; }
    public void setContacts_Link_Lable_LableCode(String Contacts_Link_Lable_LableCode) { this.Contacts_Link_Lable_LableCode = Contacts_Link_Lable_LableCode; }
    public void setContacts_Link_Lable_DateTimer(String Contacts_Link_Lable_DateTimer) { this.Contacts_Link_Lable_DateTimer = Contacts_Link_Lable_DateTimer; }
    public void setContacts_Link_Lable_Code(String Contacts_Link_Lable_Code) { this.Contacts_Link_Lable_Code = Contacts_Link_Lable_Code; }
    public String getContacts_Link_Lable_Archive_id() { return Contacts_Link_Lable_Archive_id; }
    public void setContacts_Link_Lable_Archive_id(String Contacts_Link_Lable_Archive_id) { this.Contacts_Link_Lable_Archive_id = Contacts_Link_Lable_Archive_id; }
}
