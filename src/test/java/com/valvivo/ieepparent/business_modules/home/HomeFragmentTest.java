/*
 * Drives the home tab against the stub gateway and checks its list. The list holds mission rows
 * and folded group rows, unread badges and a highlighted keyword. The tests also cover reads
 * reported back to the gateway, refresh, the offline fallback to saved missions, saved messages
 * with sound and vibration, and refresh after a push broadcast. The helpers find rows by matching
 * a laid-out child's name text against a title, so every check comes after waitFor or idle.
 * GatewayServer.state() is changed in place during a test to alter what the next fetch returns.
 */
package com.valvivo.ieepparent.business_modules.home;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.db.sqlite.Selector;
import com.valvivo.ieepparent.MainActivity;
import com.valvivo.ieepparent.R;
import com.valvivo.ieepparent.TestSupport;
import com.valvivo.ieepparent.business_modules.home.entity.Message;
import com.valvivo.ieepparent.business_modules.home.entity.Mission;
import com.valvivo.ieepparent.common.AppContext;
import com.valvivo.ieepparent.common.DbHelper;
import com.valvivo.ieepparent.common.SharedPreferencesHelper;
import com.valvivo.ieepparent.common.activity.BrowserActivity;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import stub.gateway.GatewayServer;
import stub.gateway.GatewayState;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    @Test
    public void listShowsGroupsDotsAndKeywordAndATapReadsTheMissionAndOpensIt() throws Exception {
        GatewayServer gateway = TestSupport.signIn();
        MainActivity main = openHome();
        // The stub's demo data is expected to give these three rows in this order.
        assertEquals(Arrays.asList("今日食谱", "成长档案", "我的消息"), titles(main));
        View food = row(main, "今日食谱");
        assertEquals(View.VISIBLE, food.findViewById(R.id.tv_home_item_num).getVisibility());
        assertEquals(View.VISIBLE, row(main, "成长档案").findViewById(R.id.tv_home_item_num).getVisibility());
        Spanned content = (Spanned) ((TextView) food.findViewById(R.id.tv_home_item_content)).getText();
        // The first ForegroundColorSpan in the content is expected to cover exactly the mission's
        // keyword.
        ForegroundColorSpan span = content.getSpans(0, content.length(), ForegroundColorSpan.class)[0];
        assertEquals("番茄炒蛋", content.subSequence(content.getSpanStart(span), content.getSpanEnd(span)).toString());

        food.performClick();
        assertBrowser("http://web.example/food?cid=2001");
        // getOrDefault returns an empty set while the gateway has no read entry for user 3001, so
        // the wait keeps polling instead of failing on null.
        TestSupport.waitFor("the read", () -> gateway.state().readMissions.getOrDefault("3001", new HashSet<>()).contains("11"));

        // Changing the stub's mission makes the next fetch return the new content.
        gateway.state().missions.get(1).contents = "午餐：青菜面条";
        pullToRefresh(main);
        TestSupport.waitFor("the refreshed list", () -> row(main, "今日食谱") != null
                && text(row(main, "今日食谱"), R.id.tv_home_item_content).equals("午餐：青菜面条"));
        // After the refresh the read food row is expected to move last and to lose its badge.
        assertEquals(Arrays.asList("成长档案", "我的消息", "今日食谱"), titles(main));
        assertEquals(View.GONE, row(main, "今日食谱").findViewById(R.id.tv_home_item_num).getVisibility());
    }

    @Test
    public void withoutTheGatewayTheHundredNewestSavedMissionsAreShown() {
        GatewayServer gateway = TestSupport.signIn();
        // Adds 103 ungrouped missions with distinct types and titles. Dates step through 28-day
        // months, for example i = 30 gives 2025-02-03, so a higher i always means a newer date.
        for (int i = 0; i < 103; i++) {
            // Parsing JSON fills the fields these missions share without assigning each one.
            GatewayState.Mission m = new Gson().fromJson("{mission_group:'1',group_id:'0',reddot:1,contents:'',key_word:''}",
                    GatewayState.Mission.class);
            m.mission_type = "m" + i;
            m.title = "任务" + i;
            m.missiondate = String.format("2025-%02d-%02d", 1 + i / 28, 1 + i % 28);
            gateway.state().missions.add(m);
        }
        // The first open fetches the list while the gateway is up, so the app can save it.
        openHome();
        // Marking both hosts down makes the next activity's fetch fail, which forces the saved
        // list to be used.
        gateway.state().downHosts.addAll(Arrays.asList("gateway.example", "127.0.0.1"));
        Robolectric.buildActivity(MainActivity.class).setup();
        // The toast confirms that the fetch failed before the saved list is read.
        TestSupport.waitFor("the toast", () -> "网络连接失败，请检查网络,请稍后尝试下拉刷新".equals(ShadowToast.getTextOfLatestToast()));
        TestSupport.waitFor("the saved list", () -> HomeFragment.instance.mDatas.size() > 0);
        List<String> titles = new ArrayList<>();
        for (Mission m : HomeFragment.instance.mDatas) {
            titles.add(m.getTitle());
        }
        // 任务102 down to 任务8 make 95 rows, which with the four other titles gives the expected 99.
        // The oldest ones, 任务0 to 任务7, are not shown.
        assertEquals(Arrays.asList("今日食谱", "成长档案", "任务102", "任务101"), titles.subList(0, 4));
        assertEquals(99, titles.size());
        assertEquals(Arrays.asList("任务8", "我的消息", "亲子作业"), titles.subList(96, 99));
    }

    @Test
    public void newMessagesAreSavedAndTheirUnreadCountRingsAndVibrates() throws Exception {
        GatewayServer gateway = TestSupport.signIn();
        // Today's date is formatted so that message 9004 counts as today's.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // The saved list below is expected to leave out 9004, whose action is "-1", and to keep
        // 9005 despite its old date. 9001 to 9003 come from the stub's own state.
        gateway.state().messages.add(message("9004", "-1", today + " 11:00:00"));
        gateway.state().messages.add(message("9005", "1", "2020-01-01 08:00:00"));
        MainActivity main = openHome();
        TestSupport.waitFor("the unread count", () -> "今天有未读消息2条".equals(myMessageRow(main)));
        TextView badge = row(main, "我的消息").findViewById(R.id.tv_home_item_num);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("2", badge.getText().toString());
        // The TestSupport media info gives a 1000 ms track, and the player is expected to be
        // playing it now.
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(AppContext.getInstance().getMediaPlayer()).getState());
        Vibrator vibrator = (Vibrator) AppContext.getInstance().getSystemService(Context.VIBRATOR_SERVICE);
        assertArrayEquals(new long[]{300, 500}, shadowOf(vibrator).getPattern());
        List<String> saved = new ArrayList<>();
        // A false second argument to orderBy sorts the pmids in ascending order.
        for (Object m : DbHelper.getDB(AppContext.getInstance()).findAll(Selector.from(Message.class).orderBy("pmid", false))) {
            saved.add(((Message) m).getPmid());
        }
        assertEquals(Arrays.asList("9001", "9002", "9003", "9005"), saved);
    }

    @Test
    public void theRingComesAtMostOnceInThreeSecondsAndNotWhenMessagesAreHidden() throws Exception {
        TestSupport.signIn();
        MainActivity main = openHome();
        TestSupport.waitFor("the unread count", () -> "今天有未读消息2条".equals(myMessageRow(main)));
        ShadowMediaPlayer player = shadowOf(AppContext.getInstance().getMediaPlayer());
        // The 1500 ms idle lets the 1000 ms track complete. The real sleep then puts more than
        // three seconds of wall-clock time since the first ring, so the next check may ring again.
        TestSupport.idle(1500);
        Thread.sleep(3100);
        HomeFragment.instance.checkMessage();
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        TestSupport.idle(1500);
        // Only about 1.5 s have passed since the last ring, so this check must not restart the
        // player.
        HomeFragment.instance.checkMessage();
        assertEquals(ShadowMediaPlayer.State.PLAYBACK_COMPLETED, player.getState());

        // With show_msg set to "0", a new unread message saved straight to the database is
        // expected to leave the count unchanged.
        SharedPreferencesHelper.getInstance(AppContext.getInstance()).setString("show_msg", "0");
        // A round trip through Gson turns the stub message into the app's Message entity through
        // their shared field names.
        String json = new Gson().toJson(message("9009", "1", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
        DbHelper.getDB(AppContext.getInstance()).saveOrUpdateAll(Arrays.asList(new Gson().fromJson(json, Message.class)));
        HomeFragment.instance.checkMessage();
        TestSupport.idle(100);
        assertEquals("今天有未读消息2条", myMessageRow(main));
    }

    @Test
    public void aGroupOpensItsMissionsAndATapOpensOne() {
        GatewayServer gateway = TestSupport.signIn();
        MainActivity main = openHome();
        row(main, "成长档案").performClick();
        Intent intent = TestSupport.nextStarted();
        assertEquals(SubMissionActivity.class.getName(), intent.getComponent().getClassName());
        // Robolectric records a started intent without launching it, so the sub screen is built
        // from the captured intent.
        Activity sub = Robolectric.buildActivity(SubMissionActivity.class, intent).setup().get();
        TestSupport.idle(100);
        assertEquals("成长档案", ((TextView) sub.findViewById(R.id.navigation_title)).getText().toString());
        assertEquals(Arrays.asList("成长评估", "体能测评"), titles(sub));
        row(sub, "体能测评").performClick();
        assertBrowser("http://web.example/assess/sport");
        // Mission 22 is expected to be marked read for user 3001 at the gateway.
        TestSupport.waitFor("the read", () -> gateway.state().readMissions.get("3001").contains("22"));
    }

    @Test
    public void myMessagesShowsTheSavedMessagesNewestFirstAndMarksThemRead() throws Exception {
        GatewayServer gateway = TestSupport.signIn();
        MainActivity main = openHome();
        TestSupport.waitFor("the unread count", () -> "今天有未读消息2条".equals(myMessageRow(main)));
        row(main, "我的消息").performClick();
        Intent intent = TestSupport.nextStarted();
        assertEquals(MyMessageActivity.class.getName(), intent.getComponent().getClassName());
        Activity messages = Robolectric.buildActivity(MyMessageActivity.class, intent).setup().get();
        TestSupport.idle(100);
        RecyclerView list = messages.findViewById(R.id.recyclerView);
        // Three saved messages are expected, newest first.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("园所公众号", text(list.getChildAt(0), R.id.tv_newsitem_title));
        assertEquals("放假通知", text(list.getChildAt(1), R.id.tv_newsitem_title));
        list.getChildAt(1).performClick();
        assertBrowser("http://web.example/notice/9001");

        // Opening the list is expected to mark the gateway's first two messages with status "2"
        // and to leave no saved message with status "0".
        TestSupport.waitFor("the gateway's read", () -> "2".equals(gateway.state().messages.get(0).status)
                && "2".equals(gateway.state().messages.get(1).status));
        assertEquals(0, DbHelper.getDB(AppContext.getInstance()).findAll(Selector.from(Message.class).where("status", "=", "0")).size());
        assertEquals(Activity.RESULT_OK, shadowOf(messages).getResultCode());
        // Robolectric does not return the result to the caller, so it is delivered to main by
        // hand. This is what clears the count and the badge.
        shadowOf(main).receiveResult(intent, Activity.RESULT_OK, null);
        TestSupport.idle(100);
        assertEquals("今天有未读消息0条", myMessageRow(main));
        assertEquals(View.GONE, row(main, "我的消息").findViewById(R.id.tv_home_item_num).getVisibility());
    }

    @Test
    public void aXiaomiPushMessageRefreshesTheHome() {
        GatewayServer gateway = TestSupport.signIn();
        MainActivity main = openHome();
        gateway.state().missions.get(1).title = "明日食谱";
        // A pass-through broadcast to the push receiver in the app's package carries a payload
        // message. It is expected to trigger a fetch that shows the renamed mission.
        Intent push = new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE).setPackage(main.getPackageName())
                .putExtra(PushMessageReceiver.EXTRA_TYPE, PushMessageReceiver.TYPE_PASS_THROUGH)
                .putExtra(PushMessageReceiver.EXTRA_PAYLOAD, new MiPushMessage("m1", "新任务", "", "{}"));
        main.sendBroadcast(push);
        TestSupport.waitFor("the refreshed list", () -> row(main, "明日食谱") != null);
    }

    @Test
    public void groupDataFoldsEachGroupIntoOneRowWhereItFirstComes() {
        Gson gson = new Gson();
        List<Mission> missions = new ArrayList<>();
        // group_id "0" marks an ungrouped mission. Group 7 first comes second and again fifth, and
        // group 8 has a single member.
        for (String json : new String[]{"{title:'a',group_id:'0'}",
                "{title:'b',contents:'b1',group_id:'7',group_title:'G',group_describe:'gd'}",
                "{title:'c',group_id:'0'}", "{title:'e',group_id:'8',group_title:'H'}",
                "{title:'d',contents:'d1',group_id:'7',group_title:'G'}"}) {
            missions.add(gson.fromJson(json, Mission.class));
        }
        List<Mission> rows = new HomeFragment().groupData(missions);
        // The five missions fold into four rows: a, G, c and H. Each group row sits where its
        // group first appears.
        assertEquals(4, rows.size());
        assertEquals("a", rows.get(0).getTitle());
        assertEquals("c", rows.get(2).getTitle());
        assertEquals("H", rows.get(3).getTitle());
        Mission group = rows.get(1);
        assertEquals("G", group.getTitle());
        // The group row takes its title from group_title and its contents from the last member,
        // d1, and array_missions keeps both members in their original order.
        assertEquals("d1", group.getContents());
        assertEquals(Arrays.asList(missions.get(1), missions.get(4)), group.array_missions);
    }

    static MainActivity openHome() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The food row appearing shows that the first fetch has been bound to the list.
        TestSupport.waitFor("the home list", () -> row(main, "今日食谱") != null);
        return main;
    }

    static void assertBrowser(String urlStart) {
        Intent browser = TestSupport.nextStarted();
        assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
        // startsWith allows extra query parameters after the expected url.
        assertTrue(browser.getStringExtra("url"), browser.getStringExtra("url").startsWith(urlStart));
    }

    /**
     * Only laid-out children are searched, so a title with no row on screen yields null.
     */
    static View row(Activity activity, String title) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (title.equals(text(list.getChildAt(i), R.id.tv_home_item_name))) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    static List<String> titles(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(text(list.getChildAt(i), R.id.tv_home_item_name));
        }
        return titles;
    }

    private static String myMessageRow(Activity activity) {
        View row = row(activity, "我的消息");
        // This returns null while the row is not laid out, so equality in waitFor simply fails
        // until it appears.
        return row == null ? null : text(row, R.id.tv_home_item_content);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static GatewayState.Message message(String pmid, String action, String date) {
        GatewayState.Message m = new GatewayState.Message();
        m.pmid = pmid;
        m.action = action;
        // Status "0" makes each stub message unread, and its title is built from the pmid, for
        // example "通知9001".
        m.status = "0";
        m.date = date;
        m.title = "通知" + pmid;
        m.content = "";
        m.publicid = "";
        return m;
    }

    private static void pullToRefresh(Activity activity) throws Exception {
        // Reading the private mListener field by reflection and calling onRefresh runs the same
        // callback a swipe would, without simulating the gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(activity.findViewById(R.id.swipeRefreshLayout))).onRefresh();
    }
}
