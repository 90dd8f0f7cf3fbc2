/*
 * Static helpers for downloads: they build the default download folder path, set file permissions
 * through a shell chmod, launch the package installer for a downloaded file, format byte counts,
 * and turn numeric status codes into localized strings. checkSdAndNet yields a status code (0,
 * 801801 or 900). isSdAndNetReady, showAddedToast and getDownloadErrorDescription all accept that
 * same integer, so one value flows from the check into the tests and the messages. All message
 * text comes from string resources through the supplied Context.
 */
package com.iflytek.download;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.iflytek.base.R;
import com.iflytek.util.display.ToastUtils;
import com.iflytek.util.system.NetworkUtils;
import com.iflytek.util.system.SdCardUtils;

import java.io.File;
import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * DownloadUtils 提供了一些列帮助类。
 * 
 */
public final class DownloadUtils
{
    /* Constructor */
    private DownloadUtils()
    {
        // Cannot be instantiated.
    }

	/**
	 * Appends "/download/" to the external storage directory; the trailing slash lets callers
	 * append a file name directly.
	 */
	public static String getDownloadPath(){
		return (SdCardUtils.getExternalStorageDirectory()+"/download/");
	}

	/**
	 * 修改文件的权限为755,即"-rwxr-xr-x"
	 *
	 * @param filePath
	 *            待修改的文件的路径
	 */
	public static void changeFileModel(String filePath){
		// Any exception from starting the process is swallowed. exec does not wait for chmod to
		// finish, so the mode may not yet have changed when this returns.
		try
		{
			String command = "chmod 755 " + filePath;
			Runtime runtime = Runtime.getRuntime();
			runtime.exec(command);
		}
		catch (Exception e)
		{
		}
	}

	public static void installApp(Context context, String path) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Needed so that startActivity works when the given Context is not an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Uri data = Uri.fromFile(new File(path));
		// The APK MIME type makes the view intent resolve to the package installer for the file
		// URI.
		intent.setDataAndType(data, ImeDownloadConstants.TYPE_OF_APK);
		context.startActivity(intent);
	}

	/**
	 * Picks the unit by thresholds, divides in floating point and keeps at most two fraction
	 * digits in the default locale's format. For example, 512 gives "512Bytes", 1536 gives "1.5K"
	 * and 3145728 gives "3M"; zero alone gives "0" with no unit.
	 */
	public static String getSize(long size) {
		String result = null;
		if (size == 0) {
			result = "0";
		} else {
			DecimalFormat df = (DecimalFormat) NumberFormat.getInstance();
			df.setMaximumFractionDigits(2);
			double pointSize = (double) size;
			if (size < 1024) {
				return size + "Bytes";
			} else if (size < 1024 * 1024) {
				pointSize = pointSize / 1024;
				result = df.format(pointSize) + "K";
			} else {
				pointSize = pointSize / 1024 / 1024;
				result = df.format(pointSize) + "M";
			}
		}
		return result;
	}

	/**
	 * Maps a status or error code to a string resource. Code 0 gives the OK text and 907 the
	 * download-finished text. Codes without a case fall to the default, where 1 to 699 give the
	 * general error (for example 404) and anything else, such as 700 or a negative value, gives
	 * the unknown error.
	 */
	public static String getDownloadErrorDescription(Context context, int error) {
		int stringId = 0;
		switch (error) {
		case 0:
			stringId = R.string.http_error_ok;
			break;
		case 801811:
			stringId = R.string.http_error_file_name_invalid;
			break;
		case 801801:
			stringId = R.string.error_sdcard_invalid;
			break;
		case 801802:
			stringId = R.string.http_error_space_not_enough;
			break;
		case 801803:
			stringId = R.string.error_sdcard_read_only;
			break;
		case 801812:
			stringId = R.string.http_error_file_not_found;
			break;
		case 900:
			stringId = R.string.http_error_network_exception;
			break;
		case 801701:
			stringId = R.string.http_error_bad_request;
			break;
		case 801702:
			stringId = R.string.http_error_network_exception_retry;
			break;
		case 801703:
			stringId = R.string.http_error_data;
			break;
		case 801813:
			stringId = R.string.http_error_file_is_empty;
			break;
		case 801814:
			stringId = R.string.http_error_file_read_exception;
			break;
		case 801815:
			stringId = R.string.http_error_file_write_exception;
			break;
		case 801816:
			stringId = R.string.http_error_file_create_failed;
			break;
		case 901:
			stringId = R.string.http_error_exist_running_task;
			break;
		case 907:
			stringId = R.string.download_finished;
			break;
		default:
			if (error > 0 && error < 700) {
				stringId = R.string.http_error_general;
			} else {
				stringId = R.string.http_error_unknown;
			}
			break;
		}
		return context.getString(stringId);
	}

	/**
	 * Only TYPE_APPLICATION (3) gets its own title; TYPE_UNKNOWN and every other type get the
	 * unknown-type title.
	 */
	public static String getDefaultDownloadTitle(Context context, int type) {
		String title = null;
		switch (type) {
		case ImeDownloadConstants.TYPE_APPLICATION:
			title = context.getString(R.string.downloadType_mmp_application);
			break;
		default:
			title = context.getString(R.string.downloadType_unknown);
			break;
		}
		return title;
	}

	/**
	 * 检测网络和SD卡状态
	 */
	public static int checkSdAndNet(Context context) {
		// Storage is checked before network, so when both fail the result is 801801, never 900.
		if (!SdCardUtils.checkSDCardStatus()) {
			return 801801;
		} else if (!NetworkUtils.isNetworkAvailable(context)) {
			return 900;
		}
		return 0;
	}

	/**
	 * Only 801801 and 900, the two failure codes from checkSdAndNet, count as not ready; every
	 * other value, including unrelated error codes, returns true.
	 */
	public static boolean isSdAndNetReady(int status) {
		switch (status) {
		case 801801:
		case 900:
			return false;
		default:
			break;
		}
		return true;
	}

	/**
	 * For 900 and 801801, shows the matching error text and returns false. 907 returns true with
	 * no message chosen. Any other status, including 0, returns true and shows the pending
	 * message.
	 */
	public static boolean showAddedToast(Context context, int status) {
		boolean success = false;
		String rt = null;
		switch (status) {
		case 900:
			rt = context.getString(R.string.http_error_network_exception);
			break;
		case 801801:
			rt = context.getString(R.string.error_sdcard_invalid);
			break;
		case 907:
			success = true;
			break;
		default:
			rt = context.getString(R.string.download_pending);
			success = true;
			break;
		}
		ToastUtils.show(context, rt, false);
		return success;
	}
	
	public static boolean checkAndShowToast(Context context){
		// checkSdAndNet only returns 0, 801801 or 900, so this shows a toast even when both checks
		// pass (status 0 shows the pending message).
		return showAddedToast(context, checkSdAndNet(context));
	}

	public static boolean showSdAndNetToast(Context context) {
		int status = checkSdAndNet(context);
		// Unlike checkAndShowToast, a passing check returns true without a toast; only failures
		// reach showAddedToast.
		if (status == 0) {
			return true;
		} else {
			return showAddedToast(context, status);
		}
	}

}
