// Build placeholder (not the app's code): stands in for view/activity/CommonGroupActivity, which is not written yet, so that the sources naming it compile; build/prep.sh drops it as soon as that file builds.
package com.selreno.hyt.wedate.view.activity;

public class CommonGroupActivity extends android.app.Activity {}
