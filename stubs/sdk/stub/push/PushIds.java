// Part of the push stand-ins (MiPush, HMS push, OPPO push and vivo push; none served by any
// registry): the id each service hands the app, a hex digest of the app's key and the device.
package stub.push;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class PushIds {
    private PushIds() {
    }

    /** The algorithm's hex digest of {@code key + ":" + device id} (ANDROID_ID, or the build fingerprint without one). */
    public static String compute(Context context, String algorithm, String key) {
        String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(device)) {
            device = Build.FINGERPRINT;
        }
        try {
            byte[] digest = MessageDigest.getInstance(algorithm).digest((key + ":" + device).getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The app id the manifest gives under the meta-data name, else the package name. */
    public static String appId(Context context, String metaName) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get(metaName) != null) {
                return String.valueOf(info.metaData.get(metaName));
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.w("PushIds", "cannot read the app's meta-data", e);
        }
        return context.getPackageName();
    }
}
