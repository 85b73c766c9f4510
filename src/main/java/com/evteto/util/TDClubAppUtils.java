/*
 * Static helpers for club branding and a private on-device image cache. The color and drawable
 * getters resolve fixed app resources through ContextCompat, and several branding queries return
 * constants. getClub and getClubStyle lazily cache the current club and its style in two static
 * fields. resetClubStyle clears those fields so that the next read reloads them from ClubDAO. The
 * three image methods map a url and networkID to the same file in the app-private images
 * directory, so an image saved by one can be found and read by the others.
 */
package com.evteto.util;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.v4.content.ContextCompat;

import com.evteto.R;
import com.evteto.model.ClubItem;
import com.evteto.model.ClubStyle;
import com.evteto.provider.ClubDAO;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class TDClubAppUtils {

    /**
     * Shared lazy caches where null means not loaded or no club, so while no club exists every
     * call asks ClubDAO again.
     */
    private static ClubItem sClub;
    private static ClubStyle sStyle;

    @ColorInt
    public static int getPrimaryColor(Context context) {
        return ContextCompat.getColor(context, R.color.primary);
    }

    @ColorInt
    public static int getToolbarColor(Context context) {
        return ContextCompat.getColor(context, R.color.toolbar_bg_color);
    }

    @ColorInt
    public static int getDrawerIconColor(Context context) {
        return ContextCompat.getColor(context, R.color.drawer_icon_color);
    }

    /**
     * Resolves the same color resource as getDrawerIconColor.
     */
    @ColorInt
    public static int getTextColor(Context context) {
        return ContextCompat.getColor(context, R.color.drawer_icon_color);
    }

    public static Drawable getDrawerIcon(Context context) {
        Drawable d = ContextCompat.getDrawable(context, R.drawable.ic_drawer);
        // SRC_IN keeps the icon's alpha shape and replaces its colors with the drawer icon color.
        d.setColorFilter(getDrawerIconColor(context), PorterDuff.Mode.SRC_IN);
        return d;
    }

    public static String getToolbarLogoURL() {
        return null;
    }

    public static String getClubName() {
        return "";
    }

    public static boolean toolbarHasImage() {
        return false;
    }

    public static boolean useDefault() {
        return true;
    }

    /**
     * Asks ClubDAO on every call instead of reading the sClub cache, so the result holds even
     * before resetClubStyle runs.
     */
    public static boolean clubSelected() {
        return new ClubDAO().getCurrentClub() != null;
    }

    private static ClubItem getClub() {
        if (sClub == null) {
            sClub = new ClubDAO().getCurrentClub();
        }

        return sClub;
    }

    private static ClubStyle getClubStyle() {
        if (sStyle == null) {
            // Goes through getClub so the club is cached too, and the result stays null while no
            // current club exists.
            sClub = getClub();
            if (sClub != null) {
                sStyle = sClub.getStyle();
            }
        }

        return sStyle;
    }

    public static void resetClubStyle() {
        sStyle = null;
        sClub = null;
    }

    public static void saveImageToInternalStorage(Context context, Bitmap bmp, String url, String networkID)
            throws IOException {
        // The extension runs from the last dot to the end: img/logo.png with networkID 42 gives
        // .png and the name 42.png, while cdn/v1.2/logo gives .2/logo, which is dropped, giving
        // 42. A url with no dot makes lastIndexOf return -1 and substring throw. The read and
        // exists methods repeat this rule, and all three must stay identical.
        String ext = url.substring(url.lastIndexOf("."), url.length());
        if (ext.contains("/")) ext = ""; // the dot was in the host or a folder, not the file name
        String filename = networkID + ext;

        ContextWrapper cw = new ContextWrapper(context);
        // getDir creates the private images directory on first use.
        File directory = cw.getDir("images", Context.MODE_PRIVATE);

        File imagePath = new File(directory, filename);
        FileOutputStream fos = new FileOutputStream(imagePath);
        // Use the compress method on the BitMap object to write image to the OutputStream
        bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);

        // PNG is lossless, so quality 100 has no effect; an existing file with the same name is
        // overwritten.
        fos.flush();
        fos.close();
    }

    public static Bitmap getImageFromInternalStorage(Context context, String url, String networkID)
            throws FileNotFoundException {
        String ext = url.substring(url.lastIndexOf("."), url.length());
        if (ext.contains("/")) ext = "";
        String filename = networkID + ext;

        ContextWrapper cw = new ContextWrapper(context);
        File directory = cw.getDir("images", Context.MODE_PRIVATE);
        File imagePath = new File(directory, filename);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // Throws FileNotFoundException when no file was saved under this url and networkID. The
        // options object is built but not passed to decodeStream. The stream is closed after.
        FileInputStream in = new FileInputStream(imagePath);
        try {
            // decodeStream returns null rather than throwing when the bytes are not a decodable
            // image.
            return BitmapFactory.decodeStream(in);
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                // the bitmap has already been read
            }
        }
    }

    /**
     * Lets callers avoid the FileNotFoundException from getImageFromInternalStorage, but it still
     * throws on a url with no dot.
     */
    public static boolean fileExistsInInternalStorage(Context context, String url, String networkID) {
        String ext = url.substring(url.lastIndexOf("."), url.length());
        if (ext.contains("/")) ext = "";
        String filename = networkID + ext;

        ContextWrapper cw = new ContextWrapper(context);
        File directory = cw.getDir("images", Context.MODE_PRIVATE);
        File imagePath = new File(directory, filename);

        return imagePath.exists();
    }

    public static boolean showClubListOption() {
        return false;
    }
}
