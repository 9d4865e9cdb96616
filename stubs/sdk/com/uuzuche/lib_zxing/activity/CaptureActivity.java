// Stand-in for lib_zxing's CaptureActivity (not served by any registry): the QR scanner screen.
// In place of the camera it reads one "camera frame", the picture file CAMERA_FRAME, decodes a QR
// code from it with ZXing core on a worker thread, and finishes with RESULT_OK and the extras
// result_type (1 = decoded, 2 = nothing decoded or no picture) and result_string (the text).
package com.uuzuche.lib_zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.ReaderException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;

public class CaptureActivity extends Activity {
    private static final String TAG = "CaptureActivity";

    /** The picture the stand-in camera "sees". */
    public static final File CAMERA_FRAME = new File(Environment.getExternalStorageDirectory(), "zxing_camera_frame.png");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("正在扫描...");
        text.setGravity(Gravity.CENTER);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        int padding = (int) (16 * (ZXingLibrary.density > 0 ? ZXingLibrary.density : 1f));
        text.setPadding(padding, padding, padding, padding);
        setContentView(text);

        new Thread(new Runnable() {
            @Override
            public void run() {
                final String decoded = decodeFrame(CAMERA_FRAME);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finishWith(decoded);
                    }
                });
            }
        }, "CaptureActivity-decode").start();
    }

    private void finishWith(String decoded) {
        if (isFinishing()) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt(CodeUtils.RESULT_TYPE, decoded != null ? CodeUtils.RESULT_SUCCESS : CodeUtils.RESULT_FAILED);
        bundle.putString(CodeUtils.RESULT_STRING, decoded != null ? decoded : "");
        Intent data = new Intent();
        data.putExtras(bundle);
        setResult(RESULT_OK, data);
        finish();
    }

    /** The text of the QR code in the picture file, or null when there is none or no readable picture. */
    private static String decodeFrame(File file) {
        if (!file.isFile()) {
            Log.w(TAG, "no camera frame at " + file);
            return null;
        }
        Bitmap bitmap;
        try {
            // decodeFile, with the stream opened and closed here.
            FileInputStream in = new FileInputStream(file);
            try {
                bitmap = BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "cannot read the picture " + file + ": " + e);
            return null;
        }
        if (bitmap == null) {
            Log.w(TAG, "cannot read the picture " + file);
            return null;
        }
        try {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            BinaryBitmap binary = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
            Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
            hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
            hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
            Result result = new QRCodeReader().decode(binary, hints);
            return result.getText();
        } catch (ReaderException e) {
            Log.i(TAG, "no QR code in " + file + ": " + e);
            return null;
        } catch (RuntimeException e) {
            Log.w(TAG, "decoding " + file + " failed", e);
            return null;
        } finally {
            bitmap.recycle();
        }
    }
}
