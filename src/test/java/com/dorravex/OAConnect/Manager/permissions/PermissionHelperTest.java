/*
 * Drives PermissionHelper through RxPermissions under Robolectric. Each test grants some
 * permissions up front and starts a request. It then answers the remaining permissions by calling
 * the result method of the fragment RxPermissions added, and checks which PermissionCallback
 * method fired and with what.
 */
package com.dorravex.OAConnect.Manager.permissions;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;

import com.dorravex.OAConnect.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PermissionHelperTest {

    /**
     * A one-element array lets the anonymous callback record its result; JUnit builds a new test
     * instance per test, so each test starts with null.
     */
    private final String[] outcome = new String[1];
    private final PermissionCallback callback = new PermissionCallback() {
        @Override
        public void onGranted() {
            outcome[0] = "granted";
        }

        @Override
        public void onDenied(String reason) {
            outcome[0] = "denied " + reason;
        }
    };

    /** Answers the permission dialog RxPermissions opened, as Android does. */
    private static void answer(Activity activity, String[] names, int... results) {
        // findFragmentByTag returns null if RxPermissions never added its fragment, and the next
        // line then fails; request code 0 is passed as is.
        Fragment f = activity.getFragmentManager().findFragmentByTag("RxPermissions");
        f.onRequestPermissionsResult(0, names, results);
    }

    @Test
    public void cameraAndStorageGrantedOnceTheDialogAllowsStorage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        PermissionHelper.requestCameraAndStorage(activity, callback);
        // Camera was granted beforehand, so only storage is asked for, and nothing is reported
        // until that request is answered.
        assertNull(outcome[0]);
        answer(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PackageManager.PERMISSION_GRANTED);
        assertEquals("granted", outcome[0]);
    }

    @Test
    public void storageRefusedFirstWhenStorageAndPhoneAreDenied() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        PermissionHelper.requestLocationStoragePhone(activity, callback);
        answer(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE},
                PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED);
        // With both storage and phone refused, the storage refusal is the one reported: reason "2"
        // and the Permissons_Not_Location_Storage toast.
        assertEquals("denied 2", outcome[0]);
        assertEquals(activity.getString(R.string.Permissons_Not_Location_Storage), ShadowToast.getTextOfLatestToast());
    }
}
