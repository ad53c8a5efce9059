/*
 * Walks the wager flows through the app's screens under Robolectric: publishing to friends, or
 * openly with a WeChat share, then challenging, accepting, rematching, sharing results and glory,
 * and paging and deleting in the spoils and PK record lists. Each test sets up accounts,
 * friendships, offers and calls on the test server and moves between screens with next. It then
 * checks the server's own lists through post, via offers and messages. The helpers tap and read
 * ListView rows by adapter position, wait for a theme's props in the gallery, and install a WeChat
 * account in ShareSDK for a single click.
 */
package com.pelvario.dingguang;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.pelvario.dingguang.base.adapter.ReleaseGalleryAdapter;
import com.pelvario.dingguang.base.util.Sidebar;
import com.pelvario.dingguang.base.view.BorderImageView;
import com.pelvario.dingguang.base.view.GalleryView;
import com.pelvario.dingguang.base.view.RoundImageView;

import java.io.File;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.wechat.friends.Wechat;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The wager jobs: publish, challenge, accept, result, share, spoils and PK record. */
public class WagerTest extends AppTest {


    @Test
    public void publishToAFriend() throws Exception {
        JSONObject me = account();
        JSONObject zhang = friend(me, "张三");
        JSONObject afu = friend(me, "阿福");
        friend(me, "李四");
        Main_Act main = logIn(me.getString("mobile"), PASSWORD);

        main.findViewById(R.id.release_tab_text).performClick();
        ReleaseActivity release = next(main, ReleaseActivity.class);
        // The publish checks come in a fixed order. With no theme, the toast asks for a theme.
        // With a theme, which selects a prop at once, it asks for a hand. After
        // button_friends_delete, both publish and WeChat ask for a prop.
        release.findViewById(R.id.release_dg_btn).performClick();
        assertEquals("请选择主题", ShadowToast.getTextOfLatestToast());
        pickTheme(release, R.id.button_composer_eat);
        // The eat theme fills the gallery with three props through a ReleaseGalleryAdapter, and a
        // BorderImageView is selected at once.
        final GalleryView gallery = (GalleryView) release.findViewById(R.id.release_gallery);
        assertEquals(3, gallery.getAdapter().getCount());
        assertTrue(gallery.getAdapter() instanceof ReleaseGalleryAdapter);
        assertTrue(gallery.getSelectedView() instanceof BorderImageView);
        release.findViewById(R.id.release_dg_btn).performClick();
        assertEquals("请选择手型", ShadowToast.getTextOfLatestToast());
        // Reopening the theme menu drops the prop.
        release.findViewById(R.id.button_friends_delete).performClick();
        release.findViewById(R.id.release_dg_btn).performClick();
        assertEquals("请选择道具", ShadowToast.getTextOfLatestToast());
        release.findViewById(R.id.release_wechat_btn).performClick();
        assertEquals("请选择道具", ShadowToast.getTextOfLatestToast());
        pickTheme(release, R.id.button_composer_eat);
        // Gallery position 2 of the eat theme, scissors and this saying are expected to reach the
        // server as pid 103.
        gallery.setSelection(2);
        waitFor("prop picked", () -> gallery.getSelectedView() != null && gallery.getSelectedItemPosition() == 2);
        ((RadioButton) release.findViewById(R.id.release_forfex_bt)).setChecked(true);
        ((EditText) release.findViewById(R.id.release_say_edt)).setText("输了请吃烧烤");
        release.findViewById(R.id.release_dg_btn).performClick();

        InviteFriendAct invite = next(release, InviteFriendAct.class);
        // The friend list loads from the server, and confirming with nobody picked is refused.
        // Names come out in sidebar order: 阿福, 李四, 张三.
        final ListView friends = (ListView) invite.findViewById(R.id.invite_friend_listview);
        waitFor("friends", () -> friends.getAdapter() != null);
        invite.findViewById(R.id.title_sure).performClick();
        assertEquals("请选择你的叮咣好友", ShadowToast.getTextOfLatestToast());
        assertEquals("阿福\n李四\n张三\n", names(friends));
        Sidebar sidebar = (Sidebar) invite.findViewById(R.id.invite_friends_sidrbar);
        // Touching the sidebar at 25.5/27 of its height is expected to pick Z, show it in the
        // dialog text and move the list to 张三 at position 2. Tapping that row checks its radio
        // button with id 2.
        touch(sidebar, 25.5f / 27 * sidebar.getHeight());
        assertEquals("Z", ((TextView) invite.findViewById(R.id.invite_friend_dialog_tv)).getText());
        assertEquals(2, friends.getSelectedItemPosition());
        tapRow(friends, 2);
        assertTrue(((RadioButton) row(friends, 2).findViewById(2)).isChecked());
        // Without network nothing is sent, and the confirm button stays usable.
        network(invite, false);
        // With the network off, confirming sends nothing and the button stays clickable, so the
        // next confirm, with the network on, goes through.
        invite.findViewById(R.id.title_sure).performClick();
        assertTrue(invite.findViewById(R.id.title_sure).isClickable());
        network(invite, true);
        invite.findViewById(R.id.title_sure).performClick();
        waitForToast("发布成功");
        assertTrue(invite.isFinishing());

        // 张三 alone gets the offer, with a mes_code "1" message naming its pkid; 阿福's open list
        // must not hold that pkid.
        JSONObject offer = offers(zhang).getJSONObject(0);
        assertEquals("103|小龙虾|输了请吃烧烤|" + me.getString("uid"), offer.getString("pid") + "|"
                + offer.getString("pname") + "|" + offer.getString("say") + "|" + offer.getString("fp_uid"));
        JSONObject message = messages(zhang).getJSONObject(0);
        assertEquals("1|" + offer.getString("pkid"), message.getString("mes_code") + "|" + message.getString("pkid"));
        assertFalse(offers(afu).toString().contains("\"pkid\":\"" + offer.getString("pkid") + "\""));
    }

