/*
 * Wraps Android runtime permission requests so each one ends in a single PermissionCallback
 * result. Each request method asks for a PermissionGroup through RxPermissions.requestEach, which
 * emits one Permission per requested name, and calls onGranted or onDenied once every name it
 * tracks has answered. The Fragment overloads forward to the Activity versions through
 * getActivity(). The multi-permission methods keep their grant flags and a counter in one-element
 * arrays so the anonymous Action1 can change them. requestCameraGroup and handlePermissionsResult
 * go through PermissionRequester instead.
 */
package com.dorravex.OAConnect.Manager.permissions;

import android.Manifest;
import android.app.Activity;
import android.support.v4.app.Fragment;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.UI.GlobalApplication;
import com.dorravex.OAConnect.Util.AppLog;
import com.dorravex.OAConnect.Util.ToastUtil;
import com.tbruyelle.rxpermissions.Permission;
import com.tbruyelle.rxpermissions.RxPermissions;

import rx.functions.Action1;

public class PermissionHelper {

    /**
     * The Fragment must be attached, since getActivity() returns null otherwise and that null is
     * passed on as the activity.
     */
    public static void requestStorage(Fragment fragment, PermissionCallback resultAction) {
        requestStorage(fragment.getActivity(), resultAction);
    }

    /**
     * Same forwarding as requestStorage; every Fragment overload here depends on the fragment
     * being attached when it is called.
     */
    public static void requestLocationStoragePhone(Fragment fragment, PermissionCallback resultAction) {
        requestLocationStoragePhone(fragment.getActivity(), resultAction);
    }

    public static void requestCameraAndStorage(Fragment fragment, PermissionCallback resultAction) {
        requestCameraAndStorage(fragment.getActivity(), resultAction);
    }

    public static void requestAudioAndStorage(Fragment fragment, PermissionCallback resultAction) {
        requestAudioAndStorage(fragment.getActivity(), resultAction);
    }

    public static void requestContacts(Fragment fragment, PermissionCallback resultAction) {
        requestContacts(fragment.getActivity(), resultAction);
    }

    public static void requestSms(Fragment fragment, PermissionCallback resultAction) {
        requestSms(fragment.getActivity(), resultAction);
    }

    public static void requestCallAndPhoneState(Fragment fragment, PermissionCallback resultAction) {
        requestCallAndPhoneState(fragment.getActivity(), resultAction);
    }

    public static void requestStorage(Activity activity, final PermissionCallback resultAction) {
        // Answers arrive asynchronously, possibly after a system dialog, and the method returns
        // right after subscribing, so callers must act only inside the callback.
        RxPermissions rxPermissions = new RxPermissions(activity);
        rxPermissions.requestEach(PermissionGroup.STORAGE)
                .subscribe(new Action1<Permission>() {
                    @Override
                    public void call(Permission permission) {
                        // Of the storage group, only WRITE_EXTERNAL_STORAGE drives the callback;
                        // any other name that is emitted is ignored.
                        if (permission.name.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            if (permission.granted) {
                                resultAction.onGranted();
                            } else {
                                // A denial carries an empty reason string, as it does in all the
                                // two-permission methods below.
                                resultAction.onDenied("");
                            }
                        }
                    }
                });
    }

