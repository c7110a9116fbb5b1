// Stand-in for the Vivo push SDK (not served by any registry): only the members the app calls.
package com.vivo.push;

public interface IPushActionListener {
    void onStateChanged(int state);
}
