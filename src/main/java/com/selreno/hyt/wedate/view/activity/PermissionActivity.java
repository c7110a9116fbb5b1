/*
 * Requests the runtime permissions named by the caller and re-registers push through PushRegistrar
 * once at least one is granted. onCreate reads the "permissions" extra and either requests the
 * whole array or finishes at once when all are already held. The system's answer comes back in
 * onRequestPermissionsResult under request code 1.
 */
package com.selreno.hyt.wedate.view.activity;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.selreno.hyt.wedate.receiver.PushRegistrar;

/**
 * 增加权限回调注册
 */
public class PermissionActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runtime permissions exist from API 23 onward; checkSelfPermission and requestPermissions
        // are called only on those versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permission = getIntent().getStringArrayExtra("permissions");
            // Stops at the first permission not yet granted and requests the entire array,
            // including ones already held. For example, with two permissions where only the second
            // is missing, both are requested.
            for (String per :permission) {
                if ( checkSelfPermission(per)!= PackageManager.PERMISSION_GRANTED) {
                    //申请权限
                    requestPermissions(permission, 1);
                    return;
                }
            }
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 1: {
                boolean rst = false;
                // rst becomes true if any single result is granted, not all of them, so results
                // [denied, granted] still trigger the re-registration.
                for (int per : grantResults) {
                    if (per == PackageManager.PERMISSION_GRANTED) {
                        rst = true;
                    }
                }
                if (rst) {
                    PushRegistrar.getInstance().reregisterXiaomi();
                }
                // Finishes after the answer whatever it was, so the activity lives only as long as
                // the permission prompt.
                finish();
                break;
            }
        }
    }
}
