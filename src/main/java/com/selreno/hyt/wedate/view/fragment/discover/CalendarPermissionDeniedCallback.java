package com.selreno.hyt.wedate.view.fragment.discover;

import a.b_2;

import com.selreno.hyt.wedate.tools.DebugLog;

import java.util.List;

/**
 * Shared denial handler for the calendar permission request. A denial is only logged, and the join
 * itself stands.
 */
@b_2
final class CalendarPermissionDeniedCallback<T> implements com.yanzhenjie.permission.a_2<List<String>> {

   public static final CalendarPermissionDeniedCallback INSTANCE = new CalendarPermissionDeniedCallback<>();

   @Override
   public final void a(List<String> list) {
      DebugLog.error("--->> calendar: permissions failed.");
   }
}
