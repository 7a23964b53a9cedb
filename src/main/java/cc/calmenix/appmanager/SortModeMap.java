/*
 * Holds one entry per SortModes value, which SortComparator reads at mode - 1 to choose its case.
 * Positions 2, 1, 3 and 0 get cases 1 to 4; any other position stays 0, which makes every pair
 * compare equal.
 */
package cc.calmenix.appmanager;

import cc.calmenix.util.SortModes;

// Maps sort modes to the cases of SortComparator.
final class SortModeMap {
    static final int[] sortOrdinals = new int[SortModes.values().length];

    static {
        try {
            sortOrdinals[2] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            sortOrdinals[1] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            sortOrdinals[3] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            sortOrdinals[0] = 4;
        } catch (NoSuchFieldError e) {
        }
    }
}
