/*
 * Base class for unique ID generators bound to a configuration key, a table name and a
 * ConnectionManager. Subclasses supply nextUniqueID.
 */
package com.bralalio.common.database;

/**
 * 唯一ID生成器的基类
 */
public abstract class SequenceMgr {
	protected String configKey;
	protected String tableName;
	protected ConnectionManager cm;

	public SequenceMgr(String configKey, String tableName, ConnectionManager cm) {
		this.configKey = configKey;
		this.tableName = tableName;
		this.cm = cm;
	}

	/**
	 * 返回下一个唯一ID
	 */
	public abstract String nextUniqueID();
}
