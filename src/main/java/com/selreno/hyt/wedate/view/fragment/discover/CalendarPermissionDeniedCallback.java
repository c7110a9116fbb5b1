/*
 * Shared handler for denied calendar permissions. applyToPost passes INSTANCE to onDenied, and it
 * only logs an error, ignoring the denied list.
 */
package com.selreno.hyt.wedate.view.fragment.discover;


import com.selreno.hyt.wedate.tools.DebugLog;

import java.util.List;

final class CalendarPermissionDeniedCallback<T> implements com.yanzhenjie.permission.Action<List<String>> {

   public static final CalendarPermissionDeniedCallback INSTANCE = new CalendarPermissionDeniedCallback<>();

   @Override
   public final void onAction(List<String> list) {
      DebugLog.error("--->> calendar: permissions failed.");
   }
}
