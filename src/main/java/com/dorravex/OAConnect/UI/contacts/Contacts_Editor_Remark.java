/*
 * Prefills the editor with the current remark and sends the trimmed text on save. Only after the
 * server accepts it does the code update the contact's display name and store the contact locally.
 * The text sent is kept in remarkName, so the reply handler applies exactly what was submitted,
 * not what the field holds by then.
 */
package com.dorravex.OAConnect.UI.contacts;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.dorravex.OAConnect.Manager.chatroom.ContactsManager;
import com.dorravex.OAConnect.Model.contact.Contacts_Model;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.UI.BaseNetWorkActivity;
import com.dorravex.OAConnect.Util.ToastUtil;
import com.dorravex.OAConnect.net.ResponseParser;
import com.dorravex.OAConnect.net.ResponseWrapper;
import com.google.gson.JsonObject;

/**
 * Edits a contact's remark name ("contactsModle"); saved on the server (002010) and locally, then
 * returned as result 10302 with "remarkName" (empty clears it).
 */
public class Contacts_Editor_Remark extends BaseNetWorkActivity {
    private Contacts_Model contact;
    private EditText remarkEdit;
    private String remarkName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.s2_contacts_remark);
        initTitleBarBtn(getString(R.string.s2_remark_title), getString(R.string.s2_save));
        // The extra must be present, because the next lines use contact without a null check.
        contact = (Contacts_Model) getIntent().getSerializableExtra("contactsModle");
        remarkEdit = (EditText) findViewById(R.id.s2_remark_edit);
        if (contact.getRemarkName() != null) {
            remarkEdit.setText(contact.getRemarkName());
            // Puts the cursor after the prefilled text.
            remarkEdit.setSelection(remarkEdit.length());
        }
        bar_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty string is allowed and is sent as is, which clears the remark.
                remarkName = remarkEdit.getText().toString().trim();
                JsonObject attrs = new JsonObject();
                attrs.addProperty("archiveId", contact.getArchiveId());
                attrs.addProperty("remarkName", remarkName);
                httpPost(1, getString(R.string.dialog_progress_loading), ResponseParser.buildRequest("002010", 1, attrs, null));
            }
        });
    }

    @Override
    protected void networkCallBack(ResponseWrapper message) {
        if (message.requestCode != 1) {
            return;
        }
        if (message.response.code != 0) {
            // Falls back to a local failure text when the server sends no message.
            ToastUtil.showToast(TextUtils.isEmpty(message.response.message) ? getString(R.string.s2_remark_fail) : message.response.message);
            return;
        }
        contact.setRemarkName(remarkName);
        // When the remark is cleared, the shown name falls back to the nickname.
        contact.setContacts_showName(TextUtils.isEmpty(remarkName) ? contact.getNickName() : remarkName);
        ContactsManager.getInstance().saveContact(contact);
        Intent intent = new Intent();
        intent.putExtra("remarkName", remarkName);
        // Uses the custom result code 10302 rather than RESULT_OK, so the caller must check for
        // that value.
        setResult(10302, intent);
        finish();
    }
}
