/*
 * Robolectric tests that drive the friend list, friend page, user search, QR scan, invite sharing
 * and message screens, each checking what the screen shows against what the server then holds.
 * Every test makes fresh accounts with the shared helpers (account, friend, offer, call, post) and
 * seeds data straight on the server. It then opens the screen from my center and works it with
 * real touch events, clicks and popups. Server-side effects are polled with waitFor, because the
 * app's requests finish asynchronously. The private helpers at the end turn raw list positions,
 * swipes, pulls and camera frames into single calls.
 */
package com.pelvario.dingguang;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.pelvario.dingguang.base.bean.InviteFriendsBean;
import com.pelvario.dingguang.base.util.Preferences;
import com.pelvario.dingguang.base.util.Sidebar;
import com.pelvario.dingguang.base.view.CustomDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.wechat.friends.Wechat;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The friends and messages jobs: friend list, friend page, search, scan, invite and messages. */
public class FriendsTest extends AppTest {


    /**
     * Four friends are added with a Chinese-character name, a digit-led name and two more, so the
     * order checks pinyin sorting with the digit-led name placed last. The sidebar is touched at
     * fractions of 27 equal slots; the list must jump to the matching friend. Adding a fifth
     * friend and pulling to refresh must re-sort the list and update the count without stacking a
     * second footer.
     */
    @Test
    public void friendListIsSortedByPinyinWithLetterIndexCountAndPullRefresh() throws Exception {
        JSONObject me = account();
        friend(me, "张三");
        friend(me, "8号");
        friend(me, "阿福");
        friend(me, "李四");
        MyFriendAct friends = myFriends(me);
        ListView list = (ListView) friends.findViewById(R.id.myfriend_listview);
        waitForRows(list, 4);
        // names() keeps only InviteFriendsBean items, so header or section rows in the adapter do
        // not appear in this string.
        assertEquals("阿福|李四|张三|8号|", names(list));
        assertEquals("4位盘友", footer(list));

        final Sidebar sidebar = (Sidebar) friends.findViewById(R.id.myfriends_sidrbar);
        // The sidebar's height is 0 until layout, and every touch y below is derived from it, so
        // touching earlier would always hit the first slot.
        waitFor("sidebar laid out", () -> sidebar.isShown() && sidebar.getHeight() > 0);
        // 11.5/27 of the height is the middle of the twelfth of 27 equal slots, which the trailing
        // comment marks as L; the middle avoids landing on a slot border.
        touch(sidebar, MotionEvent.ACTION_DOWN, 11.5f / 27 * sidebar.getHeight()); // L
        assertEquals("李四", ((InviteFriendsBean) list.getAdapter().getItem(list.getSelectedItemPosition())).getNm());
        // 26.5/27 is the middle of the last slot, marked #; moving there must update the letter
        // popup and select the digit-led name.
        touch(sidebar, MotionEvent.ACTION_MOVE, 26.5f / 27 * sidebar.getHeight()); // #
        assertEquals("#", ((TextView) friends.findViewById(R.id.myfriend_dialog_tv)).getText().toString());
        assertEquals("8号", ((InviteFriendsBean) list.getAdapter().getItem(list.getSelectedItemPosition())).getNm());
        // The UP event ends the gesture so the sidebar does not stay in its pressed state for
        // later steps.
        touch(sidebar, MotionEvent.ACTION_UP, 0);

        friend(me, "bob");
        // The new friend exists only on the server until this pull; pull() drags from y=5 to y=250
        // so the list passes its refresh threshold.
        pull(list);
        waitForRows(list, 5);
        assertEquals("阿福|bob|李四|张三|8号|", names(list));
        assertEquals("5位盘友", footer(list));
        // Exactly one footer after the refresh shows that reloading does not add the count footer
        // a second time.
        assertEquals(1, ((HeaderViewListAdapter) list.getAdapter()).getFootersCount());
    }

