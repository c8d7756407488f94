/*
 * Same flow as the email sign-in listener, with the profile typed oauth_google instead.
 */
package it.qualebex.qualebex.dataControllers;

import it.qualebex.qualebex.dataModels.UserModel;
import it.qualebex.network.rest.CoreDefaultErrorResponseListener;

public class SignInGoogleUserListener extends SignInEmailUserListener {
    public SignInGoogleUserListener(CoreDefaultErrorResponseListener signIn, UserModel[] user) {
        super(signIn, user, "oauth_google");
    }
}
