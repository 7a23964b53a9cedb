/*
 * Builds and posts the app's ongoing status notification. One RemoteViews and one PendingIntent
 * are created in the constructor and reused for every build. buildNotification fills the views
 * from the firewall and accelerator flags in FireWallProxy. showNotification and
 * cancelNotification both use notification id 256, so showing it again replaces the one on screen.
 */
package cc.calmenix.network.connector;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import cc.calmenix.android_firewall.R;
import cc.calmenix.network.common.FireWallProxy;
import cc.calmenix.ui.OnLoadActivity;

public final class ForegroundNotifier {
    private Context appContext = null;
    private RemoteViews notificationViews = null;
    private Intent openIntent = null;
    private PendingIntent contentIntent = null;
    
    public ForegroundNotifier(Context context) {
    	appContext = context.getApplicationContext();
    	
    	// Build View Content
        notificationViews = new RemoteViews(context.getPackageName(), R.layout.foreground_notification);
        
        // Build Intent
        openIntent = new Intent(appContext, OnLoadActivity.class);
        openIntent.setAction("action.calmenix.foregroundNotification");
        openIntent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        // Request code 0 with no flags, so a later getActivity call for a matching intent returns
        // the existing PendingIntent.
        contentIntent = PendingIntent.getActivity(appContext, 0, openIntent, 0);
    }
    
    /**
     * Shows one of three states: firewall and accelerator on, firewall only, or all off. The views
     * are reused between builds, so every branch sets both texts and all three icon visibilities;
     * a branch that skipped one would keep the value from the previous build.
     */
    public final Notification buildNotification() {
        notificationViews.setImageViewResource(R.id.icon, R.drawable.logo_firewall);
        if (FireWallProxy.isFirewallOn()) {
        	if (FireWallProxy.isAcceleratorOn()) {
	            notificationViews.setTextViewText(R.id.fore_acc_desc, appContext.getString(R.string.foreground_acc_on));
	            notificationViews.setTextViewText(R.id.fore_flow_desc, appContext.getString(R.string.foreground_fw_on));
	            
	            notificationViews.setViewVisibility(R.id.fore_acc_img, View.VISIBLE);
	            notificationViews.setViewVisibility(R.id.fore_fw_img, View.VISIBLE);
	            notificationViews.setViewVisibility(R.id.fore_close_img, View.GONE);
        	} else {
        		notificationViews.setTextViewText(R.id.fore_acc_desc, appContext.getString(R.string.foreground_acc_off));
	            notificationViews.setTextViewText(R.id.fore_flow_desc, appContext.getString(R.string.foreground_fw_on));
	            
	            notificationViews.setViewVisibility(R.id.fore_acc_img, View.GONE);
	            notificationViews.setViewVisibility(R.id.fore_fw_img, View.VISIBLE);
	            notificationViews.setViewVisibility(R.id.fore_close_img, View.GONE);
        	}
        } else {
            notificationViews.setTextViewText(R.id.fore_acc_desc, appContext.getString(R.string.foreground_all_off));
            notificationViews.setTextViewText(R.id.fore_flow_desc, appContext.getString(R.string.foreground_fw_off));
            
            notificationViews.setViewVisibility(R.id.fore_acc_img, View.GONE);
            notificationViews.setViewVisibility(R.id.fore_fw_img, View.GONE);
            notificationViews.setViewVisibility(R.id.fore_close_img, View.VISIBLE);
        }
        
        // Combines the small icon, the custom content views and the tap intent into one
        // Notification.
        Notification notification = new Notification.Builder(appContext)
	           .setSmallIcon(R.drawable.logo_firewall)
	           .setContent(notificationViews)
	           .setContentIntent(contentIntent)
	           .getNotification();

        // The no-clear and ongoing flags keep the user's clear action from removing the
        // notification.
        notification.flags |= Notification.FLAG_NO_CLEAR|Notification.FLAG_ONGOING_EVENT;
        return notification;
    }
    
    public final void showNotification() {
    	NotificationManager notificationManager = (NotificationManager)appContext.getSystemService(Context.NOTIFICATION_SERVICE);
    	// Posting again with the same id 256 updates the notification in place.
    	notificationManager.notify(256, buildNotification());
    }
    
    public final void cancelNotification() {
    	NotificationManager notificationManager = (NotificationManager)appContext.getSystemService(Context.NOTIFICATION_SERVICE);
    	notificationManager.cancel(256);
    }
}
