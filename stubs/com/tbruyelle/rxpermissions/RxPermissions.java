// Stand-in for RxPermissions 0.9.x (com.tbruyelle.rxpermissions.RxPermissions) on rxjava 1: names
// already granted (checkSelfPermission) are emitted at once; the rest are asked for through a
// headless Fragment's requestPermissions and emitted when the dialog answers.
package com.tbruyelle.rxpermissions;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.functions.Func0;
import rx.subjects.PublishSubject;

/**
 * Names that are already granted are emitted before the ones that must be asked for, so the order
 * can differ from the arguments, which the library keeps. An empty argument list just completes,
 * where the library throws IllegalArgumentException. Each call sends its own permission request,
 * while the library shares a pending answer among callers asking for the same permission.
 */
public class RxPermissions {
    private static final String TAG = "RxPermissions";
    private final Activity activity;

    public RxPermissions(Activity activity) {
        this.activity = activity;
    }

    public Observable<Permission> requestEach(final String... permissions) {
        return Observable.defer(new Func0<Observable<Permission>>() {
            @Override
            public Observable<Permission> call() {
                List<Permission> known = new ArrayList<Permission>();
                List<String> ask = new ArrayList<String>();
                for (String name : permissions) {
                    if (Build.VERSION.SDK_INT < 23 || activity.checkSelfPermission(name) == PackageManager.PERMISSION_GRANTED) {
                        known.add(new Permission(name, true, false));
                    } else {
                        ask.add(name);
                    }
                }
                if (ask.isEmpty()) {
                    return Observable.from(known);
                }
                PublishSubject<Permission> answers = PublishSubject.create();
                fragment().request(ask.toArray(new String[0]), answers);
                return Observable.concat(Observable.from(known), answers);
            }
        });
    }

    private PermissionsFragment fragment() {
        FragmentManager fm = activity.getFragmentManager();
        PermissionsFragment f = (PermissionsFragment) fm.findFragmentByTag(TAG);
        if (f == null) {
            f = new PermissionsFragment();
            fm.beginTransaction().add(f, TAG).commitAllowingStateLoss();
            fm.executePendingTransactions();
        }
        return f;
    }

    /** Headless fragment that receives the runtime-permission answers. */
    public static class PermissionsFragment extends Fragment {
        private final Map<Integer, String[]> names = new HashMap<Integer, String[]>();
        private final Map<Integer, PublishSubject<Permission>> subjects = new HashMap<Integer, PublishSubject<Permission>>();
        private int nextCode;

        public PermissionsFragment() {
            setRetainInstance(true);
        }

        void request(String[] permissions, PublishSubject<Permission> answers) {
            int code = (nextCode++ & 0xff);
            names.put(code, permissions);
            subjects.put(code, answers);
            requestPermissions(permissions, code);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            String[] asked = names.remove(requestCode);
            PublishSubject<Permission> answers = subjects.remove(requestCode);
            if (answers == null) {
                return;
            }
            List<String> answered = Arrays.asList(permissions);
            for (String name : asked) {
                int i = answered.indexOf(name);
                boolean granted = i >= 0 && i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED;
                answers.onNext(new Permission(name, granted, !granted && shouldShowRequestPermissionRationale(name)));
            }
            answers.onCompleted();
        }
    }
}
