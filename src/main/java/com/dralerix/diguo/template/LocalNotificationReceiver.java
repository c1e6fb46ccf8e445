/*
 * Handles the alarm broadcast set up by DDJni. It builds a notification from the title, content
 * and id extras and posts it under that id, and its content intent reopens MaternityDoctor.
 */
package com.dralerix.diguo.template;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.g6677.android.phairsalon.MaternityDoctor;
import com.g6677.android.phairsalon.R;

/**
 * Posts the local notification that DDJni scheduled, when its alarm fires. Tapping it opens the
 * game.
 */
public class LocalNotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent data) {
        // Falls back to the open-app id when the extra is missing, so a later cancel with that id
        // still matches.
        int id = data.getIntExtra(DiguoConstants.idNotification, DiguoConstants.idNotificationOpenApp);
        Intent intent = new Intent(context, MaternityDoctor.class);
        // CLEAR_TOP reuses an existing MaternityDoctor in the task and finishes any activities
        // above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Using the notification id as the request code keeps each notification's PendingIntent
        // distinct. Newer Android versions require an explicit mutability flag.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // On Android 8 and later, the notification appears only if a channel with this resource id
        // exists.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context,
                context.getString(R.string.default_notification_channel_id))
                .setSmallIcon(R.drawable.icon)
                .setContentTitle(data.getStringExtra(DiguoConstants.titleNotification))
                .setContentText(data.getStringExtra(DiguoConstants.contentNotification))
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting with an id already shown replaces that notification instead of adding a second
        // one.
        notificationManager.notify(id, notificationBuilder.build());
    }
}
