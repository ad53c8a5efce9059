/*
 * Drives the logged-in main screen under Robolectric against the test server. Each test registers
 * new users, sets up wagers, friend requests or a release over server posts, and logs in. It then
 * taps views and sends the app's broadcasts ("home", "msgNumber", "modify", "allread") to make the
 * screen reload. idle runs the main looper's queued work, and waitFor covers work that depends on
 * server replies. Started screens come off the shadow activity's queue, so each
 * getNextStartedActivity consumes one intent. The dialog helpers count over every dialog shown in
 * the test, so their counts grow from step to step.
 */
package com.pelvario.dingguang;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.pelvario.dingguang.base.util.Preferences;
import com.pelvario.dingguang.base.view.CommonProgressDialog;
import com.pelvario.dingguang.base.view.GifView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.net.URL;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The main screen: its tabs, the home list of open wagers, my center and the update check. */
public class MainScreenTest extends AppTest {


    /**
     * Puts the server's release back to version 1.0 after each test, so a newer release set by the
     * update tests does not raise an upgrade prompt in the next test's main screen.
     */
    @After
    public void noNewRelease() {
        server.setRelease("1.0", "当前已是最新版本", false);
    }

    @Test
    public void tabsSwitchBetweenHomeAndMyCenterAndReleaseOpensThePublishScreen() throws Exception {
        String mobile = newMobile();
        register(mobile, PASSWORD);
        Main_Act main = logIn(mobile, PASSWORD);
        // The home page counts as shown when viewflow's parent and all its ancestors are visible.
        // bg reads the resource a background was created from, so the selected tab is recognised
        // by its _down drawable.
        assertTrue(shown(main.findViewById(R.id.viewflow).getParent()));
        assertEquals(R.drawable.tab_home_down, bg(main.findViewById(R.id.home_tab_text)));

        main.findViewById(R.id.mycenter_tab_text).performClick();
        // idle runs what the tab click posted to the main looper before the visibility checks.
        idle();
        assertTrue(shown(main.findViewById(R.id.my_friend_text)));
        assertFalse(shown(main.findViewById(R.id.viewflow).getParent()));
        assertEquals(R.drawable.tab_me_down, bg(main.findViewById(R.id.mycenter_tab_text)));

        main.findViewById(R.id.home_tab_text).performClick();
        idle();
        assertTrue(shown(main.findViewById(R.id.viewflow).getParent()));
        assertFalse(shown(main.findViewById(R.id.my_friend_text)));

        main.findViewById(R.id.release_tab_text).performClick();
        // Release does not switch pages: it starts ReleaseActivity. Building that intent into a
        // real activity and finding it not finishing shows the screen accepts the intent as
        // passed.
        Intent release = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(ReleaseActivity.class.getName(), release.getComponent().getClassName());
        assertFalse(Robolectric.buildActivity(ReleaseActivity.class, release).setup().get().isFinishing());
    }

