/*
 * Checks the fields a signed ReportPayload serializes to and the token it carries. These cover the
 * values from GameSDK.init, the stored user, parent and AB test settings, and the HMAC recipe the
 * token follows. Each test starts the SDK afresh and reads the same @Expose-only JSON that the
 * payment code sends.
 */
package com.milefen.gaming.toolbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.milefen.gaming.GameSDK;
import com.milefen.gaming.SdkConstants;
import com.milefen.gaming.service.LocalConfigManager;
import com.milefen.gaming.utils.SignUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReportPayloadTest {

    private Activity activity;

    @Before
    public void startSdk() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        GameSDK.init(activity, "app-key-1", "google", false);
    }

    /**
     * The same preferences file LocalConfigManager reads, so values written here show up in the
     * next payload.
     */
    private SharedPreferences config() {
        return GameSDK.getMainContext().getSharedPreferences(LocalConfigManager.PREFS_NAME, Context.MODE_PRIVATE);
    }

    private JsonObject signedJson() {
        ReportPayload payload = new ReportPayload(activity);
        payload.sign();
        String json = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(payload);
        return JsonParser.parseString(json).getAsJsonObject();
    }

    @Test
    public void signedPayloadCarriesStartValuesAndMatchingToken() {
        JsonObject json = signedJson();

        assertEquals("app-key-1", json.get("ak").getAsString());
        assertEquals("google", json.get("channel").getAsString());
        assertEquals(activity.getPackageName(), json.get("pkg").getAsString());
        assertEquals("android", json.get("platform").getAsString());
        assertTrue(json.get("is").getAsBoolean());
        assertFalse(json.has("uid"));
        assertFalse(json.has("multiple"));
        String deviceId = json.get("yldid").getAsString();
        assertEquals("the device id is kept", deviceId, signedJson().get("yldid").getAsString());

        // The token input is app key, timestamp, user id and device id, joined with no separator.
        // With no stored user id, the user id slot is formatted as the text null.
        String signed = String.format("%s%s%s%s", "app-key-1", json.get("ts").getAsLong(), null, deviceId);
        // The key is SdkConstants.SIGN_KEY, read back as a String.
        assertEquals(SignUtils.sign(signed, new String(SdkConstants.SIGN_KEY)), json.get("token").getAsString());
    }

    @Test
    public void storedUserAndParentIdsOnlyCountWhenPositive() {
        // A stored 0 counts as absent for both ids, so neither uid nor puid is sent.
        config().edit().putInt("re_user_id", 0).putLong("parent_user_id", 0).commit();
        JsonObject json = signedJson();
        assertFalse(json.has("uid"));
        assertFalse(json.has("puid"));

        config().edit().putInt("re_user_id", 42).putLong("parent_user_id", 7).commit();
        json = signedJson();
        assertEquals(42, json.get("uid").getAsInt());
        assertEquals(7, json.get("puid").getAsLong());
        // Once uid is present, it takes the place of null in the token input.
        String signed = String.format("%s%s%s%s", "app-key-1", json.get("ts").getAsLong(), 42, json.get("yldid").getAsString());
        assertEquals(SignUtils.sign(signed, new String(SdkConstants.SIGN_KEY)), json.get("token").getAsString());
    }

    @Test
    public void userGroupComesFromStoredAbTest() {
        assertFalse(signedJson().has("ug"));

        config().edit().putString("ab_test", "{\"sampling\":30,\"ab_group\":\"B\",\"group_id\":2}").commit();
        // ug joins sampling, ab_group and group_id with commas; Gson reads sampling as the Double
        // 30.0, and it is written as 30.
        assertEquals("30,B,2", signedJson().get("ug").getAsString());

        config().edit().putString("ab_test", "{\"sampling\":30.7,\"group_id\":2}").commit();
        // A missing ab_group leaves an empty slot, and 30.7 is cut to 30, not rounded to 31.
        assertEquals("30,,2", signedJson().get("ug").getAsString());
    }

    @Test
    public void signIsHmacSha256InLowercaseHex() {
        // RFC 4231, test case 2
        assertEquals("5bdcc146bf60754e6a042426089575c75a003f089d2739839dec58b964ec3843",
                SignUtils.sign("what do ya want for nothing?", "Jefe"));
    }
}
