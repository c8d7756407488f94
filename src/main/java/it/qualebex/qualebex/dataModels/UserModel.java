/*
 * Reads fields straight from the wrapped JSON object with optString, so an absent key gives an
 * empty string rather than an exception.
 */
package it.qualebex.qualebex.dataModels;

import org.json.JSONException;
import org.json.JSONObject;

public class UserModel {
    private final JSONObject json;

    public UserModel(JSONObject json) {
        this.json = json;
    }

    public static UserModel fromJson(String json) {
        try {
            return new UserModel(new JSONObject(json));

        } catch (JSONException jsonException) {
            // Turns malformed text into an unchecked exception, so callers need no try block.
            throw new IllegalArgumentException(jsonException);
        }
    }

    public String getToken() {
        return json.optString("token");
    }

    public String getType() {
        return json.optString("type");
    }

    public String getName() {
        return json.optString("name");
    }

    public String getAddress() {
        return json.optString("address");
    }
}
