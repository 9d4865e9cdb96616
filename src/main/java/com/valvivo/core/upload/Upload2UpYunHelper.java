/*
 * Uploads local image files to an UpYun bucket by posting each file with a signed policy, and
 * reports progress, resulting URLs and failures to an UploadListener. Every HTTP request goes
 * through uploadSingleFile, whose callbacks branch on uploadWay, which the batch methods set
 * before starting. Ordered batches run on a background thread that starts one upload, then waits
 * on the class monitor until the success callback or cancelUpload notifies it. Unordered batches
 * submit tasks to an 8-thread pool that pull paths from a shared queue. cancelUpload stops both
 * modes, and the "left" methods resume from the state it leaves behind.
 */
package com.valvivo.core.upload;

import android.util.Log;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.valvivo.core.CoreConfig;
import com.valvivo.core.log.UtilsLog;
import com.valvivo.core.upload.upyun.UpYunException;
import com.valvivo.core.upload.upyun.UpYunUtils;
import com.valvivo.core.util.AppUtil;
import com.valvivo.core.util.BitmapUtil;
import com.valvivo.core.util.FileUtil;

import java.io.File;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class Upload2UpYunHelper {
	private final static String TAG = "Upload2UpYunHelper";

	private String bucket;//空间名
	private String apiKey;//密钥
    /**
     * Passed unchanged to makePolicy for every request.
     */
    private long expiration;
	/**
	 * Prefix joined to the "url" path from each success response to form the reported URL.
	 */
	private String upyunUrl;
	private UploadListener listener;

    private final static int WAY_SINGLE = 1;//上传单张文件
    private final static int WAY_UPLOAD_BY_ORDER = 2;//按顺序上传多张
    private final static int WAY_UPLOAD_NO_ORDER = 3;//无序上传多张
    /**
     * Decides how the upload callbacks treat a result. Only the batch methods assign it, so a
     * plain uploadSingleFile call after a batch is still handled as part of that batch.
     */
    private int uploadWay = WAY_SINGLE;

    public Upload2UpYunHelper(String bucket,String apiKey,String upyunUrl,long expiration) {
        this.bucket = bucket;
        this.apiKey = apiKey;
        this.upyunUrl = upyunUrl;
        this.expiration = expiration;
    }

	public void setUploadListener(UploadListener listener) {
		this.listener = listener;
	}

	public void uploadSingleFile(String fPath){
        HttpUtils httpUtils = new HttpUtils();
        // 60-second connect and socket timeouts.
        httpUtils.configTimeout(60 * 1000);
        httpUtils.configSoTimeout(60*1000);

        RequestParams requestParams = getRequestParams(fPath);
        String url = "http://v0.api.upyun.com/"+bucket+'/';

        httpUtils.send(HttpRequest.HttpMethod.POST, url, requestParams, new RequestCallBack<Object>() {

            @Override
            public void onStart() {
                UtilsLog.e(TAG, "开始上传");
            }

            @Override
            public void onSuccess(ResponseInfo<Object> objectResponseInfo) {
                UtilsLog.e(TAG, "上传成功");
                String result = (String) objectResponseInfo.result;
                try {
                    JSONObject json = new JSONObject(result);
                    String url = json.getString("url");
                    UtilsLog.e(TAG, "upyunUrl = " + url);
                    // Ordered mode removes the head of imagefileList only here, so a failed file
                    // stays at the head for uploadLeftByOrder to retry.
                    if(uploadWay == WAY_UPLOAD_BY_ORDER){
                        imageUrlList.add(upyunUrl + url);
                        imagefileList.remove(0);
                        UtilsLog.e(TAG, "第" + imageUrlList.size() + "张上传成功");
                        // 唤醒等待中的上传线程，继续下一张
                        synchronized (Upload2UpYunHelper.class){
                            UtilsLog.e(TAG, "线程唤醒，传下一张");
                            Upload2UpYunHelper.class.notify();
                        }

                        // Completion is counted against imgListSize. URLs kept from before a
                        // resume therefore count toward the total.
                        if(imageUrlList.size() == imgListSize){
                            String file_url = AppUtil.getListString(imageUrlList);
                            UtilsLog.e(TAG, "file_url = " + file_url);

                            // The folder of compressed copies is deleted only after the whole
                            // batch has succeeded.
                            FileUtil.deleSDFolder(new File(CoreConfig.IMAGE_COMPRESS));

                            if(listener != null){
                                listener.onUploadSuccess(file_url);
                            }
                        }
                    }else if(uploadWay == WAY_SINGLE){
                        if(listener != null){
                            listener.onUploadSuccess(upyunUrl + url);
                        }
                    }else if(uploadWay == WAY_UPLOAD_NO_ORDER){
                        // Unordered uploads finish in any order, so URLs are collected and joined
                        // in completion order, not input order.
                        imageUrlList.add(upyunUrl + url);
                        UtilsLog.e(TAG, "第" + imageUrlList.size() + "张上传成功");

                        if(listener != null){
                            // Progress here is per finished file. For example, 3 of 8 done gives
                            // (int)(300 / 8.0) = 37.
                            listener.onUploadProgress((int)(imageUrlList.size() * 100.0 / imgListSize));
                        }

                        if(imageUrlList.size() == imgListSize){
                            String file_url = AppUtil.getListString(imageUrlList);
                            UtilsLog.e(TAG, "file_url = " + file_url);

                            FileUtil.deleSDFolder(new File(CoreConfig.IMAGE_COMPRESS));

                            if(listener != null){
                                listener.onUploadSuccess(file_url);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e(TAG, "解析失败：" + e.getMessage());
                }
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                // Only upload-direction progress is reported, and only for ordered and single
                // modes.
                if (isUploading) {
                    UtilsLog.e(TAG, "上传中 " + current + "/" + total);
                    if(uploadWay == WAY_UPLOAD_BY_ORDER){
                        if(listener != null){
                            // Blends the current file's share with the files already finished. For
                            // example, with 2 of 4 done and 50 of 200 bytes of the third sent:
                            // (50*100/200 + 2*100) / 4 = (25 + 200) / 4 = 56.
                            listener.onUploadProgress((int) ((current * 100 / total + imageUrlList.size() * 100 ) / imgListSize));
                        }
                    }else if(uploadWay == WAY_SINGLE){
                        if(listener != null){
                            listener.onUploadProgress((int) ((current * 100 / total )));
                        }
                    }
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                UtilsLog.e(TAG, "上传失败：" + e.getMessage());
                if(uploadWay == WAY_UPLOAD_BY_ORDER){
                    if(listener != null){
                        listener.onUploadFailure(e.getMessage());
                    }
                }else if(uploadWay == WAY_SINGLE){
                    if(listener != null){
                        listener.onUploadFailure(e.getMessage());
                    }
                }else if(uploadWay == WAY_UPLOAD_NO_ORDER){
                    // The failed path, which is the compressed path that was sent, goes back into
                    // the queue under the class lock so uploadLeftNoOrder can retry it.
                    synchronized (Upload2UpYunHelper.class){
                        uploadList.add(fPath);
                    }
                    if(listener != null){
                        listener.onUploadFailure(e.getMessage());
                    }
                }
                // Any failure stops the whole batch: a waiting ordered thread is woken and told to
                // stop, and the pool is shut down.
                cancelUpload();
            }

            @Override
            public void onCancelled() {
                UtilsLog.e(TAG, "上传取消！！！ ");
            }
        });
	}

    /**
     * imgListSize is the batch total, imageUrlList collects finished URLs, imagefileList holds
     * pending ordered paths, and isLoop lets cancelUpload end the ordered loop.
     */
    int imgListSize;
    List<String> imageUrlList = new ArrayList<String>();
    List<String> imagefileList = new ArrayList<String>();
    boolean isLoop;

    public void uploadImagesByOrder(String fileListString){
        imageUrlList.clear();
        imagefileList.clear();
        uploadWay = WAY_UPLOAD_BY_ORDER;

        isLoop = true;
        // Paths are split on commas only, with no trimming.
        String[] imgArr = fileListString.split(",");
        for(int i = 0; i < imgArr.length; i++){
            imagefileList.add(imgArr[i]);
        }

        imgListSize = imagefileList.size();
        if (imgListSize == 0) {
            Log.e(TAG, "size = 0");
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Each pass reads the head instead of index i, because onSuccess removes the
                    // head after each upload.
                    for (int i = 0; i < imgListSize; i++) {
                        String url = imagefileList.get(0);

                        // 获取压缩后的图片路径
                        url = BitmapUtil.getCompressImagePath(url);

                        UtilsLog.e(TAG, "开始上传第" + (i + 1) + "张");
                        // 持锁发起上传再等待，结果回调要等本线程进入wait后才能唤醒它
                        synchronized (Upload2UpYunHelper.class) {
                            uploadSingleFile(url);
                            try {
                                UtilsLog.e(TAG, "线程阻塞");
                                Upload2UpYunHelper.class.wait();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }

                        // After a wake-up from cancelUpload, isLoop is false, so the loop ends
                        // with the unfinished file still at the head.
                        if(!isLoop){
                            break;
                        }
                    }
                }
            }).start();
        }
    }

    /**
     * Resumes an ordered batch with whatever imagefileList still holds. imgListSize and the
     * earlier URLs are kept, so progress and completion still cover the original batch.
     */
    public void uploadLeftByOrder(){
        uploadWay = WAY_UPLOAD_BY_ORDER;
        isLoop = true;

        // The loop count is fixed here; each finished upload removes one head entry, so the loop
        // walks the remaining list once.
        final int size = imagefileList.size();
        if (size == 0) {
            Log.e(TAG, "size = 0");
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < size; i++) {
                        String url = imagefileList.get(0);

                        // 获取压缩后的图片路径
                        url = BitmapUtil.getCompressImagePath(url);

                        UtilsLog.e(TAG, "开始上传第" + (i + 1) + "张");
                        // 持锁发起上传再等待，结果回调要等本线程进入wait后才能唤醒它
                        synchronized (Upload2UpYunHelper.class) {
                            uploadSingleFile(url);
                            try {
                                UtilsLog.e(TAG, "线程阻塞");
                                Upload2UpYunHelper.class.wait();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }

                        if(!isLoop){
                            break;
                        }
                    }
                }
            }).start();
        }
    }

    public void uploadImagesNoOrder(String fileListString){
        imageUrlList.clear();
        // Resets the shared queue and results; imagefileList is not used in this mode.
        uploadList.clear();
        uploadWay = WAY_UPLOAD_NO_ORDER;

        String[] imgArr = fileListString.split(",");
        if (imgArr.length == 0 ) {
            Log.e(TAG, "size = 0");
        } else {
            imgListSize = imgArr.length;
            for(int i = 0; i < imgListSize; i++){
                uploadList.add(imgArr[i]);
            }

            // A pool shut down by cancelUpload cannot accept tasks, so a new one is created.
            if (pool == null || pool.isShutdown()) {
                pool = Executors.newFixedThreadPool(8);
            }
            for (int i = 0; i < imgListSize; i++) {
                UtilsLog.e(TAG, "execute i = " + i );

                // The same Runnable is submitted once per file, and each run takes one path from
                // the shared queue.
                pool.execute(uploadTask);
            }
        }
    }

    public void uploadLeftNoOrder(){
        uploadWay = WAY_UPLOAD_NO_ORDER;

        // 失败后线程池已被关闭，重新创建
        if (pool == null || pool.isShutdown()) {
            pool = Executors.newFixedThreadPool(8);
        }

        // Only paths still queued, including those put back after failures, are submitted.
        // imageUrlList and imgListSize are kept, so completion fires at the original total.
        int size = uploadList.size();
        for (int i = 0; i < size; i++) {
            UtilsLog.e(TAG, "execute i = " + i );

            pool.execute(uploadTask);
        }
    }

    ExecutorService pool;
    ArrayList<String> uploadList = new ArrayList<String>();
    /**
     * Shared by every pool worker. Removing under the class lock gives each path to exactly one
     * task, and a task that finds the queue empty does nothing.
     */
    Runnable uploadTask = new Runnable() {
        @Override
        public void run() {
            UtilsLog.e(TAG, "current thread:" + Thread.currentThread());

            String url = null;
            synchronized (Upload2UpYunHelper.class){
                if(uploadList.size() > 0){
                    UtilsLog.e(TAG, "uploadList size = " + uploadList.size());

                    url = uploadList.remove(0);

                    UtilsLog.e(TAG, "get uploadList at 0:" + url);
                }
            }

            if(url != null){
                // 获取压缩后的图片路径
                url = BitmapUtil.getCompressImagePath(url);

                uploadSingleFile(url);
            }
        }
    };

	/**
	 * Builds the key "/<year>/<month>/<day>/" plus the MD5 of a SecureRandom long plus the file
	 * name without its first six characters, so "photo_cat.jpg" ends in "<md5>cat.jpg". The month
	 * gets +1 because Calendar months start at zero, and no zero padding is added. A name of six
	 * characters or fewer adds nothing after the hash.
	 */
	private String getSaveKey(String fPath) {
        File file = new File(fPath);
		Calendar c = Calendar.getInstance();
        Random r = new SecureRandom();
        String SAVE_KEY = "/"+c.get(Calendar.YEAR)+"/"+(c.get(Calendar.MONTH)+1)+"/"+c.get(Calendar.DAY_OF_MONTH)+"/"
                +AppUtil.Md5(""+r.nextLong())+file.getName().substring(Math.min(6, file.getName().length()));
        return SAVE_KEY;
	}

	/**
	 * The body carries the policy built from the key, expiration and bucket; a signature over
	 * policy + "&" + apiKey; and the file itself.
	 */
	public RequestParams getRequestParams(String fPath) {
        RequestParams requestParams = new RequestParams();
        File file = new File(fPath);
        String SAVE_KEY = getSaveKey(fPath);

        String policy = null;
        try {
            policy = UpYunUtils.makePolicy(SAVE_KEY, expiration, bucket);
        } catch (UpYunException e) {
            // The exception is only printed; the params are still built and returned.
            e.printStackTrace();
        }
        String signature = UpYunUtils.signature(policy+"&"+apiKey);

        requestParams.addBodyParameter("policy", policy);
        requestParams.addBodyParameter("signature", signature);
        requestParams.addBodyParameter("file", file);

        return requestParams;
	}
	
	public void cancelUpload(){
		// Holding the class lock lets the notify wake an ordered thread blocked in wait. Setting
		// isLoop to false makes that thread leave its loop. shutdownNow drops queued unordered
		// tasks and interrupts running ones.
		synchronized (Upload2UpYunHelper.class) {
            Log.e(TAG, "线程唤醒,销毁");
			Upload2UpYunHelper.class.notify();
            isLoop = false;

            if(pool != null){
                pool.shutdownNow();
            }
		}
	}
}
