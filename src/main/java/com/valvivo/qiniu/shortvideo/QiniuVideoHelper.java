/*
 * Static helpers around the Qiniu short-video SDK: start the recording activity, check storage,
 * camera and microphone permissions, decide from bitrate whether a file needs transcoding,
 * transcode it, and describe a video's properties. Transcoding is asynchronous: transcodeVideo
 * returns once the job starts and reports progress, success, cancellation or failure as Handler
 * messages whose what codes are the TRANSCODE constants. Bitrates passed in and compared are in
 * kbps, converted from and to the SDK's bits per second by dividing or multiplying by 1000.
 */
package com.valvivo.qiniu.shortvideo;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.qiniu.pili.droid.shortvideo.PLMediaFile;
import com.qiniu.pili.droid.shortvideo.PLShortVideoTranscoder;
import com.qiniu.pili.droid.shortvideo.PLVideoSaveListener;
import com.valvivo.qiniu.shortvideo.Activity.VideoRecordActivity;

import java.io.File;

public class QiniuVideoHelper {
	/**
	 * Values of Message.what sent by transcodeVideo; obj holds a progress text, the output path,
	 * or a status text.
	 */
	public static final int TRANSCODE_PROGRESS	= 0x200;
	public static final int TRANSCODE_SUCCESS	= 0x201;
	public static final int TRANSCODE_CANCEL	= 0x202;
	public static final int TRANSCODE_FAILED	= 0x203;

	/**
	 * max_seconds travels as an Intent extra, and the result comes back to the activity's
	 * onActivityResult under request_code.
	 */
	public static void startRecordVideo(Activity activity, int request_code, int max_seconds) {
		Intent intent = new Intent(activity, VideoRecordActivity.class);
		intent.putExtra("max_seconds", max_seconds);
		activity.startActivityForResult(intent, request_code);
	}

	/**
	 * Returns false when the file is missing; otherwise it starts the job and returns true before
	 * it ends. Width and height are kept from the source, so only the bitrate changes, and the
	 * output always goes to trans.mp4 in a trans folder under app_name, or under ShortVideo when
	 * app_name is null or empty, so each run writes the same path.
	 */
	public static boolean transcodeVideo(
			final Activity context, String filepath, final Handler handler, int dstBitrate, String app_name
	) {
		File file = new File(filepath);
		if (!file.exists()) {
			return false;
		}

		PLMediaFile mMediaFile = new PLMediaFile(filepath);
		if (mMediaFile == null) {
			return false;
		}

		int srcBitrate			= mMediaFile.getVideoBitrate() / 1000;
		int srcWidth			= mMediaFile.getVideoWidth();
		int srcHeight			= mMediaFile.getVideoHeight();
		int srcRotation			= mMediaFile.getVideoRotation();
		int srcFramerate		= mMediaFile.getVideoFrameRate();

		final String outputFile;
		if (null == app_name || app_name.length() == 0)
		{
			outputFile	= Environment.getExternalStorageDirectory() + "/ShortVideo/trans/trans.mp4";
		}
		else
		{
			outputFile	= Environment.getExternalStorageDirectory() + "/" + app_name + "/trans/trans.mp4";
		}
		PLShortVideoTranscoder mShortVideoTranscoder = new PLShortVideoTranscoder(context, filepath, outputFile);
		mShortVideoTranscoder.transcode(srcWidth, srcHeight, dstBitrate * 1000, new PLVideoSaveListener() {
			@Override
			public void onSaveVideoSuccess(String videoPath) {
				Log.e("Qiniu transcode", "转码成功！");
				if (null != handler) {
					Message message = handler.obtainMessage();
					message.what	= TRANSCODE_SUCCESS;
					// On success obj is the output path, not the input path.
					message.obj		= outputFile;
					handler.sendMessage(message);
					String info		= getVideoInfo(outputFile);
					Log.e("trans info", info);
				}
			}

			@Override
			public void onSaveVideoFailed(int errorCode) {
				Log.e("Qiniu transcode", "转码失败：" + errorCode);
				if (null != handler) {
					Message message = handler.obtainMessage();
					message.what	= TRANSCODE_FAILED;
					message.obj		= "转码失败：" + errorCode;
					handler.sendMessage(message);
				}
			}

			@Override
			public void onSaveVideoCanceled() {
				Log.e("Qiniu transcode", "转码取消");
				if (null != handler) {
					Message message = handler.obtainMessage();
					message.what	= TRANSCODE_CANCEL;
					message.obj		= "转码取消";
					handler.sendMessage(message);
				}
			}

			@Override
			public void onProgressUpdate(float percentage) {
				// Turns the fraction into a percent with one truncated decimal: 0.4567 becomes
				// 456.7, then 456, then 45.6%.
				percentage	*= 1000;
				percentage	= (int) percentage;
				String progress = String.format("%.1f%%", percentage / 10.0);
				Log.e("Qiniu transcode", progress);
				if (null != handler) {
					Message message = handler.obtainMessage();
					message.what	= TRANSCODE_PROGRESS;
					message.obj		= progress;
					handler.sendMessage(message);
				}
			}
		});
		return true;
	}