    @Test
    public void homeShowsNoDataThenTheOpenWagersOnePerPageWithFirstTimeOverlaysOnce() throws Exception {
        String mobile = newMobile();
        JSONObject me = register(mobile, PASSWORD);
        JSONObject other = register(newMobile(), PASSWORD);
        Main_Act main = logIn(mobile, PASSWORD);

        // None open to me: the no-data overlay first, touching it shows the playing GIF and a prompt.
        Dialog overlay = waitForOverlay(R.drawable.nodata_bc);
        // With no open wager for me, the first load shows the nodata_bc overlay and keeps viewflow
        // GONE. touch dispatches only a finger-down, and the overlay is expected to close on that
        // alone.
        assertEquals(View.GONE, main.findViewById(R.id.viewflow).getVisibility());
        touch((View) overlay.findViewById(R.id.home_first_img).getParent());
        assertFalse(overlay.isShowing());
        // Once the overlay is gone, the empty state is a playing GifView and one prompt drawn from
        // a fixed set of three, so any of the three passes.
        GifView gif = (GifView) main.findViewById(R.id.no_data_img);
        assertTrue(shown(gif));
        assertFalse(gif.isPaused());
        String prompt = ((TextView) main.findViewById(R.id.no_data_tv)).getText().toString();
        assertTrue(prompt, Arrays.asList("没人玩？发个盘看看！", "太寂静？发个盘热闹下！", "无聊了？发个盘玩玩！").contains(prompt));

        // Two wagers arrive; the "home" broadcast reloads the list.
        publish(other, me.getString("uid"), "101", "", "1");
        // Two wagers from other to me: pid "101" with no saying and "202" with "敢接吗". publish
        // derives ptype from the pid's first character. The "home" broadcast makes the main screen
        // fetch the list again.
        publish(other, me.getString("uid"), "202", "敢接吗", "2");
        main.sendBroadcast(new Intent("home"));
        final AdapterView<?> flow = (AdapterView<?>) main.findViewById(R.id.viewflow);
        waitFor("two cards", () -> flow.getCount() == 2);
        // Now that there is data, the havadata_bc overlay appears instead, and dismissing it hides
        // the GIF.
        touch((View) waitForOverlay(R.drawable.havadata_bc).findViewById(R.id.home_first_img).getParent());
        assertFalse(shown(gif));
        assertTrue(shown(flow));
        // The list shows one card at a time: child 0 alone is shown until setSelection(1). The
        // newest wager comes first, so child 0 carries prop 202 and its saying, followed by the
        // three gesture labels.
        View first = flow.getChildAt(0);
        View second = flow.getChildAt(1);
        assertTrue(shown(first));
        assertFalse(shown(second));
        assertEquals(other.getString("nickname") + "\n敢接吗\n锤\n剪刀\n布\n", texts(first));
        assertPicture(other.getString("urlface"), (ImageView) first.findViewById(R.id.home_release_heard_img));
        assertPicture(server.url() + "img/prop_202.png", (ImageView) first.findViewById(R.id.home_prop_img));
        flow.setSelection(1);
        assertTrue(shown(second));
        assertFalse(shown(first));
        // The second wager was published with an empty saying, so its card is expected to show the
        // default line.
        assertTrue(texts(second).contains("敢和我一决胜负么？"));
        assertPicture(server.url() + "img/prop_101.png", (ImageView) second.findViewById(R.id.home_prop_img));

        // A third wager and another reload: no overlay any more.
        publish(other, me.getString("uid"), "301", "", "3");
        // A third load with data raises no overlay. overlays counts every dialog shown in the test
        // that holds home_first_img, so the total must stay at the nodata and havadata ones.
        main.sendBroadcast(new Intent("home"));
        waitFor("three cards", () -> flow.getCount() == 3);
        assertEquals(2, overlays());
    }

