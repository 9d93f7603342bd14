/*
 * Reuses MyAppActivity's list, follow and remove flow, limited to accounts in state 2, and opens
 * an account's chat right after following it.
 */
package com.dorravex.OAConnect.UI.NoAttentionPublic;

import android.content.Intent;

import com.dorravex.OAConnect.Manager.chatroom.PublicAccountDAL;
import com.dorravex.OAConnect.Model.PublicAccountModel;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.UI.IM.PublicChatActivity;
import com.dorravex.OAConnect.UI.MyAppActivity;

import java.util.List;

/** Public accounts not followed yet (state 2); following one opens its chat. */
public class NoAttentionPublicActivity extends MyAppActivity {

    @Override
    protected int getTitleRes() {
        return R.string.no_attention_public_title;
    }

    @Override
    protected List<PublicAccountModel> loadAccounts() {
        // Following sets state 1, so the reload after the answer drops that account from this
        // list.
        return PublicAccountDAL.getInstance().listEnabledOrderedByState("2");
    }

    @Override
    protected void onFollowed(PublicAccountModel model) {
        // Runs after the account has been saved and broadcast, so the chat opens for an account
        // already in the store.
        Intent intent = new Intent(this, PublicChatActivity.class);
        intent.putExtra("accountId", model.getaccount_accountid());
        startActivity(intent);
    }
}
