/*
 * Runs as a bound, sticky service that turns a recorded activity into a TCX file in the myTri
 * folder on external storage and uploads it. A bound client gets the instance through the binder
 * and calls one of the two start methods, which store the activity id and an XMLUtils in fields
 * that the build callbacks later read. If the file is missing, XMLUtils builds it and calls back
 * into this class, which re-enters the matching prepare method. Otherwise login, connection and
 * WiFi checks decide whether the file is sent, a successful upload triggers a server import, and
 * outcomes reach listeners as broadcasts on a single action.
 */
package com.evteto.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.evteto.PrefUtils;
import com.evteto.R;
import com.evteto.io.TDApiClient;
import com.evteto.provider.ActivityDAO;
import com.evteto.util.Utils;
import com.evteto.util.XMLUtils;

import java.io.File;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

/**
 * Builds the TCX file for an activity if needed and uploads it to the server.
 */
public class ActivityUploadService extends Service implements XMLUtils.TDXMLCallback {

    /**
     * Used as the tag of most Crashlytics log lines in this class.
     */
    private final String TAG = ActivityUploadService.class.getCanonicalName();

    // Broadcast Types
    public static final int XML_BUILD_FAILED = 1;
    /**
     * The values go in the "type" extra of every broadcast; only XML_BUILD_FAILED also carries
     * "msg", and only XML_BUILD_PROGRESS also carries "progress".
     */
    public static final int SERVICE_FINISHED = 2;
    public static final int XML_BUILD_PROGRESS = 3;

    /**
     * Action of every broadcast this service sends, so a listening activity registers a receiver
     * for this string.
     */
    public static final String UPLOAD_INTENT_FILTER = "com.evteto.mytri:ActivityUploadService";

    /**
     * Evaluated once, when the class is loaded; onCreate creates the folder, and both prepare
     * methods look for the TCX file inside it.
     */
    public static final File TCX_FOLDER_PATH = new File(Environment.getExternalStorageDirectory() + "/myTri");

    /**
     * Null until the first start call; a start call replaces it only when no build is running, so
     * a running build keeps its own instance.
     */
    private XMLUtils xmlUtils;
    private IBinder mBinder = new UploadServiceBinder();

