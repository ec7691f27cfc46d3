/*
 * Converts Union, Head and Body objects to and from XML text that starts with a GBK declaration,
 * using XStream. The two instance methods build a fresh XStream on each call, while registXstream
 * builds one shared XStream that getPOJOFromStr and setPOJOToStr look up by class name.
 * Registration must therefore happen before either static method is used. main times 10000 parses
 * and 10000 writes of a sample Union.
 */
package com.dalrevex.xml;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;
import com.thoughtworks.xstream.io.xml.XmlFriendlyNameCoder;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;
import com.dalrevex.bean.Body;
import com.dalrevex.bean.Head;
import com.dalrevex.bean.Union;

import java.io.InputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class xstreamXML
{
	/**
	 * Keyed by the full name of the first class passed to registXstream; initXmlFlag keeps it to
	 * one entry.
	 */
	private static HashMap<String,XStream> map = new HashMap<String,XStream>();
	private static int initXmlFlag = 0;
	
	/**
	 * Starts from deny-all, then admits null, primitives, collections, maps, String, the given
	 * classes and every type in their packages.
	 */
	private static void allowOnly(XStream x, Class<?>... classes)
	{
		x.addPermission(NoTypePermission.NONE);
		x.addPermission(NullPermission.NULL);
		x.addPermission(PrimitiveTypePermission.PRIMITIVES);
		x.allowTypeHierarchy(Collection.class);
		x.allowTypeHierarchy(Map.class);
		x.allowTypes(new Class[]{String.class});
		x.allowTypes(classes);
		for(Class<?> clazz : classes)
		{
			// Classes in the default package report no package, so no wildcard is added for them.
			if(clazz.getPackage() != null)
			{
				x.allowTypesByWildcard(new String[]{clazz.getPackage().getName() + ".*"});
			}
		}
	}
	
	public String UnionCreateXML(Union u)
	{
		// The declaration is added by hand because toXML writes only the element tree.
		String xml = "<?xml version=\"1.0\" encoding=\"GBK\"?>\n";
		//第一步：构造XStream对象,用于xml和对象之间的装换
		XStream xstream = new XStream(new DomDriver());
		//第二步：将类名别名,在xml能够更好的显示
		xstream.alias("union",Union.class);
		xstream.alias("body",Body.class);
		xstream.alias("head",Head.class);
		//第三步：转换你的数据
		xml += xstream.toXML(u);
		return xml;
		
	}
	
	public Union UnionReadXML(String xml)
	{
		if(xml == null) return null;
		
		XStream xstream = new XStream(new DomDriver());
		allowOnly(xstream, Union.class, Body.class, Head.class);
		xstream.alias("union",Union.class);
		xstream.alias("body",Body.class);
		xstream.alias("head",Head.class);
		String headBuf = "<?xml version=\"1.0\" encoding=\"GBK\"?>";
		// The first 36 characters are dropped without checking them, so input must begin with
		// exactly this declaration; the newline that UnionCreateXML adds remains as harmless
		// leading whitespace.
		if(xml.length() < headBuf.length()) return null;
		String subXml =xml.substring(headBuf.length());
		Union u = (Union)xstream.fromXML(subXml);

		return u;
	}

	// 只在首次调用时注册；第一个类的全名作为映射的键
	public static void registXstream(Class<?>... classes)
	{
		// Only the first call registers; later calls with other classes change nothing.
		if(initXmlFlag != 1)
		{
			// "_" in names is written as is, not doubled
			XStream x = new XStream(new DomDriver(null, new XmlFriendlyNameCoder("_-", "_")));
			allowOnly(x, classes);
			x.autodetectAnnotations(true);
			int i=0;
			String key = null;
			for(Class<?> clazz : classes)
			{
				// Union becomes the tag "union", matching the sample message in main.
				String name = clazz.getSimpleName().toLowerCase();
				if(i==0)
				{
					// After registXstream(Union.class, Head.class, Body.class), lookups must use
					// Union.class.
					key = clazz.getName();
				}
				i++;
				x.alias(name, clazz);
			}
			map.put(key, x);
			initXmlFlag = 1;

		}
	} 
	
	@SuppressWarnings({ "unchecked" })
	public static <T> T getPOJOFromStr(Class<T> t,Object msg)
	{
		// A class that was never registered gives null here and fails on the next line.
		XStream x = map.get(t.getName());
		x.autodetectAnnotations(true);
		T o = null;
		// Any other input, including null, prints an empty line and returns null.
		if(msg instanceof InputStream)
		{
			o = (T) x.fromXML((InputStream)msg);
		}
		else if(msg instanceof String)
		{
			o = (T) x.fromXML(String.valueOf(msg));
		}
		else
		{
			System.out.println("");
			return null;
		}
		return o;
	}
	
	public static <T> String setPOJOToStr(Class<T> t,Object body)
	{
		XStream x = map.get(t.getName());
		x.autodetectAnnotations(true);
		
		// Uses the same header as UnionCreateXML, so UnionReadXML can strip it.
		String xml = "<?xml version=\"1.0\" encoding=\"GBK\"?>\n";
		xml += x.toXML(body);
		
		return xml;
	}
	
	public static void main(String[] args)
	{
		// Registration must come before the first getPOJOFromStr call.
		registXstream(Union.class,Head.class,Body.class);
		String temp = "<union><head><serviceCode>E101</serviceCode><sysID>TEST</sysID><appID>ATM</appID><clientIPAddr>203.0.113.109</clientIPAddr><transTime>201410211346341</transTime><transFlag>0</transFlag><useTime>7782</useTime><responseCode>000000</responseCode><responseRemark>\ufffd\u0279\ufffd</responseRemark></head><body><hsmCmdRes>ND00F931F8A5385CF31DRevision:1.20</hsmCmdRes></body></union>";
		System.out.println(temp.length());
		long beginTime = System.currentTimeMillis();
		for(int i=0;i<10000;i++)
		{
			Union u = xstreamXML.getPOJOFromStr(Union.class,temp);
			System.out.println("******"+u.getHead().getAppID());
		}
		long endTime = System.currentTimeMillis();
		long elapsed = endTime - beginTime;
		// Each loop also prints to the console, so the measured time includes that output.
		if(elapsed >1)
		{
			System.out.println("time: "+elapsed);
		}
		
		beginTime = System.currentTimeMillis();
		for(int i=0;i<10000;i++)
		{
			Union u = new Union();
			Head h = new Head();
			h.setAppID("ATM");  
			h.setClientIPAddr("203.0.113.109");
			h.setServiceCode("E141");
			h.setSysID("TEST");
			u.setHead(h);
			Body b = new Body();
			b.setMode("2");
			u.setBody(b);
			String xml = xstreamXML.setPOJOToStr(Union.class, u);
			System.out.println(xml);
			
		}
		endTime = System.currentTimeMillis();
		elapsed = endTime - beginTime;
		if(elapsed >1)
		{
			System.out.println("time: "+elapsed);
		}
		
	}

}
