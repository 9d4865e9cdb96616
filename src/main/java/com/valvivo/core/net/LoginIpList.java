/*
 * Keeps an ordered list of login server base URLs and uses it for failover. The list starts with
 * four defaults and is replaced by a JSON array read from root_dir/app_name/tmp/login_ips. Call
 * getAppName before constructing, because the constructor's file read depends on root_dir and
 * app_name. getSuccUrl and getNextUrl match a request URL against the list by substring: one
 * records the working base, the other builds the same path on the next base. fromWeb uses the
 * static last_succ_url to fetch a fresh list, and on success replaces the list and persists it
 * with toFile.
 */
package com.valvivo.core.net;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class LoginIpList {
	
	static String app_name = "demoapp";
	//服务器列表文件的根目录：getAppName之后为应用私有目录，其它应用不能改写
	static String root_dir = Environment.getExternalStorageDirectory().getAbsolutePath();
	
	/**
	 * A null context leaves both defaults. If the label lookup throws, root_dir has already moved
	 * to the internal files dir but app_name keeps its previous value.
	 */
	public static void getAppName(Context context)
	{
		if( null != context )
		{
			root_dir = context.getFilesDir().getAbsolutePath();
			try
			{
				PackageManager packageManager = context.getPackageManager();
				PackageInfo packageInfo = packageManager.getPackageInfo(
						context.getPackageName(), 0);
				int labelRes = packageInfo.applicationInfo.labelRes;
				String name = context.getResources().getString(labelRes);
				app_name = name;
			}
			catch( Exception ex )
			{
				
			}
		}
	}
	
	/**
	 * Order matters: getFirstUrl returns index 0 and getNextUrl moves to the following index, so
	 * the list is the failover sequence.
	 */
	public ArrayList<String> list_ips = new ArrayList<String>();
	
	/**
	 * Defaults are added before fromFile, so they remain when the file is missing, empty or
	 * unparsable; fromFile replaces them only with a non-empty list.
	 */
	public LoginIpList()
	{
		list_ips.add("http://203.0.113.10:805/");
		list_ips.add("http://203.0.113.11:805/");
		list_ips.add("http://login-one.example/");
		list_ips.add("http://login-two.example/");
		fromFile();
	}
	
	/**
	 * Static, so it is shared by all instances; getSuccUrl sets it, and fromWeb does nothing while
	 * it is null.
	 */
	public static String last_succ_url = null;
	
	
	/**
	 * Creates the directory even when only reading. Any read or parse error is logged and the
	 * current list is kept.
	 */
	public void fromFile()
	{
		String dir = root_dir;
        dir = dir + File.separator + app_name+"/tmp";
        File dir_f = new File(dir);
        if( dir_f.exists() == false )
        {
            dir_f.mkdirs();
        }
        
		String full_file = dir + File.separator + "login_ips";
		
		try{
			File fi = new File( full_file );
			if( fi.exists() == true )
			{
				FileInputStream in = new FileInputStream( full_file );
				int len = in.available();
	            byte[] buffer = new byte[len];
	            in.read(buffer);
	            in.close();
	            String str = new String(buffer,"UTF-8");
	            if(str != null && str.length() != 0)
	            {
	                Gson gson = new Gson();
	                Type type = new TypeToken<ArrayList<String>>() {}.getType();
	                ArrayList<String> list = gson.fromJson(str, type);
	                if( null != list && list.size() != 0 )
	                {
	                	this.list_ips = list;
	                }
	            }
			}
		}
		catch( Exception ex )
		{

			Log.d("back_upload", "task from file fail: "+ex.getLocalizedMessage());
		}
	}
	
	/**
	 * Writes to the same path fromFile reads, overwriting it; a null or empty list writes nothing,
	 * so the file keeps the last non-empty list. Failures are printed, not thrown.
	 */
	public void toFile()
	{
		if( null != this.list_ips && this.list_ips.size() != 0 )
		{
			String dir = root_dir;
	        dir = dir + File.separator + app_name+"/tmp";
	        File dir_f = new File(dir);
	        if( dir_f.exists() == false )
	        {
	            dir_f.mkdirs();
	        }
	        
			String full_file = dir + File.separator + "login_ips";
			
			Gson gson = new Gson();
			String json = gson.toJson(this.list_ips);
			BufferedOutputStream buffOut = null;
			try
			{
				
				byte[] data = json.getBytes("UTF-8");
				buffOut = new BufferedOutputStream( new FileOutputStream( new File( full_file )));
			    buffOut.write( data );
			    buffOut.flush();
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
			finally
			{
				// If encoding or opening failed, buffOut is still null and the resulting exception
				// is caught just below.
				try
				{
					buffOut.close();
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
				}
			}
		}
	}
	
	
	public String getFirstUrl()
	{
		String ret = null;
		if( this.list_ips == null || this.list_ips.size() == 0 ){
			
		}
		else{
			ret = this.list_ips.get(0);
		}
		return ret;
	}
	
	public String getSuccUrl(String url)
	{
		String ret = null;
		if( url == null || url.length() == 0 ){
			
		}
		else{
			for( int i = 0; i < this.list_ips.size(); i++ )
			{
				String eurl = this.list_ips.get(i);
				if( url.contains(eurl) == true ){
					ret = eurl;
					last_succ_url = ret;
					break;
				}
			}
		}
		return ret;
	}
	
	public String getNextUrl(String url){
		String ret = null;
		if( url == null || url.length() == 0 ){
			
		}
		else{
			int index = -1;
			String path = "";
			for( int i = 0; i < this.list_ips.size(); i++ )
			{
				String eurl = this.list_ips.get(i);
				if( url.contains(eurl) == true ){
					index = i;
					path = url.replace(eurl, "");
					break;
				}
			}
			
			if( index != -1 ){
				index++;
				if( index < this.list_ips.size() ){
					ret = this.list_ips.get(index)+path;
				}
			}
		}
		return ret;
	}

	public void fromWeb( Context context ) {
		if( last_succ_url != null ){
			String requestUrl = last_succ_url + "/pub/ieepMainUrlGetlist";
			AppServer server = AppServer.getInstance(context);
			server.sendLiteHttpGetRequestString(requestUrl, 
					new OnSendRequestListener() {
						@Override
						public void onSendRequest(int stateCode, String message,
								String json) {
							// Only state code 0 is handled. The body must be an object whose
							// "result" array holds objects with "main_url". Any parse or cast
							// failure is logged and the old list is kept.
							if (stateCode == 0) {
								Gson gson = new Gson();
				            	ArrayList<String> array_ips = new ArrayList();
				            	try{
				            		Type type = new TypeToken<HashMap<String, Object>>() {}.getType();
				            		HashMap<String, Object> dict = gson.fromJson(json, type);
				            		ArrayList<Object> array = (ArrayList<Object>)dict.get("result");
				            		Iterator<Object> iterator = array.iterator();
				            		while(iterator.hasNext())
				            		{
				            			LinkedTreeMap<String, String> di = (LinkedTreeMap<String, String>) iterator.next();
				            			String ip = di.get("main_url");
				            			ip = ip.trim();
				            			ip = ip + "/";
				            			array_ips.add(ip);
				            		}
				            		// The list is replaced only after the whole loop succeeds, so
				            		// a partial parse never replaces it.
				            		if( array_ips.size() > 0 )
				            		{
				            			LoginIpList.this.list_ips = array_ips;
				            			toFile();
				            		}
				            	}
				            	catch(Exception ex)
				            	{
				            		Log.e("ex", ex.getLocalizedMessage());
				            	}
							}
						}
					});
		}
	}
}
