/*
 * Each instance builds its own APICtrl from the screen's context, while the guest token and the
 * session are static and so seen by every UICtrl. getToken with a delegate asks for a guest token
 * keyed by this device's id, stores the reply's response.token in that static field and then
 * passes it on. Until that succeeds, getToken() returns an empty string.
 */
package it.qualebex.qualebex.core.controllers;

import com.android.volley.VolleyError;

import it.qualebex.qualebex.core.rest.APICtrl;
import it.qualebex.network.CoreController;
import it.qualebex.network.rest.CoreResponseListener;
import it.qualebex.network.uielements.VolleyUi;

import org.json.JSONException;
import org.json.JSONObject;

/** Base of the app's controllers; the guest token and session are shared. */
public class UICtrl extends CoreController {
    private static final GuestSessionCtrl session = new GuestSessionCtrl();
    private static String token = "";

    public UICtrl(VolleyUi view) {
        super(view, new APICtrl(view.getContext()));
    }

    public String getToken() {
        return token;
    }

    public void getToken(ParsedResponse<String> delegate) {
        ((APICtrl) rest).getGuestToken(GuestSessionCtrl.getDeviceId(view.getContext()), new CoreResponseListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) throws JSONException {
                // A missing response or token throws JSONException and leaves the old token in
                // place. CoreRest turns that into a ParseError, which reaches the delegate through
                // onError below.
                token = response.getJSONObject("response").getString("token");
                delegate.onSuccess(token);
            }

            @Override
            public void onError(VolleyError error) {
                delegate.onError(String.valueOf(error));
            }
        });
    }

    public GuestSessionCtrl getSession() {
        return session;
    }
}
