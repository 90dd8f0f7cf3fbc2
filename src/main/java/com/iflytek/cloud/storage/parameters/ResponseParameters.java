/*
 * Reads the file name, file id and size from a JSON string returned by the storage service and
 * exposes them through getters and toString.
 */
package com.iflytek.cloud.storage.parameters;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseParameters {
	private String fileName;
	private String fid;
	private int size;
	
	/**
	 * Fields are read in order, so a missing or mistyped key stops parsing there: for example, a
	 * missing "Fid" leaves fid null and size 0 while fileName stays set. The exception is printed,
	 * not thrown.
	 */
	public ResponseParameters(String result) {
		JSONObject jobj;
		try {
			jobj = new JSONObject(result);
			fileName = jobj.getString("FileName");
			fid = jobj.getString("Fid");
			size = jobj.getInt("Size");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	public String getFileName() {
		return fileName;
	}
	public String getFid() {
		return fid;
	}
	public int getSize() {
		return size;
	}
	
	@Override
	public String toString() {
		return "fileName:"+getFileName()+"  fid:"+getFid()+" size:"+getSize();
	}
}
