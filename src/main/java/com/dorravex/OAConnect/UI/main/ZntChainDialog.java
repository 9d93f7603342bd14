/*
 * Builds a dialog that shows one image loaded from a URL and three lines of text, with left and
 * right buttons set through chainable setters. rootView, inflater, context and dismissListener
 * come from BaseDialog. The constructor inflates the layout into rootView, so the button setters,
 * which look up their buttons there, work right after construction.
 */
package com.dorravex.OAConnect.UI.main;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.Util.AppLog;
import com.dorravex.OAConnect.Util.image.ImageLoader;
import com.dorravex.OAConnect.view.dialog.BaseDialog;

public class ZntChainDialog extends BaseDialog {

    public ZntChainDialog(Context context, int theme, String imgUrl, String str1, String str2, String str3) {
        super(context, theme);
        rootView = inflater.inflate(R.layout.dialog_zntchain, null);
        ImageView znl_chain_iv = (ImageView) rootView.findViewById(R.id.znl_chain_iv);
        ImageLoader.displayImage(imgUrl,znl_chain_iv);
        TextView znl_chain_tv1 = (TextView) rootView.findViewById(R.id.znl_chain_tv1);
        znl_chain_tv1.setText(str1);
        TextView znl_chain_tv2 = (TextView) rootView.findViewById(R.id.znl_chain_tv2);
        znl_chain_tv2.setText(str2);
        TextView znl_chain_tv3 = (TextView) rootView.findViewById(R.id.znl_chain_tv3);
        znl_chain_tv3.setText(str3);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The resource-id overloads resolve the string through the context and delegate to the String
     * versions.
     */
    public ZntChainDialog setLeftButton(int name,View.OnClickListener onClickListener) {
        return setLeftButton(context.getString(name), onClickListener);

    }

    public ZntChainDialog setRightButton(int name,View.OnClickListener onClickListener) {
        return setRightButton(context.getString(name), onClickListener);

    }

    /**
     * With a listener, a click runs it first and then dismisses the dialog; with null, the button
     * gets the base dialog's dismissListener. Returns this so calls can be chained.
     */
    public ZntChainDialog setLeftButton(String name,final View.OnClickListener onClickListener) {
        Button btn_left = (Button) rootView.findViewById(R.id.btn_left);
        btn_left.setText(name);
        if (onClickListener != null) {
            btn_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickListener.onClick(v);
                    ZntChainDialog.this.dismiss();
                }
            });
        } else {
            btn_left.setOnClickListener(dismissListener);
            AppLog.info("ZntChainDialog---setLeftButton:");
        }
        return this;

    }

    /**
     * Follows the same rules as setLeftButton, for the right button.
     */
    public ZntChainDialog setRightButton(String name,final View.OnClickListener onClickListener) {
        Button btn_right = (Button) rootView.findViewById(R.id.btn_right);
        btn_right.setText(name);
        if (onClickListener != null) {
            btn_right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickListener.onClick(v);
                    ZntChainDialog.this.dismiss();
                }
            });
        } else {
            btn_right.setOnClickListener(dismissListener);
        }
        return this;
    }


}
