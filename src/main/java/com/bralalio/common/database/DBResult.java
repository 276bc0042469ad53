/*
 * Holds query values in one flat list in row-major order, together with the row and column counts
 * and optional column names.
 */
package com.bralalio.common.database;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 一页查询结果，data中逐行存放各列的值
 */
public class DBResult {
	private List data;
	private int rows;
	private int columns;
	private Map columnNames = new HashMap();

	public DBResult(List data, int rows, int columns) {
		this.data = data;
		this.rows = rows;
		this.columns = columns;
	}

	public void setColumnName(int column, String name) {
		columnNames.put(new Integer(column), name);
	}

	public String getColumnName(int column) {
		return (String) columnNames.get(new Integer(column));
	}

	public int getRows() {
		return rows;
	}

	public int getColumns() {
		return columns;
	}

	/**
	 * 取得第row行第column列的值，都从0开始
	 */
	public Object getValue(int row, int column) {
		// For example, with 3 columns, row 2 and column 1 is at index 2 × 3 + 1 = 7.
		return data.get(row * columns + column);
	}
}
