/*
 * Represents one download task as a row of the download_task table. Each @Column field maps to a
 * column named in DownloadConstants, and the inherited mDbId holds the row id. Most behavior
 * switches live in the single mFlag word, read through the is-methods with DownloadFlag bits. The
 * extra Bundle is held twice, as a Bundle and as marshalled bytes for the byte column: setExtra
 * updates both, and getExtra rebuilds the Bundle from the bytes when only the byte form is
 * present.
 */
package com.iflytek.download.impl;

import android.os.Bundle;
import android.os.Parcel;

import com.iflytek.cache.annotation.Column;
import com.iflytek.cache.annotation.Table;
import com.iflytek.cache.core.CacheSupport;

@Table(name = "download_task")
public class DownloadInfo extends CacheSupport {
	/**
	 * Stays -1 until an error code is set, so an unset code can be told apart from 0.
	 */
	@Column(name = DownloadConstants.COLUMN_ERROR_CODE)
	protected int mErrorCode = -1;
	/* 类型 */
	@Column(name = DownloadConstants.COLUMN_TYPE)
	protected int mType;
	/* 标题 */
	@Column(name = DownloadConstants.COLUMN_TITLE)
	protected String mTitle;
	/* 下载任务URL */
	@Column(name = DownloadConstants.COLUMN_URL)
	protected String mUrl;
	/* 文件路径 */
	@Column(name = DownloadConstants.COLUMN_FILE_PATH)
	protected String mFilePath;
	/* 文件名 */
	@Column(name = DownloadConstants.COLUMN_FILE_NAME)
	protected String mFileName;
	/* 下载任务描述 */
	@Column(name = DownloadConstants.COLUMN_DESC)
	protected String mDesc;
	/* 用户指定下载路径 */
	@Column(name = DownloadConstants.COLUMN_SPECIFIED_PATH)
	protected String mSpecifiedPath;
	/* Mime Type */
	@Column(name = DownloadConstants.COLUMN_MIME_TYPE)
	protected String mMimeType;
	/* 下载任务状态 */
	@Column(name = DownloadConstants.COLUMN_STATUS)
	protected int mStatus;
	/* 文件总大小 */
	@Column(name = DownloadConstants.COLUMN_TOTAL_LENGTH)
	protected long mTotalBytes;
	/* 当前下载进度 */
	@Column(name = DownloadConstants.COLUMN_CURRENT_LENGTH)
	protected long mCurrentBytes;
	/* ETag属性 */
	@Column(name = DownloadConstants.COLUMN_ETAG)
	protected String mETag;
	/* 重试次数 */
	@Column(name = DownloadConstants.COLUMN_RETRY_CNT)
	protected int mRetryCnt;
	/* 跳转URL */
	@Column(name = DownloadConstants.COLUMN_REDIRECT_URL)
	protected String mRedirectUrl;
	/* 最新一次下载时间 */
	@Column(name = DownloadConstants.COLUMN_LAST_DOWNLOAD)
	protected long mLastDownloadTime;
	/* FLag */
	@Column(name = DownloadConstants.COLUMN_FLAG)
	protected int mFlag;

	@Column(name = DownloadConstants.COLUMN_EXTRA)
	protected byte[] mExtraInByte;

	protected Bundle mExtra;
	//wifi环境恢复
	protected boolean mRecoverInWifi;

	/**
	 * Leaves every field at its default: error code -1, flag 0, extra null.
	 */
	public DownloadInfo() {

	}
	
	public DownloadInfo(long mId, int mType, String mTitle, String mUrl, String mFilePath, String mFileName,
						String mDesc, String mSpecifiedPath, String mMimeType, int mStatus, int mErrorCode, long mTotalBytes,
						long mCurrentBytes, String mETag, int mRetryCnt, String mRedirectUrl, long mLastDownloadTime) {
		// Delegates with a null extra, so both the Bundle and byte forms start null.
		this(mId, mType, mTitle, mUrl, mFilePath, mFileName, mDesc, mSpecifiedPath, mMimeType, mStatus, mErrorCode, mTotalBytes, mCurrentBytes, mETag, mRetryCnt,
				mRedirectUrl, mLastDownloadTime, null);
	}

