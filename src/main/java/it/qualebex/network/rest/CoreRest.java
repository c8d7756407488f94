/*
 * A single Volley RequestQueue serves every CoreRest. It is static and built by the first
 * instance, so later instances reuse it whatever Context or base URL they pass.
 */
package it.qualebex.network.rest;

import android.content.Context;

import com.android.volley.ParseError;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** Posts form fields to a path of the base URL with Volley and hands the JSON reply on. */
public class CoreRest {
    private static RequestQueue queue;
    protected final String baseUrl;

    public CoreRest(Context context, String baseUrl) {
        this.baseUrl = baseUrl;

        // The application context outlives any one screen, which matters because the static queue
        // keeps it for as long as the class stays loaded.
        if (queue == null) {
            queue = Volley.newRequestQueue(context.getApplicationContext());
        }
    }

    protected void post(String path, Map<String, String> params, CoreResponseListener<JSONObject> listener) {
        queue.add(new StringRequest(StringRequest.Method.POST, baseUrl + path, reply -> {
            try {
                listener.onSuccess(new JSONObject(reply));

            } catch (JSONException jsonException) {
                // Reached both when the reply isn't valid JSON and when the listener's own
                // onSuccess throws JSONException; both arrive as a ParseError.
                listener.onError(new ParseError(jsonException));
            }
        }, listener::onError) {
            @Override
            protected Map<String, String> getParams() {
                // Volley sends these as the form-encoded body of the POST.
                return params;
            }
        });
    }
}
