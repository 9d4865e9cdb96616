/*
 * Shares a web link through the Umeng share panel, limited to four listed platforms. The link
 * carries a title, a description and a thumbnail made from a drawable resource id. A completed,
 * failed or cancelled share is shown as a long toast; the start event does nothing.
 */
package com.valvivo.ieepparent.util;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

/**
 * UMShareHelper
 * 功能：分享网页链接
 */

public class UMShareHelper {

    /**
     * context is cast to Activity for ShareAction, so callers must pass an Activity. Passing an
     * application context throws ClassCastException.
     */
    public static void shareUrl(final Context context, String title, String desc, String url, int logoId) {
        UMShareListener umShareListener = new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {
            }

            @Override
            public void onResult(SHARE_MEDIA platform) {
                Toast.makeText(context, "分享完成", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError(SHARE_MEDIA platform, Throwable t) {
                // The error toast appends the throwable's message after the fixed text.
                Toast.makeText(context, "分享失败" + t.getMessage(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {
                Toast.makeText(context, "分享取消了", Toast.LENGTH_LONG).show();
            }
        };

        UMImage image = new UMImage(context, logoId);
        UMWeb web = new UMWeb(url);
        web.setTitle(title);
        web.setThumb(image);
        web.setDescription(desc);
        new ShareAction((Activity) context).withMedia(web)
                .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ,
                        SHARE_MEDIA.QZONE)
                .setCallback(umShareListener)
                .open();
    }
}