    public static void requestLocationStoragePhone(Activity activity, final PermissionCallback resultAction) {
        RxPermissions rxPermissions = new RxPermissions(activity);

        // One-element arrays are used because locals captured by the anonymous Action1 must be
        // final; the array reference stays final while its slot changes.
        final boolean[] isLOCATIONPerm = {false};
        final boolean[] isSTORAGEPerm = {false};
        final boolean[] isREAD_PHONE_STATEPerm = {false};
        // Counts how many of the three tracked names have answered, granted or not; other names do
        // not raise it.
        final int[] i = {0};


        rxPermissions.requestEach(PermissionGroup.LOCATION_STORAGE_PHONE)
                .subscribe(new Action1<Permission>() {
                    @Override
                    public void call(Permission permission) {
                        if (permission.name.equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                            if (permission.granted) {
                                isLOCATIONPerm[0] = true;
                            }
                            i[0]++;
                        } else if (permission.name.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            if (permission.granted) {
                                isSTORAGEPerm[0] = true;
                            }
                            i[0]++;
                        } else if (permission.name.equals(Manifest.permission.READ_PHONE_STATE)) {
                            if (permission.granted) {
                                isREAD_PHONE_STATEPerm[0] = true;
                            }
                            i[0]++;
                        }

                        // Decides only once all three answers are in, so a user who grants one
                        // permission and denies another still gets a single callback.
                        if (i[0] == 3) {
                            if (isLOCATIONPerm[0] && isSTORAGEPerm[0] && isREAD_PHONE_STATEPerm[0]) {
                                resultAction.onGranted();
                            } else {
                                // The code names the first denied permission in the order
                                // location, storage, phone. At least one flag is false here, so
                                // the code ends as 1, 2 or 3. Example: location granted, storage
                                // and phone denied gives 2, the location-storage toast and
                                // onDenied("2").
                                int error_code = 0;
                                if (!isLOCATIONPerm[0]) {
                                    error_code = 1;
                                } else if (!isSTORAGEPerm[0]) {
                                    error_code = 2;
                                } else if (!isREAD_PHONE_STATEPerm[0]) {
                                    error_code = 3;
                                }
                                if (error_code == 2) {
                                    ToastUtil.showLongToast(GlobalApplication.globalContext.getString(R.string.Permissons_Not_Location_Storage));
                                } else if (error_code == 3) {
                                    ToastUtil.showLongToast(GlobalApplication.globalContext.getString(R.string.Permissons_Not_Location_Phone));
                                } else {
                                    // Reached only for code 1, that is, when location is denied,
                                    // whatever the other two answers are.
                                    ToastUtil.showLongToast(GlobalApplication.globalContext.getString(R.string.Permissons_Not_Location));
                                }
                                // The numeric code goes to the caller as text, for example "3"
                                // when only the phone state is denied.
                                resultAction.onDenied(error_code + "");
                            }
                        }
                    }
                });

    }

    /**
     * Does not use RxPermissions; the request and its result handling belong to the object from
     * PermissionRequester.getInstance(), the same accessor handlePermissionsResult uses.
     */
    public static void requestCameraGroup(Activity activity, final PermissionCallback resultAction) {
        PermissionRequester.getInstance().requestPermissions(activity, PermissionGroup.CAMERA_STORAGE, resultAction);
    }


    /**
     * Waits for both CAMERA and WRITE_EXTERNAL_STORAGE to answer before deciding; granting only
     * the camera ends in onDenied("").
     */
    public static void requestCameraAndStorage(Activity activity, final PermissionCallback resultAction) {
        final boolean[] isCAMERA_Perm = {false};
        final boolean[] isSTORAGEPerm = {false};
        final int[] i = {0};
        RxPermissions rxPermissions = new RxPermissions(activity);
        rxPermissions.requestEach(PermissionGroup.CAMERA_STORAGE)
                .subscribe(new Action1<Permission>() {
                    @Override
                    public void call(Permission permission) {
                        if (permission.name.equals(Manifest.permission.CAMERA)) {
                            if (permission.granted) {
                                isCAMERA_Perm[0] = true;
                            }
                            // The counter rises whether or not the permission was granted, so it
                            // counts answers, not grants.
                            i[0]++;
                        } else if (permission.name.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            if (permission.granted) {
                                isSTORAGEPerm[0] = true;
                            }
                            i[0]++;
                        }
                        if (i[0] == 2) {
                            if (isCAMERA_Perm[0] && isSTORAGEPerm[0]) {
                                resultAction.onGranted();
                            } else {
                                resultAction.onDenied("");
                            }
                        }
                    }
                });
    }

