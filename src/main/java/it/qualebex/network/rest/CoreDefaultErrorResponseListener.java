/*
 * Leaves onSuccess to subclasses and sends every network or parse error to the wrapped
 * ParsedResponse as text. Subclasses reach that same callback through getParsedResponse to hand on
 * their results.
 */
package it.qualebex.network.rest;

import com.android.volley.VolleyError;

import it.qualebex.network.CoreController;

import org.json.JSONObject;

public abstract class CoreDefaultErrorResponseListener implements CoreResponseListener<JSONObject> {
    private final CoreController.ParsedResponse parsedResponse;

    public CoreDefaultErrorResponseListener(CoreController.ParsedResponse parsedResponse) {
        this.parsedResponse = parsedResponse;
    }

    public CoreController.ParsedResponse getParsedResponse() {
        return parsedResponse;
    }

    @Override
    public void onError(VolleyError error) {
        // String.valueOf yields the text null for a null error instead of throwing.
        parsedResponse.onError(String.valueOf(error));
    }
}
