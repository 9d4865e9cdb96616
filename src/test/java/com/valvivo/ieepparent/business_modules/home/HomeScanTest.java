/*
 * Drives the home screen's scan button from start to finish. The scan helper draws text as a QR
 * bitmap and writes it as a PNG to the path CaptureActivity reads as its camera frame. It then
 * taps scan, builds the capture screen from the intent that tap started, waits until it finishes
 * decoding, and hands its result back to MainActivity. The test first shows that without the
 * camera permission the tap only raises a dialog. It then grants the permission and scans, in
 * turn, links on the app's web host, a foreign link, plain text and an image with no code.
 */
package com.valvivo.ieepparent.business_modules.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.uuzuche.lib_zxing.activity.CaptureActivity;
import com.valvivo.ieepparent.MainActivity;
import com.valvivo.ieepparent.R;
import com.valvivo.ieepparent.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeScanTest {

    @Test
    public void aScannedLinkOpensWithUidAndKidAndScannedTextIsToasted() throws Exception {
        TestSupport.signIn();
        MainActivity main = HomeFragmentTest.openHome();
        main.findViewById(R.id.btn_scan).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ask.isShowing());
        // A null next-started intent shows that the tap stopped at the permission dialog and
        // opened nothing.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // A link on the app's web host keeps its query and gains from_phone=1, uid=3001 and
        // kid=1001; the next link has no query and gains only uid and kid.
        scan(main, "http://web.example/event?id=5");
        HomeFragmentTest.assertBrowser("http://web.example/event?id=5&from_phone=1&uid=3001&kid=1001");
        scan(main, "http://web.example/event");
        HomeFragmentTest.assertBrowser("http://web.example/event?uid=3001&kid=1001");
        // another site's link opens as it is, with nothing of the user's
        scan(main, "https://elsewhere.example/page");
        assertEquals("https://elsewhere.example/page", TestSupport.nextStarted().getStringExtra("url"));

        // Text that is not a link is shown as a toast rather than opened.
        scan(main, "园所开放日");
        assertEquals("园所开放日", ShadowToast.getTextOfLatestToast());

        // With null the matrix stays blank, giving an all-white image, so the scanner has nothing
        // to read and the app toasts its unrecognised-code message.
        scan(main, null);
        assertEquals("无法辨别的二维码", ShadowToast.getTextOfLatestToast());
    }

    /** Shows the camera a QR code of the text (none when null), taps scan and hands the scanner's answer back. */
    private static void scan(MainActivity main, String text) throws Exception {
        // new BitMatrix(240) is a 240 by 240 matrix with every module unset; the UTF-8 hint lets
        // the Chinese text survive the encode and decode round trip.
        BitMatrix matrix = text == null ? new BitMatrix(240) : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240,
                Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
        Bitmap bitmap = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 240; x++) {
            for (int y = 0; y < 240; y++) {
                // A set module becomes a black pixel and every other pixel is white, which gives
                // the decoder a plain black-on-white code.
                bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        // The frame file must be in place before the tap below, because the capture screen reads
        // it once it is built.
        try (FileOutputStream out = new FileOutputStream(CaptureActivity.CAMERA_FRAME)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        main.findViewById(R.id.btn_scan).performClick();
        Intent intent = TestSupport.nextStarted();
        Activity capture = Robolectric.buildActivity(CaptureActivity.class, intent).setup().get();
        // The capture screen finishes itself when decoding ends, so its result code and intent are
        // read only after isFinishing turns true.
        TestSupport.waitFor("the decoding", capture::isFinishing);
        // receiveResult passes the scanner's answer to MainActivity, matched against the intent it
        // started.
        shadowOf(main).receiveResult(intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
    }
}
