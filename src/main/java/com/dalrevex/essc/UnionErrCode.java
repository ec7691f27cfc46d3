package com.dalrevex.essc;

/**
 * SDK错误码
 */
public class UnionErrCode {

	/**
	 * 参数错误
	 */
	public static int errCodeParameter = -1001;

	/**
	 * 打开socket失败
	 */
	public static int errCodeConnServerFail = -2001;

	/**
	 * socket异常
	 */
	public static int errCodeSocketException = -2002;

	/**
	 * 解析服务返回数据包文长度失败
	 */
	public static int errCodeResponseDataForLength = -3001;

	/**
	 * 解析服务返回数据包文失败
	 */
	public static int errCodeResponseDataForError = -3002;

	/**
	 * 向服务发送数据包文失败
	 */
	public static int errCodeSendDataForError = -4001;

}
