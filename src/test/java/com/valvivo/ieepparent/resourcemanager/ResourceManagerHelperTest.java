/*
 * Exercises ResourceManager and ResourceManagerHelper through a numeric state. The tests expect 2
 * once resources are installed and 1 once a new zip has been downloaded but not yet unzipped, and
 * they also pass 0 to handleResource. The first test walks three starts of MainActivity, first
 * with the download host unreachable and then reachable. The second test plants a truncated zip or
 * a file blocking a path, and checks that each failure leaves the state as it was set.
 */
package com.valvivo.ieepparent.resourcemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.valvivo.core.util.FileUtil;
import com.valvivo.ieepparent.MainActivity;
import com.valvivo.ieepparent.TestSupport;
import com.valvivo.ieepparent.common.AppConfig;
import com.valvivo.ieepparent.common.AppContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.gateway.GatewayServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ResourceManagerHelperTest {

    /**
     * Reads the installed index file as UTF-8 so a test can search it for expected text.
     */
    private static String index() throws Exception {
        return new String(Files.readAllBytes(new File(ResourceManager.DIR_RESOURCE_INDEX).toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void mainScreenInstallsTheBundledResourcesThenTheDownloadedOnes() throws Exception {
        // Starts from an empty app root, then puts one file into the web cache so the test can see
        // that installing resources removes it.
        FileUtil.deleSDFolder(new File(AppConfig.DIR_ROOT));
        File cached = new File(AppConfig.DIR_WEB_CACHE_H5, "page.html");
        cached.getParentFile().mkdirs();
        assertTrue(cached.createNewFile());
        GatewayServer gateway = TestSupport.signIn();
        List<String> requests = gateway.state().requests;
        // first start, the download host out of reach: the bundled zip is installed
        gateway.state().downHosts.add("download.example");
        Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.waitFor("the bundled zip installed", () -> ResourceManager.getResState() == 2);
        TestSupport.waitFor("the download tried", () -> requests.contains("download.example/files/MQKT1.0.zip"));
        assertTrue(index().contains("<p>离线资源</p>"));
        assertFalse(cached.exists());
        // Installing only the bundled resources leaves the current version at 0; the delta of 0
        // makes the float comparison exact.
        assertEquals(0, ResourceManager.getCurrentVersion(), 0);

        // On the second start, with the host reachable again, the MQKT1.0 zip named by the
        // gateway's lastresource reply is fetched. State becomes 1 and the current version 1.0.
        gateway.state().downHosts.clear();
        Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.waitFor("the new version downloaded", () -> ResourceManager.getResState() == 1);
        assertEquals(1.0f, ResourceManager.getCurrentVersion(), 0);

        // The third start unzips what was downloaded, so state returns to 2 and the index shows
        // the 1.0 text.
        Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.waitFor("the download unzipped", () -> ResourceManager.getResState() == 2);
        assertTrue(index().contains("离线资源版本 1.0"));
    }

    /** Runs handleResource in the given state; what the listener was told. */
    private static String handle(int state) {
        ResourceManager.setResState(state);
        String[] told = {null};
        ResourceManagerHelper helper = new ResourceManagerHelper(AppContext.getInstance());
        helper.setOnHandleResourceListener(new OnHandleResourceListener() {
            @Override
            public void onDownloadSuccess(String msg, Object data) {
            }

            @Override
            public void onDownloadFailed(String msg, Object data) {
            }

            @Override
            public void onUnZipFailed(String msg, Object data) {
                told[0] = "unzip failed";
            }

            @Override
            public void onCopyFailed(String msg, Object data) {
                told[0] = "copy failed";
            }

            @Override
            public void onResourceReady() {
                told[0] = "ready";
            }
        });
        helper.handleResource();
        TestSupport.waitFor("the resources handled", () -> told[0] != null);
        return told[0];
    }

    @Test
    public void aFailedUnzipOrCopyKeepsTheStateForTheNextStart() throws Exception {
        TestSupport.startGateway();
        FileUtil.deleSDFolder(new File(AppConfig.DIR_ROOT));
        // A valid zip with one 4096-byte entry is built in memory and only its first 60 bytes are
        // written. The file therefore starts like a zip but loses the rest of the entry and the
        // central directory at its end, so unzipping it fails.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("index.html"));
            zip.write(new byte[4096]);
        }
        // The planted zip is named after the current version set here, 2.0.
        ResourceManager.setCurrentVersion(2.0f);
        File cut = new File(ResourceManager.DIR_RESOURCEZIP, "MQKT2.0.zip");
        cut.getParentFile().mkdirs();
        Files.write(cut.toPath(), Arrays.copyOf(bytes.toByteArray(), 60));
        assertEquals("unzip failed", handle(1));
        // The state stays 1 after the failed unzip, so the next start will try the unzip again.
        assertEquals(1, ResourceManager.getResState());

        // A plain file sitting where the backup folder belongs is expected to make the copy in
        // state 0 fail.
        File backup = new File(ResourceManager.DIR_RESOURCE_BACKUP);
        FileUtil.deleSDFolder(backup);
        assertTrue(backup.createNewFile());
        assertEquals("copy failed", handle(0));
        assertEquals(0, ResourceManager.getResState());

        // The backup path is freed, but a folder now sits at the index file's path, which is
        // expected to fail the copy in the same way.
        backup.delete();
        assertTrue(new File(ResourceManager.DIR_RESOURCE_INDEX).mkdirs());
        assertEquals("copy failed", handle(0));
        assertEquals(0, ResourceManager.getResState());
    }
}
