/*
 * Wraps one socket plus its data streams and exchanges one length-framed message per BytesHsmCmd
 * call. connectHSM must succeed before BytesHsmCmd; otherwise IsConnected is false and the
 * exchange returns null. I/O failures are turned into false or null rather than exceptions. The
 * exception to this is SocketException, which setSoTimeout can throw.
 */
package com.dalrevex.communicate;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;

/**
 * One TCP connection to the ESSC service. A closed SocketIO can connect again.
 */
public class SocketIO {
	private Socket socket;
	private DataInputStream in;
	private OutputStream out;

	/**
	 * 连接服务，timeOut单位为秒，同时用作连接超时和读超时；返回是否连接成功
	 */
	public boolean connectHSM(String ip, int port, int timeOut) throws SocketException {
		// Drops any earlier socket first, so calling connectHSM again on the same object replaces
		// it instead of leaking it.
		allClose();
		socket = new Socket();
		// The read timeout makes a silent server end readFully with an IOException, so the
		// exchange returns null instead of blocking.
		socket.setSoTimeout(timeOut * 1000);
		try {
			socket.connect(new InetSocketAddress(ip, port), timeOut * 1000);
			in = new DataInputStream(socket.getInputStream());
			out = socket.getOutputStream();
		} catch (IOException e) {
			// A half-opened socket is closed, leaving IsConnected false.
			allClose();
			return false;
		}
		return true;
	}

	public boolean IsConnected() {
		return socket != null && socket.isConnected() && !socket.isClosed();
	}

	/**
	 * 发送req的前len个字节（已带2字节长度头），返回2字节长度头加报文体；任何失败返回null
	 */
	public byte[] BytesHsmCmd(byte[] req, int len) {
		if (!IsConnected()) {
			return null;
		}
		try {
			out.write(req, 0, len);
			out.flush();
			byte[] res = new byte[2];
			in.readFully(res);
			// Unsigned big-endian length, for example bytes 0x01 0x2C give 256 + 44 = 300.
			int resLen = ((res[0] & 0xFF) << 8) + (res[1] & 0xFF);
			byte[] all = new byte[2 + resLen];
			System.arraycopy(res, 0, all, 0, 2);
			in.readFully(all, 2, resLen);
			return all;
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * 关闭连接，不抛出异常
	 */
	public void allClose() {
		try {
			if (socket != null) {
				socket.close();
			}
		} catch (IOException e) {
			// 关闭失败时忽略
		}
		// Clearing the fields makes IsConnected false afterwards, whatever close did.
		socket = null;
		in = null;
		out = null;
	}
}
