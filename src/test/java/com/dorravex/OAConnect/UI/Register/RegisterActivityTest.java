/*
 * Checks that RegisterActivity refuses a malformed phone number on the spot: a five-digit number
 * with a password shows the format toast and leaves the screen open.
 */
package com.dorravex.OAConnect.UI.Register;

import android.widget.EditText;

import com.dorravex.OAConnect.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    @Test
    public void badPhoneNumberIsRefused() {
        // FragmentMsg / FragmentHome "register" start it with a plain intent
        RegisterActivity screen = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.edtPhoneNo)).setText("12345");
        ((EditText) screen.findViewById(R.id.edtpwd)).setText("secret1");
        screen.findViewById(R.id.btnNext).performClick();
        // The toast is read right after the click with no waiting, so the refusal happens
        // synchronously in the click handler.
        assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
    }
}
