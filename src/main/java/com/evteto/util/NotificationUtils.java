/*
 * Builds and posts a single ongoing recording notification under RECORDING_NOTIFICATION_ID. It
 * carries a Pause or Resume action plus Stop, each a broadcast to NotificationActionsReceiver.
 * Because every post uses the same ID, calling showNotification again with the other flag replaces
 * the notification in place, and removeNotification cancels it. Each action carries its own code,
 * both as the PendingIntent request code and as an extra under REQUEST_CODE_KEY.
 */
package com.evteto.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.evteto.R;
import com.evteto.receiver.NotificationActionsReceiver;

public class NotificationUtils {
    public static final int RECORDING_NOTIFICATION_ID = 101010;
    /**
     * The three codes must stay distinct. PendingIntents that differ only in extras are treated as
     * the same, so equal codes would let one action overwrite another.
     */
    public static final int PENDING_INTENT_STOP_REQUEST_CODE = 9450;
    public static final int PENDING_INTENT_RESUME_REQUEST_CODE = 9451;
    public static final int PENDING_INTENT_PAUSE_REQUEST_CODE = 9452;

    public static final String REQUEST_CODE_KEY = "requestCode";

    public static void showNotification(Context context, boolean showResumeOption) {
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(RECORDING_NOTIFICATION_ID, buildNotification(context, showResumeOption));
    }

    public static void removeNotification(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(RECORDING_NOTIFICATION_ID);
    }

    public static Notification buildNotification(Context context, boolean showResumeOption) {
        NotificationCompat.Action action;

        // The first action button is Resume when showResumeOption is true and Pause otherwise;
        // Stop is always added after it.
        if (showResumeOption) {
            action = new NotificationCompat.Action(0, context.getString(R.string.resume_label), getResumePendingIntent(context));
        } else {
            action = new NotificationCompat.Action(0, context.getString(R.string.pause_label), getPausePendingIntent(context));
        }

        // setOnlyAlertOnce keeps repeated posts under the same ID from alerting again. setWhen(0)
        // fixes the shown time rather than using the time of each post.
        NotificationCompat.Builder b = new NotificationCompat.Builder(context)
            .setSmallIcon(R.drawable.history_other_icon)
            .setContentTitle(context.getString(R.string.app_name))
            .setContentText(context.getString(R.string.app_name) + " is recording your activity.")
            .setContentIntent(buildContentPendingIntent(context))
            .setAutoCancel(false)
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .setWhen(0)
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .addAction(action)
            .addAction(0, context.getString(R.string.stop_label), getStopPendingIntent(context));

        Notification notification = b.build();
        // Added after build() to the flags the builder set, such as only-alert-once.
        notification.flags |= Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;

        return notification;
    }

    private static PendingIntent buildContentPendingIntent(Context context) {
        Intent intent = new Intent();

        // Tapping the notification body fires this PendingIntent, which wraps an Intent with no
        // component or action set.
        return PendingIntent.getActivity(context, 0, intent, 0);
    }

    public static PendingIntent getStopPendingIntent(Context context) {
        return buildPendingIntent(context, PENDING_INTENT_STOP_REQUEST_CODE);
    }

    public static PendingIntent getResumePendingIntent(Context context) {
        return buildPendingIntent(context, PENDING_INTENT_RESUME_REQUEST_CODE);
    }

    public static PendingIntent getPausePendingIntent(Context context) {
        return buildPendingIntent(context, PENDING_INTENT_PAUSE_REQUEST_CODE);
    }

    private static PendingIntent buildPendingIntent(Context context, int requestCode) {
        Intent intent = new Intent(context, NotificationActionsReceiver.class);

        // a distinct request code per action keeps the PendingIntents apart; it is also sent as an extra
        intent.putExtra(REQUEST_CODE_KEY, requestCode);
        // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with the same code
        // instead of keeping the old ones.
        return PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

}
