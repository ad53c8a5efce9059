/*
 * Shows the cached nickname and avatar from Preferences, then fetches sex, birthday and avatar
 * from the server and fills in only those the user has not already changed. Edits collect in sex,
 * birth and ufpic, where an empty string means unchanged. BtClick routes the back and save buttons
 * and the avatar, gender and birthday rows. Save sends the trimmed nickname with those three
 * values through HttpData.httpModifyInfo. On success the nickname is stored in Preferences, a
 * "modify" broadcast is sent and the screen closes.
 */
package com.pelvario.dingguang;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvario.dingguang.base.SectActivity;
import com.pelvario.dingguang.base.callback.HttpDataCallback;
import com.pelvario.dingguang.base.model.HttpData;
import com.pelvario.dingguang.base.util.NetWorkUtils;
import com.pelvario.dingguang.base.util.Preferences;
import com.pelvario.dingguang.base.view.RoundImageView;

import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.util.Calendar;
import java.util.Locale;

/**
 * 修改资料：昵称、性别、生日、头像。
 */
public class ModifyBasicDataActivity extends SectActivity {

    @ViewInject(id = R.id.title_back, click = "BtClick")
    TextView title_backTextView;

    @ViewInject(id = R.id.title_text)
    TextView title_textTextView;

    @ViewInject(id = R.id.title_sure, click = "BtClick")
    TextView title_sureTextView;

    @ViewInject(id = R.id.modify_head_layout, click = "BtClick")
    LinearLayout modify_head_layout;

    @ViewInject(id = R.id.modifybasidata_heard_image)
    RoundImageView modifybasidata_heard_image;

    @ViewInject(id = R.id.modifybasidata_name_edit)
    EditText modifybasidata_name_edit;

    @ViewInject(id = R.id.modifybasidata_gender_layout, click = "BtClick")
    LinearLayout modifybasidata_gender_layout;

    @ViewInject(id = R.id.modifybasidata_gender_text)
    TextView modifybasidata_gender_text;

    @ViewInject(id = R.id.modifybasidata_birthday_layout, click = "BtClick")
    LinearLayout modifybasidata_birthday_layout;

    @ViewInject(id = R.id.modifybasidata_birthday_text)
    TextView modifybasidata_birthday_text;

