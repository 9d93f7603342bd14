/*
 * Checks, with Robolectric, that the password-recovery screen will not request a code while the
 * phone field is empty. Clicking the code button only shows a toast, and the button stays enabled.
 */
package com.dorravex.OAConnect.UI.findpassword;

import android.widget.Button;

import com.dorravex.OAConnect.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FindPwdUNActivityTest {

    @Test
    public void emptyPhoneIsRefusedBeforeAnyCodeIsSent() {
        // NormalLoginFragment's "forgot password" starts it with a plain intent
        FindPwdUNActivity screen = Robolectric.buildActivity(FindPwdUNActivity.class).setup().get();
        // setup() takes the activity through create, start and resume, so the inflated button
        // exists and reacts to performClick.
        Button code = (Button) screen.findViewById(R.id.bt_find_pwd_code);
        code.performClick();
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        assertTrue(code.isEnabled()); // no countdown started
    }
}
