/*
 * Static helpers over PackageManager and ActivityManager. They look up package metadata (source
 * path, version code and name, label, icon, signature), list installed or share-capable packages,
 * find the current process and the foreground component, and build intents that launch, uninstall
 * or message other apps. The class keeps no mutable state, so any method can be called in any
 * order. Most lookups that hit NameNotFoundException end in a sentinel such as null, 0, false or a
 * default string instead of throwing, so callers must test the result. getShareAppPackageNames is
 * built on isPackageInstalled, and deleteApkByPkgName builds its URI through getDeleteApkPkg.
 */
package com.iflytek.util.system;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.iflytek.util.log.Logging;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 包工具类
 */
public final class PackageUtils
{
	public final static String WEIXIN_CLASS_NAME = "com.tencent.mm.ui.qrcode.GetQRCodeInfoUI";

	/** 新浪微博packageName */
	public final static String PACKAGE_WEIBO = "com.sina.weibo";
	/** 微信packageName */
	public final static String PACKAGE_WEIXIN = "com.tencent.mm";
	/** QQPackageName */
	public final static String PACKAGE_QQ = "com.tencent.mobileqq";
	/** Qzone packageName */
	public final static String PACKAGE_QZONE = "com.qzone";

	/** QQ极速版配置名 */
	public final static String PACKAGE_QQ_LITE = "com.tencent.qqlite";

	/** 陌陌配置名 */
	public final static String PACKAGE_MOMO = "com.immomo.momo";

	/** WhatApp配置名 */
	public final static String PACKAGE_WHATAPP = "com.whatsapp";

	/**
	 * 卸载应用时使用的Uri scheme
	 */
	public static final String DATA_SCHAME = "package";

	/**
	 * 私有构造方法
	 */
	private PackageUtils()
	{
	}

	/**
	 * getSoureceDir(已安装apk) 路径
	 * 
	 * @param pkgname
	 *            包名
	 * @return 包资源路径
	 */
	public static String getInstallApkSoureceDir(Context context, String pkgname)
	{
		PackageManager pm = context.getPackageManager();
		try
		{
			// Only applicationInfo.sourceDir is read from the result, the path of the installed
			// APK; a package that is not installed falls through to null.
			PackageInfo info = pm.getPackageInfo(pkgname,
					PackageManager.GET_ACTIVITIES);
			if (info != null)
			{
				ApplicationInfo applicationInfo = info.applicationInfo;
				return applicationInfo.sourceDir;
			}
		}
		catch (NameNotFoundException e)
		{
		}

		return null;
	}

	/**
	 * 获取apk包版本号
	 * 
	 * @param context
	 * @param apkpath
	 * @return 版本号
	 */
	public static int getArchiveApkVersion(Context context, String apkpath)
	{
		// getPackageArchiveInfo parses an APK file that need not be installed and returns null
		// when it cannot be parsed, so an unreadable or missing file gives 0.
		int ver = 0;
		PackageManager manager = context.getPackageManager();
		PackageInfo info = manager.getPackageArchiveInfo(apkpath,
				PackageManager.GET_ACTIVITIES);
		if (info != null)
		{
			ver = info.versionCode;
		}
		return ver;
	}

	/**
	 * 获取分享支持的App
	 * 
	 * @param context
	 * @return List
	 */
	public static ArrayList<String> getShareAppPackageNames(Context context)
	{
		// The list is created only when the first match is found, so the result is null, never an
		// empty list, when none of the four checked packages is installed; otherwise names appear
		// in the fixed order of the checks below, e.g. with only the third and fourth installed
		// the list holds those two in that order.
		ArrayList<String> packageNames = null;
		if (PackageUtils.isPackageInstalled(context, PACKAGE_WEIBO))
		{
			if (null == packageNames)
			{
				packageNames = new ArrayList<String>();
			}
			packageNames.add(PACKAGE_WEIBO);
		}

		if (PackageUtils.isPackageInstalled(context, PACKAGE_WEIXIN))
		{
			if (null == packageNames)
			{
				packageNames = new ArrayList<String>();
			}
			packageNames.add(PACKAGE_WEIXIN);
		}

		if (PackageUtils.isPackageInstalled(context, PACKAGE_QQ))
		{
			if (null == packageNames)
			{
				packageNames = new ArrayList<String>();
			}
			packageNames.add(PACKAGE_QQ);
		}

		if (PackageUtils.isPackageInstalled(context, PACKAGE_QZONE))
		{
			if (null == packageNames)
			{
				packageNames = new ArrayList<String>();
			}
			packageNames.add(PACKAGE_QZONE);
		}
		// The null check is needed because the list stays null when nothing matched.
		if (null != packageNames && Logging.isDebugLogging())
		{
			for (String name : packageNames)
			{
				Logging.d("app", "getShareAppPackageNames name = " + name);
			}
		}
		return packageNames;
	}

