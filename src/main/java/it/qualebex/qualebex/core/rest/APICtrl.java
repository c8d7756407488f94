/*
 * Every call except getGuestToken and getUserData sends five common fields, built by fields and
 * followed by the call's own name-value pairs: the guest token, the package name, the SDK and app
 * versions and the device id. check and start post to an endpoint the caller names; the other
 * calls use fixed paths. signUpAndUpload bypasses the Volley queue and sends a multipart request,
 * whose outcome goes to an upload observer tied to a lifecycle.
 */
package it.qualebex.qualebex.core.rest;

import android.content.Context;

import androidx.lifecycle.LifecycleOwner;

import it.qualebex.qualebex.R;
import it.qualebex.network.rest.CoreResponseListener;
import it.qualebex.network.rest.CoreRest;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import net.gotev.uploadservice.observer.request.RequestObserverDelegate;
import net.gotev.uploadservice.protocols.multipart.MultipartUploadRequest;

import org.json.JSONObject;

/** The account server's endpoints, under the api_base_url string resource. */
public class APICtrl extends CoreRest {
    public APICtrl(Context context) {
        // The base URL comes from the api_base_url string resource, so the Context is needed here
        // as well as for the shared queue.
        super(context, context.getString(R.string.api_base_url));
    }

    /**
     * Copies into a HashMap because Map.of is immutable and the pairs are put afterwards. Map.of
     * also rejects null, so none of the five common values may be null. A pair whose name repeats
     * an earlier one replaces it. Example: fields(t, p, s, a, d, "key", "k") gives six entries,
     * the five common ones plus key=k.
     */
    private static HashMap<String, String> fields(String token, String packageName, String sdkVersion, String appVersion,
                                                  String deviceId, String... namesAndValues) {
        HashMap<String, String> fields = new HashMap<>(Map.of("guest_token", token, "package_name", packageName,
                "sdk_version", sdkVersion, "app_version", appVersion, "device_id", deviceId));

        // Reads the varargs two at a time, name then value. An odd count throws
        // ArrayIndexOutOfBoundsException on the last name's missing value.
        for (int i = 0; i < namesAndValues.length; i += 2) {
            fields.put(namesAndValues[i], namesAndValues[i + 1]);
        }

        return fields;
    }

    public void getGuestToken(String deviceId, CoreResponseListener<JSONObject> listener) {
        // Only the device id is sent, through Map.of, so it must not be null.
        post("guest/token", Map.of("device_id", deviceId), listener);
    }

    public void check(String token, String endPoint, String packageName, String sdkVersion, String appVersion, String deviceId,
                      String operation, String action, String key, String value, CoreResponseListener<JSONObject> listener) {
        post(endPoint, fields(token, packageName, sdkVersion, appVersion, deviceId,
                "operation", operation, "action", action, "key", key, "value", value), listener);
    }

    public void start(String token, String endPoint, String packageName, String sdkVersion, String appVersion, String deviceId,
                      String action, String key, CoreResponseListener<JSONObject> listener) {
        post(endPoint, fields(token, packageName, sdkVersion, appVersion, deviceId, "action", action, "key", key), listener);
    }

    public void deleteUser(String token, String packageName, String sdkVersion, String appVersion, String deviceId,
                           String authToken, String userToken, String deleteMotivation, CoreResponseListener<JSONObject> listener) {
        // The guest token travels as guest_token and authToken as token, so the two names don't
        // collide in the map.
        post("user/delete", fields(token, packageName, sdkVersion, appVersion, deviceId,
                "token", authToken, "user_token", userToken, "motivation", deleteMotivation), listener);
    }

    public void getUserData(String userToken, CoreResponseListener<JSONObject> listener) {
        // Sends only the user token, with none of the common fields.
        post("user", Map.of("user_token", userToken), listener);
    }

    public void recoverPassword(String token, String packageName, String sdkVersion, String appVersion, String deviceId,
                                String email, String preferredLanguage, String redirectUrl, String tokenId,
                                CoreResponseListener<JSONObject> listener) {
        post("password/recover", fields(token, packageName, sdkVersion, appVersion, deviceId, "email", email,
                "language", preferredLanguage, "redirect_url", redirectUrl, "token_id", tokenId), listener);
    }

    public void signIn(String token, String packageName, String sdkVersion, String appVersion, String deviceId,
                       String email, String password, String pin, CoreResponseListener<JSONObject> listener) {
        post("signin", fields(token, packageName, sdkVersion, appVersion, deviceId,
                "email", email, "password", password, "pin", pin), listener);
    }

    public void signUp(String token, String packageName, String sdkVersion, String appVersion, String deviceId,
                       String type, String password, String confirmationCode, String birthday, String city, String address,
                       String gender, String name, String surname, String cap, String mobileNumber,
                       CoreResponseListener<JSONObject> listener) {
        post("signup", fields(token, packageName, sdkVersion, appVersion, deviceId, "type", type, "password", password,
                "confirmation_code", confirmationCode, "birthday", birthday, "city", city, "address", address,
                "gender", gender, "name", name, "surname", surname, "cap", cap, "mobile_number", mobileNumber), listener);
    }

    public void signUpAndUpload(Context context, LifecycleOwner lifecycleOwner, String token, String packageName,
                                String sdkVersion, String appVersion, String deviceId, HashMap<String, String> uploadParams,
                                RequestObserverDelegate delegate) {
        // Built on the same base URL as the Volley calls but sent by the upload library, not
        // through CoreRest.post.
        MultipartUploadRequest request = new MultipartUploadRequest(context, baseUrl + "signup/upload");

        fields(token, packageName, sdkVersion, appVersion, deviceId).forEach(request::addParameter);

        uploadParams.forEach((name, value) -> {
            // A value counts as a file only when it names an existing regular file, which is then
            // sent as a file part under that name; any other value goes as text. Example: picture
            // mapped to a 5-byte temp file's path is uploaded as a file, while name mapped to Ada
            // is a parameter.
            if (new File(value).isFile()) {
                request.addFileToUpload(value, name);

            } else {
                request.addParameter(name, value);
            }
        });

        // The delegate hears the upload's result, and the subscription follows lifecycleOwner's
        // lifecycle.
        request.subscribe(context, lifecycleOwner, delegate);
    }
}
