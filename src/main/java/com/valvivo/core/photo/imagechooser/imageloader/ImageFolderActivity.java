/*
 * Image picker screen that scans external storage on a background thread, groups image files by
 * parent folder and lists the folders. Tapping a folder swaps the list for a grid of that folder's
 * images. The choose type and maximum come from the starting intent. Single mode returns on the
 * first tap; multi mode toggles picks up to the maximum and returns when the right title button is
 * pressed. Picks live in chosen and survive switching folders, and the result is the picked paths
 * joined by commas under ImageChooserHelper.CHOOSE_IMAGES. Pressing back from the grid returns to
 * the folder list instead of closing.
 */
package com.valvivo.core.photo.imagechooser.imageloader;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valvivo.core.BaseActivity;
import com.valvivo.core.R;
import com.valvivo.core.photo.imagechooser.ImageChooserHelper;
import com.valvivo.core.util.AppUtil;
import com.valvivo.core.widget.SquareImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 图片选择：按文件夹列出手机存储中的图片，单选或多选，返回以逗号连接的图片路径
 */
public class ImageFolderActivity extends BaseActivity {
	/**
	 * Depth 0 is the storage root; directories down to depth 6 are read and deeper ones are
	 * skipped.
	 */
	private static final int MAX_DEPTH = 6;

	private TextView tvTitle;
	private TextView tvRight;
	private ListView lvFolders;
	private GridView gvImages;

