/*
 * Runs on Robolectric against a local AccountServer on port 18080, which the tests also read
 * directly for confirmation codes, accounts and deletion reasons. Each test gets a fresh
 * SignActivity and a UserController over it, fires asynchronous calls and waits on Heard, which
 * records every callback in order. Most tests register an account first through start and signUp.
 * The last test checks Author bylines and a Parcel round trip without the server.
 */
package it.qualebex.qualebex;

import static it.qualebex.qualebex.dataControllers.UserController.USER_NOT_REGISTERED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import accountserver.AccountServer;
import android.content.Context;
import android.os.Looper;
import android.os.Parcel;
import android.widget.TextView;
import com.android.volley.VolleyError;
import it.qualebex.qualebex.core.models.content.details.Attributes;
import it.qualebex.qualebex.core.models.content.details.Author;
import it.qualebex.qualebex.dataControllers.UserController;
import it.qualebex.qualebex.dataControllers.UserController.EndPoint;
import it.qualebex.qualebex.dataModels.UserModel;
import it.qualebex.qualebex.ui.activities.SignActivity;
import it.qualebex.network.CoreController;
import it.qualebex.network.rest.CoreResponseListener;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;
import net.gotev.uploadservice.observer.request.RequestObserverDelegate;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountLayerTest {
    /**
     * AUTHOR is an article fragment in org.json's lenient syntax, with unquoted keys and single
     * quotes; tests wrap it in braces or put it after a user block.
     */
    private static final String HUB = "https://www.hub.example/a", AUTHOR = "author: {title: 'mario rossi', image: a.png, uri: '/m'}";
    /**
     * Static so one server is shared by every test in the class rather than started for each test
     * instance.
     */
    private static AccountServer server;
    private final SignActivity activity = Robolectric.buildActivity(SignActivity.class).setup().get();
    private final UserController controller = new UserController(activity);

    /**
     * Implements all three callback shapes so one recorder can be handed to any call. Successes
     * and errors share one list and are told apart by their values.
     */
    private static class Heard<T> implements CoreController.ParsedResponse<T>, CoreResponseListener<T>, RequestObserverDelegate {
        final List<Object> events = new ArrayList<>();

        /**
         * Returns the list even when the wait runs out, so a missing callback shows up as a failed
         * assertion or an index error, not a hang.
         */
        List<Object> await(int count) {
            idleUntil(() -> events.size() >= count);
            return events;
        }

        <R> R first() {
            // The cast is unchecked: an error string where a UserModel is expected fails only when
            // the caller uses it as one.
            return (R) await(1).get(0);
        }

        @Override public void onSuccess(T result) { events.add(result); }
        @Override public void onError(String errorMessage) { events.add(errorMessage); }
        @Override public void onError(VolleyError error) { events.add(error); }
        @Override public void onSuccess(Context context, String serverResponse) { events.add(serverResponse); }
        @Override public void onError(Context context, Throwable exception) { events.add(exception); }
    }

    @BeforeClass
    public static void startServer() throws IOException {
        server = server != null ? server : new AccountServer(18080);
    }

    private static void idleUntil(BooleanSupplier condition) {
        // Runs at most 1000 rounds of idling the main looper, where Volley delivers replies, then
        // sleeping 10 ms, so a wait gives up after roughly 10 s plus the idling time.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            LockSupport.parkNanos(10_000_000);
        }
    }

    private static String code(Heard<JSONObject> heard) {
        // optString gives an empty string when the reply has no code, which the tests read as
        // success.
        return heard.<JSONObject>first().optString("code");
    }

    private Heard<JSONObject> start(EndPoint endPoint, String key) {
        Heard<JSONObject> started = new Heard<>();
        // The first argument names the operation; the server keeps the code it issues for key in
        // server.codes.
        controller.start("signup", endPoint, key, started);
        return started;
    }

    private UserModel register(String type, String key) {
        Heard<UserModel> user = new Heard<>();
        // Waiting for start's reply makes sure server.codes holds this key's code before signUp
        // reads it.
        start(EndPoint.AUTH, key).first();
        // Later assertions read this account's name as Ada and its address as Via Roma 1, and they
        // sign in with secret.
        controller.signUp("", "", type, "Via Roma 1", server.codes.get(key), "", "Ada", "secret", "", "", null, user);
        return user.first();
    }

    private Heard<UserModel> signIn(String email) {
        Heard<UserModel> user = new Heard<>();
        controller.signInWithEmailAndPassword(email, "secret", "", user);
        return user;
    }

    private static List<String> nameTokenAndType(Heard<UserModel> heard) {
        UserModel user = heard.first();
        return List.of(user.getName(), user.getToken(), user.getType());
    }

    private String screenAfterSignIn(String email, String password) {
        // The account is registered with password secret, so passing anything else exercises the
        // failure text.
        register("e_mail", email);
        ((TextView) activity.findViewById(R.id.email)).setText(email);
        ((TextView) activity.findViewById(R.id.password)).setText(password);
        // performClick runs the activity's listener directly; the reply arrives on the main
        // looper, hence the wait for text.
        activity.findViewById(R.id.sign_in).performClick();
        TextView result = activity.findViewById(R.id.result);
        idleUntil(() -> result.length() > 0);

        System.out.println("The screen shows: " + result.getText());
        return result.getText().toString();
    }

    @Test
    public void theStartSignsInAndShowsTheName() {
        assertEquals("Ada", screenAfterSignIn("screen@x.it", "secret"));
    }

    @Test
    public void theStartShowsTheServersDescription() {
        // The failure text lands in the same result view that shows the name on success.
        assertEquals("Wrong password", screenAfterSignIn("typo@x.it", "wrong"));
    }

    @Test
    public void startSendsACodeThatCheckAndSignUpAccept() {
        Heard<JSONObject> right = new Heard<>(), wrong = new Heard<>();
        // A fresh key gets a reply without a code field; the right code passes check, while 0 is
        // refused with INVALID_FIELDS.
        assertEquals("", code(start(EndPoint.AUTH, "new@x.it")));
        controller.check("signup", EndPoint.AUTH, "new@x.it", server.codes.get("new@x.it"), right);
        controller.check("signup", EndPoint.AUTH, "new@x.it", "0", wrong);
        assertEquals(List.of("", "INVALID_FIELDS"), List.of(code(right), code(wrong)));

        // The token a sign-up hands back matches the one the server stored for the account, for
        // both an email key and a phone-number key.
        assertEquals(register("e_mail", "ada@x.it").getToken(), server.accounts.get("ada@x.it").get("token"));
        assertEquals(register("msisdn", "+39333").getToken(), server.accounts.get("+39333").get("token"));
        // Starting again with a registered key is refused with USER_ALREADY_REGISTERED.
        assertEquals("USER_ALREADY_REGISTERED", code(start(EndPoint.AUTH, "ada@x.it")));
    }

    @Test
    public void emailSignInGivesTheProfileWithTokenAndType() {
        String token = register("e_mail", "grace@x.it").getToken();

        assertEquals(List.of("Ada", token, "e_mail"), nameTokenAndType(signIn("grace@x.it")));
        // An unknown email produces two events in this order: the USER_NOT_REGISTERED constant,
        // then the server's message.
        assertEquals(List.of(USER_NOT_REGISTERED, "No account for these credentials"), signIn("no@x.it").await(2));
    }

    @Test
    public void socialSignUpAndSignIn() {
        Heard<UserModel> facebook = new Heard<>(), google = new Heard<>(), again = new Heard<>(), unknown = new Heard<>();
        controller.signupWithFacebook("fb", "", "", "", "", "", "Ada", "", null, facebook);
        controller.signupWithGoogle("g", "", "", "", "", "", "Ada", "", null, google);
        // Both sign-ups must finish before the ids are reused below.
        String token = facebook.<UserModel>first().getToken();
        google.first();
        controller.signupWithFacebook("fb", "", "", "", "", "", "Ada", "", null, again);
        controller.signInWithGoogle("fb", unknown);
        // Reusing a Facebook id is refused. A Facebook id is unknown to Google sign-in and gives
        // one USER_NOT_REGISTERED event by the time of the check.
        assertEquals("USER_ALREADY_REGISTERED_BY_OAUTH", again.first());
        assertEquals(List.of(USER_NOT_REGISTERED), unknown.await(1));

        controller.signInWithFacebook("fb", facebook = new Heard<>());
        controller.signInWithGoogle("g", google = new Heard<>());
        // Sign-in gives back the same token as the sign-up did, with the provider as type.
        assertEquals(List.of("Ada", token, "oauth_facebook"), nameTokenAndType(facebook));
        assertEquals("oauth_google", nameTokenAndType(google).get(2));
    }

    @Test
    public void profileIsReadWithTokenAndType() {
        Heard<UserModel> parsed = new Heard<>(), listened = new Heard<>(), none = new Heard<>(), checked = new Heard<>();
        String token = register("e_mail", "profile@x.it").getToken();
        // The casts pick the two overloads of getUserData; both must give the same name, token and
        // type.
        controller.getUserData(token, "e_mail", (CoreController.ParsedResponse<UserModel>) parsed);
        controller.getUserData(token, "e_mail", (CoreResponseListener<UserModel>) listened);
        assertEquals(List.of("Ada", token, "e_mail"), nameTokenAndType(parsed));
        assertEquals(List.of("Ada", token, "e_mail"), nameTokenAndType(listened));

        controller.getSession().setUser(null);
        // With no user in the session, nothing reaches none. It is checked last, after checked's
        // wait has given it time.
        controller.checkUserAddress(none);
        controller.getSession().setUser(signIn("profile@x.it").first());
        controller.checkUserAddress(checked);
        assertEquals("Via Roma 1", checked.<UserModel>first().getAddress());
        assertTrue(none.events.isEmpty());
    }

    @Test
    public void recoverPasswordNeedsAnAccount() {
        register("e_mail", "forgot@x.it");
        Heard<JSONObject> known = new Heard<>(), unknown = new Heard<>();
        // Only the registered address gets a reply without a code; the other gets
        // USER_NOT_REGISTERED.
        controller.recoverPassword("forgot@x.it", "it", "id", "http://x.it/reset", known);
        controller.recoverPassword("no@x.it", "it", "id", "http://x.it/reset", unknown);

        assertEquals(List.of("", USER_NOT_REGISTERED), List.of(code(known), code(unknown)));
    }

    @Test
    public void deleteUserRemovesTheAccount() {
        UserModel user = register("e_mail", "leaving@x.it");
        Heard<UserModel> deleted = new Heard<>();
        controller.getSession().setUser(user);
        // The event is the very object held in the session, since UserModel keeps Object's
        // identity equals.
        controller.deleteUser("", user.getToken(), "too much news", deleted);

        assertEquals(user, deleted.first());
        // After deletion sign-in fails, and the server has recorded the given reason under the
        // user's token.
        assertEquals(USER_NOT_REGISTERED, signIn("leaving@x.it").first());
        assertEquals("too much news", server.motivations.get(user.getToken()));
    }

    @Test
    public void signUpAndUploadPostsFieldsAndFile() throws Exception {
        File picture = File.createTempFile("picture", ".png");
        // Five bytes, so the size the server stores for the file reads 5.
        Files.write(picture.toPath(), new byte[]{1, 2, 3, 4, 5});
        start(EndPoint.AUTH, "upload@x.it").first();
        Heard<Object> uploaded = new Heard<>();
        // The code from start lets the multipart sign-up succeed, and the picture path names a
        // real file, so it is sent as a file part.
        controller.signUpAndUpload(null, new HashMap<>(Map.of("confirmation_code", server.codes.get("upload@x.it"),
                "name", "Ada", "password", "secret", "picture", picture.getPath())), uploaded);

        // The first event is the server's reply text, whose success flag must be true.
        assertTrue(new JSONObject(uploaded.<String>first()).getBoolean("success"));
        assertEquals("Ada", signIn("upload@x.it").<UserModel>first().getName());
        assertEquals("5", server.accounts.get("upload@x.it").get("file:" + picture.getName()));
    }

    private static List<String> byline(Author author) {
        return Arrays.asList(author.getName(), author.getPictureUrl(), author.getMagazineUrl(), author.getAuthorUrl());
    }

    private static List<String> byline(String domain, String article, String attributes) throws Exception {
        return byline(new Author(domain, new JSONObject(article), new Attributes(new JSONObject(attributes))));
    }

    @Test
    public void eachBranchGivesItsBylineAndAParcelKeepsIt() throws Exception {
        // The expected bylines cover six cases. On HUB, an Autore differing from the author's
        // title only in case gives the author block with TODAY_MAGAZINE_URL. A user block comes
        // ahead of the author block. Elsewhere, the Autore value comes with MAGAZINE_URL and
        // nulls, with or without an author block. On HUB with nothing, the byline is Redazione
        // with TODAY_MAGAZINE_URL. Elsewhere, an empty author block gives empty strings around
        // MAGAZINE_URL.
        Author matching = new Author(HUB, new JSONObject("{" + AUTHOR + "}"), new Attributes(new JSONObject("{Autore: 'Mario Rossi'}")));
        assertEquals(Arrays.asList("mario rossi", "a.png", Author.TODAY_MAGAZINE_URL, "/m"), byline(matching));
        assertEquals(Arrays.asList("Ada", "u.png", null, "/a"), byline(HUB, "{user: {title: Ada, image: u.png, uri: '/a'}, " + AUTHOR + "}", "{}"));
        assertEquals(Arrays.asList("Mario", Author.MAGAZINE_URL, null, null), byline("x", "{" + AUTHOR + "}", "{Autore: Mario}"));
        assertEquals(Arrays.asList("Mario", Author.MAGAZINE_URL, null, null), byline("x", "{}", "{Autore: Mario}"));
        assertEquals(Arrays.asList("Redazione", Author.TODAY_MAGAZINE_URL, null, null), byline(HUB, "{}", "{}"));
        assertEquals(Arrays.asList("", "", Author.MAGAZINE_URL, ""), byline("x", "{author: {}}", "{}"));

        // Written and then read back from the start of the parcel, the matching byline keeps all
        // but its author URL, which comes back null.
        Parcel parcel = Parcel.obtain();
        matching.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        assertEquals(Arrays.asList("mario rossi", "a.png", Author.TODAY_MAGAZINE_URL, null), byline(Author.CREATOR.createFromParcel(parcel)));
    }
}