    /**
     * Row positions count from 1 here because position 0 is not a friend: with two friends,
     * position 1 is the first sorted name, as the trailing comments mark. A blank remark is
     * refused by toast with the dialog kept open; a real remark replaces the shown name and moves
     * that row to its new sorted place.
     */
    @Test
    public void swipeARowToSetARemarkOrDeleteTheFriend() throws Exception {
        JSONObject me = account();
        JSONObject zhang = friend(me, "张三");
        friend(me, "李四");
        MyFriendAct friends = myFriends(me);
        ListView list = (ListView) friends.findViewById(R.id.myfriend_listview);
        waitForRows(list, 2);

        menuButton(swipe(list, 1), "备注"); // 李四
        Dialog remark = ShadowDialog.getLatestDialog();
        remark.findViewById(R.id.modify_remark_surebtn).performClick();
        assertEquals("请输入好友备注", ShadowToast.getTextOfLatestToast());
        assertTrue(remark.isShowing());
        ((EditText) remark.findViewById(R.id.modify_remark_edittext)).setText("老李");
        remark.findViewById(R.id.modify_remark_surebtn).performClick();
        assertFalse(remark.isShowing());
        // The remark sorts ahead of the other name, so the expected order also checks that the
        // list re-sorts after a rename.
        waitFor("remark", () -> names(list).equals("老李|张三|"));

        // The swipe menu button whose content description is "1" deletes the friend; after the
        // rename, position 2 holds the other friend.
        menuButton(swipe(list, 2), "1"); // 张三
        waitFor("deleted", () -> names(list).equals("老李|"));
        assertEquals("1位盘友", footer(list));
        assertEquals(1, ((HeaderViewListAdapter) list.getAdapter()).getFootersCount());
        // The deletion is checked on the server from the removed friend's side too: that user's
        // friend list must now be empty.
        assertEquals(0, friendList(zhang).size());
    }

    /**
     * The friend's sex is set to 2, and ten wagers from the friend plus one of mine that the
     * friend answers give eleven, one more than the first page holds. The trailing comment says
     * that answer beats my shot, so the wager shows the fail icon. Tapping that wager must start
     * DetailsAct with both shots and both uids. The challenge button must start ReleaseAginAct
     * aimed at this friend.
     */
    @Test
    public void friendPageShowsProfileAndPagedWagersOpensOneAndChallenges() throws Exception {
        JSONObject me = account();
        JSONObject li = friend(me, "李四");
        post("user/modifyInfo", "sid", li.getString("sid"), "sex", "2");
        for (int i = 0; i < 10; i++) {
            offer(li, me, "1", "1", "");
        }
        call(li, offer(me, li, "2", "2", "你敢接吗"), "1"); // hammer beats scissors: I lose
        MyFriendAct friends = myFriends(me);
        tapRow((ListView) friends.findViewById(R.id.myfriend_listview), 1);

        MyFriendCenter page = next(friends, MyFriendCenter.class);
        final TextView name = (TextView) page.findViewById(R.id.myfriendcenter_name_tv);
        waitFor("profile", () -> name.length() > 0);
        assertEquals("李四|ID : " + li.getString("uid"), name.getText() + "|"
                + ((TextView) page.findViewById(R.id.myfriendcenter_id_tv)).getText());
        // created() reads the drawable resource set on the view, so sex 2 set on the server must
        // arrive as the girl icon.
        assertEquals(R.drawable.icon_girl, created(page.findViewById(R.id.myfriendcenter_sex_tv)));
        ListView list = (ListView) page.findViewById(R.id.myfriendcenter_list);
        waitForRows(list, 10);
        assertEquals(View.GONE, page.findViewById(R.id.myfriendcenter_nodata_tv).getVisibility());
        // Row 2 is my lost wager, the newest, so it is listed above the ten older ones.
        assertEquals(R.drawable.icon_me_fail, created(row(list, 2).findViewById(R.id.friend_state_text)));
        assertEquals("你敢接吗\n", texts(row(list, 2).findViewById(R.id.friendcenter_content_tv)));
        // Only ten of the eleven wagers load at first; the eleventh must arrive through load-more,
        // which shows paging by tens.
        loadMore(list);
        waitForRows(list, 11);

        tapRow(list, 2);
        Intent details = Shadows.shadowOf(page).getNextStartedActivity();
        // The expected extras trace my wager: type 0, winner 2, my shot 2 and the friend's 1, then
        // my uid as the one who offered and the friend's as the one who answered.
        assertEquals(DetailsAct.class.getName() + "|0|2|2|1|" + me.getString("uid") + "|" + li.getString("uid"),
                details.getComponent().getClassName() + "|" + details.getStringExtra("type") + "|"
                        + details.getStringExtra("winner") + "|" + details.getStringExtra("fp_sh") + "|"
                        + details.getStringExtra("jp_sh") + "|" + details.getStringExtra("fp_uid") + "|"
                        + details.getStringExtra("jp_uid"));
        page.findViewById(R.id.myfriendcenter_reseater_tv).performClick();
        Intent challenge = Shadows.shadowOf(page).getNextStartedActivity();
        assertEquals(ReleaseAginAct.class.getName() + "|0|" + li.getString("uid"), challenge.getComponent()
                .getClassName() + "|" + challenge.getStringExtra("type") + "|" + challenge.getStringExtra("fds"));
    }

