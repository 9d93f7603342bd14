package com.dorravex.OAConnect.UI.other;

import android.os.Bundle;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.UI.BaseActivity;

/**
 * Guide page of the native "B-ultrasound" service: how to use it, step by step.
 */
public class B_UltrasoundGuideActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.s2_b_ultrasound_guide);
        initTitleBar(getString(R.string.s2_b_ultrasound_title), null);
    }
}
