/*
 * Sends one XML request to one of a set of servers and turns the reply into a TUnionTransInfo.
 * Each call builds a Union from the caller's Head, stamped by createHead, and Body. It serializes
 * the Union as GBK text behind a 2-byte length, picks a server at random, and retries up to ten
 * times. A failed server gets a cooldown ending at UnionStr.getEndTime(30), recorded in the shared
 * errServerMap. The short-connection path opens and closes a fresh SocketIO per call, while the
 * long-connection path borrows sockets from the per-IP ConnectPool in connPoolMap and returns them
 * afterwards.
 */
package com.dalrevex.communicate;

import com.dalrevex.bean.Body;
import com.dalrevex.bean.Head;
import com.dalrevex.bean.Union;
import com.dalrevex.essc.HSMException;
import com.dalrevex.essc.TUnionTransInfo;
import com.dalrevex.essc.UnionErrCode;
import com.dalrevex.essc.UnionStr;
import com.dalrevex.xml.xstreamXML;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.SocketException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

public class CommWithServer {
	public List<String> hsmipList;
	public List<Integer> hsmportList;
	public byte[] bytereturnPackage;
	public int timeOut;
	public int longOrShortConn;
	/**
	 * Guards the check-then-put on commWithServerMap and the puts into connPoolMap. getInstance
	 * also synchronizes on the class itself.
	 */
	private static Object lock = new Object();

	/**
	 * Both maps are static, so all instances share them. errServerMap holds "errServer_"+ip -> ip
	 * and "Time_"+ip -> end time as a decimal string; another thread may have put or removed only
	 * one of the two, so a missing end time reads as "0".
	 */
	private static Map<String, ConnectPool> connPoolMap = new ConcurrentHashMap<String, ConnectPool>();
	private static Map<String, String> errServerMap = new ConcurrentHashMap<String, String>();

	// Requests are declared GBK (xstreamXML.setPOJOToStr), so they are sent and read as GBK.
	private static final Charset GBK = Charset.forName("GBK");

	/**
	 * Slot i holds the instance created for ipList.get(i) in the latest getInstance call. Lookups
	 * go through commWithServerMap instead.
	 */
	private static CommWithServer[] instance = new CommWithServer[10];

	/**
	 * Keyed by IP only, so a later call with the same IP but another port, timeout or connNum gets
	 * the earlier instance unchanged.
	 */
	private static Map<String, CommWithServer> commWithServerMap = new HashMap<String, CommWithServer>();

	/**
	 * Creates at most one single-server instance per IP and returns the one for the last IP in
	 * ipList. Example: with ipList [A, B], instances for A and B are both registered, but B's is
	 * returned, so calls on the result only reach B.
	 */
	public synchronized static CommWithServer getInstance(List<String> ipList, List<Integer> portList, int timeOut,
			int connNum) {

		for (int i = 0; i < ipList.size(); i++) {
			synchronized (lock) {
				if (commWithServerMap.get(ipList.get(i)) == null) {
					instance[i] = new CommWithServer(ipList.get(i), portList.get(i).intValue(), timeOut, connNum);
					commWithServerMap.put(ipList.get(i), instance[i]);
				}
			}
		}

		return commWithServerMap.get(ipList.get(ipList.size() - 1));
	}

	/**
	 * Multi-server form: all IPs share this instance's timeout, and connPoolMap gets one
	 * ConnectPool per IP, overwriting the map entry for that IP. ipList and portList are matched
	 * by index and kept by reference.
	 */
	public CommWithServer(List<String> ipList, List<Integer> portList, int timeOut, int connNum) {
		hsmportList = portList;
		hsmipList = ipList;
		bytereturnPackage = null;
		this.timeOut = timeOut;
		for (int i = 0; i < ipList.size(); i++) {
			synchronized (lock) {
				connPoolMap.put(hsmipList.get(i), ConnectPool.getInstance(hsmipList.get(i), hsmportList.get(i).intValue(),
						connNum));
			}
		}
	}

