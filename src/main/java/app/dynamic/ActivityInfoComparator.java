/*
 * Orders ActivityInfo objects by processName, then launchMode, then name, returning 1, 0 or -1. It
 * returns 0 only when all three keys match, and every other unequal case falls through to the
 * final -1.
 */
package app.dynamic;

import android.content.pm.ActivityInfo;

import java.util.Comparator;

public class ActivityInfoComparator implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {
        ActivityInfo t1 = (ActivityInfo) o1;
        ActivityInfo t2 = (ActivityInfo) o2;
        if (t1.processName.compareTo(t2.processName) > 0) {
            return 1;
        } else if (t1.processName.compareTo(t2.processName) == 0) {
            if (t1.launchMode > t2.launchMode) {
                return 1;
            } else if (t1.launchMode == t2.launchMode) {
                if (t1.name.compareTo(t2.name) > 0) {
                    return 1;
                } else if (t1.name.compareTo(t2.name) == 0) {
                    return 0;
                }
            }
        }
        return -1;
    }
}
