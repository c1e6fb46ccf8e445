package com.dralerix.diguo.template;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.flurry.android.FlurryAgent;
import com.g6677.spread.util.SpreadUtil;

/**
 * The Java side of the game's bridge: the game calls these statics, and they act on the running
 * game activity held by PubShareService.
 */
public class DDJni {

    private static Context getContext() {
        return (Context) PubShareService.getInstance().getGameHandler();
    }

    public static void logFlurryEvent(String eventName) {
        FlurryAgent.logEvent(eventName);
    }

    public static void hideLoadingIndicator() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                SpreadUtil.dismissLoadingIndicatorFromView(getContext());
            }
        });
    }

    private static PendingIntent getNotificationIntent(Context context, int id, String title, String content) {
        Intent intent = new Intent(context, LocalNotificationReceiver.class);
        intent.putExtra(DiguoConstants.titleNotification, title);
        intent.putExtra(DiguoConstants.contentNotification, content);
        intent.putExtra(DiguoConstants.idNotification, id);
        return PendingIntent.getBroadcast(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Schedules the open-app notification delaySeconds from now; a later call replaces it.
     */
    public static void setOpenAppNotification(String title, String content, int delaySeconds) {
        Context context = getContext();
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delaySeconds * 1000L,
                getNotificationIntent(context, DiguoConstants.idNotificationOpenApp, title, content));
    }

    /**
     * Cancels the scheduled notification with this id, and removes it if it is already posted.
     */
    public static void cancelLocalNotification(int id) {
        Context context = getContext();
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(getNotificationIntent(context, id, null, null));
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(id);
    }
}
