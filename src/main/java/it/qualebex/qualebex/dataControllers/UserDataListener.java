/*
 * The token and type given at construction are written into the reply's response object, replacing
 * any the server sent. That same object becomes the UserModel, so getToken and getType return
 * them.
 */
package it.qualebex.qualebex.dataControllers;

import com.android.volley.VolleyError;

import it.qualebex.qualebex.dataModels.UserModel;
import it.qualebex.network.rest.CoreResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

/** Turns a profile reply into a UserModel carrying the session's token and type. */
public class UserDataListener implements CoreResponseListener<JSONObject> {
    private final String token;
    private final String type;
    private final CoreResponseListener<UserModel> delegate;

    public UserDataListener(String token, String type, CoreResponseListener<UserModel> delegate) {
        this.token = token;
        this.type = type;
        this.delegate = delegate;
    }

    @Override
    public void onSuccess(JSONObject response) throws JSONException {
        // A reply without response throws here; CoreRest then reports a ParseError through
        // onError.
        JSONObject userInfo = response.getJSONObject("response");
        userInfo.put("token", token);
        userInfo.put("type", type);

        delegate.onSuccess(new UserModel(userInfo));
    }

    @Override
    public void onError(VolleyError error) {
        // The VolleyError is passed on as it is, not turned into text.
        delegate.onError(error);
    }
}
