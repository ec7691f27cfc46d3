/*
 * Holds the outcome of one service call: elapsed time, response code and remark, an accumulated
 * log, a success flag and the reply body.
 */
package com.dalrevex.essc;

import com.dalrevex.bean.Body;

/**
 * 返回数据构造
 */
public class TUnionTransInfo {
	private int useTime;// 交易时长

	// 请求返回响应码
	private int responseCode;
	// 请求返回码对应说明
	private String responseRemark;
	// 调用相关log
	private String log = "";
	// 请求是否成功
	private int isSuccess = -1;
	// 返回数据包文对象
	private Body returnBody;

	/**
	 * Leaves isSuccess at -1 and log empty; on a failed parameter check the API sets isSuccess to
	 * 0 and the parameter error code.
	 */
	public TUnionTransInfo() {

	}

	public TUnionTransInfo(String appID, int useTime, int responseCode,
			String responseRemark, String log) {
		super();
		this.useTime = useTime;
		this.responseCode = responseCode;
		this.responseRemark = responseRemark;
		this.log = log;
	}

	public TUnionTransInfo(String appID, int useTime, int responseCode,
			String responseRemark, String log, int isSuccess) {
		super();
		this.useTime = useTime;
		this.responseCode = responseCode;
		this.responseRemark = responseRemark;
		this.log = log;
		// Only this constructor sets isSuccess; the other one leaves it at -1.
		this.isSuccess = isSuccess;
	}

	public int getUseTime() {
		return useTime;
	}

	public void setUseTime(int useTime) {
		this.useTime = useTime;
	}

	public int getResponseCode() {
		return responseCode;
	}

	public void setResponseCode(int responseCode) {
		this.responseCode = responseCode;
	}

	public String getResponseRemark() {
		return responseRemark;
	}

	public void setResponseRemark(String responseRemark) {
		this.responseRemark = responseRemark;
	}

	public String getLog() {
		return log;
	}

	// 追加到已有log之后
	public void setLog(String log) {
		// Appends instead of replacing: starting from the empty default, setLog("a") then
		// setLog("b") leaves "ab".
		this.log = this.log + log;
	}

	public int getIsSuccess() {
		return isSuccess;
	}

	public void setIsSuccess(int isSuccess) {
		this.isSuccess = isSuccess;
	}

	public Body getReturnBody() {
		return returnBody;
	}

	public void setReturnBody(Body returnBody) {
		this.returnBody = returnBody;
	}

}
