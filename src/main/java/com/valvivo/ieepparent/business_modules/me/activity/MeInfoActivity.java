/*
 * Shows and edits the user's profile, taken from the stored Account, as five rows: avatar, name,
 * gender, birthday, phone. Row 0 opens an image picker and uploads the chosen file. Row 2 picks a
 * gender in a dialog. The other rows open a text editor, and its result returns through
 * onActivityResult. Each gender or text change sends all four fields through save, which on
 * success writes them into the Account, stores it and rebuilds the rows. The avatar goes through
 * the upload and its own gateway call instead.
 */
package com.valvivo.ieepparent.business_modules.me.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valvivo.core.log.UtilsLog;
import com.valvivo.core.net.OnAppRequestListener;
import com.valvivo.core.photo.imagechooser.ImageChooserHelper;
import com.valvivo.core.photo.imagechooser.imageloader.ImageFolderActivity;
import com.valvivo.core.tool.editor.EditorActivity;
import com.valvivo.core.tool.editor.TextEditorHelper;
import com.valvivo.core.upload.Upload2UpYunHelper;
import com.valvivo.core.upload.UploadListener;
import com.valvivo.core.util.BitmapUtil;
import com.valvivo.ieepparent.R;
import com.valvivo.ieepparent.business_modules.me.MeViewModel;
import com.valvivo.ieepparent.business_modules.me.adapter.MeInfoAdapter;
import com.valvivo.ieepparent.business_modules.me.entity.MeInfoItem;
import com.valvivo.ieepparent.common.AppConfig;
import com.valvivo.ieepparent.common.AsyncRefreshUIHelper;
import com.valvivo.ieepparent.common.SharedPreferencesHelper;
import com.valvivo.ieepparent.common.activity.BaseActivity;
import com.valvivo.ieepparent.common.entity.Account;

import java.util.ArrayList;

/**
 * 详细资料：头像、姓名、性别、生日、联系电话；文字项在EditorActivity中编辑，头像选图后传到又拍云
 */
public class MeInfoActivity extends BaseActivity {
	private static final String TAG = "MeInfoActivity";
	private static final int REQUEST_AVATAR = 1;
	private static final int REQUEST_EDIT = 2;
	/**
	 * 性别选项，与网关的性别值"3"、"2"对应
	 */
	private static final String[] GENDERS = {"男", "女"};
	private static final String[] GENDER_CODES = {"3", "2"};

