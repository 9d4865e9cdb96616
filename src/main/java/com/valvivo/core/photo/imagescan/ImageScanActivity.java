/*
 * Full-screen pager that previews image paths or URLs passed in through the launching Intent, in a
 * mode picked by the type extra. In delete mode the bottom button removes the current image from
 * the list and, on back, returns the remaining and removed lists as the result. In save mode it
 * writes the current image under the given directory on a worker thread and reports back through a
 * main-thread Handler. Page changes keep the counter and current position in step and always leave
 * edit mode.
 */
package com.valvivo.core.photo.imagescan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.valvivo.core.BaseActivity;
import com.valvivo.core.R;
import com.valvivo.core.log.UtilsLog;
import com.valvivo.core.photo.imagescan.photoview.PhotoView;
import com.valvivo.core.util.BitmapUtil;
import com.valvivo.core.util.MediaUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 图片预览页
 */
public class ImageScanActivity extends BaseActivity {
    private static final String TAG = "ImageScanActivity";
    ImageView btn_left;
    TextView tv_title;
    ViewPager vp_imgscanner;
    TextView tv_page;
    TextView tv_button;

    TextView tvEdit;
    RelativeLayout layoutClip;
    TextView tvRotate;
    /**
     * The same list object is handed to ImageScanAdapter, so removals made here change the
     * adapter's page count directly.
     */
    private ArrayList<String> list;
    private String dir; // 图片保存路径
    /**
     * Zero-based index of the page in view; the counter shows it plus one.
     */
    private int currentPosition;
    private int type;
    private ImageScanAdapter adapter;
    /**
     * Set true in delete mode and false in save mode; with any other type it keeps its default
     * false.
     */
    private boolean editable = false; // 是否可编辑

    private View scannerChildView;
    private PhotoView photoView;
    /**
     * While true, back leaves edit mode instead of closing the screen.
     */
    private boolean editMode = false; // 图片编辑模式
    /**
     * Collects removed entries in removal order; handed back to the caller on back.
     */
    private ArrayList<String> deleteList = new ArrayList<String>();

