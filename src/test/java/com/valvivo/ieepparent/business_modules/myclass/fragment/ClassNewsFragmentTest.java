/*
 * Robolectric tests of the class news feed, reached through the main screen's class tab and run
 * against a stub gateway that each test edits before or while the feed talks to it. signIn gives
 * every test a signed-in user and the gateway. openFeed must run before any helper that touches
 * the fragment, because fragment(), feed() and row() all go through the activity it builds. The
 * helpers act as a user would, with clicks, touch events and popups. They then wait on the
 * gateway's recorded requests, posts, comments and likers, or on the latest toast, to see the
 * outcome.
 */
package com.valvivo.ieepparent.business_modules.myclass.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.valvivo.core.photo.imagescan.ImageScanActivity;
import com.valvivo.core.util.AppUtil;
import com.valvivo.core.video.videoplayer.PLVideoTextureActivity;
import com.valvivo.ieepparent.MainActivity;
import com.valvivo.ieepparent.R;
import com.valvivo.ieepparent.TestSupport;
import com.valvivo.ieepparent.business_modules.myclass.activity.ContactInfoActivity;
import com.valvivo.ieepparent.business_modules.myclass.entity.VideoDownload;
import com.valvivo.ieepparent.common.AppConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import stub.gateway.GatewayServer;
import stub.gateway.GatewayState;

@RunWith(RobolectricTestRunner.class)
public class ClassNewsFragmentTest {
    /**
     * Contents of three posts in the gateway's starting feed, used to find their rows by text; the
     * songs post has id 503 and the leaves post 501.
     */
    private static final String SONGS = "谢谢老师们的用心，孩子回家一直在唱新学的儿歌。";
    private static final String LEAVES = "今天我们在户外认识了各种各样的树叶，孩子们都很开心！";
    private static final String WINTER = "美术课作品展示：我的冬天。";
    private GatewayServer gateway;
    /**
     * Set by openFeed, which builds a new activity on each call.
     */
    private MainActivity main;

    @Before
    public void signIn() {
        gateway = TestSupport.signIn();
    }

    @Test
    public void feedShowsEmptyStateThenPagesRefreshesAndLoadsMoreUntilTheEnd() {
        state().posts.clear();
        openFeed();
        // With no posts, the empty-state text is shown in the loading control instead of rows.
        assertEquals("暂无班级动态，快来发布第一条吧～", text(fragment().getView(), R.id.tv_loading_control));
        // Twelve posts, ids 601 to 612, from a user other than the signed-in one: more than one
        // page.
        for (int i = 1; i <= 12; i++) {
            addPost(String.valueOf(600 + i), "4001", "第" + i + "条");
        }
        pullToRefresh();
        // 11 is ten posts plus the trailing row that row(String) skips; newest id first, so row 0
        // holds the twelfth post.
        TestSupport.waitFor("the first page", () -> feed().getAdapter().getItemCount() == 11);
        assertEquals(View.GONE, fragment().getView().findViewById(R.id.loadingControlView).getVisibility());
        assertEquals("第12条", text(row(0), R.id.tv_class_news_content));
        scrollToEnd();
        // 13 is all twelve posts plus the trailing row, with the oldest post last at row 11.
        TestSupport.waitFor("the second page", () -> feed().getAdapter().getItemCount() == 13);
        assertEquals("第1条", text(row(11), R.id.tv_class_news_content));
        // Feed requests so far; a third scroll to the end must give the "no more" toast without
        // asking the gateway again.
        int requests = twitterRequests();
        scrollToEnd();
        assertEquals("没有更多了", ShadowToast.getTextOfLatestToast());
        assertEquals(requests, twitterRequests());

        // A newer post; the refresh must replace the list with the first page, so the count falls
        // back to 11 rather than growing to 14.
        addPost("700", "4002", "新动态");
        pullToRefresh();
        TestSupport.waitFor("the first page again", () -> "新动态".equals(text(row(0), R.id.tv_class_news_content)));
        assertEquals(11, feed().getAdapter().getItemCount());

        // the posts after the page are gone: loading more keeps the page and shows no empty state
        View loading = fragment().getView().findViewById(R.id.loadingControlView);
        // Leaves ids 604 to 612 and 700, exactly the ten posts already shown, so the next page
        // comes back empty.
        state().posts.removeIf(p -> Integer.parseInt(p.twrid) < 604);
        scrollToEnd();
        // Two more requests: the refresh above and this load-more.
        TestSupport.waitFor("the empty page", () -> twitterRequests() == requests + 2);
        TestSupport.idle(300);
        assertEquals(View.GONE, loading.getVisibility());
        assertEquals(11, feed().getAdapter().getItemCount());
        // every post is gone: a refresh empties the list and shows the empty state
        state().posts.clear();
        pullToRefresh();
        TestSupport.waitFor("the empty state", () -> loading.getVisibility() == View.VISIBLE);
        TestSupport.idle(100);
        // After the refresh with no posts, no rows are left laid out at all.
        assertEquals(0, feed().getChildCount());
    }

