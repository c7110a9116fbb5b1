// Build placeholder (not the app's code): stands in for view/activity/BeansActivity, which is not written yet, so that the sources naming it compile; build/prep.sh drops it as soon as that file builds.
package com.selreno.hyt.wedate.view.activity;

public class BeansActivity extends android.app.Activity {}
