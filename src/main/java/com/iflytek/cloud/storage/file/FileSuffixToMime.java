/*
 * Maps a file name's extension to a MIME type string for uploads. The lookup table is a single
 * static map shared by every instance; the constructor fills it and addMime extends it. Because
 * the map is static, entries added through any one instance are seen by all of them.
 */
package com.iflytek.cloud.storage.file;

import java.util.HashMap;
import java.util.Map;

public class FileSuffixToMime {
	
	private static Map<String,String> suffixToMime = new HashMap<String,String>();
	
	/**
	 * Each construction re-puts the same built-in pairs, so a custom mapping added through addMime
	 * for one of these suffixes is overwritten whenever another instance is created.
	 */
	public FileSuffixToMime(){
		suffixToMime.put("bmp", "application/x-bmp");
		suffixToMime.put("doc", "application/msword");
		suffixToMime.put("html", "text/html");
		suffixToMime.put("img", "application/x-img");
		suffixToMime.put("jpeg", "image/jpeg");
		suffixToMime.put("jpg", "application/x-jpg");
		suffixToMime.put("png", "application/x-png");
		suffixToMime.put("ppt", "application/x-ppt");
		suffixToMime.put("swf", "application/x-shockwave-flash");
		suffixToMime.put("wav", "audio/wav");
		suffixToMime.put("xml", "text/xml");	
		suffixToMime.put("apk", "application/vnd.android.package-archive");		
		suffixToMime.put("txt", "text/plain");	
		suffixToMime.put("mp3", "audio/mpeg");	
	}
	
	/**
	 * Takes everything after the last dot; with no dot, lastIndexOf gives -1, so the whole name is
	 * returned.
	 */
	private String splitSuffix(String fileName){
		return fileName.substring(fileName.lastIndexOf(".") + 1);
	}
	
	/**
	 * Matching is exact and case-sensitive: "a.tar.gz" looks up "gz", and "photo.JPG" finds
	 * nothing and returns null.
	 */
	public String getMime(String fileName){
		String mime = null;
		String fileSuffix = splitSuffix(fileName);
		for(Map.Entry<String,String> set : suffixToMime.entrySet()){
			if(set.getKey().equals(fileSuffix)){
				mime = set.getValue();
				break;
			}
		}

		return mime;
	}
	
	/**
	 * 添加一组对应的关系到Mime库
	 * @param suffix
	 * @param mime
	 */
	public void addMime(String suffix,String mime){
		suffixToMime.put(suffix, mime);
	}
}
