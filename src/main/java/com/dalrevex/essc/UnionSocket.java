/*
 * Sends one request over a new socket and reads one length-prefixed reply, closing everything
 * before returning. The text goes out byte for byte as ISO-8859-1; the reply's 2-byte length
 * header is read first, then up to that many body bytes, and header plus body come back together
 * as an ISO-8859-1 string. Any exception along the way is logged and turned into the fixed reply
 * "Message_-10010".
 */
package com.dalrevex.essc;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

import org.apache.log4j.Logger;

/**
 * 连接ESSC相关连接类,短链接用法
 */
public class UnionSocket {

	static Logger logger = Logger.getLogger(UnionSocket.class);

	/**
	 * @Description:
	 * @param str
	 * @param ip
	 * @param port
	 * @param timeOut
	 * @return
	 */
	public static String sendAndRecv(String str, String ip, int port,
			int timeOut) {
		long startTime = System.currentTimeMillis();
		Socket socket = new Socket();
		InputStream in = null;
		OutputStream out = null;
		int rcvlen = 0;
		byte[] revStr = null;
		String outStr = null;
		try {
			// timeOut is in seconds and bounds only the connect; 5 gives a 5000 ms limit.
			socket.connect(new InetSocketAddress(ip, port), timeOut * 1000);
			in = socket.getInputStream();
			out = socket.getOutputStream();
			// ISO-8859-1 maps each character from 0 to 255 to exactly one byte, so the request
			// bytes match the string's characters.
			out.write(str.getBytes("ISO-8859-1"));
			out.flush();
			byte[] head = new byte[2];
			// A read may return just one byte, so a second read fetches the other; -1 or 0 leaves
			// i short of 2 and rcvlen at 0.
			int i = in.read(head, 0, 2);
			if (i == 1) {
				i += in.read(head, 1, 1);
			}
			if (i == 2) {
				// The reply starts with a 2-byte big-endian length, so 0x01 0x2C gives 300. If
				// the stream ends before 2 bytes, rcvlen stays 0 and the body is empty.
				rcvlen = (head[0] << 8) & 0xFF00;
				rcvlen += (head[1] & 0xFF);
			}
			revStr = new byte[rcvlen];
			int length = 0;
			int total = 0;
			int size = rcvlen;
			byte[] bstrtmp = null;
			// 读取报文体，直到读满rcvlen或流中无更多数据
			while (true) {
				// Ends once total reaches rcvlen or a read returns 0 or -1; a short reply leaves
				// the remaining bytes of revStr zero.
				if ((length = in.read(revStr, total, size)) > 0) {
					total += length;
					if (total < rcvlen) {
						size -= length;
						continue;
					}
				}
				break;
			}
			// The header is kept, so a 300-byte body yields a 302-character string.
			int byteSize = head.length + revStr.length;
			bstrtmp = new byte[byteSize];
			System.arraycopy(head, 0, bstrtmp, 0, 2);//数组拷贝
			System.arraycopy(revStr, 0, bstrtmp, 2, revStr.length);
			outStr = new String(bstrtmp, "ISO-8859-1");
		} catch (Exception e) {
			long endTime = System.currentTimeMillis();
			logger.info("cost time:" + (endTime - startTime));
			e.printStackTrace();
			logger.error("UnionSocket error:", e);
			outStr = "Message_-10010";
		} finally {
			// Errors while closing are only logged and never change outStr.
			try {
				socket.close();
				in.close();
				out.close();
				in = null;
				out = null;
				socket = null;

			} catch (Exception e) {
				logger.error("UnionSocket close error:", e);
				in = null;
				out = null;
				socket = null;
			}
		}
		return outStr;
	}
}
