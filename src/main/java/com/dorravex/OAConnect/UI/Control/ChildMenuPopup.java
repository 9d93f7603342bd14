/*
 * Builds a popup with one centered row per child menu model; tapping a row passes that child's
 * type, name and command value to the registered MenuClickListener and then closes the popup. The
 * constructor builds all rows once, so the list is fixed for the popup's life. show() measures
 * that list to size the window and place it directly above an anchor view.
 */
package com.dorravex.OAConnect.UI.Control;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorravex.OAConnect.Model.publicAccountMenuModel;

import java.util.List;

/** Sub-menu of a public account's bottom menu entry, shown above the tapped entry. */
public class ChildMenuPopup extends PopupWindow {
    /**
     * Holds the rows; show() measures it to get the popup's width and how far up to place it.
     */
    private final LinearLayout listLayout;
    private MenuClickListener menuClickListener;

    public ChildMenuPopup(Context context, List<publicAccountMenuModel> children) {
        super(context);
        listLayout = new LinearLayout(context);
        listLayout.setOrientation(LinearLayout.VERTICAL);
        listLayout.setBackgroundColor(0xFFFFFFFF);
        // 12 dp in pixels: at density 2.0 this is 24 px of padding on every side of each row.
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        for (final publicAccountMenuModel child : children) {
            TextView row = new TextView(context);
            row.setText(child.getmenu_name());
            row.setTextColor(0xFF333333);
            row.setTextSize(15);
            row.setGravity(Gravity.CENTER);
            row.setPadding(pad, pad, pad, pad);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener may be unset; the row still closes the popup.
                    if (menuClickListener != null) {
                        menuClickListener.OnClick(child.getmenu_type(), child.getmenu_name(),
                                child.getmenu_command_value(), child.getmenu_name());
                    }
                    dismiss();
                }
            });
            listLayout.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        setContentView(listLayout);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        // Focusable, outside-touchable and given a transparent background, the popup closes on a
        // tap outside it; older Android versions need a background drawable for this.
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0));
    }

    public void setMenuClickListener(MenuClickListener listener) {
        this.menuClickListener = listener;
    }

    public void show(View anchor) {
        // The list is not laid out before the first show, so it is measured here with no limits to
        // get its natural size; MeasureSpec.UNSPECIFIED is 0, the same as an unspecified spec of
        // size 0.
        listLayout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // The popup is never narrower than the anchor.
        int width = Math.max(anchor.getWidth(), listLayout.getMeasuredWidth());
        setWidth(width);
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        // Centers the popup over the anchor with its bottom edge at the anchor's top: anchor at
        // x=100, width 200, list 300 wide gives x = 100 + (200 - 300) / 2 = 50 and y = anchor top
        // minus list height.
        showAtLocation(anchor, Gravity.NO_GRAVITY, location[0] + (anchor.getWidth() - width) / 2,
                location[1] - listLayout.getMeasuredHeight());
    }
}
