/*
 * Gson deserializers for the API's JSON envelopes. Each one builds its result and also writes
 * selected fields into PrefUtils preferences, which is why both take a Context at construction.
 * The profile deserializer maps the first element of "data" to a UserProfile and attaches its
 * statistics list. The account deserializer picks its branch from the request type fixed at
 * construction: an API error, a password-reset message, or sign-in and register credentials that
 * are persisted along with the logged-in flag. Every other shape becomes a generic failure
 * response.
 */
package com.evteto.serialization;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.evteto.PrefUtils;
import com.evteto.io.TDApiClient;
import com.evteto.model.ActivityStatistic;
import com.evteto.model.TDApiError;
import com.evteto.model.TDApiResponse;
import com.evteto.model.UserProfile;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class TDDeserializers {

	/**
	 * Deserializes the user profile response
	 */
	public static class ProfileDeserializer implements JsonDeserializer<UserProfile> {
		/**
		 * Used only for the PrefUtils writes made after a successful parse.
		 */
		private Context context;

		public ProfileDeserializer(final Context context) {
			this.context = context;
		}

		@Override
		public UserProfile deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext ctx)
		throws JsonParseException {
			// getAsJsonObject throws IllegalStateException when the root element is not a JSON
			// object.
			final JsonObject jsonObject = json.getAsJsonObject();

			// Both keys only have to be present; the value of "success" is never inspected.
			if(jsonObject.has("success") && jsonObject.has("data")) {
				final JsonArray dataArray = jsonObject.getAsJsonArray("data");
				if(dataArray != null && dataArray.size() > 0) {
					final JsonObject dataObject = dataArray.get(0).getAsJsonObject();
					// A fresh Gson with no registered adapters maps the nested objects field by
					// field. If this class is registered for UserProfile, using ctx here would
					// call this deserializer again.
					final Gson gson = new Gson();

					UserProfile userProfile = gson.fromJson(dataObject, UserProfile.class);

					// When "activitystatisticlist" is missing, an empty list is still set and
					// stored, so the statistics are never left null by this path.
					ArrayList<ActivityStatistic> activityStatisticList = new ArrayList<>();

					if(dataObject.has("activitystatisticlist")) {
						final JsonArray statisticsArray = dataObject.get("activitystatisticlist").getAsJsonArray();

						for(int i = 0; i < statisticsArray.size(); i++) {
							final JsonObject activityStatisticJsonObject = statisticsArray.get(i).getAsJsonObject();

							activityStatisticList.add(gson.fromJson(activityStatisticJsonObject, ActivityStatistic.class));
						}
					}

					userProfile.setStatistics(activityStatisticList);

					// Preferences are overwritten on every successful parse, before the profile is
					// returned.
					PrefUtils.setAvatar(context, userProfile.getAvatar());
					PrefUtils.setActivityStatistics(context, activityStatisticList);
					PrefUtils.setJoinedDate(context, userProfile.getCreated());

					return userProfile;
				}
			}

			// if we are here, then there has been an error
			return null;
		}
	}

	/**
	 * Handles account requests
	 */
	public static class AccountRequestsDeserializer implements JsonDeserializer<TDApiResponse> {
		private Context context;
		/**
		 * Overwritten by the constructor. Any value other than the reset, register or sign-in
		 * types sends a "success" body to the generic error below.
		 */
		private int requestType = TDApiClient.REQUEST_NONE;

		public AccountRequestsDeserializer(final Context context, final int requestType) {
			this.context = context;
			this.requestType = requestType;
		}

		@Override
		public TDApiResponse deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext ctx)
		throws JsonParseException {
			final JsonObject jsonObject = json.getAsJsonObject();

			// "error" is checked before "success", so a body carrying both keys is treated as a
			// failure, with the whole root mapped into TDApiError.
			if(jsonObject.has("error")) {
				final Gson gson = new Gson();
				TDApiError apiError = gson.fromJson(json, TDApiError.class);
				return new TDApiResponse(false, apiError);
			}
			else if(jsonObject.has("success")) {
				// A password reset needs only the "flash" message; a missing "flash" key makes get
				// return null and the call throws.
				if(requestType == TDApiClient.REQUEST_RESET_PASSWORD) {
					return new TDApiResponse(true, jsonObject.get("flash").getAsString(), null);
				}
				else if(requestType == TDApiClient.REQUEST_REGISTER || requestType == TDApiClient.REQUEST_SIGN_IN) {
					// Sign-in and register expect a non-empty "data" array carrying id, label and
					// pincode; an empty array falls through to the generic error below.
					final JsonArray dataArray = jsonObject.getAsJsonArray("data");
					if(dataArray.size() > 0) {
						final JsonObject dataObject = dataArray.get(0).getAsJsonObject();
						// The three values are stored before the logged-in flag, so the flag is
						// set last.
						PrefUtils.setUserID(context, dataObject.get("id").getAsString());
						PrefUtils.setDisplayName(context, dataObject.get("label").getAsString());
						PrefUtils.setPinCode(context, dataObject.get("pincode").getAsString());
						PrefUtils.setLoggedIn(context, true);

						// The response carries no payload; the stored identity is reachable only
						// through PrefUtils.
						return new TDApiResponse(true, null);
					}
				}
			}

			// if we are here, then there has been an error
			TDApiError error = new TDApiError("An error has occurred. Please try again.", -1, -1);
			return new TDApiResponse(false, error);
		}
	}
}
