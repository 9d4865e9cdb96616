/*
 * Runs Upload2UpYunHelper against a local gateway stub, using real PNG files. Recorder collects
 * listener callbacks as text. One test covers single uploads: a wrong form key gets 401 and stores
 * nothing, and the right key stores the exact bytes. The other covers batches of JPEG-compressed
 * pictures sent in order or unordered. It retries only the failed pictures after the upload host
 * was down, and it runs a fresh ordered batch after a failed one.
 */
package com.valvivo.core.upload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.Environment;

import com.valvivo.core.util.AppUtil;
import com.valvivo.ieepparent.TestSupport;
import com.valvivo.ieepparent.common.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stub.gateway.GatewayServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Upload2UpYunHelperTest {

    static class Recorder implements UploadListener {
        final List<String> events = new ArrayList<>();

        @Override
        public void onUploadBegin() {
        }

        @Override
        public void onUploadProgress(int progress) {
            events.add("progress " + progress);
        }

        @Override
        public void onUploadFailure(String error) {
            events.add("failure " + error);
        }

        @Override
        public void onUploadSuccess(String url) {
            events.add("success " + url);
        }

        /**
         * Blocks until an event starting with kind arrives, then returns the text after kind and
         * its space from the newest such event, so "progress 100" gives "100".
         */
        String last(String kind) {
            TestSupport.waitFor(kind, () -> events.stream().anyMatch(e -> e.startsWith(kind)));
            return events.stream().filter(e -> e.startsWith(kind)).reduce((a, b) -> b).get().substring(kind.length() + 1);
        }
    }

    private static Upload2UpYunHelper helper(String key, Recorder recorder) {
        // The expiration is an absolute time in seconds: now plus AppConfig.UPYUN_EXPIRATION.
        Upload2UpYunHelper helper = new Upload2UpYunHelper(AppConfig.UPYUN_BUCKET, key, AppConfig.UPYUN_URL,
                System.currentTimeMillis() / 1000 + AppConfig.UPYUN_EXPIRATION);
        helper.setUploadListener(recorder);
        return helper;
    }

    @Test
    public void singleFileIsSignedWithTheFormKeyAndStored() throws IOException {
        GatewayServer gateway = TestSupport.startGateway();
        File file = picture("avatar1.png");

        Recorder wrongKey = new Recorder();
        helper("another-key", wrongKey).uploadSingleFile(file.getAbsolutePath());
        // The key differs from the one the gateway expects, so the gateway rejects the upload with
        // 401 and stores nothing.
        assertTrue(wrongKey.last("failure"), wrongKey.last("failure").contains("401"));
        assertTrue(gateway.state().uploads.isEmpty());

        Recorder recorder = new Recorder();
        helper(AppConfig.UPYUN_API_KEY, recorder).uploadSingleFile(file.getAbsolutePath());
        String url = recorder.last("success");
        String key = gateway.state().uploads.keySet().iterator().next();
        assertEquals(AppConfig.UPYUN_URL + key, url);
        // The stored key keeps the end of the file name, here "1.png"; the a.png upload checks
        // that a short name still succeeds.
        assertTrue(key, key.endsWith("1.png"));
        assertArrayEquals(Files.readAllBytes(file.toPath()), gateway.state().uploads.get(key));
        assertEquals("100", recorder.last("progress"));

        Recorder shortName = new Recorder();
        helper(AppConfig.UPYUN_API_KEY, shortName).uploadSingleFile(picture("a.png").getAbsolutePath());
        assertTrue(shortName.last("success"), shortName.last("success").startsWith(AppConfig.UPYUN_URL));
    }

    @Test
    public void manyPicturesGoUpCompressedInOrderOrUnorderedResumingAfterAFailure() throws IOException {
        GatewayServer gateway = TestSupport.startGateway();
        String a = picture("a.png").getAbsolutePath();
        String b = picture("b.png").getAbsolutePath();

        Recorder ordered = new Recorder();
        helper(AppConfig.UPYUN_API_KEY, ordered).uploadImagesByOrder(a + "," + b);
        String[] urls = ordered.last("success").split(",");
        assertEquals(2, urls.length);
        // Pictures are stored as .jpg under the MD5 of their local path, in the order given.
        assertTrue(urls[0], urls[0].startsWith(AppConfig.UPYUN_URL) && urls[0].endsWith(AppUtil.Md5(a) + ".jpg"));
        assertTrue(urls[1], urls[1].endsWith(AppUtil.Md5(b) + ".jpg"));
        byte[] stored = gateway.state().uploads.get(urls[0].substring(AppConfig.UPYUN_URL.length()));
        // 0xFF 0xD8 is the JPEG start-of-image marker, showing the PNG was recompressed before
        // upload.
        assertEquals((byte) 0xFF, stored[0]);
        assertEquals((byte) 0xD8, stored[1]);
        assertEquals("100", ordered.last("progress"));

        // With the upload host down each picture fails with 502; uploadLeftNoOrder then sends the
        // two failed pictures, adding two stored uploads to the ordered batch's two.
        gateway.state().downHosts.add(GatewayServer.UPYUN_HOST);
        Recorder unordered = new Recorder();
        Upload2UpYunHelper helper = helper(AppConfig.UPYUN_API_KEY, unordered);
        helper.uploadImagesNoOrder(a + "," + b);
        TestSupport.waitFor("both failures", () -> unordered.events.size() == 2);
        assertTrue(unordered.last("failure"), unordered.last("failure").contains("502"));
        gateway.state().downHosts.clear();
        helper.uploadLeftNoOrder();
        urls = unordered.last("success").split(",");
        Arrays.sort(urls);
        assertEquals(2, urls.length);
        assertEquals(4, gateway.state().uploads.size());
        assertEquals("100", unordered.last("progress"));

        // an ordered upload that failed leaves nothing behind for the next one
        gateway.state().downHosts.add(GatewayServer.UPYUN_HOST);
        Recorder failed = new Recorder();
        Upload2UpYunHelper again = helper(AppConfig.UPYUN_API_KEY, failed);
        again.uploadImagesByOrder(a + "," + b);
        failed.last("failure");
        gateway.state().downHosts.clear();
        // The second batch on the same helper holds just b, and the success lists one url, so
        // nothing from the failed batch was carried over.
        again.uploadImagesByOrder(b);
        assertEquals(1, failed.last("success").split(",").length);
    }

    /**
     * Writes a 2000x1500 PNG into DCIM on external storage, in one opaque colour taken from the
     * name's hash, so files with different names usually hold different bytes.
     */
    private static File picture(String name) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), "DCIM/" + name);
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(2000, 1500, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff000000 | name.hashCode());
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
