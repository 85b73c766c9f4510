/*
 * Plain value holder for one entry of an activity history: an activity id, its start time, total
 * time in seconds, total distance in meters, the sport, and whether it has been uploaded. It has
 * no JSON annotations and no logic beyond getters and setters.
 */
package com.evteto.model;

public class HistoryItem {

    private String activityId;

    private long startTime;

    private long totalTimeInSeconds;

    private double totalDistanceInMeters;

    private String sport;

    /**
     * False by default when an instance is built with the no-argument constructor.
     */
    private boolean uploaded;


    public HistoryItem() {
        super();
    }

    /**
     * Assigns all six fields in parameter order. startTime and totalTimeInSeconds are both longs,
     * so passing them swapped still compiles.
     */
    public HistoryItem(String activityId, long startTime, long totalTimeInSeconds, double totalDistanceInMeters, String sport, boolean uploaded) {
        this.activityId = activityId;

        this.startTime = startTime;

        this.totalTimeInSeconds = totalTimeInSeconds;

        this.totalDistanceInMeters = totalDistanceInMeters;

        this.sport = sport;

        this.uploaded = uploaded;
    }

    public String getActivityId() {
        return activityId;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getTotalTimeInSeconds() {
        return totalTimeInSeconds;
    }

    public void setTotalTimeInSeconds(long totalTimeInSeconds) {
        this.totalTimeInSeconds = totalTimeInSeconds;
    }

    public double getTotalDistanceInMeters() {
        return totalDistanceInMeters;
    }

    public void setTotalDistanceInMeters(double totalDistanceInMeters) {
        this.totalDistanceInMeters = totalDistanceInMeters;
    }

    public String getSport() {
        return sport;
    }

    public void setSport(String sport) {
        this.sport = sport;
    }

    public boolean isUploaded() {
        return uploaded;
    }

    public void setUploaded(boolean uploaded) {
        this.uploaded = uploaded;
    }
}
