/*
 * Drives UnionSocket.sendAndRecv directly with a hand-framed XML request. It checks the reply's
 * length prefix and echoed head, and the fixed text returned when nothing is listening.
 */
package com.dalrevex.essc;

import static com.dalrevex.EsscStubProcess.IP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.dalrevex.EsscStubProcess;

public class UnionSocketTest {

	@Test
	public void sendAndRecvReturnsTheFramedReply() throws Exception {
		String xml = "<?xml version=\"1.0\" encoding=\"GBK\"?><union><head><serviceCode>E123</serviceCode>"
				+ "<userInfo>u1</userInfo></head><body><keyName>socket.key</keyName></body></union>";
		// The request's length goes in two chars, high then low, for example 300 gives chars 1 and
		// 44.
		String request = (char) (xml.length() / 256) + "" + (char) (xml.length() % 256) + xml;

		String reply = UnionSocket.sendAndRecv(request, IP, EsscStubProcess.port(), 5);

		// The first two chars of the reply give the length of the rest, in the same way.
		assertEquals(reply.length() - 2, reply.charAt(0) * 256 + reply.charAt(1));
		assertTrue(reply, reply.contains("<userInfo>u1</userInfo>"));
		assertTrue(reply, reply.contains("<responseCode>000000</responseCode>"));
		assertTrue(reply, reply.contains("<pkValue>"));
	}

	@Test
	public void nothingListeningGivesTheFixedMessage() throws Exception {
		// A free port has no listener, so the call returns the fixed text instead of throwing.
		assertEquals("Message_-10010", UnionSocket.sendAndRecv("x", IP, EsscStubProcess.freePort(), 2));
	}
}
