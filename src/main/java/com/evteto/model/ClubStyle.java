/*
 * Holds a club's look as read by Gson: four colors kept as hex strings under the keys bg23, fg23,
 * bg25 and fg25, plus an image and its source. parseColor picks one of the four by StyleColor and
 * turns it into an Android color int, falling back to white when the chosen string is null.
 */
package com.evteto.model;

import android.graphics.Color;
import android.support.annotation.ColorInt;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class ClubStyle {

    /**
     * Color.WHITE, the opaque value 0xFFFFFFFF, is returned for any absent color.
     */
    static final int NO_COLOR_DEFAULT_WHITE = Color.WHITE;

    /**
     * Each constant selects one of the four hex fields in parseColor.
     */
    public static enum StyleColor {
        TOOLBAR_COLOR,
        DRAWER_ICON_COLOR,
        PRIMARY_COLOR,
        TEXT_COLOR
    }
    /** Use this Type with Gson to read a ClubStyle from JSON. */
    static final Type TYPE = new TypeToken<ClubStyle>(){}.getType();
    private String id;
    /** Toolbar color as hex, e.g. "#2f0071". */
    @SerializedName("bg23")
    private String toolbarColorHex;
    /** Drawer icon color as hex, e.g. "#FFFFFF". */
    @SerializedName("fg23")
    private String drawerIconColorHex;
    @SerializedName("bg25")
    private String primaryColor;
    @SerializedName("fg25")
    private String textColor;
    @SerializedName("image2")
    private String image;
    @SerializedName("image2src")
    private String imageSrc;

    public ClubStyle() {
        super();
    }

    /**
     *
     * @param id
     * @param toolbarColorHex
     * @param drawerIconColorHex
     * @param primaryColor
     * @param textColor
     * @param image
     * @param imageSrc
     */
    public ClubStyle(String id, String toolbarColorHex, String drawerIconColorHex, String primaryColor, String textColor, String image, String imageSrc) {
        this.id = id;
        this.toolbarColorHex = toolbarColorHex;
        this.drawerIconColorHex = drawerIconColorHex;
        this.primaryColor = primaryColor;
        this.textColor = textColor;
        this.image = image;
        this.imageSrc = imageSrc;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getToolbarColorHex() {
        return toolbarColorHex;
    }

    public void setToolbarColorHex(String toolbarColorHex) {
        this.toolbarColorHex = toolbarColorHex;
    }

    public String getDrawerIconColorHex() {
        return drawerIconColorHex;
    }

    public void setDrawerIconColorHex(String drawerIconColorHex) {
        this.drawerIconColorHex = drawerIconColorHex;
    }

    public String getPrimaryColor() {
        return primaryColor;
    }

    public void setPrimaryColor(String primaryColor) {
        this.primaryColor = primaryColor;
    }

    public String getTextColor() {
        return textColor;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getImageSrc() {
        return imageSrc;
    }

    public void setImageSrc(String imageSrc) {
        this.imageSrc = imageSrc;
    }

    /**
     *
     * @param styleColor A color available for a club's style.
     * @return An int representing the color or white if none exists.
     */
    @ColorInt
    public int parseColor(StyleColor styleColor) {
        // Every constant has its own case, so the default branch is reached only if a new constant
        // is added without one. A null styleColor throws NullPointerException at the switch.
        switch (styleColor) {
            case TOOLBAR_COLOR:
                return getColorFromHex(getToolbarColorHex());
            case DRAWER_ICON_COLOR:
                return getColorFromHex(getDrawerIconColorHex());
            case PRIMARY_COLOR:
                return getColorFromHex(getPrimaryColor());
            case TEXT_COLOR:
                return getColorFromHex(getTextColor());
            default:
                return NO_COLOR_DEFAULT_WHITE;
        }
    }

    private int getColorFromHex(String colorHex) {
        // Only null falls back to white. Any other string goes to Color.parseColor, which throws
        // IllegalArgumentException for text it cannot read. For example, "#2f0071" has no alpha
        // digits and gives the opaque color 0xFF2F0071.
        return colorHex == null ? NO_COLOR_DEFAULT_WHITE : Color.parseColor(colorHex);
    }

    public static ClubStyle deserializeClubStyle(JsonObject jsonObject) {
        return new Gson().fromJson(jsonObject, ClubStyle.TYPE);
    }
}
