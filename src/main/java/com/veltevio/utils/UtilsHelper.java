/*
 * Gathers device, network, storage and app facts for a Cocos2d-x game, passes some of them to
 * native code, and shows toasts and blocking dialogs. The constructor stores the Context and a
 * Handler bound to the constructing thread in static fields, and the static methods read those
 * fields later. So an instance must be constructed before any static method that uses mContext or
 * mHandler. makeToast, checkEmulator and checkSDCard never show UI themselves; they post a Bundle
 * or an AlertDialog.Builder to that Handler, and handleMessage shows it.
 */
package com.veltevio.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.veltevio.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxHelper;

@SuppressLint({ "DefaultLocale", "HandlerLeak" })
public class UtilsHelper
{
	// Values for Message.what; handleMessage switches on them and ignores any other value.
	public static final int MSG_TYPE_SHOW_DIALOG = 1;
	public static final int MSG_TYPE_MAKE_TOAST   = 2;
	
	/**
	 * 网络类型
	 *
	 */
	public enum NetworkType {
		/**
		 * Order matters because getNetworkType returns the ordinal: unavailable 0, WIFI 1, 2G 2,
		 * 3G 3.
		 */
		kNetworkTypeUnavailable ,
		kNetworkTypeWIFI,
		kNetworkType2G,
		kNetworkType3G,	
	}
	
	/**
	 * 运营商信息
	 *
	 */
	public enum SIMOperator {
		/**
		 * Result of getSIMOperator, chosen from the SIM operator code string.
		 */
		kSIMOperatorUndefined,	//未知
		kSIMOperatorNoSim,		//无SIM卡
		kSIMOperatorCMCC,		//中国移动
		kSIMOperatorChinaNet,	//中国电信
		kSIMOperatorUnicom,		//中国联通
	}
	
	
	// Preferences file and key under which getUid keeps its generated id, so the same id is reused
	// across runs.
	private final String AUC_PREFERENCE = "AUC";
	private final String PREF_EMULATOR_DEVICE_ID = "device_ID";
	
	// Static and overwritten by every constructor call, so the most recently built instance's
	// context is the one all static methods use.
	private static Context mContext = null;
	private static Handler mHandler = null;
	
	// Process names that checkEmulator compares against running processes; the constructor
	// replaces the list each time an instance is built.
	protected static List<String> blackList = null;


	// Cache for getUid; once non-null it is returned without querying the system again.
	private String mDeviceId = null;
	
