/*
 * Builds the reason choices at run time as radio buttons from a string array. When the title-bar
 * button is pressed, it sends the chosen reason's text and the trimmed note as request 1. The
 * screen closes only on success and otherwise stays open so the user can retry.
 */
package com.dorravex.OAConnect.UI.circle;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.UI.BaseNetWorkActivity;
import com.dorravex.OAConnect.Util.ToastUtil;
import com.dorravex.OAConnect.net.ResponseParser;
import com.dorravex.OAConnect.net.ResponseWrapper;
import com.google.gson.JsonObject;

/**
 * Reports a post ("postId", author "SendPostPersonNickName") with a reason and an optional note (020005).
 */
public class CirclePostReportActivity extends BaseNetWorkActivity {
    private RadioGroup reasonGroup;
    private EditText contentEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.s2_circle_report);
        initTitleBarBtn(getString(R.string.s2_report_title), getString(R.string.s2_submit));
        final String postId = getIntent().getStringExtra("postId");
        String nickName = getIntent().getStringExtra("SendPostPersonNickName");
        ((TextView) findViewById(R.id.s2_report_target)).setText(getString(R.string.s2_report_target, nickName == null ? "" : nickName));
        reasonGroup = (RadioGroup) findViewById(R.id.s2_report_reasons);
        // The buttons get no explicit ids. RadioGroup gives each child one when it is added, which
        // lets getCheckedRadioButtonId find the checked one later.
        for (String reason : getResources().getStringArray(R.array.s2_report_reasons)) {
            RadioButton button = new RadioButton(this);
            button.setText(reason);
            // Converts 44dp to pixels; for example, a density of 3 gives a minimum height of
            // 132px.
            button.setMinHeight((int) (44 * getResources().getDisplayMetrics().density));
            reasonGroup.addView(button);
        }
        contentEdit = (EditText) findViewById(R.id.s2_report_content);
        bar_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing checked the id is -1, the lookup returns null, the instanceof test
                // fails and the user is asked to choose.
                View checked = reasonGroup.findViewById(reasonGroup.getCheckedRadioButtonId());
                if (!(checked instanceof RadioButton)) {
                    ToastUtil.showToastRes(R.string.s2_report_choose);
                    return;
                }
                JsonObject attrs = new JsonObject();
                attrs.addProperty("postId", postId);
                // The reason is sent as its displayed text, not as an index into the array.
                attrs.addProperty("reason", ((RadioButton) checked).getText().toString());
                // The trimmed note goes out as "" when left blank, because the note is optional.
                attrs.addProperty("content", contentEdit.getText().toString().trim());
                httpPost(1, getString(R.string.progress_fasong), ResponseParser.buildRequest("020005", 1, attrs, null));
            }
        });
    }

    @Override
    protected void networkCallBack(ResponseWrapper message) {
        // Only request code 1 is ever sent from this screen.
        if (message.requestCode != 1) {
            return;
        }
        if (message.response.code == 0) {
            ToastUtil.showToastRes(R.string.s2_report_success);
            finish();
        } else if (!TextUtils.isEmpty(message.response.message)) {
            ToastUtil.showToast(message.response.message);
        }
    }
}
