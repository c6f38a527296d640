/*
 * Keeps the signed-in account in the default shared preferences as a JSON "user" string and a
 * "token" string. Login state, request credentials and logout all come from reading or writing
 * those two keys.
 */
package com.welmenex.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import model.UserInfo;

public class AccountUtils {

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static boolean isLoggedIn(Context context) {
        // Logged in means the stored user's id is anything other than "0".
        return !getUserInfo(context).id.equals("0");
    }

    public static Map<String, String> getUserAndToken(Context context, Map<String, String> params) {
        // A null map gets a fresh one, and the same map is returned so callers can add their own
        // params to it.
        if (params == null)
            params = new HashMap<>();
        UserInfo user = getUserInfo(context);
        // Signed-out users add neither key; a signed-in user with no stored token sends an empty
        // string.
        if (!user.id.equals("0")) {
            params.put("user", user.id);
            params.put("token", prefs(context).getString("token", ""));
        }
        return params;
    }

    public static UserInfo getUserInfo(Context context) {
        UserInfo user = new UserInfo();
        try {
            // With nothing stored, the empty object "{}" is parsed; a parse failure is printed and
            // the UserInfo is returned as parse left it.
            user.parse(new JSONObject(prefs(context).getString("user", "{}")));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return user;
    }

    public static void saveUserInfo(Context context, JSONObject response, boolean login) {
        JSONObject user = response.optJSONObject("user");
        // A response without a user object changes nothing, including the token.
        if (user == null)
            return;
        SharedPreferences.Editor editor = prefs(context).edit().putString("user", user.toString());
        // Without a token in the response, the earlier token stays.
        if (response.has("token"))
            editor.putString("token", response.optString("token"));
        editor.apply();
    }

    public static void logout(Context context) {
        prefs(context).edit().remove("user").remove("token").apply();
    }
}
