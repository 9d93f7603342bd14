/*
 * Shows a contact's business card from a Contacts_Model passed in the "contacts" serializable
 * extra. onCreate reads the model, initUI binds the views and makes the card layout open the
 * dialer, and initData copies the model's fields into the text views and loads the avatar. A tap
 * first requests call and phone-state permissions through PermissionHelper, and the dialer opens
 * only in onGranted. With no model or no mobile number, the tap just shows a toast.
 */
package com.dorravex.OAConnect.UI.contacts;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorravex.OAConnect.Manager.permissions.PermissionCallback;
import com.dorravex.OAConnect.Manager.permissions.PermissionHelper;
import com.dorravex.OAConnect.Model.contact.Contacts_Model;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.UI.BaseActivity;
import com.dorravex.OAConnect.UI.Control.CircleImageView;
import com.dorravex.OAConnect.Util.DensityUtil;
import com.dorravex.OAConnect.Util.ToastUtil;
import com.dorravex.OAConnect.Util.image.ImageLoader;

/**
 * 类描述：联系人名片
 */
public class ContactsCardActivity extends BaseActivity {

    private TextView card_name, card_company, card_phone, card_depart, card_post, card_email;
    private CircleImageView user_icon;
    private LinearLayout layout;
    private Contacts_Model contacts_model;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contacts_card_layout);
        // This is null when the extra is absent; both initData and the click handler check for
        // null before reading it.
        contacts_model = (Contacts_Model) getIntent().getSerializableExtra("contacts");
        initUI();
        initData();
    }

    private void initUI() {
        initTitleBar(getString(R.string.me_card_state_text), null);
        user_icon = (CircleImageView) findViewById(R.id.user_icon);
        card_name = (TextView) findViewById(R.id.card_name);
        card_company = (TextView) findViewById(R.id.card_company);
        card_phone = (TextView) findViewById(R.id.card_phone);
        card_depart = (TextView) findViewById(R.id.card_depart);
        card_email = (TextView) findViewById(R.id.card_email);
        card_post = (TextView) findViewById(R.id.card_post);
        layout = (LinearLayout) findViewById(R.id.layout);
        layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (contacts_model != null && !TextUtils.isEmpty(contacts_model.getMobilePhone())) {
                    // Only after the null and empty-number check does the tap reach the permission
                    // request; a denial shows the phone-permission message instead.
                    PermissionHelper.requestCallAndPhoneState(ContactsCardActivity.this,new PermissionCallback() {
                        @Override public void onGranted() {
                            try {
                                // ACTION_DIAL opens the dialer with the number filled in but does
                                // not place the call. If starting it fails, the catch shows a
                                // toast saying the device does not support phone calls.
                                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + contacts_model.getMobilePhone()));
                                startActivity(intent);
                            } catch (Exception e) {
                                ToastUtil.showLongToast("对不起，该设备不支持电话功能！");
                                e.printStackTrace();
                            }
                        }
                        @Override
                        public void onDenied(String permission) {
                            ToastUtil.showLongToast(getString(R.string.Permissons_Not_Phone));
                        }
                    });
                } else {
                    // This branch covers both a missing model and an empty mobile number, with a
                    // toast saying the phone number is empty.
                    ToastUtil.showLongToast("电话号码为空");
                }
            }
        });
    }

    /**
     * If the model is null, every field keeps its layout default.
     */
    private void initData() {
        if (contacts_model != null) {
            card_name.setText(contacts_model.getRealName());
            card_company.setText(contacts_model.getEnterpriseName());
            card_phone.setText(contacts_model.getMobilePhone());
            card_depart.setText(contacts_model.getDepartmentName());
            card_email.setText(contacts_model.getEmail());
            card_post.setText(contacts_model.getPostionName());
            // Without a head icon the image view is left as the layout sets it. Otherwise the
            // image is loaded at 110dp by 110dp, with contacts_user_default passed as the default
            // drawable.
            if (!TextUtils.isEmpty(contacts_model.getHeadIcon())) {
                ImageLoader.displayImage(contacts_model.getHeadIcon(), R.drawable.contacts_user_default,
                        DensityUtil.dip2px(110.0F), DensityUtil.dip2px(110.0F), user_icon);
            }
        }
    }
}
