/*
 * Wraps a CoreResponseListener so it can stand where a ParsedResponse is expected, turning each
 * error text into a VolleyError for it.
 */
package it.qualebex.qualebex.dataControllers;

import com.android.volley.VolleyError;

import it.qualebex.qualebex.dataModels.UserModel;
import it.qualebex.network.CoreController;
import it.qualebex.network.rest.CoreResponseListener;

import org.json.JSONException;

/** Hands the re-read user on when it has an address; else an error. */
public class CheckUserAddressListener implements CoreController.ParsedResponse<UserModel> {
    private final CoreResponseListener<UserModel> delegate;

    public CheckUserAddressListener(CoreResponseListener<UserModel> delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onSuccess(UserModel user) {
        try {
            // getAddress uses optString, so an absent address reads as empty and is refused like
            // an empty one.
            if (user.getAddress().isEmpty()) {
                onError("No address");

            } else {
                delegate.onSuccess(user);
            }

        } catch (JSONException jsonException) {
            // The delegate's own onSuccess may throw JSONException; its message is then sent back
            // to that same delegate's onError.
            onError(jsonException.getMessage());
        }
    }

    @Override
    public void onError(String errorMessage) {
        delegate.onError(new VolleyError(errorMessage));
    }
}
