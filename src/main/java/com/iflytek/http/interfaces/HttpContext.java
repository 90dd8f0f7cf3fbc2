package com.iflytek.http.interfaces;

import android.content.Context;

import org.apache.http.HttpHost;
import org.apache.http.auth.UsernamePasswordCredentials;

/**
 * http公共参数存放位置
 *
 */
public interface HttpContext {

	/**
	 * 获取userAgent
	 * @return
	 */
	public abstract String getUserAgent();

	/**
	 * 获取上下文
	 * @return
	 */
	public abstract Context getContext();

	/**
	 * 获取HttpHost主机IP
	 * @return
	 */
	public abstract HttpHost getHttpHost();

	/**
	 * 获取http用户名和密码
	 * @return
	 */
	public abstract UsernamePasswordCredentials getUserPasswordCred();

}
