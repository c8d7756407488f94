/*
 * getDeviceId writes a random UUID under device_id in the private guest_session preferences only
 * when none is stored, so every later call on that install returns the same id. The user field
 * belongs to each instance, and isLoggedIn just tests it for null.
 */
package it.qualebex.qualebex.core.controllers;

import android.content.Context;
import android.content.SharedPreferences;

import it.qualebex.qualebex.dataModels.UserModel;

import java.util.UUID;

/** This device's session: its id, made once and kept, and the signed-in user. */
public class GuestSessionCtrl {
    private UserModel user;

    public static String getDeviceId(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("guest_session", Context.MODE_PRIVATE);

        if (!preferences.contains("device_id")) {
            // apply saves to disk later but updates the in-memory preferences at once, so the read
            // below already sees the new id.
            preferences.edit().putString("device_id", UUID.randomUUID().toString()).apply();
        }

        return preferences.getString("device_id", null);
    }

    public boolean isLoggedIn() {
        return user != null;
    }

    public UserModel getUser() {
        return user;
    }

    public void setUser(UserModel user) {
        this.user = user;
    }
}
