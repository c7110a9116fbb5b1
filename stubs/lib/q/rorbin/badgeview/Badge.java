// Stand-in for QBadgeView (q.rorbin.badgeview, JitPack only, not served by Maven Central): a number badge on a view.
package q.rorbin.badgeview;

import android.view.View;

public interface Badge {
    Badge bindTarget(View target);

    /** 0 hides the badge, a negative number shows a dot, above 99 shows "99+". */
    Badge setBadgeNumber(int number);

    int getBadgeNumber();

    Badge setBadgeTextSize(float size, boolean isSpValue);

    Badge setBadgeGravity(int gravity);

    View getTargetView();
}
