/*
 * Exposes one method per ESSC service code (E123, E170–E173, E201, E202), each building a request
 * Body from its arguments. Every method checks its required arguments in a fixed order and, on the
 * first one that fails, returns at once with isSuccess 0, errCodeParameter and a log naming that
 * argument, without touching the network. Otherwise it makes a fresh Head through newHead, creates
 * a new CommWithServer from the stored addresses, timeout and connNum, and sends over a short or a
 * long connection according to longOrShortConn. The constructor chosen fixes that mode, though the
 * setter can change it later.
 */
package com.dalrevex.essc;

import com.dalrevex.bean.Body;
import com.dalrevex.bean.Head;
import com.dalrevex.bean.Union;
import com.dalrevex.communicate.CommWithServer;
import com.dalrevex.xml.xstreamXML;

import java.util.List;

/**
 * 云+云密码服务套件API，由客户调用本API接口直接对接本地ESSC服务
 */
public class UnionEsscAPI {
	/*
	 * 0：短链接，1：长连接
	 */
	private int longOrShortConn = 0;

	/**
	 * sysID and appID, set once in the constructor. Each service call sends its own copy with its
	 * service code, so calls on one instance from several threads don't overwrite each other's.
	 */
	private Head h = new Head();

	// ESSC的监听IP地址
	private List<String> ipList;

	// ESSC的监听端口号
	private List<Integer> portList;

	// 默认超时时间（应答最大等待时间，单位秒）
	private int timeout = 5;

	// 长连接SOCKET数量
	private int connNum = 30;

	// 构造函数
	public UnionEsscAPI(List<String> ipList, List<Integer> portList,
			int timeout, String sysID, String appID) {
		// The lists are stored as passed, not copied, so later changes by the caller show up in
		// the next call's CommWithServer.
		this.ipList = ipList;
		this.portList = portList;
		this.timeout = timeout;
		this.h.setSysID(sysID);
		this.h.setAppID(appID);
		// The short-connection constructor always sets connNum to 1.
		this.connNum = 1;
		this.setLongOrShortConn(0);
		// Both constructors make this call, so every instance registers these three classes with
		// xstreamXML before any request is built.
		xstreamXML.registXstream(Union.class, Head.class, Body.class);
	}

	// 构造函数
	public UnionEsscAPI(List<String> ipList, List<Integer> portList,
			int timeout, String sysID, String appID, int connNum) {
		this.ipList = ipList;
		this.portList = portList;
		this.timeout = timeout;
		this.h.setSysID(sysID);
		this.h.setAppID(appID);
		// This constructor selects long connections, unlike the other one, which selects short
		// ones.
		this.setLongOrShortConn(1);
		// Only an upper bound applies: 500 becomes 300, while 0 or a negative value is stored
		// unchanged.
		if (connNum > 300) {
			this.connNum = 300;
		} else {
			this.connNum = connNum;
		}
		xstreamXML.registXstream(Union.class, Head.class, Body.class);
	}

	/**
	 * Copies just sysID and appID from h; every other Head field keeps whatever value a new Head
	 * starts with.
	 */
	private Head newHead(String serviceCode) {
		Head head = new Head();
		head.setSysID(h.getSysID());
		head.setAppID(h.getAppID());
		head.setServiceCode(serviceCode);
		return head;
	}

	public int getLongOrShortConn() {
		return longOrShortConn;
	}

	/**
	 * Each service method tests only for 0, so any other value, such as 2, selects the long
	 * connection.
	 */
	public void setLongOrShortConn(int longOrShortConn) {
		this.longOrShortConn = longOrShortConn;
	}