    public static void requestAudioAndStorage(Activity activity, final PermissionCallback resultAction) {
        final boolean[] isAUDIO_Perm = {false};
        final boolean[] isSTORAGEPerm = {false};
        final int[] i = {0};
        RxPermissions rxPermissions = new RxPermissions(activity);
        // Follows the same two-answer pattern as requestCameraAndStorage, with RECORD_AUDIO in
        // place of CAMERA.
        rxPermissions.requestEach(PermissionGroup.AUDIO_STORAGE)
                .subscribe(new Action1<Permission>() {
                    @Override
                    public void call(Permission permission) {
                        if (permission.name.equals(Manifest.permission.RECORD_AUDIO)) {
                            if (permission.granted) {
                                isAUDIO_Perm[0] = true;
                            }
                            i[0]++;
                        } else if (permission.name.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            if (permission.granted) {
                                isSTORAGEPerm[0] = true;
                            }
                            i[0]++;
                        }
                        if (i[0] == 2) {
                            if (isAUDIO_Perm[0] && isSTORAGEPerm[0]) {
                                resultAction.onGranted();
                            } else {
                                resultAction.onDenied("");
                            }
                        }
                    }
                });
    }

    public static void requestContacts(Activity activity, final PermissionCallback resultAction) {
        RxPermissions rxPermissions = new RxPermissions(activity);
        rxPermissions.requestEach(PermissionGroup.CONTACTS)
                .subscribe(new Action1<Permission>() {
                    @Override
                    public void call(Permission permission) {
                        // Only READ_CONTACTS is checked, so the result reflects that single
                        // permission.
                        if (permission.name.equals(Manifest.permission.READ_CONTACTS)) {
                            if (permission.granted) {
                                resultAction.onGranted();
                            } else {
                                resultAction.onDenied("");
                            }
                        }
                    }
                });
    }

    public static void requestSms(Activity activity, final PermissionCallback resultAction) {
        RxPermissions rxPermissions = new RxPermissions(activity);
        final boolean[] isRECEIVE_SMSPerm = {false};
        final boolean[] isSEND_SMSPerm = {false};
        final int[] i = {0};
        rxPermissions.requestEach(PermissionGroup.SMS)
                .subscribe(new Action1<Permission>() {
                    @Override
                    public void call(Permission permission) {
                        // Both SEND_SMS and RECEIVE_SMS must be granted; each answer sets one
                        // flag, and the decision reads only the two flags together.
                        if (permission.name.equals(Manifest.permission.SEND_SMS)) {
                            if (permission.granted) {
                                isRECEIVE_SMSPerm[0] = true;
                            }
                            i[0]++;
                        } else if (permission.name.equals(Manifest.permission.RECEIVE_SMS)) {
                            if (permission.granted) {
                                isSEND_SMSPerm[0] = true;
                            }
                            i[0]++;
                        }
                        if (i[0] == 2) {
                            if (isRECEIVE_SMSPerm[0] && isSEND_SMSPerm[0]) {
                                resultAction.onGranted();
                            } else {
                                resultAction.onDenied("");
                            }
                        }
                    }
                });
    }

    public static void requestCallAndPhoneState(Activity activity, final PermissionCallback resultAction) {
        RxPermissions rxPermissions = new RxPermissions(activity);
        final boolean[] isCALL_PHONEPerm = {false};
        final boolean[] isREAD_PHONE_STATEPerm = {false};
        final int[] i = {0};
        rxPermissions.requestEach(PermissionGroup.CALL_PHONE_STATE)
                .subscribe(new Action1<Permission>() {
                    @Override
                    public void call(Permission permission) {
                        // CALL_PHONE and READ_PHONE_STATE are both required; a single denial gives
                        // onDenied("").
                        if (permission.name.equals(Manifest.permission.CALL_PHONE)) {
                            if (permission.granted) {
                                isCALL_PHONEPerm[0] = true;
                            }
                            i[0]++;
                        } else if (permission.name.equals(Manifest.permission.READ_PHONE_STATE)) {
                            if (permission.granted) {
                                isREAD_PHONE_STATEPerm[0] = true;
                            }
                            i[0]++;
                        }
                        if (i[0] == 2) {
                            if (isCALL_PHONEPerm[0] && isREAD_PHONE_STATEPerm[0]) {
                                resultAction.onGranted();
                            } else {
                                resultAction.onDenied("");
                            }
                        }
                    }
                });
    }