	/**
	 * Copies field by field from another task. The extra Bundle instance itself is shared, not
	 * duplicated, so changing it through one object changes the other's Bundle; each object still
	 * gets its own freshly marshalled bytes.
	 */
	public DownloadInfo(DownloadInfo info) {
		this.mDbId = info.getDbId();
		this.mType          = info.getType();
		this.mTitle         = info.getTitle();
		this.mUrl           = info.getUrl();
		this.mFilePath      = info.getFilePath();
		this.mFileName      = info.getFileName();
		this.mDesc          = info.getDesc();
		this.mMimeType      = info.getMimeType();
		this.mStatus        = info.getStatus();
		this.mTotalBytes    = info.getTotleBytes();
		this.mCurrentBytes  = info.getCurrentBytes();
		this.mErrorCode     = info.getErrorCode();
		this.mETag          = info.getETag();
		this.mRetryCnt      = info.getRetryCnt();
		this.mRedirectUrl   = info.getRedirectUrl();
		this.mLastDownloadTime = info.getLastDownloadTime();
		this.mFlag = info.getFlag();

		setExtra(info.getExtra());
	}

	/**
	 * mFlag is not a parameter and stays 0, so every flag check answers false until setFlag is
	 * called.
	 */
	public DownloadInfo(long dbId, int type, String title, String url, String path, String fn, String desc, String specifiedPath, String mime, int status, int errorCode,
						long totleBytes, long currentBytes, String eTag, int retryCnt, String redirectUrl, long lastDownload, Bundle extra) {
		mDbId = dbId;
		mType = type;
		mTitle = title;
		mUrl = url;
		mFilePath = path;
		mFileName = fn;
		mDesc = desc;
		mSpecifiedPath = specifiedPath;
		mMimeType = mime;
		mStatus = status;
		mTotalBytes = totleBytes;
		mCurrentBytes = currentBytes;
		mErrorCode = errorCode;
		mETag = eTag;
		mRetryCnt = retryCnt;
		mRedirectUrl = redirectUrl;
		mLastDownloadTime = lastDownload;
		// Goes through setExtra so the byte form matches the Bundle.
		this.setExtra(extra);
	}

	public void setCurrentBytes(long step) {
		this.mCurrentBytes = step;
	}

	public long getCurrentBytes() {
		return mCurrentBytes;
	}

	public void setErrorCode(int errorCode) {
		this.mErrorCode = errorCode;
	}

	public int getErrorCode() {
		return this.mErrorCode;
	}

	public void setETag(String eTag) {
		this.mETag = eTag;
	}

	public String getETag() {
		return this.mETag;
	}

	public void setFilePath(String path) {
		this.mFilePath = path;
	}

	public String getFilePath() {
		return mFilePath;
	}

	public String getFileName() {
		return this.mFileName;
	}

	public void setFileName(String mFileName) {
		this.mFileName = mFileName;
	}

	public String getDesc() {
		return mDesc;
	}

	public void setDesc(String desc) {
		this.mDesc = desc;
	}

	public String getSpecifiedPath() {
		return mSpecifiedPath;
	}

	public void setSpecifiedPath(String specifiedPath) {
		this.mSpecifiedPath = specifiedPath;
	}

	public void setMimeType(String mimeType) {
		this.mMimeType = mimeType;
	}

	public String getMimeType() {
		return this.mMimeType;
	}

	public void setRetryCnt(int retryCnt) {
		this.mRetryCnt = retryCnt;
	}

	public int getRetryCnt() {
		return this.mRetryCnt;
	}

	public void setStatus(int status) {
		this.mStatus = status;
	}

	public int getStatus() {
		return this.mStatus;
	}

	public void setTotleBytes(long totleBytes) {
		this.mTotalBytes = totleBytes;
	}

	public long getTotleBytes() {
		return this.mTotalBytes;
	}

	public void setType(int type) {
		this.mType = type;
	}

	public int getType() {
		return this.mType;
	}

	public void setUrl(String url) {
		this.mUrl = url;
	}

	public String getUrl() {
		return this.mUrl;
	}

