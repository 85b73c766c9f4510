/*
 * Checks how the account and profile deserializers turn server JSON into results, and what they
 * write to PrefUtils along the way. account() and profile() build a deserializer on the test
 * application and feed it parsed JSON; for account(), the request type selects which kind of reply
 * is expected. Preferences persist across calls within a test, so each check depends on what
 * earlier calls stored or left untouched.
 */
package com.evteto.serialization;

import android.app.Application;

import com.evteto.PrefUtils;
import com.evteto.model.TDApiResponse;
import com.evteto.model.UserProfile;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TDDeserializersTest {

    private static TDApiResponse account(int requestType, String json) {
        return new TDDeserializers.AccountRequestsDeserializer(RuntimeEnvironment.getApplication(), requestType)
                .deserialize(JsonParser.parseString(json), TDApiResponse.class, null);
    }

    private static UserProfile profile(String json) {
        return new TDDeserializers.ProfileDeserializer(RuntimeEnvironment.getApplication())
                .deserialize(JsonParser.parseString(json), UserProfile.class, null);
    }

    @Test
    public void accountRepliesGiveErrorFlashOrStoredSignIn() {
        Application app = RuntimeEnvironment.getApplication();
        String user = "{'success':true,'data':[{'id':7,'label':'Ann','pincode':'12345678901'}]}";

        // substring(1) drops the user JSON's opening brace, so the error fields come first in one
        // object that also has success and a user. The error still wins, and nothing is stored.
        TDApiResponse refused = account(1, "{'error':'Bad pin','errorcode':5," + user.substring(1));
        assertFalse(refused.isSuccess());
        assertEquals("Bad pin", refused.getError().getError());
        assertFalse(PrefUtils.isLoggedIn(app));

        // A type 3 reply carries only a flash text, which comes back as the success message.
        TDApiResponse reset = account(3, "{'success':true,'flash':'Mail sent.'}");
        assertTrue(reset.isSuccess());
        assertEquals("Mail sent.", reset.getSuccessMessage());

        // A success reply with an empty data list still counts as a failure and gets the generic
        // message.
        TDApiResponse empty = account(1, "{'success':true,'data':[]}");
        assertFalse(empty.isSuccess());
        assertEquals("An error has occurred. Please try again.", empty.getError().getError());
        assertFalse(PrefUtils.isLoggedIn(app));

        for (int type = 1; type <= 2; type++) {
            // Reset first, so each type has to sign in on its own; the changed label shows that
            // each sign-in overwrites the stored name.
            PrefUtils.setLoggedIn(app, false);
            assertTrue(account(type, user.replace("Ann", "Ann" + type)).isSuccess());
            assertTrue(PrefUtils.isLoggedIn(app));
            // The numeric id 7 is stored as the string "7".
            assertEquals("7", PrefUtils.getUserID(app));
            assertEquals("Ann" + type, PrefUtils.getDisplayName(app));
            assertEquals("12345678901", PrefUtils.getPinCode(app));
        }
    }

    @Test
    public void profileNeedsSuccessAndDataAndStoresStatistics() {
        Application app = RuntimeEnvironment.getApplication();
        String data = "'data':[{'label':'Ann','avatar':'http://x/a.png','created':'2020-01-02',"
                + "'activitystatisticlist':[{'range':'week','activitycount':3,'distance':'5.00'}]}]";
        // Data without success gives no profile, and neither does success without data; neither
        // case stores statistics.
        assertNull(profile("{" + data + "}"));
        assertNull(profile("{'success':true}"));
        assertEquals(0, PrefUtils.getActivityStatistics(app).size());

        UserProfile profile = profile("{'success':true," + data + "}");
        assertEquals("Ann", profile.getLabel());
        assertEquals(3, profile.getStatistics().get(0).getActivityCount());
        assertEquals("http://x/a.png", PrefUtils.getAvatar(app));
        assertEquals("2020-01-02", PrefUtils.getJoinedDate(app));
        // The distance is stored as the text 5.00, not as a number.
        assertEquals("5.00", PrefUtils.getActivityStatistics(app).get(0).getDistance());

        assertEquals(0, profile("{'success':true,'data':[{'label':'Bob'}]}").getStatistics().size());
        // A profile without a statistics list clears the statistics stored by the previous
        // profile.
        assertEquals(0, PrefUtils.getActivityStatistics(app).size());
    }
}