    /**
     * Session id read once in onCreate and passed to both requests.
     */
    private String sid = null;
    /**
     * Kept in a field so the success callback stores exactly the nickname that was sent.
     */
    private String nm = null;
    /** "" = 未修改；"1" 男，"2" 女 */
    private String sex = "";
    /** "" = 未修改；yyyy-MM-dd */
    private String birth = "";
    /** "" = 头像未修改；否则 Base64 JPEG */
    private String ufpic = "";
    /**
     * Starts at the current day, and only a picker choice changes it. The server's birthday is
     * shown as text but not parsed into it, so the picker opens at today or at the last pick.
     */
    private Calendar birthday = Calendar.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.modify_basicdata_layout);
        DGApplication.getInstance().addActivity(this);
        title_textTextView.setText("修改资料");
        title_sureTextView.setText("保存");
        sid = Preferences.getIsSid(this);
        modifybasidata_name_edit.setText(Preferences.getIsNm(this));
        // The cached avatar shows at once. getUserInfo may replace it when the reply arrives.
        imageLoad(modifybasidata_heard_image, Preferences.getIsUf(this));
        getUserInfo();
    }

    @Override
    public void onLoad() {

    }

    /**
     * Wired through the click = "BtClick" injections. Each branch compares view identity, so only
     * the view that was tapped acts.
     */
    public void BtClick(View view) {
        if (view == title_backTextView) {
            finish();
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }
        if (view == title_sureTextView) {
            modifyInfo();
        }
        if (view == modify_head_layout) {
            new AlertDialog.Builder(this).setItems(new String[] { "拍照", "从相册选择" },
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == 0) {
                                handlePhoto(1);
                            } else {
                                handleAlbum(1);
                            }
                        }
                    }).show();
        }
        if (view == modifybasidata_gender_layout) {
            new AlertDialog.Builder(this).setItems(new String[] { "男", "女" },
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Item 0 ("男") gives "1" and item 1 ("女") gives "2", matching the
                            // order of the array above.
                            sex = which == 0 ? "1" : "2";
                            showSex(sex);
                        }
                    }).show();
        }
        if (view == modifybasidata_birthday_layout) {
            new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker picker, int year, int monthOfYear, int dayOfMonth) {
                    // Stored so that reopening the picker starts at this choice.
                    birthday.set(year, monthOfYear, dayOfMonth);
                    // monthOfYear is zero-based, so monthOfYear 0 and dayOfMonth 5 give "-01-05".
                    // Locale.US keeps the digits ASCII.
                    birth = String.format(Locale.US, "%04d-%02d-%02d", year, monthOfYear + 1, dayOfMonth);
                    modifybasidata_birthday_text.setText(birth);
                }
            }, birthday.get(Calendar.YEAR), birthday.get(Calendar.MONTH),
                    birthday.get(Calendar.DAY_OF_MONTH)).show();
        }
    }

    /**
     * Any value other than "1" or "2", including "" or a missing server field, leaves the shown
     * text as it was.
     */
    private void showSex(String s) {
        if ("1".equals(s)) {
            modifybasidata_gender_text.setText("男");
        } else if ("2".equals(s)) {
            modifybasidata_gender_text.setText("女");
        }
    }

    /**
     * 裁剪后的头像（path 为 file:// 地址）
     */
    @Override
    public void albumCallback(Drawable drawalbe, String path) {
        Bitmap bitmap = BitmapFactory.decodeFile(Uri.parse(path).getPath());
        // 取消裁剪时没有文件
        if (bitmap == null) {
            return;
        }
        modifybasidata_heard_image.setImageBitmap(bitmap);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // JPEG at quality 90, Base64 with NO_WRAP so no line breaks enter the request value. A
        // non-empty ufpic is what marks the avatar as changed.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        ufpic = Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * 取当前性别、生日和头像
     */
    private void getUserInfo() {
        // When offline nothing is requested and the cached nickname and avatar stay.
        if (NetWorkUtils.isNetworkConnected(this)) {
            HttpData.httpGetUserInfo(this, sid, Preferences.getIsUid(this), new HttpDataCallback<String>() {
                @Override
                public void handComp(String data) {
                    try {
                        JSONObject info = new JSONObject(data);
                        // 已经选过的性别、生日、头像不覆盖
                        if (sex.equals("")) {
                            showSex(info.optString("sex"));
                        }
                        if (birth.equals("")) {
                            // Only the text is set, and birth stays "", so the server's birthday
                            // is not sent back on save unless the user picks a new one.
                            modifybasidata_birthday_text.setText(info.optString("birth"));
                        }
                        if (ufpic.equals("")) {
                            imageLoad(modifybasidata_heard_image, info.optString("uf"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Failures are ignored and the cached values remain on screen.
                @Override
                public void handError(String msg) {

                }
            }, true);
        }
    }

    private void modifyInfo() {
        nm = modifybasidata_name_edit.getText().toString().trim();
        // A name of only spaces trims to "" and is rejected too.
        if (nm.equals("")) {
            showText("请输入昵称");
            return;
        }
        // When offline the save does nothing and shows no message.
        if (NetWorkUtils.isNetworkConnected(this)) {
            // sex, ufpic and birth are sent as they are, "" for any field left unchanged. The last
            // four arguments are always "".
            HttpData.httpModifyInfo(this, sid, nm, sex, ufpic, birth, "", "", "", "", new HttpDataCallback<String>() {
                @Override
                public void handComp(String data) {
                    Preferences.setIsNm(ModifyBasicDataActivity.this, nm);
                    sendBroadcast("modify");
                    finish();
                    overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                }

                @Override
                public void handError(String msg) {
                    showText(msg);
                }
            }, true);
        }
    }
}
