/*
 * Sends account requests (field checks, sign-in, sign-up, password recovery, deletion, profile
 * fetch) through the APICtrl held in the inherited rest field. Each request carries the package
 * name, SDK level, app version string and the device id from GuestSessionCtrl. Some calls pass the
 * synchronous getToken() result, while recoverPassword, the sign-ups and signUpAndUpload first
 * wait for the asynchronous getToken callback and hand a token failure to their delegate. Each
 * sign-in runs in two steps: a successful signIn response builds a UserModel, and its token then
 * drives a getUserData call handled by a dedicated listener. Results and errors return through
 * ParsedResponse, CoreResponseListener or upload-observer delegates.
 */
package it.qualebex.qualebex.dataControllers;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;

import com.android.volley.VolleyError;

import it.qualebex.qualebex.R;
import it.qualebex.qualebex.core.controllers.GuestSessionCtrl;
import it.qualebex.qualebex.core.controllers.UICtrl;
import it.qualebex.qualebex.core.rest.APICtrl;
import it.qualebex.qualebex.dataModels.UserModel;
import it.qualebex.qualebex.ui.activities.SignActivity;
import it.qualebex.network.CoreController;
import it.qualebex.network.rest.CoreDefaultErrorResponseListener;
import it.qualebex.network.rest.CoreResponseListener;
import it.qualebex.network.uielements.VolleyUi;

import java.util.HashMap;

import net.gotev.uploadservice.observer.request.RequestObserverDelegate;

import org.json.JSONException;
import org.json.JSONObject;

public class UserController extends UICtrl {
    /*
        Static variables
    */

    public static String INVALID_FIELDS = "INVALID_FIELDS";
    /**
     * These are code strings. USER_NOT_REGISTERED is compared case-insensitively against the
     * "code" of a failed email sign-in.
     */
    public static String USER_ALREADY_REGISTERED = "USER_ALREADY_REGISTERED";
    public static String USER_ALREADY_REGISTERED_BY_OAUTH = "USER_ALREADY_REGISTERED_BY_OAUTH";
    public static String USER_NOT_REGISTERED = "USER_NOT_REGISTERED";

    /*
        Inner Classes
    */

    public enum EndPoint {
        AUTH("authenticate"),
        RECOVER("recover");

        private final String value;

        EndPoint(String value) {
            this.value = value;
        }

        public static String getValue(EndPoint endpoint) {
            return endpoint.value;
        }
    }

    /*
        Member variables
    */

    public final String sdkVersion = String.valueOf(Build.VERSION.SDK_INT);
    public final Context context;

    /*
        Constructor
    */

    public UserController(VolleyUi view) {
        super(view);

        // The view's context is kept for the device id lookups that every request makes.
        context = view.getContext();
    }

    /*
        Public methods
    */

    public void check(@NonNull final String action, @NonNull final EndPoint endPoint, @NonNull final String key,
                      final String value, CoreResponseListener<JSONObject> delegate) {
        // check always sends the literal "check" along with the caller's action, key and value.
        // start, by contrast, sends no operation string and no value.
        String deviceUID = GuestSessionCtrl.getDeviceId(context);

        ((APICtrl) rest).check(getToken(), UserController.EndPoint.getValue(endPoint),
                "com.example.newsapp", sdkVersion, "7.0.5", deviceUID, "check", action, key, value,
                delegate
        );
    }

    public void checkUserAddress(CoreResponseListener<UserModel> delegate) {
        // A logged-out session returns without ever calling the delegate, so callers get no result
        // in that case.
        if (!getSession().isLoggedIn()) {
            /*
                Do nothing, user not logged in
             */

            return;
        }

        UserModel user = getSession().getUser();

        // The token and type come from the stored session user, and CheckUserAddressListener wraps
        // the caller's delegate to receive the profile.
        getUserData(user.getToken(), user.getType(), new CheckUserAddressListener(delegate));
    }

    public void deleteUser(@NonNull String token, @NonNull String userToken, @NonNull String deleteMotivation,
                           CoreController.ParsedResponse<UserModel> delegate) {
        String deviceUID = GuestSessionCtrl.getDeviceId(context);

        ((APICtrl) rest).deleteUser(getToken(), "com.example.newsapp", sdkVersion, "7.0.5", deviceUID, token, userToken, deleteMotivation,
                new CoreDefaultErrorResponseListener(delegate) {
                    @Override
                    public void onSuccess(JSONObject response) {
                        // A missing "success" flag counts as false. On success the delegate
                        // receives the current session user, not data from the response. On
                        // failure it receives the server "description", or the localized
                        // error_loading text when that is absent.
                        if (response.optBoolean("success")) {
                            delegate.onSuccess(getSession().getUser());

                        } else {
                            delegate.onError(response.optString("description", getView().getContext().getString(R.string.error_loading)));
                        }
                    }
                }
        );
    }

