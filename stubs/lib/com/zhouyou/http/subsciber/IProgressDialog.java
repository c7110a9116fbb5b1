// Stand-in for RxEasyHttp (com.zhouyou.http, not served by Maven Central): the called members, doing real HTTP over HttpURLConnection.
package com.zhouyou.http.subsciber;

import android.app.Dialog;

public interface IProgressDialog {
    Dialog getDialog();
}
