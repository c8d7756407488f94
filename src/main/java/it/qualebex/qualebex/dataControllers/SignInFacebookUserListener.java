/*
 * Same flow as the email sign-in listener, but the profile it hands on is typed oauth_facebook.
 */
package it.qualebex.qualebex.dataControllers;

import it.qualebex.qualebex.dataModels.UserModel;
import it.qualebex.network.rest.CoreDefaultErrorResponseListener;

public class SignInFacebookUserListener extends SignInEmailUserListener {
    public SignInFacebookUserListener(CoreDefaultErrorResponseListener signIn, UserModel[] user) {
        super(signIn, user, "oauth_facebook");
    }
}
