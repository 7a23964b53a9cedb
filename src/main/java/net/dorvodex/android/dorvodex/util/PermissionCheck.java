package net.dorvodex.android.dorvodex.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

/**
 * 类描述: 权限检查
 */
public class PermissionCheck {

    private final Context mContext;

    public PermissionCheck(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * @return true when at least one of the permissions is not granted
     */
    public boolean leaksPermissions(String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(mContext, permission) == PackageManager.PERMISSION_DENIED) {
                return true;
            }
        }
        return false;
    }
}
