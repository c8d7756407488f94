/*
 * Like the Facebook variant: the caller's array receives the user, and a refused sign-up reports
 * the reply's code field instead of description.
 */
package it.qualebex.qualebex.dataControllers;

import it.qualebex.qualebex.dataModels.UserModel;
import it.qualebex.network.CoreController;

public class SignUpGoogleResponseListener extends SignUpResponseListener {
    public SignUpGoogleResponseListener(CoreController.ParsedResponse<String> tokenRequest,
                                        CoreController.ParsedResponse<UserModel> delegate, UserModel[] user) {
        super(tokenRequest, delegate, user, "code");
    }
}
