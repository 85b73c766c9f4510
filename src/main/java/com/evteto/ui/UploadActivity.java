/*
 * Shows a processing screen while the upload service works on the activity whose id arrives in the
 * launching intent's "id" extra. onCreate starts the service, first requesting storage write
 * permission if it is missing. onResume binds to the service and registers a receiver for its
 * broadcasts. The connection callback then tells the service which activity to upload. Broadcasts
 * move the progress bar, and a failure or finish opens HistoryItemActivity. An OK result from that
 * screen closes this one with OK as well.
 */
package com.evteto.ui;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.evteto.R;
import com.evteto.service.ActivityUploadService;
import com.evteto.util.TDAnalyticsHelper;
import com.evteto.util.TDClubAppUtils;

import java.util.Locale;

public class UploadActivity extends BaseActivity {

    /**
     * Upper bound of the progress bar, so progress values carried by the broadcasts are read on a
     * 0 to 120 scale.
     */
    public static final int PROGRESS_MAX = 120;
    /**
     * Links the permission prompt to its answer in onRequestPermissionsResult; the rationale
     * dialog reuses it when asking a second time.
     */
    private final int WRITE_EXTERNAL_PERMISSION_REQUEST_CODE = 80;
    /**
     * Set when the binder connects and used only to start the upload.
     */
    private ActivityUploadService mService;
    private BroadcastReceiver xmlReceiver;
    /**
     * Read once from the launching intent and handed on to HistoryItemActivity on every exit path:
     * failure, finish and skip.
     */
    private String activityID;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload);

        findViewById(R.id.processing_skip_button).setOnClickListener(skipClick);

        activityID = getIntent().getStringExtra("id");

        // Without an id there is nothing to upload, so the screen shows the failure toast and
        // closes at once, before any service work begins.
        if (activityID != null){
            progressBar = (ProgressBar)findViewById(R.id.processing_progress_bar);
            progressBar.setMax(PROGRESS_MAX);
            findViewById(R.id.include_processing).setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.processing_title_text_view)).setTextColor(TDClubAppUtils.getPrimaryColor(this));

            // The service starts only once storage write permission is held; otherwise
            // onRequestPermissionsResult starts it after the user grants it.
            if (ContextCompat.checkSelfPermission(UploadActivity.this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_EXTERNAL_PERMISSION_REQUEST_CODE);

            } else {
                // Starting the service is what lets the flag-0 bind from onResume connect, because
                // that bind alone never creates the service.
                startService(new Intent(getBaseContext(), ActivityUploadService.class));
            }
        } else {
            Toast.makeText(this, "Failed to save Activity. Please try again.", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /**
     * Flag 0 means no auto-create: onServiceConnected fires only while the service is running
     * through startService, so binding before permission is granted waits rather than launching
     * it.
     */
    private void bindUploadService(){
        Intent intent = new Intent(UploadActivity.this, ActivityUploadService.class);
        bindService(intent, serviceConnection, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        bindUploadService();
        // Listens on the action the service broadcasts on, and only while the screen is resumed;
        // broadcasts sent while paused never reach this screen.
        registerReceiver(xmlReceiver, new IntentFilter(ActivityUploadService.UPLOAD_INTENT_FILTER));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Undoes both steps of onResume so each resume and pause pair stays balanced.
        unregisterReceiver(xmlReceiver);
        if (serviceConnection != null)
            unbindService(serviceConnection);
    }

    {
        // Built in an instance initializer, so the receiver already exists when onResume first
        // registers it.
        xmlReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Crashlytics.getInstance().core.log(Log.INFO, UploadActivity.class.getCanonicalName(), "xmlReceiver: onReceive()");
                // A missing type extra yields -1, which matches no branch and is ignored.
                int type = intent.getIntExtra("type", -1);
                Crashlytics.getInstance().core.log(Log.INFO, UploadActivity.class.getCanonicalName(), "xmlReceiver: type: " + type);
                if (type == ActivityUploadService.XML_BUILD_FAILED) {
                    handleFailureBroadcast(intent.getStringExtra("msg"));
                } else if (type == ActivityUploadService.XML_BUILD_PROGRESS) {
                    handleProgressBroadcast(intent.getIntExtra("progress", 0));
                } else if (type == ActivityUploadService.SERVICE_FINISHED) {
                    handleFinishedBroadcast();
                }
            }
        };
    }

    /**
     * The service's message goes only to the log; the user always sees the fixed toast text. The
     * progress bar is reset before the activity view opens.
     */
    private void handleFailureBroadcast(String errorMsg) {
        Crashlytics.getInstance().core.log(Log.INFO, UploadActivity.class.getCanonicalName(), "handleFailureBroadcast()");
        String failMsg = errorMsg == null ? "An error has occurred." : errorMsg;
        Crashlytics.getInstance().core.log(Log.INFO, "XMLUtils", "failed: " + failMsg);

        progressBar.setProgress(0);
        Toast.makeText(UploadActivity.this, "Failed to save Activity. Please try again.", Toast.LENGTH_LONG).show();
        goToActivityView(activityID);
    }

    private void handleProgressBroadcast(int progress) {
        Crashlytics.getInstance().core.log(Log.INFO, UploadActivity.class.getCanonicalName(), "handleProgressBroadcast()");
        progressBar.setProgress(progress);

    }

    private void handleFinishedBroadcast() {
        Crashlytics.getInstance().core.log(Log.INFO, UploadActivity.class.getCanonicalName(), "handleFinishedBroadcast()");

        goToActivityView(activityID);
    }

    /**
     * Request code 998 ties the activity view's result back to onActivityResult, whichever path
     * opened it.
     */
    private void goToActivityView(String activityID) {
        Intent intent = new Intent(this, HistoryItemActivity.class);
        intent.putExtra("id", activityID);
        startActivityForResult(intent, 998);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the activity view closes this screen, passing OK up to this
        // screen's own caller; any other result leaves it open.
        if (resultCode == RESULT_OK && requestCode == 998) {
            setResult(RESULT_OK);
            finish();
        }
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Crashlytics.getInstance().core.log(Log.INFO, getClass().getSimpleName(), "ActivityUploadService Connected");
            ActivityUploadService.UploadServiceBinder myBinder = (ActivityUploadService.UploadServiceBinder) service;
            mService = myBinder.getService();
            // Runs on every connection, so each resume that rebinds repeats this call with the
            // same activity id.
            mService.startUploadFromFinishedActivity(activityID);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Crashlytics.getInstance().core.log(Log.INFO, getClass().getSimpleName(), "ActivityUploadService Disconnected");
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case WRITE_EXTERNAL_PERMISSION_REQUEST_CODE:
                // An empty result array means the request was interrupted, and it takes the same
                // path as a denial.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startService(new Intent(getBaseContext(), ActivityUploadService.class));

                } else if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    // Shown only when the system says a rationale is due. When it is not due,
                    // nothing more happens here, and the skip button is the way onward.
                    AlertDialog alertDialog = new AlertDialog.Builder(
                            UploadActivity.this)
                            .setTitle("Permission")
                            .setMessage(String.format(Locale.getDefault(), "%1s needs permission to save the TCX file to your SD card. This is required for uploading your TCX file. Would you like to grant permission?", getString(R.string.app_name)))
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Asks again with the same request code, so the answer comes
                                    // back through this same method.
                                    ActivityCompat.requestPermissions(UploadActivity.this,
                                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_EXTERNAL_PERMISSION_REQUEST_CODE);
                                }
                            })
                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Sends a failure broadcast on the service's action, so a
                                    // refusal runs the same failure path as a service error:
                                    // toast, then the activity view.
                                    Intent broadcast = new Intent(ActivityUploadService.UPLOAD_INTENT_FILTER);
                                    broadcast.putExtra("type", ActivityUploadService.XML_BUILD_FAILED);
                                    broadcast.putExtra("msg", "Permission must be granted to save your TCX file.");
                                    sendBroadcast(broadcast);
                                }
                            }).create();
                    alertDialog.show();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private View.OnClickListener skipClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Records the skip, then opens the activity view without waiting for the service to
            // report.
            TDAnalyticsHelper.trackButton(UploadActivity.this, "Processing View", "Skip");
            goToActivityView(activityID);
        }
    };
}
