/*
 * Drives the account screens end to end under Robolectric: register, phone and WeChat login,
 * password reset, the settings screens, log out and the double-back exit. Each test clicks and
 * types into real activities and follows the screen chain with open(), which catches the intent a
 * screen starts and builds the next activity from it. Server state is arranged and checked with
 * direct form posts through AppTest.post, and texted codes are read from the server's record of
 * sent texts. Local state is checked through Preferences and the UserInfoBean table, and every
 * test uses fresh numbers from newMobile so accounts never collide on the shared server.
 */
package com.pelvario.dingguang;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.pelvario.dingguang.base.bean.UserInfoBean;
import com.pelvario.dingguang.base.db.DB_Inst;
import com.pelvario.dingguang.base.util.Preferences;
import com.pelvario.dingguang.base.util.Utils;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;

import cn.sharesdk.framework.ShareSDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Account jobs: register, log in (phone, WeChat), find password, settings, log out, exit. */
public class AccountTest extends AppTest {


    /**
     * Runs after every test so that a profile installed by the WeChat test cannot reach later
     * tests, whose login screens would otherwise see a client and skip the refusal.
     */
    @After
    public void noWechat() {
        ShareSDK.installWechat(null);
    }

    @Test
    public void registerWithTheTextedCodeSavesTheUserAndOpensMain() throws Exception {
        String mobile = newMobile();
        Loging_Act login = launcher();
        click(login, R.id.register_bt);
        RegisterAct reg = open(login, RegisterAct.class);
        type(reg, R.id.registernumber_et, mobile);
        // The toast comes from the number field's text watcher once the typed number is complete,
        // which is why type() appends one key at a time.
        assertEquals("手机号码格式正确", ShadowToast.getTextOfLatestToast());
        click(reg, R.id.msg_code_tv);
        // The number is fresh, so the first text sent to it is the code the app just requested.
        String code = code(mobile, 1);
        TextView countdown = (TextView) reg.findViewById(R.id.msg_code_tv);
        // The countdown starts at 60 and may already have ticked once by the time it is read, so
        // both 60 and 59 are accepted.
        assertTrue(countdown.getText().toString(), countdown.getText().toString().matches("(60|59)秒"));
        assertFalse(countdown.isClickable());
        // Advancing the main looper's clock by 60 seconds runs every countdown tick, after which
        // the button shows its retry text and is clickable again.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("重新获取", countdown.getText().toString());
        assertTrue(countdown.isClickable());

        type(reg, R.id.registercode_et, code);
        type(reg, R.id.registerpassword_et, PASSWORD);
        type(reg, R.id.registerpassword_agin_et, PASSWORD);
        click(reg, R.id.register_sure);
        // A successful registration returns to the login screen, which finds the user logged in,
        // goes straight on to Main_Act and finishes itself.
        Loging_Act again = open(reg, Loging_Act.class);
        Main_Act main = open(again, Main_Act.class);
        assertTrue(again.isFinishing());
        // An empty uid asks for the caller's own info, so this reply proves that the sid saved
        // locally is a live session.
        JSONObject me = post("user/getUserInfo", "sid", Preferences.getIsSid(main), "uid", "").getJSONObject("result");
        // The third argument is the user type: "1" for a phone account, against "2" for the WeChat
        // account below.
        assertSaved(me.getString("uid"), me.getString("nm"), "1");
        // Logging in from outside with the MD5 of the password shows that the app sent that hash
        // when it registered.
        assertEquals("1", post("index/login", "login_type", "1", "mobile", mobile,
                "mobile_passwd", Utils.Md5(PASSWORD), "mobile_reg", "").getString("code"));
    }

