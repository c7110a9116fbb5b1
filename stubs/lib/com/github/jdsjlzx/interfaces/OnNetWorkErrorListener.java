// Stand-in for LRecyclerView (com.github.jdsjlzx, JitPack only, not served by Maven Central): called when the failed-load footer is clicked.
package com.github.jdsjlzx.interfaces;

public interface OnNetWorkErrorListener {
    void reload();
}
