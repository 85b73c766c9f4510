/*
 * Plain value holder for one recorded activity: a numeric _id alongside the string activityID, the
 * owning userId, sport, start and end times, totals for distance and time, average pace and speed,
 * and finished and uploaded flags. It has no JSON annotations and no logic beyond accessors and a
 * toString for logging.
 */
package com.evteto.model;

public class TDActivity {

    /**
     * A numeric identifier kept separate from activityID; toString leaves it out.
     */
    private long _id;

    private String activityID;

    private long startedTime;

    private String sport;

    private String userId;

    private long endTime;

    /**
     * This flag and uploaded both default to false with the no-argument constructor.
     */
    private boolean finished;

    private boolean uploaded;

    private double totalDistance;

    private double avgPace;

    private double avgSpeed;

    /**
     * Stored on its own; nothing here derives it from startedTime and endTime.
     */
    private long totalTime;

    public TDActivity() {
        super();
    }

    /**
     * Assigns all twelve fields in parameter order. startedTime, endTime and totalTime are all
     * longs, and totalDistance, avgPace and avgSpeed are all doubles, so swapping two arguments of
     * the same type compiles without error.
     */
    public TDActivity(long _id, String activityID, long startedTime, String sport, String userId, long endTime, boolean finished, boolean uploaded, double totalDistance, double avgPace, double avgSpeed, long totalTime) {
        this._id = _id;

        this.activityID = activityID;

        this.startedTime = startedTime;

        this.sport = sport;

        this.userId = userId;

        this.endTime = endTime;

        this.finished = finished;

        this.uploaded = uploaded;

        this.totalDistance = totalDistance;

        this.avgPace = avgPace;

        this.avgSpeed = avgSpeed;

        this.totalTime = totalTime;
    }

    public long get_id() {
        return _id;
    }

    public void set_id(long _id) {
        this._id = _id;
    }

    public String getActivityID() {
        return activityID;
    }

    public void setActivityID(String activityID) {
        this.activityID = activityID;
    }

    public long getStartedTime() {
        return startedTime;
    }

    public void setStartedTime(long startedTime) {
        this.startedTime = startedTime;
    }

    public String getSport() {
        return sport;
    }

    public void setSport(String sport) {
        this.sport = sport;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public boolean isFinished() {
        return finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public boolean isUploaded() {
        return uploaded;
    }

    public void setUploaded(boolean uploaded) {
        this.uploaded = uploaded;
    }

    public double getTotalDistance() {
        return totalDistance;
    }

    public void setTotalDistance(double totalDistance) {
        this.totalDistance = totalDistance;
    }

    public double getAvgPace() {
        return avgPace;
    }

    public void setAvgPace(double avgPace) {
        this.avgPace = avgPace;
    }

    public double getAvgSpeed() {
        return avgSpeed;
    }

    public void setAvgSpeed(double avgSpeed) {
        this.avgSpeed = avgSpeed;
    }

    public long getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(long totalTime) {
        this.totalTime = totalTime;
    }

    @Override
    public String toString() {
        // Lists every field except _id in declaration order, giving output such as [activityID:
        // a1, startedTime: 0, sport: run, userId: u1, endTime: 60, finished: true, uploaded:
        // false, totalDistance: 200.0, avgPace: 5.0, avgSpeed: 3.3, totalTime: 60].
        StringBuilder rtnBld = new StringBuilder();
        rtnBld.append("[")
              .append("activityID: ").append(activityID)
              .append(", startedTime: ").append(startedTime)
              .append(", sport: ").append(sport)
              .append(", userId: ").append(userId)
              .append(", endTime: ").append(endTime)
              .append(", finished: ").append(finished)
              .append(", uploaded: ").append(uploaded)
              .append(", totalDistance: ").append(totalDistance)
              .append(", avgPace: ").append(avgPace)
              .append(", avgSpeed: ").append(avgSpeed)
              .append(", totalTime: ").append(totalTime)
              .append(']');

        return rtnBld.toString();
    }
}
