/*
 * Declares the HTTP calls the app makes to its web service as a Retrofit interface, so the library
 * builds each request from the annotations and hands the converted response to the Callback
 * asynchronously instead of returning it. Three methods post to the same /login path and differ
 * only in what they send: email and password with or without a net query, or a pin alone. Calls
 * made after login pass api and pincode as query parameters. Authentication replies come back as
 * TDApiResponse, the profile as UserProfile, and the rest as raw JsonObject for the caller to
 * unpack.
 */
package com.evteto.io;

import com.google.gson.JsonObject;
import com.evteto.model.TDApiResponse;
import com.evteto.model.UserProfile;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.http.Query;
import retrofit.mime.TypedFile;

public interface EvteToAPI {
    /**
     *
     * @param networkAbbreviation
     * @param email
     * @param password
     *
     * Logs in to a single club network.
     */
    @FormUrlEncoded
    @POST("/login")
    void clubLoginUsernameAndPassword(@Query("net") String networkAbbreviation,
                                      @Field("email") String email,
                                      @Field("password") String password,
                                      Callback<TDApiResponse> cb);

    /**
     *
     * @param email
     * @param password
     *
     * Logs in without a club network.
     */
    @FormUrlEncoded
    @POST("/login")
    void loginUsernameAndPassword(@Field("email") String email,
                      @Field("password") String password,
                      Callback<TDApiResponse> cb);

    /**
     * Sends only the pin as a form field, with no email, password or net, to the same path as the
     * password logins.
     */
    @FormUrlEncoded
    @POST("/login")
    void loginSingleSignOn(@Field("pin") String pin,
                           Callback<TDApiResponse> cb);

    /**
     *
     * @param api
     * @param networkAbbreviation
     * @param goal Get what type of goal.
     * @param pincode
     */
    @GET("/switch")
    void swapNetwork(@Query("api") String api,
                     @Query("net") String networkAbbreviation,
                     @Query("next") String goal,
                     @Query("pincode") String pincode,
                     Callback<TDApiResponse> cb);

    /**
     *
     * @param email
     * @param password
     * @param label
     * Create new account.
     */
    @FormUrlEncoded
    @POST("/register")
    void register(@Field("email") String email,
                  @Field("password") String password,
                  @Field("label") String label,
                  Callback<TDApiResponse> cb);

    /**
     *
     * @param email
     *
     * Submits a password reset request.
     */
    @FormUrlEncoded
    @POST("/resetpassword")
    void resetPassword(@Field("email") String email,
                       Callback<TDApiResponse> cb);

    /**
     * Takes all its input in the URL query string and sends no form fields; the reply is left as a
     * raw JsonObject.
     */
    @POST("/activityimport")
    void activityImport(@Query("api") String api,
                        @Query("pincode") String pincode,
                        @Query("id") String id,
                        Callback<JsonObject> cb);

    /**
     * Sends the file as a multipart part named uploadfile, with api and pincode in the query
     * string.
     */
    @Multipart
    @POST("/upload")
    void uploadActivity(@Query("api") String api,
                        @Query("pincode") String pincode,
                        @Part("uploadfile") TypedFile typedFile,
                        Callback<JsonObject> cb);

    @POST("/profileview")
    void profileView(@Query("api") String api,
                     @Query("pincode") String pincode,
                     Callback<UserProfile> cb);

    /**
     * Keyed by email alone, with no api or pincode, unlike the other calls that read account data.
     */
    @GET("/profilelist")
    void listProfile(@Query("email") String email,
                     Callback<JsonObject> cb);

    @GET("/info")
    void visualsForNetwork(@Query("api") String api,
                           @Query("net") String networkAbbreviation,
                           Callback<JsonObject> cb);

}
