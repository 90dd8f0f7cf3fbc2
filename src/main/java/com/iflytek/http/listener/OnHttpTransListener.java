package com.iflytek.http.listener;

/**
 * http传输状态回调
 */
public interface OnHttpTransListener {

	/**
	 * 上传开始，number表示已传输大小（上传接口为已上传大小，下载为已下载大小）
	 * @param number
	 */
	public int  onStart(long number, String title, String hash, String type, String checksum, String signature);

	/**
	 * 数据
	 * @param bytes
	 * @param number
	 * @return
	 */
	public int onBuffer(byte[] bytes, int number);

	/**
	 * 正常结束
	 */
	public void onFinish();

	/**
	 * 操作取消
	 */
	public void onCancel();

	/**
	 * 异常结束
	 * @param errorCode
	 * @param detailError
	 */
	public void onError(int errorCode, String detailError);

	/**
	 * 最后一次错误描述
	 * @return
	 */
	public String getLastErrorDetail();
}