    @Test
    public void likeTogglesForTheUser() {
        openFeed();
        // The songs post starts with one like that is not the user's, so it reads "1 false".
        assertEquals("1 false", like(false));
        assertEquals("2 true", like(true));
        // The second tap below must also remove the user's liker entry on the gateway, bringing
        // the count back to 1.
        TestSupport.waitFor("the like", () -> likes("503") == 2);
        assertEquals("1 false", like(true));
        TestSupport.waitFor("the unlike", () -> likes("503") == 1);
    }

    @Test
    public void commentReplyAndDeleteOwnComment() {
        openFeed();
        row(SONGS).findViewById(R.id.tv_class_news_comment).performClick();
        // Blank content is rejected with a toast before any request, so the gateway's comment
        // count stays put.
        send("  ");
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        send("儿歌真好听");
        // The gateway starts with two comments; the third is on post 503 by user 3001 with touid
        // -1, a plain comment that answers no one.
        assertEquals("503|3001|-1", lastComment(3));
        tapOutsidePopup();

        // another parent's comment offers only a reply, which goes to that parent on that post
        clickComment(row(LEAVES), 0);
        assertEquals("reply", choices());
        popup().getContentView().findViewById(R.id.btn_classnews_comment_reply).performClick();
        assertEquals("@李华爸爸", ((EditText) popup().getContentView().findViewById(R.id.et_reply_comment)).getHint().toString());
        send("谢谢");
        // A reply records the post and the replied-to user as touid.
        assertEquals("501|3001|3002", lastComment(4));
        assertEquals("王小明妈妈回复李华爸爸：谢谢", commentText(row(LEAVES), 2));
        tapOutsidePopup();

        // one's own comment offers only delete
        clickComment(row(LEAVES), 2);
        assertEquals("delete", choices());
        popup().getContentView().findViewById(R.id.btn_classnews_comment_delete).performClick();
        TestSupport.waitFor("the delete", () -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        // Deleting removes the reply from the gateway, leaving the starting two and the songs
        // comment.
        assertEquals(3, state().comments.size());
        TestSupport.idle(100);
        // The row's comment list must shrink too, not just the gateway's.
        assertEquals(2, ((AdapterView<?>) row(LEAVES).findViewById(R.id.lv_class_comments)).getCount());
    }

    @Test
    public void ownPostIsDeletedAfterConfirmation() {
        addPost("600", "3001", "我的动态");
        openFeed();
        // The delete icon shows only on the user's own posts (uid 3001); the winter post belongs
        // to someone else.
        assertEquals(View.GONE, row(WINTER).findViewById(R.id.iv_class_news_delete).getVisibility());
        row("我的动态").findViewById(R.id.iv_class_news_delete).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确认删除这条动态？", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor("the delete", () -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(state().post("600"));
        // The starting three posts plus the trailing row remain.
        assertEquals(4, feed().getAdapter().getItemCount());
    }

    @Test
    public void shareHandsThePostsLinkToThePhone() {
        openFeed();
        row(SONGS).findViewById(R.id.iv_share).performClick();
        AlertDialog board = ShadowAlertDialog.getLatestAlertDialog();
        // The share board offers four targets; item 0 leads to a chooser whose wrapped intent
        // carries the text.
        assertEquals(4, board.getListView().getCount());
        shadowOf(board).clickOnItem(0);
        Intent send = TestSupport.nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        // The text opens with the school and class, then the post's first ten characters and an
        // ellipsis.
        assertTrue(text, text.startsWith("【阳光幼儿园】大一班 谢谢老师们的用心，孩..."));
        // The link's key is the MD5 of the post id followed by the share salt.
        assertTrue(text, text.endsWith("wx_share_twitter?id=503&key=" + AppUtil.Md5("503YOUR_SHARE_KEY_SALT")));
        assertEquals("分享完成", ShadowToast.getTextOfLatestToast());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pictureGridShowsNineAndThePreviewSavesAPicture() {
        List<String> urls = new ArrayList<>();
        for (int i = 0; i < 12; i++) {
            urls.add(AppConfig.UPYUN_URL + "/pics/" + i + ".png");
        }
        // Twelve picture urls on the leaves post, but only /pics/0.png can be downloaded.
        state().post("501").imgs = String.join(",", urls);
        state().uploads.put("/pics/0.png", png());
        openFeed();
        AdapterView<?> grid = row(LEAVES).findViewById(R.id.gv_class_news_images);
        // The grid caps at nine cells, and each cell is square.
        assertEquals(9, grid.getCount());
        View cell = grid.getChildAt(8);
        assertTrue(cell.getWidth() > 0 && cell.getWidth() == cell.getHeight());
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent intent = TestSupport.nextStarted();
        assertEquals(ImageScanActivity.class.getName(), intent.getComponent().getClassName());
        // The preview still receives all twelve urls, not only the nine shown.
        assertEquals(urls, intent.getStringArrayListExtra("imagelist"));
        ImageScanActivity scan = Robolectric.buildActivity(ImageScanActivity.class, intent).setup().get();
        scan.findViewById(R.id.tv_imgscan_button).performClick();
        TestSupport.waitFor("the save", () -> "您可以在手机相册中查看".equals(ShadowToast.getTextOfLatestToast()));
        File[] saved = new File(AppConfig.DIR_IMAGE).listFiles();
        // One image is written to the image folder and handed to the media scanner so the album
        // shows it.
        assertEquals(1, saved.length);
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved[0].getAbsolutePath()));
        ((ViewPager) scan.findViewById(R.id.vp_createpost_imgscanner)).setCurrentItem(1);
        scan.findViewById(R.id.tv_imgscan_button).performClick();
        // Page 1's picture has no upload on the gateway, so saving it fails with a toast.
        TestSupport.waitFor("the failed save", () -> "保存失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void videoPlaysAndDownloadsOneAtATimeWithStoragePermission() {
        String url = "http://ieep-img.example/video/502.mp4";
        // 20000 bytes served for the video path, checked against the saved file's length below.
        state().uploads.put("/video/502.mp4", new byte[20000]);
        openFeed();
        View video = row(WINTER);
        video.findViewById(R.id.iv_video_play).performClick();
        Intent play = TestSupport.nextStarted();
        assertEquals(PLVideoTextureActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(url, play.getStringExtra("videoPath"));

        video.findViewById(R.id.iv_download).performClick();
        // Without storage permission the download only offers a dialog that leads to settings.
        assertEquals("下载视频需要访问存储，前往设置？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Both taps happen while this thread holds the state's lock, so the first download is
        // still running when the second tap comes and is refused.
        synchronized (state()) { // the gateway holds the download until both taps are made
            video.findViewById(R.id.iv_download).performClick();
            assertEquals("开始下载", ShadowToast.getTextOfLatestToast());
            video.findViewById(R.id.iv_download).performClick();
            assertEquals("同一时间只能下载一个视频", ShadowToast.getTextOfLatestToast());
        }
        // The saved file is named by the MD5 of the video url.
        File file = new File(AppConfig.DIR_VIDEO + AppUtil.Md5(url) + ".mp4");
        TestSupport.waitFor("the download", () -> ("视频已保存到" + file.getAbsolutePath()).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(20000, file.length());
        // Once the file is saved the single download slot is free again.
        assertFalse(VideoDownload.instance.isDownloading());
    }

    @Test
    public void avatarOpensTheAuthorsContactInfo() {
        openFeed();
        row(SONGS).findViewById(R.id.iv_class_news_avatar).performClick();
        Intent intent = TestSupport.nextStarted();
        ContactInfoActivity info = Robolectric.buildActivity(ContactInfoActivity.class, intent).setup().get();
        // The contact screen loads the post author's details from the gateway and shows the name.
        TestSupport.waitFor("the contact", () -> "李华爸爸".equals(text(info.getWindow().getDecorView(), R.id.tv_contact_info_name)));
    }

    // ---- helpers ----

    private GatewayState state() {
        return gateway.state();
    }

    /**
     * Gson reads this lenient JSON with unquoted keys: a text-only post with no images or video,
     * dated in the format the feed uses.
     */
    private void addPost(String twrid, String uid, String content) {
        state().posts.add(new Gson().fromJson(String.format("{twrid:%s,uid:%s,content:'%s',date:'2026-12-17 09:00',ftype:'0',imgs:'',videoid:''}",
                twrid, uid, content), GatewayState.Post.class));
    }

    /** Taps the like control of the songs post (or only reads it): "count selected". */
    private String like(boolean tap) {
        // The row is looked up again after the click so the read reflects the rebound view.
        if (tap) {
            row(SONGS).findViewById(R.id.tv_class_news_good).performClick();
        }
        TextView good = row(SONGS).findViewById(R.id.tv_class_news_good);
        return good.getText() + " " + good.isSelected();
    }

    /**
     * Waits for the gateway to hold count comments, then returns the last one as
     * "post|author|replied-to user".
     */
    private String lastComment(int count) {
        TestSupport.waitFor("the comment", () -> state().comments.size() == count);
        GatewayState.Comment c = state().comments.get(count - 1);
        return c.twrid + "|" + c.uid + "|" + c.touid;
    }

    /** The buttons the comment's selector offers besides cancel. */
    private String choices() {
        View selector = popup().getContentView();
        // An empty string means the selector offers neither reply nor delete.
        return (selector.findViewById(R.id.btn_classnews_comment_reply).getVisibility() == View.VISIBLE ? "reply" : "")
                + (selector.findViewById(R.id.btn_classnews_comment_delete).getVisibility() == View.VISIBLE ? "delete" : "");
    }

    private int likes(String twrid) {
        return (int) state().likers.stream().filter(l -> l.twrid.equals(twrid)).count();
    }

    private int twitterRequests() {
        // Only feed requests count; comment, like and other calls also land in requests.
        return (int) state().requests.stream().filter(r -> r.endsWith("class/getGroupTwitters")).count();
    }

    private void openFeed() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tv_tab_class).performClick();
        // fragment() is null until the class tab's fragment is attached; the wait ends on either
        // loaded rows or the empty-state text.
        TestSupport.waitFor("the feed", () -> fragment() != null && (feed().getAdapter().getItemCount() > 0
                || "暂无班级动态，快来发布第一条吧～".equals(text(fragment().getView(), R.id.tv_loading_control))));
    }

    private ClassNewsFragment fragment() {
        // Returns the first ClassNewsFragment the activity holds, or null if it has none.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof ClassNewsFragment) {
                return (ClassNewsFragment) f;
            }
        }
        return null;
    }