    @Test
    public void publishAnOpenWagerAndShareItToWeChat() throws Exception {
        JSONObject me = account();
        Main_Act main = logIn(me.getString("mobile"), PASSWORD);
        main.findViewById(R.id.release_tab_text).performClick();
        ReleaseActivity release = next(main, ReleaseActivity.class);
        // The WeChat button asks for a theme in its own wording. After the true-words theme and
        // cloth, it publishes an open wager and shares it.
        release.findViewById(R.id.release_wechat_btn).performClick();
        assertEquals("请选主题", ShadowToast.getTextOfLatestToast());
        pickTheme(release, R.id.button_true_words);
        ((RadioButton) release.findViewById(R.id.release_cloth_bt)).setChecked(true);
        // OnekeyShare.lastShared changes once a share is made, which marks the end of the
        // asynchronous publish.
        final OnekeyShare before = OnekeyShare.lastShared();
        release.findViewById(R.id.release_wechat_btn).performClick();
        waitFor("share", () -> OnekeyShare.lastShared() != before);

        // A brand-new account sees the open wager with target "2" and pid 902. The share carries
        // the wager's shareCt and shareUrl and an image file that exists.
        JSONObject wager = offers(account()).getJSONObject(0);
        assertEquals(me.getString("uid") + "|2|902", wager.getString("fp_uid") + "|" + wager.getString("target")
                + "|" + wager.getString("pid"));
        OnekeyShare shared = OnekeyShare.lastShared();
        assertEquals(Wechat.NAME + "|我们一起来玩真心话吧|" + wager.getString("shareCt") + "|" + wager.getString("shareUrl"),
                shared.getPlatform() + "|" + shared.getTitle() + "|" + shared.getText() + "|" + shared.getUrl());
        assertTrue(new File(shared.getImagePath()).isFile());
    }

