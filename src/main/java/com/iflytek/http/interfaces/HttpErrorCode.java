/*
 * Declares the result codes shared by the HTTP and file layers: 0 for success, -1 for unknown,
 * 8017xx for request and response failures, 8018xx for storage and file failures, and a
 * six-character string for a server-side success status.
 */
package com.iflytek.http.interfaces;

/**
 * Fields in an interface are implicitly public static final, so implementers can use these codes
 * unqualified.
 */
public interface HttpErrorCode {
	/**
	 * 请求成功
	 */
	public static final int OK = 0;
	/**
	 * 未知
	 */
	public static final int UNKNOWN = -1;
	/**
	 * 服务器状态码：操作成功
	 */
	public static final String SERVER_OK = "000000" ;
	/**
	 * http请求参数错误
	 */
	public static final int BAD_REQUEST = 801701;
	/**
	 * 网络数据传输异常
	 */
	public static final int NETWORK_EXCEPTION = 801702;
	/**
	 * 读取http应答数据异常
	 */
	public static final int HTTP_DATA_ERROR = 801703;
	/**
	 * 重复请求，提交的请求 ID 有重复
	 */
	public static final int DUPLICATE_REQUEST = 801704;
	/**
	 * 重定向次数超过最大值
	 */
	public static final int HTTP_REDIRECT_OVERFLOW = 801705;
	/**
	 * 应答报文数据为空
	 */
	public static final int HTTP_DATA_EMPTY = 801706;
	/**
	 * 应答报文数据格式不合法
	 */
	public static final int DATA_PARSE_ERROR = 801710;

	/**
	 * token过期
	 */
	public static final int TOKEN_EXPIRE = 401;

	/**
	 * 请求超时
	 */
	public static final int HTTP_REQUEST_TIMEOUT = 801707;


	/**
	 * UNKNOWN_ERROR lies outside the 8017xx and 8018xx ranges and differs from UNKNOWN (-1), so a
	 * check for one does not match the other.
	 */
	public static final int UNKNOWN_ERROR = 1001;

	/**
	 * SD卡未安装
	 */
	public static final int SD_NOT_READY = 801801;
	/**
	 * 空间不足
	 */
	public static final int SPACE_NOT_ENOUGH = 801802;
	/**
	 * SD卡只读
	 */
	public static final int SD_READ_ONLY = 801803;
	/**
	 * SD卡文件名非法
	 */
	public static final int FILE_NAME_INVALID = 801811;
	/**
	 * SD卡无此文件
	 */
	public static final int FILE_NOT_FOUND = 801812;
	/**
	 * SD卡文件是空
	 */
	public static final int FILE_IS_EMPTY = 801813;
	/**
	 * 文件读取发生异常
	 */
	public static final int FILE_READ_EXCEPTION = 801814;
	/**
	 * 文件写入发生异常
	 */
	public static final int FILE_WRITE_EXCEPTION = 801815;

	/**
	 * 文件创建失败
	 */
	public static final int FILE_CREATE_FAILED = 801816;


	/**
	 * Like UNKNOWN_ERROR, this code lies outside the numbered ranges and sits next to it at 1002.
	 */
	public static final int SERVICE_ERROR = 1002;
}