	/**
	 * @Description:
	 * @param keyName
	 *            密钥名称
	 * @return 返回交易结果
	 */
	public TUnionTransInfo unionAPIServiceE123(String keyName) {
		TUnionTransInfo transInfo = new TUnionTransInfo();
		Body b = new Body();
		// Null and "" are rejected alike; a keyName of spaces is not empty and is sent.
		if (keyName == null || keyName.equals("")) {
			transInfo.setLog("keyName为空");
			transInfo.setIsSuccess(0);
			transInfo.setResponseCode(UnionErrCode.errCodeParameter);
			return transInfo;
		}
		b.setKeyName(keyName);
		Head h = newHead("E123");
		// Each call builds its own CommWithServer, so nothing connection-related is kept on this
		// object between calls.
		CommWithServer commWithServer = new CommWithServer(ipList, portList,
				timeout, connNum);
		// 0 means short connection; every other value takes the long-connection branch.
		if (this.longOrShortConn == 0) {
			transInfo = commWithServer.UnionBitCommWithServerShortConn(h, b);
		} else {
			transInfo = commWithServer.UnionBitCommWithServerLongConn(h, b);
		}
		return transInfo;
	}

	/**
	 * @Description:
	 * @param keyName
	 *            密钥名称
	 * @param dataFillMode
	 *            填充模式
	 * @param hashID
	 *            摘要算法的标识
	 * @param userID
	 *            用户标识
	 * @param data
	 *            待转换的数据
	 * @return 返回交易结果
	 */
	public TUnionTransInfo unionAPIServiceE170(String keyName,
			int dataFillMode, String hashID, String userID, String data) {
		TUnionTransInfo transInfo = new TUnionTransInfo();
		Body b = new Body();
		// Only keyName is required; hashID, userID and data are sent exactly as given, null
		// included.
		if (keyName == null || "".equals(keyName)) {
			transInfo.setLog("keyName为空");
			transInfo.setIsSuccess(0);
			transInfo.setResponseCode(UnionErrCode.errCodeParameter);
			return transInfo;
		}
		b.setKeyName(keyName);
		// The int fill mode becomes its decimal text, so 3 is sent as "3".
		b.setDataFillMode(dataFillMode + "");
		b.setHashID(hashID);
		b.setUserID(userID);
		b.setData(data);
		Head h = newHead("E170");
		CommWithServer commWithServer = new CommWithServer(ipList, portList,
				timeout, connNum);
		if (this.longOrShortConn == 0) {
			transInfo = commWithServer.UnionBitCommWithServerShortConn(h, b);
		} else {
			transInfo = commWithServer.UnionBitCommWithServerLongConn(h, b);
		}
		return transInfo;
	}

	/**
	 * @Description:
	 * @param mode
	 *            转加密模式为0,1,2
	 * @param keyName
	 *            密钥名称
	 * @param pkValue
	 *            密钥值
	 * @param algorithmID
	 *            算法标识
	 * @param dataFillMode
	 *            填充模式
	 * @param hashID
	 *            摘要算法的标识
	 * @param userID
	 *            用户标识
	 * @param data
	 *            待签名数据
	 * @param sign
	 *            SVS生成的摘要and（或） SVS生成的签名
	 * @return 返回交易结果
	 */
	public TUnionTransInfo unionAPIServiceE171(int mode, String keyName,
			String pkValue, String algorithmID, String dataFillMode,
			String hashID, String userID, String data, String sign) {
		TUnionTransInfo transInfo = new TUnionTransInfo();
		Body b = new Body();
		// With a negative mode no mode field is sent, and neither the mode 1 nor the mode 2 check
		// runs, so only data is required.
		if (mode >= 0) {
			b.setMode(mode + "");
		}
		// Mode 1 requires keyName; pkValue and algorithmID are then not sent.
		if (mode == 1) {
			if (keyName == null || "".equals(keyName)) {
				transInfo.setLog("keyName为空");
				transInfo.setIsSuccess(0);
				transInfo.setResponseCode(UnionErrCode.errCodeParameter);
				return transInfo;
			} else {
				b.setKeyName(keyName);
			}
		}
		// Mode 2 requires pkValue and then algorithmID, checked in that order; keyName is not sent
		// in this mode.
		if (mode == 2) {
			if (pkValue == null || "".equals(pkValue)) {
				transInfo.setLog("pkValue为空");
				transInfo.setIsSuccess(0);
				transInfo.setResponseCode(UnionErrCode.errCodeParameter);
				return transInfo;
			} else {
				b.setPkValue(pkValue);
			}
			if (algorithmID == null || "".equals(algorithmID)) {
				transInfo.setLog("algorithmID为空");
				transInfo.setIsSuccess(0);
				transInfo.setResponseCode(UnionErrCode.errCodeParameter);
				return transInfo;
			} else {
				b.setAlgorithmID(algorithmID);
			}
		}
		// dataFillMode, hashID and userID are not validated and may be null.
		b.setDataFillMode(dataFillMode);
		b.setHashID(hashID);
		b.setUserID(userID);
		// Checked after the mode rules, so with mode 2 and an empty pkValue the log says pkValue,
		// not data, even if data is empty too.
		if (data == null || data.equals("")) {
			transInfo.setLog("data为空");
			transInfo.setIsSuccess(0);
			transInfo.setResponseCode(UnionErrCode.errCodeParameter);
			return transInfo;
		}
		b.setData(data);
		// sign is not checked and is sent as given.
		b.setSign(sign);
		Head h = newHead("E171");
		CommWithServer commWithServer = new CommWithServer(ipList, portList,
				timeout, connNum);
		if (this.longOrShortConn == 0) {
			transInfo = commWithServer.UnionBitCommWithServerShortConn(h, b);
		} else {
			transInfo = commWithServer.UnionBitCommWithServerLongConn(h, b);
		}
		return transInfo;
	}

