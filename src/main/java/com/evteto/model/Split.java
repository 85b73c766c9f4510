/*
 * Plain value holder for one split of an activity, linked to it by activityId, with its start
 * time, distance, duration, average speed, a splitInc integer and a units string. toString renders
 * every stored field on one bracketed line.
 */
package com.evteto.model;

public class Split {

    private String activityId;

    private long startTime;

    private double distance;

    private long duration;

    private double speedAvg;

    private int splitInc;

    private String units;

    public Split() {
        super();
    }

    /** paceAvg is accepted but not stored. */
    public Split(String activityId, long startTime, double distance, long duration, double paceAvg,
                 double speedAvg, int splitInc, String units) {
        // Callers must still supply a double in the paceAvg position, between duration and
        // speedAvg. Swapping those two adjacent doubles compiles without error.
        this.activityId = activityId;

        this.startTime = startTime;

        this.distance = distance;

        this.duration = duration;

        this.speedAvg = speedAvg;

        this.splitInc = splitInc;

        this.units = units;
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

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public double getSpeedAvg() {
        return speedAvg;
    }

    public void setSpeedAvg(double speedAvg) {
        this.speedAvg = speedAvg;
    }

    public int getSplitInc() {
        return splitInc;
    }

    public void setSplitInc(int splitInc) {
        this.splitInc = splitInc;
    }

    public String getUnits() {
        return units;
    }

    public void setUnits(String units) {
        this.units = units;
    }

    @Override
    public String toString() {
        // Builds the text in field order, and doubles print with a decimal point. For example,
        // activityId a1, startTime 0, distance 1000, duration 300, speedAvg 3.3, splitInc 1 and
        // units km give [activityId: a1, startTime: 0, distance: 1000.0, duration: 300, speedAvg:
        // 3.3, splitInc: 1, units: km]. A null activityId or units prints as null.
        StringBuilder rtnBld = new StringBuilder();
        rtnBld.append("[")
              .append("activityId: ").append(activityId)
              .append(", startTime: ").append(startTime)
              .append(", distance: ").append(distance)
              .append(", duration: ").append(duration)
              .append(", speedAvg: ").append(speedAvg)
              .append(", splitInc: ").append(splitInc)
              .append(", units: ").append(units)
              .append("]");

        return rtnBld.toString();
    }
}
