/*
 * One button signs in through UserController with the typed email and password and an empty pin.
 * On success it stores the user in the controller's session and shows the user's name; on failure
 * it shows the error text in the same result view. The activity serves as its own VolleyUi.
 */
package it.qualebex.qualebex.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import it.qualebex.qualebex.R;
import it.qualebex.qualebex.dataControllers.UserController;
import it.qualebex.qualebex.dataModels.UserModel;
import it.qualebex.network.CoreController;
import it.qualebex.network.uielements.VolleyUi;

public class SignActivity extends Activity implements VolleyUi {
    public enum SignUpType { EMAIL, FACEBOOK, GOOGLE, MSISDN }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign);

        UserController userController = new UserController(this);
        // result is the only feedback on screen; the tests wait for it to become non-empty and
        // then read it.
        TextView email = findViewById(R.id.email), password = findViewById(R.id.password), result = findViewById(R.id.result);

        // The fields are read when the button is pressed, not when the listener is set up.
        findViewById(R.id.sign_in).setOnClickListener(button -> userController.signInWithEmailAndPassword(
                email.getText().toString(), password.getText().toString(), "",
                new CoreController.ParsedResponse<UserModel>() {
                    @Override
                    public void onSuccess(UserModel user) {
                        userController.getSession().setUser(user);
                        result.setText(user.getName());
                    }

                    @Override
                    public void onError(String errorMessage) {
                        result.setText(errorMessage);
                    }
                }));
    }

    @Override
    public Context getContext() {
        return this;
    }
}
