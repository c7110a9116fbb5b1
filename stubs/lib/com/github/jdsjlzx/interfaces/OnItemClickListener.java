// Stand-in for LRecyclerView (com.github.jdsjlzx, JitPack only, not served by Maven Central): a click on a row of the wrapped adapter.
package com.github.jdsjlzx.interfaces;

import android.view.View;

public interface OnItemClickListener {
    void onItemClick(View view, int position);
}
