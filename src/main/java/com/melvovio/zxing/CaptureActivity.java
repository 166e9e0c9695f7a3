/*
 * Scans a QR code with the legacy Camera API and sends the decoded text to the server as a
 * verification code. On success it opens CheckCodeSuccessActivity with the result JSON. Preview
 * frames go to onPreviewFrame, where a reader limited to QR codes decodes them. The first hit sets
 * verifying, which skips further frames until VerifyResultHandler gets the reply from
 * CheckVerifyCodeTask. The camera opens only when the activity is resumed and the surface exists,
 * and onPause releases it.
 */
package com.melvovio.zxing;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.melvovio.R;
import com.melvovio.activity.CheckCodeSuccessActivity;
import com.melvovio.base.BaseActivity;
import com.melvovio.base.MyApplication;
import com.melvovio.net.request.CheckVerifyCodeTask;
import com.melvovio.util.CommonUtil;
import com.melvovio.util.DialogUtils;
import com.melvovio.util.StringUtil;
import com.melvovio.util.Toast_Util;

import java.io.IOException;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 扫描二维码验证消费码
 **/
@SuppressWarnings("deprecation")
public class CaptureActivity extends BaseActivity implements
        SurfaceHolder.Callback, Camera.PreviewCallback {

    private Context context;
    private SurfaceView previewView;
    private Camera camera;
    /**
     * onResume can run before or after surfaceCreated, so this flag tells onResume whether it can
     * open the camera itself.
     */
    private boolean hasSurface = false;
    // 正在验证时不再解码
    private boolean verifying = false;
    private MultiFormatReader reader;
    private Handler handler;
    /**
     * The verify task that is running; the handler reads its result, code and message.
     */
    private CheckVerifyCodeTask request;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        MyApplication.addActivity(this);
        setContentView(R.layout.zxing_qr_code_scan);
        previewView = (SurfaceView) findViewById(R.id.preview_view);
        bindListener();
        // Created on the main thread, so replies from the verify task are handled where the
        // dialogs and verifying are touched.
        handler = new VerifyResultHandler();
        reader = new MultiFormatReader();
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        // The hints limit decoding to QR codes, so other formats are not tried on each frame.
        hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE));
        reader.setHints(hints);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SurfaceHolder holder = previewView.getHolder();
        holder.addCallback(this);
        // When returning from a pause with the surface still there, surfaceCreated will not fire
        // again, so the camera is opened here.
        if (hasSurface) {
            openCamera(holder);
        }
    }

    @Override
    protected void onPause() {
        if (camera != null) {
            // The preview callback is cleared before stop and release, so no frame arrives for a
            // released camera. camera is set to null so openCamera opens a fresh one on resume.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        super.onPause();
    }

    private void openCamera(SurfaceHolder holder) {
        // Both onResume and surfaceCreated call this method; the guard keeps the camera from being
        // opened twice.
        if (camera != null) {
            return;
        }
        camera = Camera.open();
        try {
            camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            CommonUtil.logE("扫码预览失败：" + e);
        }
        camera.startPreview();
        // The camera was opened on the main thread, so frames reach onPreviewFrame there, on the
        // same thread that sets and clears verifying.
        camera.setPreviewCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        hasSurface = true;
        openCamera(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only the flag changes; releasing the camera is left to onPause.
        hasSurface = false;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (verifying) {
            return;
        }
        // The full preview frame is read as luminance from the Y plane that the default NV21
        // preview format starts with, without mirroring.
        Camera.Size size = camera.getParameters().getPreviewSize();
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width,
                size.height, 0, 0, size.width, size.height, false);
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
        Result result;
        try {
            result = reader.decodeWithState(bitmap);
        } catch (ReaderException e) {
            // 这一帧没有二维码
            return;
        } finally {
            // reset runs in finally, so the reader's per-decode state is cleared whether or not a
            // code was found.
            reader.reset();
        }
        // Whitespace and line breaks in the decoded text are removed before it is sent.
        String code = StringUtil.replaceBlank(result.getText());
        CommonUtil.log("扫码结果：" + code);
        // Set before the request starts. Later frames return at once until a handler branch clears
        // the flag or the activity finishes.
        verifying = true;
        showCustomCircleProgressDialog(null,
                getString(R.string.common_toast_net_prompt_submit));
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("ID", MyApplication.getStoreId());
        params.put("verifyCode", code);
        params.put("userID", MyApplication.getUserId());
        params.put("userName", "");
        // VerifyResultHandler handles what values 100, 101 and -99999 from this task; it ignores
        // anything else.
        request = new CheckVerifyCodeTask(context, handler, params);
        new Thread(request).start();
    }

    final class VerifyResultHandler extends Handler {

        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    closeCustomCircleProgressDialog();
                    JSONObject obj = request.getResult();
                    Intent intent = new Intent();
                    intent.setClass(context, CheckCodeSuccessActivity.class);
                    // String.valueOf gives the text "null" if the task has no result.
                    intent.putExtra("checkCodeResult", String.valueOf(obj));
                    startActivity(intent);
                    // finish takes the scanner off the back stack, and onPause releases the
                    // camera.
                    finish();
                    break;
                case 101:
                    closeCustomCircleProgressDialog();
                    int errorCode = request.getCode();
                    CommonUtil.log("扫码验证返回的错误code：" + errorCode);
                    // A code from 600 to 1000 inclusive, e.g. 700, gets the generic failure toast
                    // and scanning resumes at once. Any other code, e.g. 5001, shows the server's
                    // message, and scanning resumes only after OK.
                    if (errorCode >= 600 && errorCode <= 1000) {
                        Toast_Util.showToastOnlyOne(context,
                                getString(R.string.common_toast_net_down_data_fail),
                                Gravity.CENTER, false);
                        verifying = false;
                    } else {
                        // 关闭对话框后再继续扫描
                        DialogUtils.showAlertMsg(context, "提示", request.getMessage(), "确定",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        verifying = false;
                                    }
                                }, false);
                    }
                    break;
                case -99999:
                    closeCustomCircleProgressDialog();
                    Toast_Util.showToastOnlyOne(context,
                            getString(R.string.common_toast_net_not_connect),
                            Gravity.CENTER, false);
                    // After a network failure the toast is shown and scanning resumes at once.
                    verifying = false;
                    break;

                default:
                    break;
            }
        }
    }

}
