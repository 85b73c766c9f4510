package com.evteto.io;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.evteto.EvteToApplication;
import com.evteto.PrefUtils;
import com.evteto.model.TDApiResponse;
import com.evteto.model.UserProfile;
import com.evteto.serialization.TDDeserializers;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.converter.GsonConverter;
import retrofit.mime.TypedFile;

/**
 * Calls the diary server through EvteToAPI. Account replies are turned into TDApiResponse by
 * TDDeserializers.AccountRequestsDeserializer, which also stores the signed-in user's details.
 */
public class TDApiClient {
    private static final String TAG = TDApiClient.class.getSimpleName();

    /**
     * The app key sent as the "api" value.
     */
    private static final String API_KEY = "evteto-android-app-key";

    /**
     * Goal asked of the server after a network switch.
     */
    private static final String SWAP_NETWORK_GOAL = "profile";

    // Request types understood by AccountRequestsDeserializer
    public static final int REQUEST_NONE = -1;
    public static final int REQUEST_SIGN_IN = 1;
    public static final int REQUEST_REGISTER = 2;
    public static final int REQUEST_RESET_PASSWORD = 3;

    /**
     * Builds the API on the stored server address, with a Gson that reads account replies for the
     * given request type and profile replies.
     */
    private static EvteToAPI api(final Context context, final int requestType) {
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(TDApiResponse.class, new TDDeserializers.AccountRequestsDeserializer(context, requestType))
                .registerTypeAdapter(UserProfile.class, new TDDeserializers.ProfileDeserializer(context))
                .create();

        return new RestAdapter.Builder()
                .setEndpoint(PrefUtils.getServerAddress(context))
                .setConverter(new GsonConverter(gson))
                .build()
                .create(EvteToAPI.class);
    }

    public static void login(final Context context, final String email, final String password, final Callback<TDApiResponse> cb) {
        api(context, REQUEST_SIGN_IN).loginUsernameAndPassword(email, password, cb);
    }

    public static void login(final Context context, final String pin, final Callback<TDApiResponse> cb) {
        api(context, REQUEST_SIGN_IN).loginSingleSignOn(pin, cb);
    }

    public static void clubLogin(final Context context, final String network, final String email, final String password, final Callback<TDApiResponse> cb) {
        api(context, REQUEST_SIGN_IN).clubLoginUsernameAndPassword(network, email, password, cb);
    }

    public static void register(final Context context, final String email, final String password, final String label, final Callback<TDApiResponse> cb) {
        api(context, REQUEST_REGISTER).register(email, password, label, cb);
    }

    public static void resetPassword(final Context context, final String email, final Callback<TDApiResponse> cb) {
        api(context, REQUEST_RESET_PASSWORD).resetPassword(email, cb);
    }

    /**
     * Moves the signed-in user from the current network to the new one.
     */
    public static void swapNetwork(final Context context, final String currentNetwork, final String newNetwork, final Callback<TDApiResponse> cb) {
        Crashlytics.getInstance().core.log(Log.INFO, TAG, "swapNetwork(): from " + currentNetwork + " to " + newNetwork);
        api(context, REQUEST_SIGN_IN).swapNetwork(API_KEY, newNetwork, SWAP_NETWORK_GOAL, PrefUtils.getPinCode(context), cb);
    }

    public static void profileView(final Context context, final Callback<UserProfile> cb) {
        api(context, REQUEST_NONE).profileView(API_KEY, PrefUtils.getPinCode(context), cb);
    }

    public static void uploadActivity(final Context context, final TypedFile typedFile, final Callback<JsonObject> cb) {
        api(context, REQUEST_NONE).uploadActivity(API_KEY, PrefUtils.getPinCode(context), typedFile, cb);
    }

    public static void activityImport(final Context context, final String uploadId, final Callback<JsonObject> cb) {
        api(context, REQUEST_NONE).activityImport(API_KEY, PrefUtils.getPinCode(context), uploadId, cb);
    }

    /**
     * Asks for one network's visuals, on the server address stored in the application's
     * preferences.
     */
    public static void getVisualsForNetwork(final String network, final Callback<JsonObject> cb) {
        api(EvteToApplication.getAppContext(), REQUEST_NONE).visualsForNetwork(API_KEY, network, cb);
    }
}
