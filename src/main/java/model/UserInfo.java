/*
 * Holds a user's profile fields and fills them from a JSON object in parse, which overwrites every
 * field: a missing key gives an empty string, 0 for the numbers and "0" for id.
 */
package model;

import org.json.JSONObject;

public class UserInfo {
    public String id = "0";
    public String name = "";
    public String username = "";
    public String mobile = "";
    public String email = "";
    public String phone = "";
    public int credit;
    public int birthYear;
    public String gender = "";

    public void parse(JSONObject o) {
        id = o.optString("id", "0");
        name = o.optString("name");
        username = o.optString("username");
        mobile = o.optString("mobile");
        email = o.optString("email");
        phone = o.optString("phone");
        credit = o.optInt("credit");
        birthYear = o.optInt("birthYear");
        gender = o.optString("gender");
    }
}