	/**
	 * Single-server form used by getInstance. With one-element lists, both send methods always
	 * pick serverID 0.
	 */
	public CommWithServer(String ip, int port, int timeOut, int connNum) {
		hsmipList = Arrays.asList(ip);
		hsmportList = Arrays.asList(port);
		bytereturnPackage = null;
		this.timeOut = timeOut;

		synchronized (lock) {
			connPoolMap.put(ip, ConnectPool.getInstance(ip, port, connNum));
		}

	}

	/**
	 * Stamps the caller's Head in place and returns it. transFlag 1 marks a request, and userInfo
	 * is the formatted time followed by the thread id, so thread 17 gives the time string plus
	 * "17". The reply check compares userInfo, tying a response to this thread and second.
	 */
	public Head createHead(Head h) {
		String timeBuf;
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
		Calendar cal = Calendar.getInstance();
		timeBuf = df.format(cal.getTime()); /* 对时间进行格式化 */

		h.setTransFlag(1);
		h.setTransTime(timeBuf);

		Thread current = Thread.currentThread();

		h.setUserInfo(timeBuf + Long.toString(current.getId()));
		h.setClientIPAddr(UnionStr.getClientIpAddr());

		return h;
	}

	/**
	 * Returns false as soon as one server's cooldown end has passed. An IP with no Time_ entry
	 * reads as end time 0 and so counts as available.
	 */
	private boolean allServersCooling() {
		for (String ip : hsmipList) {
			if (UnionStr.getCurrentTime() >= Long.parseLong(errServerMap.getOrDefault("Time_" + ip, "0"))) {
				return false;
			}
		}
		return true;
	}

