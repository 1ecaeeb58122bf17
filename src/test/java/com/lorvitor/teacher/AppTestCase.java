package com.lorvitor.teacher;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lorvitor.teacher.api.user.LoginApi;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Runs the app under Robolectric against the server stand-in, started once for the whole run. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected static String server;
    private static int users;

    @BeforeClass
    public static void startServer() {
        // Each Robolectric sandbox loads these classes anew: all share the first server started.
        server = System.getProperty("teacher.server");
        if (server == null) {
            server = StubServer.start(0);
            System.setProperty("teacher.server", server);
        }
    }

    /** Calls the server stand-in directly (GET when body is null, else POST of body as JSON). */
    protected static JsonObject call(String pathAndQuery, Object body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server + pathAndQuery).openConnection();
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(new Gson().toJson(body).getBytes("UTF-8"));
            }
        }
        try (InputStreamReader in = new InputStreamReader(connection.getInputStream(), "UTF-8")) {
            return new Gson().fromJson(in, JsonObject.class);
        }
    }

    /** Registers a new user (userType 1 student, 2 teacher) with password 123456 and returns its email. */
    protected static String newUser(int userType, String name) throws Exception {
        String email = "u" + (++users) + "x" + System.nanoTime() % 100000 + "@test.com";
        JsonObject request = new JsonObject();
        request.addProperty("email", email);
        request.addProperty("password", "123456");
        request.addProperty("passwordRepeat", "123456");
        request.addProperty("userType", userType);
        request.addProperty("userNo", userType == 1 ? "2024" + users : "");
        request.addProperty("userName", name);
        call("/xiaogu/user/register", request);
        return email;
    }

    /** Signs in on the server and stores the account the way the login screen does. */
    protected static LoginApi.LoginResponse signIn(String email, String password) throws Exception {
        JsonObject reply = call("/xiaogu/user/login?emailOrPhoneNo=" + email + "&password=" + password, null);
        LoginApi.LoginResponse account = new Gson().fromJson(reply, LoginApi.LoginResponse.class);
        GrainApplication.getInstance().getAccountManager().saveAccount(account);
        return account;
    }

    /** The text of the last toast shown through Toaster, or null. */
    protected static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.tvTip)).getText().toString();
    }

    /** Lets the main looper and the network threads run until the condition holds (at most 10 s). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        waitFor(0, condition);
    }

    /** Like waitFor, but moves the clock too: Picasso hands its finished loads over after a delay. */
    protected static void waitWithClock(Callable<Boolean> condition) throws Exception {
        waitFor(100, condition);
    }

    private static void waitFor(long clockStepMillis, Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 400; i++) {
            ShadowLooper.idleMainLooper(clockStepMillis, TimeUnit.MILLISECONDS);
            if (condition.call()) return;
            Thread.sleep(25);
        }
        fail("condition not reached");
    }

    /** Builds and shows the activity that the given one started last. */
    @SuppressWarnings("unchecked")
    protected static Activity openNext(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) fail("no activity started by " + from.getClass().getSimpleName());
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** The texts of the shown text views under a view, in layout order. */
    protected static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) return out;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }
}
