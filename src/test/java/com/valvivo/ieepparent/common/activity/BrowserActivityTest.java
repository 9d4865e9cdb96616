package com.valvivo.ieepparent.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.tencent.smtt.sdk.WebView;
import com.valvivo.ieepparent.MainActivity;
import com.valvivo.ieepparent.R;
import com.valvivo.ieepparent.TestSupport;
import com.valvivo.ieepparent.util.WebViewUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest {

    /** The system web view the X5 view falls back to without its own core. */
    private static ShadowWebView page(View root) {
        return shadowOf((android.webkit.WebView) ((WebView) root.findViewById(R.id.webview)).getView());
    }

    /** The page calls window.ieep.callLocal(action, param), as the web view's bridge does. */
    private static void callLocal(ShadowWebView page, String action, String param) throws Exception {
        Object bridge = page.getJavascriptInterface("ieep");
        Method call = bridge.getClass().getMethod("callLocal", String.class, String.class);
        call.setAccessible(true);
        call.invoke(bridge, action, param);
        TestSupport.idle(50);
    }

    private static int registered() throws Exception {
        Field map = WebViewUtil.class.getDeclaredField("webViewMap");
        map.setAccessible(true);
        return ((Map<?, ?>) map.get(WebViewUtil.getInstance())).size();
    }

    @Test
    public void libraryTabAndBrowserShowTheirPagesAndAnswerItsCalls() throws Exception {
        TestSupport.signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tv_tab_class).performClick();
        main.findViewById(R.id.tv_class_library).performClick();
        TestSupport.idle(100);
        ShadowWebView library = page(main.getWindow().getDecorView());
        assertTrue(library.getLastLoadedUrl(), library.getLastLoadedUrl().startsWith("http://web.example/library?cid=2001&uid=3001&ieep_secret="));
        callLocal(library, "share", "它's");
        assertEquals("javascript:trigger('share','\\u5b83\\u0027s')", library.getLastLoadedUrl());

        int before = registered();
        ActivityController<BrowserActivity> browser = Robolectric.buildActivity(BrowserActivity.class,
                new Intent().putExtra("url", "http://web.example/page")).setup();
        ShadowWebView page = page(browser.get().getWindow().getDecorView());
        assertEquals("http://web.example/page", page.getLastLoadedUrl());
        assertEquals(before + 1, registered());
        callLocal(page, "pay", "1");
        assertEquals("javascript:trigger('pay','1')", page.getLastLoadedUrl());
        browser.pause().stop().destroy();
        assertEquals(before, registered());
    }
}