	/**
	 * @Description:
	 * @param mode
	 *            转加密模式为0,1,2
	 * @param keyName
	 *            密钥名称
	 * @param pkValue
	 *            密钥值
	 * @param algorithmID
	 *            算法标识
	 * @param pkExponent
	 *            RSA算法，公钥的指数
	 * @param dataFillMode
	 *            填充模式
	 * @param plainData
	 *            待签名数据
	 * @return 返回交易结果
	 */
	public TUnionTransInfo unionAPIServiceE172(int mode, String keyName,
			String pkValue, String algorithmID, String pkExponent,
			String dataFillMode, String plainData) {
		TUnionTransInfo transInfo = new TUnionTransInfo();
		Body b = new Body();
		// Mode handling follows E171: a negative mode sends no mode, mode 0 needs neither keyName
		// nor pkValue.
		if (mode >= 0) {
			b.setMode(mode + "");
		}
		if (mode == 1) {
			if (keyName == null || "".equals(keyName)) {
				transInfo.setLog("keyName为空");
				transInfo.setIsSuccess(0);
				transInfo.setResponseCode(UnionErrCode.errCodeParameter);
				return transInfo;
			} else {
				b.setKeyName(keyName);
			}
		}
		if (mode == 2) {
			if (pkValue == null || "".equals(pkValue)) {
				transInfo.setLog("pkValue为空");
				transInfo.setIsSuccess(0);
				transInfo.setResponseCode(UnionErrCode.errCodeParameter);
				return transInfo;
			} else {
				b.setPkValue(pkValue);
			}
			if (algorithmID == null || "".equals(algorithmID)) {
				transInfo.setLog("algorithmID为空");
				transInfo.setIsSuccess(0);
				transInfo.setResponseCode(UnionErrCode.errCodeParameter);
				return transInfo;
			} else {
				b.setAlgorithmID(algorithmID);
			}
			// The exponent is sent only in mode 2 and only when algorithmID equals "RSA" exactly;
			// "rsa" or any other value drops it.
			if ("RSA".equals(algorithmID)) {
				b.setPkExponent(pkExponent);
			}
		}
		// dataFillMode is sent unchecked; only plainData among the remaining arguments is
		// required.
		b.setDataFillMode(dataFillMode);
		if (plainData == null || "".equals(plainData)) {
			transInfo.setLog("plainData为空");
			transInfo.setIsSuccess(0);
			transInfo.setResponseCode(UnionErrCode.errCodeParameter);
			return transInfo;
		}
		b.setPlainData(plainData);
		Head h = newHead("E172");
		CommWithServer commWithServer = new CommWithServer(ipList, portList,
				timeout, connNum);
		if (this.longOrShortConn == 0) {
			transInfo = commWithServer.UnionBitCommWithServerShortConn(h, b);
		} else {
			transInfo = commWithServer.UnionBitCommWithServerLongConn(h, b);
		}
		return transInfo;
	}