    /**
     * The target's nickname is made unique by adding the mobile number from index 7 on, so a
     * search by name finds only this account. An empty key and an unknown key are refused by
     * toast. The IME done action must search just like the button and close the search screen. The
     * request dialog's greeting can be edited and is delivered verbatim.
     */
    @Test
    public void searchAUserThenSendAFriendRequestWithAGreeting() throws Exception {
        JSONObject me = account();
        JSONObject tiger = account();
        String nick = "小虎" + tiger.getString("mobile").substring(7);
        post("user/modifyInfo", "sid", tiger.getString("sid"), "nm", nick);
        MyFriendAct friends = myFriends(me);
        SearchFrindsAct search = fromPopup(friends, R.id.search_friend_text, SearchFrindsAct.class);
        assertEquals("添加好友", ((TextView) search.findViewById(R.id.title_text)).getText().toString());
        search.findViewById(R.id.search_frind_button).performClick();
        assertEquals("请输入用户名或手机号", ShadowToast.getTextOfLatestToast());
        EditText key = (EditText) search.findViewById(R.id.search_frind_edittext);
        key.setText("无此人" + tiger.getString("mobile"));
        search.findViewById(R.id.search_frind_button).performClick();
        waitForToast("没有找到好友");
        key.setText(nick);
        // Sending the done action, not a click, checks that the keyboard action starts the search
        // too.
        key.onEditorAction(EditorInfo.IME_ACTION_DONE);

        SreachFrindActivity results = next(search, SreachFrindActivity.class);
        // The search screen finishes once results open, so back from the results does not return
        // to it.
        assertTrue(search.isFinishing());
        ListView list = (ListView) results.findViewById(R.id.sreach_listview);
        assertEquals(nick + "\n", texts(row(list, 0)));
        tapRow(list, 0);
        CustomDialog request = (CustomDialog) ShadowDialog.getLatestDialog();
        EditText greeting = (EditText) request.findViewById(R.id.search_frind_sendedit);
        // The greeting is prefilled from my own nickname before it is edited.
        assertEquals("我是" + me.getString("nickname"), greeting.getText().toString());
        greeting.setText("我是你同事老王");
        request.findViewById(R.id.sure_btn).performClick();
        waitForToast("发送请求成功，请等待对方回复");
        assertFalse(request.isShowing());
        // The newest message heads the target's list; its code, text and sender uid show the
        // request arrived with the edited greeting.
        JSONObject asked = messages(tiger).getJSONObject(0);
        assertEquals("6|我是你同事老王|" + me.getString("uid"), asked.getString("mes_code") + "|"
                + asked.getString("mes_txt") + "|" + asked.getString("uid"));
    }