    public static void requestVideo(Activity activity, final PermissionCallback resultAction) {
        RxPermissions rxPermissions = new RxPermissions(activity);
        final boolean[] isCAMERAPerm = {false};
        final boolean[] isRECORD_AUDIOPerm = {false};
        final boolean[] isWRITE_EXTERNAL_STORAGEPerm = {false};
        final int[] i = {0};
        rxPermissions.requestEach(PermissionGroup.VIDEO)
                .subscribe(new Action1<Permission>() {
                    @Override
                    public void call(Permission permission) {
                        if (permission.name.equals(Manifest.permission.CAMERA)) {
                            // Assigns the grant state directly rather than only setting true;
                            // since each name answers once, the outcome matches the methods above.
                            isCAMERAPerm[0] = permission.granted;
                            i[0]++;
                        } else if (permission.name.equals(Manifest.permission.RECORD_AUDIO)) {
                            isRECORD_AUDIOPerm[0] = permission.granted;
                            i[0]++;
                        } else if (permission.name.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            isWRITE_EXTERNAL_STORAGEPerm[0] = permission.granted;
                            i[0]++;
                        }
                        if (i[0] == 3) {
                            // Logs the counter and all three flags once every answer is in, before
                            // the callback is chosen.
                            AppLog.info("video------getVideoPermisson-index[" + i[0] + "]" + "----isCAMERAPerm[" + isCAMERAPerm[0] + "]--isRECORD_AUDIOPerm[" + isRECORD_AUDIOPerm[0] + "]---isWRITE_EXTERNAL_STORAGEPerm[" + isWRITE_EXTERNAL_STORAGEPerm[0] + "]");
                            if (isCAMERAPerm[0] && isRECORD_AUDIOPerm[0] && isWRITE_EXTERNAL_STORAGEPerm[0]) {
                                resultAction.onGranted();
                            } else {
                                //0:默认，1：照相机权限，2：麦克风权限，3：存储权限
                                int error_code = 0;
                                // Uses the same code rule as requestLocationStoragePhone, checking
                                // camera, audio and storage in that order; camera denied gives
                                // code 1 and the video toast from the final else branch.
                                if (!isCAMERAPerm[0]) {
                                    error_code = 1;
                                } else if (!isRECORD_AUDIOPerm[0]) {
                                    error_code = 2;
                                } else if (!isWRITE_EXTERNAL_STORAGEPerm[0]) {
                                    error_code = 3;
                                }
                                if (error_code == 2) {
                                    ToastUtil.showLongToast(GlobalApplication.globalContext.getString(R.string.Permissons_Not_Audio));
                                } else if (error_code == 3) {
                                    ToastUtil.showLongToast(GlobalApplication.globalContext.getString(R.string.Permissons_Not_Storage));
                                } else {
                                    ToastUtil.showLongToast(GlobalApplication.globalContext.getString(R.string.Permissons_Not_Video));
                                }
                                // Example: camera and audio granted with storage denied gives "3",
                                // the storage toast and onDenied("3").
                                resultAction.onDenied(error_code + "");
                            }
                        }
                    }
                });
    }

    /**
     * Passes the raw arrays unchanged to PermissionRequester.handleResult; the RxPermissions
     * methods above receive their answers through that library instead.
     */
    public static void handlePermissionsResult(String[] permissions, int[] grantResults) {
        PermissionRequester.getInstance().handleResult(permissions, grantResults);
    }
}