    @Test
    public void challengeAFriendFromTheirPage() throws Exception {
        JSONObject me = account();
        JSONObject li = friend(me, "李四");
        Main_Act main = myCenter(me);
        main.findViewById(R.id.my_friend_text).performClick();
        MyFriendAct friends = next(main, MyFriendAct.class);
        // Row 1 of my friend list opens 李四's page, whose challenge button starts ReleaseAginAct
        // titled "与TA叮咣".
        tapRow((ListView) friends.findViewById(R.id.myfriend_listview), 1);
        MyFriendCenter page = next(friends, MyFriendCenter.class);
        page.findViewById(R.id.myfriendcenter_reseater_tv).performClick();

        ReleaseAginAct challenge = next(page, ReleaseAginAct.class);
        assertEquals("与TA叮咣", ((TextView) challenge.findViewById(R.id.title_text)).getText());
        // ReleaseAginAct checks the prop before the hand. The play theme, hammer and saying give
        // pid 302, and the screen finishes once the wager is sent.
        challenge.findViewById(R.id.release_agin_bt).performClick();
        assertEquals("请选择道具", ShadowToast.getTextOfLatestToast());
        pickTheme(challenge, R.id.button_composer_play);
        challenge.findViewById(R.id.release_agin_bt).performClick();
        assertEquals("请选择手型", ShadowToast.getTextOfLatestToast());
        ((RadioButton) challenge.findViewById(R.id.release_agin_hammer_bt)).setChecked(true);
        ((EditText) challenge.findViewById(R.id.release_agin_say_edt)).setText("来一局电影票");
        challenge.findViewById(R.id.release_agin_bt).performClick();
        waitFor("sent", challenge::isFinishing);

        JSONObject offer = offers(li).getJSONObject(0);
        assertEquals("302|来一局电影票|" + me.getString("uid"), offer.getString("pid") + "|" + offer.getString("say")
                + "|" + offer.getString("fp_uid"));
    }

    @Test
    public void acceptAWagerFromAMessage() throws Exception {
        JSONObject me = account();
        JSONObject li = friend(me, "李四");
        offer(li, me, "6", "1", "敢不敢");
        Main_Act main = myCenter(me);
        main.findViewById(R.id.my_msg_text).performClick();
        MessageAct messages = next(main, MessageAct.class);
        // The message at row 1 opens ForFlangeAct with the sender's name and saying.
        tapRow((ListView) messages.findViewById(R.id.message_listview), 1);

        ForFlangeAct accept = next(messages, ForFlangeAct.class);
        assertEquals("李四|敢不敢", ((TextView) accept.findViewById(R.id.forflange_name_text)).getText() + "|"
                + ((TextView) accept.findViewById(R.id.release_send_say)).getText());
        accept.findViewById(R.id.release_join_text).performClick();
        assertEquals("请选择手型", ShadowToast.getTextOfLatestToast());
        ((RadioButton) accept.findViewById(R.id.gesture_cloth_bt)).setChecked(true);
        accept.findViewById(R.id.release_join_text).performClick();

        // Accepting starts DetailsAct, finishes the accept screen and broadcasts "home" so the
        // main list reloads. 李四's newest message turns to mes_code "2".
        DetailsAct details = next(accept, DetailsAct.class);
        assertTrue(accept.isFinishing());
        assertTrue(broadcast("home"));
        // cloth beats hammer: the publisher lost, and I (the joiner) see the win.
        assertEquals(R.drawable.details_win, resId(details, R.id.detail_frame_img));
        assertEquals(R.drawable.hammer_up, resId(details, R.id.detail_send_img));
        assertEquals(R.drawable.cloth_up, resId(details, R.id.detail_join_img));
        assertEquals("李四\n" + me.getString("nickname") + "\n", texts(details.findViewById(R.id.detail_send_name_text))
                + texts(details.findViewById(R.id.detail_join_name_text)));
        // As the winning joiner, the join-side text is visible and the send-side text is not,
        // along with the share button and the vs label.
        assertEquals(View.GONE, details.findViewById(R.id.detail_send_text).getVisibility());
        assertEquals(View.VISIBLE, details.findViewById(R.id.detail_join_text).getVisibility());
        assertEquals(View.VISIBLE, details.findViewById(R.id.detail_share_btn).getVisibility());
        assertEquals(View.VISIBLE, details.findViewById(R.id.detali_vs_tv).getVisibility());
        assertEquals("2", messages(li).getJSONObject(0).getString("mes_code"));
    }