    /**
     * The scanner's private camera field is read by reflection so preview frames can be fed
     * through Robolectric's shadow camera. A blank frame must open nothing. A frame holding the
     * other user's code must open the request dialog, which sends the default greeting. Once that
     * dialog is closed, another code read must open a new dialog.
     */
    @Test
    public void scanAFriendsQrCodeThenSendAFriendRequest() throws Exception {
        JSONObject me = account();
        JSONObject other = account();
        MyFriendAct friends = myFriends(me);
        MipcaActivityCapture scanner = fromPopup(friends, R.id.scan_friend_text, MipcaActivityCapture.class);
        Camera camera = ReflectionHelpers.getField(scanner, "camera");
        // frame(null) is a plain white frame with no code, so no CustomDialog may follow.
        Shadows.shadowOf(camera).invokePreviewCallback(frame(null));
        assertFalse(ShadowDialog.getLatestDialog() instanceof CustomDialog);
        // qrcode(me, other) fetches the image the server draws for the other user's uid, through
        // my own session, and frame() draws it into the camera frame.
        Shadows.shadowOf(camera).invokePreviewCallback(frame(qrcode(me, other)));

        CustomDialog request = (CustomDialog) ShadowDialog.getLatestDialog();
        assertTrue(request.isShowing());
        request.findViewById(R.id.sure_btn).performClick();
        waitForToast("发送请求成功，请等待对方回复");
        JSONObject asked = messages(other).getJSONObject(0);
        assertEquals("6|我是" + me.getString("nickname") + "|" + me.getString("uid"), asked.getString("mes_code")
                + "|" + asked.getString("mes_txt") + "|" + asked.getString("uid"));
        // With the dialog closed, the next code read offers the dialog again.
        Shadows.shadowOf(camera).invokePreviewCallback(frame(qrcode(me, other)));
        // Comparing identities shows a new dialog was built for the second read, not the closed
        // one reused.
        assertTrue(ShadowDialog.getLatestDialog() != request && ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Opening and cancelling a remark dialog first checks that the invite popup still works after
     * another dialog has been on screen. The share is found by comparing OnekeyShare.lastShared
     * before and after, so an older share cannot pass. Its platform, title, text and link must
     * match the invite stored in my user info, and its image must exist as a file.
     */
    @Test
    public void inviteWeChatFriendsSharesMyInviteLink() throws Exception {
        JSONObject me = account();
        friend(me, "李四");
        MyFriendAct friends = myFriends(me);
        ListView list = (ListView) friends.findViewById(R.id.myfriend_listview);
        waitForRows(list, 1);
        // Opening and closing a remark dialog first must not lose the invite.
        menuButton(swipe(list, 1), "备注");
        // The remark dialog is dismissed with its cancel button, not by back, so the friend screen
        // gets focus again before the add button is tapped.
        ShadowDialog.getLatestDialog().findViewById(R.id.modify_remark__cancelbtn).performClick();
        OnekeyShare before = OnekeyShare.lastShared();
        friends.findViewById(R.id.title_sure).performClick();
        popupEntry(friends, R.id.wechat_friend_text).performClick();

        OnekeyShare shared = OnekeyShare.lastShared();
        assertTrue(shared != before);
        // The invite is stored as a JSON string inside the addfriend field, so it is parsed a
        // second time before text and url can be read.
        JSONObject invite = JSONObject.parseObject(post("user/getUserInfo", "sid", me.getString("sid"), "uid", "")
                .getJSONObject("result").getString("addfriend"));
        assertEquals(Wechat.NAME + "|" + friends.getString(R.string.share) + "|" + invite.getString("text") + "|"
                + invite.getString("url"), shared.getPlatform() + "|" + shared.getTitle() + "|" + shared.getText()
                + "|" + shared.getUrl());
        assertTrue(new File(shared.getImagePath()).isFile());
        // The next tap on the add button opens the popup again.
        friends.findViewById(R.id.title_sure).performClick();
        // popupEntry asserts the popup is showing, so this call alone checks that the popup
        // reopens after sharing.
        popupEntry(friends, R.id.wechat_friend_text);
    }

    /**
     * Seven requests from one stranger, a challenge from a friend and the result of my answered
     * wager give a badge of 11, and the first page shows ten rows. Opening an unread message must
     * start its screen and lower the badge by one. Load-more without network must leave the footer
     * idle; once online, the eleventh row loads, and a further load reports no more data. The last
     * row opens the notice web page in UTF-8.
     */
    @Test
    public void messagesArePagedAndReadingOneOpensItsScreenAndLowersTheBadge() throws Exception {
        JSONObject me = account();
        JSONObject stranger = account();
        for (int i = 0; i < 7; i++) {
            ask(stranger, me);
        }
        JSONObject li = friend(me, "李四");
        // offered keeps the wager id returned by offer, because the challenge screen must receive
        // it as pkid.
        String offered = offer(li, me, "6", "1", "");
        call(li, offer(me, li, "4", "2", ""), "1");
        Main_Act main = myCenter(me);
        final TextView badge = (TextView) main.findViewById(R.id.msg_image);
        // The badge is 11 although ten rows show at first, which is why one row must arrive by
        // paging further down.
        assertEquals("11", badge.getText().toString());
        main.findViewById(R.id.my_msg_text).performClick();
        MessageAct messages = next(main, MessageAct.class);
        ListView list = (ListView) messages.findViewById(R.id.message_listview);
        waitForRows(list, 10);
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.msg_new_text).getVisibility());

        // Row 1 is the newest message, the result of my answered wager; winner 2 must reach
        // DetailsAct.
        tapRow(list, 1); // the result of my wager
        Intent details = Shadows.shadowOf(messages).getNextStartedActivity();
        assertEquals(DetailsAct.class.getName() + "|0|2", details.getComponent().getClassName() + "|"
                + details.getStringExtra("type") + "|" + details.getStringExtra("winner"));
        waitFor("badge 10", () -> badge.getText().toString().equals("10"));
        // The new-message marker on the tapped row hides once it is read, which the badge drop
        // mirrors.
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.msg_new_text).getVisibility());
        tapRow(list, 2); // 李四's challenge
        Intent flange = Shadows.shadowOf(messages).getNextStartedActivity();
        assertEquals(ForFlangeAct.class.getName() + "|" + offered + "|" + li.getString("uid"),
                flange.getComponent().getClassName() + "|" + flange.getStringExtra("pkid") + "|"
                        + flange.getStringExtra("p_uid"));
        waitFor("badge 9", () -> badge.getText().toString().equals("9"));
        // Row 3's operation text is read just after the challenge opens, and must already show
        // accepted.
        assertEquals("已接受", ((TextView) row(list, 3).findViewById(R.id.msg_operation_text)).getText().toString());

        // Without network a load-more sends nothing; its footer stops loading, and works once back online.
        network(messages, false);
        loadMore(list);
        // The footer is the last adapter view, so it is fetched by position count minus one rather
        // than by id.
        View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        assertEquals("查看更多", ((TextView) footer).getText().toString());
        network(messages, true);
        loadMore(list);
        waitForRows(list, 11);
        loadMore(list);
        // A third load-more past the eleventh row must only toast, and the row count must stay 11.
        waitForToast("没有更多数据");
        assertEquals(11, rows(list));
        tapRow(list, 11); // the welcome notice
        InformWebActivity web = next(messages, InformWebActivity.class);
        WebView page = (WebView) web.findViewById(R.id.infrom_webview);
        // The expected URL is read from page 2 of the server's message list, where the eleventh
        // message is the first entry.
        assertEquals(post("mes/getMessageList", "sid", me.getString("sid"), "page", "2").getJSONArray("result")
                .getJSONObject(0).getString("shareUrl"), Shadows.shadowOf(page).getLastLoadedUrl());
        assertEquals("UTF-8", page.getSettings().getDefaultTextEncodingName());
        waitFor("badge 8", () -> badge.getText().toString().equals("8"));
    }

    /**
     * One request gives two rows; deleting row 1 through the swipe button described "0" must
     * remove it in the list and on the server and lower the badge. The message left on the server
     * must carry code 3. Deleting the last one too makes a fresh MessageAct show its empty layout
     * instead of the list.
     */
    @Test
    public void swipeDeletesAMessage() throws Exception {
        JSONObject me = account();
        ask(account(), me);
        Main_Act main = myCenter(me);
        main.findViewById(R.id.my_msg_text).performClick();
        MessageAct messages = next(main, MessageAct.class);
        ListView list = (ListView) messages.findViewById(R.id.message_listview);
        waitForRows(list, 2);
        menuButton(swipe(list, 1), "0");
        waitForRows(list, 1);
        waitFor("deleted on the server", () -> messages(me).size() == 1);
        assertEquals("3", messages(me).getJSONObject(0).getString("mes_code"));
        waitFor("badge 1", () -> ((TextView) main.findViewById(R.id.msg_image)).getText().toString().equals("1"));

        // With the last one deleted too, messages opened again show their empty notice.
        menuButton(swipe(list, 1), "0");
        // The server list is polled until its code reads 0, the state the label calls an empty
        // inbox, before the screen is reopened.
        waitFor("inbox empty", () -> post("mes/getMessageList", "sid", me.getString("sid"), "page", "1")
                .getIntValue("code") == 0);
        main.findViewById(R.id.my_msg_text).performClick();
        MessageAct again = next(main, MessageAct.class);
        // A new MessageAct is used because the empty layout is chosen when the screen loads, not
        // after a delete.
        waitFor("empty notice", () -> again.findViewById(R.id.message_layouts).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, again.findViewById(R.id.message_listview).getVisibility());
    }

    /**
     * Two users ask in turn, so the later request is row 1 and the earlier row 2. Accepting must
     * mark the row accepted and make both users friends, and the asker gets a message with code 7.
     * Ignoring must mark the row ignored, hide its buttons and set the stored message's kind to 3,
     * with no friendship made.
     */
    @Test
    public void acceptOrIgnoreFriendRequestsInTheirRows() throws Exception {
        JSONObject me = account();
        JSONObject afu = account();
        JSONObject bai = account();
        ask(afu, me);
        ask(bai, me);
        Main_Act main = myCenter(me);
        main.findViewById(R.id.my_msg_text).performClick();
        MessageAct messages = next(main, MessageAct.class);
        ListView list = (ListView) messages.findViewById(R.id.message_listview);
        waitForRows(list, 3);
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.msg_dispose_layout).getVisibility());

        // The click is on the row's own accept view, not the row, so the row's buttons must work
        // without the item click handler.
        row(list, 2).findViewById(R.id.msg_accept_text).performClick(); // afu's
        assertEquals("已接受", ((TextView) row(list, 2).findViewById(R.id.msg_operation_text)).getText().toString());
        row(list, 1).findViewById(R.id.msg_overlook_text).performClick(); // bai's
        assertEquals("已忽略", ((TextView) row(list, 1).findViewById(R.id.msg_operation_text)).getText().toString());
        // The ignore and accept views sit in msg_dispose_layout, which must hide once the request
        // is settled.
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.msg_dispose_layout).getVisibility());

        // Both sides are polled because the friendship is written asynchronously after the click.
        waitFor("friends", () -> friendList(me).size() == 1 && friendList(afu).size() == 1);
        assertEquals(afu.getString("uid"), friendList(me).getJSONObject(0).getString("uid"));
        assertEquals(me.getString("uid"), friendList(afu).getJSONObject(0).getString("uid"));
        assertEquals("7", messages(afu).getJSONObject(0).getString("mes_code"));
        waitFor("ignored", () -> messages(me).getJSONObject(0).getString("mes_kind").equals("3"));
        assertEquals(0, friendList(bai).size());
    }

    /**
     * started() keeps the ActivityController so the lifecycle can be driven by hand at the end. A
     * request sent after the list loaded must appear once DetailsAct is closed, which shows that
     * returning from a result reloads the messages. Leaving by back and destroying the screen must
     * hide the badge and set newmes to 0 on the server.
     */
    @Test
    public void aResultClosedReloadsTheMessagesAndLeavingMarksAllRead() throws Exception {
        JSONObject me = account();
        JSONObject li = friend(me, "李四");
        call(li, offer(me, li, "4", "2", ""), "1");
        Main_Act main = myCenter(me);
        main.findViewById(R.id.my_msg_text).performClick();
        ActivityController<MessageAct> controller = started(main, MessageAct.class);
        ListView list = (ListView) controller.get().findViewById(R.id.message_listview);
        waitForRows(list, 3);
        // This request is sent after the first load on purpose; only a reload can show it as the
        // fourth row.
        ask(account(), me);
        tapRow(list, 1);
        DetailsAct details = next(controller.get(), DetailsAct.class);
        details.findViewById(R.id.close_details_bt).performClick();
        waitForRows(list, 4);
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.msg_dispose_layout).getVisibility());

        final TextView badge = (TextView) main.findViewById(R.id.msg_image);
        waitFor("badge 2", () -> badge.getText().toString().equals("2"));
        // Back gives my center no result, so the badge change below can only come from the leaving
        // steps themselves.
        controller.get().onBackPressed(); // the back key: no result for my center
        // pause, stop and destroy are run in order so the screen's teardown code runs, as on a
        // real exit.
        controller.pause().stop().destroy();
        waitFor("all read", () -> badge.getVisibility() == View.GONE);
        assertEquals("0", post("user/getUserInfo", "sid", me.getString("sid"), "uid", "").getJSONObject("result")
                .getString("newmes"));
    }

    /**
     * Scanning my own code must be refused with a toast and the dialog closed. Searching an
     * existing friend by mobile and sending a request must be refused as already friends. After
     * the friend ends the friendship with flag 4, which the code comment marks as ending it, my
     * delete from the list must be refused as well.
     */
    @Test
    public void friendRequestAndRemovalRefusalsAreShown() throws Exception {
        JSONObject me = account();
        JSONObject li = friend(me, "李四");
        MyFriendAct friends = myFriends(me);
        MipcaActivityCapture scanner = fromPopup(friends, R.id.scan_friend_text, MipcaActivityCapture.class);
        Camera camera = ReflectionHelpers.getField(scanner, "camera");
        // qrcode(me, me) draws my own code, so the dialog opens but sending must be refused.
        Shadows.shadowOf(camera).invokePreviewCallback(frame(qrcode(me, me)));
        CustomDialog request = (CustomDialog) ShadowDialog.getLatestDialog();
        request.findViewById(R.id.sure_btn).performClick();
        waitForToast("不能添加自己为好友");
        assertFalse(request.isShowing());

        SearchFrindsAct search = fromPopup(friends, R.id.search_friend_text, SearchFrindsAct.class);
        ((EditText) search.findViewById(R.id.search_frind_edittext)).setText(li.getString("mobile"));
        search.findViewById(R.id.search_frind_button).performClick();
        SreachFrindActivity results = next(search, SreachFrindActivity.class);
        tapRow((ListView) results.findViewById(R.id.sreach_listview), 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.sure_btn).performClick();
        waitForToast("你们已经是好友了");

        // 李四 ends the friendship from his phone; my delete is then refused.
        post("user/forFriend", "sid", li.getString("sid"), "flag", "4", "uid", me.getString("uid"), "mesid", "",
                "mark", "", "say", "");
        // The friend list was loaded before the server-side removal, so the row is still there to
        // swipe.
        ListView list = (ListView) friends.findViewById(R.id.myfriend_listview);
        waitForRows(list, 1);
        menuButton(swipe(list, 1), "1");
        waitForToast("对方不是你的好友");
    }

    /**
     * The request is accepted with flag 2 straight on the server, which the code comment calls
     * accepting on another phone. Accepting it again in the row must be refused as already
     * handled. The server session is then logged out with the sid the app stored. After that,
     * load-more must report no more data without changing the two rows, and a new MessageAct must
     * show its empty state.
     */
    @Test
    public void messageRefusalsAndAnEndedSessionAreShown() throws Exception {
        JSONObject me = account();
        JSONObject other = account();
        ask(other, me);
        Main_Act main = myCenter(me);
        main.findViewById(R.id.my_msg_text).performClick();
        MessageAct messages = next(main, MessageAct.class);
        ListView list = (ListView) messages.findViewById(R.id.message_listview);
        waitForRows(list, 2);
        // I accepted the request on another phone meanwhile.
        post("user/forFriend", "sid", me.getString("sid"), "flag", "2", "uid", other.getString("uid"),
                "mesid", messages(me).getJSONObject(0).getString("mes_id"), "mark", "", "say", "");
        row(list, 1).findViewById(R.id.msg_accept_text).performClick();
        waitForToast("该请求已处理");

        // My session ends (logged out on the server).
        post("index/logout", "sid", Preferences.getIsSid(messages));
        loadMore(list);
        waitForToast("没有更多数据");
        assertEquals(2, rows(list));
        // The screen is built directly with Robolectric rather than from my center, so it starts
        // with the ended session.
        MessageAct again = Robolectric.buildActivity(MessageAct.class).setup().get();
        waitFor("empty state", () -> again.findViewById(R.id.message_layouts).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, again.findViewById(R.id.message_listview).getVisibility());
    }

    // ------------------------------------------------------------------ helpers

    /** from asks to to be friends, straight on the server. */
    private static void ask(JSONObject from, JSONObject to) throws Exception {
        // The mesid, mark and say fields are sent empty, as this endpoint gets them in every call
        // here.
        post("user/forFriend", "sid", from.getString("sid"), "flag", "1", "uid", to.getString("uid"),
                "mesid", "", "mark", "", "say", "");
    }

    /**
     * The result array lists user's friends; the tests use its size and each entry's uid.
     */
    private static JSONArray friendList(JSONObject user) throws Exception {
        return post("user/getFriendList", "sid", user.getString("sid")).getJSONArray("result");
    }

    /**
     * Friends are reached the way a user does, my center then its friend entry, so the screen's
     * launch intent is real.
     */
    private static MyFriendAct myFriends(JSONObject me) {
        Main_Act main = myCenter(me);
        main.findViewById(R.id.my_friend_text).performClick();
        return next(main, MyFriendAct.class);
    }

    /** Opens MyFriendAct's add popup and returns one of its entries. */
    private static View popupEntry(MyFriendAct friends, int entry) {
        // mPopupwinow is read by reflection; the assert fails when the add button did not open the
        // popup.
        PopupWindow popup = ReflectionHelpers.getField(friends, "mPopupwinow");
        assertTrue(popup.isShowing());
        return popup.getContentView().findViewById(entry);
    }

    /**
     * The add button must be tapped first, because popupEntry only checks an already open popup.
     */
    private static <T extends Activity> T fromPopup(MyFriendAct friends, int entry, Class<T> type) {
        friends.findViewById(R.id.title_sure).performClick();
        popupEntry(friends, entry).performClick();
        return next(friends, type);
    }

    /** The laid-out row at list position, once the list has it. */
    private static ViewGroup row(final ListView list, final int position) {
        // getChildAt counts only laid-out children from the first visible position; for position 5
        // with the first visible at 2, child 3 is read. A null child means the row is off screen,
        // so setSelection scrolls it into view.
        if (list.getChildAt(position - list.getFirstVisiblePosition()) == null) {
            list.setSelection(position);
        }
        // Scrolling lays out asynchronously, so the child is polled until present before it is
        // returned.
        waitFor("row " + position, () -> list.getChildAt(position - list.getFirstVisiblePosition()) != null);
        return (ViewGroup) list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static void tapRow(ListView list, int position) {
        // Waiting for count greater than position avoids tapping before the adapter holds that
        // row, which would make row() wait for a child that never comes.
        waitFor("adapter", () -> list.getAdapter() != null && list.getAdapter().getCount() > position);
        // performItemClick gets the laid-out row and the adapter's id, the same arguments a real
        // tap passes to the item click listener.
        list.performItemClick(row(list, position), position, list.getAdapter().getItemId(position));
    }

    /** Drags a row from the right edge to the left, opening its swipe menu. */
    private static ViewGroup swipe(ListView list, int position) {
        ViewGroup row = row(list, position);
        // All events share the row's vertical middle, so the list reads a purely sideways drag on
        // that row.
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // The drag starts 10 px inside the right edge and moves left in 20 px steps; for a 480 px
        // list that is 470, then 450, 430 and so on down to 10, with the lift at 1.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, list.getWidth() - 10, y, 0));
        for (int x = list.getWidth() - 30; x > 0; x -= 20) {
            list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, y, 0));
        // A scrollX above 0 shows the row content slid aside, so its menu buttons can be found.
        assertTrue(row.getScrollX() > 0);
        return row;
    }

    private static void menuButton(View row, String description) {
        ArrayList<View> out = new ArrayList<View>();
        // Menu buttons are found by content description, not text; get(0) takes the first match
        // and throws if none matches.
        row.findViewsWithText(out, description, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        out.get(0).performClick();
    }

    /** Pulls the list down from its top and lets go. */
    private static void pull(ListView list) {
        long now = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f;
        // The drag starts 5 px below the top and moves down in 20 px steps from 30 to 250, twelve
        // moves, so the refresh header is pulled well past its height.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 5, 0));
        for (int y = 30; y <= 250; y += 20) {
            list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 250, 0));
    }

    private static void touch(View view, int action, float y) {
        long now = SystemClock.uptimeMillis();
        // The touch is at the view's horizontal middle; only y matters to a vertical sidebar.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, view.getWidth() / 2f, y, 0));
    }

    /** The friends' names in list order, each followed by "|". */
    private static String names(ListView list) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object row = list.getAdapter().getItem(i);
            // Header and other non-friend items are skipped, so the string holds friend names
            // alone.
            if (row instanceof InviteFriendsBean) {
                out.append(((InviteFriendsBean) row).getNm()).append('|');
            }
        }
        return out.toString();
    }

    private static String footer(ListView list) {
        // The count view is found under the list itself, in its footer, rather than in the
        // activity.
        return ((TextView) list.findViewById(R.id.myfriend_number_veiw)).getText().toString();
    }

    /** The QR code picture the server draws for user's uid, as viewer gets its URL. */
    private static BufferedImage qrcode(JSONObject viewer, JSONObject user) throws Exception {
        // Asking for another user's uid through viewer's session returns that user's info,
        // including the URL of the code image.
        String url = post("user/getUserInfo", "sid", viewer.getString("sid"), "uid", user.getString("uid"))
                .getJSONObject("result").getString("qrcode");
        // ImageIO.read fetches and decodes the image over HTTP.
        return ImageIO.read(new URL(url));
    }

    /** A 640x480 NV21 camera frame: white, with the picture drawn in the middle of its Y plane. */
    private static byte[] frame(BufferedImage picture) {
        // NV21 holds a full Y plane of 640*480 = 307200 bytes, then one interleaved V and U plane
        // at quarter resolution, so 460800 bytes in all.
        byte[] nv21 = new byte[640 * 480 * 3 / 2];
        Arrays.fill(nv21, 0, 640 * 480, (byte) 255);
        // 128 is the neutral value for both chroma samples, so the frame carries luminance only.
        Arrays.fill(nv21, 640 * 480, nv21.length, (byte) 128);
        if (picture != null) {
            // The picture is centred; a 200 px wide code starts at left (640 - 200) / 2 = 220.
            int left = (640 - picture.getWidth()) / 2;
            int top = (480 - picture.getHeight()) / 2;
            for (int y = 0; y < picture.getHeight(); y++) {
                for (int x = 0; x < picture.getWidth(); x++) {
                    // Only the low byte of each ARGB pixel, the blue channel, is read, and it is
                    // thresholded at 127 into pure black or white luma.
                    nv21[(top + y) * 640 + left + x] = (byte) ((picture.getRGB(x, y) & 0xff) > 127 ? 255 : 0);
                }
            }
        }
        return nv21;
    }
}
