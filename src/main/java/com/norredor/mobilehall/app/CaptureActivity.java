package com.norredor.mobilehall.app;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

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
 * it; any other code is a merchant's order code (ActivityMakeQR, ScanGatheringActivity draw the
 * bare code) and goes to OrderDetailActivity, which pays it.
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

    private void handleCode(String code) {
        Intent intent;
        String payCode = payCode(code);
        if (payCode != null) {
            intent = new Intent(this, ScanGatheringResultActivity.class);
            // The amount is set on the next screen.
            intent.putExtra(AppConstant.GATHERING_BEAN, new ScanGatheringBean(payCode, "", "", "0"));
        } else {
            intent = new Intent(this, OrderDetailActivity.class);
            intent.putExtra(AppConstant.capture_code, code);
        }
        startActivity(intent);
        finish();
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