	public TUnionTransInfo UnionBitCommWithServerShortConn(Head h, Body b) {
		int allReqLen = 0;
		ByteArrayOutputStream bout = new ByteArrayOutputStream();

		int tryTimes = 0;
		byte[] outbytes = null;
		// Holds the serialized request; the arraycopy below needs the encoded request to be at
		// most 4096 bytes.
		byte[] reqStr = new byte[4096];

		TUnionTransInfo transInfo = new TUnionTransInfo();
		Union reqUnion = new Union();

		reqUnion.setBody(b);
		Head reqHead = createHead(h);
		reqUnion.setHead(reqHead);
		String reqStrBuf = xstreamXML.setPOJOToStr(Union.class, reqUnion);
		byte[] reqBytes = reqStrBuf.getBytes(GBK);
		System.arraycopy(reqBytes, 0, reqStr, 0, reqBytes.length);

		int len = reqBytes.length;
		byte headBuf[] = new byte[2];
		// Big-endian 2-byte length: a 300-byte request gives 0x01 then 0x2C (300 = 1*256 + 44).
		headBuf[0] = (byte) (len / 256);
		headBuf[1] = (byte) (len % 256);

		try {
			// ByteArrayOutputStream.write(byte[]) is declared to throw IOException, so the catch
			// is required to compile.
			bout.write(headBuf);
			bout.write(reqStr, 0, len);
		} catch (IOException e) {
			transInfo.setIsSuccess(0);
			transInfo.setLog(UnionStr.getCurrentTimeBuf() + " " + UnionStr.getThreadid() + "::发送请求报文时出错!\n");
			return transInfo;
		}

		allReqLen = 2 + len;

		SocketIO socket = new SocketIO();
		// Failed connects increase tryTimes; skipping a server still in its cooldown counts as a try
		// only when every server is in its cooldown.
		while (tryTimes < 10) {
			Random random = new Random();
			// nextInt(10) % size gives an index in [0, size). With 3 servers, the draws 0..9 map
			// to 0,1,2,0,1,2,0,1,2,0, so index 0 comes up 4 times in 10.
			int serverID = random.nextInt(10) % hsmipList.size();
			String indexIpAddr = hsmipList.get(serverID);
			int indexPort = hsmportList.get(serverID);
			String errServerIpAddr = errServerMap.get("errServer_" + indexIpAddr);
			String testTimeFlag = "";
			if (errServerIpAddr != null) {
				testTimeFlag = "Time_" + errServerIpAddr;
				// Skips this server while its cooldown end lies in the future, and the loop draws
				// again.
				if (UnionStr.getCurrentTime() < Long.parseLong(errServerMap.getOrDefault(testTimeFlag, "0"))) {
					if (allServersCooling()) {
						tryTimes++;
					}
					continue;
				}
			}

			try {
				// A false result and an exception both put this IP into cooldown and count one
				// try.
				if (!socket.connectHSM(indexIpAddr, indexPort, timeOut)) {
					socket.allClose();
					errServerMap.put("errServer_" + indexIpAddr, indexIpAddr);
					errServerMap.put("Time_" + indexIpAddr, UnionStr.getEndTime(30));
					tryTimes++;
					continue;
				}
			} catch (Exception e) {
				errServerMap.put("errServer_" + indexIpAddr, indexIpAddr);
				errServerMap.put("Time_" + indexIpAddr, UnionStr.getEndTime(30));
				tryTimes++;
				continue;
			}
			// A successful connect to a server whose cooldown had passed clears both of its
			// errServerMap entries.
			if (errServerIpAddr != null) {
				errServerMap.remove("errServer_" + errServerIpAddr);
				errServerMap.remove(testTimeFlag);
			}
			break;
		}
		// The exchange runs once, after the loop. This path does not resend on another server if
		// the exchange itself fails.
		outbytes = socket.BytesHsmCmd(bout.toByteArray(), allReqLen);
		socket.allClose();
		if (outbytes == null) {
			transInfo.setIsSuccess(0);
			transInfo.setLog(UnionStr.getCurrentTimeBuf() + " " + UnionStr.getThreadid() + "::服务器返回了长度为0的响应!\n");
			transInfo.setResponseCode(UnionErrCode.errCodeResponseDataForLength);
			return transInfo;
		}

		// Drops the 2-byte response length.
		byte[] resBuf = new byte[outbytes.length - 2];
		System.arraycopy(outbytes, 2, resBuf, 0, outbytes.length - 2);
		// Decoded as GBK to match the request. A reply that does not parse gives null and is
		// reported as errCodeResponseDataForError.
		Union resUnion = xstreamXML.getPOJOFromStr(Union.class, new String(resBuf, GBK));

		if (resUnion == null) {
			transInfo.setIsSuccess(0);
			transInfo.setLog(UnionStr.getCurrentTimeBuf() + " " + UnionStr.getThreadid() + "::返回报文有误!\n");
			transInfo.setResponseCode(UnionErrCode.errCodeResponseDataForError);
			return transInfo;
		} else {
			// Integer.valueOf parses the code text, so a non-numeric code throws
			// NumberFormatException instead of returning a failure.
			transInfo.setResponseCode(Integer.valueOf(resUnion.getHead().getResponseCode()));
			transInfo.setResponseRemark(resUnion.getHead().getResponseRemark());

			// The checks run in order: code 000000, then transFlag 0 (createHead sets 1 on
			// requests), then userInfo equal to the one sent. Only a reply passing all three
			// returns isSuccess 1.
			if (!resUnion.getHead().getResponseCode().equals("000000")) {
				transInfo.setIsSuccess(0);
				transInfo.setLog(UnionStr.getCurrentTimeBuf() + " " + UnionStr.getThreadid() + "::返回码为"
						+ resUnion.getHead().getResponseCode() + "\n");
				return transInfo;
			}

			if (resUnion.getHead().getTransFlag() != 0) {
				transInfo.setIsSuccess(0);
				transInfo.setLog(UnionStr.getCurrentTimeBuf() + " " + UnionStr.getThreadid() + "::响应标识不为0!\n");
				return transInfo;
			}

			if (!reqHead.getUserInfo().equals(resUnion.getHead().getUserInfo())) {
				transInfo.setIsSuccess(0);
				transInfo.setLog(UnionStr.getCurrentTimeBuf() + " " + UnionStr.getThreadid() + "::用户标识发送与响应不一致!\n");
				return transInfo;
			} else {
				transInfo.setIsSuccess(1);
				transInfo.setUseTime(Integer.valueOf(resUnion.getHead().getUseTime()));
				transInfo.setReturnBody(resUnion.getBody());
				return transInfo;
			}
		}
	}

