/*
 * A process-wide singleton that maps each configuration key to one ConnectionManager, creating and
 * starting it on first request. Managers are never removed, so each key's provider lives as long
 * as the factory.
 */
package com.bralalio.common.database;

import java.util.HashMap;
import java.util.Map;

/**
 * 每个配置键一个ConnectionManager
 */
public class ConnectionManagerFactory {
	private static ConnectionManagerFactory instance = new ConnectionManagerFactory();

	private Map connectionManagers = new HashMap();

	public static ConnectionManagerFactory getInstance() {
		return instance;
	}

	public synchronized ConnectionManager getConnectionManager(String configKey) {
		ConnectionManager cm = (ConnectionManager) connectionManagers.get(configKey);
		if (cm == null) {
			cm = new ConnectionManager(configKey);
			connectionManagers.put(configKey, cm);
		}
		return cm;
	}
}
