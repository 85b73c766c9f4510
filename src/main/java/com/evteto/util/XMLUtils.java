/*
 * Builds a Garmin Training Center (TCX) XML document for one stored activity, writes it to a file
 * on a background thread, and reports back through a TDXMLCallback. buildXml loads the activity on
 * the caller's thread. A worker thread then reads the activity's route points and splits, groups
 * the points into laps by split, and writes the file. Progress, failure or completion is posted
 * through a Handler bound to the main looper, so each callback runs on the main thread. The
 * volatile building flag is set before the worker starts and is cleared on each return path, so
 * other threads can poll isBuilding.
 */
package com.evteto.util;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.evteto.R;
import com.evteto.model.RoutePoint;
import com.evteto.model.Split;
import com.evteto.model.TDActivity;
import com.evteto.provider.ActivityDAO;
import com.evteto.provider.RoutePointDAO;
import com.evteto.provider.SplitDAO;
import com.evteto.service.ActivityUploadService;

import java.io.File;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XMLUtils {

    /**
     * Always true, so the document is always written to the TCX folder before completion is
     * reported.
     */
    private final boolean SAVE_TO_SD_CARD = true;

    /**
     * Written by the worker thread and read by isBuilding from other threads, so it is volatile.
     */
    private volatile boolean building = false;

    /**
     * Passed to buildXMLFinished; it is read when the completion runnable runs, so a setFromUser
     * call made before then changes what the callback receives.
     */
    private boolean isFromUser;

    private Context mContext;
    private TDXMLCallback mCallback;
    /**
     * Bound to the context's main looper, so every post below runs on the main thread whichever
     * thread posts it.
     */
    private Handler handler;

    public XMLUtils(Context context, TDXMLCallback callback, boolean isFromUser) {
        this.handler = new Handler(context.getMainLooper());
        this.mContext = context;
        this.mCallback = callback;
        this.isFromUser = isFromUser;
    }

    /**
     * With a null callback the method only logs and returns, so there is no build and no callback.
     * The activity lookup runs on the calling thread; if the activity is missing, the failure is
     * still delivered later through the handler and building stays false.
     */
    public void buildXml(@NonNull final String activityId) {
        if(mCallback == null) {
            Crashlytics.getInstance().core.log(Log.INFO, this.getClass().getCanonicalName(), "Callback is NULL. ");
            return;
        }

        final TDActivity a = new ActivityDAO().getActivityForID(activityId, true);
        if(a == null) {
            failureOnMainUIThread("TDActivity not found", mCallback);
            return;
        }

        // Set before the thread starts, so isBuilding already returns true when buildXml returns.
        building = true;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                DocumentBuilderFactory dbfac = DocumentBuilderFactory.newInstance();
                DocumentBuilder docBuilder = null;
                try {

                    docBuilder = dbfac.newDocumentBuilder();

                } catch (ParserConfigurationException e) {
                    building = false;
                    e.printStackTrace();
                    failureOnMainUIThread("DocumentBuilder creation failed", mCallback);
                    return;
                }

                if(docBuilder == null) {
                    building = false;
                    failureOnMainUIThread("DocumentBuilder is null", mCallback);
                    return;
                }

                // Posts 0 before any point is processed so the listener can show the start.
                progressOnMainUIThread(0, mCallback);

                org.w3c.dom.Document doc = docBuilder.newDocument();
                doc.setXmlStandalone(false);
                // The root is in the TCX v2 namespace. The xmlns attributes declare the prefixes
                // ns2 to ns5 and xsi, and schemaLocation pairs the TCX namespace with its schema
                // file.
                org.w3c.dom.Element root = doc.createElementNS("http://www.garmin.com/xmlschemas/TrainingCenterDatabase/v2", "TrainingCenterDatabase");

                root.setAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, "xmlns:" + "ns2", "http://www.garmin.com/xmlschemas/UserProfile/v2");
                root.setAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, "xmlns:" + "ns3", "http://www.garmin.com/xmlschemas/ActivityExtension/v2");
                root.setAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, "xmlns:" + "ns4", "http://www.garmin.com/xmlschemas/ProfileExtension/v1");
                root.setAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, "xmlns:" + "ns5", "http://www.garmin.com/xmlschemas/ActivityGoals/v1");
                root.setAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, "xmlns:" + "xsi", "http://www.w3.org/2001/XMLSchema-instance");
                root.setAttributeNS(XMLConstants.W3C_XML_SCHEMA_INSTANCE_NS_URI, "xsi:" + "schemaLocation", "http://www.garmin.com/xmlschemas/TrainingCenterDatabase/v2 http://www.garmin.com/xmlschemas/TrainingCenterDatabasev2.xsd");
                doc.appendChild(root);

                org.w3c.dom.Element activities = doc.createElement("Activities");
                root.appendChild(activities);

                org.w3c.dom.Element activity = doc.createElement("Activity");
                activity.setAttribute("Sport", a.getSport());
                activities.appendChild(activity);

                // xsd:dateTime in UTC with three-digit milliseconds, such as
                // 2024-03-03T07:05:00.042Z; the device locale applies.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                org.w3c.dom.Element id = doc.createElement("Id");
                id.appendChild(doc.createTextNode(sdf.format(new Date(a.getStartedTime()))));
                activity.appendChild(id);

                // Trackpoints are written in the order of this list.
                ArrayList<RoutePoint> points = new RoutePointDAO().getAllRows(activityId);
                final int POINTS_SIZE = points.size();

                ArrayList<Split> splits;
                Split s = null;
                Element lapE = null;
                Element trackE = null;
                RoutePoint rp;
                org.w3c.dom.Element tp;
                org.w3c.dom.Element time;
                org.w3c.dom.Element position;
                org.w3c.dom.Element latitude;
                org.w3c.dom.Element longitude;
                org.w3c.dom.Element altitude;
                org.w3c.dom.Element distance;
                org.w3c.dom.Element speed;
                org.w3c.dom.Element extensions;
                org.w3c.dom.Element tpx;
                int splitCurrentIndex = 0;
                splits = new SplitDAO().getAllSplitsForActivityID(activityId);
                // Laps follow the splits in order. A lap opens at the first point after the
                // previous split was reached. If more laps are needed than there are splits,
                // the build fails. If there are no points, no Lap element is written.
                for (int i = 0; i < POINTS_SIZE; i++) {
                    // Example: five points, isSplitReached true only on the third, and two splits.
                    // Points one to three form a lap from splits[0], and points four and five form
                    // a lap from splits[1]. With only one split, point four fails with Split not
                    // found after the first lap is already built. A last lap whose points never
                    // reach a split gets no Extensions element.
                    if(lapE == null) {
                        if(splitCurrentIndex >= splits.size()) {
                            building = false;
                            failureOnMainUIThread("Split not found", mCallback);
                            return;
                        }
                        s = splits.get(splitCurrentIndex);
                        lapE = doc.createElement("Lap");
                        // The lap's StartTime, TotalTimeSeconds and DistanceMeters come from the
                        // split, not from its points.
                        lapE.setAttribute("StartTime", sdf.format(new Date(s.getStartTime())));
                        activity.appendChild(lapE);

                        org.w3c.dom.Element totalTimeSeconds = doc.createElement("TotalTimeSeconds");
                        totalTimeSeconds.appendChild(doc.createTextNode(String.valueOf(s.getDuration())));
                        lapE.appendChild(totalTimeSeconds);

                        org.w3c.dom.Element distanceMeters = doc.createElement("DistanceMeters");
                        distanceMeters.appendChild(doc.createTextNode(String.valueOf(s.getDistance())));
                        lapE.appendChild(distanceMeters);

                        trackE = doc.createElement("Track");
                        lapE.appendChild(trackE);
                    }

                    rp = points.get(i);
                    // Children go in the order Time, Position (latitude before longitude),
                    // AltitudeMeters, DistanceMeters, then the TPX element.
                    tp = doc.createElement("Trackpoint");

                    time = doc.createElement("Time");
                    time.appendChild(doc.createTextNode(sdf.format(new Date(rp.getTime()))));
                    tp.appendChild(time);

                    latitude = doc.createElement("LatitudeDegrees");
                    latitude.appendChild(doc.createTextNode(String.valueOf(rp.getLatitude())));

                    longitude = doc.createElement("LongitudeDegrees");
                    longitude.appendChild(doc.createTextNode(String.valueOf(rp.getLongitude())));

                    position = doc.createElement("Position");
                    position.appendChild(latitude);
                    position.appendChild(longitude);
                    tp.appendChild(position);

                    altitude= doc.createElement("AltitudeMeters");
                    altitude.appendChild(doc.createTextNode(String.valueOf(rp.getAltitude())));
                    tp.appendChild(altitude);

                    distance = doc.createElement("DistanceMeters");
                    distance.appendChild(doc.createTextNode(String.valueOf(rp.getDistanceTravelled())));
                    tp.appendChild(distance);

                    speed = doc.createElement("Speed");
                    speed.appendChild(doc.createTextNode(String.valueOf(rp.getSpeed())));
                    // Created in the ActivityExtension namespace that the root declares as ns3; it
                    // holds only the point's speed.
                    tpx = doc.createElementNS("http://www.garmin.com/xmlschemas/ActivityExtension/v2", "TPX");
                    tpx.appendChild(speed);
                    tp.appendChild(tpx);

                    trackE.appendChild(tp);

                    Crashlytics.getInstance().core.log(Log.INFO, "Progress", "i:" + i + " PROGRESS_TOTAL:" + POINTS_SIZE + " = " + (int)(((float)i / (float)POINTS_SIZE) * 100));
                    // Percent done before this point: with 250 points, i 125 posts 50 and the last
                    // point, i 249, posts 99 (99.6 truncated). 100 is posted only after the file
                    // is written. Each point adds one log line and one handler post.
                    progressOnMainUIThread((int)(((float)i / (float)POINTS_SIZE) * 100), mCallback);

                    // Close the current lap once its split point is reached; the next point starts a new lap
                    if(rp.isSplitReached()) {
                        org.w3c.dom.Element lapExtensionsE = doc.createElement("Extensions");
                        org.w3c.dom.Element lx = doc.createElementNS("http://www.garmin.com/xmlschemas/ActivityExtension/v2", "LX");
                        org.w3c.dom.Element avgSpeedE = doc.createElement("AvgSpeed");
                        // s is the split chosen when this lap opened, so its average speed
                        // describes this lap.
                        avgSpeedE.appendChild(doc.createTextNode(String.valueOf(s.getSpeedAvg())));
                        lx.appendChild(avgSpeedE);
                        lapExtensionsE.appendChild(lx);
                        lapE.appendChild(lapExtensionsE);

                        // With lapE null, the next point opens a new lap using the next split.
                        lapE = null;
                        trackE = null;
                        ++splitCurrentIndex;
                    }
                }

                if(SAVE_TO_SD_CARD) {
                    // The name is the tcx_file_name_format string resource filled with the
                    // activity id, placed in ActivityUploadService.TCX_FOLDER_PATH.
                    File f = new File(ActivityUploadService.TCX_FOLDER_PATH, mContext.getString(R.string.tcx_file_name_format, activityId));
                    Crashlytics.getInstance().core.log(Log.DEBUG, "XMLFile", "path: " + f.getAbsolutePath());
                    Source input = new DOMSource(doc);
                    final Result output = new StreamResult(f);
                    try {

                        // A default transformer copies the DOM into the file. A
                        // TransformerException ends the build before progress 100 or the finished
                        // callback is posted.
                        Transformer xformer = TransformerFactory.newInstance().newTransformer();
                        xformer.transform(input, output);


                    } catch (TransformerException e) {
                        building = false;
                        e.printStackTrace();
                        failureOnMainUIThread("Failed to convert to XML.", mCallback);
                        return;
                    }
                }

                // Both posts go through the same handler, so progress 100 reaches the callback
                // before buildXMLFinished.
                progressOnMainUIThread(100, mCallback);
                finishedXMLOnMainUIThread(mCallback);
                building = false;
            }
        });
        // set thread classloader to this class's classloader
        thread.setContextClassLoader(getClass().getClassLoader());
        thread.start();
    }

    /**
     * Reads the volatile flag, so a caller on any thread sees the latest value the worker wrote.
     */
    public boolean isBuilding() {
        return building;
    }

    private void failureOnMainUIThread(final String message, final TDXMLCallback callback) {
        // message and callback are captured now, and buildXMLFailed runs later on the main thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.buildXMLFailed(message);
            }
        });
    }

    private void progressOnMainUIThread(final int progress, final TDXMLCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.progressChanged(progress);
            }
        });
    }

    private void finishedXMLOnMainUIThread(final TDXMLCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.buildXMLFinished(isFromUser());
            }
        });

    }

    /**
     * Serializes the document with an XML declaration, indentation and UTF-8 encoding. If no
     * transformer can be created it returns the literal text TransformerConfigurationException. If
     * transformation fails it returns whatever reached the StringWriter so far.
     */
    private String getXmlAsString(Document doc) {
        // Set up the output transformer
        StringWriter sw = new StringWriter();

        TransformerFactory tf = TransformerFactory.newInstance();
        Transformer transformer = null;
        try {
            transformer = tf.newTransformer();
        } catch (TransformerConfigurationException e) {
            e.printStackTrace();
            return "TransformerConfigurationException";
        }
        transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "no");
        transformer.setOutputProperty(OutputKeys.METHOD, "xml");
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");

        // Print the DOM node
        try {
            transformer.transform(new DOMSource(doc), new StreamResult(sw));
        } catch (TransformerException e) {
            e.printStackTrace();
        }

        return sw.toString();
    }

    public boolean isFromUser() {
        return isFromUser;
    }

    public void setFromUser(boolean fromUser) {
        isFromUser = fromUser;
    }

    /**
     * Called on the main thread. progressChanged receives values from 0 to 100, and a build ends
     * with either buildXMLFailed and a short message or buildXMLFinished and the isFromUser value.
     */
    public interface TDXMLCallback {
        void buildXMLFailed(String error);
        void buildXMLFinished(boolean isFromUser);
        void progressChanged(int currentProgress);
    }
}