	/**
	 * @Description:
	 * @param keyName
	 *            密钥名称，为空时使用vkIndex和algorithmID
	 * @param cipherDataLen
	 *            密文数据长度，须全为数字
	 * @param vkIndex
	 *            私钥索引
	 * @param algorithmID
	 *            算法标识
	 * @param dataFillMode
	 *            填充模式
	 * @param cipherData
	 *            密文数据
	 * @return 返回交易结果
	 */
	public TUnionTransInfo unionAPIServiceE173(String keyName,
			String cipherDataLen, int vkIndex, String algorithmID,
			String dataFillMode, String cipherData) {
		TUnionTransInfo transInfo = new TUnionTransInfo();
		Body b = new Body();
		// Without a keyName the private key is addressed by index and algorithm; algorithmID is
		// not checked on this path and may be null. With a keyName, vkIndex and algorithmID are
		// ignored.
		if (keyName == null || "".equals(keyName)) {
			// The int index becomes its decimal text, so 12 is sent as "12".
			b.setVkIndex(vkIndex + "");
			b.setAlgorithmID(algorithmID);
		} else {
			b.setKeyName(keyName);
		}
		// Unlike E171 and E172, this method requires dataFillMode.
		if (dataFillMode == null || "".equals(dataFillMode)) {
			transInfo.setLog("dataFillMode为空");
			transInfo.setIsSuccess(0);
			transInfo.setResponseCode(UnionErrCode.errCodeParameter);
			return transInfo;
		}
		b.setDataFillMode(dataFillMode);
		// cipherDataLen must pass UnionUtil.isNum; its value is not compared with the length of
		// cipherData.
		if (!UnionUtil.isNum(cipherDataLen)) {
			transInfo.setLog("cipherDataLen不全为数字");
			transInfo.setIsSuccess(0);
			transInfo.setResponseCode(UnionErrCode.errCodeParameter);
			return transInfo;
		}
		b.setCipherDataLen(cipherDataLen);
		if (cipherData == null || "".equals(cipherData)) {
			transInfo.setLog("cipherData为空");
			transInfo.setIsSuccess(0);
			transInfo.setResponseCode(UnionErrCode.errCodeParameter);
			return transInfo;
		}
		b.setCipherData(cipherData);
		Head h = newHead("E173");
		CommWithServer commWithServer = new CommWithServer(ipList, portList,
				timeout, connNum);
		if (this.longOrShortConn == 0) {
			transInfo = commWithServer.UnionBitCommWithServerShortConn(h, b);
		} else {
			transInfo = commWithServer.UnionBitCommWithServerLongConn(h, b);
		}
		return transInfo;
	}

