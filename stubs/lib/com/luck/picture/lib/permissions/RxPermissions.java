// Stand-in for PictureSelector's RxPermissions (com.luck.picture.lib, not served by Maven Central): runtime permissions as an Observable.
package com.luck.picture.lib.permissions;

import android.app.Activity;

import com.yanzhenjie.permission.AndPermission;

import io.reactivex.Observable;
import io.reactivex.subjects.AsyncSubject;

/**
 * request(permissions...) gives one value, true when every permission is granted, asked through the
 * AndPermission stand-in: at once when they are granted already; otherwise, from a FragmentActivity,
 * after the platform asked the user; from any other activity false.
 */
public class RxPermissions {
    private final Activity activity;

    public RxPermissions(Activity activity) {
        this.activity = activity;
    }

    public Observable<Boolean> request(final String... permissions) {
        // an AsyncSubject keeps the answer for a subscriber that comes after it
        final AsyncSubject<Boolean> result = AsyncSubject.create();
        AndPermission.with(activity).runtime().permission(permissions)
                .onGranted(granted -> {
                    result.onNext(true);
                    result.onComplete();
                })
                .onDenied(missing -> {
                    result.onNext(false);
                    result.onComplete();
                })
                .start();
        return result;
    }
}
