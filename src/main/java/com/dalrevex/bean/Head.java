/*
 * Plain bean for the ten fields of a message head, each with a getter and a setter that store and
 * return the value with no checks. The same class serves requests and replies, so any field may be
 * null on a fresh instance. xstreamXMLTest shows the fields, including the int transFlag,
 * surviving a round trip through XML.
 */
package com.dalrevex.bean;

/**
 * Carries the head of a request and of a response; CommWithServer fills in a request's head and
 * checks the response's responseCode, transFlag and userInfo.
 */
public class Head {
	// 服务码
	private String serviceCode;
	// 系统ID
	private String sysID;
	// 应用ID
	private String appID;
	// 客户端IP地址
	private String clientIPAddr;
	// 交易时间
	private String transTime;
	// 用户信息
	private String userInfo;
	// 交易标识，请求为1，响应为0
	private int transFlag;
	// 交易时长
	private String useTime;
	// 响应码
	private String responseCode;
	// 响应码说明
	private String responseRemark;

	public String getServiceCode() {
		return serviceCode;
	}

	public void setServiceCode(String serviceCode) {
		this.serviceCode = serviceCode;
	}

	public String getSysID() {
		return sysID;
	}

	public void setSysID(String sysID) {
		this.sysID = sysID;
	}

	public String getAppID() {
		return appID;
	}

	public void setAppID(String appID) {
		this.appID = appID;
	}

	public String getClientIPAddr() {
		return clientIPAddr;
	}

	public void setClientIPAddr(String clientIPAddr) {
		this.clientIPAddr = clientIPAddr;
	}

	public String getTransTime() {
		return transTime;
	}

	public void setTransTime(String transTime) {
		this.transTime = transTime;
	}

	public String getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(String userInfo) {
		this.userInfo = userInfo;
	}

	/**
	 * An int, so a Head built without setTransFlag reads 0, the reply value, rather than null.
	 */
	public int getTransFlag() {
		return transFlag;
	}

	public void setTransFlag(int transFlag) {
		this.transFlag = transFlag;
	}

	public String getUseTime() {
		return useTime;
	}

	public void setUseTime(String useTime) {
		this.useTime = useTime;
	}

	/**
	 * Kept as the text the service sends, for example the stub's "000000" or "100005", not as a
	 * number.
	 */
	public String getResponseCode() {
		return responseCode;
	}

	public void setResponseCode(String responseCode) {
		this.responseCode = responseCode;
	}

	public String getResponseRemark() {
		return responseRemark;
	}

	public void setResponseRemark(String responseRemark) {
		this.responseRemark = responseRemark;
	}

}
