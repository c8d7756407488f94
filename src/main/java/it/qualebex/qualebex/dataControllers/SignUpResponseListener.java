/*
 * Only transport and parse failures reach tokenRequest. A reply the server marks unsuccessful goes
 * to the delegate with the text of errorField.
 */
package it.qualebex.qualebex.dataControllers;

import com.android.volley.VolleyError;

import it.qualebex.qualebex.dataModels.UserModel;
import it.qualebex.network.CoreController;
import it.qualebex.network.rest.CoreResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

/** A sign-up reply: the user to user[0] and the delegate, else the errorField; network errors to tokenRequest. */
public class SignUpResponseListener implements CoreResponseListener<JSONObject> {
    private final CoreController.ParsedResponse<String> tokenRequest;
    private final CoreController.ParsedResponse<UserModel> delegate;
    private final UserModel[] user;
    private final String errorField;

    public SignUpResponseListener(CoreController.ParsedResponse<String> tokenRequest,
                                  CoreController.ParsedResponse<UserModel> delegate) {
        // A private one-slot array, so with this constructor the user is reachable only through
        // the delegate; refusals report the description field.
        this(tokenRequest, delegate, new UserModel[1], "description");
    }

    protected SignUpResponseListener(CoreController.ParsedResponse<String> tokenRequest,
                                     CoreController.ParsedResponse<UserModel> delegate, UserModel[] user, String errorField) {
        this.tokenRequest = tokenRequest;
        this.delegate = delegate;
        this.user = user;
        this.errorField = errorField;
    }

    @Override
    public void onSuccess(JSONObject response) throws JSONException {
        // optBoolean gives false when success is absent, so such a reply counts as a refusal.
        if (response.optBoolean("success")) {
            // A missing response object throws JSONException. CoreRest turns it into a ParseError
            // that comes back through onError to tokenRequest, and user[0] stays unchanged.
            user[0] = new UserModel(response.getJSONObject("response"));
            delegate.onSuccess(user[0]);

        } else {
            // optString gives an empty message when the field is absent.
            delegate.onError(response.optString(errorField));
        }
    }

    @Override
    public void onError(VolleyError error) {
        tokenRequest.onError(String.valueOf(error));
    }
}
