/*
 * Holds fixed values for building requests: HTTP method names, the charset, a multipart boundary,
 * the default download directory, file-store endpoint URLs and an upload type. Every field is a
 * static final computed once when the class loads. BOUNDARY is therefore one random UUID shared by
 * all requests in the process. The URL fields read the app.filestore.address system property only
 * at that moment, so setting it later has no effect.
 */
package com.iflytek.http.interfaces;

import android.os.Environment;

import java.util.UUID;

public class HttpConstants{
	private HttpConstants(){
		//静态类，构造函数使用private限定访问权限
	}
	/**
	 * 请求类型：POST
	 */
	public static final String HTTP_POST = "POST" ;
	
	/**
	 * 请求类型：DELETE
	 */
	public static final String HTTP_DELETE = "DELETE";
	
	/**
	 * 请求类型：GET
	 */
	public static final String HTTP_GET = "GET" ;
	
	/**
	 * 请求类型：HEAD
	 */
	public static final String HTTP_HEAD = "HEAD" ;
	
	/**
	 * 请求类型：PUT
	 */
	public static final String HTTP_PUT = "PUT" ;
	
	/**
	 * 编码：UTF-8
	 */
	public static final String REQUEST_CHARSET = "utf-8" ;
	
	/**
	 * 请求名称边界
	 */
	public static final String BOUNDARY = UUID.randomUUID().toString();
	
	/**
	 * 表单数据格式
	 */
	public static final String MULTIPART_FORM_DATA = "multipart/form-data";
	
	
	/**
	 * 默认文件存储路径
	 */
	public static final String DEF_UPLOAD_DIR=Environment.getExternalStorageDirectory().getPath()+"/Download/";
	
	/**
	 * 测试环境
	 */
	public static final String HOSTTESTURL=System.getProperty("app.filestore.address", "http://203.0.113.10:1208")+"/rest/v1/file";
	/**
	 * 正式环境
	 */
	public static final String HOSTURL=System.getProperty("app.filestore.address", "http://files.example")+"/rest/v1/file";
	public static final String TOKENURL=System.getProperty("app.filestore.address", "http://203.0.113.10:1208")+"/v1/rest/getToken.do";
	
	/**
	 * 上传配置
	 */
	public static final int UPLOAD_TYPE = 3;
}
