/*
 * Embeds a web page in a fragment, with an optional title bar, using the url and bar arguments.
 * setupWebView is shared with BrowserActivity. It turns on JavaScript and DOM storage, keeps link
 * navigation inside the view, registers the view with WebViewUtil and exposes a bridge object
 * named ieep. The returned id ties together the view, its bridge calls and the final unregister in
 * onDestroyView.
 */
package com.valvivo.ieepparent.common.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.TextView;

import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.valvivo.ieepparent.R;
import com.valvivo.ieepparent.util.WebViewUtil;

/**
 * 页内浏览器，参数url为地址，bar为标题栏文字（为空时不显示标题栏）
 */
public class BrowserFragment extends BaseFragment {
    private WebView webView;
    private long webViewId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_browser, container, false);
        webView = (WebView) view.findViewById(R.id.webview);
        // Arguments must be set before the fragment is shown; without them getArguments returns
        // null and this line throws.
        String url = getArguments().getString("url");
        String bar = getArguments().getString("bar");
        View navigation = view.findViewById(R.id.layout_navigation);
        // An empty or missing bar hides the whole navigation layout.
        if (bar == null || bar.length() == 0) {
            navigation.setVisibility(View.GONE);
        } else {
            ((TextView) view.findViewById(R.id.navigation_title)).setText(bar);
        }
        webViewId = setupWebView(webView);
        if (url != null && url.length() > 0) {
            // The URL passes through WebViewUtil.handleUrl, with a null second argument, before
            // loading. An empty or missing url leaves the view blank.
            webView.loadUrl(WebViewUtil.getInstance().handleUrl(url, null));
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        // Done in onDestroyView rather than onDestroy, because onCreateView builds and registers a
        // new WebView each time the view is created.
        WebViewUtil.getInstance().unRegistWebview(webViewId);
        webView.destroy();
        super.onDestroyView();
    }

    /**
     * 打开js，页面内跳转留在本控件中，登记到WebViewUtil；页面通过window.ieep.callLocal(action, param)调用本地，
     * 结果由WebViewUtil回调页面的trigger
     */
    public static long setupWebView(WebView webView) {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading every URL in the same view and returning true keeps link clicks from
                // opening an outside browser.
                view.loadUrl(url);
                return true;
            }
        });
        // The id is captured by the bridge below, so calls from this page are routed back to this
        // view's registration.
        final long id = WebViewUtil.getInstance().registWebview(webView);
        webView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void callLocal(String action, String param) {
                WebViewUtil.getInstance().handleLocalJS(id, action, param);
            }
        }, "ieep");
        return id;
    }
}