	/**
	 * Tests bit 0 of mFlag; the other is-methods below test their own DownloadFlag bit the same
	 * way.
	 */
	public boolean isVisibility() {
		return (mFlag & DownloadFlag.FLAG_VISIABLE) == DownloadFlag.FLAG_VISIABLE;
	}

	public void setTitle(String title) {
		this.mTitle = title;
	}

	public String getTitle() {
		return this.mTitle;
	}

	public boolean isRange() {
		return (mFlag & DownloadFlag.FLAG_RANG) == DownloadFlag.FLAG_RANG;
	}

	public boolean isCover() {
		return (mFlag & DownloadFlag.FLAG_COVER) == DownloadFlag.FLAG_COVER;
	}

	public boolean isInstall() {
		return (mFlag & DownloadFlag.FLAG_INSTALL) == DownloadFlag.FLAG_INSTALL;
	}
	
	public boolean isDeleteDB() {
		return (mFlag & DownloadFlag.FLAG_DELETEDB) == DownloadFlag.FLAG_DELETEDB;
	}

	public String getRedirectUrl() {
		return this.mRedirectUrl;
	}

	/**
	 * Changes only bit 0 and leaves the rest: with mFlag 0x40009, false gives 0x40008 and true
	 * restores 0x40009.
	 */
	public void setVisibility(boolean isVisiable) {
		if (isVisiable) {
			mFlag |= DownloadFlag.FLAG_VISIABLE;
		} else {
			mFlag &= (~DownloadFlag.FLAG_VISIABLE);
		}
	}

	public void setRedirectUrl(String url) {
		this.mRedirectUrl = url;
	}

	/**
	 * Keeps only the network bits: 0x20 for WIFI, 0x40 for ALL, 0x60 for both, or 0 when neither
	 * is set.
	 */
	public int getSupportNetType() {
		return (mFlag & DownloadFlag.FLAG_NET_MASK);
	}

	public void setFlag(int flag) {
		this.mFlag = flag;
	}

	public int getFlag() {
		return mFlag;
	}

	/**
	 * @return the mLastDownloadTime
	 */
	public long getLastDownloadTime() {
		return mLastDownloadTime;
	}

	/**
	 * @param mLastDownloadTime
	 *            the mLastDownloadTime to set
	 */
	public void setLastDownloadTime(long mLastDownloadTime) {
		this.mLastDownloadTime = mLastDownloadTime;
	}

	/**
	 * @return the mExtra
	 */
	public Bundle getExtra() {
		// A null Bundle is rebuilt from the bytes when they exist. With no bytes it stays null,
		// and each call tries the decode again.
		if(mExtra == null){
			setByteExtra(mExtraInByte);
		}
		return mExtra;
	}
	
	private void setByteExtra(byte[] in){
		if (in == null) {
			mExtra = null;
		} else {
			Parcel parcel = null;
			try {
				parcel = Parcel.obtain();
				parcel.unmarshall(in, 0, in.length);
				// unmarshall leaves the read position at the end of the data, so it must be reset
				// to 0 before the Bundle can be read.
				parcel.setDataPosition(0);
				mExtra = parcel.readBundle();
			} finally {
				if (parcel != null) {
					// Returns the Parcel to Android's pool even if reading throws.
					parcel.recycle();
				}
			}
		}
	}
	
	/**
	 * Inverse of setByteExtra: writes the Bundle into a pooled Parcel and returns its raw bytes. A
	 * null Bundle gives null bytes.
	 */
	private byte[] getByteExtra(){
		if (mExtra == null) {
			return null;
		} else {
			Parcel parcel = null;
			try {
				parcel = Parcel.obtain();
				 mExtra.writeToParcel(parcel, 0);
				return parcel.marshall();
			} finally {
				parcel.recycle();
			}
		}
	}

	/**
	 * @param extra
	 *            the mExtra to set
	 */
	public void setExtra(Bundle extra) {
		this.mExtra = extra;
		// Must follow the assignment above, since getByteExtra reads mExtra; a null extra clears
		// the bytes too.
		this.mExtraInByte = getByteExtra();
	}

	public boolean isRecoverInWifi() {
		return mRecoverInWifi;
	}

	public void setRecoverInWifi(boolean flag) {
		this.mRecoverInWifi = flag;
	}
}