	public UtilsHelper(Context context)
	{
		mContext = context;
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_TYPE_MAKE_TOAST:
					// obj must be the Bundle built by makeToast, with "text" and "duration" keys.
					Bundle bundle = (Bundle)msg.obj;
					String text = bundle.getString("text");
					int duration = bundle.getInt("duration");
					Toast.makeText(mContext, text, duration).show();	
					break;	
				case MSG_TYPE_SHOW_DIALOG:
					// obj must be an AlertDialog.Builder; show() runs on the Handler's thread.
					AlertDialog.Builder builder = (AlertDialog.Builder)msg.obj;
					builder.show();
					break;
				}
		    }
		};
		
		blackList = new ArrayList<String>();
		blackList.add("com.bluestacks.home");
		blackList.add("com.bluestacks.bstfolder");
		blackList.add("com.bluestacks.appmart");
		blackList.add("com.bluestacks.BstCommandProcessor");
	}
	
	/**
	 * 初始化Native
	 */
	public void initNative()
	{
		// 设置设备型号
		nativeSetDeviceModel(getDeviceModel());
		// 设置设备唯一标识
		nativeSetDeviceID(getUid());
		// 设置品牌与系统版本
		nativeSetBrand(getBrand());

		// Logs the NetworkType ordinal, not its name.
		Log.d("cocos2d-x debug","UtilsHelper.getNetworkType() = " + getNetworkType());
	}
	
	
	/**
	 * 设置该设备型号的标识
	 */
	public static native void nativeSetDeviceModel(String deviceModel);
	
	/**
	 * 设置该设备的唯一标识
	 */
	public static native void nativeSetDeviceID(String deviceID);
	
	/**
	 * 设置设备品牌
	 */
	public static native void nativeSetBrand(String deviceBrand);
	
	/**
	 * 检测Native代码所用的arm指令集
	 */
	public static native boolean nativeCheckARM();
	
	/**
	 * 获取设备型号.
	 * 
	 */
	public String getDeviceModel()
	{
		// Manufacturer and model joined by '#', as passed to nativeSetDeviceModel.
		return android.os.Build.MANUFACTURER+"#"+android.os.Build.MODEL;
	}
	
	/**
	 * 设备品牌与系统版本
	 */
	public String getBrand()
	{
		// Brand and OS release joined by '#'.
		return android.os.Build.BRAND + "#" + android.os.Build.VERSION.RELEASE;
	}
	
	/**
	 * 获取本机的唯一标识.
	 * 
	 */
	public String getUid() 
	{
		if (mDeviceId != null) {
			return mDeviceId;
		}
		
		try { 
			TelephonyManager telMgr = (TelephonyManager) mContext 
					.getSystemService(Context.TELEPHONY_SERVICE); 
			if (telMgr != null) {
				mDeviceId = telMgr.getDeviceId(); 
			}
			boolean emulator = false;
			// The do/while(false) lets each check break out early; toLowerCase is reached only
			// when the telephony id is non-null, non-empty and neither of the listed literal
			// values.
			do {
				if (mDeviceId == null) {
					emulator = true;
					break;
				}
				if (mDeviceId.length() == 0) {
					emulator = true;
					break;
				}
				if (mDeviceId.equals("000000000000000")) {
					emulator = true;
					break;
				}
				if (mDeviceId.equals("0")) {
					emulator = true;
					break;
				}
				
				mDeviceId = mDeviceId.toLowerCase();
			} while (false);
			
			// Fallback to Build.SERIAL on API level 9 and above, which also rejects "unknown";
			// emulator is cleared only if the serial passes every check. Below API 9 the generated
			// id is always used.
			if (emulator) {
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
					mDeviceId = android.os.Build.SERIAL;
					emulator = true;
					do {
						if (mDeviceId == null) {
							break;
						}
						if (mDeviceId.length() == 0) {
							break;
						}
						if (mDeviceId.equals("000000000000000")) {
							break;
						}
						if (mDeviceId.equals("0")) {
							break;
						}
						if (mDeviceId.equals("unknown")) {
							break;
						}
						
						mDeviceId = mDeviceId.toLowerCase();
						emulator = false;
					} while (false);
				}		
			}
			// Builds "EMULATOR" plus 32 characters picked from str at indexes 0 to 29, then
			// lowercases the whole string, so a stored id starts with "emulator". A previously
			// saved non-empty id is reused instead.
			if (emulator) {
				// 无有效硬件标识时, 生成随机标识并保存
				SharedPreferences settings = mContext.getSharedPreferences(AUC_PREFERENCE, Context.MODE_PRIVATE);
				StringBuffer buff = new StringBuffer();
				buff.append("EMULATOR");
				String deviceId = settings.getString(PREF_EMULATOR_DEVICE_ID, null);
				if (deviceId == null || deviceId.equals("")) {
					String str = "1234567890abcdefghijklmnopqrstuvw";
					for (int index = 0; index < 32; ++index) {
						int rand = (int) (Math.random() * 100);
						rand = rand % 30;
						buff.append(str.charAt(rand));
					}
					mDeviceId = buff.toString().toLowerCase();
					SharedPreferences.Editor editor = settings.edit();
					editor.putString(PREF_EMULATOR_DEVICE_ID, mDeviceId);
					editor.commit();
				}
				else {
					mDeviceId = deviceId;
				}
			}
		}
		catch (Exception e) {
			// On any exception the cache stays null, so the next call tries the whole lookup
			// again.
			e.printStackTrace(); 
			mDeviceId = null;
		} 
		
		return mDeviceId; 
	}
	
	/**
	 * 获取硬件MAC地址.
	 * 
	 */
	public String getMACAddress(Context ctx) {
		// Returns whatever the current Wi-Fi connection info reports, using the given context
		// rather than mContext.
		WifiManager wifi = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);  
	    WifiInfo info = wifi.getConnectionInfo();  
	    return info.getMacAddress();
	}
	    
	/**
	 * 获取设备运营商.
	 * 
	 */
	public SIMOperator getSIMOperator(Context ctx) 
	{
		String operator = ((TelephonyManager)  ctx.getSystemService(Context.TELEPHONY_SERVICE)).getSimOperator();
			
		// Null or empty means no SIM; each listed code maps to one enum constant, and any unlisted
		// code gives kSIMOperatorUndefined.
		if (operator == null || operator.equals("")) {
			return SIMOperator.kSIMOperatorNoSim;
		}
		if (operator.equals("46001")) {
	        return SIMOperator.kSIMOperatorUnicom;
		}
		else if (operator.equals("46000") || operator.equals("46002") || operator.equals("46007")) {
	        return SIMOperator.kSIMOperatorCMCC;
		}
		else if (operator.equals("46003")) {
	        return SIMOperator.kSIMOperatorChinaNet;
		}
		else {
			return SIMOperator.kSIMOperatorUndefined;
		}
	}
	
	/**
	 * 网络是否可用.
	 * 
	 */
	public static boolean isNetworkAvailable() {
		// Stays false when there is no connectivity service, no active network, a network that is
		// not connected, or an exception.
		boolean connected = false;
		try {
			ConnectivityManager connectivity = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);		
		    if (connectivity == null) {		    	
		    	return false;
		    }
		    NetworkInfo activeNetwork = connectivity.getActiveNetworkInfo();
		    if (activeNetwork != null && activeNetwork.isConnected()) {
		    	if (activeNetwork.getState() == NetworkInfo.State.CONNECTED) {
		    		connected = true;
		    	}
		    }
		    
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	    
	    return connected;
	}
	
	/**
	 * 获取网络类型.
	 * 
	 */
	public static int getNetworkType() 
	{
		NetworkType type = NetworkType.kNetworkTypeUnavailable;
		
		if (isNetworkAvailable()) {
			
			ConnectivityManager connectMgr = (ConnectivityManager) mContext
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetInfo = connectMgr.getActiveNetworkInfo();
			
			// Wi-Fi is tested first. Then an EDGE, GPRS or CDMA subtype counts as 2G, and any
			// other mobile network counts as 3G. Other connected types, such as Ethernet, stay
			// kNetworkTypeUnavailable.
			if ((activeNetInfo != null) && (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI)) {
				type = NetworkType.kNetworkTypeWIFI;
			} 
			else if((activeNetInfo != null) && 
					(activeNetInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_EDGE ||
					activeNetInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_GPRS ||	
					activeNetInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_CDMA)){
				type = NetworkType.kNetworkType2G;
			}
			else if((activeNetInfo != null) && (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE)) {
				type = NetworkType.kNetworkType3G;
			}
			
		}
		
		return type.ordinal();
	}
	
	/**
	 * 取得字符串的Md5字符串
	 */
	public String getMd5String(String str)
	{
		MessageDigest messageDigest = null;
		try 
		{
			// Any failure, including a null str throwing inside the try, returns "".
			messageDigest = MessageDigest.getInstance("MD5");
			messageDigest.reset();
			messageDigest.update(str.getBytes("UTF-8"));
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			return "";
		}
		
		byte[] byteArray = messageDigest.digest();
		
		StringBuffer md5StrBuff = new StringBuffer();
		for (int i = 0; i < byteArray.length; i++) 
		{
			// Pads single-digit hex values, so byte 0x0A becomes "0a" rather than "a". A 16-byte
			// digest therefore yields 32 lowercase hex characters.
			if (Integer.toHexString(0xFF & byteArray[i]).length() == 1)
			{
				md5StrBuff.append("0").append(Integer.toHexString(0xFF & byteArray[i]));
			}
			else 
			{
				md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
			}
		}
		
		return md5StrBuff.toString();
	}
	
	public static  String getTimeStamp()
	{
		// Current time in milliseconds since the epoch, as a decimal string.
		return String.valueOf(Calendar.getInstance().getTimeInMillis());
	}
	
	/**
	 * 打开浏览器
	 */
	public static void openURL(String url) 
	{
		// 定义一个意图, 用来启动浏览器
	    Uri uri = Uri.parse(url);
	    // Started from the stored context with no extra flags, so mContext should be an Activity.
	    mContext.startActivity(new Intent(Intent.ACTION_VIEW, uri));
	}
	
	/**
	 * 创建文件夹，可以递归创建
	 */
	public static boolean createDirectory(String path)
	{
		boolean bRet = false;
		File file = new File(path);
		
		try {
			// True if the directories were created now or the path already is a directory. False
			// if the path exists as a regular file.
			bRet = file.mkdirs() || file.isDirectory();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return bRet;
	}
	
	/**
	 * 删除指定的目录
	 */
	public static boolean removeDirectory(String path)
	{
		// Depth-first: children are deleted before the directory itself. Child failures are
		// ignored, so the result reflects only the final delete of path. A path that does not
		// exist counts as success.
		boolean bRet = false;
		File file = new File(path);
		
		if (file.exists())
		{
			if (file.isDirectory())
			{
				String[] x = file.list();
				
				for (int i=0; x != null && i < x.length; i++)
				{
					StringBuilder stringBuilder = new StringBuilder(path);
					stringBuilder.append("/").append(x[i]);
					removeDirectory(stringBuilder.toString());
				}		
			}
			bRet = file.delete();
		}
		else
		{
			bRet = true;
		}
		
		return bRet;
	}
	
	/**
	 * 让窗口显示toast
	 */
	public static void makeToast(final String text, final int duration)
	{
		// Any duration other than Toast.LENGTH_SHORT becomes LENGTH_LONG.
		int durationType = Toast.LENGTH_LONG;
		if (duration == Toast.LENGTH_SHORT)
		{
			durationType = Toast.LENGTH_SHORT;
		}
		
		Bundle bundle = new Bundle();
		bundle.putString("text", text);
		bundle.putInt("duration", durationType);
		
		// Posted rather than shown directly, so callers on other threads get the toast shown on
		// the Handler's thread.
		Message msg = mHandler.obtainMessage(MSG_TYPE_MAKE_TOAST);
		msg.obj = bundle;
		mHandler.sendMessage(msg);
		
	}
	
	public static String getAvailableExternalSize()
	{
		long blockSize = 0;
		long availableBlocks = 0;
		
		// Returns "0" when external storage is not mounted; otherwise block size times free
		// blocks, e.g. 4096 × 1000 gives "4096000".
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) 
		{
			File path = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(path.getPath());
			blockSize = stat.getBlockSize();
			availableBlocks = stat.getAvailableBlocks();
		}
		
		return String.valueOf(blockSize * availableBlocks);
	}
	
	/**
	 * 获取游戏名称, 取自应用的label资源
	 */
	public static String getAppName()
	{
		ApplicationInfo applicationInfo = mContext.getApplicationInfo();
		// Resolves the application label through its string resource id in the current resources.
		int stringId = applicationInfo.labelRes;
		return mContext.getResources().getString(stringId);
	}
	
	/** 从androidManifest.xml中获取ChannelID
	 *  获取渠道商提供的标识ID,保存在AndroidManifest中的application标签下的meta-data中。
	 *  字段名为channelID，类型为int型，输出补足6位。
	 */
	public static String getChannelID()
	{
		String res = null;
		try {
			ApplicationInfo appi = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
			Bundle bundle = appi.metaData;
			Integer id = (Integer)bundle.get("channelID");
			// Zero-padded to six digits, e.g. 42 becomes "000042". Only NameNotFoundException
			// gives "error".
			res = String.format("%06d", id.intValue());
		} catch (PackageManager.NameNotFoundException e) {	
			res = "error";
			e.printStackTrace();
		}

		return res;
	}
	
	/**
	 * 检测是否在模拟器上运行游戏
	 */
	public static void checkEmulator(boolean check, final String text)
	{
		// When check is true the process scan is skipped and the dialog is shown. Otherwise the
		// scan stops at the first running process whose name is in blackList.
		boolean isEmulator = check; 
		
		//检测黑名单
		if (!isEmulator)
		{
			ActivityManager activityManager = (ActivityManager)mContext.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
			for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) 
			{
				if (isEmulator)
				{
					break;
				}
				
				for (String packageName : blackList)
				{
					if (appProcess.processName.equals(packageName))
					{
						isEmulator = true;
						break;
					}
				}
			}
		}
		
		if (isEmulator)
		{
			// Non-cancelable dialog whose only button terminates the process, so the user cannot
			// continue past it.
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setTitle(LanguageHelper.getString(R.string.game_name));
			builder.setMessage(text);
			builder.setPositiveButton(LanguageHelper.getString(R.string.confirm), new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					Cocos2dxHelper.terminateProcess();
				}
			});
			builder.setCancelable(false);
			
			Message msg = mHandler.obtainMessage(MSG_TYPE_SHOW_DIALOG);
			msg.obj = builder;
			mHandler.sendMessage(msg);
		}
	}
	
	
	/**
	 * 检测SDCard是否可用
	 */
	public static boolean checkSDCard()
	{
		// Returns the mount state. When storage is not mounted it also queues a dialog in which
		// both buttons end the process; the positive one first opens the storage settings screen
		// through a cast of mContext to Activity.
		boolean result = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
		
		if (result == false)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setTitle(LanguageHelper.getString(R.string.game_name));
			builder.setMessage(LanguageHelper.getString(R.string.no_storage));
			builder.setPositiveButton(LanguageHelper.getString(R.string.datail), new DialogInterface.OnClickListener(){

				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(
							"android.settings.MEMORY_CARD_SETTINGS");
					((Activity)mContext).startActivity(intent);
					
					Cocos2dxHelper.terminateProcess();
				}
			});
			builder.setNeutralButton(LanguageHelper.getString(R.string.quit), new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Cocos2dxHelper.terminateProcess();
				}
			});
			builder.setCancelable(false);
			
			Message msg = mHandler.obtainMessage(MSG_TYPE_SHOW_DIALOG);
			msg.obj = builder;
			mHandler.sendMessage(msg);
		}
		
		return result;
	}

	public static Bitmap file2Bitmap(String picPath)
	{ 
		Bitmap orginImage = null; 

		try { 
			// Reads the whole file into memory in 1 KB chunks, then decodes it. An I/O failure
			// returns null, and decodeByteArray also returns null for data it cannot decode.
			InputStream inputStream = new FileInputStream(picPath); 
			ByteArrayOutputStream baos = new ByteArrayOutputStream(); 
			byte[] b = new byte[1024]; 
			int len; 
			while ((len = inputStream.read(b, 0, 1024)) != -1) { 
				baos.write(b, 0, len); 
				baos.flush(); 
			} 
			inputStream.close(); 
			byte[] bytes = baos.toByteArray(); 

			orginImage = BitmapFactory.decodeByteArray(bytes, 0, bytes.length); 

		} catch (Exception e) {
			e.printStackTrace(); 
		} 

		return orginImage; 
	} 


	public static int getPssMemory()
	{
		// Both memory getters delegate unchanged to MemoryInfoHelper.
		return MemoryInfoHelper.getPssMemory();
	}
	
	public static int getUssMemory()
	{
		return MemoryInfoHelper.getUssMemory();
	}
}
