/*
 * A static stopwatch shared by the record screen. Callers add elapsed milliseconds with timerPlus
 * while isRunning is true, and stop and reset are separate so a stopped total can still be read.
 * For example, 3456 ms gives getTimer 345 and getDuration "3秒", and isSafe is true from 3000 ms.
 */
package com.valvivo.core.audio.record;

public class TimerUtil {

	private static long timer;//录制时间  毫秒为单位
	
	private static boolean isRunning;//是否正在计时
	
	private TimerUtil(){};//禁止new
	
	public static void start() {
		isRunning = true;
	}

	public static void timerPlus(long timer) {
		TimerUtil.timer += timer;
	}
	
	public static void stop() {
		isRunning = false;
	}
	
	public static void reset(){
		timer = 0;
	}
	
	/**
	 * @return 是否正在计时中
	 */
	public static boolean isRunning() {
		return isRunning;
	}
	
	/**
	 * @return 返回当前计时 以秒显示
	 */
	public static String getDuration(){
		int t = getTimer();
		int num1 = t/100;
		return num1+"秒";
	}
	/**
	 * @return Timer 10毫秒为单位
	 */
	public static int getTimer() {
		return (int) (timer/10);
	}
	
	/**
	 * @return 是否已录制至少3秒
	 */
	public static boolean isSafe() {
		return !(timer<3000);
	}
	
	/**
	 * @param time 毫秒为单位
	 * @return 3 ' 19 
	 */
	public static String getFormatDuration(int time){
		int t = time/10;
		int num1 = t/100;
		int num3 = t%10;
		int num2 = ((t%100)-t%10)/10;
		// Tracing 3456 ms: t is 345, num1 is 3, num2 is (45 − 5) / 10 = 4 and num3 is 5, giving "3
		// ' 45".
		return num1+" ' "+num2+num3;
	}
	
}
