/*
 * Lets the user write a class post with up to 50 images and hands it back to the calling activity.
 * init wires the back and send buttons and a grid whose adapter shares imageList. Grid taps launch
 * either the image picker (request 1) or a preview with deletion (request 5), and onActivityResult
 * adds paths to or removes them from imageList to match. sendNews packs the trimmed text and the
 * joined image paths into a ClassNew, returns it as the "classnew" result and finishes; this
 * activity makes no network request itself.
 */
package com.valvivo.ieepparent.business_modules.myclass.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvivo.core.log.UtilsLog;
import com.valvivo.core.photo.imagechooser.ImageChooserHelper;
import com.valvivo.core.photo.imagechooser.imageloader.ImageFolderActivity;
import com.valvivo.core.photo.imagescan.ImageScanActivity;
import com.valvivo.core.photo.imagescan.ImageScanHelper;
import com.valvivo.ieepparent.R;
import com.valvivo.ieepparent.business_modules.myclass.adaper.PublishNewsImageAdapter;
import com.valvivo.ieepparent.business_modules.myclass.entity.ClassNew;
import com.valvivo.ieepparent.common.AppConfig;
import com.valvivo.ieepparent.common.activity.BaseActivity;
import com.valvivo.ieepparent.util.StringUtil;

import java.util.ArrayList;

public class PublishNewsActivity extends BaseActivity {

    private static final String TAG = "PublishNewsActivity";

    private EditText etContent;
    private TextView tvTitle;
    private TextView tvRight;
    private ImageView ivLeft;
    private GridView gvImages;
    /**
     * Chosen image paths, shared by reference with imageAdapter; its size also sets the picker
     * limit, and it is passed whole to the preview.
     */
    private ArrayList<String> imageList;
    private PublishNewsImageAdapter imageAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_news);
        tvTitle = (TextView) findViewById(R.id.navigation_title);
        tvRight = (TextView) findViewById(R.id.navigation_right_tv);
        ivLeft = (ImageView) findViewById(R.id.navigation_left_iv);
        gvImages = (GridView) findViewById(R.id.gv_publish_news_image);
        etContent = (EditText) findViewById(R.id.et_publish_news);
        init();
    }

    private void init() {
        tvTitle.setText("发动态");
        ivLeft.setVisibility(View.VISIBLE);
        ivLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        tvRight.setVisibility(View.VISIBLE);
        tvRight.setText("发送");
        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendNews();
            }
        });

        imageList = new ArrayList<String>();
        imageAdapter = new PublishNewsImageAdapter(this, imageList);
        gvImages.setAdapter(imageAdapter);
        gvImages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the last cell opens the picker, and only while fewer than 50 images are
                // chosen; it picks at most the images still missing to 50. Every other tap, and the
                // last cell once 50 are chosen, opens the preview at that position.
                if (position == gvImages.getCount() - 1 && imageList.size() < 50) {
                    Intent intent = new Intent(PublishNewsActivity.this, ImageFolderActivity.class);
                    intent.putExtra("choose_type", ImageChooserHelper.TYPE_MULTY);
                    intent.putExtra("save_dir", AppConfig.DIR_IMAGE);
                    // Example: with 12 images already chosen, the picker is asked for at most 38
                    // more, so the total stays at 50.
                    intent.putExtra("max", 50 - imageList.size());
                    startActivityForResult(intent, 1);
                } else {
                    Intent intent = new Intent(PublishNewsActivity.this, ImageScanActivity.class);
                    intent.putExtra("type", ImageScanHelper.SCANTYPE_DELETE);
                    // The preview receives the whole list and returns the paths the user deleted,
                    // which are handled under request 5.
                    intent.putExtra("imagelist", imageList);
                    intent.putExtra("position", position);
                    startActivityForResult(intent, 5);
                }
            }
        });
    }

    private void sendNews() {
        String content = etContent.getText().toString().trim();
        // The text is trimmed first, so input of only spaces counts as empty and no result is set.
        if ("".equals(content)) {
            showToast("请输入内容");
        } else {
            String ftype = "0";
            // ftype is "1" when at least one image is attached and "0" for text only.
            if (imageList.size() != 0) ftype = "1";
            ClassNew classNew = new ClassNew();
            classNew.setFtype(ftype);
            classNew.setImgs(StringUtil.getListString(imageList));
            classNew.setContent(content);
            Intent intent = new Intent();
            intent.putExtra("classnew", classNew);
            // The post goes back to the caller in the result intent under "classnew".
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                //选择好图片返回数据
                String dataStringExtra = data.getStringExtra("choose_images");
                UtilsLog.e(TAG, "IMAGE_CHOOSER图片选择成功" + dataStringExtra);
                // The picker reports its paths as one comma-separated string; they are appended
                // after the existing ones, and addAll keeps any path that is picked twice.
                String[] images = dataStringExtra.split(",");
                imageList.addAll(StringUtil.getStringArrayList(images));
                imageAdapter.notifyDataSetChanged();
            } else {
                UtilsLog.e(TAG, "IMAGE_CHOOSER图片选择失败");
            }

        } else if (requestCode == 5) {
            // A cancelled preview leaves imageList unchanged.
            if (resultCode == RESULT_OK) {
                ArrayList<String> imgListDelete = data.getStringArrayListExtra("imagelist_delete");
                // removeAll drops every occurrence of each deleted path, so a path that was added
                // twice is removed in one step.
                imageList.removeAll(imgListDelete);
                imageAdapter.notifyDataSetChanged();
            }
        }

    }
}
