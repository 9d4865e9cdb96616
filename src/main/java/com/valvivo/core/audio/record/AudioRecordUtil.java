/*
 * A shared singleton that records microphone audio as AAC ADTS into temporary files under
 * CoreConfig.AUDIO_RECORD and keeps the paths of finished segments in a static list. A caller runs
 * recordAudio, polls getVolumn, then calls stopRecord, which adds the segment's path to the list.
 * getAudioMerged concatenates those segments into one timestamped file, deleteRecord deletes them,
 * and exitRecord forgets them. releseResource drops the instance, so the next getInstance builds a
 * new one and re-checks the directory.
 */
package com.valvivo.core.audio.record;

import android.media.MediaPlayer;
import android.media.MediaRecorder;

import com.valvivo.core.CoreConfig;
import com.valvivo.core.log.UtilsLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 录音采集帮助类
 */
public class AudioRecordUtil {

	private static final String TAG = "AudioRecordUtil";//日志
	
	//采样频率(以赫兹表示)
	private static int SAMPLE_RATE_IN_HZ = 8000;
	
	//音量等级 默认范围0-10 可调整
	private static final int LEVEL = 10;
	
	private static File AUDIO_PATH;//语音根目录
	
	/**
	 * This list is static and shared by every caller; initRecorder creates it lazily and
	 * exitRecord sets it to null.
	 */
	private static List<String> audioList;//音频列表
	
	private MediaRecorder mRecorder;//媒体音频采集类
	
	private MediaPlayer mPlayer;//播放器
	
	private File myRecAudioFile;//临时录制声音文件
	
	private static AudioRecordUtil audioUtil;//录制声音工具类
	
	private boolean isLoop;//是否循环读取音频数据状态
	
	private Thread thread;//存储数据的线程
	
	private boolean mIsRecording;//正在录制中状态
	
	private boolean mIsPlaying;//正在播放声音
	
	//实例化音频工具类
	public static AudioRecordUtil getInstance(){
		// The record directory is created only here, when the instance is first built.
		if (audioUtil == null) {
			audioUtil = new AudioRecordUtil();
			AUDIO_PATH = new File(CoreConfig.AUDIO_RECORD);
			if (!AUDIO_PATH.exists()) {
				AUDIO_PATH.mkdirs();
			};
		}
		return audioUtil;
	}
	
	/**
	 * 录制一段音频
	 */
	public void recordAudio(){
		// Each call makes a new temporary file and a new recorder, so every recordAudio and
		// stopRecord pair yields one segment.
		initRecorder();
		try {
			// A failed prepare is only logged; start is still called afterwards.
			mRecorder.prepare();
		} catch (IOException e) {
			e.printStackTrace();
			UtilsLog.e(TAG, e.getMessage());
		}
		mRecorder.start();//录制开始
		mIsRecording = true;
		UtilsLog.e(TAG, "record start");
	}
	