    @Test
    public void registerRefusesMissingOrBadInputAWrongCodeAndARegisteredPhone() throws Exception {
        Loging_Act login = launcher();
        click(login, R.id.register_bt);
        RegisterAct reg = open(login, RegisterAct.class);
        // With an empty number both the code button and the submit button are refused before any
        // request is made.
        assertRefused(reg, R.id.msg_code_tv, "请输入您的手机号");
        assertRefused(reg, R.id.register_sure, "请输入您的手机号");
        type(reg, R.id.registernumber_et, "2");
        assertEquals("手机号码格式有误", ShadowToast.getTextOfLatestToast());
        // Resetting here means the next assertion can only pass on a toast raised by typing
        // "1234".
        ShadowToast.reset();
        type(reg, R.id.registernumber_et, "1234");
        assertEquals("手机号码格式有误", ShadowToast.getTextOfLatestToast());
        assertRefused(reg, R.id.register_sure, "您的手机号格式有误");

        // This number is registered from outside, so the app's request for a code on it must be
        // refused by the server.
        String taken = newMobile();
        register(taken, PASSWORD);
        type(reg, R.id.registernumber_et, taken);
        click(reg, R.id.msg_code_tv);
        waitForToast("该手机号已注册");
        // Only the text sent during register() is on record, so the refused request sent no second
        // code.
        assertEquals(1, server.texts(taken).size()); // register's own code only

        String mobile = newMobile();
        type(reg, R.id.registernumber_et, mobile);
        // A fresh number with no code typed is refused for the missing code before the password
        // fields are looked at.
        assertRefused(reg, R.id.register_sure, "请输入效验码");
        click(reg, R.id.msg_code_tv);
        String code = code(mobile, 1);
        type(reg, R.id.registercode_et, code);
        type(reg, R.id.registerpassword_et, PASSWORD);
        // The local checks run in this order: missing confirmation, mismatched passwords, then
        // length under six.
        assertRefused(reg, R.id.register_sure, "请再次输入你的密码");
        type(reg, R.id.registerpassword_agin_et, PASSWORD + "x");
        assertRefused(reg, R.id.register_sure, "您两次输入的密码不一致，请重新输入");
        type(reg, R.id.registerpassword_et, "12345");
        type(reg, R.id.registerpassword_agin_et, "12345");
        assertRefused(reg, R.id.register_sure, "密码不能小于6位数");
        // Picks a six-digit code that always differs from the real one, whatever that turned out
        // to be.
        type(reg, R.id.registercode_et, code.equals("123456") ? "654321" : "123456");
        type(reg, R.id.registerpassword_et, PASSWORD);
        type(reg, R.id.registerpassword_agin_et, PASSWORD);
        click(reg, R.id.register_sure);
        // The server rejects the code, and the reply arrives on another thread, so the toast has
        // to be waited for.
        waitForToast("输入的验证码有误，请重新输入");
        type(reg, R.id.registercode_et, code);

        // Someone else registers the phone between the code and the form.
        register(mobile, PASSWORD);
        // The code is right now, but the server reports the number as taken; the screen stays open
        // and nothing is saved as logged in.
        click(reg, R.id.register_sure);
        waitForToast("该手机号已注册");
        assertFalse(reg.isFinishing());
        // An empty login flag means no user was ever saved locally in this test.
        assertEquals("", Preferences.getIsLogin(reg));
    }

