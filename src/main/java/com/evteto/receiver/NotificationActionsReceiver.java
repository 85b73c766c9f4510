/*
 * Handles taps on the tracking notification's action buttons. It reads the request code extra,
 * shows a short toast, and for pause and resume also refreshes the notification. It then
 * rebroadcasts the same code under ActivityRecordService's action, so the service's own receiver
 * performs the pause, resume or stop. An intent without the extra yields -1 and is ignored
 * entirely.
 */
package com.evteto.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.evteto.service.ActivityRecordService;
import com.evteto.util.NotificationUtils;

public class NotificationActionsReceiver extends BroadcastReceiver {
  @Override
  public void onReceive(Context context, Intent intent) {
    Crashlytics.getInstance().core.log(Log.DEBUG, getClass().getCanonicalName(), "onReceive()");

    if(intent != null) {
      // -1 is the default used when the extra is absent; such intents reach neither the switch nor
      // the rebroadcast.
      int REQUEST_CODE = intent.getIntExtra(NotificationUtils.REQUEST_CODE_KEY, -1);

      if(REQUEST_CODE != -1) {
        switch(REQUEST_CODE) {
          // pause request
          case NotificationUtils.PENDING_INTENT_PAUSE_REQUEST_CODE:
            Crashlytics.getInstance().core.log(Log.DEBUG, getClass().getCanonicalName(), "PENDING_INTENT_PAUSE_REQUEST_CODE");

            NotificationUtils.showNotification(context, true);

            Toast.makeText(context, "This will pause tracking when finished.", Toast.LENGTH_SHORT).show();
            break;

          // resume request
          case NotificationUtils.PENDING_INTENT_RESUME_REQUEST_CODE:
            Crashlytics.getInstance().core.log(Log.DEBUG, getClass().getCanonicalName(), "PENDING_INTENT_RESUME_REQUEST_CODE");

            NotificationUtils.showNotification(context, false);

            Toast.makeText(context, "This will resume tracking when finished.", Toast.LENGTH_SHORT).show();
            break;

          // stop request
          case NotificationUtils.PENDING_INTENT_STOP_REQUEST_CODE:
            Crashlytics.getInstance().core.log(Log.DEBUG, getClass().getCanonicalName(), "PENDING_INTENT_STOP_REQUEST_CODE");

            Toast.makeText(context, "This will stop tracking when finished.", Toast.LENGTH_SHORT).show();
            break;

          // An unrecognised code still falls through to the rebroadcast below, where the service's
          // receiver has no matching case and does nothing.
          default:
            break;
        }

        // The action matches the IntentFilter that the service registers in onStartCommand and
        // unregisters in onDestroy. The code is forwarded unchanged, so the service switches on
        // the same constants as this receiver.
        Intent communicationIntent = new Intent();
        communicationIntent.setAction(ActivityRecordService.NOTIFICATION_ACTIONS_INTENT_FILTER);
        communicationIntent.putExtra(NotificationUtils.REQUEST_CODE_KEY, REQUEST_CODE);

        context.sendBroadcast(communicationIntent);
      }
    }
  }
}