	private int chooseType;
	private int max;
	/**
	 * Maps each folder path to its image paths, kept in scan order. It is only touched on the UI
	 * thread after the scan finishes.
	 */
	private final Map<String, List<String>> folders = new LinkedHashMap<String, List<String>>();
	/**
	 * Row order of the folder list, so a list position maps to a key of folders.
	 */
	private final List<String> folderNames = new ArrayList<String>();
	/**
	 * Images of the folder open in the grid; grid positions index into this list.
	 */
	private final List<String> images = new ArrayList<String>();
	/**
	 * Kept in tap order, which is also the order of the returned paths.
	 */
	private final ArrayList<String> chosen = new ArrayList<String>();
	private ImageAdapter imageAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_activity_image_folder);
		tvTitle = (TextView) findViewById(R.id.navigation_title);
		tvRight = (TextView) findViewById(R.id.navigation_right_tv);
		ImageView ivLeft = (ImageView) findViewById(R.id.navigation_left_iv);
		lvFolders = (ListView) findViewById(R.id.lv_image_folders);
		gvImages = (GridView) findViewById(R.id.gv_image_folder_images);

		chooseType = getIntent().getIntExtra(ImageChooserHelper.CHOOSE_TYPE, ImageChooserHelper.TYPE_SINGLE);
		max = getIntent().getIntExtra(ImageChooserHelper.MAX, ImageChooserHelper.max);

		tvTitle.setText("选择图片");
		ivLeft.setVisibility(View.VISIBLE);
		ivLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		// Only multi mode shows the done button; single mode never touches tvRight again.
		if (chooseType == ImageChooserHelper.TYPE_MULTY) {
			tvRight.setVisibility(View.VISIBLE);
			updateCount();
			tvRight.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finishWithResult();
				}
			});
		}

		imageAdapter = new ImageAdapter();
		gvImages.setAdapter(imageAdapter);
		gvImages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onImageClick(images.get(position));
			}
		});
		lvFolders.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				openFolder(folderNames.get(position));
			}
		});

		// Scanning storage can take long, so it runs off the UI thread behind a dialog the user
		// cannot dismiss.
		showLoadingDialog("正在读取图片");
		new Thread() {
			@Override
			public void run() {
				// The scan fills only this local map. showFolders copies it into the fields on the
				// UI thread, so no field is shared across threads.
				final Map<String, List<String>> found = new LinkedHashMap<String, List<String>>();
				scan(Environment.getExternalStorageDirectory(), 0, found);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						cancelLoadingDialog();
						showFolders(found);
					}
				});
			}
		}.start();
	}

	/**
	 * Recursive walk that adds each image to the list of its parent folder path. Names starting
	 * with a dot are skipped, so hidden folders are never entered. A null from listFiles, for an
	 * unreadable directory, ends that branch.
	 */
	private static void scan(File dir, int depth, Map<String, List<String>> found) {
		File[] files = dir.listFiles();
		// The depth is checked after listing, so a call at depth 7 lists its directory but returns
		// before adding anything.
		if (files == null || depth > MAX_DEPTH) {
			return;
		}
		for (File file : files) {
			if (file.getName().startsWith(".")) {
				continue;
			}
			if (file.isDirectory()) {
				scan(file, depth + 1, found);
			} else if (isImage(file.getName())) {
				String folder = file.getParent();
				List<String> list = found.get(folder);
				if (list == null) {
					list = new ArrayList<String>();
					found.put(folder, list);
				}
				list.add(file.getAbsolutePath());
			}
		}
	}

	private static boolean isImage(String name) {
		// Locale.US keeps lowercasing independent of the device language, so PHOTO.JPG always
		// matches .jpg.
		String lower = name.toLowerCase(Locale.US);
		return lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".png") || lower.endsWith(".gif");
	}

	/**
	 * Copies the scan result into the fields and rebuilds the folder list. Each row shows the
	 * folder name followed by its image count in full-width brackets.
	 */
	private void showFolders(Map<String, List<String>> found) {
		folders.clear();
		folders.putAll(found);
		folderNames.clear();
		folderNames.addAll(found.keySet());
		List<String> rows = new ArrayList<String>();
		for (String folder : folderNames) {
			rows.add(new File(folder).getName() + "（" + found.get(folder).size() + "）");
		}
		// An empty scan still installs the empty adapter, so the list reflects the result.
		if (rows.isEmpty()) {
			showToast("手机中没有图片");
		}
		lvFolders.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
		lvFolders.setVisibility(View.VISIBLE);
		gvImages.setVisibility(View.GONE);
		tvTitle.setText("选择图片");
	}

	private void openFolder(String folder) {
		images.clear();
		// The folder is always a key here, because folderNames was filled from the same map.
		images.addAll(folders.get(folder));
		imageAdapter.notifyDataSetChanged();
		lvFolders.setVisibility(View.GONE);
		gvImages.setVisibility(View.VISIBLE);
		tvTitle.setText(new File(folder).getName());
	}

	private void onImageClick(String path) {
		// Any type other than TYPE_MULTY acts as single choice: the tapped image replaces the
		// selection and the screen closes at once.
		if (chooseType != ImageChooserHelper.TYPE_MULTY) {
			chosen.clear();
			chosen.add(path);
			finishWithResult();
			return;
		}
		// Tapping a picked image unpicks it, and a new pick is refused once the count reaches max.
		// For example, with max 9 and 9 picked, a tenth image only shows the limit toast.
		if (chosen.contains(path)) {
			chosen.remove(path);
		} else if (chosen.size() >= max) {
			showToast("最多选择" + max + "张");
		} else {
			chosen.add(path);
		}
		updateCount();
		// Redraws the grid so the tint follows the new selection.
		imageAdapter.notifyDataSetChanged();
	}

	private void updateCount() {
		tvRight.setText("完成(" + chosen.size() + "/" + max + ")");
	}

	private void finishWithResult() {
		// An empty result is not allowed; the screen stays open until at least one image is
		// picked.
		if (chosen.isEmpty()) {
			showToast("请选择图片");
			return;
		}
		Intent intent = new Intent();
		intent.putExtra(ImageChooserHelper.CHOOSE_IMAGES, AppUtil.getListString(chosen));
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onBackPressed() {
		// A visible grid means a folder is open, so back closes the folder rather than the screen.
		if (gvImages.getVisibility() == View.VISIBLE) {
			lvFolders.setVisibility(View.VISIBLE);
			gvImages.setVisibility(View.GONE);
			tvTitle.setText("选择图片");
		} else {
			super.onBackPressed();
		}
	}

	class ImageAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public Object getItem(int position) {
			return images.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SquareImageView iv = convertView == null ? new SquareImageView(ImageFolderActivity.this) : (SquareImageView) convertView;
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			String path = images.get(position);
			// Glide loads the file asynchronously into the recycled view. The tint below is set on
			// every call, so a recycled cell never keeps the previous image's selection tint.
			Glide.with(ImageFolderActivity.this).load(new File(path)).into(iv);
			// 选中的图片加上半透明蓝色
			iv.setColorFilter(chosen.contains(path) ? Color.argb(120, 33, 150, 243) : Color.TRANSPARENT);
			return iv;
		}
	}
}
