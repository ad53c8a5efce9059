/*
 * Abstract base activity that gives its subclasses shared behaviour: it implements the DB_Base
 * persistence interface by forwarding every call to a delegate created in onCreate, reports resume
 * and pause to Umeng analytics, and offers toast, alert dialog, sharing and keyboard helpers.
 * Images load through Universal Image Loader, with display options and a listener held in static
 * fields, so every activity shares them. A photo flow chains activities for result: the album
 * picker or the camera first, then the system crop tool. onActivityResult moves from one step to
 * the next using the type field set by handleAlbum(int) or handlePhoto(int), and ends in the
 * albumCallback hook with a file URL. Subclasses receive results by overriding the empty hooks.
 */
package com.pelvario.dingguang.base;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelvario.dingguang.DGApplication;
import com.pelvario.dingguang.base.db.DB_Base;
import com.pelvario.dingguang.base.db.DB_Inst;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.List;
import java.util.UUID;

import zlin.base.DialogCallback;
import zlin.base.RootActivity;

@SuppressLint("SdCardPath")
public abstract class SectActivity extends RootActivity implements DB_Base {

    /**
     * Delegate behind all db* methods. It stays null until onCreate calls setDB_Modle, so any db*
     * call made before onCreate throws NullPointerException.
     */
    protected DB_Base laneBase;

