/*
 * Builds the base64 policy for form uploads and hashes a caller-supplied string into the
 * signature.
 */
package com.valvivo.core.upload.upyun;

import android.util.Base64;

import com.valvivo.core.util.AppUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 又拍云表单上传的policy与签名
 */
public class UpYunUtils {

	/**
	 * policy为base64编码的json：bucket、save-key、expiration（过期时间，秒）
	 */
	public static String makePolicy(String saveKey, long expiration, String bucket) throws UpYunException {
		// A missing or empty bucket or save key, or a non-positive expiration, is rejected before
		// any JSON is built.
		if (saveKey == null || saveKey.length() == 0 || bucket == null || bucket.length() == 0 || expiration <= 0) {
			throw new UpYunException("bucket, save-key and expiration are required");
		}
		try {
			JSONObject json = new JSONObject();
			json.put("bucket", bucket);
			json.put("save-key", saveKey);
			json.put("expiration", expiration);
			// NO_WRAP keeps the encoded policy on one line with no trailing newline.
			return Base64.encodeToString(json.toString().getBytes("UTF-8"), Base64.NO_WRAP);
		} catch (JSONException e) {
			throw new UpYunException(e.getMessage());
		} catch (java.io.UnsupportedEncodingException e) {
			throw new UpYunException(e.getMessage());
		}
	}

	/**
	 * 签名：md5(policy + "&" + 表单密钥)
	 */
	public static String signature(String source) {
		// Returns 32 lowercase hex characters; the caller must assemble the source beforehand.
		return AppUtil.Md5(source);
	}
}