	/**
	 * Returns an empty string for a missing file; size is bytes divided by 1000 with grouping, so
	 * 2,345,678 bytes prints as 2,345Kb.
	 */
	public static String getVideoInfo(String filepath) {
		File file = new File(filepath);
		if (!file.exists()) {
			return "";
		}

		PLMediaFile mMediaFile = new PLMediaFile(filepath);
		if (mMediaFile == null) {
			return "";
		}

		int srcBitrate			= mMediaFile.getVideoBitrate() / 1000;
		int srcWidth			= mMediaFile.getVideoWidth();
		int srcHeight			= mMediaFile.getVideoHeight();
		int srcRotation			= mMediaFile.getVideoRotation();
		int srcFramerate		= mMediaFile.getVideoFrameRate();

		String info = String.format("%s\r\n\r\nbitrate: %d\r\nw: %d\r\nh: %d\r\nrotation: %d\r\nfps: %d\r\n\r\nsize: %,dKb",
				filepath, srcBitrate, srcWidth, srcHeight, srcRotation, srcFramerate, file.length()/1000
		);
		return info;
	}

	/**
	 * True only when the source bitrate exceeds the target by more than 100 kbps: with dstBitrate
	 * 1000 a 1100 kbps file is left alone and a 1101 kbps file is transcoded; a missing file gives
	 * false.
	 */
	public static boolean needTranscode(String filepath, int dstBitrate) {
		File file = new File(filepath);
		if (!file.exists()) {
			return false;
		}

		PLMediaFile mMediaFile = new PLMediaFile(filepath);
		if (mMediaFile == null) {
			return false;
		}

		int srcBitrate			= mMediaFile.getVideoBitrate() / 1000;
		if (srcBitrate <= dstBitrate + 100) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Returns true at once when all three permissions are granted; otherwise it shows a prompt and
	 * returns false, and only its OK button requests the permissions, whose outcome reaches the
	 * activity's onRequestPermissionsResult under request_code.
	 */
	public static boolean checkRecordPermission(final Activity context, final int request_code) {
		int permission_storage = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		int permission_camera = ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA);
		int permission_audio = ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO);

		if (permission_storage == PackageManager.PERMISSION_GRANTED
				&& permission_camera == PackageManager.PERMISSION_GRANTED
				&& permission_audio == PackageManager.PERMISSION_GRANTED) {
			return true;
		}
		showMessageOKCancel(context, "录制视频需要访问相机、麦克风和手机存储，前往设置？", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ActivityCompat.requestPermissions(context,
						new String[]{
								Manifest.permission.WRITE_EXTERNAL_STORAGE,
								Manifest.permission.CAMERA,
								Manifest.permission.RECORD_AUDIO},
						request_code);
			}
		});
		return false;
	}

	/**
	 * Same flow as checkRecordPermission, for storage alone.
	 */
	public static boolean checkTranscodePermission(final Activity context, final int request_code) {
		int permission_storage = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);

		if (permission_storage == PackageManager.PERMISSION_GRANTED) {
			return true;
		}
		showMessageOKCancel(context, "转码需要访问手机存储，前往设置？", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ActivityCompat.requestPermissions(context,
						new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
						request_code);
			}
		});
		return false;
	}

	/**
	 * The cancel button has no listener, so it only closes the prompt and nothing is requested.
	 */
	private static void showMessageOKCancel(Context context, String message, DialogInterface.OnClickListener okListener) {
		new AlertDialog.Builder(context)
				.setMessage(message)
				.setPositiveButton("确定", okListener)
				.setNegativeButton("取消", null)
				.create()
				.show();
	}
}
