/*
 * Downloads one URL into a file, resuming a partial file when one is given. start() checks the SD
 * card, finds the directory and resume offset with checkCurrentFilePath and sends a StringRequest
 * with this object as ResultListener. onStart names the .tmp working file and opens it for
 * appending, onData writes chunks with throttled progress, and onFinish renames the file. cancel()
 * sets mCancel, which later steps check to return -2 and skip listener callbacks.
 */
package com.iflytek.http.impl;

import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.iflytek.http.interfaces.HttpContext;
import com.iflytek.http.interfaces.HttpDownload;
import com.iflytek.http.interfaces.HttpErrorCode;
import com.iflytek.http.listener.OnHttpDownloadListener;
import com.iflytek.http.volley.NetworkClient;
import com.iflytek.http.volley.Response;
import com.iflytek.http.volley.VolleyError;
import com.iflytek.http.volley.toolbox.StringRequest;
import com.iflytek.util.io.FileUtils;
import com.iflytek.util.log.Logging;
import com.iflytek.util.system.SdCardUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HttpDownloadImpl implements HttpDownload, Response.ResultListener {

	static final String TAG = "HttpDownload";

	private static final String DOWNLOAD_TEMP_EXTENSION = ".tmp";

	/**
	 * Fallback extensions and base name used when headers and URL supply none.
	 */
	private static final String DEFAULT_DL_BINARY_EXTENSION = ".bin";
	private static final String DEFAULT_DL_TEXT_EXTENSION = ".txt";
	private static final String DEFAULT_DL_HTML_EXTENSION = ".html";
	private static final String DEFAULT_DL_FILENAME = "downloadfile";

	/**
	 * Minimum milliseconds between two onProgress callbacks.
	 */
	private static final int MIN_PROGRESS_CALLBACK_TIME = 30;

	private long mId;
	private NetworkClient mNetwork;

	private int mType;
	private OnHttpDownloadListener mListener;
	/**
	 * Set by checkCurrentFilePath; onStart fails with FILE_CREATE_FAILED while it is null.
	 */
	private String mFileDir;
	/**
	 * Path of the .tmp working file, either the resumed file or one built in onStart; cleared by
	 * closeDownloadFileStream.
	 */
	private String mFilename;

	private String mSpecifiedPath;
	private String mExtension;
	private FileOutputStream mDownloadFileStream;
	private StringRequest mRequest;
	/**
	 * Bytes on disk: starts at the resume offset and drives the Range header and getOffset.
	 */
	private long mBytesRead;
	/**
	 * Length from onStart, taken as the whole file size for the space check and percentage.
	 */
	private long mBytesTotal;
	/**
	 * One percent of mBytesTotal, the fewest new bytes between progress callbacks.
	 */
	private long mMinBytesStepToChangeProgress;
	private long mLastTimeChangeProgress;
	private long mLastBytesReadWhenChangeProgress;

	private String mErrorDetail;
	private boolean mCancel;
	private boolean mCover;
	
	public HttpDownloadImpl() {
		this(System.currentTimeMillis(), 0, null);
	}

	public HttpDownloadImpl(int requestType,HttpContext context) {
		this(System.currentTimeMillis(), requestType, context);
	}

	public HttpDownloadImpl(long id, int requestType, HttpContext context) {
		mId = id;
		mType = requestType;
		mNetwork = new NetworkClient();
	}

	@Override
	public void setOnHttpDownloadListener(OnHttpDownloadListener listener) {
		mListener = listener;
	}

	@Override
	public void start(String netUrl, 
					  String currentPath, 
					  String specifiedPath, 
					  boolean cover,
			          final String eTag) {
		if (Logging.isDebugLogging()) {
			Logging.d(TAG, "currentPath : " + currentPath + ", specifiedPath : " + specifiedPath + ", url : " + netUrl);
		}
		// Cleared so getLastErrorDetail reflects only this run.
		mErrorDetail = null;
		if (!SdCardUtils.checkSDCardStatus()) {
			onError(HttpErrorCode.SD_NOT_READY, null);
		} else {
			// Reset so only an existing file at currentPath supplies a resume name.
			mFilename = null;
			// specifiedPath is the fallback and only yields a directory with offset 0. Example: an
			// existing 1000-byte currentPath gives offset 1000 and Range 'bytes=1000-'.
			long bytesRead = checkCurrentFilePath(currentPath, false);
			if (bytesRead < 0) {
				bytesRead = checkCurrentFilePath(specifiedPath, true);
			}
			if (bytesRead < 0) {
				onError(HttpErrorCode.FILE_CREATE_FAILED, null);
			} else {
				mCover = cover;
				mSpecifiedPath = specifiedPath;
				mBytesRead = bytesRead;
				// A successful response finishes the download; errors, including a null one as -1,
				// go to onError.
				mRequest = new StringRequest(netUrl, new Response.Listener<String>() {
					@Override
					public <T> void onResponse(T request, String response) {
						onFinish();
					}
				}, new Response.ErrorListener() {
					
					@Override
					public void onErrorResponse(VolleyError error) {
						if (error != null) {
							onError(error.getErrorCode(), error.getMessage());
						} else {
							onError(-1, "Unknow error!");
						}
					}
				}) {
					
					@Override
					public Map<String, String> getHeaders() {
						Map<String, String> headers = new HashMap<String, String>();
						// Range and If-Match go out only when resuming, so the server sends the
						// rest and, per HTTP, refuses if the stored ETag no longer matches.
						if (mBytesRead > 0) {
							if (eTag != null) {
								headers.put("If-Match", eTag);
							}
							headers.put("Range", "bytes=" + mBytesRead + "-");
						}
						// Identity encoding keeps received bytes equal to file bytes, so the Range
						// offset stays valid.
						headers.put("Accept-Encoding", "identity");
						return headers;
					}
					
					@Override
					public String getBodyContentType() {
						return "binary/octet-stream";
					};
					
					@Override
					public long getOffset() {
						return mBytesRead;
					};
				};
				mRequest.setResultListener(this);
				mNetwork.doHttpRequest(mRequest);
			}
		}
	}

	/**
	 * Resolves the download directory from the given path.
	 * Returns the size of an existing partial file to resume from, 0 for a fresh
	 * download, or -1 if the path can't be used.
	 */
	private long checkCurrentFilePath(String currentPath, boolean isSpecifiedPath) {
		long bytesRead = -1;
		if (!TextUtils.isEmpty(currentPath)) {
			File downloadFile = new File(currentPath);
			if (downloadFile.exists()) {
				if (downloadFile.isDirectory()) {
					mFileDir = currentPath;
					bytesRead = 0;
				} else {
					mFileDir = downloadFile.getParentFile().getAbsolutePath();
					// Only currentPath resumes, with its length as offset; an existing
					// specifiedPath file starts from 0.
					if (!isSpecifiedPath) {
						mFilename = currentPath;
						bytesRead = downloadFile.length();
					} else {
						bytesRead = 0;
					}
				}
			} else {
				// A missing currentPath is unusable (-1); a missing specifiedPath still names a
				// directory.
				if (isSpecifiedPath) {
					if (currentPath.endsWith(File.separator)) {
						mFileDir = currentPath;
					} else {
						// '/sdcard/dl/app.apk' gives '/sdcard/dl'; a path without a separator is
						// used whole.
						int end = currentPath.lastIndexOf(File.separator);
						if (end >= 0 && end < currentPath.length()) {
							mFileDir = currentPath.substring(0,
									currentPath.lastIndexOf(File.separator));
						} else {
							mFileDir = currentPath;
						}
					}
					bytesRead = 0;
				}
			}
		}
		return bytesRead;
	}


	@Override
	public synchronized void cancel() {
		// Set before cancelling the request so callbacks already running stop at their next check.
		mCancel = true;
		if (mRequest != null) {
			mRequest.cancel();
		}
	}

	@Override
	public long getId() {
		return mId;
	}

	private boolean isFilenameValid(String filename) {
		return filename != null ? filename.startsWith(Environment.getExternalStorageDirectory().getAbsolutePath())
				: false;
	}

	/**
	 * 'attachment; filename="a b.apk"' gives 'a b.apk'; an unquoted filename yields null.
	 */
	private static String parseContentDisposition(String contentDisposition) {
		final Pattern CONTENT_DISPOSITION_PATTERN = Pattern.compile(
				"(?:attachment;)*\\s*filename\\s*=\\s*\"([^\"]*)\"");
			try {
				Matcher m = CONTENT_DISPOSITION_PATTERN.matcher(contentDisposition);
				if (m.find()) {
					return m.group(1);
				}
			} catch (IllegalStateException ex) {
			}

		return null;
	}

	/**
	 * Returns {stem passed through FileUtils.chooseUniqueFilename, extension with dot}. Example:
	 * directory '/sdcard/dl', name 'app.apk' and a null mime type give stem '/sdcard/dl/app' and
	 * '.apk'.
	 */
	private static String[] generateSaveFile(String FileDir, String url,
			String contentDisposition, String guessFilename, String mimeType,
			final String DOWNLOAD_TEMP_EXTENSION) {
		String filename = chooseFilename(url, contentDisposition, guessFilename);
		if (filename == null) {
			return null;
		}
		int index = filename.lastIndexOf('.');
		String extension = null;
		if (index < 0) {
			extension = chooseExtensionFromMimeType(mimeType, true);
		} else {
			extension = chooseExtensionFromFilename(mimeType, filename, index);
			filename = filename.substring(0, index);
		}
		if (FileDir != null && !FileDir.endsWith(File.separator)) {
			FileDir += File.separator;
		}
		if (FileDir != null) {
			filename = FileDir + filename;
		}
		String realFileName = FileUtils.chooseUniqueFilename(
				filename, extension, DOWNLOAD_TEMP_EXTENSION);
		return new String[] { realFileName, extension };
	}

	/**
	 * Sources in order: quoted Content-Disposition filename, Content-Location, the URL's last
	 * segment, then 'downloadfile'. The two URIs are decoded and skipped when ending in '/' or
	 * containing '?'.
	 */
	private static String chooseFilename(String url,
			String contentDisposition, String contentLocation) {
		String filename = null;

		if (filename == null
				&& contentDisposition != null) {
			filename = parseContentDisposition(contentDisposition);
			if (filename != null) {
				int index = filename.lastIndexOf('/') + 1;
				if (index > 0) {
					filename = filename.substring(index);
				}
			}
		}
		
		if (filename == null && contentLocation!=null) {
			final String decodedContentLocation=Uri.decode(contentLocation);
			if (decodedContentLocation!=null
		            && !decodedContentLocation.endsWith("/")
		            && decodedContentLocation.indexOf('?') < 0) {
				int index = decodedContentLocation.lastIndexOf('/') +1;
				if (index > 0) {
					filename = decodedContentLocation.substring(index);
				}else{
					filename=decodedContentLocation;
				}
			}
			Log.e("parsefilename3", String.valueOf(filename));
		}
		
		if (filename == null) {
			final String decodedUrl=Uri.decode(url);
			if (decodedUrl!=null
		            && !decodedUrl.endsWith("/")
		            && decodedUrl.indexOf('?') < 0) {
				int index = decodedUrl.lastIndexOf('/') + 1;
				if (index > 0) {
					filename = decodedUrl.substring(index);
				}
			}
		}
		
		if (filename == null) {
			filename = DEFAULT_DL_FILENAME;
		}
		// Each run of other characters becomes one '_': 'my file (1).apk' gives 'my_file_1_.apk'.
		filename = filename.replaceAll("[^a-zA-Z0-9\\.\\-_]+", "_");
		return filename;
	}

	/**
	 * MimeTypeMap extension with a dot; otherwise text/html gives .html, while .txt for other text
	 * and .bin for the rest need useDefaults.
	 */
	private static String chooseExtensionFromMimeType(String mimeType,
			boolean useDefaults) {
		String extension = null;
		if (mimeType != null) {
			extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(
					mimeType);
			if (extension != null) {
				extension = "." + extension;
			}
		}
		if (extension == null) {
			if (mimeType != null
					&& mimeType.toLowerCase(Locale.ENGLISH).startsWith("text/")) {
				if (mimeType.equalsIgnoreCase("text/html")) {
					extension = DEFAULT_DL_HTML_EXTENSION;
				} else if (useDefaults) {
					extension = DEFAULT_DL_TEXT_EXTENSION;
				}
			} else if (useDefaults) {
				extension = DEFAULT_DL_BINARY_EXTENSION;
			}
		}
		return extension;
	}

	private static String chooseExtensionFromFilename(String mimeType,
			String filename, int lastDotIndex) {
		String extension = null;
		if (mimeType != null) {
			// Compare the last segment of the extension against the mime type.
			// If there's a mismatch, discard the entire extension.
			int dotIndex = filename.lastIndexOf('.');
			String typeFromExt = MimeTypeMap.getSingleton()
					.getMimeTypeFromExtension(
							filename.substring(dotIndex + 1));
			if (typeFromExt == null
					|| !typeFromExt.equalsIgnoreCase(mimeType)) {
				extension = chooseExtensionFromMimeType(mimeType, false);
			}
		}
		// Reached when the mime type is null or matches, or the mismatched type maps to nothing
		// and isn't text/html.
		if (extension == null) {
			extension = filename.substring(lastDotIndex);
		}
		return extension;
	}

	/**
	 * Also clears mFilename, so onFinish must build its final name before calling this.
	 */
	private void closeDownloadFileStream() {
		if (mDownloadFileStream != null) {
			try {
				mDownloadFileStream.close();
			} catch (IOException ex) {
			}
			mDownloadFileStream = null;
		}
		mFilename = null;
	}

	/**
	 * Returns 0 to accept the body, -2 once cancelled, otherwise an HttpErrorCode; mCancel is
	 * rechecked because cancel() can arrive between steps.
	 */
	@Override
	public int onStart(long length, String mimeType, String downloadUrl,
			String eTag, String contentDisposition, String contentLocation) {

		if (mCancel) {
			return -2;
		}
		if (mFileDir == null) {
			return HttpErrorCode.FILE_CREATE_FAILED;
		}		
		
		//generate the filename and extension
		String filename[] = generateSaveFile(mFileDir, downloadUrl,
				contentDisposition, contentLocation, mimeType, DOWNLOAD_TEMP_EXTENSION);

		if (filename == null) {
			return HttpErrorCode.FILE_CREATE_FAILED; 
		}

		//if current filename is null, replace filename with the new one
		if (mFilename == null) {
			// When resuming, mFilename already holds the existing file, so the server's name only
			// supplies mExtension.
			mFilename = filename[0];
			if (mFilename == null) {
				mErrorDetail = "file name is null";
				return HttpErrorCode.FILE_CREATE_FAILED;
			}
			mFilename = mFilename.concat(DOWNLOAD_TEMP_EXTENSION);
		}

		//set the extension
		mExtension = filename[1];
		
		if (Logging.isDebugLogging()) {
			Logging.d(TAG, "onStart, bytesRead : " + mBytesRead + ", length : " + length);
			Logging.d(TAG, "onStart, filename : " + mFilename + ", extension : " + mExtension);
		}

		//check sdcard left size
		long availSize = SdCardUtils.getAvailableSpace(SdCardUtils.getExternalStorageDirectory());
		// Only remaining bytes must fit: length 10,000,000 with 4,000,000 read needs 6,000,000
		// free.
		if (availSize < length - mBytesRead) {
			mErrorDetail = "availableSpace is " + availSize + ", while left size is " + (length - mBytesRead);
			return HttpErrorCode.SPACE_NOT_ENOUGH;
		}
		
		File directory = new File(mFileDir);
		if (!directory.exists()) {
			directory.mkdirs();
		}
		if (mCancel) {
			return -2;
		}
		
		//init file stream
		try {
			mBytesTotal = length;
			// A 5,000,000-byte total gives a 50,000-byte step; below 100 bytes the step is 0 and
			// only time throttles.
			mMinBytesStepToChangeProgress = mBytesTotal / 100;
			mLastTimeChangeProgress = SystemClock.elapsedRealtime();
			mLastBytesReadWhenChangeProgress = 0;
			// Append mode keeps resumed bytes and writes after them.
			mDownloadFileStream = new FileOutputStream(mFilename, true);
			if (mCancel) {
				return -2;
			}
		} catch (FileNotFoundException ex) {
			if (Logging.isDebugLogging()) {
				Logging.e(TAG, "onStart, create file error", ex);
			}
			mErrorDetail = ex.getMessage();
			return HttpErrorCode.SD_READ_ONLY; 
		}
		
		//callback the onStart
		if (mListener != null) {
			// The listener receives the .tmp path, not the final name.
			mListener.onStart(length, mimeType, mFilename, eTag, this);
		}
		
		return 0;
	}

	@Override
	public void onData(byte[] buffer, int size) {
		int ret = onBuffer(buffer, size);
		// onError runs before cancel() sets mCancel, so this error still reaches the listener
		// while later chunks and the finish callback are suppressed.
		if (ret != 0 && ret != -2) {
			onError(ret, mErrorDetail);
			cancel();
		}
	}

	/**
	 * mBytesRead grows only after write and flush both succeed.
	 */
	public int onBuffer(byte[] buffer, int size) {

		if (mCancel) {
			return -2;
		}
		
		//write buffer to file
		int ret = 0;
		try {
			mDownloadFileStream.write(buffer, 0, size);
			if (mCancel) {
				return -2;
			}
			
			//flush data
			mDownloadFileStream.flush();
			if (mCancel) {
				return -2;
			}
			
			//calculate current length of downloading file
			mBytesRead += size;
			
			//callback the onProgress
			if (mListener != null) {
				// With total 1,000,000 the step is 10,000: at 250,000 bytes, 30 ms or more after
				// the last callback, progress 25 is sent.
				if (mBytesTotal > 0 && mBytesRead - mLastBytesReadWhenChangeProgress >= mMinBytesStepToChangeProgress) {
					long now = SystemClock.elapsedRealtime();
					if (now - mLastTimeChangeProgress >= MIN_PROGRESS_CALLBACK_TIME) {
						int progress = (int) (mBytesRead * 100 / mBytesTotal);
						mListener.onProgress(mBytesRead, progress, this);
						mLastBytesReadWhenChangeProgress = mBytesRead;
						mLastTimeChangeProgress = now;
					}
				}
			}
		} catch (IOException e) {
			// A write failure with the card mounted counts as a full card, otherwise as a missing
			// one.
			ret = SdCardUtils.checkSDCardStatus() ? HttpErrorCode.SPACE_NOT_ENOUGH
					: HttpErrorCode.SD_NOT_READY;
			mErrorDetail = e.getMessage();
		}
		return ret;
	}

	public void onFinish() {

		//Generate the final filename, set extension if not available
		String filename = null;
		if (mCover && mSpecifiedPath != null) {
			filename = mSpecifiedPath;
		} else {
			// Cut at the last '.': '/sdcard/dl/app.tmp' with '.apk' becomes '/sdcard/dl/app.apk'.
			filename = (mFilename.substring(0, mFilename.lastIndexOf('.')))
					.concat(mExtension);
		}

		//Rename
		File realFile = new File(filename);
		// Deleted so the rename can take its place.
		if (realFile.exists()) {
			realFile.delete();
		}
		(new File(mFilename)).renameTo(realFile);

		//Callback the onFinish
		if (!mCancel) {
			// After cancel the file is still renamed but the listener isn't told.
			if (mListener != null) {
				mListener.onFinish(filename, this);
			}
		}
		closeDownloadFileStream();
	}

	public void onError(int error, String content) {
		if (!mCancel) {
			if (mListener != null) {
				mListener.onError(error, content, this);
			}
		}
		// The partial .tmp file stays, so a later start with it as currentPath resumes from its
		// length.
		closeDownloadFileStream();
	}

	@Override
	public int getType() {
		return mType;
	}

	
	public void onCancel() {
		closeDownloadFileStream();
	}

	/**
	 * Last failure message or null; reset at each start.
	 */
	public String getLastErrorDetail() {
		return mErrorDetail;
	}

}