    @Test
    public void shareAResult() throws Exception {
        JSONObject me = account();
        JSONObject li = friend(me, "李四");
        call(li, offer(me, li, "4", "2", ""), "1");
        Main_Act main = myCenter(me);
        main.findViewById(R.id.my_msg_text).performClick();
        MessageAct messages = next(main, MessageAct.class);
        tapRow((ListView) messages.findViewById(R.id.message_listview), 1);

        DetailsAct details = next(messages, DetailsAct.class);
        // hammer beats scissors: I published and lost.
        assertEquals(R.drawable.details_lose, resId(details, R.id.detail_frame_img));
        assertEquals(View.GONE, details.findViewById(R.id.details_agin_btn).getVisibility());
        details.findViewById(R.id.detail_share_btn).performClick();
        // Without a WeChat client the share is refused with a toast. shareWithWeChat then clicks
        // again with a client installed; the title comes from the share string resource, and the
        // text and url from my newest message.
        assertEquals("检测到您未安装微信客户端，请安装后再操作", ShadowToast.getTextOfLatestToast());
        OnekeyShare shared = shareWithWeChat(details.findViewById(R.id.detail_share_btn));
        JSONObject result = messages(me).getJSONObject(0);
        assertEquals(details.getString(R.string.share) + "|" + result.getString("shareCt") + "|"
                + result.getString("shareUrl"), shared.getTitle() + "|" + shared.getText() + "|" + shared.getUrl());
        details.findViewById(R.id.close_details_bt).performClick();
        // Closing the result broadcasts "inform".
        assertTrue(broadcast("inform"));
    }

    @Test
    public void rematchAfterADraw() throws Exception {
        JSONObject me = account();
        JSONObject li = friend(me, "李四");
        // A drawn wager from 李四 shows the flat frame and a rematch button. The rematch screen is
        // titled "再来一局", and clothes with scissors send pid 502 to 李四.
        call(me, offer(li, me, "8", "3", ""), "3");
        Main_Act main = myCenter(me);
        main.findViewById(R.id.my_pk_record_text).performClick();
        My_PK_Record_Activity record = next(main, My_PK_Record_Activity.class);
        tapRow((ListView) record.findViewById(R.id.mypk_record_listview), 1);

        DetailsAct details = next(record, DetailsAct.class);
        assertEquals(R.drawable.details_flat, resId(details, R.id.detail_frame_img));
        details.findViewById(R.id.details_agin_btn).performClick();
        ReleaseAginAct rematch = next(details, ReleaseAginAct.class);
        assertEquals("再来一局", ((TextView) rematch.findViewById(R.id.title_text)).getText());
        pickTheme(rematch, R.id.button_composer_clothes);
        ((RadioButton) rematch.findViewById(R.id.release_agin_forfex_bt)).setChecked(true);
        rematch.findViewById(R.id.release_agin_bt).performClick();
        waitFor("sent", rematch::isFinishing);

        JSONObject offer = offers(li).getJSONObject(0);
        assertEquals("502|" + me.getString("uid"), offer.getString("pid") + "|" + offer.getString("fp_uid"));
    }

