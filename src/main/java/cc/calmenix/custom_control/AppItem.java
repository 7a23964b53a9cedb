/*
 * Wraps one InstalledAppInfo so list and grid code can hold an app entry; getIcon reads straight
 * through to the wrapped info.
 */
package cc.calmenix.custom_control;

import android.graphics.drawable.Drawable;

import cc.calmenix.appmanager.InstalledAppInfo;

public class AppItem {
    
    private InstalledAppInfo appInfo;
    
    public AppItem(InstalledAppInfo appInfo) {
        this.appInfo = appInfo;
    }
    
    public Drawable getIcon() {
        return appInfo.getIcon();
    }
    
    public InstalledAppInfo getAppInfo() {
        return appInfo;
    }
    
}