    @Test
    public void logInWithPhoneSavesTheUserAndTheLauncherThenGoesStraightToMain() throws Exception {
        String mobile = newMobile();
        // register() returns the server's user object, whose name key is "nickname", while
        // getUserInfo answers with "nm".
        JSONObject me = register(mobile, PASSWORD);
        logIn(mobile, PASSWORD);
        assertSaved(me.getString("uid"), me.getString("nickname"), "1");

        // A second launch, now with a saved login, builds the launcher again from the package's
        // launch intent.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.pelvario.dingguang");
        Loging_Act again = Robolectric.buildActivity(Loging_Act.class, launch).setup().get();
        // With the login saved, the launcher skips the guide and the login form and starts
        // Main_Act at once.
        assertEquals(Main_Act.class.getName(),
                Shadows.shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void logInRefusesEmptyOrShortFieldsAndShowsTheServersMessageForAWrongPassword() throws Exception {
        String mobile = newMobile();
        register(mobile, PASSWORD);
        Loging_Act login = launcher();
        // These refusals come from local checks in this order: empty number, short number, empty
        // password, password under six characters.
        assertRefused(login, R.id.login_bt, "请输入手机号");
        type(login, R.id.login_phone_number_et, "1234");
        assertRefused(login, R.id.login_bt, "您输入的手机号不正确");
        type(login, R.id.login_phone_number_et, mobile);
        assertRefused(login, R.id.login_bt, "请输入密码");
        type(login, R.id.login_password_et, "12345");
        assertRefused(login, R.id.login_bt, "密码不能小于6位数");
        type(login, R.id.login_password_et, PASSWORD + "x");
        click(login, R.id.login_bt);
        // A wrong password passes every local check, so the toast shows the server's own message.
        waitForToast("密码错误");
        // Nothing was started and nothing saved, so the user stays on the login screen, logged
        // out.
        assertNull(Shadows.shadowOf(login).getNextStartedActivity());
        assertEquals("", Preferences.getIsLogin(login));
    }

    @Test
    public void weChatLoginNeedsTheClientThenOpensMainWithAWechatAccountThatCannotEditItsProfile() throws Exception {
        Loging_Act login = launcher();
        // No profile is installed at the start of a test, so the button reports that the client is
        // missing.
        assertRefused(login, R.id.login_wechat_bt, "检测到您未安装微信客户端，请下载微信再登录");

        HashMap<String, Object> wx = new HashMap<String, Object>();
        // The unionid is built from a fresh number so that every run creates a new third-party
        // account on the server.
        wx.put("unionid", "wx" + newMobile());
        wx.put("nickname", "微信小明");
        wx.put("headimgurl", server.url() + "img/wx_face.png");
        wx.put("sex", "2");
        ShareSDK.installWechat(wx);
        // performClick without idling the looper, so the progress view is checked before any
        // queued work runs.
        assertTrue(login.findViewById(R.id.login_wechat_bt).performClick());
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_progress).getVisibility());
        Main_Act main = open(login, Main_Act.class);
        // open() idles the looper until Main_Act is started, and by then the progress view is
        // hidden.
        assertEquals(View.GONE, login.findViewById(R.id.login_progress).getVisibility());
        // The uid is assigned by the server, so it is read back from Preferences; user type "2"
        // marks the third-party login.
        assertSaved(Preferences.getIsUid(main), "微信小明", "2");
        JSONObject info = post("user/getUserInfo", "sid", Preferences.getIsSid(main), "uid", Preferences.getIsUid(main))
                .getJSONObject("result");
        // The server kept the profile's headimgurl as "uf" and its sex unchanged.
        assertEquals(server.url() + "img/wx_face.png", info.getString("uf"));
        assertEquals("2", info.getString("sex"));

        SettingAct settings = settings(main);
        // For this account type, settings refuses both profile and password edits on the spot and
        // starts no screen.
        assertRefused(settings, R.id.set_modified_data_tv, "第三方登录无法修改资料，请使用手机号登录");
        assertRefused(settings, R.id.set_modified_password_tv, "第三方登录无法修改密码，请使用手机号登录");
        assertNull(Shadows.shadowOf(settings).getNextStartedActivity());
    }

    @Test
    public void findPasswordWithTheTextedCodeResetsItAndLogsIn() throws Exception {
        String mobile = newMobile();
        JSONObject me = register(mobile, PASSWORD);
        Loging_Act login = launcher();
        click(login, R.id.find_password_bt);
        FindPassWordAct find = open(login, FindPassWordAct.class);
        type(find, R.id.registernumber_et, mobile);
        click(find, R.id.msg_code_tv);
        // This is the second text: the first carried the code used by register().
        String code = code(mobile, 2);
        // The text starts with the bracketed tag followed directly by the code.
        assertTrue(server.texts(mobile).get(1), server.texts(mobile).get(1).startsWith("【叮咣】" + code));
        type(find, R.id.registercode_et, code);
        type(find, R.id.registerpassword_et, "newpass1");
        type(find, R.id.registerpassword_agin_et, "newpass1");
        click(find, R.id.register_sure);
        // A successful reset logs the user in and goes straight to Main_Act.
        Main_Act main = open(find, Main_Act.class);
        assertSaved(me.getString("uid"), me.getString("nickname"), "1");
        // Code 1 shows that the sid saved by the reset is a live session.
        assertEquals(1, post("user/getUserInfo", "sid", Preferences.getIsSid(main), "uid", "").getIntValue("code"));
        // The old password is now rejected with the same wrong-password message the login screen
        // shows.
        assertEquals("密码错误", post("index/login", "login_type", "1", "mobile", mobile,
                "mobile_passwd", Utils.Md5(PASSWORD), "mobile_reg", "").getString("msg"));
        assertEquals(1, post("index/login", "login_type", "1", "mobile", mobile,
                "mobile_passwd", Utils.Md5("newpass1"), "mobile_reg", "").getIntValue("code"));
    }

