package com.norredor.mobilehall.app;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.evnotro.common.database.DatabaseManager;
import com.evnotro.common.net.HttpAsyncTask;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.norredor.mobilehall.R;
import com.norredor.mobilehall.entity.ScanGatheringBean;
import com.norredor.mobilehall.util.AppUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * Scans a QR code with the camera and goes on with what it read. A user's pay code, as
 * MyQRCodeActivity draws it ({"uuid": code}), goes to ScanGatheringResultActivity, which charges
 * it; a collection code (ScanGatheringActivity draws the bare code) goes to PayConfirmActivity,
 * which pays it; any other code is a merchant's order code and goes to OrderDetailActivity.
 */
public class CaptureActivity extends BaseActivity implements Camera.PreviewCallback, SurfaceHolder.Callback {

    private Camera mCamera;
    private SurfaceHolder mHolder;
    private final QRCodeReader mReader = new QRCodeReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        initCommonTitle(R.string.capture_title);
        ((SurfaceView) findViewById(R.id.capture_preview)).getHolder().addCallback(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            mCamera = Camera.open();
        } catch (RuntimeException e) {
            AppUtil.showLongToast(this, getString(R.string.capture_camera_fail));
            finish();
            return;
        }
        mCamera.setPreviewCallback(this);
        if (mHolder != null) {
            startPreview();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mCamera != null) {
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    private void startPreview() {
        try {
            mCamera.setPreviewDisplay(mHolder);
        } catch (IOException e) {
            e.printStackTrace();
        }
        mCamera.startPreview();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mHolder = holder;
        if (mCamera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mHolder = null;
    }

    /** Looks for a QR code in each preview frame (NV21: its first width x height bytes are the luminance). */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        String code;
        try {
            code = mReader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (ReaderException e) {
            return;
        } finally {
            mReader.reset();
        }
        camera.setPreviewCallback(null);
        handleCode(code);
    }

    private void handleCode(final String code) {
        String payCode = payCode(code);
        if (payCode != null) {
            Intent intent = new Intent(this, ScanGatheringResultActivity.class);
            // The amount is set on the next screen.
            intent.putExtra(AppConstant.GATHERING_BEAN, new ScanGatheringBean(payCode, "", "", "0"));
            startActivity(intent);
            finish();
            return;
        }
        // A collection code is paid on PayConfirmActivity; any other code is taken for a merchant's
        // order, whose screen shows what the server says of it.
        try {
            JSONObject json = new JSONObject();
            json.put("cmd", "searchpayqrcode");
            json.put("qcode", code);
            json.put("phone", DatabaseManager.getInstance(this).getUserName());
            json.put("token", DatabaseManager.getInstance(this).getUserToken());
            new HttpAsyncTask("https://pay.operator.example/rqInvokeController", json, new HttpAsyncTask.HttpListener() {
                @Override
                public void onFinished(String result) {
                    boolean collection = false;
                    try {
                        collection = result != null && "0".equals(new JSONObject(result).optString("code"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Intent intent = new Intent(CaptureActivity.this, collection ? PayConfirmActivity.class : OrderDetailActivity.class);
                    intent.putExtra(AppConstant.capture_code, code);
                    startActivity(intent);
                    finish();
                }
            }, this).execute();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** The code of a user's pay code ({"uuid": code}), or null for any other code. */
    private static String payCode(String code) {
        try {
            String uuid = new JSONObject(code).optString("uuid");
            return uuid.length() > 0 ? uuid : null;
        } catch (JSONException e) {
            return null;
        }
    }
}
