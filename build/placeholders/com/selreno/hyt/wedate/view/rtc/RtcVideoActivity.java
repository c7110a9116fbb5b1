// Build placeholder (not the app's code): stands in for view/rtc/RtcVideoActivity, which is not written yet, so that the sources naming it compile; build/prep.sh drops it as soon as that file builds.
package com.selreno.hyt.wedate.view.rtc;

public class RtcVideoActivity extends android.app.Activity {}
