// Stand-in for Android-PickerView 4.1 (com.bigkoo.pickerview, not served by Maven Central): lets the app wire its own picker layout's buttons.
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface CustomListener {
    void customLayout(View v);
}
