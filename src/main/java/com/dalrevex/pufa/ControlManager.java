/*
 * Wraps one class-wide UnionEsscAPI client behind methods for signing, verifying, encrypting,
 * decrypting and PIN translation. The client is built at class load from two static host lists,
 * and each constructor call inserts its address at the front of those same lists. Every service
 * method makes one API call, returns one field of the response, and on any exception logs it and
 * returns null.
 */
package com.dalrevex.pufa;

import com.dalrevex.essc.TUnionTransInfo;
import com.dalrevex.essc.UnionEsscAPI;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class ControlManager {
    /**
     * Static, so every ControlManager shares these lists and the single client below.
     */
    private static List<String> ipList = null;
    private static List<Integer> portList = null;
    private static UnionEsscAPI longApi = null;
    private String ip;
    private int port;
    Logger logger = Logger.getLogger(ControlManager.class);

    static {
        ipList = new ArrayList<String>();
        portList = new ArrayList<Integer>();
        longApi = new UnionEsscAPI(ipList, portList, 7, "TE", "ATM", 5);
    }

    /**
     * 密码机IP初始化
     */
    public ControlManager(String ip,int port){
        this.ip = ip;
        this.port =port;
        // Inserting at index 0 puts the most recently constructed host first and shifts earlier
        // ones down; repeated addresses are added again.
        ipList.add(0, ip);
        portList.add(0, port);
    }

    /** 
     * 私钥签名，获取SIGN
     */  
    public String vkSign(String keyName, int dataFillMode, String hashID, String userID, String data){
        TUnionTransInfo transInfo;
        try {
            // Service E170 produces the signature, read from the return body.
            transInfo = longApi.unionAPIServiceE170(keyName, dataFillMode, hashID, userID, data);
        } catch (Exception e) {
            logger.error("公钥加密失败: ",e);
            return null;
        }
        return transInfo.getReturnBody().getSign(); 
    }

    /** 
     * 公钥验签
     */  
    public String pkVerify(String keyName, String hashID, String userID, String data, String sign){
        TUnionTransInfo transInfo;
        try {
            // The result is the response remark text, not a boolean, so callers must inspect the
            // text to learn whether verification passed.
            transInfo = longApi.unionAPIServiceE171(1, keyName, "","","1", hashID, userID, data, sign);
        } catch (Exception e) {
            logger.error("公钥加密失败: ",e);
            return null;
        }
        return transInfo.getResponseRemark();
    }

    /** 
     * 公钥加密
     */  
    public String pkEncrypt(String keyName, String dataFillMode, String plainData){
        TUnionTransInfo transInfo;
        try {
            transInfo = longApi.unionAPIServiceE172(1, keyName, "","","",dataFillMode, plainData);
        } catch (Exception e) {
            logger.error("公钥加密失败: ",e);
            return null;
        }
        // Remark, code and cipher are printed to standard output before the cipher is returned.
        System.out.println(transInfo.getResponseRemark());
        System.out.println(transInfo.getResponseCode());
        System.out.println(transInfo.getReturnBody().getCipherData());
        return transInfo.getReturnBody().getCipherData();
    }

    /** 
     * 私钥解密
     */  
    public  String vkDecrypt(String keyName, String dataFillMode, String cipherData){
        TUnionTransInfo transInfo;
        try {
            // The cipher's length is passed as a decimal string, e.g. a 256-character cipher gives
            // "256"; a null cipherData throws inside the try and so returns null.
            transInfo = longApi.unionAPIServiceE173(keyName,cipherData.length()+"",16,"RSA",dataFillMode,cipherData);
            System.out.println(transInfo.getResponseRemark());
            System.out.println(transInfo.getResponseCode());
        } catch (Exception e) {
            logger.error("服务E173私钥解密失败: ",e);
            return null;
        }
        return transInfo.getReturnBody().getPlainData();
    }

    /** 
     * E201数字PIN翻译（PK->ZPK）
     */  
    public String pinTransForZpk(String pkKeyName,String zpkKeyName,String accNo,String pinByPK,int format){
        TUnionTransInfo transInfo;
        try {
            // Service E201 (numeric PIN); the remark, code and log are printed before the PIN
            // under the ZPK is returned.
            transInfo=longApi.unionAPIServiceE201(pkKeyName,zpkKeyName,accNo,pinByPK,format);
            System.out.println(transInfo.getResponseRemark());
            System.out.println(transInfo.getResponseCode());
            System.out.println(transInfo.getLog());
        } catch (Exception e) {
            logger.error("E201数字PIN转换(PK->ZPK)失败: ",e);
            return null;
        }
        return transInfo.getReturnBody().getPinByZPK();
    }

    /**
     * E202字符PIN翻译（PK->ZPK）
     */
    public String charTransForZpk(String pkKeyName,String zpkKeyName,String accNo,String pinByPK,int format){
        TUnionTransInfo transInfo;
        try {
            // Same flow as pinTransForZpk, but through service E202 for character PINs.
            transInfo=longApi.unionAPIServiceE202(pkKeyName,zpkKeyName,accNo,pinByPK,format);
            System.out.println(transInfo.getResponseRemark());
            System.out.println(transInfo.getResponseCode());
            System.out.println(transInfo.getLog());
        } catch (Exception e) {
            logger.error("E202字符PIN转换(PK->ZPK)失败: ",e);
            return null;
        }
        return transInfo.getReturnBody().getPinByZPK();
    }

	/**
	 * The accessors touch only this instance's fields; changing them does not change the shared
	 * host lists the client was given.
	 */
	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}
}
