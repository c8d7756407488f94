/*
 * Built after a sign-in has put the user in user[0]. The token is read from it at construction, so
 * user[0] must not be null then. The fetched profile replaces user[0], which the caller's array
 * shares, before signIn's ParsedResponse gets it. Errors go through signIn.onError as text.
 */
package it.qualebex.qualebex.dataControllers;

import com.android.volley.VolleyError;

import it.qualebex.qualebex.dataModels.UserModel;
import it.qualebex.network.rest.CoreDefaultErrorResponseListener;
import it.qualebex.network.rest.CoreResponseListener;

/** The profile read after a sign-in, with user[0]'s token and the sign-in's type, to its delegate. */
public class SignInEmailUserListener extends UserDataListener {
    public SignInEmailUserListener(CoreDefaultErrorResponseListener signIn, UserModel[] user) {
        this(signIn, user, "e_mail");
    }

    protected SignInEmailUserListener(CoreDefaultErrorResponseListener signIn, UserModel[] user, String type) {
        super(user[0].getToken(), type, new CoreResponseListener<UserModel>() {
            @Override
            public void onSuccess(UserModel profile) {
                user[0] = profile;
                signIn.getParsedResponse().onSuccess(profile);
            }

            @Override
            public void onError(VolleyError error) {
                signIn.onError(error);
            }
        });
    }
}
