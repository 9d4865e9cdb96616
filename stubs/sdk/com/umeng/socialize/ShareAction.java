// Stand-in for UMeng share's ShareAction (not served by any registry): shows a share board of the
// listed platforms and hands the chosen share to the phone's share intent (ACTION_SEND).
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {
    private static final String TAG = "ShareAction";

    private final Activity activity;
    private UMWeb web;
    private SHARE_MEDIA[] displayList = new SHARE_MEDIA[0];
    private UMShareListener listener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        this.displayList = list == null ? new SHARE_MEDIA[0] : list.clone();
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Shows the share board. Choosing a platform calls onStart, sends the link through the phone's
     * share chooser and calls onResult (onError when no app can take it); cancelling calls onCancel
     * with the first listed platform.
     */
    public ShareAction open() {
        final SHARE_MEDIA[] platforms = displayList;
        String[] names = new String[platforms.length];
        for (int i = 0; i < platforms.length; i++) {
            names[i] = platforms[i].getDisplayName();
        }
        final SHARE_MEDIA first = platforms.length > 0 ? platforms[0] : null;
        new AlertDialog.Builder(activity)
                .setTitle("分享到")
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        share(platforms[which]);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        cancelled(first);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        cancelled(first);
                    }
                })
                .show();
        return this;
    }

    private void share(SHARE_MEDIA platform) {
        Log.i(TAG, "share " + web + " to " + platform);
        if (listener != null) {
            listener.onStart(platform);
        }
        String title = web == null || web.getTitle() == null ? "" : web.getTitle();
        StringBuilder text = new StringBuilder(title);
        if (web != null) {
            appendLine(text, web.getDescription());
            appendLine(text, web.getUrl());
        }
        // Only the title, description and link are sent, as plain text. The UMWeb thumbnail is
        // never passed on, whereas UMeng's web share includes it.
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        send.putExtra(Intent.EXTRA_TEXT, text.toString());
        try {
            activity.startActivity(Intent.createChooser(send, platform.getDisplayName()));
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "no app can share to " + platform, e);
            if (listener != null) {
                listener.onError(platform, e);
            }
            return;
        }
        // onResult fires here as soon as the chooser has started, before the user picks an app or
        // finishes sharing. The UMeng SDK reports the result only after the platform answers.
        if (listener != null) {
            listener.onResult(platform);
        }
    }

    private void cancelled(SHARE_MEDIA platform) {
        if (listener != null) {
            listener.onCancel(platform);
        }
    }

    private static void appendLine(StringBuilder text, String line) {
        if (line == null || line.length() == 0) {
            return;
        }
        if (text.length() > 0) {
            text.append('\n');
        }
        text.append(line);
    }
}