	/**
	 * 获得内存存储Files目录/data/data/xx/
	 * 
	 * <li>
	 * <P>
	 * 注意：内存存储目录在多进程与sdcard的访问上面效率较高
	 * </P>
	 */
	public static String getPrivateFileDir(Context context)
	{
		if (null == context)
		{
			return null;
		}
		// File.getParent drops the trailing "files" segment and has no trailing slash, e.g.
		// "/data/data/x/files" gives "/data/data/x", whereas the fallback string below ends with
		// "/".
		if (null != context.getFilesDir())
		{
			return context.getFilesDir().getParent();
		}
		return "/data/data/" + context.getPackageName() + "/";
	}

	/**
	 * Context.getFilesDir()返回内存存储目录/data/data/xx/files
	 */
	public static String getFilesDir(Context context)
	{
		// Unlike getPrivateFileDir there is no null guard here, so context must be non-null; the
		// result has no trailing slash in either branch.
		if (null != context.getFilesDir())
		{
			return context.getFilesDir().getAbsolutePath();
		}
		return "/data/data/" + context.getPackageName() + "/files";
	}

	/**
	 * check app installed in sdcard
	 * 
	 * @return true if installed in sdcard
	 */
	public static boolean checkInstalledInSdcard(Context context)
	{
		// The first lookup is of this app's own package; if it fails the method returns false
		// without trying the second lookup.
		boolean isSDCard = false;
		ApplicationInfo appInfo;
		try
		{
			// get application info
			appInfo = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), 0);
		}
		catch (NameNotFoundException e1)
		{
			// if not found package
			return isSDCard;
		}
		try
		{
			// The branch is chosen by this package's own versionCode: at 8 or above a raw bit of
			// appInfo.flags decides, below that the install path decides.
			PackageInfo pkgInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			// if 8
			if (pkgInfo.versionCode >= 8)
			{

				if ((appInfo.flags & 0x40000) != 0)
				{
					isSDCard = true;
				}
			}
			else
			{
				// Any sourceDir outside "/data/app/" counts as external, e.g.
				// "/mnt/asec/x/pkg.apk" gives true; a null sourceDir leaves the result false.
				if (appInfo.sourceDir != null)
				{
					if (!appInfo.sourceDir.startsWith("/data/app/"))
					{
						isSDCard = true;
					}
					else
					{
						isSDCard = false;
					}
				}
			}

			return isSDCard;
		}
		catch (NameNotFoundException e)
		{
		}

		return isSDCard;
	}

	/**
	 * @return versionName, 未找到时为 1.1.0
	 */
	public static String getAppVersion(String packageName, Context context)
	{
		try
		{
			PackageInfo pkgInfo = context.getPackageManager().getPackageInfo(
					packageName, 0);
			return pkgInfo.versionName;
		}
		catch (NameNotFoundException e)
		{
			// A package that is not installed reports "1.1.0", which callers cannot tell apart
			// from a real version with that name.
			return "1.1.0";
		}
	}

	/**
	 * Get pkgInfo
	 * 
	 * @param packageName
	 * @param context
	 *            Context
	 * @return PackageInfo
	 */
	public static PackageInfo getAppPackageInfo(String packageName,
			Context context)
	{
		try
		{
			// Flags 0 return only the basic fields, with no activities or signatures filled in;
			// null means the package is not installed.
			PackageInfo pkgInfo = context.getPackageManager().getPackageInfo(
					packageName, 0);
			return pkgInfo;
		}
		catch (NameNotFoundException e)
		{
			return null;
		}
	}

	/**
	 * Get versionCode
	 * 
	 * @param packageName
	 * @param context
	 *            Context
	 * @return int
	 */
	public static int getAppVersionCode(String packageName, Context context)
	{
		try
		{
			// 0 is returned for a package that is not installed.
			PackageInfo pkgInfo = context.getPackageManager().getPackageInfo(
					packageName, 0);
			return pkgInfo.versionCode;
		}
		catch (NameNotFoundException e)
		{
			return 0;
		}
	}

	/**
	 * get all installed apps on device and dialog package
	 * 
	 * @return ArrayList<String>
	 */
	public static ArrayList<String> getInstalledApps(Context context,
			boolean isContainSystemApp)
	{
		// The two debug timestamps bracket the whole scan, so their difference is the time the
		// installed-package query and filtering took.
		if (Logging.isDebugLogging())
		{
			Logging.d("app", "begin time = " + System.currentTimeMillis());
		}
		List<PackageInfo> packages = context.getPackageManager()
				.getInstalledPackages(0);

		// A null or empty package list gives null, while a non-empty list whose entries are all
		// filtered out gives an empty list.
		if (null == packages || packages.isEmpty())
		{
			return null;
		}

		ArrayList<String> packageNames = new ArrayList<String>();
		for (int i = 0, size = packages.size(); i < size; i++)
		{
			PackageInfo p = packages.get(i);
			if (null == p)
			{
				continue;
			}
			if (isContainSystemApp)
			{// 包括系统APP
				if (Logging.isDebugLogging())
				{
					Logging.d("app", "info.packageName = " + p.packageName);
				}
				packageNames.add(p.packageName);
			}
			else
			{// 不包括系统APP
				// When system apps are excluded, entries with a null applicationInfo are dropped
				// as well; when they are included, such entries are kept.
				if (p.applicationInfo != null
						&& (p.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0)
				{
					if (Logging.isDebugLogging())
					{
						Logging.d("app", "info.packageName = " + p.packageName);
					}
					packageNames.add(p.packageName);
				}
			}
		}
		if (Logging.isDebugLogging())
		{
			Logging.d("app", "end time = " + System.currentTimeMillis());
		}
		return packageNames;
	}

	/**
	 * MATCH_DEFAULT_ONLY counts only activities that declare CATEGORY_DEFAULT, which are the ones
	 * an implicit startActivity call can reach, so true means at least one such target exists.
	 */
	public static boolean isIntentAvailable(Intent intent, Context context)
	{
		PackageManager pManager = context.getPackageManager();

		final List<ResolveInfo> list = pManager.queryIntentActivities(intent,
				PackageManager.MATCH_DEFAULT_ONLY);
		return (null != list && !list.isEmpty());
	}

	public String getProcessName(Context context)
	{
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		if (null == am)
		{
			return null;
		}
		// The calling process is found by matching Process.myPid against each running process
		// entry; null is returned when there is no ActivityManager, no list, or no entry with that
		// pid.
		List<RunningAppProcessInfo> lists = am.getRunningAppProcesses();
		if (null != lists && !lists.isEmpty())
		{
			int pid = android.os.Process.myPid();
			for (RunningAppProcessInfo appProcess : lists)
			{
				if (appProcess.pid == pid)
				{
					return appProcess.processName;
				}
			}
		}
		return null;
	}

	public static String getSignature(Context context)
	{
		PackageInfo pinfo = null;
		try
		{
			if (null != context)
			{
				// The first signer's certificate is returned as a hex character string; a null
				// context or a lookup failure gives null.
				pinfo = context.getPackageManager()
						.getPackageInfo(context.getPackageName(),
								PackageManager.GET_SIGNATURES);
				Signature[] signs = pinfo.signatures;
				return signs[0].toCharsString();
			}
		}
		catch (NameNotFoundException e)
		{

		}

		return null;
	}

	/**
	 * 获取顶部的activity
	 * 
	 * @return 顶部activity的路径
	 */
	public static String getTopActivity(Context context)
	{
		String runningActivity = null;

		if (null == context)
		{
			return runningActivity;
		}
		ActivityManager manager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		if (manager == null)
		{
			return runningActivity;
		}

		// The result depends on the release: up to KITKAT_WATCH it is the class name of the top
		// activity in the front task, on later releases it is the process name of a foreground
		// process, so callers must not compare the two forms.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH)
		{
			List<ActivityManager.RunningTaskInfo> forTopActivity = manager
					.getRunningTasks(1);
			if (forTopActivity != null && !forTopActivity.isEmpty())
			{
				ComponentName topActivity = forTopActivity.get(0).topActivity;
				if (null != topActivity)
				{
					runningActivity = topActivity.getClassName();
				}
			}
		}
		else
		{
			Field processStateField = null;
			try
			{
				// processState is read by reflection because the field is looked up by name
				// instead of being accessed directly; if it cannot be found, or later cannot be
				// read, the method returns null.
				processStateField = RunningAppProcessInfo.class
						.getDeclaredField("processState");
			}
			catch (Exception e)
			{
				return runningActivity;
			}

			List<RunningAppProcessInfo> appList = manager
					.getRunningAppProcesses();
			if (null == appList || appList.isEmpty())
			{
				return runningActivity;
			}

			RunningAppProcessInfo currentInfo = null;
			// Only processes at IMPORTANCE_FOREGROUND are considered, and the first one whose
			// processState equals 2 wins; if none does, the result stays null.
			for (RunningAppProcessInfo app : appList)
			{
				if (null == app)
				{
					continue;
				}

				if (app.importance != RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
				{
					continue;
				}

				Integer processState = null;
				try
				{
					processState = processStateField.getInt(app);
				}
				catch (Exception e)
				{
					return runningActivity;
				}

				if (null != processState)
				{
					// processState 为 2 的前台进程视为顶部进程
					if (processState == 2)
					{
						currentInfo = app;
						break;
					}
				}
			}

			if (currentInfo != null)
			{
				runningActivity = currentInfo.processName;
			}
		}

		return runningActivity;
	}

	/**
	 * 判断包是否被安装
	 * 
	 * @param context
	 * @param pkgname
	 *            包名
	 */
	public static boolean isPackageInstalled(Context context, String pkgname)
	{
		// GET_UNINSTALLED_PACKAGES also finds packages that were removed but kept their data, so
		// those count as installed here; a null or empty name is always false.
		if (!TextUtils.isEmpty(pkgname))
		{
			try
			{
				context.getPackageManager().getApplicationInfo(pkgname,
						PackageManager.GET_UNINSTALLED_PACKAGES);
				return true;
			}
			catch (NameNotFoundException e)
			{
				return false;
			}
		}

		return false;
	}

	/**
	 * 删除已安装的app
	 */
	public static void deleteApkByPkgName(Context context, String pkgname)
	{
		if (!TextUtils.isEmpty(pkgname))
		{
			// The URI is "package:<name>", which ACTION_DELETE opens in the system uninstall
			// screen where the user confirms; NEW_TASK is needed because the context may not be an
			// Activity.
			Uri packageURI = Uri.parse(getDeleteApkPkg(pkgname));
			Intent uninstallIntent = new Intent(Intent.ACTION_DELETE,
					packageURI);
			uninstallIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(uninstallIntent);
		}
	}

	private static String getDeleteApkPkg(String pkgname)
	{
		// For example "com.example.app" becomes "package:com.example.app".
		StringBuilder builder = new StringBuilder();
		builder.append(DATA_SCHAME);
		builder.append(":").append(pkgname);

		return builder.toString();
	}

	/**
	 * 获得apk包的图标, 会把 sourceDir 与 publicSourceDir 设为该apk路径
	 * */
	public static Drawable getPackageIcon(Context mContext, String localApk,
			String fileName)
	{
		PackageManager localPackageManager;

		// Only paths ending in ".apk" are tried; anything else, or an archive that cannot be
		// parsed, gives null.
		if (localApk != null && localApk.endsWith(".apk"))
		{
			localPackageManager = mContext.getPackageManager();
			PackageInfo info = localPackageManager.getPackageArchiveInfo(
					localApk, 1);
			if (info != null)
			{
				ApplicationInfo appInfo = info.applicationInfo;
				// Archive info carries no install paths, so both source paths are pointed at the
				// file itself; without this, PackageManager could not load the icon resources from
				// the APK.
				appInfo.sourceDir = localApk;
				appInfo.publicSourceDir = localApk;
				return localPackageManager.getApplicationIcon(appInfo);
			}
		}

		return null;
	}

	/**
	 * 获取 versionName 中第一个 "." 之前的主版本号
	 * 
	 * @param context
	 * @param packageName
	 * @return version code
	 * @throws NameNotFoundException
	 */
	public static int getPreVersionCode(Context context, String packageName)
			throws NameNotFoundException
	{
		// Only NumberFormatException is caught here, leaving 0; NameNotFoundException for a
		// missing package is declared and reaches the caller.
		int versionCode = 0;
		try
		{
			PackageInfo pinfo = context.getPackageManager().getPackageInfo(
					packageName, 0);
			String versionName = pinfo.versionName;
			// "3.2.1" gives 3. A versionName with no "." is read whole; a non-numeric prefix is
			// caught and gives 0.
			int dot = versionName.indexOf(".");
			versionCode = Integer.valueOf(versionName.substring(0,
					dot < 0 ? versionName.length() : dot));
		}
		catch (NumberFormatException e)
		{
		}
		return versionCode;
	}

	/**
	 * 使用第三方活动<br>
	 * 会打开第三方活动的入口界面, 如程序安装好，之后调用这个会打开程序
	 * 
	 * @param context
	 * @param packageName
	 * @return result
	 */
	public static boolean launchInstalledSoftWare(Context context,
			String packageName)
	{
		boolean launch = false;
		try
		{
			// Any exception while getting the launch intent or starting it, for example a package
			// with no launcher entry, leaves launch false instead of propagating.
			Intent intent = context.getPackageManager()
					.getLaunchIntentForPackage(packageName);
			context.startActivity(intent);
			launch = true;
		}
		catch (Exception e)
		{
		}
		return launch;
	}

	/**
	 * 启动外部程序的Activity,该代码只负责启动,不负责错误提示,提示逻辑交由使用方处理
	 * 
	 * @param context
	 *            上下文
	 * @param externalPackageName
	 *            外部应用所在包包名
	 * @param externalActivityName
	 *            要启动的Activity的类名, 可以为null
	 * @param action
	 *            要启动的Activity接受的Intent Action, 可以为null
	 * @param category
	 *            要启动的Activity接受的Intent Category, 可以为null
	 * @param uri
	 *            Uri地址 : 带上启动参数数据, 可以为null
	 * @return 是否有成功启动
	 */
	public static boolean lauchExternalActivity(Context context,
			String externalPackageName, String externalActivityName,
			String action, String[] category, String uri)
	{
		boolean launch = false;
		Intent localIntent = new Intent();

		// The activity name is used only together with a package name; with a null package both
		// are ignored and the intent is resolved from action, categories and data alone.
		if (externalPackageName != null)
		{
			if (externalActivityName != null)
			{
				localIntent.setClassName(externalPackageName,
						externalActivityName);
			}

			localIntent.setPackage(externalPackageName);
		}

		localIntent.setAction(action);

		if (category != null)
		{
			for (String c : category)
			{
				localIntent.addCategory(c);
			}
		}

		if (uri != null)
		{
			localIntent.setData(Uri.parse(uri));
		}

		// NEW_TASK lets a non-Activity context start the activity, and CLEAR_TOP with SINGLE_TOP
		// reuses an existing instance at the top of its task instead of stacking a new one.
		int flag = Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP;

		localIntent.setFlags(flag);

		// Only ActivityNotFoundException is turned into false; any other exception from
		// startActivity propagates to the caller.
		try
		{
			context.startActivity(localIntent);
			launch = true;
		}
		catch (ActivityNotFoundException e)
		{
		}

		return launch;
	}

	/**
	 * 使用系统应用发送短信
	 * 
	 * @param context
	 *            Context 上下文
	 * @param smsNumber
	 *            String 短信号码
	 * @param smsBody
	 *            String 短信内容
	 */
	public static void sendSmsIntent(Context context, String smsNumber,
			String smsBody)
	{
		if (context == null)
		{
			return;
		}
		try
		{
			// A null number becomes a single space, so the URI is "sms: " and the messaging screen
			// opens with no recipient.
			if (null == smsNumber)
			{
				smsNumber = " ";
			}
			Uri smsToUri = Uri.parse("sms:" + smsNumber);
			Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
			// The body is put under both extra keys, and the task flags are set only in this
			// branch, so an intent without a body carries no NEW_TASK flag; every exception from
			// startActivity is swallowed.
			if (null != smsBody)
			{
				intent.putExtra("sms_body", smsBody);
				intent.putExtra("key_message_body", smsBody);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
						| Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			}
			context.startActivity(intent);
		}
		catch (Exception e)
		{

		}
	}

	/**
	 * 获得扩展应用的名字
	 * 
	 * @param packageName
	 * @param context
	 * @return appName
	 */
	public static CharSequence getApplicationName(String packageName,
			Context context)
	{
		// The label comes from getApplicationLabel on the package's ApplicationInfo; a missing
		// package, a null applicationInfo or any exception gives null.
		CharSequence appName = null;
		try
		{
			PackageInfo pkgInfo = context.getPackageManager().getPackageInfo(
					packageName, 0);
			if (null != pkgInfo.applicationInfo)
			{
				appName = context.getPackageManager().getApplicationLabel(
						pkgInfo.applicationInfo);
			}
		}
		catch (Exception e)
		{
			appName = null;
		}
		return appName;
	}

}
