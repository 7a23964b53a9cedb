package cc.calmenix.appmanager;

import java.util.Comparator;

/**
 * App sort comparator implementation.
 * <p>
 * Apps are ordered by a main value in descending order; equal main values are
 * ordered by a secondary value.
 */
final class SortComparator implements Comparator {
    private int mode = 1;
    
    /**
     * sortModes is 1-based, so mode 1 reads sortOrdinals[0]. A mode of 0, or one beyond SortModes,
     * throws ArrayIndexOutOfBoundsException.
     */
    public SortComparator(int sortModes) {
        mode = sortModes;
    }

    @Override
    public final int compare(Object lhs, Object rhs) {
        InstalledAppInfo one = (InstalledAppInfo)lhs;
        InstalledAppInfo two = (InstalledAppInfo)rhs;
        
        long l1, l2, l3, l4;// main lhs/rhs, secondary lhs/rhs.
        l1 = l2 = l3 = l4 = 0;
        
        switch (SortModeMap.sortOrdinals[mode - 1]) {
        case 1:
        case 2:
            l1 = one.getDownloadCount();
            l2 = two.getDownloadCount();
            l3 = one.getUploadCount();
            l4 = two.getUploadCount();
            break;
        case 3:
            l1 = one.getDownloadBytes();
            l2 = two.getDownloadBytes();
            l3 = one.getUploadBytes();
            l4 = two.getUploadBytes();
            break;
        case 4:
            l1 = one.getDownloadCount();
            l2 = two.getDownloadCount();
            l3 = one.getUploadCount();
            l4 = two.getUploadCount();
            // The secondary key here is the total of uploads and downloads.
            l3 += l1;
            l4 += l2;
            break;
        default:
            break;
        }

        // Descending order: if one has 5 downloads and two has 3, then 3 - 5 = -2, so one sorts
        // first. Equal main values are decided by the secondary pair the same way.
        long diff = (l2 - l1 == 0) ? l4 - l3 : l2 - l1;
        return diff > 0 ? 1 : (diff < 0 ? -1 : 0);
    }

}