	private ArrayList<MeInfoItem> mDatas;
	private MeInfoAdapter adapter;
	private Account account;
	/**
	 * Row of the text item being edited, kept across the editor round trip so onActivityResult
	 * knows which field the text replaces.
	 */
	private int editPosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_me_info);
		((TextView) findViewById(R.id.navigation_title)).setText("详细资料");
		ImageView ivLeft = (ImageView) findViewById(R.id.navigation_left_iv);
		ivLeft.setVisibility(View.VISIBLE);
		ivLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		ListView lvMeInfo = (ListView) findViewById(R.id.lv_me_info);
		account = SharedPreferencesHelper.getAccount();
		mDatas = new ArrayList<MeInfoItem>();
		adapter = new MeInfoAdapter(this, mDatas);
		lvMeInfo.setAdapter(adapter);
		lvMeInfo.setOnItemClickListener(onItemClickListener);
		showInfo();
	}

	/**
	 * Rebuilds the rows from the account so they show the latest values. Positions here fix the
	 * click mapping: 0 avatar, 1 name, 2 gender, 3 birthday, 4 phone.
	 */
	private void showInfo() {
		mDatas.clear();
		mDatas.add(new MeInfoItem("头像", null, account.getAvatar(), false, true, true, false));
		mDatas.add(new MeInfoItem("姓名", account.getRealname(), null, true, true, false, true));
		String gender = account.getGender();
		// Turns a gateway code into its label, e.g. "2" becomes 女; an unknown code is shown as
		// stored.
		for (int i = 0; i < GENDER_CODES.length; i++) {
			if (GENDER_CODES[i].equals(gender)) {
				gender = GENDERS[i];
			}
		}
		mDatas.add(new MeInfoItem("性别", gender, null, false, true, false, true));
		mDatas.add(new MeInfoItem("生日", account.getBirthday(), null, false, true, false, true));
		mDatas.add(new MeInfoItem("联系电话", account.getTelephone(), null, false, true, false, true));
		adapter.notifyDataSetChanged();
	}

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (position == 0) {
				Intent intent = new Intent(MeInfoActivity.this, ImageFolderActivity.class);
				intent.putExtra(ImageChooserHelper.CHOOSE_TYPE, ImageChooserHelper.TYPE_SINGLE);
				intent.putExtra(ImageChooserHelper.SAVE_DIR, AppConfig.DIR_IMAGE);
				startActivityForResult(intent, REQUEST_AVATAR);
			} else if (position == 2) {
				// The dialog preselects 女 only when the stored code is "2"; any other value,
				// including none, preselects 男.
				showDialog("性别", GENDERS, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Only the gender changes. The other three values are resent as stored,
						// because the gateway call takes all four.
						save(GENDER_CODES[which], account.getRealname(), account.getBirthday(), account.getTelephone());
					}
				}, GENDER_CODES[1].equals(account.getGender()) ? 1 : 0);
			} else {
				// Reached for rows 1, 3 and 4. The editor opens with the row's current text.
				editPosition = position;
				Intent intent = new Intent(MeInfoActivity.this, EditorActivity.class);
				intent.putExtra(TextEditorHelper.SRC_TEXT, mDatas.get(position).getInfo());
				startActivityForResult(intent, REQUEST_EDIT);
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or edit, or one with no data, changes nothing.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		if (requestCode == REQUEST_EDIT) {
			// The trimmed text replaces only the field for editPosition (1 name, 3 birthday, 4
			// phone); the other fields keep their stored values.
			String text = data.getStringExtra(TextEditorHelper.DST_TEXT).trim();
			save(account.getGender(),
					editPosition == 1 ? text : account.getRealname(),
					editPosition == 3 ? text : account.getBirthday(),
					editPosition == 4 ? text : account.getTelephone());
		} else if (requestCode == REQUEST_AVATAR) {
			// The picker was opened in TYPE_SINGLE mode, so this extra holds one chosen image
			// path.
			uploadAvatar(data.getStringExtra(ImageChooserHelper.CHOOSE_IMAGES));
		}
	}

	/**
	 * 保存资料，成功后更新保存的账号
	 */
	private void save(final String gender, final String realname, final String birthday, final String telephone) {
		showLoadingDialog("正在保存");
		// The account changes only after code 0, so a failed save leaves the stored account and
		// the rows as they were.
		MeViewModel.getInstance().updatePersonalInfoV2(gender, realname, birthday, telephone, new OnAppRequestListener() {
			@Override
			public void onAppRequest(final int code, final String message, Object obj) {
				AsyncRefreshUIHelper.asyncRefresh(MeInfoActivity.this, new AsyncRefreshUIHelper.OnRefreshUIListener() {
					@Override
					public void onRefresh(Context context) {
						UtilsLog.i(TAG, "updatePersonalInfoV2 code = " + code);
						cancelLoadingDialog();
						if (code == 0) {
							account.setGender(gender);
							account.setRealname(realname);
							account.setBirthday(birthday);
							account.setTelephone(telephone);
							SharedPreferencesHelper.setAccount(account);
							showInfo();
						} else {
							showToast(message);
						}
					}
				});
			}
		});
	}

	/**
	 * 压缩选中的图片，传到又拍云，再把地址保存为头像
	 */
	private void uploadAvatar(String path) {
		showLoadingDialog("正在上传头像");
		Upload2UpYunHelper helper = new Upload2UpYunHelper(AppConfig.UPYUN_BUCKET, AppConfig.UPYUN_API_KEY,
				AppConfig.UPYUN_URL, System.currentTimeMillis() / 1000 + AppConfig.UPYUN_EXPIRATION);
		helper.setUploadListener(new UploadListener() {
			@Override
			public void onUploadBegin() {
			}

			@Override
			public void onUploadProgress(int progress) {
				showLoadingDialog("正在上传头像" + progress + "%");
			}

			@Override
			public void onUploadFailure(String error) {
				cancelLoadingDialog();
				showToast("头像上传失败");
			}

			@Override
			public void onUploadSuccess(final String url) {
				// The uploaded URL goes to the gateway as the new avatar; the loading dialog stays
				// open until that reply arrives.
				MeViewModel.getInstance().uploadAvatar(url, new OnAppRequestListener() {
					@Override
					public void onAppRequest(final int code, final String message, Object obj) {
						AsyncRefreshUIHelper.asyncRefresh(MeInfoActivity.this, new AsyncRefreshUIHelper.OnRefreshUIListener() {
							@Override
							public void onRefresh(Context context) {
								cancelLoadingDialog();
								if (code == 0) {
									// The account keeps the remote URL only after the gateway
									// accepts it.
									account.setAvatar(url);
									SharedPreferencesHelper.setAccount(account);
									showInfo();
								} else {
									showToast(message);
								}
							}
						});
					}
				});
			}
		});
		// The path returned by BitmapUtil.getCompressImagePath is uploaded, not the picked path
		// itself.
		helper.uploadSingleFile(BitmapUtil.getCompressImagePath(path));
	}
}