    @Test
    public void acceptingAWagerFromAHomeCardShowsTheResultAndClosingReturnsToTheMainScreen() throws Exception {
        String mobile = newMobile();
        JSONObject me = register(mobile, PASSWORD);
        JSONObject other = register(newMobile(), PASSWORD);
        // Published before login, so the first home load already has this card. The publisher's sh
        // "1" and my cloth are expected to give me the win, with hammer and cloth pictures.
        publish(other, me.getString("uid"), "101", "来啊", "1");
        Main_Act main = logIn(mobile, PASSWORD);
        View card = firstCard(main);

        ((RadioButton) card.findViewById(R.id.gesture_cloth_bt)).setChecked(true);
        // The join waits on the server's answer before DetailsAct is started, so waitForStart
        // waits for the intent; the main screen finishes itself at the same time.
        card.findViewById(R.id.release_join_text).performClick();
        Intent details = waitForStart(main);
        assertEquals(DetailsAct.class.getName(), details.getComponent().getClassName());
        assertTrue(main.isFinishing());

        // The intent alone carries what the result screen shows: both nicknames, the win frame,
        // both hands and the picture of prop 101.
        DetailsAct result = Robolectric.buildActivity(DetailsAct.class, details).setup().get();
        idle();
        assertEquals(other.getString("nickname"), text(result, R.id.detail_send_name_text));
        assertEquals(me.getString("nickname"), text(result, R.id.detail_join_name_text));
        assertEquals(R.drawable.details_win, bg(result.findViewById(R.id.detail_frame_img)));
        assertEquals(R.drawable.hammer_up, bg(result.findViewById(R.id.detail_send_img)));
        assertEquals(R.drawable.cloth_up, bg(result.findViewById(R.id.detail_join_img)));
        assertTrue(shown(result.findViewById(R.id.detali_vs_tv)));
        assertPicture(server.url() + "img/prop_101.png", (ImageView) result.findViewById(R.id.detail_theme_img));

        // Closing the result starts Main_Act again, because the main screen finished when the
        // result opened.
        result.findViewById(R.id.close_details_bt).performClick();
        assertTrue(result.isFinishing());
        assertEquals(Main_Act.class.getName(),
                Shadows.shadowOf(result).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void homeCardRefusalsAndAnEndedSession() throws Exception {
        String mobile = newMobile();
        JSONObject me = register(mobile, PASSWORD);
        JSONObject other = register(newMobile(), PASSWORD);
        JSONObject third = register(newMobile(), PASSWORD);
        // The wager goes to two users, me and third; its pkid is kept for third's pankouCall
        // below.
        String pkid = publish(other, me.getString("uid") + "," + third.getString("uid"), "101", "", "1");
        Main_Act main = logIn(mobile, PASSWORD);
        View card = firstCard(main);

        // Joining with no hand chosen is refused with a toast.
        card.findViewById(R.id.release_join_text).performClick();
        waitForToast("请出拳");

        // third takes the wager first with sh "2". My join, now with a hand chosen, therefore gets
        // the "ended" toast and starts no screen.
        post("pankou/pankouCall", "sid", third.getString("sid"), "pkid", pkid, "jsay", "", "sh", "2");
        ((RadioButton) card.findViewById(R.id.gesture_hammer_bt)).setChecked(true);
        card.findViewById(R.id.release_join_text).performClick();
        waitForToast("该盘口已结束");
        assertNull(Shadows.shadowOf(main).getNextStartedActivity());

        // The server no longer knows my session: the reload falls back to the no-data state.
        post("index/logout", "sid", Preferences.getIsSid(main));
        // After the stored session is logged out on the server, the next load lands on the no-data
        // overlay and state.
        main.sendBroadcast(new Intent("home"));
        touch((View) waitForOverlay(R.drawable.nodata_bc).findViewById(R.id.home_first_img).getParent());
        assertFalse(shown(main.findViewById(R.id.viewflow)));
        assertTrue(shown(main.findViewById(R.id.no_data_tv)));
    }

    @Test
    public void myCenterShowsMyProfileAndTheUnreadBadgeFollowsTheBroadcasts() throws Exception {
        String mobile = newMobile();
        JSONObject me = register(mobile, PASSWORD);
        JSONObject other = register(newMobile(), PASSWORD);
        // Renames me and sets sex "2", which the center shows as the girl icon. The friend request
        // plus the welcome notice make two unread messages.
        post("user/modifyInfo", "sid", me.getString("sid"), "nm", "小明", "sex", "2");
        askFriendship(other, me, 1); // with the welcome notice: 2 unread
        Main_Act main = logIn(mobile, PASSWORD);
        openMyCenter(main);
        final TextView badge = (TextView) main.findViewById(R.id.msg_image);
        // The badge is filled from a server reply, so the test waits for it before reading the
        // profile views.
        waitFor("badge", () -> shown(badge));

        assertEquals("小明", text(main, R.id.mycenter_name_tv));
        assertEquals("ID : " + me.getString("uid"), text(main, R.id.mycenter_id_tv));
        assertEquals(R.drawable.icon_girl, bg(main.findViewById(R.id.mycenter_sex_tv)));
        assertPicture(me.getString("urlface"), (ImageView) main.findViewById(R.id.mycenter_head_img));
        assertEquals("2", badge.getText().toString());

        // msgNumber lowers the badge by one without a new fetch: 2 becomes 1.
        main.sendBroadcast(new Intent("msgNumber"));
        idle();
        assertEquals("1", badge.getText().toString());
        // 98 more requests bring the server count to 100 (welcome plus 99 requests). "modify"
        // reloads it, and counts above 99 show as "99+". Lowering by one then gives 99, shown in
        // full, and "allread" hides the badge.
        askFriendship(other, me, 98);
        main.sendBroadcast(new Intent("modify"));
        waitFor("99+", () -> badge.getText().toString().equals("99+"));
        main.sendBroadcast(new Intent("msgNumber"));
        idle();
        assertEquals("99", badge.getText().toString());
        main.sendBroadcast(new Intent("allread"));
        idle();
        assertFalse(shown(badge));
    }

    @Test
    public void myQrCodeDialogShowsTheServersCodeOfMyUid() throws Exception {
        String mobile = newMobile();
        JSONObject me = register(mobile, PASSWORD);
        Main_Act main = logIn(mobile, PASSWORD);
        openMyCenter(main);
        // The QR button is used only after the profile has loaded.
        waitFor("profile", () -> text(main, R.id.mycenter_name_tv).length() > 0);

        main.findViewById(R.id.two_dimension_code_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        final ImageView code = (ImageView) dialog.findViewById(R.id.my_qr_code_imageview);
        // The code picture arrives from the server. Its pixels are copied into an int array and
        // decoded with ZXing's QRCodeReader through a HybridBinarizer, and the result must read
        // back my uid.
        waitFor("QR picture", () -> code.getDrawable() instanceof BitmapDrawable);
        Bitmap bitmap = ((BitmapDrawable) code.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        String decoded = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        assertEquals(me.getString("uid"), decoded);

        // A touch on the dialog's layout closes it.
        touch(dialog.findViewById(R.id.my_qr_linear));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void myCenterRowsOpenTheirScreensWithTheirExtrasAndMessagesClearTheBadge() throws Exception {
        String mobile = newMobile();
        JSONObject me = register(mobile, PASSWORD);
        String uid = me.getString("uid");
        Main_Act main = logIn(mobile, PASSWORD);
        openMyCenter(main);
        final TextView badge = (TextView) main.findViewById(R.id.msg_image);
        waitFor("badge", () -> shown(badge));
        // Opening and closing my QR code first must not lose what the rows pass on.
        main.findViewById(R.id.two_dimension_code_btn).performClick();
        touch(ShadowDialog.getLatestDialog().findViewById(R.id.my_qr_linear));

        // clickRow checks the started class and returns the intent. Settings get notify "1"; the
        // friends and spoils screens get JSON strings whose url points at the invite and glory
        // pages of my uid.
        Intent settings = clickRow(main, R.id.setting_btn, SettingAct.class);
        assertEquals("1", settings.getStringExtra("notify"));
        Intent friends = clickRow(main, R.id.my_friend_text, MyFriendAct.class);
        assertEquals(server.url() + "invite/" + uid + ".html",
                JSONObject.parseObject(friends.getStringExtra("addfriend")).getString("url"));
        Intent spoils = clickRow(main, R.id.my_spoils_text, SpoilsAct.class);
        assertEquals(server.url() + "glory/" + uid + ".html",
                JSONObject.parseObject(spoils.getStringExtra("myglory")).getString("url"));
        clickRow(main, R.id.my_pk_record_text, My_PK_Record_Activity.class);

        // Messages, left with the back key: no result, the badge stays; left with the title back: cleared.
        Intent messages = clickRow(main, R.id.my_msg_text, MessageAct.class);
        // MessageAct is built from the intent main sent. returnResult hands its result code and
        // data back to main through receiveResult, the way a closing screen's result would arrive.
        MessageAct act = Robolectric.buildActivity(MessageAct.class, messages).setup().get();
        act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        returnResult(main, messages, act);
        assertTrue(shown(badge));

        messages = clickRow(main, R.id.my_msg_text, MessageAct.class);
        act = Robolectric.buildActivity(MessageAct.class, messages).setup().get();
        act.findViewById(R.id.title_back).performClick();
        returnResult(main, messages, act);
        assertFalse(shown(badge));
    }

    @Test
    public void aNewerReleaseIsOfferedAndItsDownloadIsRefusedByTheSignatureCheck() throws Exception {
        // Storage is marked mounted so the download can start, and the server offers 2.0, not
        // forced. The prompt then shows the release text and its two buttons.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        server.setRelease("2.0", "2.0 版上线了：更快更稳", false);
        String mobile = newMobile();
        register(mobile, PASSWORD);
        logIn(mobile, PASSWORD);
        Dialog prompt = waitForUpdatePrompt(1);
        assertEquals("2.0 版上线了：更快更稳\n在线升级\n下次再说\n", texts(prompt.getWindow().getDecorView()));

        // Upgrading closes the prompt and opens a CommonProgressDialog. The download is expected
        // to reach the full length of the file, measured by opening the same URL, before the
        // failure toast, and no apk may be left in external storage.
        button(prompt, "在线升级").performClick();
        assertFalse(prompt.isShowing());
        CommonProgressDialog progress = (CommonProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        waitForToast("更新失败");
        int size = new URL(server.url() + "download/dingguang.apk").openConnection().getContentLength();
        assertEquals(size, progress.getMax());
        assertEquals(size, progress.getProgress());
        waitFor("progress closed", () -> !progress.isShowing());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "dingguang.apk").exists());
    }

    @Test
    public void updateBranchesForcedLaterSameVersionAndNoStorage() throws Exception {
        String mobile = newMobile();
        register(mobile, PASSWORD);
        // The intent of the logged-in main screen is copied, so each later buildActivity starts
        // another main screen that checks the release again. With 1.0 on the server, no prompt
        // appears.
        Intent start = new Intent(logIn(mobile, PASSWORD).getIntent());
        waitForReplies();
        assertEquals(0, updatePrompts()); // the server holds this version

        // No storage: the offered update asks to check the card, a forced one does nothing.
        server.setRelease("2.0", "新版本", false);
        // Storage is not marked mounted yet, so accepting the non-forced 2.0 only asks to check
        // the card. A forced 2.1 with no storage shows neither a prompt nor a progress dialog.
        Robolectric.buildActivity(Main_Act.class, start).setup();
        button(waitForUpdatePrompt(1), "在线升级").performClick();
        waitForToast("检查sd卡状态");
        server.setRelease("2.1", "必须更新", true);
        Robolectric.buildActivity(Main_Act.class, start).setup();
        waitForReplies();
        assertFalse(ShadowDialog.getLatestDialog() instanceof CommonProgressDialog);

        // "Later" closes the prompt.
        server.setRelease("2.0", "新版本", false);
        Robolectric.buildActivity(Main_Act.class, start).setup();
        // updatePrompts counts every prompt shown in this test, so this "later" prompt is the
        // second one.
        Dialog prompt = waitForUpdatePrompt(2);
        button(prompt, "下次再说").performClick();
        assertFalse(prompt.isShowing());

        // Forced, with storage: the download starts at once, with no prompt.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // With storage and a forced 2.1, the progress dialog opens with no prompt and cannot be
        // cancelled, so the prompt count stays at two.
        server.setRelease("2.1", "必须更新", true);
        Robolectric.buildActivity(Main_Act.class, start).setup();
        waitFor("download dialog", () -> ShadowDialog.getLatestDialog() instanceof CommonProgressDialog);
        assertFalse(Shadows.shadowOf(ShadowDialog.getLatestDialog()).isCancelable());
        waitForToast("更新失败");
        assertEquals(2, updatePrompts());
    }

    // ---------------------------------------------------------------- helpers

    /** from publishes an open wager to the users fds (uids, comma separated); returns its pkid. */
    private static String publish(JSONObject from, String fds, String pid, String say, String sh) throws Exception {
        // ptype is the first character of pid, e.g. "202" gives "2". target is "1", and fds is a
        // comma-separated uid list. The pkid is read from the reply's result object.
        return post("pankou/pankouCreate", "sid", from.getString("sid"), "ptype", pid.substring(0, 1), "pid", pid,
                "say", say, "target", "1", "fds", fds, "sh", sh).getJSONObject("result").getString("pkid");
    }

    /**
     * Sends times friend requests from from to to, one post each; each is expected to add one
     * unread message for to.
     */
    private static void askFriendship(JSONObject from, JSONObject to, int times) throws Exception {
        for (int i = 0; i < times; i++) {
            post("user/forFriend", "sid", from.getString("sid"), "flag", "1", "uid", to.getString("uid"), "say", "加我");
        }
    }

    private static void openMyCenter(Main_Act main) {
        main.findViewById(R.id.mycenter_tab_text).performClick();
        idle();
    }

    /**
     * Waits until the home list has a card, dismisses the havadata_bc overlay that comes with the
     * first data, and returns the first child.
     */
    private static View firstCard(Main_Act main) {
        final AdapterView<?> flow = (AdapterView<?>) main.findViewById(R.id.viewflow);
        waitFor("a card", () -> flow.getCount() > 0);
        touch((View) waitForOverlay(R.drawable.havadata_bc).findViewById(R.id.home_first_img).getParent());
        return flow.getChildAt(0);
    }

    /**
     * peekNextStartedActivity leaves the intent queued, so the wait can poll;
     * getNextStartedActivity then takes it off the queue.
     */
    private static Intent waitForStart(android.app.Activity from) {
        final ShadowActivity shadow = Shadows.shadowOf(from);
        waitFor("a started screen", () -> shadow.peekNextStartedActivity() != null);
        return shadow.getNextStartedActivity();
    }

    /**
     * No waiting here: the click must start the screen at once, or started is null and the
     * assertion throws.
     */
    private static Intent clickRow(Main_Act main, int row, Class<?> screen) {
        main.findViewById(row).performClick();
        Intent started = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return started;
    }

    /**
     * The closed screen must be finishing. Its result code and intent reach main as the answer to
     * request, and idle then runs what main posts in response.
     */
    private static void returnResult(Main_Act main, Intent request, android.app.Activity closed) {
        assertTrue(closed.isFinishing());
        ShadowActivity shadow = Shadows.shadowOf(closed);
        Shadows.shadowOf(main).receiveResult(request, shadow.getResultCode(), shadow.getResultIntent());
        idle();
    }

    /**
     * The lambda cannot assign a local, so each polled dialog goes into a one-element array. When
     * waitFor returns, found[0] is the dialog that met the condition: showing, holding
     * home_first_img, with that background.
     */
    private static Dialog waitForOverlay(final int background) {
        final Dialog[] found = new Dialog[1];
        waitFor("overlay", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            found[0] = d;
            return d != null && d.isShowing() && d.findViewById(R.id.home_first_img) != null
                    && bg(d.findViewById(R.id.home_first_img)) == background;
        });
        return found[0];
    }

    /**
     * Counts the dialogs shown so far in the test that contain home_first_img, whether still
     * showing or not.
     */
    private static int overlays() {
        int n = 0;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            n += d.findViewById(R.id.home_first_img) != null ? 1 : 0;
        }
        return n;
    }

    /** Waits for the count-th update prompt of the test and returns it. */
    private static Dialog waitForUpdatePrompt(final int count) {
        // Returns the last prompt in show order, so with count 2 the result is the second prompt
        // even though the first is still recorded.
        waitFor("update prompt " + count, () -> updatePrompts() >= count);
        Dialog last = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            last = d.findViewById(R.id.upgrade_content) != null ? d : last;
        }
        return last;
    }

    /**
     * Counts every dialog shown in the test that holds upgrade_content, open or closed.
     */
    private static int updatePrompts() {
        int n = 0;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            n += d.findViewById(R.id.upgrade_content) != null ? 1 : 0;
        }
        return n;
    }