	/**
	 * @Description: 生成PIN密文
	 * @param pkKeyName
	 *            公钥密钥名称
	 * @param zpkKeyName
	 *            工作秘钥名称
	 * @param accNo
	 *            账号
	 * @param pinByPK
	 *            终端公钥加密PIN
	 * @param format
	 *            PIN格式
	 * @return 返回交易结果
	 */
	public TUnionTransInfo unionAPIServiceE201(String pkKeyName,
			String zpkKeyName, String accNo, String pinByPK, int format) {
		TUnionTransInfo transInfo = new TUnionTransInfo();
		Body b = new Body();
		// The four names and values are required in this order, and the log names the first one
		// that is missing.
		if (pkKeyName == null || pkKeyName.equals("")) {
			transInfo.setLog("pkKeyName为空");
			transInfo.setIsSuccess(0);
			transInfo.setResponseCode(UnionErrCode.errCodeParameter);
			return transInfo;
		}
		b.setPkKeyName(pkKeyName);
		if (zpkKeyName == null || zpkKeyName.equals("")) {
			transInfo.setLog("zpkKeyName为空");
			transInfo.setIsSuccess(0);
			transInfo.setResponseCode(UnionErrCode.errCodeParameter);
			return transInfo;
		}
		b.setZpkKeyName(zpkKeyName);
		if (accNo == null || accNo.equals("")) {
			transInfo.setLog("accNo为空");
			transInfo.setIsSuccess(0);
			transInfo.setResponseCode(UnionErrCode.errCodeParameter);
			return transInfo;
		}
		b.setAccNo(accNo);
		if (pinByPK == null || pinByPK.equals("")) {
			transInfo.setLog("pinByPK为空");
			transInfo.setIsSuccess(0);
			transInfo.setResponseCode(UnionErrCode.errCodeParameter);
			return transInfo;
		}
		b.setPinByPK(pinByPK);
		// format is not range-checked; 1 is sent as "1".
		b.setFormat(format + "");
		Head h = newHead("E201");
		CommWithServer commWithServer = new CommWithServer(ipList, portList,
				timeout, connNum);
		if (this.longOrShortConn == 0) {
			transInfo = commWithServer.UnionBitCommWithServerShortConn(h, b);
		} else {
			transInfo = commWithServer.UnionBitCommWithServerLongConn(h, b);
		}
		return transInfo;
	}
	
	
	/**
	 * @Description: 生成PIN密文
	 * @param pkKeyName
	 *            公钥密钥名称
	 * @param zpkKeyName
	 *            工作秘钥名称
	 * @param accNo
	 *            账号
	 * @param pinByPK
	 *            终端公钥加密PIN
	 * @param format
	 *            PIN格式
	 * @return 返回交易结果
	 */
	public TUnionTransInfo unionAPIServiceE202(String pkKeyName,
			String zpkKeyName, String accNo, String pinByPK, int format) {
		TUnionTransInfo transInfo = new TUnionTransInfo();
		Body b = new Body();
		// Validation and body fields are the same as in E201; only the service code in the Head
		// differs.
		if (pkKeyName == null || pkKeyName.equals("")) {
			transInfo.setLog("pkKeyName为空");
			transInfo.setIsSuccess(0);
			transInfo.setResponseCode(UnionErrCode.errCodeParameter);
			return transInfo;
		}
		b.setPkKeyName(pkKeyName);
		if (zpkKeyName == null || zpkKeyName.equals("")) {
			transInfo.setLog("zpkKeyName为空");
			transInfo.setIsSuccess(0);
			transInfo.setResponseCode(UnionErrCode.errCodeParameter);
			return transInfo;
		}
		b.setZpkKeyName(zpkKeyName);
		if (accNo == null || accNo.equals("")) {
			transInfo.setLog("accNo为空");
			transInfo.setIsSuccess(0);
			transInfo.setResponseCode(UnionErrCode.errCodeParameter);
			return transInfo;
		}
		b.setAccNo(accNo);
		if (pinByPK == null || pinByPK.equals("")) {
			transInfo.setLog("pinByPK为空");
			transInfo.setIsSuccess(0);
			transInfo.setResponseCode(UnionErrCode.errCodeParameter);
			return transInfo;
		}
		b.setPinByPK(pinByPK);
		b.setFormat(format + "");
		// Only this service code separates the request from an E201 one.
		Head h = newHead("E202");
		CommWithServer commWithServer = new CommWithServer(ipList, portList,
				timeout, connNum);
		if (this.longOrShortConn == 0) {
			transInfo = commWithServer.UnionBitCommWithServerShortConn(h, b);
		} else {
			transInfo = commWithServer.UnionBitCommWithServerLongConn(h, b);
		}
		return transInfo;
	}

}
