/*
 * Parcelable snapshot of one download's state handed to observers. It can be filled field by field
 * from another instance or from a DownloadInfo; in the latter case the net type comes from
 * getSupportNetType. It can also be rebuilt from a Parcel, where the reading constructor and
 * writeToParcel must list the fields in exactly the same order. getPercent derives progress from
 * the byte counts.
 */
package com.iflytek.download;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.iflytek.download.impl.DownloadInfo;

public class DownloadObserverInfo implements Parcelable {

	private int mType;
	private String mTitle;
	private String mUrl;
	private String mFilePath;
	private String mSpecifiedPath;
	private String mDesc;
	/**
	 * Status and error code start at -1 until something sets them.
	 */
	private int mStatus = -1;
	private long mTotalBytes;
	private long mCurrentBytes;
	private String mMimeType;
	private int mErrorCode = -1;
	private boolean mRange;
	private Bundle mExtra;
	private boolean mVisibility;
	private int mNet;
	private long mLastDownloadTime;

	public DownloadObserverInfo() {
		super();
	}
	
	/**
	 * Field-by-field copy. The Bundle is assigned, not cloned, so the copy and the source share
	 * the same extras object.
	 */
	public DownloadObserverInfo(DownloadObserverInfo rhs) {
		setType(rhs.getType());
		setTitle(rhs.getTitle());
		setUrl(rhs.getUrl());
		setFilePath(rhs.getFilePath());
		setSpecifiedPath(rhs.getSpecifiedPath());
		setDesc(rhs.getDesc());
		setMimeType(rhs.getMimeType());
		setStatus(rhs.getStatus());
		setTotleBytes(rhs.getTotleBytes());
		setCurrentBytes(rhs.getCurrentBytes());
		setErrorCode(rhs.getErrorCode());
		setRange(rhs.isRange());
		setVisibility(rhs.isVisibility());
		setExtra(rhs.getExtra());
		setLastDownloadTime(rhs.getLastDownloadTime());
		setNetType(rhs.getNetType());
	}

	public DownloadObserverInfo(DownloadInfo rhs){
		setType(rhs.getType());
		setTitle(rhs.getTitle());
		setUrl(rhs.getUrl());
		setFilePath(rhs.getFilePath());
		setSpecifiedPath(rhs.getSpecifiedPath());
		setDesc(rhs.getDesc());
		setMimeType(rhs.getMimeType());
		setStatus(rhs.getStatus());
		setTotleBytes(rhs.getTotleBytes());
		setCurrentBytes(rhs.getCurrentBytes());
		setErrorCode(rhs.getErrorCode());
		setRange(rhs.isRange());
		setVisibility(rhs.isVisibility());
		setExtra(rhs.getExtra());
		setLastDownloadTime(rhs.getLastDownloadTime());
		setNetType(rhs.getSupportNetType());
	}
	
	public String getSpecifiedPath() {
		return mSpecifiedPath;
	}

	public void setSpecifiedPath(String specifiedPath) {
		mSpecifiedPath = specifiedPath;
	}

	public void setCurrentBytes(long bytes) {
		mCurrentBytes = bytes;
	}

	public long getCurrentBytes() {
		return mCurrentBytes;
	}

	public void setErrorCode(int error) {
		mErrorCode = error;
	}

	public int getErrorCode() {
		return mErrorCode;
	}

	public void setFilePath(String path) {
		mFilePath = path;
	}

	public String getFilePath() {
		return mFilePath;
	}

	public String getDesc() {
		return mDesc;
	}

	public void setDesc(String desc) {
		mDesc = desc;
	}

	public void setStatus(int status) {
		mStatus = status;
	}

	public int getStatus() {
		return mStatus;
	}

	public void setTotleBytes(long bytes) {
		mTotalBytes = bytes;
	}

	public long getTotleBytes() {
		return mTotalBytes;
	}

	public void setType(int type) {
		mType = type;
	}

	public int getType() {
		return mType;
	}

	public void setUrl(String url) {
		mUrl = url;
	}

	public String getUrl() {
		return mUrl;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setMimeType(String type) {
		mMimeType = type;
	}

	public String getMimeType() {
		return mMimeType;
	}

	public long getLastDownloadTime() {
		return mLastDownloadTime;
	}

	public void setLastDownloadTime(long time) {
		mLastDownloadTime = time;
	}

	/**
	 * Framework entry point for unparcelling; it delegates to the Parcel constructor.
	 */
	public static final Parcelable.Creator<DownloadObserverInfo> CREATOR = new Parcelable.Creator<DownloadObserverInfo>() {
		@Override
		public DownloadObserverInfo[] newArray(int size) {
			return new DownloadObserverInfo[size];
		}

		@Override
		public DownloadObserverInfo createFromParcel(Parcel in) {
			DownloadObserverInfo info = new DownloadObserverInfo(in);
			return info;
		}
	};

	/**
	 * The reads must stay in the same order and use the same types as writeToParcel, or every
	 * later field is read from the wrong offset.
	 */
	public DownloadObserverInfo(Parcel in) {
		mType = in.readInt();
		mTitle = in.readString();
		mUrl = in.readString();
		mFilePath = in.readString();
		mSpecifiedPath = in.readString();
		mDesc = in.readString();
		mMimeType = in.readString();
		mStatus = in.readInt();
		mTotalBytes = in.readLong();
		mCurrentBytes = in.readLong();
		mErrorCode = in.readInt();
		// Booleans travel as ints, and only 1 reads back as true, matching the 1/0 written out.
		mRange = in.readInt() == 1;
		mVisibility = in.readInt() == 1;
		mExtra = in.readBundle();
		mNet = in.readInt();
		mLastDownloadTime = in.readLong();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(mType);
		out.writeString(mTitle);
		out.writeString(mUrl);
		out.writeString(mFilePath);
		out.writeString(mSpecifiedPath);
		out.writeString(mDesc);
		out.writeString(mMimeType);
		out.writeInt(mStatus);
		out.writeLong(mTotalBytes);
		out.writeLong(mCurrentBytes);
		out.writeInt(mErrorCode);
		out.writeInt((mRange) ? 1 : 0);
		out.writeInt((mVisibility) ? 1 : 0);
		out.writeBundle(mExtra);
		out.writeInt(mNet);
		out.writeLong(mLastDownloadTime);
	}

	public boolean isVisibility() {
		return mVisibility;
	}

	public void setVisibility(boolean isVisibility) {
		mVisibility = isVisibility;
	}

	public boolean isRange() {
		return mRange;
	}

	public void setRange(boolean isRange) {
		mRange = isRange;
	}

	public int getNetType(){
		return mNet;
	}
	
	public void setNetType(int netType){
		mNet = netType;
	}
	
	public Bundle getExtra() {
		return mExtra;
	}

	public void setExtra(Bundle extra) {
		mExtra = extra;
	}
	
	/**
	 * Computes in double so the long division is not truncated to zero, then truncates the result.
	 * For example, 1 of 3 bytes gives 33, 512 of 2048 gives 25, and a total of 0 gives 0.
	 */
	public int getPercent(){
		return mTotalBytes == 0 ? 0 : (int) ((1.0 * mCurrentBytes / mTotalBytes) * 100);
	}
}