    /**
     * Every child of upgrade_linear must be a Button; the first one whose text equals label
     * exactly is returned.
     */
    private static Button button(Dialog dialog, String label) {
        LinearLayout buttons = (LinearLayout) dialog.findViewById(R.id.upgrade_linear);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            if (((Button) buttons.getChildAt(i)).getText().toString().equals(label)) {
                return (Button) buttons.getChildAt(i);
            }
        }
        throw new AssertionError("no button " + label);
    }

    /** The view shows the picture at url (same colour in the middle). */
    private static void assertPicture(String url, final ImageView view) throws Exception {
        // The expected bitmap is fetched straight from url. Only the centre pixel of each bitmap
        // is compared, so a scaled copy of the same picture still passes.
        Bitmap expected = BitmapFactory.decodeStream(new URL(url).openStream());
        waitFor("picture " + url, () -> view.getDrawable() instanceof BitmapDrawable);
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        assertEquals(expected.getPixel(expected.getWidth() / 2, expected.getHeight() / 2),
                shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
    }

    /**
     * Only a finger-down at (1, 1) is dispatched, with no up event; idle then runs what that touch
     * posted.
     */
    private static void touch(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        idle();
    }

    /**
     * Returns the resource id Robolectric recorded when the background drawable was created from a
     * resource.
     */
    private static int bg(View view) {
        return Shadows.shadowOf(view.getBackground()).getCreatedFromResId();
    }

    private static String text(android.app.Activity act, int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    /** Visible, and so are all its parents. */
    private static boolean shown(Object view) {
        // getParent returns a ViewParent, hence the Object parameter. The walk stops at the first
        // parent that is not a View, such as the window root.
        assertTrue(view instanceof View);
        for (Object v = view; v instanceof View; v = ((View) v).getParent()) {
            if (((View) v).getVisibility() != View.VISIBLE) {
                return false;
            }
        }
        return true;
    }

    /**
     * Runs every task now queued on the main looper.
     */
    private static void idle() {
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
