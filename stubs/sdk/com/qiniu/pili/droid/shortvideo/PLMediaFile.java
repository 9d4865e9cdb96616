// Stand-in for Qiniu short video's PLMediaFile (not served by any registry): the first video
// stream's size, bit rate, rotation and frame rate, read once with Debian's ffprobe.
package com.qiniu.pili.droid.shortvideo;

import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class PLMediaFile {
    private static final String TAG = "PLMediaFile";
    static final String FFPROBE = "/usr/bin/ffprobe";

    private int width;
    private int height;
    private int bitrate;
    private int rotation;
    private int frameRate;

    public PLMediaFile(String path) {
        probe(path);
    }

    /** Bits per second (the stream's, or the container's when the stream has none). */
    public int getVideoBitrate() {
        return bitrate;
    }

    public int getVideoWidth() {
        return width;
    }

    public int getVideoHeight() {
        return height;
    }

    /** Clockwise display rotation in degrees (0, 90, 180 or 270); 0 when the file has none. */
    public int getVideoRotation() {
        return rotation;
    }

    /** Frames per second, rounded. */
    public int getVideoFrameRate() {
        return frameRate;
    }

    private void probe(String path) {
        String json;
        try {
            // This stub needs an ffprobe binary at FFPROBE, which an Android device does not have;
            // there start throws IOException, which is only logged and leaves every getter at 0.
            Process process = new ProcessBuilder(FFPROBE, "-v", "error", "-select_streams", "v:0",
                    "-show_entries",
                    "stream=width,height,bit_rate,r_frame_rate:stream_tags=rotate:stream_side_data=rotation:format=bit_rate",
                    "-of", "json", path)
                    .start();
            process.getOutputStream().close();
            // With -v error, stderr holds a line or two at most, so reading it second cannot stall.
            json = readAll(process.getInputStream());
            String errors = readAll(process.getErrorStream());
            int exit = process.waitFor();
            if (exit != 0) {
                Log.e(TAG, "ffprobe failed (" + exit + ") on " + path + ": " + errors.trim());
                return;
            }
        } catch (IOException e) {
            Log.e(TAG, "cannot run ffprobe on " + path, e);
            return;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return;
        }
        try {
            JsonObject root = JsonParser.parseString(json).getAsJsonObject();
            JsonArray streams = root.has("streams") ? root.getAsJsonArray("streams") : new JsonArray();
            if (streams.size() == 0) {
                Log.e(TAG, "no video stream in " + path);
                return;
            }
            JsonObject stream = streams.get(0).getAsJsonObject();
            width = intOf(stream.get("width"));
            height = intOf(stream.get("height"));
            bitrate = intOf(stream.get("bit_rate"));
            if (bitrate == 0 && root.has("format")) {
                bitrate = intOf(root.getAsJsonObject("format").get("bit_rate"));
            }
            frameRate = (int) Math.round(rateOf(stream.get("r_frame_rate")));
            rotation = rotationOf(stream);
        } catch (JsonParseException e) {
            Log.e(TAG, "cannot read ffprobe's answer for " + path + ": " + json, e);
        } catch (IllegalStateException e) {
            Log.e(TAG, "unexpected ffprobe answer for " + path + ": " + json, e);
        }
    }

    /** The rotate tag (clockwise degrees), else the display matrix (counter-clockwise degrees). */
    private static int rotationOf(JsonObject stream) {
        JsonObject tags = stream.has("tags") ? stream.getAsJsonObject("tags") : null;
        if (tags != null && tags.has("rotate")) {
            return normalize(intOf(tags.get("rotate")));
        }
        if (stream.has("side_data_list")) {
            for (JsonElement sideData : stream.getAsJsonArray("side_data_list")) {
                JsonObject data = sideData.getAsJsonObject();
                if (data.has("rotation")) {
                    return normalize(-intOf(data.get("rotation")));
                }
            }
        }
        return 0;
    }

    private static int normalize(int degrees) {
        return ((degrees % 360) + 360) % 360;
    }

    private static int intOf(JsonElement value) {
        if (value == null || value.isJsonNull()) {
            return 0;
        }
        try {
            return (int) Math.round(Double.parseDouble(value.getAsString().trim()));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** "30000/1001" -> 29.97 */
    private static double rateOf(JsonElement value) {
        if (value == null || value.isJsonNull()) {
            return 0;
        }
        String s = value.getAsString().trim();
        try {
            int slash = s.indexOf('/');
            if (slash < 0) {
                return Double.parseDouble(s);
            }
            double den = Double.parseDouble(s.substring(slash + 1));
            return den == 0 ? 0 : Double.parseDouble(s.substring(0, slash)) / den;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                bytes.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        return bytes.toString("UTF-8");
    }
}
