/*
 * Tests posting to class news. The first test writes two PNGs to DCIM/Camera, opens the publish
 * screen from the class tab, and checks that empty text is refused. It then picks both pictures in
 * ImageFolderActivity, returns them to the publish screen, and posts. Afterwards it checks the
 * gateway's newest post, the two uploads and their URLs, and that the reloaded feed shows the post
 * first. The second test feeds two paths directly, deletes one in the ImageScanActivity preview,
 * and checks that the post keeps only the other.
 */
package com.valvivo.ieepparent.business_modules.myclass.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.valvivo.core.photo.imagechooser.imageloader.ImageFolderActivity;
import com.valvivo.core.photo.imagescan.ImageScanActivity;
import com.valvivo.core.util.AppUtil;
import com.valvivo.ieepparent.MainActivity;
import com.valvivo.ieepparent.R;
import com.valvivo.ieepparent.TestSupport;
import com.valvivo.ieepparent.business_modules.myclass.entity.ClassNew;
import com.valvivo.ieepparent.business_modules.myclass.fragment.ClassNewsFragment;
import com.valvivo.ieepparent.common.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

import stub.gateway.GatewayServer;
import stub.gateway.GatewayState;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PublishNewsActivityTest {

    @Test
    public void postWithPicturesIsUploadedPostedAndShownInTheFeed() throws IOException {
        GatewayServer gateway = TestSupport.signIn();
        // Both pictures go in the same directory, so the chooser lists a single folder,
        // "Camera（2）".
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        String a = png(camera, "spring1.png");
        String b = png(camera, "spring2.png");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tv_tab_class).performClick();
        // Idling lets the class tab load before its publish button is clicked.
        TestSupport.idle(500);
        main.findViewById(R.id.tv_class_publish).performClick();
        // The intent is kept so that the publish screen's result can be handed back to
        // MainActivity later.
        ShadowActivity.IntentForResult toPublish = shadowOf(main).getNextStartedActivityForResult();
        PublishNewsActivity publish = Robolectric.buildActivity(PublishNewsActivity.class, toPublish.intent).setup().get();

        publish.findViewById(R.id.navigation_right_tv).performClick();
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        // Refusing empty text leaves the publish screen open.
        assertFalse(publish.isFinishing());

        Intent toChooser = tap(publish, true);
        assertEquals(ImageFolderActivity.class.getName(), toChooser.getComponent().getClassName());
        // The chooser receives choose_type 2 and a limit of 50, the limit that appears again in
        // the done label.
        assertEquals(2, toChooser.getIntExtra("choose_type", 0));
        assertEquals(50, toChooser.getIntExtra("max", 0));
        ImageFolderActivity chooser = Robolectric.buildActivity(ImageFolderActivity.class, toChooser).setup().get();
        AdapterView<?> folders = chooser.findViewById(R.id.lv_image_folders);
        // Folders are found after the chooser is set up, so the test waits for an adapter holding
        // exactly one folder.
        TestSupport.waitFor("the folders", () -> folders.getAdapter() != null && folders.getCount() == 1);
        assertEquals("Camera（2）", folders.getAdapter().getItem(0));
        folders.performItemClick(null, 0, 0);
        AdapterView<?> images = chooser.findViewById(R.id.gv_image_folder_images);
        images.performItemClick(null, 0, 0);
        images.performItemClick(null, 1, 1);
        TextView done = chooser.findViewById(R.id.navigation_right_tv);
        // The done label shows the number chosen over the limit, here 2 of 50.
        assertEquals("完成(2/50)", done.getText().toString());
        done.performClick();
        Intent chosen = shadowOf(chooser).getResultIntent();
        String[] paths = chosen.getStringExtra("choose_images").split(",");
        // The order of the returned paths is not fixed, so they are sorted; a and b are already in
        // order because spring1 sorts before spring2 in the same directory.
        Arrays.sort(paths);
        assertEquals(Arrays.asList(a, b), Arrays.asList(paths));
        shadowOf(publish).receiveResult(toChooser, Activity.RESULT_OK, chosen);
        // Three cells: the two chosen pictures plus the add cell, which is last.
        assertEquals(3, ((AdapterView<?>) publish.findViewById(R.id.gv_publish_news_image)).getCount());

        ((EditText) publish.findViewById(R.id.et_publish_news)).setText("春游照片");
        publish.findViewById(R.id.navigation_right_tv).performClick();
        // The publish screen only returns RESULT_OK with its result intent; the upload and the
        // post are awaited after MainActivity receives that result.
        assertEquals(Activity.RESULT_OK, shadowOf(publish).getResultCode());
        shadowOf(main).receiveResult(toPublish.intent, Activity.RESULT_OK, shadowOf(publish).getResultIntent());

        // The success toast appears only after the post completes, so the test polls until it
        // shows.
        TestSupport.waitFor("the post", () -> "发布成功".equals(ShadowToast.getTextOfLatestToast()));
        // The newest post is the last one in the gateway's list.
        GatewayState.Post post = gateway.state().posts.get(gateway.state().posts.size() - 1);
        assertEquals("春游照片|1", post.content + "|" + post.ftype);
        String[] urls = post.imgs.split(",");
        String[] keys = gateway.state().uploads.keySet().toArray(new String[0]);
        assertEquals(2, keys.length);
        for (int i = 0; i < 2; i++) {
            // Each URL is UPYUN_URL plus the upload key at the same position, and ends with the
            // MD5 of the chosen path at that position plus .jpg; this pairs the i-th URL with the
            // i-th chosen picture.
            assertEquals(AppConfig.UPYUN_URL + keys[i], urls[i]);
            assertTrue(urls[i], urls[i].endsWith(AppUtil.Md5(chosen.getStringExtra("choose_images").split(",")[i]) + ".jpg"));
        }
        // The feed reloads after posting, so the test polls until its first row shows the new
        // content.
        TestSupport.waitFor("the reloaded feed", () -> "春游照片".equals(firstPost(main)));
    }

    @Test
    public void previewDeletesAChosenPicture() {
        TestSupport.signIn();
        PublishNewsActivity publish = Robolectric.buildActivity(PublishNewsActivity.class).setup().get();
        Intent toChooser = tap(publish, true);
        // The paths are handed straight to onActivityResult, so the chooser is never built and the
        // files need not exist.
        shadowOf(publish).receiveResult(toChooser, Activity.RESULT_OK, new Intent().putExtra("choose_images", "/sdcard/p1.jpg,/sdcard/p2.jpg"));
        Intent toPreview = tap(publish, false);
        assertEquals(ImageScanActivity.class.getName(), toPreview.getComponent().getClassName());
        ImageScanActivity preview = Robolectric.buildActivity(ImageScanActivity.class, toPreview).setup().get();
        assertEquals("删除", ((TextView) preview.findViewById(R.id.tv_imgscan_button)).getText().toString());
        // Deleting removes the picture being shown, the first one, and the back icon returns the
        // deleted and remaining lists.
        preview.findViewById(R.id.tv_imgscan_button).performClick();
        preview.findViewById(R.id.navigation_left_iv).performClick();
        Intent result = shadowOf(preview).getResultIntent();
        assertEquals(Arrays.asList("/sdcard/p1.jpg"), result.getStringArrayListExtra("imagelist_delete"));
        assertEquals(Arrays.asList("/sdcard/p2.jpg"), result.getStringArrayListExtra("imagelist_left"));
        shadowOf(publish).receiveResult(toPreview, shadowOf(preview).getResultCode(), result);
        // Two cells: the remaining picture plus the add cell.
        assertEquals(2, ((AdapterView<?>) publish.findViewById(R.id.gv_publish_news_image)).getCount());

        ((EditText) publish.findViewById(R.id.et_publish_news)).setText("一张");
        publish.findViewById(R.id.navigation_right_tv).performClick();
        // The post travels in the result's "classnew" extra, and its images hold only the
        // remaining path.
        ClassNew post = (ClassNew) shadowOf(publish).getResultIntent().getSerializableExtra("classnew");
        assertEquals("/sdcard/p2.jpg|1", post.getImgs() + "|" + post.getFtype());
    }

    /** Taps the add cell (the last) or the first picture of the grid, and gives the screen it opens. */
    private static Intent tap(PublishNewsActivity publish, boolean addCell) {
        AdapterView<?> grid = publish.findViewById(R.id.gv_publish_news_image);
        // Idling lets the grid lay out its children so that getChildAt can find the cell.
        TestSupport.idle(50);
        // The add cell is last, so with two pictures the count is 3 and the tap goes to position
        // 2.
        int position = addCell ? grid.getCount() - 1 : 0;
        grid.performItemClick(grid.getChildAt(position), position, position);
        return shadowOf(publish).getNextStartedActivityForResult().intent;
    }

    private static String firstPost(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof ClassNewsFragment) {
                RecyclerView feed = f.getView().findViewById(R.id.recyclerView);
                // Returns null while the feed is empty, which keeps the caller's wait polling.
                return feed.getChildCount() == 0 ? null : ((TextView) feed.getChildAt(0).findViewById(R.id.tv_class_news_content)).getText().toString();
            }
        }
        // Null also covers the case where no ClassNewsFragment is attached yet.
        return null;
    }

    private static String png(File dir, String name) throws IOException {
        dir.mkdirs();
        File file = new File(dir, name);
        Bitmap bitmap = Bitmap.createBitmap(1600, 900, Bitmap.Config.ARGB_8888);
        // The fill colour comes from the name's hash with the alpha bits forced on, so each file
        // is an opaque picture whose content differs by name.
        bitmap.eraseColor(name.hashCode() | 0xff000000);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }
}
