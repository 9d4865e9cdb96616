// Stand-in for the phone that runs the app (the host here is Robolectric): starts the launcher
// activity the way a user starts the app, with the stub gateway behind the app's fixed hosts, and
// follows it screen by screen: each screen's visible text is printed and a PNG of it is written to
// target/screens/. With -Daccount=... -Dpassword=... it signs in on the sign-in screen and then
// opens each tab of the main screen. Run by the README's start command (mvn test -Dtest=AppStart ...).
package stub.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import stub.gateway.GatewayServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    private static final File SCREENS = new File("target/screens");
    private int shot;

    @Test
    public void start() throws Exception {
        GatewayServer gateway = GatewayServer.start();
        // the phone's sounds (the message ring) play for a second
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        System.out.println("stub gateway on 127.0.0.1:" + gateway.port());
        SCREENS.mkdirs();
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        String account = System.getProperty("account");
        String password = System.getProperty("password");
        Activity activity = launch(intent);
        while (activity != null) {
            show(activity.getClass().getSimpleName(), activity);
            if (activity.getClass().getSimpleName().equals("LoginActivity") && account != null) {
                type(activity, "et_login_account", account);
                type(activity, "et_login_password", password == null ? "" : password);
                click(activity, "btn_login");
            }
            if (activity.getClass().getSimpleName().equals("MainActivity")) {
                for (String tab : new String[]{"tv_tab_class", "tv_tab_course", "tv_tab_me"}) {
                    click(activity, tab);
                    settle(Duration.ofSeconds(2));
                    show("MainActivity-" + tab.substring("tv_tab_".length()), activity);
                }
                break;
            }
            Intent next = nextStarted(Duration.ofSeconds(15));
            activity = next == null ? null : launch(next);
        }
    }

    private Activity launch(Intent intent) throws ClassNotFoundException, InterruptedException {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println("== start " + cls.getSimpleName());
        // Robolectric builds and resumes each activity directly, and nothing pauses or stops the
        // previous one, so unlike on a phone the earlier screens stay resumed while the next one
        // runs.
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        settle(Duration.ofSeconds(2));
        return activity;
    }

    /** Lets the app's worker threads and the main looper run for a while. */
    private static void settle(Duration duration) throws InterruptedException {
        long end = System.currentTimeMillis() + duration.toMillis();
        while (System.currentTimeMillis() < end) {
            // The main looper only runs inside these idleFor calls, so main-thread work posted by
            // the app's worker threads waits until the next slice instead of running at once as it
            // would on a phone.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    private static Intent nextStarted(Duration timeout) throws InterruptedException {
        long end = System.currentTimeMillis() + timeout.toMillis();
        while (System.currentTimeMillis() < end) {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                return next;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        return null;
    }

    private static View find(Activity activity, String idName) {
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        return activity.findViewById(id);
    }

    private static void type(Activity activity, String idName, String text) {
        ((EditText) find(activity, idName)).setText(text);
    }

    private static void click(Activity activity, String idName) throws InterruptedException {
        System.out.println("-- tap " + idName);
        find(activity, idName).performClick();
        settle(Duration.ofSeconds(1));
    }

    private void show(String name, Activity activity) throws IOException {
        View root = activity.getWindow().getDecorView();
        StringBuilder text = new StringBuilder();
        collectText(root, text);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            text.append("  [dialog]\n");
            collectText(dialog.getWindow().getDecorView(), text);
        }
        System.out.print("-- " + name + " shows:\n" + text);
        File png = new File(SCREENS, String.format("%02d-%s.png", ++shot, name));
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("-- wrote " + png.getPath());
    }

    private static void collectText(View view, StringBuilder out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            CharSequence shown = tv.getText().length() > 0 ? tv.getText() : tv.getHint();
            if (shown != null && shown.toString().trim().length() > 0) {
                out.append("  ").append(shown.toString().trim().replace("\n", " / ")).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectText(group.getChildAt(i), out);
            }
        }
    }
}