    @Test
    public void browseMySpoilsAndShareMyGlory() throws Exception {
        JSONObject me = account();
        JSONObject li = friend(me, "李四");
        // Twelve wagers are called, the first with "2" and eleven with "1". The spoils list shows
        // ten rows on its first page, and loadMore brings the total to eleven.
        call(me, offer(li, me, "1", "2", ""), "2");
        for (int i = 0; i < 11; i++) {
            call(me, offer(li, me, "1", "2", ""), "1");
        }
        Main_Act main = myCenter(me);
        main.findViewById(R.id.my_spoils_text).performClick();
        SpoilsAct spoils = next(main, SpoilsAct.class);
        ListView list = (ListView) spoils.findViewById(R.id.spoils_list);
        waitForRows(list, 10);
        // Rows alternate layouts. An even position starts with a RoundImageView and an odd one
        // with spoils_item_layout, whose background is text_eat or text_eat1 respectively. Row 2
        // shows the other name, the prop name and today's date.
        ViewGroup even = (ViewGroup) row(list, 2);
        ViewGroup odd = (ViewGroup) row(list, 3);
        assertTrue(even.getChildAt(0) instanceof RoundImageView);
        assertEquals(R.id.spoils_item_layout, odd.getChildAt(0).getId());
        assertEquals(R.drawable.text_eat, created(even.findViewById(R.id.spoils_item_layout)));
        assertEquals(R.drawable.text_eat1, created(odd.findViewById(R.id.spoils_item_layout)));
        assertEquals("李四\n火锅\n" + LocalDate.now() + "\n", texts(even));
        loadMore(list);
        waitForRows(list, 11);

        // The glory text and url are read from getUserInfo with an empty uid, and the share from
        // the title button must carry both.
        JSONObject glory = JSONObject.parseObject(post("user/getUserInfo", "sid", me.getString("sid"), "uid", "")
                .getJSONObject("result").getString("myglory"));
        OnekeyShare shared = shareWithWeChat(spoils.findViewById(R.id.title_sure));
        assertEquals(glory.getString("text") + "|" + glory.getString("url"), shared.getText() + "|" + shared.getUrl());
    }

