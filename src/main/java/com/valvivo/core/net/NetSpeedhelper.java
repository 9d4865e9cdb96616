/*
 * Samples received traffic once a second on a Timer thread and posts the rate to the caller's
 * Handler as a "kb/s" string. catchNetSpeed starts sampling and stopNetSpeed cancels it. The
 * previous sample lives in static fields, so it is shared by all instances.
 */
package com.valvivo.core.net;

import android.content.Context;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.Message;

import com.valvivo.core.log.UtilsLog;

import java.util.Timer;
import java.util.TimerTask;

public class NetSpeedhelper {
	
	private static final String TAG = "NetSpeedhelper";
	private static long lastTotalRxBytes = 0;
	
	private static long lastTimeStamp = 0;
	
	 
	private Timer timer;
	
	/**
	 * Set as msg.what on every posted sample, so the handler can tell these messages apart.
	 */
	public static final int NETSPEED_CATCH = 0x111111;
	
	public void catchNetSpeed(Context context,Handler handler){
		
		timerTask = new MyTimerTask(context,handler);
		timer = new Timer();
		timer.schedule(timerTask, 10, 1000);
		
	}
	
 
	private MyTimerTask timerTask;
 
	class MyTimerTask extends TimerTask{
		
		private Context context;
		private Handler handler;
		public MyTimerTask(Context context,Handler handler) {
			this.context = context;
			this.handler = handler;
		}
 
		@Override
		public void run() {
			long nowTotalRxBytes = getTotalRxBytes(context);
			long nowTimeStamp = System.currentTimeMillis();
			
			UtilsLog.e(TAG, "lastTimeStamp = " + lastTimeStamp + ",nowTimeStamp = " + nowTimeStamp);
			UtilsLog.e(TAG, "lastTotalRxBytes = " + lastTotalRxBytes + ",nowTotalRxBytes = " + nowTotalRxBytes);
			
			// KB delta × 1000 / elapsed ms gives KB per second; for example, 50 KB over 1000 ms
			// gives 50. Equal timestamps divide by the timestamp itself instead of zero.
			long speed = ((nowTotalRxBytes - lastTotalRxBytes) * 1000 / (nowTimeStamp == lastTimeStamp ? nowTimeStamp : (nowTimeStamp - lastTimeStamp)));
			
			Message msg = handler.obtainMessage();
			msg.what = NETSPEED_CATCH;
			msg.obj = speed + "kb/s";
			handler.sendMessage(msg);
			
			lastTimeStamp = nowTimeStamp;
			lastTotalRxBytes = nowTotalRxBytes;
 
		}
	}
	
	    /**
	     * Returns the device-wide received total in whole KB, or 0 when per-uid stats are
	     * unsupported.
	     */
	    private static long getTotalRxBytes(Context context) {
		
		return TrafficStats.getUidRxBytes(context.getApplicationInfo().uid) == TrafficStats.UNSUPPORTED ? 0
				: (TrafficStats.getTotalRxBytes() / 1024);
	}
	 
	 /**
	  * Each of the two fields is cancelled only if set, so it can be called when sampling is not
	  * running.
	  */
	 public void stopNetSpeed(){
		 UtilsLog.e(TAG, "stopNetSpeed");
		 if(timerTask != null){
			 timerTask.cancel();
			 timerTask = null;
		 }
		 if(timer != null){
			 timer.cancel();
			 timer = null;
		 }
		 
	 }
	 
}
