/*
 * Base for the app's Robolectric tests: it starts one in-JVM Backend per test class and points the
 * app at it through a system property before any activity is built. waitFor is the core: it idles
 * the main looper in a loop so that replies delivered from network threads get run, and the
 * helpers for toasts, dialogs, list rows and started screens are all built on it. Server-side
 * setup (register, friend, offer, call, messages) goes straight through post() as another phone
 * would send it. Screen navigation catches the intent an activity starts and builds the next
 * activity from it.
 */
package com.pelvario.dingguang;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.pelvario.dingguang.base.util.Utils;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** Runs the app under Robolectric against the stand-in server started in this JVM. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Static and shared by every test in a class; it is set in startServer before any test runs.
     */
    protected static Backend server;
    /**
     * Seeded from nanoTime modulo 100000 and only ever incremented, so numbers differ between runs
     * and between classes in one JVM; for example a seed of 4213 makes the first number
     * 13900004214.
     */
    private static final AtomicInteger numbers = new AtomicInteger((int) (System.nanoTime() % 100000));

    @BeforeClass
    public static void startServer() {
        // Port 0 lets the server pick a free port, and its URL is published through the system
        // property before any activity reads it.
        server = Backend.start(0);
        System.setProperty("dingguang.server", server.url());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Lets the main looper run until the condition holds (network replies come from other threads). */
    protected static void waitFor(String what, Condition condition) {
        // Ten-second deadline; each pass idles the looper first so posted callbacks run, then
        // tests the condition and sleeps 20 ms.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            try {
                if (condition.holds()) {
                    return;
                }
                Thread.sleep(20);
            } catch (Exception e) {
                // Any exception thrown by the condition fails the test at once instead of being
                // retried.
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Waits until no request's wait dialog is showing. */
    protected static void waitForReplies() {
        waitFor("replies", () -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                // An exact class match, so only plain ProgressDialog wait dialogs hold the wait,
                // not other dialogs.
                if (d.getClass() == ProgressDialog.class && d.isShowing()) {
                    return false;
                }
            }
            return true;
        });
    }

    /**
     * Unlike Supplier, holds() may throw checked exceptions, which waitFor turns into assertion
     * failures.
     */
    protected interface Condition {
        boolean holds() throws Exception;
    }

    protected static void waitForToast(final String text) {
        waitFor("toast " + text, new Condition() {
            public boolean holds() {
                // Only the latest toast counts, so an earlier toast with the same text is missed
                // if another one came after it.
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** Takes the device off the network, or back on, as NetWorkUtils reads it. */
    protected static void network(Activity screen, boolean on) {
        // A null active network reads as offline; on returns a connected Wi-Fi network.
        Shadows.shadowOf((ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** A mobile number no other test uses. */
    protected static String newMobile() {
        // "139" plus the counter zero-padded to eight digits.
        return "139" + String.format("%08d", numbers.incrementAndGet());
    }

    protected static final String PASSWORD = "secret1";

    /** A user registered on the server, with its mobile. */
    protected static JSONObject account() throws Exception {
        String mobile = newMobile();
        JSONObject user = register(mobile, PASSWORD);
        // register()'s result has no mobile, so it is added for myCenter, which logs in with it.
        user.put("mobile", mobile);
        return user;
    }

    /** Registers a user named nm on the server and makes it my friend; returns its user object. */
    protected static JSONObject friend(JSONObject me, String nm) throws Exception {
        JSONObject other = account();
        // Renames the new user on the server before the friendship is made.
        post("user/modifyInfo", "sid", other.getString("sid"), "nm", nm);
        post("user/forFriend", "sid", me.getString("sid"), "flag", "1", "uid", other.getString("uid"),
                "mesid", "", "mark", "", "say", "");
        // The other user accepts with flag "2", quoting the first message in its list, which for a
        // fresh account is the request just sent.
        post("user/forFriend", "sid", other.getString("sid"), "flag", "2", "uid", me.getString("uid"),
                "mesid", messages(other).getJSONObject(0).getString("mes_id"), "mark", "", "say", "");
        return other;
    }

    /** by offers to the wager of ptype's first prop with hand sh; returns its pkid. */
    protected static String offer(JSONObject by, JSONObject to, String ptype, String sh, String say) throws Exception {
        // The prop id is ptype followed by "01"; target "1" with fds addresses the offer to the
        // single user to.uid.
        return post("pankou/pankouCreate", "sid", by.getString("sid"), "ptype", ptype, "pid", ptype + "01", "o_tm", "",
                "say", say, "target", "1", "fds", to.getString("uid"), "sh", sh, "c_tm", "")
                .getJSONObject("result").getString("pkid");
    }

    /** by accepts wager pkid with hand sh. */
    protected static void call(JSONObject by, String pkid, String sh) throws Exception {
        // Fails unless the server answers with code 1.
        assertEquals(1, (int) post("pankou/pankouCall", "sid", by.getString("sid"), "pkid", pkid, "jsay", "", "sh", sh)
                .getInteger("code"));
    }

    protected static JSONArray messages(JSONObject user) throws Exception {
        // Only the first page of the list.
        return post("mes/getMessageList", "sid", user.getString("sid"), "page", "1").getJSONArray("result");
    }

    /** Logs a registered mobile in through the launcher's login screen; returns the Main_Act it starts. */
    protected static Main_Act logIn(String mobile, String password) {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.pelvario.dingguang");
        // Fields are set directly rather than typed key by key, and the click is not idled; next()
        // then waits for Main_Act.
        Loging_Act login = Robolectric.buildActivity(Loging_Act.class, launch).setup().get();
        ((EditText) login.findViewById(R.id.login_phone_number_et)).setText(mobile);
        ((EditText) login.findViewById(R.id.login_password_et)).setText(password);
        login.findViewById(R.id.login_bt).performClick();
        return next(login, Main_Act.class);
    }

    /** Logs the account in and opens the my-center tab, waiting until it shows my info. */
    protected static Main_Act myCenter(JSONObject me) {
        // me must carry "mobile", as account() adds it, and is logged in with PASSWORD.
        final Main_Act main = logIn(me.getString("mobile"), PASSWORD);
        main.findViewById(R.id.mycenter_tab_text).performClick();
        waitFor("my center", () -> ((TextView) main.findViewById(R.id.mycenter_name_tv)).length() > 0);
        return main;
    }

    /** Waits for from to start an activity of type, then builds that activity from the intent. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        return started(from, type).get();
    }

    protected static <T extends Activity> ActivityController<T> started(final Activity from, final Class<T> type) {
        final Intent[] found = new Intent[1];
        waitFor(type.getSimpleName(), () -> {
            Intent i;
            // Drains every intent started so far and keeps the last one of the wanted type,
            // skipping others such as the first-run guide.
            while ((i = Shadows.shadowOf(from).getNextStartedActivity()) != null) {
                if (i.getComponent().getClassName().equals(type.getName())) {
                    found[0] = i;
                }
            }
            return found[0] != null;
        });
        // setup() runs the activity through create, start and resume.
        return Robolectric.buildActivity(type, found[0]).setup();
    }

    /** Taps the list's "load more" footer. */
    protected static void loadMore(ListView list) {
        // The footer sits at the adapter's last position; a fresh view for it is built and
        // clicked.
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
    }

    protected static int rows(ListView list) {
        // The wrapped adapter counts data rows only, without headers or footers; the cast fails
        // until the list has a footer.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    protected static void waitForRows(final ListView list, final int count) {
        // The instanceof check guards the cast in rows(); the child count makes sure views were
        // laid out, e.g. count 0 still needs one child, the footer.
        waitFor(count + " rows", () -> list.getAdapter() instanceof HeaderViewListAdapter && rows(list) == count
                && list.getChildCount() > Math.min(count, 3));
    }

    /** The drawable resource a view's background was made from. */
    protected static int created(View view) {
        return Shadows.shadowOf(view.getBackground()).getCreatedFromResId();
    }

    /** A form post straight to the stand-in server, as another user's phone would send it. */
    protected static JSONObject post(String action, String... fields) throws Exception {
        StringBuilder body = new StringBuilder();
        // fields alternate name and value; values are URL-encoded and names are not, so ("sid", "a
        // b") becomes "sid=a+b", and an odd count throws.
        for (int i = 0; i < fields.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + action).openConnection();
        c.setDoOutput(true);
        OutputStream out = c.getOutputStream();
        out.write(body.toString().getBytes("UTF-8"));
        out.close();
        // The "\\A" delimiter makes the whole reply one token, which is parsed as a single JSON
        // object.
        return JSON.parseObject(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next());
    }

    /** The six-digit code in the nth text sent to mobile. */
    protected static String code(final String mobile, final int n) {
        waitFor("text to " + mobile, () -> server.texts(mobile).size() >= n);
        // n is 1-based; the first run of six digits in that text is the code.
        Matcher m = Pattern.compile("\\d{6}").matcher(server.texts(mobile).get(n - 1));
        assertTrue(m.find());
        return m.group();
    }

    /** Registers a phone account on the server as another user would; returns its user object. */
    protected static JSONObject register(String mobile, String password) throws Exception {
        // mobile_reg "3" asks for a code; the code is then taken from the newest text recorded for
        // the number.
        post("index/login", "login_type", "1", "mobile", mobile, "mobile_reg", "3");
        String code = code(mobile, server.texts(mobile).size());
        // mobile_reg "1" registers with the MD5 of the password and the texted code; the reply's
        // result is the new user.
        return post("index/login", "login_type", "1", "mobile", mobile, "mobile_passwd", Utils.Md5(password),
                "mobile_reg", "1", "mobile_code", code).getJSONObject("result");
    }

    protected static <T extends Activity> T start(Class<T> type) {
        // Built with no intent, so the activity gets a default one.
        ActivityController<T> controller = Robolectric.buildActivity(type).setup();
        return controller.get();
    }

    /** Every visible text (or an empty field's hint) of a view tree, one per line. */
    protected static String texts(View view) {
        StringBuilder out = new StringBuilder();
        // Invisible views and everything under them contribute nothing.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty field falls back to its hint, and an empty or missing hint adds no line.
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            out.append(shown == null || shown.length() == 0 ? "" : shown + "\n");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }
}
