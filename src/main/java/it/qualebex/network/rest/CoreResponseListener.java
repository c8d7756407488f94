package it.qualebex.network.rest;

import com.android.volley.VolleyError;

import org.json.JSONException;

/** Hears one reply; a JSONException from onSuccess goes to onError. */
public interface CoreResponseListener<T> {
    void onSuccess(T response) throws JSONException;

    void onError(VolleyError error);
}
