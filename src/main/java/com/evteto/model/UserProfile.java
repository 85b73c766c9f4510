/*
 * Holds one user's profile as plain fields with getters and setters, filled either by Gson from
 * JSON or through the all-arguments constructor. Fields marked with @SerializedName are read from
 * and written to the all-lowercase JSON keys. The other fields use their own Java names as keys.
 * No method checks, converts or copies any value; each getter returns exactly what was last
 * stored.
 */
package com.evteto.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class UserProfile {

    /**
     * Any field the JSON leaves out keeps its Java default: 0 for approve, id and weight, and null
     * for the strings and the statistics list.
     */
    private int approve;
    private String avatar;
    private String created;
    private String description;
    private long id;
    private String label;
    /**
     * The annotations tie the unit fields to fixed lowercase keys such as unitelevation, so
     * renaming one of these Java fields does not change the JSON key. Renaming an unannotated
     * field above does change its key.
     */
    @SerializedName("unitelevation") private String unitElevation;
    @SerializedName("unitfrequency") private String unitFrequency;
    @SerializedName("unitheight") private String unitHeight;
    @SerializedName("unitlength") private String unitLength;
    @SerializedName("unitmass") private String unitMass;
    @SerializedName("unitpace") private String unitPace;
    @SerializedName("unitpower") private String unitPower;
    @SerializedName("unitspeed") private String unitSpeed;
    @SerializedName("unittemperature") private String unitTemperature;
    @SerializedName("unittime") private String unitTime;
    /**
     * Held as a whole number. Unlike the other numeric fields it has no annotation, so its JSON
     * key is the field name itself.
     */
    private long weight;
    /**
     * Keeps the very list object it was handed: neither the constructor nor the setter copies it,
     * so later changes made by the caller show up here.
     */
    private ArrayList<ActivityStatistic> statistics;

    /**
     * Needed by Gson and by callers that fill the object through setters; every field starts at
     * its default.
     */
    public UserProfile() {
    }

    /**
     * Assigns each argument to the field of the same name, in declaration order. Ten of the
     * parameters are Strings in a row, so swapping two unit arguments still compiles and silently
     * stores them in the wrong fields.
     */
    public UserProfile(int approve, String avatar, String created,
                       String description, long id, String label,
                       String unitElevation, String unitFrequency, String unitHeight,
                       String unitLength, String unitMass, String unitPace,
                       String unitPower, String unitSpeed, String unitTemperature,
                       String unitTime, long weight,
                       ArrayList<ActivityStatistic> statistics) {
        this.approve = approve;
        this.avatar = avatar;
        this.created = created;
        this.description = description;
        this.id = id;
        this.label = label;
        this.unitElevation = unitElevation;
        this.unitFrequency = unitFrequency;
        this.unitHeight = unitHeight;
        this.unitLength = unitLength;
        this.unitMass = unitMass;
        this.unitPace = unitPace;
        this.unitPower = unitPower;
        this.unitSpeed = unitSpeed;
        this.unitTemperature = unitTemperature;
        this.unitTime = unitTime;
        this.weight = weight;
        this.statistics = statistics;
    }

    public int getApprove() {
        return approve;
    }

    public void setApprove(int approve) {
        this.approve = approve;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getUnitElevation() {
        return unitElevation;
    }

    public void setUnitElevation(String unitElevation) {
        this.unitElevation = unitElevation;
    }

    public String getUnitFrequency() {
        return unitFrequency;
    }

    public void setUnitFrequency(String unitFrequency) {
        this.unitFrequency = unitFrequency;
    }

    public String getUnitHeight() {
        return unitHeight;
    }

    public void setUnitHeight(String unitHeight) {
        this.unitHeight = unitHeight;
    }

    public String getUnitLength() {
        return unitLength;
    }

    public void setUnitLength(String unitLength) {
        this.unitLength = unitLength;
    }

    public String getUnitMass() {
        return unitMass;
    }

    public void setUnitMass(String unitMass) {
        this.unitMass = unitMass;
    }

    public String getUnitPace() {
        return unitPace;
    }

    public void setUnitPace(String unitPace) {
        this.unitPace = unitPace;
    }

    public String getUnitPower() {
        return unitPower;
    }

    public void setUnitPower(String unitPower) {
        this.unitPower = unitPower;
    }

    public String getUnitSpeed() {
        return unitSpeed;
    }

    public void setUnitSpeed(String unitSpeed) {
        this.unitSpeed = unitSpeed;
    }

    public String getUnitTemperature() {
        return unitTemperature;
    }

    public void setUnitTemperature(String unitTemperature) {
        this.unitTemperature = unitTemperature;
    }

    public String getUnitTime() {
        return unitTime;
    }

    public void setUnitTime(String unitTime) {
        this.unitTime = unitTime;
    }

    public long getWeight() {
        return weight;
    }

    public void setWeight(long weight) {
        this.weight = weight;
    }

    /**
     * Returns the stored list itself, which may be null, so adding to it changes this profile's
     * statistics.
     */
    public ArrayList<ActivityStatistic> getStatistics() {
        return statistics;
    }

    public void setStatistics(ArrayList<ActivityStatistic> statistics) {
        this.statistics = statistics;
    }
}
