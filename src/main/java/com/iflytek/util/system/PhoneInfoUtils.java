/*
 * Reads device facts for the rest of the app: raw android.os.Build fields, model-name checks used
 * to single out particular handsets, telephony values from TelephonyManager, hardware-keyboard
 * state and screen geometry. Every screen helper goes through getDisplayMetrics, which fills one
 * shared static DisplayMetrics whenever a Display is available. Callers therefore receive the same
 * object and see it rewritten by the next call. calculateDeviceSize stores its first result in a
 * static cache that is never cleared, so later calls return the first screen size computed.
 */
package com.iflytek.util.system;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.security.InvalidParameterException;
import java.util.List;
import java.util.Locale;

/**
 * android.os.Build info. 
 */
public final class PhoneInfoUtils
{
	public static final double BORDER_SIZE = 6d;
	public static final String MODE_MI_2 = "MI 2";
	public static final String MODE_MEIZU_M9 = "M9";
	public static final String MODE_XT800 = "XT800";
	public static final String MODE_XT701 = "XT701";
	public static final String MODE_ME600 = "ME600";
	public static final String MODE_OMS1_5 = "OMS1_5";
	public static final String MODE_DOPOD_A6288 = "dopod A6288";
	
	/**
	 * Filled once by calculateDeviceSize and never reset, so it keeps the first computed sizes
	 * even if the display metrics change later.
	 */
	private static double[] mDeviceSize;
	/** 如果为空，会空指针，设置为final */
	private static final DisplayMetrics mMetrics = new DisplayMetrics();

	private PhoneInfoUtils()
	{
	}

	/**
	 * Moto A953
	 * 
	 * @return
	 */
	public static boolean isMotoA953()
	{
		// The model is lowercased with the default locale and must equal the whole string, not
		// just contain it.
		String model = Build.MODEL.toLowerCase(Locale.getDefault());
		return model.equals("motoa953");
	}

	/**
	 * @return huawei
	 */
	public static boolean isHuawei()
	{
		return Build.MODEL.toLowerCase(Locale.getDefault()).contains("huawei");
	}

	/**
	 * llg-h968
	 * 
	 * @return true is lg-h968
	 */
	public static boolean isLGH968()
	{
		// This test is exact and case-sensitive, unlike the lowercased model checks.
		return Build.MODEL.equals("LG-H968");
	}
	
	/**
	 * @return 4.1.2
	 */
	public static boolean isHuawei4_1_2()
	{
		return isHuawei() && "4.1.2".equals(Build.VERSION.RELEASE);
	}

	/**
	 * m9
	 * 
	 * @return true is m9
	 */
	public static boolean isM9(Context context)
	{
		int[] size = new int[2];
		// The two sides are ordered so that w is the shorter one, making the test independent of
		// rotation; e.g. 960x640 gives w=640, h=960, so the model must contain "M9" and the screen
		// must be exactly 640 by 960.
		getScreanResolution(context, size);
		int w = 0;
		int h = 0;
		
		if (size[0] < size[1])
		{
			w = size[0];
			h = size[1];
		}
		else
		{
			w = size[1];
			h = size[0];
		}
		
		return (null != Build.MODEL) ? (Build.MODEL.toUpperCase(Locale
				.getDefault()).contains(MODE_MEIZU_M9) && w == 640 && h == 960)
				: false;
	}

	/**
	 * MI 2
	 * 
	 * @return true if the device is mi2
	 */
	public static boolean isMi2()
	{
		// This is a substring match on the uppercased model, so any model containing "MI 2", such
		// as "MI 2S", also matches.
		return (null != Build.MODEL) ? (Build.MODEL.toUpperCase(Locale
				.getDefault()).contains(MODE_MI_2)) : false;
	}

	/**
	 * dopod A3288
	 * 
	 * @return true is dopod a3288
	 */
	public static boolean isA3288()
	{
		return (null != Build.MODEL) ? (Build.MODEL.contains("dopod A3288"))
				: false;
	}

