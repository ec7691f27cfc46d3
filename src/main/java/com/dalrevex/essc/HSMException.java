/*
 * Checked exception carrying a message and its cause; ConnectPool raises it when a wait for a
 * connection is interrupted.
 */
package com.dalrevex.essc;

/**
 * 与ESSC服务通讯时的异常
 */
public class HSMException extends Exception {

	private static final long serialVersionUID = 1L;

	public HSMException(String message, Throwable cause) {
		super(message, cause);
	}
}