    @Override
    public void onInit() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // umeng
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // umeng
        MobclickAgent.onPause(this);
    }

    /**
     * onCreate calls this before any subclass code that follows super.onCreate, so an override can
     * supply a different DB_Base.
     */
    public void setDB_Modle() {
        laneBase = DB_Inst.create(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The delegate is created here so it exists before a subclass's own onCreate body touches
        // the database.
        setDB_Modle();
        // 透明的加载占位图
        drawalbe = new ColorDrawable(Color.TRANSPARENT);
    }

    private Button btn_left;
    private Button btn_right;

    public Button getHeaderLeft() {
        return btn_left;
    }

    public Button getHeaderRight() {
        return btn_right;
    }

    /**
     * 标题栏初始化
     */
    protected void initialHeader(Button btn_lift, Button btn_right) {

        // The left button finishes the activity. The right button only gets an empty listener, so
        // a subclass must set its own listener after this call to give it an action.
        btn_lift.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btn_right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * Tests one char against the range U+4E00 to U+9FA5, the basic CJK ideograph block. For
     * example, '中' (U+4E2D) gives true and 'a' gives false.
     */
    public boolean isHaveChinese(char c) {
        return String.valueOf(c).matches("[\u4e00-\u9fa5]");
    }

    @Override
    public void onListener() {

    }

    /**
     * Empty hooks that subclasses override to handle clicks and item events.
     */
    public void btnClick(View v) {

    }

    public void longClick(View v) {

    }

    public void itemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    public void itemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

    }

    /**
     * new Handler() with no argument binds to the looper of the thread that first initialises this
     * class. All activities share it, together with mToast and r.
     */
    private static Handler mHandler = new Handler();
    private static Toast mToast;
    /**
     * Cancels whichever toast mToast refers to when the runnable fires, not the toast that was
     * current when it was posted.
     */
    private static Runnable r = new Runnable() {
        public void run() {
            mToast.cancel();
        }
    };

    /**
     * 异步加载图片
     *
     * @param iv_icon 图片容器
     * @param url     图片地址
     */
    public static void imageLoad(ImageView iv_icon, String url) {
        try {
            // A null or blank url returns at once and leaves the ImageView showing whatever it had
            // before.
            if (url == null || url.trim().length() == 0) {
                return;
            }
            setOptions();
            ImageLoader.getInstance().displayImage(url, iv_icon, options, animateFirstListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both are created lazily by setOptions on the first imageLoad and are shared across all
     * activities.
     */
    private static AnimateFirstDisplayListener animateFirstListener;
    private static DisplayImageOptions options;
    /**
     * 加载中显示的透明占位图
     */
    static Drawable drawalbe;

    private static void setOptions() {
        // Options are built only once, so the placeholder they use is whatever drawalbe held at
        // that first call. If imageLoad runs before any SectActivity onCreate, drawalbe is null
        // and no loading placeholder is shown.
        if (options == null) {
            animateFirstListener = new AnimateFirstDisplayListener();
            options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true)
                    .showImageOnLoading(drawalbe).considerExifParams(true).build();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The listener is static, so clearing its displayedImages here empties it for every
        // activity, not just this one.
        if (animateFirstListener != null) {
            animateFirstListener.displayedImages.clear();
        }
    }

    @Override
    public void showAlertDialog(String message) {
        showAlertDialog(message, "确定", null);
    }

    @Override
    public void showAlertDialog(String message, DialogCallback positiveCallback) {
        showAlertDialog(message, "确定", positiveCallback);
    }

    @Override
    public void showAlertDialog(String message, String positive, final DialogCallback positiveCallback) {

        // setCancelable(false) is applied to the dialog that show() returns, so back and outside
        // taps do not dismiss it. Only the positive button closes it, and it runs positiveCallback
        // when that is not null.
        new AlertDialog.Builder(this).setTitle("提示").setMessage(message).setPositiveButton(positive,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (positiveCallback != null) {
                            positiveCallback.callback();
                        }
                    }
                }).show().setCancelable(false);
    }

    public static void showText(Context context, Object text) {
        try {
            // Each call removes the pending cancel, shows a new toast and schedules the cancel
            // 1500 ms later. For example, calls at 0 ms and 1000 ms lead to the second toast being
            // cancelled at 2500 ms. A null text throws inside the try and is only printed.
            mHandler.removeCallbacks(r);
            if (mToast != null) {
                mToast.setText(text.toString());
            } else {
                mToast = new Toast(context);
            }
            mToast = Toast.makeText(context, text.toString(), Toast.LENGTH_SHORT);
            mHandler.postDelayed(r, 1500);
            mToast.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same logic as the static variant, with this activity as the context.
     */
    public void showText(Object text) {
        try {
            mHandler.removeCallbacks(r);
            if (mToast != null) {
                mToast.setText(text.toString());
            } else {
                mToast = new Toast(this);
            }
            mToast = Toast.makeText(this, text.toString(), Toast.LENGTH_SHORT);
            mHandler.postDelayed(r, 1500);
            mToast.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showTextLong(Object text) {
        int duration = Toast.LENGTH_LONG;
        // Null is shown as an empty toast. No cancel is scheduled, so the toast runs for the full
        // LENGTH_LONG and is independent of mToast.
        if (text == null) {
            text = "";
        }
        Toast toast = Toast.makeText(this, text.toString(), duration);
        toast.show();
    }

    public void shareMessage(String msg) {
        // Starts ACTION_SEND directly, without a chooser. If no app handles text/plain,
        // startActivity throws ActivityNotFoundException.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, msg);
        startActivity(intent);
    }

    protected DGApplication getMyApplication() {
        // Throws ClassCastException if the application object is not a DGApplication.
        return (DGApplication) this.getApplication();
    }

    @Override
    public void dbSave(Object entity) {
        // This and every db* method below forward unchanged to laneBase, so their behaviour on
        // empty or null input is the delegate's.
        laneBase.dbSave(entity);
    }

    @Override
    public void dbSaveAll(List<?> entitys) {
        laneBase.dbSaveAll(entitys);
    }

    @Override
    public void dbDelete(Object entity) {
        laneBase.dbDelete(entity);
    }

    @Override
    public void dbDelete(List<?> entitys) {
        laneBase.dbDelete(entitys);
    }

    @Override
    public void dbDeleteById(Class<?> clazz, Object id) {
        laneBase.dbDeleteById(clazz, id);
    }

    @Override
    public void dbDeletePosition(Class<?> clazz, int position) {
        laneBase.dbDeletePosition(clazz, position);
    }

    @Override
    public void dbDeleteRanges(Class<?> clazz, int offset, int length) {
        laneBase.dbDeleteRanges(clazz, offset, length);
    }

    @Override
    public void dbDeleteAll(Class<?> clazz) {
        laneBase.dbDeleteAll(clazz);
    }

    @Override
    public void dbDeleteByWhere(Class<?> clazz, String strWhere) {
        laneBase.dbDeleteByWhere(clazz, strWhere);
    }

    @Override
    public <T> T dbFindById(Object id, Class<T> clazz) {
        return laneBase.dbFindById(id, clazz);
    }

    @Override
    public <T> List<T> dbFindAll(Class<T> clazz) {
        return laneBase.dbFindAll(clazz);
    }

    @Override
    public <T> List<T> dbFindAll(Class<T> clazz, String orderBy, boolean ASC) {
        return laneBase.dbFindAll(clazz, orderBy, ASC);
    }

    @Override
    public <T> List<T> dbFindRanges(Class<T> clazz, int offset, int length) {
        return laneBase.dbFindRanges(clazz, offset, length);
    }

    @Override
    public <T> T dbFindPosition(Class<T> clazz, int position) {
        return laneBase.dbFindPosition(clazz, position);
    }

    @Override
    public <T> List<T> dbFindAllByWhere(Class<T> clazz, String strWhere) {

        return laneBase.dbFindAllByWhere(clazz, strWhere);

    }

    @Override
    public <T> List<T> dbFindAllByWhere(Class<T> clazz, String strWhere, String orderBy, boolean ASC) {
        return laneBase.dbFindAllByWhere(clazz, strWhere, orderBy, ASC);
    }

    @Override
    public <T> List<T> dbFindAllBySql(Class<T> clazz, String strSQL) {
        return laneBase.dbFindAllBySql(clazz, strSQL);
    }

    @Override
    public void dbUpdate(Object entity) {
        laneBase.dbUpdate(entity);
    }

    @Override
    public void dbUpdate(List<?> entitys) {
        laneBase.dbUpdate(entitys);
    }

    @Override
    public void dbUpdate(Object entity, String strWhere) {
        laneBase.dbUpdate(entity, strWhere);
    }

    @Override
    public <T> long dbCount(Class<T> clazz) {
        return laneBase.dbCount(clazz);
    }

    @Override
    public void dbBeginTransaction() {
        laneBase.dbBeginTransaction();
    }

    @Override
    public void dbEndTransaction() {
        laneBase.dbEndTransaction();
    }

    @Override
    public SQLiteDatabase dbGet() {
        return laneBase.dbGet();
    }

    public String nullToZero(String input) {
        // Maps both null and the literal string "null" to "0". Any other value, including "", is
        // returned unchanged.
        return input == null || input.equals("null") ? "0" : input;
    }

    public void KeyBoardCancle() {
        // peekDecorView returns null before the window's decor exists; in that case the call does
        // nothing.
        View view = getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * 说明点击的区域不属于item。 比如空白处，listview放置views时候，底部一般会存在空白的item
     *
     * @param parent
     * @param position
     * @return
     */
    public boolean beyondPosition(AdapterView<?> parent, int position) {
        // Position -1, or the last item (the blank one at the bottom), counts as outside the
        // items. With 10 items, position 9 returns true.
        if (position == -1 || position == parent.getCount() - 1) {
            return true;
        }
        return false;
    }

    public void albumCallback(Drawable drawalbe, String path) {

    }

    /**
     * Hook called with the uncropped image URI just before the crop tool is started.
     */
    public void noTreatmentPicUrl(Uri uri) {

    }

    /**
     * Instance initializers run during construction, before onCreate. They create both directories
     * and choose one random name per activity instance, so every crop in the same instance writes
     * to the same file.
     */
    private final String IMAGE_FILE_LOCATION = "file://" + getBGPhotoPath() + getPhotoName();
    private final String HEADIMAGE_FILE_LOCATION = "file://" + getHeadPhotoPath() + getPhotoName();
    Uri imageUri = Uri.parse(IMAGE_FILE_LOCATION);
    Uri headimageUri = Uri.parse(HEADIMAGE_FILE_LOCATION);

    public String getPhotoName() {
        // 用去掉连字符的UUID给图片命名
        String uuid = UUID.randomUUID().toString();
        // A UUID string is 36 characters with hyphens at indexes 8, 13, 18 and 23. The substrings
        // skip those hyphens, giving 32 hex characters plus ".jpg".
        String name = uuid.substring(0, 8) + uuid.substring(9, 13) + uuid.substring(14, 18) + uuid.substring(19, 23)
                + uuid.substring(24);
        return name + ".jpg";
    }

    public String getBGPhotoPath() {
        String path = null;
        // Uses external storage when it is mounted, otherwise the data directory, for example
        // "<external>/RYZ/Background/". mkdirs runs whenever the directory is missing, so each
        // call can create it.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            path = Environment.getExternalStorageDirectory().toString() + "/RYZ/Background/";
        } else {
            path = Environment.getDataDirectory().getAbsolutePath() + "/RYZ/Background/";
        }

        File file = new File(path);

        if (!file.exists()) {
            file.mkdirs();
        }
        return path;
    }

    /**
     * Same choice as getBGPhotoPath, under the HeadPhoto folder.
     */
    public String getHeadPhotoPath() {
        String path = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            path = Environment.getExternalStorageDirectory().toString() + "/RYZ/HeadPhoto/";
        } else {
            path = Environment.getDataDirectory().getAbsolutePath() + "/RYZ/HeadPhoto/";
        }

        File file = new File(path);

        if (!file.exists()) {
            file.mkdirs();
        }
        return path;
    }

    /**
     * Request codes that tell the three steps apart in onActivityResult. They must differ from any
     * codes subclasses use, because super.onActivityResult also receives every result.
     */
    private static final int handleAlbum = 2014010716;
    private static final int handlePhoto = 2014010717;
    private static final int handleZoom = 2014010718;
    /**
     * 0 selects the background flow (2:1 crop) and 1 the head-photo flow (1:1 crop). It defaults
     * to 0, so the String overloads use the background flow unless a type was set earlier.
     */
    private int type;

    public void handleAlbum(String path) {
        // Opens the gallery picker for images. The chosen URI comes back in data.getData().
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, handleAlbum);
    }

    public void handleAlbum(int type) {
        this.type = type;
        handleAlbum(null);
    }

    public void handlePhoto(String path) {

        // The camera writes its full-size image to temp.jpg in the folder for the current type.
        // For any type other than 0 or 1, no EXTRA_OUTPUT is set and onActivityResult finds no
        // file to crop.
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        File file = new File(getBGPhotoPath());
        if (!file.exists()) {
            file.mkdirs();
        }
        if (type == 0) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                    Uri.fromFile(new File(getBGPhotoPath() + "temp" + ".jpg")));
        } else if (type == 1) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                    Uri.fromFile(new File(getHeadPhotoPath() + "temp" + ".jpg")));
        }
        startActivityForResult(intent, handlePhoto);
    }

    public void handlePhoto(int type) {
        this.type = type;
        handlePhoto(null);
    }

    private void handleZoom(Uri uri) {
        WindowManager mWindowManager = (WindowManager) This.getSystemService(WINDOW_SERVICE);
        // Screen width in pixels sets the background crop size. For example, 1080 gives a 1080x540
        // output.
        int width = mWindowManager.getDefaultDisplay().getWidth();
        // 调用系统裁剪工具
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // 设置裁剪
        intent.putExtra("crop", "true");
        // Type 0 crops 2:1 at screen width into imageUri. Type 1 crops 1:1 at 160x160 into
        // headimageUri.
        if (type == 0) {
            // aspectX aspectY 是宽高的比例  
            intent.putExtra("aspectX", 2);
            intent.putExtra("aspectY", 1);
            // outputX outputY 是裁剪图片宽高  
            intent.putExtra("outputX", width);
            intent.putExtra("outputY", width / 2);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        } else if (type == 1) {
            // aspectX aspectY 是宽高的比例  
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            // outputX outputY 是裁剪图片宽高  
            intent.putExtra("outputX", 160);
            intent.putExtra("outputY", 160);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, headimageUri);
        }

        intent.putExtra("scale", true);
        // return-data false makes the crop tool write to the EXTRA_OUTPUT file rather than return
        // a bitmap in the result Intent.
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection  
        startActivityForResult(intent, handleZoom);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Each case passes control to the next step: the picker or camera result starts
        // handleZoom, and the crop result calls albumCallback.
        switch (requestCode) {
            case handleAlbum:
                // Unlike the other cases, this one does not check resultCode; a cancelled pick
                // stops only because data or its URI is null.
                if (data != null && data.getData() != null) {
                    // 原始图片  
                    noTreatmentPicUrl(data.getData());
                    handleZoom(data.getData());
                }
                break;
            case handlePhoto:
                // 拍照回调  
                // A cancelled camera writes no new file; an older temp file must not be cropped.
                if (resultCode != RESULT_OK) {
                    break;
                }
                // Reads the temp.jpg that handlePhoto told the camera to write for the same type,
                // and crops it only if the file exists.
                if (type == 0) {
                    File temp = new File(getBGPhotoPath() + "temp" + ".jpg");

                    if (temp.exists()) {
                        // 原始图片  
                        noTreatmentPicUrl(Uri.fromFile(temp));
                        handleZoom(Uri.fromFile(temp));
                    }
                } else if (type == 1) {
                    File temp = new File(getHeadPhotoPath() + "temp" + ".jpg");

                    if (temp.exists()) {
                        // 原始图片  
                        noTreatmentPicUrl(Uri.fromFile(temp));
                        handleZoom(Uri.fromFile(temp));
                    }
                }
                break;
            case handleZoom:

                // A cancelled crop writes no output file, so nothing is passed on.
                if (resultCode != RESULT_OK) {
                    break;
                }
                if (type == 0) {
                    albumCallback(null, IMAGE_FILE_LOCATION);
                } else if (type == 1) {
                    albumCallback(null, HEADIMAGE_FILE_LOCATION);
                }
                break;
        }
        // Runs for every request code, after this class's handling, so subclasses can still handle
        // their own codes.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only a request; the VM may ignore it.
        System.gc();
    }

    public boolean isfirst() {
        boolean isfist = false;
        // getPreferences uses a file per activity class, so each subclass keeps its own flag. The
        // first call stores false and returns false; every later call returns true.
        SharedPreferences shareperferences = SectActivity.this.getPreferences(MODE_PRIVATE);
        // 取出数据  
        boolean isFirstRun = shareperferences.getBoolean("isFirstRun", true);
        // 置入数据  
        SharedPreferences.Editor editor = shareperferences.edit();
        if (isFirstRun) {
            editor.putBoolean("isFirstRun", false);
            editor.commit();
            isfist = false;
        } else {
            isfist = true;
        }
        return isfist;
    }
}
