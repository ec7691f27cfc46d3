/*
 * Holds the fields of one request or reply body as plain strings, with one getter and setter pair
 * per field and no checks or conversions. CommWithServer sets a Body as the body of the Union it
 * serializes to XML, and the parsed reply's body is handed back through
 * TUnionTransInfo.setReturnBody. Every field starts as null. Which fields a call fills depends on
 * the command, and this class enforces no combination of them.
 */
package com.dalrevex.bean;

/**
 * Every value is a String, so numeric items such as cipherDataLen or vkIndex travel as text, and
 * callers do any parsing or formatting themselves.
 */
public class Body {
	// mode----模式
	private String mode;
	// keyName----密钥名
	private String keyName;
	// 数据填充方式
	private String dataFillMode;
	// 摘要值id
	private String hashID;
	// 用户ID
	private String userID;
	// 数据
	private String data;
	// sign签名值
	private String sign;
	// 公钥值
	private String pkValue;
	// 算法标识
	private String algorithmID;
	// 公钥指数
	private String pkExponent;
	// 明文数据
	private String plainData;
	// 密文数据
	private String cipherData;
	// 密文数据长度
	private String cipherDataLen;
	// 私钥索引
	private String vkIndex;
	// 公钥密钥名
	private String pkKeyName;
	// ZPK密钥名
	private String zpkKeyName;
	// 账号
	private String accNo;
	// 公钥加密的PIN Block
	private String pinByPK;
	// PIN Block格式
	private String format;
	// ZPK加密的PIN Block
	private String pinByZPK;
	// 密码机指令结果
	private String hsmCmdRes;

	public String getMode() {
		return mode;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public String getKeyName() {
		return keyName;
	}

	public void setKeyName(String keyName) {
		this.keyName = keyName;
	}

	public String getDataFillMode() {
		return dataFillMode;
	}

	public void setDataFillMode(String dataFillMode) {
		this.dataFillMode = dataFillMode;
	}

	public String getHashID() {
		return hashID;
	}

	public void setHashID(String hashID) {
		this.hashID = hashID;
	}

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getPkValue() {
		return pkValue;
	}

	public void setPkValue(String pkValue) {
		this.pkValue = pkValue;
	}

	public String getAlgorithmID() {
		return algorithmID;
	}

	public void setAlgorithmID(String algorithmID) {
		this.algorithmID = algorithmID;
	}

	public String getPkExponent() {
		return pkExponent;
	}

	public void setPkExponent(String pkExponent) {
		this.pkExponent = pkExponent;
	}

	public String getPlainData() {
		return plainData;
	}

	public void setPlainData(String plainData) {
		this.plainData = plainData;
	}

	public String getCipherData() {
		return cipherData;
	}

	/**
	 * The parameter is spelled cipherdata, but it sets the cipherData field that getCipherData
	 * returns.
	 */
	public void setCipherData(String cipherdata) {
		this.cipherData = cipherdata;
	}

	/**
	 * cipherDataLen is stored on its own and is never derived from cipherData here, so a caller
	 * that sets one must keep the other consistent.
	 */
	public String getCipherDataLen() {
		return cipherDataLen;
	}

	public void setCipherDataLen(String cipherDataLen) {
		this.cipherDataLen = cipherDataLen;
	}

	public String getVkIndex() {
		return vkIndex;
	}

	public void setVkIndex(String vkIndex) {
		this.vkIndex = vkIndex;
	}

	public String getPkKeyName() {
		return pkKeyName;
	}

	public void setPkKeyName(String pkKeyName) {
		this.pkKeyName = pkKeyName;
	}

	public String getZpkKeyName() {
		return zpkKeyName;
	}

	public void setZpkKeyName(String zpkKeyName) {
		this.zpkKeyName = zpkKeyName;
	}

	public String getAccNo() {
		return accNo;
	}

	public void setAccNo(String accNo) {
		this.accNo = accNo;
	}

	public String getPinByPK() {
		return pinByPK;
	}

	public void setPinByPK(String pinByPK) {
		this.pinByPK = pinByPK;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public String getPinByZPK() {
		return pinByZPK;
	}

	public void setPinByZPK(String pinByZPK) {
		this.pinByZPK = pinByZPK;
	}

	public String getHsmCmdRes() {
		return hsmCmdRes;
	}

	public void setHsmCmdRes(String hsmCmdRes) {
		this.hsmCmdRes = hsmCmdRes;
	}

}
