/*
 * Shows the new-message notification settings: notice, sound and shock switches, plus a row that
 * names the chosen ringtone and opens the ringtone picker. Each switch starts from its stored
 * config entry, and each toggle saves a fresh entry with the value "true" or "false". Visibility
 * follows a nesting: the notice switch shows or hides the sound, ringtone and shock rows, and the
 * sound switch shows or hides the ringtone row. The ringtone name is read from the type field of
 * the "bell_name" entry, once at creation and again on every resume.
 */
package com.dorravex.OAConnect.UI.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorravex.OAConnect.Model.System_Config_Model;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.UI.BaseActivity;
import com.dorravex.OAConnect.view.SlideSwitch;
import com.dorravex.System.System_ConfigManager;

public class Me_New_Message_Config extends BaseActivity implements
        View.OnClickListener {
    private SlideSwitch noticeSwitch;
    private SlideSwitch soundSwitch;
    private SlideSwitch shockSwitch;
    private RelativeLayout bellLayout;
    private RelativeLayout soundLayout;
    private RelativeLayout shockLayout;
    private TextView bellNameText;

    /**
     * These are loaded in initSwitchStates, and soundConfig is reloaded again whenever notice is
     * switched on.
     */
    private System_Config_Model noticeConfig;
    private System_Config_Model soundConfig;
    private System_Config_Model shockConfig;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.me_mew_message_config);
        initTitleBar(getString(R.string.me_new_message_title), null);

        noticeSwitch = (SlideSwitch) findViewById(R.id.switch1);
        soundSwitch = (SlideSwitch) findViewById(R.id.switch2);
        shockSwitch = (SlideSwitch) findViewById(R.id.switch3);

        bellLayout = (RelativeLayout) findViewById(R.id.rlBellSet);
        soundLayout = (RelativeLayout) findViewById(R.id.sound_relative);
        shockLayout = (RelativeLayout) findViewById(R.id.shock_relative);

        initSwitchStates();

        bellNameText = (TextView) findViewById(R.id.txtBellName);
        // This must run after the views are found. getBellConfig never returns null, so a missing
        // entry still yields a model to read from.
        bellNameText.setText(getBellConfig().getSystem_Type());

        setSwitchListeners();
    }

    private void initSwitchStates() {
        noticeConfig = System_ConfigManager.getInstance().getModel(
                "me_new_message_notice_slidButton");
        soundConfig = System_ConfigManager.getInstance().getModel(
                "me_new_message_sound_slidButton");
        shockConfig = System_ConfigManager.getInstance().getModel(
                "me_new_message_shock_slidButton");

        // Only the exact string "true" counts as on. When notice is off, the sound and shock
        // switch states are still set from the stored values, but their rows are hidden.
        if (noticeConfig != null && noticeConfig.getSystem_Value().equals("true")) {
            noticeSwitch.setState(true);

            // The ringtone row is visible only when both notice and sound are stored as "true".
            if (soundConfig != null && soundConfig.getSystem_Value().equals("true")) {
                soundSwitch.setState(true);
                bellLayout.setVisibility(View.VISIBLE);
            } else {
                soundSwitch.setState(false);
                bellLayout.setVisibility(View.GONE);
            }

            if (shockConfig != null && shockConfig.getSystem_Value().equals("true")) {
                shockSwitch.setState(true);
            } else {
                shockSwitch.setState(false);
            }
        } else {
            noticeSwitch.setState(false);
            // Example: with notice off and sound stored as "true", the sound switch is set on, but
            // its row, the ringtone row and the shock row are all hidden. Switching notice on
            // later reveals them with those stored states.
            soundSwitch.setState(soundConfig != null && soundConfig.getSystem_Value().equals("true"));
            shockSwitch.setState(shockConfig != null && shockConfig.getSystem_Value().equals("true"));
            soundLayout.setVisibility(View.GONE);
            bellLayout.setVisibility(View.GONE);
            shockLayout.setVisibility(View.GONE);
        }
    }

    private void setSwitchListeners() {
        noticeSwitch.setSlideListener(new SlideSwitch.OnSwitchListener() {
            @Override
            public void onSwitchOn() {
                System_Config_Model model = new System_Config_Model();
                model.setSystem_Name("me_new_message_notice_slidButton");
                model.setSystem_Value("true");
                model.setSystem_Type("system_config");
                model.setSystem_Enable("true");
                System_ConfigManager.getInstance().save_System_Config(model);

                // The sound value is re-read from storage rather than taken from the cached field,
                // because the sound listener saves new values without updating soundConfig.
                soundLayout.setVisibility(View.VISIBLE);

                soundConfig = System_ConfigManager.getInstance()
                        .getModel("me_new_message_sound_slidButton");
                if(soundConfig != null && soundConfig.getSystem_Value().equals("true"))
                    bellLayout.setVisibility(View.VISIBLE);
                else
                    bellLayout.setVisibility(View.GONE);
                shockLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSwitchOff() {

                System_Config_Model model = new System_Config_Model();
                model.setSystem_Name("me_new_message_notice_slidButton");
                model.setSystem_Value("false");
                model.setSystem_Type("system_config");
                model.setSystem_Enable("true");
                System_ConfigManager.getInstance().save_System_Config(model);

                // Turning notice off only hides the sub-rows; the stored sound and shock values
                // are left as they were.
                soundLayout.setVisibility(View.GONE);
                bellLayout.setVisibility(View.GONE);
                shockLayout.setVisibility(View.GONE);
            }
        });

        soundSwitch.setSlideListener(new SlideSwitch.OnSwitchListener() {
            @Override
            public void onSwitchOn() {
                System_Config_Model model = new System_Config_Model();
                model.setSystem_Name("me_new_message_sound_slidButton");
                model.setSystem_Value("true");
                model.setSystem_Type("system_config");
                model.setSystem_Enable("true");
                System_ConfigManager.getInstance().save_System_Config(model);

                // The ringtone row follows the sound switch directly; the sound row itself is only
                // visible while notice is on.
                bellLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSwitchOff() {
                System_Config_Model model = new System_Config_Model();
                model.setSystem_Name("me_new_message_sound_slidButton");
                model.setSystem_Value("false");
                model.setSystem_Type("system_config");
                model.setSystem_Enable("true");
                System_ConfigManager.getInstance().save_System_Config(model);

                bellLayout.setVisibility(View.GONE);
            }
        });

        // The shock listeners only save the value; no row's visibility depends on this switch.
        shockSwitch.setSlideListener(new SlideSwitch.OnSwitchListener() {
            @Override
            public void onSwitchOn() {
                System_Config_Model model = new System_Config_Model();
                model.setSystem_Name("me_new_message_shock_slidButton");
                model.setSystem_Value("true");
                model.setSystem_Type("system_config");
                model.setSystem_Enable("true");
                System_ConfigManager.getInstance().save_System_Config(model);
            }

            @Override
            public void onSwitchOff() {
                System_Config_Model model = new System_Config_Model();
                model.setSystem_Name("me_new_message_shock_slidButton");
                model.setSystem_Value("false");
                model.setSystem_Type("system_config");
                model.setSystem_Enable("true");
                System_ConfigManager.getInstance().save_System_Config(model);
            }
        });
        // Only the ringtone row is routed to onClick; the switch rows have no click listener.
        bellLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlBellSet:
                // The picker is expected to change the "bell_name" entry, which onResume reads
                // back.
                Intent intent = new Intent(this, NotifyBellSetActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This refreshes the name on returning from the picker, so a change saved there shows
        // here.
        bellNameText.setText(getBellConfig().getSystem_Type());
    }

    /**
     * Returns the stored "bell_name" entry or, when none exists, a new empty model; callers read
     * the ringtone name from its type field.
     */
    public System_Config_Model getBellConfig() {
        System_Config_Model model = System_ConfigManager.getInstance().getModel(
                "bell_name");
        if (model == null) {
            model = new System_Config_Model();
        }
        return model;
    }
}