    @Test
    public void findPasswordRefusesAWrongCodeAndAnUnknownPhone() throws Exception {
        Loging_Act login = launcher();
        click(login, R.id.find_password_bt);
        FindPassWordAct find = open(login, FindPassWordAct.class);
        assertRefused(find, R.id.msg_code_tv, "请输入您的手机号");
        String mobile = newMobile();
        type(find, R.id.registernumber_et, mobile);
        click(find, R.id.msg_code_tv);
        // The number is not registered, so the server refuses and sends no text at all.
        waitForToast("该手机号未注册");
        assertTrue(server.texts(mobile).isEmpty());
        type(find, R.id.registercode_et, "123456");
        type(find, R.id.registerpassword_et, "newpass1");
        type(find, R.id.registerpassword_agin_et, "newpass2");
        // The password mismatch is caught locally, before any request.
        assertRefused(find, R.id.register_sure, "您两次输入的密码不一致，请重新输入");
        type(find, R.id.registerpassword_agin_et, "newpass1");
        // With matching passwords the form reaches the server, which still refuses the unknown
        // number.
        click(find, R.id.register_sure);
        waitForToast("该手机号未注册");
        assertFalse(find.isFinishing());

        // Registering now sends text 1, so the app's next code request becomes text 2.
        register(mobile, PASSWORD);
        click(find, R.id.msg_code_tv);
        String code = code(mobile, 2);
        // A code that always differs from the real one, so the server's refusal is the one for a
        // wrong code.
        type(find, R.id.registercode_et, code.equals("123456") ? "654321" : "123456");
        click(find, R.id.register_sure);
        waitForToast("您的验证码有误，请重新输入");
        assertFalse(find.isFinishing());
    }

    @Test
    public void pushSwitchIsSavedOnTheServerAndMyCenterPassesItBack() throws Exception {
        String mobile = newMobile();
        JSONObject me = register(mobile, PASSWORD);
        Main_Act main = logIn(mobile, PASSWORD);
        SettingAct settings = settings(main);
        final CompoundButton push = (CompoundButton) settings.findViewById(R.id.setting_switch);
        // A new account starts with push on.
        assertTrue(push.isChecked());
        // Waits until no request's wait dialog is up, so the toggle is not made while settings or
        // my center is still loading.
        waitForReplies();
        push.performClick();
        assertFalse(push.isChecked());
        waitForReplies(); // the setting, then my center's reload on the "modify" broadcast
        // The server now stores notify as "0".
        assertEquals("0", userInfo(me).getString("notify"));
        click(settings, R.id.title_back);
        // The back button finishes settings.
        assertTrue(settings.isFinishing());
        click(main, R.id.setting_btn);
        SettingAct again = open(main, SettingAct.class);
        // My center reloaded the user after the broadcast and passes the stored notify value to
        // settings as an extra.
        assertEquals("0", again.getIntent().getStringExtra("notify"));
        assertFalse(((CompoundButton) again.findViewById(R.id.setting_switch)).isChecked());
    }

    @Test
    public void changePasswordIsCheckedByTheServerThenSaved() throws Exception {
        String mobile = newMobile();
        register(mobile, PASSWORD);
        SettingAct settings = settings(logIn(mobile, PASSWORD));
        click(settings, R.id.set_modified_password_tv);
        // Clicking the entry recolours its text with title_color, checked right after the click.
        assertEquals(settings.getResources().getColor(R.color.title_color),
                ((TextView) settings.findViewById(R.id.set_modified_password_tv)).getCurrentTextColor());
        ModifyPasswordActivity change = open(settings, ModifyPasswordActivity.class);
        type(change, R.id.findformerpassword_editext, "wrong12");
        type(change, R.id.findnewpassword_editext, "newpass1");
        type(change, R.id.findnewagainpassword_editext, "newpass2");
        // Mismatched new passwords are refused locally, and the confirmation field is emptied.
        assertRefused(change, R.id.modify_passwor_sure_text, "你输入的新密码不一致，请重新输入");
        assertEquals("", ((EditText) change.findViewById(R.id.findnewagainpassword_editext)).getText().toString());
        type(change, R.id.findnewagainpassword_editext, "newpass1");
        click(change, R.id.modify_passwor_sure_text);
        // The old password is checked by the server; this reply leaves the screen open.
        waitForToast("原密码错误");
        type(change, R.id.findformerpassword_editext, PASSWORD);
        click(change, R.id.modify_passwor_sure_text);
        // After success the screen finishes itself.
        waitForToast("修改成功");
        assertTrue(change.isFinishing());
        // The new password now logs in on the server.
        assertEquals(1, post("index/login", "login_type", "1", "mobile", mobile,
                "mobile_passwd", Utils.Md5("newpass1"), "mobile_reg", "").getIntValue("code"));
    }