	/**
	 * Uses the same framing, server choice and reply checks as the short path. Here sockets come
	 * from the IP's ConnectPool, and the exchange itself is retried.
	 */
	public TUnionTransInfo UnionBitCommWithServerLongConn(Head h, Body b) {
		int allReqLen = 0;
		ByteArrayOutputStream bout = new ByteArrayOutputStream();

		int tryTimes = 0;
		byte[] outbytes = null;
		byte[] reqStr = new byte[4096];

		TUnionTransInfo transInfo = new TUnionTransInfo();
		Union reqUnion = new Union();

		reqUnion.setBody(b);
		Head reqHead = createHead(h);
		reqUnion.setHead(reqHead);
		String reqStrBuf = xstreamXML.setPOJOToStr(Union.class, reqUnion);
		byte[] reqBytes = reqStrBuf.getBytes(GBK);
		System.arraycopy(reqBytes, 0, reqStr, 0, reqBytes.length);

		int len = reqBytes.length;
		byte headBuf[] = new byte[2];
		headBuf[0] = (byte) (len / 256);
		headBuf[1] = (byte) (len % 256);

		try {
			bout.write(headBuf);
			bout.write(reqStr, 0, len);
		} catch (IOException e) {
			transInfo.setIsSuccess(0);
			transInfo.setLog(UnionStr.getCurrentTimeBuf() + " " + UnionStr.getThreadid() + "::发送请求报文时出错!\n");
			// Unlike the short path, this failure also sets errCodeSendDataForError.
			transInfo.setResponseCode(UnionErrCode.errCodeSendDataForError);
			return transInfo;
		}
		allReqLen = 2 + len;
		while (tryTimes < 10) {
			Random random = new Random();
			// With 3 servers, the draws 0..19 give indices 0 and 1 seven times each and index 2
			// six times.
			int serverID = random.nextInt(20) % hsmipList.size();
			String indexIpAddr = hsmipList.get(serverID);
			int indexPort = hsmportList.get(serverID);
			String errServerIpAddr = errServerMap.get("errServer_" + indexIpAddr);
			SocketIO socket = null;
			String testTimeFlag = "";

			if (errServerIpAddr != null) {
				testTimeFlag = "Time_" + errServerIpAddr;

				if (UnionStr.getCurrentTime() < Long.parseLong(errServerMap.getOrDefault(testTimeFlag, "0"))) {
					if (allServersCooling()) {
						tryTimes++;
					}
					continue;
				}
			}

			try {
				try {
					socket = connPoolMap.get(indexIpAddr).getConnect();

					// A null from getConnect is treated like a failed connect.
					if (socket == null) {
						errServerMap.put("errServer_" + indexIpAddr, indexIpAddr);
						errServerMap.put("Time_" + indexIpAddr, UnionStr.getEndTime(30));
						tryTimes++;
					} else {
						// A pooled socket that is not connected is reconnected before it is used.
						if (!socket.IsConnected()) {
							if (!socket.connectHSM(indexIpAddr, indexPort, timeOut)) {
								socket.allClose();
								errServerMap.put("errServer_" + indexIpAddr, indexIpAddr);
								errServerMap.put("Time_" + indexIpAddr, UnionStr.getEndTime(30));
								tryTimes++;

							} else {
								outbytes = socket.BytesHsmCmd(bout.toByteArray(), allReqLen);
								// A missing reply or one under 12 bytes is taken as a dead
								// connection. The socket leaves the pool, and a fresh SocketIO is
								// connected and sent once more.
								if (outbytes == null || outbytes.length < 12) {
									connPoolMap.get(indexIpAddr).removeConnect(socket);
									socket.allClose();

									socket = new SocketIO();

									if (!socket.connectHSM(indexIpAddr, indexPort, timeOut)) {
										errServerMap.put("errServer_" + indexIpAddr, indexIpAddr);
										errServerMap.put("Time_" + indexIpAddr, UnionStr.getEndTime(30));
										tryTimes++;
									} else {
										outbytes = socket.BytesHsmCmd(bout.toByteArray(), allReqLen);
									}
								}
							}
						} else {
							outbytes = socket.BytesHsmCmd(bout.toByteArray(), allReqLen);
							if (outbytes == null || outbytes.length < 12) {
								connPoolMap.get(indexIpAddr).removeConnect(socket);
								socket.allClose();

								socket = new SocketIO();

								if (!socket.connectHSM(indexIpAddr, indexPort, timeOut)) {
									errServerMap.put("errServer_" + indexIpAddr, indexIpAddr);
									errServerMap.put("Time_" + indexIpAddr, UnionStr.getEndTime(30));
									tryTimes++;
								} else {
									outbytes = socket.BytesHsmCmd(bout.toByteArray(), allReqLen);
								}
							}
						}
					}
				} catch (SocketException e) {
					tryTimes++;
					socket.allClose();
					errServerMap.put("errServer_" + indexIpAddr, indexIpAddr);
					errServerMap.put("Time_" + indexIpAddr, UnionStr.getEndTime(30));
				} catch (HSMException e) {
					tryTimes++;
					socket.allClose();
					errServerMap.put("errServer_" + indexIpAddr, indexIpAddr);
					errServerMap.put("Time_" + indexIpAddr, UnionStr.getEndTime(30));
				} catch (Exception e) {
					tryTimes++;
					socket.allClose();
					errServerMap.put("errServer_" + indexIpAddr, indexIpAddr);
					errServerMap.put("Time_" + indexIpAddr, UnionStr.getEndTime(30));
				}

			} catch (Throwable e) {
				// failures while closing are ignored; the server is retried below
			}

			// Whatever socket is held here, the pooled one or its replacement, is handed back with
			// putConnect, including after a failure.
			connPoolMap.get(indexIpAddr).putConnect(socket);
			// The loop continues only while no reply is held and tries remain. Otherwise it ends,
			// and if this server had cooldown entries, both are removed.
			if (outbytes == null && tryTimes < 10) {
				continue;
			} else {
				if (errServerIpAddr != null) {
					errServerMap.remove("errServer_" + errServerIpAddr);
					errServerMap.remove(testTimeFlag);
				}
				break;
			}
		}
		if (outbytes == null) {
			transInfo.setIsSuccess(0);
			transInfo.setLog(UnionStr.getCurrentTimeBuf() + " " + UnionStr.getThreadid() + "::服务器返回了长度为0的响应!\n");
			transInfo.setResponseCode(UnionErrCode.errCodeResponseDataForLength);
			return transInfo;
		}

		// Drops the 2-byte length prefix, as in the short path.
		byte[] resBuf = new byte[outbytes.length - 2];
		System.arraycopy(outbytes, 2, resBuf, 0, outbytes.length - 2);
		Union resUnion = xstreamXML.getPOJOFromStr(Union.class, new String(resBuf, GBK));
		if (resUnion == null) {
			transInfo.setIsSuccess(0);
			transInfo.setLog(UnionStr.getCurrentTimeBuf() + " " + UnionStr.getThreadid() + "::返回报文有误!\n");
			transInfo.setResponseCode(UnionErrCode.errCodeResponseDataForError);
			return transInfo;
		}
		transInfo.setResponseCode(Integer.valueOf(resUnion.getHead().getResponseCode()));
		transInfo.setResponseRemark(resUnion.getHead().getResponseRemark());
		if (!resUnion.getHead().getResponseCode().equals("000000")) {
			transInfo.setIsSuccess(0);
			transInfo.setLog(UnionStr.getCurrentTimeBuf() + " " + UnionStr.getThreadid() + "::返回码为"
					+ resUnion.getHead().getResponseCode() + "\n");
			return transInfo;
		}
		if (resUnion.getHead().getTransFlag() != 0) {
			transInfo.setIsSuccess(0);
			transInfo.setLog(UnionStr.getCurrentTimeBuf() + " " + UnionStr.getThreadid() + "::响应标识不为0!\n");
			return transInfo;
		}

		if (!reqHead.getUserInfo().equals(resUnion.getHead().getUserInfo())) {
			transInfo.setIsSuccess(0);
			transInfo.setLog(UnionStr.getCurrentTimeBuf() + " " + UnionStr.getThreadid() + "::用户标识发送与响应不一致!\n");
			return transInfo;
		} else {
			transInfo.setIsSuccess(1);
			transInfo.setUseTime(Integer.valueOf(resUnion.getHead().getUseTime()));
			transInfo.setReturnBody(resUnion.getBody());

			return transInfo;
		}
	}
}
