/*
 * Holds a user's activity totals as read from JSON by Gson, pairing each figure with its unit
 * label. Counts are longs, while duration, speed, distance and pace are kept as strings, so they
 * are shown as received rather than calculated. Fields with @SerializedName map to all-lowercase
 * JSON keys. The rest (duration, speed, distance, pace, range) use their own field names as keys.
 */
package com.evteto.model;

import com.google.gson.annotations.SerializedName;

public class ActivityStatistic {

    /**
     * Read from the activitycount key; if the key is missing, the field keeps 0, the default for
     * long.
     */
    @SerializedName("activitycount")
    private long activityCount;

    private String duration;

    private String speed;

    private String distance;

    private String pace;

    @SerializedName("followcount")
    private long followCount;

    @SerializedName("leadercount")
    private long leaderCount;

    /**
     * Each label names the unit of its matching value; for example activityCountUnitLabel goes
     * with activityCount and speedUnitLabel with speed.
     */
    @SerializedName("activitycountunitlabel")
    private String activityCountUnitLabel;

    @SerializedName("durationunitlabel")
    private String durationUnitLabel;

    @SerializedName("speedunitlabel")
    private String speedUnitLabel;

    @SerializedName("distanceunitlabel")
    private String distanceUnitLabel;

    @SerializedName("paceunitlabel")
    private String paceUnitLabel;

    @SerializedName("followcountunitlabel")
    private String followCountUnitLabel;

    @SerializedName("leadercountunitlabel")
    private String leaderCountUnitLabel;

    /**
     * Has no annotation, so it maps to the JSON key range.
     */
    private String range;

    /**
     * Gson calls this no-argument constructor when it exists, so every field starts at its default
     * before the keys present in the JSON are filled in.
     */
    public ActivityStatistic() {
        super();
    }

    /**
     * Assigns all fifteen fields in parameter order. Runs of adjacent parameters share the type
     * String or long, so swapping two of them still compiles and silently stores values in the
     * wrong fields.
     */
    public ActivityStatistic(long activityCount, String duration, String speed, String distance,
                             String pace, long followCount, long leaderCount, String activityCountUnitLabel,
                             String durationUnitLabel, String speedUnitLabel, String distanceUnitLabel,
                             String paceUnitLabel, String followCountUnitLabel,
                             String leaderCountUnitLabel, String range) {
        this.activityCount = activityCount;
        this.duration = duration;
        this.speed = speed;
        this.distance = distance;
        this.pace = pace;
        this.followCount = followCount;
        this.leaderCount = leaderCount;
        this.activityCountUnitLabel = activityCountUnitLabel;
        this.durationUnitLabel = durationUnitLabel;
        this.speedUnitLabel = speedUnitLabel;
        this.distanceUnitLabel = distanceUnitLabel;
        this.paceUnitLabel = paceUnitLabel;
        this.followCountUnitLabel = followCountUnitLabel;
        this.leaderCountUnitLabel = leaderCountUnitLabel;
        this.range = range;
    }

    public long getActivityCount() {
        return activityCount;
    }

    public void setActivityCount(long activityCount) {
        this.activityCount = activityCount;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getSpeed() {
        return speed;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getPace() {
        return pace;
    }

    public void setPace(String pace) {
        this.pace = pace;
    }

    public long getFollowCount() {
        return followCount;
    }

    public void setFollowCount(long followCount) {
        this.followCount = followCount;
    }

    public long getLeaderCount() {
        return leaderCount;
    }

    public void setLeaderCount(long leaderCount) {
        this.leaderCount = leaderCount;
    }

    public String getActivityCountUnitLabel() {
        return activityCountUnitLabel;
    }

    public void setActivityCountUnitLabel(String activityCountUnitLabel) {
        this.activityCountUnitLabel = activityCountUnitLabel;
    }

    public String getDurationUnitLabel() {
        return durationUnitLabel;
    }

    public void setDurationUnitLabel(String durationUnitLabel) {
        this.durationUnitLabel = durationUnitLabel;
    }

    public String getSpeedUnitLabel() {
        return speedUnitLabel;
    }

    public void setSpeedUnitLabel(String speedUnitLabel) {
        this.speedUnitLabel = speedUnitLabel;
    }

    public String getDistanceUnitLabel() {
        return distanceUnitLabel;
    }

    public void setDistanceUnitLabel(String distanceUnitLabel) {
        this.distanceUnitLabel = distanceUnitLabel;
    }

    public String getPaceUnitLabel() {
        return paceUnitLabel;
    }

    public void setPaceUnitLabel(String paceUnitLabel) {
        this.paceUnitLabel = paceUnitLabel;
    }

    public String getFollowCountUnitLabel() {
        return followCountUnitLabel;
    }

    public void setFollowCountUnitLabel(String followCountUnitLabel) {
        this.followCountUnitLabel = followCountUnitLabel;
    }

    public String getLeaderCountUnitLabel() {
        return leaderCountUnitLabel;
    }

    public void setLeaderCountUnitLabel(String leaderCountUnitLabel) {
        this.leaderCountUnitLabel = leaderCountUnitLabel;
    }

    public String getRange() {
        return range;
    }

    public void setRange(String range) {
        this.range = range;
    }
}