    @Test
    public void editProfileSavesNicknameGenderBirthdayAndAnAlbumPicture() throws Exception {
        String mobile = newMobile();
        JSONObject me = register(mobile, PASSWORD);
        Main_Act main = logIn(mobile, PASSWORD);
        SettingAct settings = settings(main);
        click(settings, R.id.set_modified_data_tv);
        ModifyBasicDataActivity edit = open(settings, ModifyBasicDataActivity.class);
        EditText name = (EditText) edit.findViewById(R.id.modifybasidata_name_edit);
        // The name field is prefilled with the nickname given at registration.
        assertEquals(me.getString("nickname"), name.getText().toString());
        // The sex is filled in from the server's reply, so the test waits for it before changing
        // anything.
        waitFor("sex shown", () -> "男".equals(text(edit, R.id.modifybasidata_gender_text)));
        waitForReplies();
        type(edit, R.id.modifybasidata_name_edit, "新名字");

        click(edit, R.id.modifybasidata_gender_layout);
        // The second option is shown as 女 and is saved as sex "2".
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("女", text(edit, R.id.modifybasidata_gender_text));

        click(edit, R.id.modifybasidata_birthday_layout);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months are zero-based, so 4 is May, shown as 1990-05-17.
        date.updateDate(1990, 4, 17);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the date callback that writes the birthday text.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1990-05-17", text(edit, R.id.modifybasidata_birthday_text));

        click(edit, R.id.modify_head_layout);
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        // The second entry of the picture choice is the album.
        assertEquals("从相册选择", choice.getListView().getAdapter().getItem(1));
        Shadows.shadowOf(choice).clickOnItem(1);
        Intent pick = Shadows.shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // Returns a picked image as the gallery would; the app then starts a crop on that same
        // uri.
        Shadows.shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        Intent crop = Shadows.shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(picked, crop.getData());
        // Writes a plain red 160 by 160 PNG to the crop's output path, as a cropper would.
        Bitmap square = Bitmap.createBitmap(160, 160, Bitmap.Config.ARGB_8888);
        square.eraseColor(Color.RED);
        File out = new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        FileOutputStream file = new FileOutputStream(out);
        square.compress(Bitmap.CompressFormat.PNG, 100, file);
        file.close();
        // The crop result carries no data, so the app has to read the picture from the
        // EXTRA_OUTPUT file.
        Shadows.shadowOf(edit).receiveResult(crop, Activity.RESULT_OK, null);

        click(edit, R.id.title_sure);
        // Saving finishes the screen only after the server replies, so the test waits for that.
        waitFor("saved", edit::isFinishing);
        JSONObject info = userInfo(me);
        assertEquals("新名字", info.getString("nm"));
        assertEquals("2", info.getString("sex"));
        assertEquals("1990-05-17", info.getString("birth"));
        // Uploaded pictures are served under the server's upload/ path.
        assertTrue(info.getString("uf"), info.getString("uf").startsWith(server.url() + "upload/"));
        Bitmap uploaded = android.graphics.BitmapFactory.decodeStream(new java.net.URL(info.getString("uf")).openStream());
        int middle = middle(uploaded);
        // A red centre pixel shows the cropped file itself was uploaded; the bounds allow for
        // compression and scaling.
        assertTrue(Color.red(middle) > 220 && Color.green(middle) < 40 && Color.blue(middle) < 40);
        // my center shows the new name after the "modify" broadcast
        waitFor("my center name", () -> "新名字".equals(text(main, R.id.mycenter_name_tv)));

        // Opened again, it shows the saved birthday and picture.
        click(settings, R.id.set_modified_data_tv);
        ModifyBasicDataActivity again = open(settings, ModifyBasicDataActivity.class);
        // The fields are filled from a server reply, so they are waited for rather than read at
        // once.
        waitFor("birthday shown", () -> "1990-05-17".equals(text(again, R.id.modifybasidata_birthday_text)));
        ImageView face = (ImageView) again.findViewById(R.id.modifybasidata_heard_image);
        // The picture loads asynchronously; a bitmap with a red centre shows it is the new upload.
        waitFor("new picture", () -> face.getDrawable() instanceof BitmapDrawable && Color.red(middle(
                ((BitmapDrawable) face.getDrawable()).getBitmap())) > 220);
    }

