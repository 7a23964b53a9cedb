/*
 * Adapts a list of InstalledAppInfo to rows built from the app_item layout, filling each row's
 * number, name, traffic figures and icon. The constructor works out one name-column width from the
 * screen's pixel and dp widths. getView applies that width to every row, along with a shared
 * background color for the number badge, and picks the second button's label from the app's type
 * and permission bits.
 */
package cc.calmenix.custom_control;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.calmenix.android_firewall.R;
import cc.calmenix.appmanager.InstalledAppInfo;
import cc.calmenix.util.AppUtils;

import java.util.List;

public final class AppListAdapter extends ArrayAdapter<InstalledAppInfo> {
    
    private static final Integer smallWidthDp = 60;
    private static final Integer largeWidthDp = 100;
    private Float scale = 0f;
    private Float screenWidth = 0f;
    private Integer itemWidth = 0;
    /**
     * A color value, not a resource id: getView passes it straight to setBackgroundColor, so
     * setBgColor affects rows bound after the call.
     */
    private int bgColor;
    
    public AppListAdapter(Context context, List<InstalledAppInfo> apps) {
        super(context, 0, apps);
        bgColor = context.getResources().getColor(R.color.purple);
        screenWidth = AppUtils.getScreenWidthDp((Activity) context);
        scale = AppUtils.getScreenWidthPx((Activity) context);
        // The px/dp ratio turns a dp width into pixels: a 360 dp, 1080 px screen gives 100 * 1080
        // / 360 = 300 px; screens of 320 dp or less use the 60 dp width instead.
        if (screenWidth <= 320)
            itemWidth = ((Float) (smallWidthDp * scale / screenWidth)).intValue();
        else
            itemWidth = ((Float) (largeWidthDp * scale / screenWidth)).intValue();
    }
    
    public final void setBgColor(int colorId) {
        bgColor = colorId;
    }
    
    @Override
    public View getView(int position, View v, ViewGroup parent) {
        if (v == null)
            v = LayoutInflater.from(getContext()).inflate(R.layout.app_item, null);
        
        TextView id = (TextView) v.findViewById(R.id.app_id);
        TextView name = (TextView) v.findViewById(R.id.app_name);
        TextView wifiData = (TextView) v.findViewById(R.id.wifi_data);
        TextView netData = (TextView) v.findViewById(R.id.cell_data);
        ImageView appImg = (ImageView) v.findViewById(R.id.app_img);
        Button openApp = (Button) v.findViewById(R.id.swipe_view_cmd_I);
        openApp.setText(R.string.open_app);
        
        Button uninstall = (Button) v.findViewById(R.id.swipe_view_cmd_II);
        ImageView idBg = (ImageView) v.findViewById(R.id.id_bg);
        View content = v.findViewById(R.id.content);
        
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) name.getLayoutParams();
        params.width = itemWidth;
        
        InstalledAppInfo info = getItem(position);
        int perm = info.getPermissions();
        // Reset on every bind because a recycled row may still have the button hidden from an
        // earlier item.
        uninstall.setVisibility(View.VISIBLE);
        
        // Types -1 and -2 hide the button. Otherwise permission bit 2 wins, so perm 3 shows the
        // wifi-only label, exactly 1 shows deny-access, and anything else, such as 0, shows
        // delete.
        if (info.getAppType() == -1 || info.getAppType() == -2)
            uninstall.setVisibility(View.GONE);
        else if ((perm & 2) != 0)
            uninstall.setText(R.string.app_wifi_only);
        else if (perm == 1)
            uninstall.setText(R.string.app_deny_access);
        else
            uninstall.setText(R.string.app_del);
        idBg.setBackgroundColor(bgColor);
        // Numbering is 1-based: position 0 shows 1.
        id.setText(String.valueOf(position + 1));
        name.setText(info.getAppName());
        wifiData.setText(info.getWifiData());
        netData.setText(info.getCellData());
        appImg.setImageDrawable(info.getIcon());
        
        return v;
    }
}
