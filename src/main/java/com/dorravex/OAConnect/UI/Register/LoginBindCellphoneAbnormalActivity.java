/*
 * Screen opened when phone binding reports an abnormal result. It shows a title bar and a contact
 * button. Tapping the button opens the phone dialer with a fixed customer-service number filled
 * in. If the device cannot dial, a toast appears instead.
 */
package com.dorravex.OAConnect.UI.Register;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.UI.BaseActivity;
import com.dorravex.OAConnect.Util.ToastUtil;

public class LoginBindCellphoneAbnormalActivity extends BaseActivity {
    private Button contactButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_bind_cellphone_abnormal);

        // init views
        initTitleBar(getString(R.string.login_bind_cellphone_title), null);
        // Must run after setContentView, since it looks up the button in that layout.
        initContactButton();
    }

    private void initContactButton(){
        contactButton = (Button) findViewById(R.id.bt_login_bind_cellphone_contact_customer_service);
        contactButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    // ACTION_DIAL only fills in the dialer and places no call, so no call
                    // permission is needed.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + "4001234567"));
                    startActivity(intent);
                }catch (Exception e){
                    ToastUtil.showLongToast("对不起，该设备不支持电话功能！");
                    e.printStackTrace();
                }
            }
        });
    }
}