    @Test
    public void feedbackShowsTheServersText() throws Exception {
        String mobile = newMobile();
        JSONObject me = register(mobile, PASSWORD);
        SettingAct settings = settings(logIn(mobile, PASSWORD));
        click(settings, R.id.set_roast_tv);
        RoastAct roast = open(settings, RoastAct.class);
        // An empty feedback is refused locally.
        assertRefused(roast, R.id.title_sure, "请输入你的想法");
        type(roast, R.id.roast_edt, "能加个夜间模式吗");
        click(roast, R.id.title_sure);
        // The thanks toast includes the user's nickname.
        waitForToast("感谢" + me.getString("nickname") + "的反馈，我们会尽快处理！");
        assertTrue(roast.isFinishing());
        // The server records each feedback as "uid: text" in order, so the newest entry is the
        // last one.
        assertEquals(me.getString("uid") + ": 能加个夜间模式吗", server.feedback().get(server.feedback().size() - 1));
    }

    @Test
    public void aboutLoadsItsPageIntoTheWebView() throws Exception {
        String mobile = newMobile();
        register(mobile, PASSWORD);
        SettingAct settings = settings(logIn(mobile, PASSWORD));
        click(settings, R.id.set_about_us_tv);
        AboutUs_Act about = open(settings, AboutUs_Act.class);
        assertEquals("关于我们", text(about, R.id.title_text));
        WebView web = (WebView) about.findViewById(R.id.about_us_webview);
        // The loaded page carries the app's version name as its v parameter.
        assertEquals("http://www.dingguang.example/about2.html?v=" + Utils.getVersionName(about),
                Shadows.shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void logOutEndsTheSessionClearsLocalDataAndShowsTheLoginScreen() throws Exception {
        String mobile = newMobile();
        register(mobile, PASSWORD);
        Main_Act main = logIn(mobile, PASSWORD);
        String sid = Preferences.getIsSid(main);
        SettingAct settings = settings(main);
        click(settings, R.id.setting_exit_tv);
        Loging_Act login = open(settings, Loging_Act.class);
        assertTrue(settings.isFinishing());
        // After log out the server rejects the old sid.
        assertEquals("请先登录", post("user/getUserInfo", "sid", sid, "uid", "").getString("msg"));
        // Log out empties the login flag, sid and uid in Preferences.
        assertEquals("", Preferences.getIsLogin(login));
        assertEquals("", Preferences.getIsSid(login));
        assertEquals("", Preferences.getIsUid(login));
        // The UserInfoBean table is dropped, not just emptied.
        assertFalse(userTableExists());
        // Logged out, the login screen stays open and forwards to nothing.
        assertFalse(login.isFinishing());
        assertNull(Shadows.shadowOf(login).getNextStartedActivity());
        assertTrue(texts(login.getWindow().getDecorView()).contains("登录"));
    }

    @Test
    public void doubleBackOnTheLoginScreenExits() {
        Loging_Act login = launcher();
        login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The first press only warns with a toast.
        assertEquals("再按一次退出应用", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // A second press right after finishes the screen.
        assertTrue(login.isFinishing());
    }

    // ---------------------------------------------------------------- helpers

    /** The launcher activity as Android starts it (the first-run guide it opens is left aside). */
    private static Loging_Act launcher() {
        // Builds the launcher the way Android starts it; on a first run it starts the guide, which
        // is asserted and then never built.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.pelvario.dingguang");
        Loging_Act login = Robolectric.buildActivity(Loging_Act.class, launch).setup().get();
        Intent guide = Shadows.shadowOf(login).getNextStartedActivity();
        assertEquals(WelComeAct.class.getName(), guide.getComponent().getClassName());
        return login;
    }

    /** My center's settings button, once my center has loaded my info. */
    private static SettingAct settings(final Main_Act main) {
        // The settings button is used only after my center shows a name, so the screen has loaded
        // the user's info first.
        click(main, R.id.mycenter_tab_text);
        waitFor("my center", () -> text(main, R.id.mycenter_name_tv).length() > 0);
        click(main, R.id.setting_btn);
        return open(main, SettingAct.class);
    }

    /** Waits for the screen that from starts next, and starts it with that intent. */
    private static <T extends Activity> T open(final Activity from, Class<T> type) {
        // The one-element array lets the lambda hand the caught intent back out.
        final Intent[] next = new Intent[1];
        waitFor("start of " + type.getSimpleName(),
                () -> (next[0] = Shadows.shadowOf(from).getNextStartedActivity()) != null);
        // Only the next started intent is taken, and it must be of the wanted type;
        // AppTest.started instead skips others.
        assertEquals(type.getName(), next[0].getComponent().getClassName());
        return Robolectric.buildActivity(type, next[0]).setup().get();
    }

    /** Types the text key by key into an emptied field (so text watchers see each step). */
    private static void type(Activity act, int id, String text) {
        EditText field = (EditText) act.findViewById(id);
        // Clearing first makes the typed text replace what was in the field rather than add to it.
        field.setText("");
        for (char c : text.toCharArray()) {
            field.append(String.valueOf(c));
        }
    }

    private static void click(Activity act, int id) {
        // performClick returns false when the view has no click listener, so a view that ignores
        // clicks fails here; idling then runs what the click posted.
        assertTrue(act.findViewById(id).performClick());
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** A click that the screen refuses on the spot with a message. */
    private static void assertRefused(Activity act, int id, String message) {
        // Resetting first means a toast from earlier steps cannot satisfy the assertion.
        ShadowToast.reset();
        click(act, id);
        assertEquals(message, ShadowToast.getTextOfLatestToast());
    }

    private static int middle(Bitmap picture) {
        // Integer division: a 160 by 160 bitmap gives pixel (80, 80).
        return picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2);
    }

    private static String text(Activity act, int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    private static JSONObject userInfo(JSONObject user) throws Exception {
        // Uses the user's own sid from register(), so this works without any screen being logged
        // in.
        return post("user/getUserInfo", "sid", user.getString("sid"), "uid", user.getString("uid"))
                .getJSONObject("result");
    }

    /** The user is saved in Preferences and in the UserInfoBean table as logged in. */
    private static void assertSaved(String uid, String nickname, String usertype) {
        android.content.Context app = RuntimeEnvironment.getApplication();
        assertEquals("1", Preferences.getIsLogin(app));
        assertEquals(uid, Preferences.getIsUid(app));
        assertEquals(nickname, Preferences.getIsNm(app));
        assertEquals(usertype, Preferences.getIsUsertype(app));
        // Exactly one row: the saved login leaves only the current user in the table.
        List<UserInfoBean> rows = DB_Inst.create(app).dbFindAll(UserInfoBean.class);
        assertEquals(1, rows.size());
        assertEquals(uid, rows.get(0).getUid());
        assertEquals(Preferences.getIsSid(app), rows.get(0).getSid());
        assertEquals(nickname, rows.get(0).getNickname());
    }

    private static boolean userTableExists() {
        // The table name is the bean's full class name with dots turned into underscores;
        // moveToFirst is true only when sqlite_master has a matching row.
        android.database.Cursor c = DB_Inst.create(RuntimeEnvironment.getApplication()).dbGet().rawQuery(
                "SELECT name FROM sqlite_master WHERE name = ?",
                new String[] { "com_pelvario_dingguang_base_bean_UserInfoBean" });
        boolean exists = c.moveToFirst();
        c.close();
        return exists;
    }
}