	/**
	 * 初始化音频录制器
	 */
	private void initRecorder(){
		if (audioList == null) {
			audioList = new ArrayList<String>();
		}
		try {
			// createTempFile adds a generated part to the name, so successive segments do not
			// overwrite each other.
			myRecAudioFile = File.createTempFile("textAudio", ".aac", AUDIO_PATH);
			mRecorder = new MediaRecorder();
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);//设置音频采集来源 
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);// 设置输出格式：ADTS流，各段可直接拼接
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);//设置编码方式
			mRecorder.setOutputFile(myRecAudioFile.getAbsolutePath());//设置输出路径
		} catch (IOException e) {
			e.printStackTrace();
			UtilsLog.e(TAG, e.getMessage());
		}
	}
	
	/**
	 * 得到声音等级
	 */
	public  int getVolumn(){
        if (mRecorder != null && mIsRecording) {
               // Android returns the peak amplitude since the previous call, so each poll covers
               // only the interval since the last one. Scaling example: 3277 × 10 / 32768 gives 1.
               int vou = mRecorder.getMaxAmplitude();   //振幅范围是 0 到 32767  
               if (vou != 0)
                     return (vou* LEVEL / 32768);
               else
                     return 0;
        }
        else
        	return 0;   // 如果mMediaRecorder为null 或者 没有开始录音，则振幅为 0 
    }
	
	
	/**
	 * 停止录制  进行资源的释放
	 */
	public void stopRecord(){
		if (mRecorder != null) {
			// The path is added before stop so the catch can take it back out. A stop that throws
			// discards the segment and deletes its file.
			audioList.add(myRecAudioFile.getAbsolutePath());
			try {
				mRecorder.stop();
			} catch (RuntimeException e) {
				//刚开始就停止时还没有录到数据，stop会抛异常，这一段丢弃
				UtilsLog.e(TAG, "record stop fail," + e.getMessage());
				audioList.remove(myRecAudioFile.getAbsolutePath());
				myRecAudioFile.delete();
			}
			// The recorder is released whether or not stop succeeded, and the field is cleared so
			// getVolumn and stopRecord see no active recording.
			mRecorder.release();
			mRecorder = null;
			mIsRecording = false;
		}
	}
	
	/**
	 * 退出释放资源
	 */
	public void exitRecord(){
		if (mRecorder != null) {
			mRecorder.stop();
			mRecorder.release();
			mRecorder = null;
			mIsRecording = false;
		}
		// Only the path list is dropped here; the segment files stay on disk.
		if (audioList != null) {
			audioList.clear();
			audioList = null;
		}
	}
	
	/**
	 * 删除已录制的各段音频（重新录制）
	 */
	public void deleteRecord(){
		// Each listed segment file is deleted, then the list is emptied so a later merge includes
		// only new takes.
		if (audioList != null) {
			for (String audio : audioList) {
				new File(audio).delete();
			}
			audioList.clear();
		}
	}
	
	public void clearCache(){
		// This deletes every file in the record directory, including earlier merged outputs.
		String[] audioList = AUDIO_PATH.list();
		for (String audio : audioList) {
			File f = new File(AUDIO_PATH+"/"+audio);
			f.delete();
		}
	}
	
	//将录制的各段音频合并成一个文件
 	public String getAudioMerged(){
		// The output name is the current time in milliseconds with an .aac extension, written to
		// the same directory as the segments.
		File finalAudio = new File(AUDIO_PATH,System.currentTimeMillis()+".aac");
		FileOutputStream fos = null;
		
		try {
			finalAudio.createNewFile();
			fos = new FileOutputStream(finalAudio);
			File temp = null;
			byte[] myByte = null;
			// Segments are appended in the order they were recorded, and each temporary file is
			// deleted once it has been copied.
			for (int i = 0; i < audioList.size(); i++) {
				temp = new File(audioList.get(i));
				FileInputStream fis = new FileInputStream(temp);
				myByte = new byte[fis.available()];//新建缓冲区
				if (i == 0) {
					while ((fis.read(myByte)) != -1) {
						fos.write(myByte, 0, myByte.length);
					}
				}else {
					//ADTS没有文件头，每帧自带帧头，后面各段整段接上
					while ((fis.read(myByte)) != -1) {
						fos.write(myByte, 0, myByte.length);
					}
				}
				
				fos.flush();
				fis.close();
				//删除自己
				temp.delete();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			if (fos != null) {
				//关闭读写的数据流
				try {
					fos.close();
				} catch (IOException e) {
				}
				fos = null;
			}
		}
		// The list is emptied after every merge, so the merged segments cannot be appended again.
		audioList.clear();
		return finalAudio.getAbsolutePath();
	}
	
	/**
	 * 退出释放资源
	 */
	public void releseResource(){
		// Setting audioUtil to null makes the next getInstance build a fresh instance and recreate
		// the directory.
		exitRecord();
		AUDIO_PATH = null;
		mPlayer = null;
		audioUtil = null;
		myRecAudioFile = null;
		thread = null;
	}
	
	
}
