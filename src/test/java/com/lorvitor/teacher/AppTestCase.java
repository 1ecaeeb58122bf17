package com.lorvitor.teacher;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lorvitor.teacher.api.user.LoginApi;
import com.lorvitor.teacher.manager.AccountManager;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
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
    private static final List<ActivityController<?>> opened = new ArrayList<>();

    @BeforeClass
    public static void startServer() {
        // Each Robolectric sandbox loads these classes anew: all share the first server started.
        server = System.getProperty("teacher.server");
        // Only the first class to run starts a server. Later sandboxes find its address in the
        // property and reuse it.
        if (server == null) {
            server = StubServer.start(0);
            System.setProperty("teacher.server", server);
        }
    }

    @After
    public void closeScreens() {
        // Destroyed, last opened first, so their bus subscriptions do not outlive the test.
        Collections.reverse(opened);
        for (ActivityController<?> c : opened) {
            // A screen that fails to pause, stop or destroy does not keep the rest from being
            // destroyed.
            try {
                c.pause().stop().destroy();
            } catch (RuntimeException ignored) {
            }
        }
        // The list is static, so clearing it stops the next test from destroying these screens
        // again.
        opened.clear();
    }

    /** Calls the server stand-in directly (GET when body is null, else POST of body as JSON). */
    protected static JsonObject call(String pathAndQuery, Object body) throws Exception {
        return send(pathAndQuery, body).getAsJsonObject();
    }

    /** GETs from the server stand-in an answer that may be a list. */
    protected static JsonElement get(String pathAndQuery) throws Exception {
        return send(pathAndQuery, null);
    }

    /**
     * Setting doOutput turns the request into a POST. A non-2xx status makes getInputStream throw,
     * so refusals surface as exceptions and not as parsed bodies.
     */
    private static JsonElement send(String pathAndQuery, Object body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server + pathAndQuery).openConnection();
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(new Gson().toJson(body).getBytes("UTF-8"));
            }
        }
        try (InputStreamReader in = new InputStreamReader(connection.getInputStream(), "UTF-8")) {
            return new Gson().fromJson(in, JsonElement.class);
        }
    }

    protected static String enc(String s) throws Exception {
        return URLEncoder.encode(s, "UTF-8");
    }

    /** Registers a new user (userType 1 student, 2 teacher) with password 123456 and returns its email. */
    protected static String newUser(int userType, String name) throws Exception {
        String email = "u" + (++users) + "x" + System.nanoTime() % 100000 + "@test.com";
        JsonObject request = new JsonObject();
        request.addProperty("email", email);
        request.addProperty("password", "123456");
        request.addProperty("passwordRepeat", "123456");
        request.addProperty("userType", userType);
        // Students get a number from the same counter: the third user gives "20243". Teachers send
        // an empty one.
        request.addProperty("userNo", userType == 1 ? "2024" + users : "");
        request.addProperty("userName", name);
        call("/xiaogu/user/register", request);
        return email;
    }

    /** The server's login answer for the account. */
    protected static LoginApi.LoginResponse login(String email, String password) throws Exception {
        JsonObject reply = call("/xiaogu/user/login?emailOrPhoneNo=" + email + "&password=" + password, null);
        return new Gson().fromJson(reply, LoginApi.LoginResponse.class);
    }

    protected static long userId(String email) throws Exception {
        // Works only for accounts made by newUser, whose password is always 123456.
        return login(email, "123456").userId;
    }

    /** Signs in on the server and stores the account the way the login screen does. */
    protected static LoginApi.LoginResponse signIn(String email, String password) throws Exception {
        LoginApi.LoginResponse account = login(email, password);
        account().saveAccount(account);
        return account;
    }

    protected static AccountManager account() {
        return GrainApplication.getInstance().getAccountManager();
    }

    /** A new class of the teacher; returns its number. */
    protected static int room(long teacher, String name, String school) throws Exception {
        get("/xiaogu/room/teacher/createRoom?userId=" + teacher + "&roomUniversity=" + enc(school) + "&roomName=" + enc(name));
        // Relies on the server listing a teacher's rooms oldest first, so the new room is last. An
        // empty list throws.
        JsonArray rooms = get("/xiaogu/room/teacher/getRoomList?userId=" + teacher).getAsJsonArray();
        return rooms.get(rooms.size() - 1).getAsJsonObject().get("roomNo").getAsInt();
    }

    protected static void addGroups(int roomNo, long... groups) throws Exception {
        JsonObject add = new JsonObject();
        add.addProperty("roomNo", roomNo);
        // The varargs ids become a JSON array of numbers.
        add.add("testletsIds", new Gson().toJsonTree(groups));
        call("/xiaogu/room/teacher/addTestlets", add);
    }

    /** A new student, joined to the class on the server when roomNo > 0; returns its email. */
    protected static String student(int roomNo, String name) throws Exception {
        String email = newUser(1, name);
        // A roomNo of 0 or less leaves the student in no class.
        if (roomNo > 0) get("/xiaogu/room/student/joinRoom?userId=" + userId(email) + "&roomNo=" + roomNo);
        return email;
    }

    /** Hands in the answers to the group's questions in order. */
    protected static void submit(long userId, int roomNo, long group, String... answers) throws Exception {
        JsonObject body = new JsonObject();
        body.addProperty("testletsId", group);
        body.addProperty("userId", userId);
        body.addProperty("roomNo", roomNo);
        JsonArray results = new JsonArray();
        for (int i = 0; i < answers.length; i++) {
            JsonObject a = new JsonObject();
            // Questions are numbered from 1: answers[0] answers question 1.
            a.addProperty("testNo", i + 1);
            a.addProperty("answerContent", answers[i]);
            results.add(a);
        }
        body.add("testResults", results);
        call("/xiaogu/room/student/submitResult", body);
    }

    /** The user ids of the class's members on the server. */
    protected static List<Long> members(int roomNo) throws Exception {
        List<Long> ids = new ArrayList<>();
        // Reads only the first page of 100 members.
        for (JsonElement e : call("/xiaogu/room/getStudentList?roomNo=" + roomNo + "&page=0&pageSize=100", null).getAsJsonArray("students"))
            ids.add(e.getAsJsonObject().get("userId").getAsLong());
        return ids;
    }

    /** Points the app at a server of its own that answers every path with the body, after the delay. */
    protected static HttpServer answering(String body, long delayMillis) throws Exception {
        // Port 0 lets the system pick a free port, and backlog 0 takes the system default.
        HttpServer other = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        other.createContext("/", ex -> {
            try {
                // With no executor set, exchanges run on the server's single dispatcher thread, so
                // the delay also holds back every later request.
                Thread.sleep(delayMillis);
            } catch (InterruptedException ignored) {
            }
            byte[] bytes = body.getBytes("UTF-8");
            // The length is the UTF-8 byte count, not the character count, so non-ASCII bodies are
            // sent whole.
            ex.sendResponseHeaders(200, bytes.length);
            ex.getResponseBody().write(bytes);
            ex.close();
        });
        other.start();
        // Requests that read the property from here on go to this server until restore puts the
        // shared address back.
        System.setProperty("teacher.server", "http://127.0.0.1:" + other.getAddress().getPort());
        return other;
    }

    protected static void restore(HttpServer other) {
        other.stop(0);
        // Without this call, later requests in the run would go to a stopped server.
        System.setProperty("teacher.server", server);
    }

    /** The text of the last toast shown through Toaster, or null. */
    protected static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        // Works only for toasts whose view holds tvTip. Any other toast view throws.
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
        // 400 rounds with a 25 ms sleep each give the condition about 10 s of real time.
        for (int i = 0; i < 400; i++) {
            // A step of 0 runs only tasks already due. The sleep gives network threads time to
            // answer.
            ShadowLooper.idleMainLooper(clockStepMillis, TimeUnit.MILLISECONDS);
            if (condition.call()) return;
            Thread.sleep(25);
        }
        fail("condition not reached");
    }

    /** Builds and shows the activity; it is destroyed after the test. */
    protected static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() runs create, start, postCreate, resume and makes the window visible.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        opened.add(c);
        return c.get();
    }

    /** Builds and shows the activity that the given one started last. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T openNext(Activity from) throws Exception {
        // Robolectric hands out each started intent once, so a second call returns the one started
        // before it, or null.
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) fail("no activity started by " + from.getClass().getSimpleName());
        // The intent is passed on so the new screen gets the extras it was started with.
        return open((Class<T>) Class.forName(next.getComponent().getClassName()), next);
    }

    /** The shown fragment of the type, anywhere under the manager, or null. */
    protected static <T extends Fragment> T shown(FragmentManager fm, Class<T> type) {
        // A manager with no fragment list yet yields null, and so does a search that finds
        // nothing.
        if (fm.getFragments() == null) return null;
        for (Fragment f : fm.getFragments()) {
            // Null slots, detached fragments and fragments whose view is not shown are skipped.
            // The search then goes depth-first into child managers.
            if (f == null || !f.isAdded() || f.getView() == null || !f.getView().isShown()) continue;
            if (type.isInstance(f)) return type.cast(f);
            T inner = shown(f.getChildFragmentManager(), type);
            if (inner != null) return inner;
        }
        return null;
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The texts of the shown text views under a view, in layout order. */
    protected static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // A view that is not VISIBLE hides its whole subtree. Empty texts are left out.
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
