package com.dorravex.OAConnect.UI.fragment.circle;

import android.content.Context;

/**
 * Tab 3 of the circles: the best posts ("jing"), without the add-post button.
 */
public class FragmentBestCircle extends BaseFragmentCircle {
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        setCurrentTab(3);
    }
}