    /**
     * Maps a sign-up type to the wire value that fills the type slot of signIn and signUp. Any
     * value not listed returns "".
     */
    public String getSignUpType(SignActivity.SignUpType signUpType) {
        switch (signUpType) {
            case EMAIL:
                return "e_mail";

            case FACEBOOK:
                return "oauth_facebook";

            case GOOGLE:
                return "oauth_google";

            case MSISDN:
                return "msisdn";
        }

        return "";
    }

    /**
     * Which overload runs is chosen by the delegate's type. This one parses the reply inline,
     * while the CoreResponseListener overload hands the raw work to UserDataListener.
     */
    public void getUserData(@NonNull String token, @NonNull String type, CoreController.ParsedResponse<UserModel> delegate) {
        ((APICtrl) rest).getUserData(token, new CoreResponseListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                /*
                    Get user data
                 */

                JSONObject userInfo = response.optJSONObject("response");

                // If the reply has no "response" object, neither delegate method is called.
                if (userInfo != null) {
                    try {
                        // Token and type are merged into the JSON before parsing so that the
                        // resulting UserModel carries them. A put failure is only logged, and
                        // parsing goes ahead with whatever was added.
                        userInfo.put("token", token);
                        userInfo.put("type", type);

                    } catch (JSONException jsonException) {
                        Log.d(getClass().getSimpleName(), String.format("Failed to update user session %s", jsonException.getLocalizedMessage()));
                    }

                    delegate.onSuccess(UserModel.fromJson(userInfo.toString()));
                }
            }

            @Override
            public void onError(VolleyError error) {
                // The Volley error details are dropped, and the caller sees only the generic
                // server_error text.
                delegate.onError(getView().getContext().getString(R.string.server_error));
            }
        });
    }

    public void getUserData(@NonNull String token, @NonNull String type, @NonNull CoreResponseListener<UserModel> delegate) {
        ((APICtrl) rest).getUserData(token, new UserDataListener(token, type, delegate));
    }

    public void recoverPassword(@NonNull String email, @NonNull String preferredLanguage, @NonNull String tokenId, final String redirectUrl,
                                @NonNull CoreResponseListener<JSONObject> delegate) {
        // The device id is read now, before the token arrives, and is captured by the callback.
        String deviceUID = GuestSessionCtrl.getDeviceId(context);

        // The request goes out only after a token is available; a token failure goes to the delegate.
        getToken(new ParsedResponse<String>() {
            @Override
            public void onSuccess(String token) {
                ((APICtrl) rest).recoverPassword(getToken(), "com.example.newsapp", sdkVersion, "7.0.5", deviceUID
                        , email, preferredLanguage, redirectUrl, tokenId, delegate
                );
            }

            @Override
            public void onError(String errorMessage) {
                delegate.onError(new VolleyError(errorMessage));
            }
        });
    }

    /**
     * Sign in with user email and password
     *
     * @param delegate     {ParsedResponse<UserModel>}
     */

    public void signInWithEmailAndPassword(@NonNull String emailAddress, @NonNull String password, @NonNull String pin,
                                           CoreController.ParsedResponse<UserModel> delegate) {
        String deviceId = GuestSessionCtrl.getDeviceId(context);

        // A one-element array lets the anonymous listener store the parsed user where the
        // follow-up SignInEmailUserListener can reach it, since a captured local must be final.
        final UserModel[] user = new UserModel[1];

        ((APICtrl) rest).signIn(getToken(), "com.example.newsapp", sdkVersion, "7.0.5", deviceId,
                emailAddress, password, pin, new CoreDefaultErrorResponseListener(delegate) {
                    @Override
                    public void onError(VolleyError error) {
                        // The Volley message is preferred when present; otherwise the localized
                        // server_error text is sent.
                        if (error.getMessage() != null) {
                            delegate.onError(error.getMessage());

                        } else {
                            delegate.onError(getView().getContext().getString(R.string.server_error));
                        }
                    }

                    @Override
                    public void onSuccess(JSONObject response) throws JSONException {
                        if (response.optBoolean("success")) {
                            // getJSONObject throws JSONException when "response" is missing, and
                            // onSuccess declares that it propagates.
                            user[0] = new UserModel(response.getJSONObject("response"));

                            ((APICtrl) rest).getUserData(user[0].getToken(), new SignInEmailUserListener(this, user));

                        } else {
                            // For this code the delegate receives USER_NOT_REGISTERED and then the
                            // description, as two separate onError calls.
                            if (response.optString("code").equalsIgnoreCase(UserController.USER_NOT_REGISTERED)) {
                                delegate.onError(UserController.USER_NOT_REGISTERED);
                            }

                            // getString throws JSONException when "description" is absent, unlike
                            // the optString used for "code".
                            delegate.onError(response.getString("description"));
                        }
                    }
                });
    }

    /**
     * Sign in user with token of facebook authorization
     *
     * @param tokenFacebook {String} Token of facebook authorization
     * @param delegate      {ParsedResponse<UserModel>}
     */
    public void signInWithFacebook(@NonNull String tokenFacebook, CoreController.ParsedResponse<UserModel> delegate) {
        // Reuses the signIn call: the slots that carry email, password and pin in the email
        // sign-in here carry "oauth_facebook", the Facebook token and an empty string.
        String deviceId = GuestSessionCtrl.getDeviceId(context);

        final UserModel[] user = new UserModel[1];

        ((APICtrl) rest).signIn(getToken(), "com.example.newsapp", sdkVersion, "7.0.5", deviceId,
                getSignUpType(SignActivity.SignUpType.FACEBOOK), tokenFacebook, "", new CoreDefaultErrorResponseListener(delegate) {
                    @Override
                    public void onError(VolleyError error) {
                        if (error.getMessage() != null) {
                            delegate.onError(error.getMessage());

                        } else {
                            delegate.onError(getView().getContext().getString(R.string.server_error));
                        }
                    }

                    @Override
                    public void onSuccess(JSONObject response) throws JSONException {
                        if (response.optBoolean("success")) {
                            user[0] = new UserModel(response.getJSONObject("response"));

                            ((APICtrl) rest).getUserData(user[0].getToken(), new SignInFacebookUserListener(this, user));

                        } else {
                            // Only the raw server code is reported, which is "" when the reply has
                            // no "code".
                            delegate.onError(response.optString("code"));
                        }
                    }
                });
    }

    /**
     * Sign in user with token of google authorization
     *
     * @param tokenGoogle {String} Token of google authorization
     * @param delegate    {ParsedResponse<UserModel>}
     */

    public void signInWithGoogle(@NonNull String tokenGoogle, CoreController.ParsedResponse<UserModel> delegate) {
        // Same two-step flow as the Facebook sign-in, with "oauth_google" in the type slot and the
        // Google token in the password slot.
        String deviceId = GuestSessionCtrl.getDeviceId(context);

        final UserModel[] user = new UserModel[1];

        ((APICtrl) rest).signIn(getToken(), "com.example.newsapp", sdkVersion, "7.0.5", deviceId,
                getSignUpType(SignActivity.SignUpType.GOOGLE), tokenGoogle, "", new CoreDefaultErrorResponseListener(delegate) {
                    @Override
                    public void onError(VolleyError error) {
                        if (error.getMessage() != null) {
                            delegate.onError(error.getMessage());

                        } else {
                            delegate.onError(getView().getContext().getString(R.string.server_error));
                        }
                    }

                    @Override
                    public void onSuccess(JSONObject response) throws JSONException {
                        if (response.optBoolean("success")) {
                            user[0] = new UserModel(response.getJSONObject("response"));

                            ((APICtrl) rest).getUserData(user[0].getToken(), new SignInGoogleUserListener(this, user));

                        } else {
                            // As in the Facebook flow, a failure passes the raw "code", or "" when
                            // it is absent.
                            delegate.onError(response.optString("code"));
                        }
                    }
                });
    }

    public void signUp(@NonNull String birthday, @NonNull String city, String type,
                       @NonNull String address, @NonNull String confirmationCode, @NonNull String gender,
                       @NonNull String name, @NonNull String password, @NonNull String mobileNumber,
                       @NonNull String surname, String cap, CoreController.ParsedResponse<UserModel> delegate) {
        // Unlike the sign-ins, this request waits for the asynchronous token and uses the one
        // delivered to the callback.
        String deviceUID = GuestSessionCtrl.getDeviceId(context);

        getToken(new ParsedResponse<String>() {
            @Override
            public void onSuccess(String token) {
                ((APICtrl) rest).signUp(token, "com.example.newsapp", sdkVersion, "7.0.5", deviceUID,
                        type, password, confirmationCode, birthday, city, address, gender, name, surname, cap == null ? "" : cap, mobileNumber,
                        new SignUpResponseListener(this, delegate));
            }

            @Override
            public void onError(String errorMessage) {
                // A token failure never reaches the network; the delegate gets the token error
                // text directly.
                delegate.onError(errorMessage);
            }
        });
    }

    /**
     * Runs the multipart sign-up upload once a token is ready. The lifecycle owner and observer
     * delegate are passed straight to APICtrl.
     */
    public void signUpAndUpload(LifecycleOwner lifecycleOwner, HashMap<String, String> uploadParams, final RequestObserverDelegate delegate) {
        String deviceUID = GuestSessionCtrl.getDeviceId(context);

        // A token failure goes to the upload observer.
        getToken(new ParsedResponse<String>() {
            @Override
            public void onSuccess(String token) {
                ((APICtrl) rest).signUpAndUpload(getView().getContext(), lifecycleOwner, token, "com.example.newsapp",
                        sdkVersion, "7.0.5", deviceUID, uploadParams, delegate);
            }

            @Override
            public void onError(String errorMessage) {
                // The observer's onError needs a context, so the token failure message is wrapped
                // in an Exception along with the view's context.
                delegate.onError(getView().getContext(), new Exception(errorMessage));
            }
        });
    }

    /**
     * Sign up with user data
     *
     * @param tokenFacebook Sign up with user Facebook token
     * @param birthday      {@link String}
     * @param city          {@link String} City of user
     * @param address       {@link String} Address of user
     * @param gender        {@link String} Gender of user
     * @param name          {@link String} Name of user
     * @param phoneNumber   {@link String} String of mobile number of user
     * @param surname       {@link String} Surname of user
     * @param delegate      {@link ParsedResponse}
     */
    public void signupWithFacebook(@NonNull String tokenFacebook, @NonNull String authType, @NonNull String birthday,
                                   @NonNull String city, @NonNull String address, @NonNull String gender,
                                   @NonNull String name, @NonNull String surname, @Nullable String phoneNumber,
                                   ParsedResponse<UserModel> delegate) {
        // The device id and the user holder are created inside the callback, so nothing is
        // prepared when the token request fails.
        getToken(new ParsedResponse<String>() {
            @Override
            public void onSuccess(String token) {
                String deviceId = GuestSessionCtrl.getDeviceId(context);

                final UserModel[] user = new UserModel[1];

                ((APICtrl) rest).signUp(token, "com.example.newsapp", sdkVersion, "7.0.5", deviceId, getSignUpType(SignActivity.SignUpType.FACEBOOK),
                        tokenFacebook, "", birthday, city, address, gender, name, surname, authType, phoneNumber == null ? "" : phoneNumber,
                        new SignUpFacebookResponseListener(this, delegate, user));
            }

            @Override
            public void onError(String errorMessage) {
                delegate.onError(errorMessage);
            }
        });
    }

    /**
     * Sign up with user data
     *
     * @param tokenGoogle Sign up with user Google token
     * @param birthday    {@link String}
     * @param city        {@link String} City of user
     * @param address     {@link String} Address of user
     * @param gender      {@link String} Gender of user
     * @param name        {@link String} Name of user
     * @param phoneNumber {@link String} String of mobile number of user
     * @param surname     {@link String} Surname of user
     * @param delegate    {@link ParsedResponse}
     */
    public void signupWithGoogle(@NonNull String tokenGoogle, @NonNull String authType, @NonNull String birthday,
                                 @NonNull String city, @NonNull String address, @NonNull String gender,
                                 @NonNull String name, @NonNull String surname, @Nullable String phoneNumber,
                                 ParsedResponse<UserModel> delegate) {
        // Mirrors the Facebook sign-up; only the type value "oauth_google", the token and the
        // response listener differ.
        getToken(new ParsedResponse<String>() {
            @Override
            public void onSuccess(String token) {
                String deviceId = GuestSessionCtrl.getDeviceId(context);

                final UserModel[] user = new UserModel[1];

                ((APICtrl) rest).signUp(token, "com.example.newsapp", sdkVersion, "7.0.5", deviceId, getSignUpType(SignActivity.SignUpType.GOOGLE),
                        tokenGoogle, "", birthday, city, address, gender, name, surname, authType, phoneNumber == null ? "" : phoneNumber,
                        new SignUpGoogleResponseListener(this, delegate, user));
            }

            @Override
            public void onError(String errorMessage) {
                delegate.onError(errorMessage);
            }
        });
    }

    /**
     * Uses the synchronous getToken() result, so it does not wait for a token the way the sign-ups
     * do.
     */
    public void start(@NonNull final String action, @NonNull final EndPoint endPoint, @NonNull final String key,
                      CoreResponseListener<JSONObject> delegate) {
        String deviceUID = GuestSessionCtrl.getDeviceId(context);

        ((APICtrl) rest).start(getToken(), UserController.EndPoint.getValue(endPoint),
                "com.example.newsapp", sdkVersion, "7.0.5", deviceUID, action, key, delegate);
    }
}
