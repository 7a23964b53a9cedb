/*
 * Orders InstalledAppInfo entries. Apps that PackageRecordManager reports as restricted sort after
 * unrestricted ones, and ties are broken so that higher flag values come first. Each comparison
 * looks up both packages again through the PackageRecordManager instance obtained from the
 * application context.
 */
package cc.calmenix.ui.accelerator;

import android.content.Context;

import cc.calmenix.appmanager.InstalledAppInfo;
import cc.calmenix.appmanager.PackageRecordManager;

import java.util.Comparator;

public final class InstalledAppComparator implements Comparator {
    private Context context;

    public InstalledAppComparator(Context context) {
        // Keeps the application context rather than the context passed in.
        this.context = context.getApplicationContext();
    }

    @Override
    public final int compare(Object obj1, Object obj2) {
        InstalledAppInfo lhs = (InstalledAppInfo) obj1;
        InstalledAppInfo rhs = (InstalledAppInfo) obj2;

        int r = 0;
        // The same reference compares as 0 without any lookup.
        if (lhs != rhs) {
            int lhsDimmed = PackageRecordManager
                    .getInstance(context)
                    .isRestricted(rhs.getPackageName())
                    ? 1
                    : 0;

            int rhsDimmed = PackageRecordManager
                    .getInstance(context)
                    .isRestricted(lhs.getPackageName())
                    ? 1
                    : 0;

            // Given the swapped lookups, this is restricted(lhs) minus restricted(rhs). A
            // restricted lhs against an unrestricted rhs gives 1 - 0 = 1, so lhs sorts later.
            r = rhsDimmed - lhsDimmed;
            if (r == 0) {
                int lhsFlag = PackageRecordManager
                        .getInstance(context)
                        .getFlags(rhs.getPackageName());

                int rhsFlag = PackageRecordManager
                        .getInstance(context)
                        .getFlags(lhs.getPackageName());

                // Likewise, this is flags(rhs) minus flags(lhs). Flags 4 on lhs and 1 on rhs give
                // 1 - 4 = -3, so the higher-flagged lhs sorts first.
                r = lhsFlag - rhsFlag;
            }
        }

        return r;
    }
}
