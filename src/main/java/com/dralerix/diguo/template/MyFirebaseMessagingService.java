/*
 * Handles incoming Firebase Cloud Messaging messages: each one is logged, and then its data field
 * "action" decides what happens. For "store", a Runnable is handed to the game handler kept by
 * PubShareService. When that Runnable runs, it fills a SpreadDialog with the notification title
 * and body and the data's icon; the confirm button opens the data's url with ACTION_VIEW, and
 * cancel only closes the dialog. The actions "message" and "download" do nothing. The game handler
 * is cast to Activity, so it must be one. sendNotification posts a system notification that opens
 * MaternityDoctor.
 */
package com.dralerix.diguo.template;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.View;

import com.g6677.android.phairsalon.MaternityDoctor;
import com.g6677.android.phairsalon.R;
import com.g6677.game.spread.SpreadDialog;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.tinypiece.android.common.support.UISupport;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    @Override
    public void onMessageReceived(final RemoteMessage remoteMessage) {

        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());


        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }

        // String.valueOf turns a missing action into the text "null", which matches no branch, so
        // a message without an action is only logged instead of throwing.
        String action = String.valueOf(remoteMessage.getData().get("action"));
        if (action.equals("store")) {
            // Fetched once here and captured by the Runnable and by both click listeners; the
            // dialog is built only when loadHandlerPostMethod runs the Runnable.
            final GameHandlerInterface act = PubShareService.getInstance().getGameHandler();
            act.loadHandlerPostMethod(new Runnable() {
                @Override
                public void run() {
                    // These reads happen later, when the posted Runnable runs. String.valueOf
                    // again turns absent fields, or a message with data alone, into "null".
                    RemoteMessage.Notification notification = remoteMessage.getNotification();
                    String title = String.valueOf(notification == null ? null : notification.getTitle());
                    String body = String.valueOf(notification == null ? null : notification.getBody());
                    final String urlvalue = String.valueOf(remoteMessage.getData().get("url"));
                    String icon = String.valueOf(remoteMessage.getData().get("icon"));

                    // SpreadDialog takes an Activity, so this cast throws ClassCastException if
                    // the game handler is not one.
                    final SpreadDialog dialog = new SpreadDialog((Activity)act);
                    dialog.setAppName(title);
                    dialog.setDescText(body);
                    dialog.setAppIcon(icon);
                    dialog.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            UISupport.getInstance().hideSystemUI();

                            dialog.dismiss();

                            // With no url in the data, urlvalue is the text "null", and that text
                            // is what gets parsed and opened.
                            Uri weburl = Uri.parse(urlvalue);
                            Intent intent = new Intent(Intent.ACTION_VIEW, weburl);
                            ((Activity)act).startActivity(intent);
                        }
                    });
                    dialog.setCancelOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            UISupport.getInstance().hideSystemUI();

                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
            });
        } else if (action.equals("message")) {
        } else if (action.equals("download")){
        }
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param messageBody FCM message body received.
     */
    private void sendNotification(String messageBody) {
        // If MaternityDoctor is already in the task, FLAG_ACTIVITY_CLEAR_TOP closes the activities
        // above it before this intent is delivered.
        Intent intent = new Intent(this, MaternityDoctor.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets this pending intent fire only once, so tapping the notification
        // launches the activity a single time.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.icon)
                .setContentTitle("FCM Message")
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // A fixed ID of 0 means each call replaces the notification shown by the previous call
        // instead of adding another one.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }
}
