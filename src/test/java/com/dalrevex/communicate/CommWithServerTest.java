/*
 * Checks that a CommWithServer obtained from getInstance sends a short-connection request to the
 * stub and parses the reply into a TUnionTransInfo. It builds the head and body directly,
 * bypassing UnionEsscAPI.
 */
package com.dalrevex.communicate;

import static com.dalrevex.EsscStubProcess.IP;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

import com.dalrevex.EsscStubProcess;
import com.dalrevex.bean.Body;
import com.dalrevex.bean.Head;
import com.dalrevex.bean.Union;
import com.dalrevex.essc.TUnionTransInfo;
import com.dalrevex.xml.xstreamXML;

public class CommWithServerTest {

	@Test
	public void instanceFromGetInstanceSends() throws Exception {
		// The aliases must be registered before any message is turned into XML.
		xstreamXML.registXstream(Union.class, Head.class, Body.class);
		CommWithServer comm = CommWithServer.getInstance(Arrays.asList(IP), Arrays.asList(EsscStubProcess.port()), 5, 2);
		Head h = new Head();
		h.setSysID("TEST");
		h.setAppID("ATM");
		h.setServiceCode("E123");
		Body b = new Body();
		b.setKeyName("comm.key");

		TUnionTransInfo info = comm.UnionBitCommWithServerShortConn(h, b);

		assertEquals(info.getLog(), 1, info.getIsSuccess());
		// The stub's key pairs use the default public exponent 65537, which is 10001 in hex.
		assertEquals("10001", info.getReturnBody().getPkExponent());
	}
}