    /**
     * The activity that the prepare methods and the build callbacks act on; the callbacks read
     * this field, not a parameter, which is why the start methods leave it unchanged while a build
     * is running.
     */
    private String activityID;

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Crashlytics.getInstance().core.log(Log.DEBUG, TAG, "ActivityUploadService: onCreate()");
        // mkdirs returns false both when the folder already exists and when creation fails, so the
        // log line only records a fresh creation.
        boolean folderCreated = TCX_FOLDER_PATH.mkdirs();
        if (folderCreated) {
            Crashlytics.getInstance().core.log(Log.DEBUG, TAG, "Created TCX Directory");
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // if the service is killed for whatever reason it should restart but without intent.

        Crashlytics.getInstance().core.log(Log.DEBUG, TAG, "ActivityUploadService: onStartCommand()");

        // START_STICKY asks the system to recreate the service after it is killed, with a null
        // intent; this method does not read the intent.
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Handed out by onBind; a client calls getService() to reach this instance and invoke the
     * start methods directly.
     */
    public class UploadServiceBinder extends Binder {
        public ActivityUploadService getService() {
            return ActivityUploadService.this;
        }
    }

    /**
     * If the user has automatic uploads enabled, we use this method to upload the
     * XML.
     *
     * @param activityId id of the activity to upload
     */
    public void startUploadFromFinishedActivity(final String activityId) {
        // Each start gets its own XMLUtils with its own flag and its activity, unless a build is
        // still running: that build keeps its activity.
        if (xmlUtils == null || !xmlUtils.isBuilding()) {
            activityID = activityId;
            xmlUtils = new XMLUtils(this, this, false);
        }
        Crashlytics.getInstance().core.log(Log.DEBUG, TAG, "ActivityUploadService: startUploadAfterCompletion()");
        startUpload(false);
    }

    /**
     * If the user selects to upload an activity once it finishes, we use this
     * method.
     * @param activityId id of the activity to upload
     */
    public void startUserInitiatedUpload(final String activityId) {
        if (xmlUtils == null || !xmlUtils.isBuilding()) {
            activityID = activityId;
            xmlUtils = new XMLUtils(this, this, true);
        }
        Crashlytics.getInstance().core.log(Log.DEBUG, TAG, "ActivityUploadService: startUserInitiatedUpload()");
        startUpload(true);
    }

    /**
     * A null activityID only happens if the caller passed null, and it is reported as a failure.
     * If a build is already running nothing starts here, because that build's buildXMLFinished
     * callback continues the flow. The flag selects the user-initiated path, which gives feedback
     * through toasts, or the silent automatic path.
     */
    private void startUpload (boolean isFromUploadOptions) {
        if (activityID == null) {
            sendBroadcastToListeningActivity(XML_BUILD_FAILED, "An error has occurred", 0);
        } else if (!xmlUtils.isBuilding()) {
            Crashlytics.getInstance().core.log(Log.INFO, TAG, "ActivityUploadService: activityId: "+ activityID);
            if (isFromUploadOptions) {
                prepareUserInitiatedUpload(activityID);
            } else {
                prepareUpload(activityID);
            }
        }
    }

    /**
     * Extras depend on the type, so a receiver should read "msg" only for failures and "progress"
     * only for progress updates.
     */
    private void sendBroadcastToListeningActivity (int type, String message, int progress) {
        Intent i = new Intent(UPLOAD_INTENT_FILTER);
        i.putExtra("type", type);
        if (type == XML_BUILD_FAILED) {
            i.putExtra("msg", message);
        } else if (type == XML_BUILD_PROGRESS) {
            i.putExtra("progress", progress);
        }
        sendBroadcast(i);
    }

    //-----------------------------------------------------------------------------------------
    //                                 Upload Methods
    //-----------------------------------------------------------------------------------------

    private void prepareUpload (String activityId) {
        Crashlytics.getInstance().core.log(Log.DEBUG, TAG, "ActivityUploadService: prepareUpload");
        // The file name comes from a string resource format filled with the activity id, so a
        // given activity always maps to the same file and an existing file is reused without
        // rebuilding.
        File xml = new File(ActivityUploadService.TCX_FOLDER_PATH, getString(R.string.tcx_file_name_format, activityId));
        if (!xml.exists()) {
            Crashlytics.getInstance().core.log(Log.DEBUG, TAG, "ActivityUploadService: XML does not exist");
            if (xmlUtils == null) {
                xmlUtils = new XMLUtils(this, this, false);
            }
            // After the build completes, buildXMLFinished calls this method again, and that call
            // takes the else branch if the file now exists.
            xmlUtils.buildXml(activityId);
        } else {
            // An automatic upload needs both a login and the auto-upload preference; without
            // either it ends quietly through finished(), with no toast.
            if (!PrefUtils.isLoggedIn(this) || !PrefUtils.isAutoUpload(this))
            {
                // since this is an auto upload, nothing needs to happen.
                finished();
                return;
            }

            if (!Utils.connectionAvailable(this)) {
                // cannot upload without a connection to the server
                finished();
            } else {
                if (PrefUtils.isUploadOnlyOnWiFi(this) && !Utils.isConnectedToWiFi(this)) {
                    // only upload once connected to WiFi, nothing needs to happen.
                    finished();
                } else {
                    upload(xml, activityId);
                }
            }
        }

    }

    /**
     * Follows the same steps as prepareUpload, but it ignores the auto-upload preference and shows
     * a toast with the reason whenever it declines to upload.
     */
    private void prepareUserInitiatedUpload (String activityId) {
        File xml = new File(ActivityUploadService.TCX_FOLDER_PATH, getString(R.string.tcx_file_name_format, activityId));
        if (!xml.exists()) {
            Crashlytics.getInstance().core.log(Log.DEBUG, TAG, "ActivityUploadService: XML does not exist");
            if (xmlUtils == null) {
                xmlUtils = new XMLUtils(this, this, true);
            }
            xmlUtils.buildXml(activityId);
        } else {
            if (!PrefUtils.isLoggedIn(this))
            {
                toast("You must be logged in to upload an activity.");
                finished();
                return;
            }

            if (!Utils.connectionAvailable(this)) {
                // cannot upload without a connection to the server
                toast("You must connect to the internet to upload.");
                finished();
            } else {
                if (PrefUtils.isUploadOnlyOnWiFi(this) && !Utils.isConnectedToWiFi(this)) {
                    // only upload once connected to WiFi
                    toast("Connect to WiFi to upload or change the app settings to allow uploads on Network.");
                    finished();
                } else {
                    upload(xml, activityId);
                }
            }
        }

    }

    private void upload (File xml, final String activityId) {

        // The file is sent as multipart form data through TDApiClient, and the callback decides
        // between the import step and finished().
        TypedFile typedFile = new TypedFile("multipart/form-data", xml);
        TDApiClient.uploadActivity(this, typedFile, new Callback<JsonObject>() {

            @Override
            public void success(JsonObject jsonObject, Response response) {
                sendBroadcastToListeningActivity(XML_BUILD_PROGRESS, "", 120);
                if (jsonObject != null) {
                    Crashlytics.getInstance().core.log(Log.INFO, TAG, "jsonObject: " + jsonObject.toString());
                    // The server can report an error inside a successful HTTP response, so the
                    // presence of an "errorcode" key is treated as a failed upload.
                    if (jsonObject.has("errorcode")) {
                        toast("Failed to upload Activity");
                        finished();
                    } else {
                        // The upload id is read from the first element of the "data" array, e.g.
                        // {"data":[{"id":"42"}]} gives "42". The activity is marked uploaded
                        // locally before the import request is sent.
                        JsonArray array = jsonObject.getAsJsonArray("data");
                        JsonObject objectFromData = (JsonObject) array.get(0);
                        String uploadId = objectFromData.get("id").getAsString();

                        toast("Activity Uploaded");
                        new ActivityDAO().updateUploaded(activityId, true);
                        performActivityImport(uploadId);
                    }
                } else {
                    // A null body is logged with the response's MIME type and reason before
                    // reporting failure.
                    Crashlytics.getInstance().core.log(Log.INFO, TAG, "ELSE:response: " + response.getBody().mimeType());
                    Crashlytics.getInstance().core.log(Log.INFO, TAG, "ELSE:response: " + response.getReason());
                    toast("Failed to upload Activity");
                    finished();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                Crashlytics.getInstance().core.log(android.util.Log.ERROR, "Upload", "FAILED");
                // Listeners receive progress 0 here, then finished() sends progress 120 and
                // SERVICE_FINISHED.
                sendBroadcastToListeningActivity(XML_BUILD_PROGRESS, "", 0);
                toast("Failed to upload Activity");
                finished();
                // there was a failure in uploading the activity
            }
        });
    }

    /**
     * Second request, which imports the uploaded file on the server using the id returned by the
     * upload. A success reaches finished(), with or without a body; a failure broadcasts
     * XML_BUILD_FAILED.
     */
    private void performActivityImport (String uploadId) {

        TDApiClient.activityImport(this, uploadId, new Callback<JsonObject>() {
            @Override
            public void success(JsonObject jsonObject, Response response) {
                if (jsonObject != null){
                    Crashlytics.getInstance().core.log(Log.INFO, TAG, jsonObject.toString());
                    finished();
                } else {
                    Crashlytics.getInstance().core.log(Log.INFO, TAG, "jsonObject is null");
                    Crashlytics.getInstance().core.log(Log.INFO, TAG, "performActivityImport:response: " + response.getBody().mimeType());
                    Crashlytics.getInstance().core.log(Log.INFO, TAG, "performActivityImport:response: " + response.getReason());
                    finished();
                }

            }

            @Override
            public void failure(RetrofitError error) {
                // Unlike the other end states, this path does not call finished(), so listeners
                // get no SERVICE_FINISHED for it.
                Crashlytics.getInstance().core.logException(error);
                sendBroadcastToListeningActivity(XML_BUILD_FAILED, error.getMessage(), 0);
            }
        });
    }

    /**
     * Every path that calls this method ends with the same pair of broadcasts: progress 120, then
     * SERVICE_FINISHED.
     */
    private void finished() {
        Crashlytics.getInstance().core.log(Log.DEBUG, TAG, "finished()");
        sendBroadcastToListeningActivity(XML_BUILD_PROGRESS, "", 120);
        sendBroadcastToListeningActivity(SERVICE_FINISHED, "", 0);
    }

    private void toast (final String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    //-----------------------------------------------------------------------------------------
    //                                 XML Build Callback Methods
    //-----------------------------------------------------------------------------------------

    @Override
    public void buildXMLFinished(boolean isFromUserPrefs) {
        // The flag chooses the prepare method in the same way startUpload's boolean does, and
        // activityID still holds the id of the build that just completed.
        Crashlytics.getInstance().core.log(Log.INFO, TAG, "buildXMLFinished()");
        toast("Activity Saved");
        if (isFromUserPrefs) {
            prepareUserInitiatedUpload(activityID);
        } else {
            prepareUpload(activityID);
        }
    }

    @Override
    public void buildXMLFailed(String message) {
        // Build failures are only broadcast, with the builder's message in "msg"; nothing is
        // uploaded.
        Crashlytics.getInstance().core.log(android.util.Log.ERROR, TAG, "buildXMLFailed(): message: " + message);
        // there was a failure in being able to save the XML
        sendBroadcastToListeningActivity(XML_BUILD_FAILED, message, 0);
    }

    @Override
    public void progressChanged(int progress) {
        // Progress values from the builder are passed on to listeners unchanged.
        Crashlytics.getInstance().core.log(Log.DEBUG, TAG, "progressChanged(): progress: " + progress);
        sendBroadcastToListeningActivity(XML_BUILD_PROGRESS, "", progress);
    }
}
