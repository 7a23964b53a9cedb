/*
 * Orders InstalledAppInfo objects by start time, earliest first, reducing the difference to -1, 0
 * or 1. The byte constructor ignores its argument and calls the no-argument one.
 */
package cc.calmenix.appmanager;

import java.util.Comparator;

final class DefaultOrderComparator implements Comparator {
    DefaultOrderComparator() {
    }

    DefaultOrderComparator(byte unused) {
        this();
    }

    /**
     * Orders apps by start time, ascending.
     */
    @Override
    public final int compare(Object lhs, Object rhs) {
        final InstalledAppInfo one = (InstalledAppInfo)lhs;
        final InstalledAppInfo two = (InstalledAppInfo)rhs;
        long diff = one.getStartTime() - two.getStartTime();
        return diff > 0 ? 1 : (diff < 0 ? -1 : 0);
    }
}
