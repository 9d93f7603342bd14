/*
 * Checks that the remark editor, started with a contact the way the profile menu starts it, fills
 * its edit field with the contact's current remark and labels its bar button with the save text.
 */
package com.dorravex.OAConnect.UI.contacts;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import com.dorravex.OAConnect.Fixtures;
import com.dorravex.OAConnect.Model.contact.Contacts_Model;
import com.dorravex.OAConnect.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class Contacts_Editor_RemarkTest {

    @Test
    public void opensWithTheContactsCurrentRemark() {
        Fixtures.login("rita");
        Contacts_Model contact = new Contacts_Model();
        contact.setArchiveId("a-42");
        contact.setRemarkName("老同学");
        // as Contacts_UserInfo_V2's "备注" menu starts it
        Bundle bundle = new Bundle();
        // The contact travels as a Serializable extra under the key "contactsModle", spelled as it
        // stands.
        bundle.putSerializable("contactsModle", contact);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Contacts_Editor_Remark.class).putExtras(bundle);
        Contacts_Editor_Remark screen = Robolectric.buildActivity(Contacts_Editor_Remark.class, intent).setup().get();

        // The field shows the model's remark name as soon as setup() returns, with no wait needed.
        assertEquals("老同学", ((EditText) screen.findViewById(R.id.s2_remark_edit)).getText().toString());
        assertEquals("保存", ((Button) screen.findViewById(R.id.bar_btn)).getText().toString());
    }
}
