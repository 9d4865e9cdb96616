package com.valvivo.core.audio.record;

/**
 * 语音录入参数传递
 */
public class AudioRecordHelper {
	/**
	 * 音频地址  参数
	 */
	public static final String AUDIO_PATH = "audio_path";
	
	/**
	 * 音频时长   参数
	 */
	public static final String AUDIO_DURATION = "audio_duration";
}
