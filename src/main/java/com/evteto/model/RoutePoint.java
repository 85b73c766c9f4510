/*
 * Plain holder for one recorded fix, with a getter and setter per field and no checks or logic, so
 * any value, NaN or negative included, is kept as given. Fields start at Java defaults: a null id,
 * zeros and false.
 */
package com.evteto.model;

/**
 * One recorded GPS fix of an activity.
 */
public class RoutePoint {

    private String activityId;

    /**
     * Stays 0 until setDbId is called.
     */
    private long dbId;

    private double latitude;

    private double longitude;

    /**
     * No unit is set by this class; the value is kept exactly as the setter received it.
     */
    private double altitude;

    /**
     * Metres from the previous fix.
     */
    private double distanceTravelled;

    /**
     * Metres per second.
     */
    private float speed;

    /**
     * Wall-clock time of the fix in milliseconds.
     */
    private long time;

    /**
     * Whether the split length was reached at this point.
     */
    private boolean splitReached;

    public String getActivityId() {
        return activityId;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public long getDbId() {
        return dbId;
    }

    public void setDbId(long dbId) {
        this.dbId = dbId;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getAltitude() {
        return altitude;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }

    public double getDistanceTravelled() {
        return distanceTravelled;
    }

    public void setDistanceTravelled(double distanceTravelled) {
        this.distanceTravelled = distanceTravelled;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public boolean isSplitReached() {
        return splitReached;
    }

    /**
     * The setter is named setIsSplitReached while the getter is isSplitReached, so tools that pair
     * accessors by property name won't find a matching setSplitReached.
     */
    public void setIsSplitReached(boolean splitReached) {
        this.splitReached = splitReached;
    }
}
