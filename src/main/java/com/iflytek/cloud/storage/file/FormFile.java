package com.iflytek.cloud.storage.file;

import com.iflytek.util.io.FileUtils;

/**
 * 上传的文件：表单字段名、文件名及本地路径，内容在组包时从本地文件读取
 */
public class FormFile {
	private String mName;
	private String mFileName;
	private String mFilePath;

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		this.mName = name;
	}

	public String getFileName() {
		return mFileName;
	}

	public void setFileName(String fileName) {
		this.mFileName = fileName;
	}

	public void setFilePath(String filePath) {
		this.mFilePath = filePath;
	}

	/**
	 * 文件内容，读取失败时为null
	 */
	public byte[] getValue() {
		return FileUtils.readByteArrayFromFile(mFilePath);
	}
}
