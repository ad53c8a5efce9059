/*
 * Opens the camera in onResume and releases it in onPause, and starts the preview once both the
 * camera and the drawing surface exist, whichever comes last. Each preview frame is decoded as a
 * QR code from its luminance plane. On the first success the preview stops and a CustomDialog
 * built with the decoded text is shown, and dismissing that dialog restarts the preview if the
 * camera is still open. hasSurface is the only link between the SurfaceHolder callbacks and
 * startPreview.
 */
package com.pelvario.dingguang;

import android.content.DialogInterface;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.pelvario.dingguang.base.SectActivity;
import com.pelvario.dingguang.base.view.CustomDialog;

import net.tsz.afinal.annotation.view.ViewInject;

import java.io.IOException;

/**
 * 扫描二维码（内容为用户 uid），扫到后弹出加好友对话框。
 */
public class MipcaActivityCapture extends SectActivity implements SurfaceHolder.Callback,
        Camera.PreviewCallback {

    @ViewInject(id = R.id.preview_view)
    SurfaceView preview_view;

    private Camera camera;

    /**
     * True between surfaceCreated and surfaceDestroyed. startPreview attaches the display only
     * while it is true.
     */
    private boolean hasSurface = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_capture);
        DGApplication.getInstance().addActivity(this);
        // Registering here makes surfaceCreated and surfaceDestroyed keep hasSurface current.
        preview_view.getHolder().addCallback(this);
    }

    @Override
    public void onLoad() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Camera.open throws a RuntimeException when the camera is busy or unavailable. Both that
        // and a null return end with camera null and a message, with no preview started.
        try {
            camera = Camera.open();
        } catch (RuntimeException e) {
            camera = null;
        }
        if (camera == null) {
            showText("无法打开相机");
            return;
        }
        startPreview();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (camera != null) {
            // The callback is cleared before stopping so no frame arrives after release. camera is
            // then nulled so the dialog's dismiss listener and surfaceCreated will not restart a
            // released camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * If the surface is not ready yet, the preview starts without a display, and surfaceCreated
     * calls this again once it is, this time attaching the holder.
     */
    private void startPreview() {
        if (hasSurface) {
            try {
                camera.setPreviewDisplay(preview_view.getHolder());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        hasSurface = true;
        // camera is null before onResume or after onPause, and then there is nothing to start.
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        String uid = null;
        try {
            // The size is read per frame, so a changed preview size still matches the buffer.
            Camera.Size size = cam.getParameters().getPreviewSize();
            // NV21 预览帧的前 width*height 字节就是亮度
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                    0, 0, size.width, size.height, false);
            // decode throws a ReaderException (not a null result) when a frame holds no readable
            // code, which the first catch turns into waiting for the next frame.
            Result result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
            uid = result.getText();
        } catch (ReaderException e) {
            // 这一帧没有二维码，等下一帧
            return;
        } catch (RuntimeException e) {
            e.printStackTrace();
            return;
        }
        // Stopping the preview before showing the dialog keeps later frames from decoding again
        // and stacking a second dialog.
        cam.setPreviewCallback(null);
        cam.stopPreview();
        CustomDialog dialog = new CustomDialog(this, R.layout.customdialog, uid);
        // 对话框关闭后继续扫描
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                // camera is null if the activity was paused while the dialog was open. onResume
                // then restarts the preview instead.
                if (camera != null) {
                    startPreview();
                }
            }
        });
        dialog.show();
    }
}
