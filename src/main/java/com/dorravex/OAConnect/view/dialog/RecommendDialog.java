/*
 * Recommendation card showing an icon, a name and a summary, with the theme chosen by the caller.
 * The single button gets its text and behaviour only through setConfirmButton, so it does nothing
 * until that is called.
 */
package com.dorravex.OAConnect.view.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.Util.image.ImageLoader;

/**
 * 推荐公众号卡片：图标、名称、简介、一个确认按钮
 */
public class RecommendDialog extends BaseDialog {

    public RecommendDialog(Context context, int theme, String icon, String name, String summary) {
        super(context, theme);
        rootView = inflater.inflate(R.layout.dialog_recommend, null);
        ImageLoader.displayImage(icon, R.drawable.public_account_test_ico, (ImageView) rootView.findViewById(R.id.recommend_icon));
        ((TextView) rootView.findViewById(R.id.recommend_name)).setText(name);
        ((TextView) rootView.findViewById(R.id.recommend_summary)).setText(summary);
    }

    public RecommendDialog setConfirmButton(String text, final View.OnClickListener listener) {
        Button button = (Button) rootView.findViewById(R.id.recommend_confirm);
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener is allowed; the dialog still closes.
                if (listener != null) {
                    listener.onClick(v);
                }
                dismiss();
            }
        });
        // Returns this so the call can be chained after the constructor.
        return this;
    }
}