    @Test
    public void browseAndDeleteMyPkRecord() throws Exception {
        JSONObject me = account();
        JSONObject li = friend(me, "李四");
        String pkid = null;
        // Eleven wagers go to 李四. The last one, whose pkid is kept, is the only one called, with
        // "3".
        for (int i = 0; i < 11; i++) {
            pkid = offer(me, li, "7", "1", "");
        }
        call(li, pkid, "3");
        Main_Act main = myCenter(me);
        main.findViewById(R.id.my_pk_record_text).performClick();
        // The ActivityController is kept so the screen can be paused and resumed later.
        ActivityController<My_PK_Record_Activity> controller = started(main, My_PK_Record_Activity.class);
        My_PK_Record_Activity record = controller.get();
        final ListView list = (ListView) record.findViewById(R.id.mypk_record_listview);
        waitForRows(list, 10);
        // Row 1 is the newest, finished wager: name, time as two digits, a colon and two digits,
        // prop, and the fail icon. Row 2 is still open and shows the reminder icon for me.
        View done = row(list, 1);
        assertTrue(texts(done), texts(done).matches("李四\n\\d\\d:\\d\\d\n打车\n"));
        assertEquals(R.drawable.icon_me_fail, created(done.findViewById(R.id.center_state_text)));
        assertEquals(R.drawable.icon_me_tixing, created(row(list, 2).findViewById(R.id.center_state_text)));
        loadMore(list);
        waitForRows(list, 11);

        tapRow(list, 1);
        // Tapping a finished wager opens DetailsAct with type "0" and winner "2" as string extras.
        Intent result = Shadows.shadowOf(record).getNextStartedActivity();
        assertEquals(DetailsAct.class.getName() + "|0|2", result.getComponent().getClassName() + "|"
                + result.getStringExtra("type") + "|" + result.getStringExtra("winner"));
        // Coming back reloads from the first page.
        controller.pause().resume();
        // Pausing and resuming reloads from page 1: once the progress view is gone, the list again
        // holds ten rows, not eleven.
        final View progress = record.findViewById(R.id.mypk_record_progress);
        waitFor("reload", () -> progress.getVisibility() == View.GONE);
        assertEquals(10, rows(list));

        // Row 2 is my own open wager, and accepting it is refused with a toast.
        tapRow(list, 2);
        ForFlangeAct own = next(record, ForFlangeAct.class);
        own.findViewById(R.id.release_join_text).performClick();
        assertEquals("不能接自己的盘口", ShadowToast.getTextOfLatestToast());

        ViewGroup row = (ViewGroup) row(list, 2);
        // This is a horizontal swipe on row 2, with every event sharing one timestamp. It goes
        // down 10 px from the right edge, moves left every 20 px from width - 30 while x stays
        // above zero, and goes up at x = 1. For a 300 px list that is 290, then 270, 250 … 10,
        // then 1.
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, list.getWidth() - 10, y, 0));
        for (int x = list.getWidth() - 30; x > 0; x -= 20) {
            list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, y, 0));
        ArrayList<View> delete = new ArrayList<View>();
        // The delete view is found by its content description "0", and the row must have scrolled
        // for it to be reached. Clicking it deletes the wager on the server and leaves nine rows.
        row.findViewsWithText(delete, "0", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        assertTrue(row.getScrollX() > 0);
        delete.get(0).performClick();
        waitForToast("已删除");
        assertEquals(9, rows(list));
        // The swiped row was the second newest wager.
        String mine = post("user/getMyPankouList", "sid", me.getString("sid"), "opt", "3", "page", "1", "num", "")
                .getString("result");
        // Row 2 held the second newest wager, whose pkid is one below the kept one. Page 2 of my
        // list is empty because the ten remaining wagers fit on page 1.
        assertFalse(mine.contains("\"pkid\":\"" + (Integer.parseInt(pkid) - 1) + "\""));
        assertEquals(0, post("user/getMyPankouList", "sid", me.getString("sid"), "opt", "3", "page", "2", "num", "")
                .getJSONArray("result").size());

        // 李四 offers me a wager: coming back lists it first with the "you" reminder, and I accept it there.
        offer(li, me, "3", "1", "");
        // After 李四's new offer, resuming lists it first with the icon_you_tixing reminder, and
        // accepting it with cloth wins.
        controller.pause().resume();
        waitFor("offer listed", () -> progress.getVisibility() == View.GONE && row(list, 1) != null
                && created(row(list, 1).findViewById(R.id.center_state_text)) == R.drawable.icon_you_tixing);
        tapRow(list, 1);
        ForFlangeAct accept = next(record, ForFlangeAct.class);
        ((RadioButton) accept.findViewById(R.id.gesture_cloth_bt)).setChecked(true);
        accept.findViewById(R.id.release_join_text).performClick();
        DetailsAct details = next(accept, DetailsAct.class);
        assertEquals(R.drawable.details_win, resId(details, R.id.detail_frame_img));
    }

    @Test
    public void emptyListsShowTheirNotice() throws Exception {
        Main_Act main = myCenter(account());
        main.findViewById(R.id.my_spoils_text).performClick();
        final SpoilsAct spoils = next(main, SpoilsAct.class);
        // With no spoils and no records, each screen shows its notice and hides its list.
        waitFor("no spoils", () -> spoils.findViewById(R.id.no_spoils_tv).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, spoils.findViewById(R.id.spoils_list).getVisibility());
        main.findViewById(R.id.my_pk_record_text).performClick();
        final My_PK_Record_Activity record = next(main, My_PK_Record_Activity.class);
        waitFor("no records", () -> record.findViewById(R.id.mypk_record_nodata_tv).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, record.findViewById(R.id.mypk_record_listview).getVisibility());

        // With no network no request goes out, and nothing spins.
        network(main, false);
        // The progress view is read right after the screen starts, with no wait.
        main.findViewById(R.id.my_pk_record_text).performClick();
        assertEquals(View.GONE, next(main, My_PK_Record_Activity.class).findViewById(R.id.mypk_record_progress).getVisibility());
    }

    @Test
    public void acceptingAWagerSomeoneElseTookShowsTheServersReason() throws Exception {
        JSONObject me = account();
        JSONObject li = friend(me, "李四");
        JSONObject wang = account();
        // Created with the extra empty o_tm and c_tm fields and sent to both me and wang.
        String pkid = post("pankou/pankouCreate", "sid", li.getString("sid"), "ptype", "2", "pid", "201", "o_tm", "",
                "say", "", "target", "1", "fds", me.getString("uid") + "," + wang.getString("uid"), "sh", "1",
                "c_tm", "").getJSONObject("result").getString("pkid");
        Main_Act main = myCenter(me);
        main.findViewById(R.id.my_msg_text).performClick();
        MessageAct messages = next(main, MessageAct.class);
        ListView list = (ListView) messages.findViewById(R.id.message_listview);
        // The message list loads before wang calls the wager, so my row still offers it. My later
        // accept then gets the "ended" toast, and the accept screen stays open.
        waitForRows(list, 3);
        call(wang, pkid, "2");
        tapRow(list, 1);

        ForFlangeAct accept = next(messages, ForFlangeAct.class);
        ((RadioButton) accept.findViewById(R.id.gesture_hammer_bt)).setChecked(true);
        accept.findViewById(R.id.release_join_text).performClick();
        waitForToast("该盘口已结束");
        assertFalse(accept.isFinishing());
    }

    // ------------------------------------------------------------------ helpers

    /** The open wagers user may accept, as the home list gets them. */
    private static JSONArray offers(JSONObject user) throws Exception {
        // Reads page 1 of getNewPankouList with an empty num; result is the array of wagers.
        return post("pankou/getNewPankouList", "sid", user.getString("sid"), "page", "1", "num", "").getJSONArray("result");
    }

    /** Taps the row at position of a list, once the list has loaded it (headers and footers have id -1). */
    private static void tapRow(final ListView list, final int position) {
        // Waits until the adapter has the position, the item id there isn't -1 and the row is laid
        // out. performItemClick then passes the adapter's item id, as a real tap would.
        waitFor("row " + position, () -> list.getAdapter() != null && list.getAdapter().getCount() > position
                && list.getAdapter().getItemId(position) != -1 && row(list, position) != null);
        list.performItemClick(row(list, position), position, list.getAdapter().getItemId(position));
    }

    /** The shown view of the list's row at position. */
    private static View row(ListView list, int position) {
        // Converts the adapter position to a child index by subtracting the first visible
        // position; getChildAt gives null for a row that is not laid out.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static boolean broadcast(String action) {
        // Scans every broadcast the application has sent in the test, so an earlier broadcast with
        // the same action also counts.
        for (Intent i : Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (action.equals(i.getAction())) {
                return true;
            }
        }
        return false;
    }

    /** Taps a share button with a WeChat client installed; returns what was shared. */
    private static OnekeyShare shareWithWeChat(View button) {
        // A WeChat account with unionid "wx1" is installed for the click alone. The finally block
        // removes it even if the click throws, so later taps see no client.
        HashMap<String, Object> account = new HashMap<String, Object>();
        account.put("unionid", "wx1");
        ShareSDK.installWechat(account);
        try {
            button.performClick();
        } finally {
            ShareSDK.installWechat(null);
        }
        return OnekeyShare.lastShared();
    }

    /** The drawable resource a view's background was made from. */
    private static int resId(Activity screen, int view) {
        return created(screen.findViewById(view));
    }

    /** Taps a theme button and waits until its props are in the gallery and one is picked. */
    private static void pickTheme(final Activity screen, int button) {
        // The current adapter is kept because a theme click installs a new one. The wait ends when
        // the gallery holds a different adapter and has a selected view.
        final GalleryView gallery = (GalleryView) screen.findViewById(R.id.release_gallery);
        final Object before = gallery.getAdapter();
        screen.findViewById(button).performClick();
        waitFor("props", () -> gallery.getAdapter() != before && gallery.getSelectedView() != null);
    }

    /**
     * Lists the nm of each InviteFriendsBean item in adapter order, one per line, and skips items
     * of any other type.
     */
    private static String names(ListView list) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object row = list.getAdapter().getItem(i);
            if (row instanceof com.pelvario.dingguang.base.bean.InviteFriendsBean) {
                out.append(((com.pelvario.dingguang.base.bean.InviteFriendsBean) row).getNm()).append('\n');
            }
        }
        return out.toString();
    }

    /** A finger down and up at height y of the view. */
    private static void touch(View view, float y) {
        // Down and up share one timestamp and the view's horizontal centre.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, view.getWidth() / 2f, y, 0));
    }
}
