package com.dorravex.OAConnect.UI.fragment.circle;

import android.content.Context;
import android.view.View;

import com.dorravex.OAConnect.R;

/**
 * Tab 1 of the circles: the circle feed, with the add-post button.
 */
public class FragmentCircle extends BaseFragmentCircle {
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        setCurrentTab(1);
    }

    public View getHeaderView() {
        return (View) fragmentView.findViewById(R.id.bar_tab1).getParent();
    }
}
