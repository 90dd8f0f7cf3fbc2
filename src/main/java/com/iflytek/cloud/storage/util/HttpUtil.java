/*
 * Builds request pieces for the storage client: a single-file multipart body and a request URL
 * with query parameters. buildUrl first copies the parameters without empty values through
 * filterEmpty, then places any file id in the path and URL-encodes the remaining values through
 * encodeParam.
 */
package com.iflytek.cloud.storage.util;

import android.text.TextUtils;

import com.iflytek.cloud.storage.file.FormFile;
import com.iflytek.cloud.storage.key.StorageConst;
import com.iflytek.http.interfaces.HttpConstants;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class HttpUtil {
	
	/**
	 * 封装文件上传协议体参数
	 * @param formFile 文件实例
	 * @return 返回协议体内容
	 */
	public static byte[] buildMultiPartBody(FormFile formFile) {
		byte[] result = null;
		ByteArrayOutputStream baos = null;
		try {
			baos = new ByteArrayOutputStream();
			StringBuilder sb = new StringBuilder();
			sb.append("-----").append(HttpConstants.BOUNDARY)
					.append("\r\n");
			sb.append("Content-Disposition: form-data;")
					.append("name=\"").append(formFile.getName()).append("\"")
					.append("; filename=\"").append(formFile.getFileName()).append("\"")
					.append("\r\n");
			sb.append("Content-Type: ").append("application/octet-stream")
					.append("\r\n\r\n");
			baos.write(sb.toString().getBytes("utf-8"));
			baos.write(formFile.getValue());
			baos.write("\r\n".getBytes("utf-8"));
			StringBuilder end = new StringBuilder();
			end.append("-----").append(HttpConstants.BOUNDARY)
					.append("--\r\n");
			baos.write(end.toString().getBytes("utf-8"));
			result = baos.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(baos != null){
				try {
					baos.close();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
		
			}
		}
		return result;
	}

	/**
	 * 封装URL参数
	 * @param params 参数列表
	 * @param url 主url
	 * @return 返回URL地址
	 */
	public static String buildUrl(Map<String,String> params,String url){
		if(params.size() == 0){
			return null;
		}
		params = filterEmpty(params);
		if(params == null){
			return null;
		}
		StringBuilder sb = new StringBuilder();
		sb.append(url);
		if(params.containsKey(StorageConst.KEY_FID)){
			sb.append("/"+params.get(StorageConst.KEY_FID));
			// The fid is removed from the filtered copy, not from the caller's map, so it does not
			// also show up as a query parameter.
			params.remove(StorageConst.KEY_FID);
		}
		// Records the length before any query text, so the first parameter gets "?" and each later
		// one gets "&".
		int start = sb.length();
		
		for(Map.Entry<String, String> entry : params.entrySet()){
			String key = entry.getKey();
			Object value = entry.getValue();
			sb.append(sb.length() == start ? "?" : "&")
				.append(key)
				.append("=")
				.append(encodeParam(value.toString()));
		}
		return sb.toString();
	}
	
	/**
	 * Returns a new map and never null. It drops entries whose value is null or "".
	 */
	static Map<String,String> filterEmpty(Map<String,String> params){
		Map<String,String> temp = new HashMap<String,String>();
		for(Map.Entry<String, String> entry : params.entrySet()){
			String value = entry.getValue();
			String key = entry.getKey();
			if(!TextUtils.isEmpty(value)){
				temp.put(key, value);
			}
		}
		return temp;
	}
	
	/**
	 * If UTF-8 encoding fails, the raw value is used instead.
	 */
	static String encodeParam(String param){
		String result = null;
        try {
        	result = URLEncoder.encode(param,"utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
        return result != null ? result : param;
	}
	
}
