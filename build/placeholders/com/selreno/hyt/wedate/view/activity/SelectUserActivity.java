// Build placeholder (not the app's code): stands in for view/activity/SelectUserActivity.java, which is left out of the build for now, so that the sources naming it compile; build/prep.sh drops it as soon as that file builds.
package com.selreno.hyt.wedate.view.activity;

public class SelectUserActivity extends android.app.Activity {}
