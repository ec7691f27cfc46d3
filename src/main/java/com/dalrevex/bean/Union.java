package com.dalrevex.bean;

/**
 * The whole message: xstreamXML aliases it as union, holding a head and a body.
 */
public class Union {
	// 报文头
	private Head head;
	// 报文体
	private Body body;

	public Head getHead() {
		return head;
	}

	public void setHead(Head head) {
		this.head = head;
	}

	public Body getBody() {
		return body;
	}

	public void setBody(Body body) {
		this.body = body;
	}

}