    private String imgSaveName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_activity_image_scan);
        ViewUtils.inject(this);
        init();
    }

    private void init() {
        btn_left = (ImageView) findViewById(R.id.navigation_left_iv);
        tv_title = (TextView) findViewById(R.id.navigation_title);
        vp_imgscanner = (ViewPager) findViewById(R.id.vp_createpost_imgscanner);
        tv_page = (TextView) findViewById(R.id.tv_imgscan_page);
        tv_button = (TextView) findViewById(R.id.tv_imgscan_button);
        tvEdit = (TextView) findViewById(R.id.tv_imgscan_edit);
        tvRotate = (TextView) findViewById(R.id.tv_imgscan_rotate);
        layoutClip = (RelativeLayout) findViewById(R.id.rlayout_imgscan_clip);
        btn_left.setVisibility(View.VISIBLE);
        btn_left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        tv_title.setText("预览图片");
        // A missing type gives -1, which matches neither scan type, so no action is wired to the
        // bottom button.
        type = getIntent().getIntExtra(ImageScanHelper.PARAM_TYPE, -1);
        list = getIntent().getStringArrayListExtra(ImageScanHelper.PARAM_IMAGELIST);
        currentPosition = getIntent().getIntExtra(ImageScanHelper.PARAM_POSITION, 0);
        dir = getIntent().getStringExtra(ImageScanHelper.PARAM_SAVEDIR);
        // An absent or empty list ends the activity at once and skips the rest of the pager setup.
        if (list == null || list.size() == 0) {
            showToast("未选择任何图片");
            finish();
        } else {
            // For example, position 0 with 3 images shows 1/3.
            tv_page.setText((currentPosition + 1) + "/" + list.size());
            adapter = new ImageScanAdapter(list, ImageScanActivity.this);
            vp_imgscanner.setAdapter(adapter);
            vp_imgscanner.setCurrentItem(currentPosition);
            vp_imgscanner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageSelected(int position) {
                    currentPosition = position;
                    tv_page.setText((position + 1) + "/" + list.size());
                    // Any page change drops edit mode, so edit controls never stay shown for a
                    // different image.
                    exitEditMode();
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });

            if (type == ImageScanHelper.SCANTYPE_DELETE) {
                tv_button.setText("删除");
                tv_button.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        onDeleteListener(currentPosition);
                    }
                });
                editable = true;
            } else if (type == ImageScanHelper.SCANTYPE_SAVE) {
                tv_button.setText("保存");
                tv_button.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        onSaveListener(dir, currentPosition);
                    }
                });
                editable = false;
            }
        }

        tvRotate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                photoView.setRotationBy(90);
            }
        });
    }

    /**
     * Shows the edit, rotate and clip controls and sets the flag; exitEditMode undoes each of
     * these steps.
     */
    private void enterEditMode() {
        UtilsLog.e(TAG, "进入图片编辑模式");
        tv_title.setText("编辑图片");
        tvEdit.setVisibility(View.VISIBLE);
        tvRotate.setVisibility(View.VISIBLE);
        layoutClip.setVisibility(View.VISIBLE);
        editMode = true;
    }

    private void exitEditMode() {
        UtilsLog.e(TAG, "退出图片编辑模式");
        tv_title.setText("预览图片");
        tvEdit.setVisibility(View.GONE);
        tvRotate.setVisibility(View.GONE);
        layoutClip.setVisibility(View.GONE);
        editMode = false;
    }

    /**
     * A null directory only logs. Otherwise the target file is named from the current time in
     * milliseconds plus .jpg, inside dir.
     */
    private void onSaveListener(String dir, int position) {
        if (dir == null) {
            Log.e(TAG, "没有选择保存目录");
            return;
        } else {
            final File file = new File(dir, System.currentTimeMillis() + ".jpg");
            // Creates any missing directories before a download writes into the file.
            if (!file.getParentFile().exists()) file.getParentFile().mkdirs();
            final String url = list.get(position);
            // Download and media check run off the UI thread; the outcome comes back as a handler
            // message because toasts must be shown on the main thread.
            new Thread() {
                @Override
                public void run() {
                    try {
                        String out;
                        if (url.contains("file://"))
                            out = url.replace("file://", "");
                        else {
                            BitmapUtil.getNetBitmap(ImageScanActivity.this, url, file);
                            out = file.getAbsolutePath();
                        }
                        MediaUtil.checkMedia(ImageScanActivity.this, out);
                        handler.sendEmptyMessage(MSG_SAVE_OK);
                    } catch (IOException e) {
                        e.printStackTrace();
                        Log.e(TAG, "图片保存失败：" + e.getMessage());
                        handler.sendEmptyMessage(MSG_SAVE_FAIL);
                    }
                }
            }.start();
        }
    }

    /**
     * Removes the image at position from the list and rebuilds the pager. With one image the index
     * is forced to 0. Example: with 3 images, deleting position 0 leaves 2 and shows 1/2, while
     * deleting position 2 shows 2/2 and asks the pager for item 2.
     */
    private void onDeleteListener(int position) {
        if (list.size() == 1)
            position = 0;
        deleteList.add(list.get(position));
        // Removing from list also shrinks the adapter, which holds the same object.
        list.remove(position);
        if (list.size() == 0) {
            // After the last image is removed, control goes to onBackPressed, which returns the
            // result unless edit mode is on.
            onBackPressed();
        } else {
            // Setting the same adapter again makes the pager drop and recreate its pages for the
            // shorter list.
            vp_imgscanner.setAdapter(adapter);
            if (position == 0) {
                tv_page.setText("1/" + list.size());
            } else {
                tv_page.setText(position + "/" + list.size());
            }
            if (list.size() == 1) {
                vp_imgscanner.setCurrentItem(0);
            } else if (position <= list.size()) {
                vp_imgscanner.setCurrentItem(position);
            } else {
                vp_imgscanner.setCurrentItem(position - 1);
            }
        }
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    @Override
    public void onBackPressed() {
        if (editMode) {
            exitEditMode();
        } else {
            // The result is set only in delete mode with at least one removal; otherwise the
            // caller gets the default result.
            if (deleteList.size() != 0 && type == ImageScanHelper.SCANTYPE_DELETE) { // 有删除
                Intent intent = new Intent();
                intent.putExtra(ImageScanHelper.PARAM_IMAGELIST_LEFT, list);
                intent.putExtra(ImageScanHelper.PARAM_IMAGELIST_DELETE, deleteList);
                ImageScanActivity.this.setResult(Activity.RESULT_OK, intent);
            }
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops save messages still queued when the activity is destroyed.
        handler.removeMessages(MSG_SAVE_OK);
        handler.removeMessages(MSG_SAVE_FAIL);
    }

    private static final int MSG_SAVE_OK = 1;
    private static final int MSG_SAVE_FAIL = 2;
    /**
     * Created on the main thread, so handleMessage runs there and can show toasts.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SAVE_OK:
                    showToast("保存成功");
                    showToast("您可以在手机相册中查看");
                    break;
                case MSG_SAVE_FAIL:
                    showToast("保存失败");
                    break;
            }
        }
    };
}
