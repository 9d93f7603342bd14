/*
 * Not a View itself: wraps an inflated input bar (text field, emoji pager, send button) that
 * callers attach through getRootView. The face button toggles between the emoji pager and the
 * keyboard: with the pager showing it opens the keyboard and closes the pager, otherwise it hides
 * the keyboard and shows the pager. Tapping the text field closes the pager. The send button is
 * only exposed, and its click handling is left to the caller.
 */
package com.dorravex.OAConnect.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.dorravex.OAConnect.Adapter.FaceGridAdapter;
import com.dorravex.OAConnect.R;

/**
 * 底部评论/回复输入条：输入框、表情面板、发送按钮（id bt_reply_review）
 */
public class ReviewInputBoxView {
    private Context context;
    private View rootView;
    private LinearLayout inputLayout;
    private View lineView;
    private EditText editText;
    private Button sendButton;
    private ViewPager facePager;
    private CharSequence defaultHint;

    public ReviewInputBoxView(Context context) {
        this.context = context;
        // Inflated without a parent, so layout params are set explicitly to fill the width and
        // wrap the height inside a LinearLayout.
        rootView = LayoutInflater.from(context).inflate(R.layout.review_input_box, null);
        rootView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        inputLayout = (LinearLayout) rootView.findViewById(R.id.review_input_layout);
        lineView = rootView.findViewById(R.id.review_input_bar);
        editText = (EditText) rootView.findViewById(R.id.review_input_edit);
        sendButton = (Button) rootView.findViewById(R.id.bt_reply_review);
        facePager = (ViewPager) rootView.findViewById(R.id.review_input_face_pager);
        // Captured once so reset can restore it after callers change the hint.
        defaultHint = editText.getHint();
        FaceGridAdapter.setupFacePager(facePager, editText, 20);
        rootView.findViewById(R.id.review_input_face).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pager's visibility is the only panel state; no separate flag is kept.
                if (isPanelShown()) {
                    showKeyboard();
                } else {
                    // The keyboard goes away before the pager appears, so the two do not take
                    // space at once.
                    hideKeyboard();
                    facePager.setVisibility(View.VISIBLE);
                }
            }
        });
        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hidePanel();
            }
        });
    }

    public View getRootView() {
        return rootView;
    }

    public LinearLayout getInputLayout() {
        return inputLayout;
    }

    public EditText getEditText() {
        return editText;
    }

    /** 输入条，随键盘状态变色 */
    public View getLineView() {
        return lineView;
    }

    public Button getSendButton() {
        return sendButton;
    }

    public void showKeyboard() {
        // Closes the pager and focuses the field before asking for the keyboard, so input lands in
        // editText.
        hidePanel();
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flag 0 hides the keyboard however it was opened.
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /** 收起表情面板 */
    public void hidePanel() {
        facePager.setVisibility(View.GONE);
    }

    public boolean isPanelShown() {
        return facePager.getVisibility() == View.VISIBLE;
    }

    /** 清空文字并恢复默认提示 */
    public void reset() {
        // Clearing the text lets the restored hint show.
        editText.setText("");
        editText.setHint(defaultHint);
    }
}
