// Stand-in for PictureSelector's RxPermissions (com.luck.picture.lib, not served by Maven Central): runtime permissions as an Observable.
package com.luck.picture.lib.permissions;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

/**
 * request(permissions...) gives one value, true when every permission is granted: at once when they
 * are granted already; otherwise, from a FragmentActivity, after the platform asked the user
 * (through a headless fragment); from any other activity false.
 */
public class RxPermissions {
    private final Activity activity;

    public RxPermissions(Activity activity) {
        this.activity = activity;
    }

    public boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public Observable<Boolean> request(final String... permissions) {
        boolean granted = true;
        for (String p : permissions) {
            granted &= isGranted(p);
        }
        if (granted || !(activity instanceof FragmentActivity)) {
            return Observable.just(granted);
        }
        RequestFragment fragment = new RequestFragment();
        fragment.asked = permissions;
        ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction()
                .add(fragment, "rx-permissions").commitAllowingStateLoss();
        return fragment.result;
    }

    /** Asks the platform once it is created and hands on the answer. */
    public static final class RequestFragment extends Fragment {
        final PublishSubject<Boolean> result = PublishSubject.create();
        String[] asked;

        @Override
        public void onCreate(android.os.Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (asked != null) {
                requestPermissions(asked, 1);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            boolean granted = grantResults.length > 0;
            for (int r : grantResults) {
                granted &= r == PackageManager.PERMISSION_GRANTED;
            }
            result.onNext(granted);
            result.onComplete();
            if (getFragmentManager() != null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
        }
    }
}
