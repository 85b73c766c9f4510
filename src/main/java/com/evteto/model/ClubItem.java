/*
 * Describes one club network entry as read by Gson, including its nested ClubStyle and a value
 * read from the google key. deserializeClubs turns a JSON array of such objects into a list.
 */
package com.evteto.model;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class ClubItem {

    private long id;

    private String created;

    private String network;

    @SerializedName("networklabel")
    private String networkLabel;

    @SerializedName("networkcreated")
    private String networkCreated;

    /**
     * Gson fills this from a nested JSON object. The five-argument constructor leaves it null, and
     * leaves googleAnalytics null too.
     */
    private ClubStyle style;

    @SerializedName("google")
    private String googleAnalytics;

    public ClubItem() {
        super();
    }

    public ClubItem(long id, String created, String network, String networkLabel,
                    String networkCreated) {
        this.id = id;
        this.created = created;
        this.network = network;
        this.networkLabel = networkLabel;
        this.networkCreated = networkCreated;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public String getNetwork() {
        return network;
    }

    public void setNetwork(String network) {
        this.network = network;
    }

    public String getNetworkLabel() {
        return networkLabel;
    }

    public void setNetworkLabel(String networkLabel) {
        this.networkLabel = networkLabel;
    }

    public String getNetworkCreated() {
        return networkCreated;
    }

    public void setNetworkCreated(String networkCreated) {
        this.networkCreated = networkCreated;
    }

    public ClubStyle getStyle() {
        return style;
    }

    public void setStyle(ClubStyle style) {
        this.style = style;
    }

    public String getGoogleAnalytics() {
        return googleAnalytics;
    }

    public void setGoogleAnalytics(String googleAnalytics) {
        this.googleAnalytics = googleAnalytics;
    }

    public static ArrayList<ClubItem> deserializeClubs(JsonArray jsonArray) {
        // The anonymous TypeToken subclass keeps the element type ArrayList<ClubItem>, which
        // ArrayList.class alone would lose to erasure, so Gson builds each element as a ClubItem
        // rather than a generic map. An empty array gives an empty list.
        Type collectionType = new TypeToken<ArrayList<ClubItem>>(){}.getType();
        return  new Gson().fromJson(jsonArray, collectionType);
    }
}
