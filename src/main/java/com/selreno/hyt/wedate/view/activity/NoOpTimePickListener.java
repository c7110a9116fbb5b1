/*
 * Ignores every scroll change of the duration picker, so only its confirm callback acts.
 */
package com.selreno.hyt.wedate.view.activity;

// 选项滚动变化时不做处理
public final class NoOpTimePickListener implements com.bigkoo.pickerview.listener.OnOptionsSelectChangeListener {
    NoOpTimePickListener() {
    }

    @Override
    public void onOptionsSelectChanged(int year, int month, int day) {
    }
}
