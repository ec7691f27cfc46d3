/*
 * Round-trips a Union message through xstreamXML, both by the static class-based calls and by the
 * instance create and read methods.
 */
package com.dalrevex.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.dalrevex.bean.Body;
import com.dalrevex.bean.Head;
import com.dalrevex.bean.Union;

public class xstreamXMLTest {

	private static Union union() {
		Head h = new Head();
		h.setServiceCode("E170");
		h.setAppID("ATM");
		h.setTransFlag(1);
		Body b = new Body();
		b.setKeyName("key_1");
		b.setData("3132");
		Union u = new Union();
		u.setHead(h);
		u.setBody(b);
		return u;
	}

	@Test
	public void pojoToStrAndBack() {
		// Registering the three classes gives the union, head and body element names that the
		// prefix check expects.
		xstreamXML.registXstream(Union.class, Head.class, Body.class);
		String xml = xstreamXML.setPOJOToStr(Union.class, union());
		// The XML starts with a GBK declaration, a newline, then the union root.
		assertTrue(xml.startsWith("<?xml version=\"1.0\" encoding=\"GBK\"?>\n<union>"));

		Union u = xstreamXML.getPOJOFromStr(Union.class, xml);
		assertEquals("E170", u.getHead().getServiceCode());
		// The int field must come back as a number, not text.
		assertEquals(1, u.getHead().getTransFlag());
		assertEquals("key_1", u.getBody().getKeyName());
		assertEquals("3132", u.getBody().getData());
	}

	@Test
	public void createXmlAndReadXml() {
		xstreamXML x = new xstreamXML();
		// The instance methods must read back what they wrote, with no registration in this test.
		Union u = x.UnionReadXML(x.UnionCreateXML(union()));
		assertEquals("ATM", u.getHead().getAppID());
		assertEquals("key_1", u.getBody().getKeyName());
	}
}