	/**
	 * htc g3
	 * 
	 * @return true is htc g3
	 */
	public static boolean isHTCG3()
	{
		return (null != Build.MODEL) ? (Build.MODEL.contains("HTC Hero"))
				: false;
	}
	
	/**
	 * htc g14 Z710e
	 * @return
	 */
	public static boolean isHTCG14Z710e()
	{
		return (null != Build.MODEL) ? (Build.MODEL.contains("Z710e"))
				: false;
	}

	/**
	 * 机型名中含有moto
	 * 
	 * @return
	 */
	public static boolean isMoto()
	{
		return (null != Build.MODEL) ? Build.MODEL.toLowerCase(
				Locale.getDefault()).contains("moto") : false;
	}
	
	/**
	 * moto XT316
	 * @return
	 */
	public static boolean isMotoXT316()
	{
		// Unlike the other checks, this compares Build.DEVICE rather than Build.MODEL.
		return "XT316".equals(Build.DEVICE);
	}

	private static TelephonyManager getTelephonyManager(Context context)
	{
		return (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/**
	 * @return manufacturer
	 */
	public static String getTelephoneManufacturer()
	{
		return Build.MANUFACTURER;
	}

	/**
	 * @return codename
	 */
	public static String getTelephoneCodeName()
	{
		return Build.VERSION.CODENAME;
	}

	/**
	 * 
	 * @param context
	 * @return
	 */
	public static String getIMEINumber(Context context)
	{
		// Returns null for a null context, and also when the caller lacks the phone-state
		// permission, because the SecurityException is swallowed.
		String result = null;
		if (null != context)
		{
			try
			{
				result = PhoneInfoUtils.getTelephonyManager(context)
						.getDeviceId();
			}
			catch (SecurityException e)
			{
				// 没有读取手机状态的权限时返回null
			}
		}

		return result;
	}

	/**
	 * @param context
	 * @return imsi号码
	 * */
	public String getIMSINumber(Context context)
	{
		return SimUtils.getIMSINumber(context);
	}

	/**
	 * @return incremental
	 */
	public static String getTelephoneIncremental()
	{
		return Build.VERSION.INCREMENTAL;
	}

	/**
	 * @return release
	 */
	public static String getTelephoneRelease()
	{
		return Build.VERSION.RELEASE;
	}

	/**
	 * @return product
	 */
	public static String getTelephoneProduct()
	{
		return Build.PRODUCT;
	}

	/**
	 * @return finger print
	 */
	public static String getTelephoneFingerprint()
	{
		return Build.FINGERPRINT;
	}

	/**
	 * @return release
	 */
	public static String getTelephoneSystemVersion()
	{
		return Build.VERSION.RELEASE;
	}

	/**
	 * @return brand
	 */
	public static String getTelephoneBrand()
	{
		return Build.BRAND;
	}

	/**
	 * @return model
	 */
	public static String getTelephoneModel()
	{
		return Build.MODEL;
	}

	/**
	 * @return SDK version
	 */
	public static int getTelephoneSDKVersionInt()
	{
		return Build.VERSION.SDK_INT;
	}

	/**
	 * 
	 * @param context
	 * @return int TelephonyManager.getPhoneType()的值, context为null时返回-1
	 */
	public int getPhoneType(Context context)
	{
		// -1 marks a null context; otherwise the value is whatever TelephonyManager.getPhoneType
		// reports.
		int result = -1;
		if (null != context)
		{
			result = getTelephonyManager(context).getPhoneType();
		}

		return result;
	}
	
	public static boolean isUnderKitKat(){
		// API 19 is KitKat, so this is true for SDK levels 18 and below.
		return getTelephoneSDKVersionInt() < 19;
	}

	/**
	 * @param cfg
	 *            configuration
	 * @return true - has hard keyboard
	 */
	public static boolean hasHardKeyboard(Configuration cfg)
	{
		// A keyboard type of KEYBOARD_UNDEFINED also counts as present here, because only
		// KEYBOARD_NOKEYS is excluded and the keyboard must also not be reported hidden.
		return cfg.keyboard != Configuration.KEYBOARD_NOKEYS
				&& cfg.hardKeyboardHidden != Configuration.HARDKEYBOARDHIDDEN_YES;
	}

	/**
	 * @param context
	 *            Context
	 * @return true - has hard keyboard
	 */
	public static boolean hasHardKeyboard(Context context)
	{
		return hasHardKeyboard(context.getResources().getConfiguration());
	}

	/**
	 * @return message string array
	 */
	public static String[] getLocalTeleMsgArray()
	{
		// The slot order is fixed: model, SDK level, brand, fingerprint, manufacturer, product,
		// codename, incremental, release.
		String[] msgArray = new String[9];
		msgArray[0] = getTelephoneModel();
		msgArray[1] = String.valueOf(getTelephoneSDKVersionInt());
		msgArray[2] = getTelephoneBrand();
		String fP = getTelephoneFingerprint();
		// The regex "\\," matches a literal comma, so every comma in the fingerprint becomes a
		// space, e.g. "a,b,c" gives "a b c".
		msgArray[3] = fP.replaceAll("\\,", " ");
		msgArray[4] = getTelephoneManufacturer();
		msgArray[5] = getTelephoneProduct();
		msgArray[6] = getTelephoneCodeName();
		msgArray[7] = getTelephoneIncremental();
		msgArray[8] = getTelephoneRelease();
		return msgArray;
	}

	/**
	 * 计算屏幕对角线尺寸, 结果会被缓存
	 * 
	 * @param context
	 * @return double[]
	 */
	public static double[] calculateDeviceSize(Context context)
	{
		double diagonalInInches = 0d;
		// Once cached, the Context is ignored and the first result is returned on every later
		// call.
		if (null != mDeviceSize)
		{
			return mDeviceSize;
		}

		DisplayMetrics metrics = getDisplayMetrics(context);
		// Slot 0 uses the physical dpi per axis: a 1080x1920 screen at xdpi = ydpi = 480 gives
		// 2.25 by 4 inches and a diagonal of sqrt(21.0625), about 4.59 inches.
		double widthInInches = metrics.widthPixels / metrics.xdpi;
		double heightInInches = metrics.heightPixels / metrics.ydpi;
		diagonalInInches = Math.sqrt(Math.pow(widthInInches, 2)
				+ Math.pow(heightInInches, 2));
		// Slot 1 uses the logical density instead: with density 3 the pixel diagonal of about
		// 2202.9 is divided by 480, again about 4.59; the two slots differ when density does not
		// match the real dpi.
		double diagonalInInches2 = Math.sqrt(Math.pow(metrics.widthPixels, 2)
				+ Math.pow(metrics.heightPixels, 2))
				/ (160 * metrics.density);
		mDeviceSize = new double[]
		{ diagonalInInches, diagonalInInches2 };

		return mDeviceSize;
	}

	/**
	 * 获取设备屏幕宽度
	 * 
	 * @param context
	 * @return width
	 */
	public static int getAbsScreenWidth(Context context)
	{
		DisplayMetrics metrics = getDisplayMetrics(context);
		// Taking the minimum gives the portrait width whatever the rotation, e.g. a landscape
		// 1920x1080 screen returns 1080; getAbsScreenHeight takes the maximum.
		return Math.min(metrics.widthPixels, metrics.heightPixels);
	}

	/**
	 * 獲取設備屏幕高度
	 * 
	 * @param context
	 * @return height
	 */
	public static int getAbsScreenHeight(Context context)
	{
		DisplayMetrics metrics = getDisplayMetrics(context);
		return Math.max(metrics.widthPixels, metrics.heightPixels);
	}

	/**
	 * 获取屏幕参数实例
	 * 
	 * @param context
	 * @return DisplayMetrics
	 */
	public static DisplayMetrics getDisplayMetrics(Context context)
	{
		// 获取DisplayMetrics信息
		DisplayMetrics displayMetrics = null;
		
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		
		// With no default Display the resource metrics are returned instead of the shared buffer.
		if (display == null)
		{
			displayMetrics = context.getResources().getDisplayMetrics();
		}
		else
		{
			// The shared static buffer is overwritten on each call, so a caller holding an earlier
			// result sees the new values.
			display.getMetrics(mMetrics);
			displayMetrics=mMetrics;
		}
		
		return displayMetrics;
	}

	/**
	 * 
	 * @param context
	 *            Context
	 * @param size
	 *            int[] 长度为2
	 * 
	 * @throws InvalidParameterException
	 * */
	public static void getScreanResolution(Context context, int[] size)
	{
		// The array is a caller-supplied output buffer: slot 0 receives the width and slot 1 the
		// height as reported for the current rotation, and an array shorter than 2 is rejected
		// before any lookup.
		if (null == size || size.length < 2)
		{
			throw new InvalidParameterException("the size is invalid");
		}

		// 获取DisplayMetrics信息
		DisplayMetrics displayMetrics = getDisplayMetrics(context);
		size[0] = displayMetrics.widthPixels;
		size[1] = displayMetrics.heightPixels;
	}

	/**
	 * 获取屏幕宽 DisplayMetrics.widthPixels的值 **
	 * 
	 * @param context
	 *            Context
	 * 
	 * @return widthPixels
	 */
	public static int getScreenWidth(Context context)
	{
		DisplayMetrics displayMetrics = getDisplayMetrics(context);
		return displayMetrics.widthPixels;
	}

	/**
	 * 获取屏幕高 DisplayMetrics.heightPixels的值
	 * 
	 * @param context
	 *            Context
	 * @return heightPixels
	 */
	public static int getScreenHeight(Context context)
	{
		DisplayMetrics displayMetrics = PhoneInfoUtils
				.getDisplayMetrics(context);
		return displayMetrics.heightPixels;
	}

	/***
	 * 若widthPixels > heightPixels OK
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isLandscape(Context context)
	{
		DisplayMetrics dMetrics = PhoneInfoUtils.getDisplayMetrics(context);
		// A square screen, with equal sides, counts as not landscape.
		return dMetrics.widthPixels > dMetrics.heightPixels ? true : false;
	}

	/**
	 * 检查本应用的activity是否在前台运行
	 * 
	 * @param context
	 * @param activitySimpleName
	 *            与顶部activity的短类名做包含匹配
	 * @return
	 */
	public static boolean isActivityRunFront(Context context,
			String activitySimpleName)
	{
		if (null == context || TextUtils.isEmpty(activitySimpleName))
		{
			return false;
		}

		boolean isTopVisiblie = false;

		try
		{
			ActivityManager activityManager = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);
			// Only the front task is inspected: its base activity must belong to this app, and the
			// top activity's short class name, which begins with "." for classes in the app
			// package, must contain the given text; e.g. "Main" matches ".ui.MainActivity".
			List<ActivityManager.RunningTaskInfo> taskInfoList = activityManager
					.getRunningTasks(1);
			if (null != taskInfoList && taskInfoList.size() > 0)
			{
				ActivityManager.RunningTaskInfo taskInfo = taskInfoList.get(0);
				String runPackageName = taskInfo.baseActivity.getPackageName();
				String topActivity = taskInfo.topActivity.getShortClassName();

				if (context.getPackageName().equals(runPackageName)
						&& null != topActivity
						&& topActivity.contains(activitySimpleName))
				{
					isTopVisiblie = true;
				}
			}
		}
		catch (Exception e)
		{
		}

		return isTopVisiblie;
	}

}
