/*
 * Builds and fires implicit intents for common system actions: uninstalling or installing a
 * package, opening a URL, opening a market details page and composing an SMS. Some launches first
 * ask PackageManager.queryIntentActivities whether any activity handles the intent. The browser
 * and SMS paths instead start the activity directly and swallow any exception. Most launch intents
 * carry FLAG_ACTIVITY_NEW_TASK so a non-Activity context can start them; the SMS intent gets it
 * only when a body is given.
 */
package com.iflytek.util.system;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import java.util.List;

/**
 * 功能描述：处理跳转相关的工具类
 */
public final class IntentUtils {

	private IntentUtils() {
		// disabled
	}
	/**
	 * 检查是否存在处理该intent的Activity
	 */
	public static boolean isIntentAvailable(Intent intent, Context context) {
		PackageManager packageManager = context.getPackageManager();
		// MATCH_DEFAULT_ONLY keeps only activities that declare CATEGORY_DEFAULT, the ones
		// startActivity can reach with an implicit intent. A null or empty result means launching
		// would fail.
		List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
				PackageManager.MATCH_DEFAULT_ONLY);    
		return list != null && !list.isEmpty();
	}
    /*
     * 卸载应用程序
     */
    public static void uninstallAPK(Context ctx,String strPackageName) {
        // For a package name such as com.example.app the data URI becomes package:com.example.app,
        // which ACTION_DELETE uses to pick the app to remove. No availability check is made before
        // starting it.
        Uri packageURI = Uri.parse("package:"+strPackageName);
        Intent intent = new Intent(Intent.ACTION_DELETE,packageURI);
        // NEW_TASK is required when ctx is not an Activity, because starting an activity from any
        // other kind of context needs it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
     
    }
    /**
	 * 安装APK
	 * @param context
	 * @param path APK文件路径与名称
	 */
	public static void installPackage(Context context, String path) {
		// A null or empty path does nothing. Otherwise the intent is started only when some
		// activity can handle it, so a missing installer is silently ignored.
		if (!TextUtils.isEmpty(path)) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(Uri.parse("file://" + path),
					"application/vnd.android.package-archive");
			if (isIntentAvailable(intent, context)) {
				context.startActivity(intent);
			}
		}
	}
	
	 /**
     * 调用其它应用打开URL
     * @param strUrl
     */
	public static boolean launchBrowserWitchOriUrl(Context context, String strUrl) {
		boolean isSucess = false;
		// Any failure, such as no activity handling the URL, is swallowed and reported as false.
		try {
			Intent intentBrowser = getBrowserIntent(strUrl);
			context.startActivity(intentBrowser);
			isSucess = true;
		} catch (Exception e) {
		}

		return isSucess;
	}
	
	public static Intent getBrowserIntent(String strUrl) {
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		Uri contentUrl = Uri.parse(strUrl);
		intent.setData(contentUrl);
		// CLEAR_TOP together with SINGLE_TOP reuses an existing top instance of the target
		// activity instead of stacking a new one.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				|Intent.FLAG_ACTIVITY_NEW_TASK
				|Intent.FLAG_ACTIVITY_SINGLE_TOP);
		return intent;
	}
	
	public static boolean isExistMarket(Context context,String packageName){
	    Intent intent= getMarketIntent(context,packageName);
	    // Flag 0 counts every matching activity, not only the default-category ones that
	    // isIntentAvailable keeps.
	    List<ResolveInfo> acts =  context.getPackageManager().queryIntentActivities(intent, 0);
        if (acts.size() > 0) {
            return true;
        } else {
            return false;
        }    
	}
	
	private static Intent getMarketIntent(Context context,String packageName){
	    Intent intent = new Intent( Intent.ACTION_VIEW );
        intent.setData(Uri.parse("market://details?id="+packageName) );
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                |Intent.FLAG_ACTIVITY_NEW_TASK
                |Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
	}
	
	 public static boolean launchMarketGrade(Context context,String packageName){
	        // Returns whether a market handler was found. The intent is rebuilt for the launch
	        // rather than reused from the check.
	        boolean isExistMarket = isExistMarket(context,packageName);
	        if(isExistMarket){
	            context.startActivity(getMarketIntent(context,packageName));
	        }
	        return isExistMarket;
	 }
	
	/**
	 * 检查是否存在处理该intent的Activity
	 */
	public static boolean isExistIntent(Context context, Intent intent) {
		// Same query as isExistMarket, but for any intent the caller supplies.
		List<ResolveInfo> acts = context.getPackageManager()
				.queryIntentActivities(intent, 0);
	
		if (acts.size() > 0) {
			return true;
		} else {
			return false;
		}
	}
	
	
	/**
	 * 调用短信息发送界面 
	 * @param context
	 * @param number 短信息发送目标号码
	 * @param body 短信内容
	 */
	public static void sendSmsIntent(Context context,String number,String body){
	    if(context != null){
	        try{
	            // A null number becomes a single space, which gives the URI "sms: " with no
	            // recipient.
	            Uri uri = Uri.parse("sms:"+(number==null?" ":number));
	            Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
	            if(body != null){
	                // The body is stored under two extra keys, sms_body and key_message_body, so
	                // an SMS app that reads either one receives it. The launch flags are set only
	                // when a body is present.
	                intent.putExtra("sms_body", body);
	                intent.putExtra("key_message_body", body);
	                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
	                        |Intent.FLAG_ACTIVITY_NEW_TASK
	                        |Intent.FLAG_ACTIVITY_SINGLE_TOP);
	            }
	            
	            // Exceptions from the launch, such as no SMS app being installed, are swallowed. A
	            // null context skips everything.
	            context.startActivity(intent);
	        }catch(Exception e){
	        }
	    }
	}
	

}
