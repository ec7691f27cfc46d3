package com.dalrevex.communicate;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

import com.dalrevex.essc.HSMException;

/**
 * The long-connection pool of one address. Pools are kept in a static map, so the connections
 * outlive the CommWithServer that used them.
 */
public class ConnectPool {
	private static Map<String, ConnectPool> poolMap = new HashMap<String, ConnectPool>();

	// 连接数上限
	private int connNum;
	// 本池的全部连接
	private Set<SocketIO> allConnects = new HashSet<SocketIO>();
	// 空闲连接
	private LinkedList<SocketIO> idleConnects = new LinkedList<SocketIO>();

	private ConnectPool(int connNum) {
		this.connNum = connNum;
	}

	/**
	 * The same address always gives the same pool; a later call's connNum is ignored.
	 */
	public synchronized static ConnectPool getInstance(String ip, int port, int connNum) {
		String key = ip + ":" + port;
		ConnectPool pool = poolMap.get(key);
		if (pool == null) {
			pool = new ConnectPool(connNum);
			poolMap.put(key, pool);
		}
		return pool;
	}

	/**
	 * 取一个空闲连接；没有空闲且未满connNum时新建一个未连接的，已满时等待归还
	 */
	public synchronized SocketIO getConnect() throws HSMException {
		while (idleConnects.isEmpty() && allConnects.size() >= connNum) {
			try {
				wait();
			} catch (InterruptedException e) {
				throw new HSMException("等待空闲连接时被中断", e);
			}
		}
		if (!idleConnects.isEmpty()) {
			return idleConnects.removeFirst();
		}
		SocketIO socket = new SocketIO();
		allConnects.add(socket);
		return socket;
	}

	/**
	 * 移除失效的连接
	 */
	public synchronized void removeConnect(SocketIO socket) {
		allConnects.remove(socket);
		idleConnects.remove(socket);
		notifyAll();
	}

	/**
	 * 归还连接，包括池外新建的替代连接；null被忽略
	 */
	public synchronized void putConnect(SocketIO socket) {
		if (socket == null) {
			return;
		}
		allConnects.add(socket);
		if (!idleConnects.contains(socket)) {
			idleConnects.add(socket);
		}
		notifyAll();
	}
}