    private RecyclerView feed() {
        return fragment().getView().findViewById(R.id.recyclerView);
    }

    private View row(int position) {
        // Off-screen positions have no view holder, so the list is scrolled and given time to lay
        // out first; an unbound position still throws a NullPointerException.
        feed().scrollToPosition(position);
        TestSupport.idle(50);
        return feed().findViewHolderForAdapterPosition(position).itemView;
    }

    private View row(String content) {
        // The last adapter item is the trailing loading row and is never a post, so the loop stops
        // before it.
        for (int i = 0; i < feed().getAdapter().getItemCount() - 1; i++) {
            View row = row(i);
            if (content.equals(text(row, R.id.tv_class_news_content))) {
                return row;
            }
        }
        throw new AssertionError("no post " + content);
    }

    private static String text(View root, int id) {
        TextView view = root.findViewById(id);
        // Returns null when root has no view with that id.
        return view == null ? null : view.getText().toString();
    }

    private void scrollToEnd() {
        feed().smoothScrollToPosition(feed().getAdapter().getItemCount() - 1);
        // Two seconds covers the smooth scroll and the load-more request it sets off.
        TestSupport.idle(2000);
    }

    /** A finger dragging the list down from its top, as a user pulls to refresh. */
    private void pullToRefresh() {
        SwipeRefreshLayout swipe = fragment().getView().findViewById(R.id.swipeRefreshLayout);
        // The layout only takes over a drag once the list is at its top.
        feed().scrollToPosition(0);
        TestSupport.idle(50);
        long t = SystemClock.uptimeMillis();
        float x = swipe.getWidth() / 2f;
        // A press 20 px down, then ten 40 px moves 16 ms apart and a lift at 420 px: a 400 px
        // pull, far enough to start a refresh.
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 20, 0));
        for (int i = 1; i <= 10; i++) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, x, 20 + i * 40, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, 420, 0));
        assertTrue(swipe.isRefreshing());
        // the spinner's animation, which would hand on to the listener, is not drawn here
        try {
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private PopupWindow popup() {
        // Fails the test unless the latest popup is still open.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup;
    }

    /** A tap outside the bottom popup, which closes it. */
    private void tapOutsidePopup() {
        View decor = popup().getContentView().getRootView();
        // ACTION_OUTSIDE at the popup's root is what an outside tap delivers; the assertion checks
        // that it closed.
        decor.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
        TestSupport.idle(50);
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }

    private void send(String content) {
        View reply = popup().getContentView();
        ((EditText) reply.findViewById(R.id.et_reply_comment)).setText(content);
        reply.findViewById(R.id.btn_reply_send).performClick();
        TestSupport.idle(50);
    }

    private static void clickComment(View row, int index) {
        AdapterView<?> list = row.findViewById(R.id.lv_class_comments);
        // The position doubles as the item id.
        list.performItemClick(list.getChildAt(index), index, index);
    }

    private static String commentText(View row, int index) {
        // Each comment row is a single TextView holding the author, any reply target and the
        // content.
        return ((TextView) ((AdapterView<?>) row.findViewById(R.id.lv_class_comments)).getChildAt(index)).getText().toString();
    }

    static byte[] png() {
        // A 40 by 30 bitmap filled with one colour, compressed to PNG bytes for the gateway to
        // serve.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
