/*
 * Builds SELECT and DELETE statements for a named table from the current request's parameters and
 * runs them through the inherited DBAgent methods. sqlParamFormat turns parameter names and values
 * into column keys and SQL literals, using name suffixes to choose the literal form. whereFormat
 * turns those keys into a where clause joined by "and". rollPage hands the resulting query to a
 * RollPage, and the link and flag getters delegate to that object. Because of this, the getters
 * need rollPage to have been called first.
 */
package com.bralalio.common.web;

import com.bralalio.common.database.DBAgent;

import java.sql.ResultSet;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

/**
 * <P>
 * Title: DBBase
 * </p>
 * <p>
 * Description: This is a simple class for common DB operation,it extends by
 * DBAgent
 * </p>
 */
public class DBBase extends DBAgent
{
	private static Logger logger = Logger.getLogger(DBBase.class);
	private HttpServletRequest request = null;
	private String sSql = "";
	/**
	 * Null until rollPage runs; every link and flag getter dereferences it.
	 */
	private RollPage rb;

	public DBBase(String configKey, HttpServletRequest request)
	{
		super(configKey);
		this.request = request;
	}

	/**
	 * 转义字符串中的单引号，避免拼接 SQL 时被注入
	 */
	private static String escapeSql(String value)
	{
		return value.replace("'", "''");
	}

	/**
	 * 判断参数名是否为合法的列名标识符
	 */
	private static boolean isColumnName(String name)
	{
		// Keys that fail this pattern never reach the where clause.
		return name.matches("[A-Za-z_][A-Za-z0-9_$#.]*");
	}

	private HashMap sqlParamFormat()
	{
		HashMap sqlType = new HashMap();
		Enumeration params = request.getParameterNames();
		while (params.hasMoreElements())
		{
			String pName = (String) params.nextElement();
			// Skips "page" and any parameter whose value is "00" or empty, so those add no
			// condition.
			if (!pName.equals("page")
				&& !ParamInit.getString(request, pName).equals("00")
				&& !ParamInit.getString(request, pName).equals(""))
			{
				// "priceint" becomes key "price" with its value unquoted. Non-numeric values such
				// as "5x" are dropped, not quoted.
				if (pName.endsWith("int"))
				{
					String fieldType = pName.substring(
						0,
						pName.length() - 3);
					String fieldValue =
						ParamInit.getString(request, pName);
					// 数值参数直接拼入 SQL，只接受数字
					if (fieldValue.matches("-?\\d+(\\.\\d+)?"))
					{
						sqlType.put(fieldType, fieldValue);
					}
				}
				else if (pName.endsWith("date"))
				{
					String fieldType = pName.substring(
						0,
						pName.length() - 4);
					// The format is the prefix of "yyyy-mm-dd" matching the value's length, so a
					// seven-character value gets "yyyy-mm". Values longer than ten characters make
					// substring throw StringIndexOutOfBoundsException.
					int i = ParamInit.getString(request, pName).length();
					String temp = "yyyy-mm-dd".substring(0, i);
					String fieldValue =
						"to_date('"
							+ escapeSql(ParamInit.getString(request, pName))
							+ "','"
							+ temp
							+ "')";
					sqlType.put(fieldType, fieldValue);
				}
				else
				{
					String fieldType = pName;
					String fieldValue =
						"'" + escapeSql(ParamInit.getString(request, pName)) + "'";
					// The value is single-quoted with its inner quotes doubled. If two parameters
					// map to the same key, the later put replaces the earlier one.
					sqlType.put(fieldType, fieldValue);
				}
			}
		}
		return sqlType;
	}

	private String whereFormat()
	{
		HashMap sqlType = sqlParamFormat();
		Set keySet = sqlType.keySet();
		Iterator ite = keySet.iterator();
		StringBuffer paramStr = new StringBuffer();
		int flag = 0;
		paramStr.append(" where ");
		while (ite.hasNext())
		{
			String pName = (String) ite.next();
			if (!isColumnName(pName))
			{
				continue;
			}
			// A trailing "1" sets a lower bound and a trailing "2" an upper bound. For example,
			// "price1int=5" and "price2int=9" give "price>=5 and price<=9". Clause order follows
			// HashMap iteration and is not fixed.
			if (pName.endsWith("1"))
			{
				String fieldName = pName.substring(0, pName.length() - 1);
				paramStr.append(fieldName);
				paramStr.append(">=");
				paramStr.append((String) sqlType.get(pName));
				paramStr.append(" and ");
				flag = 1;
			}
			else if (pName.endsWith("2"))
			{
				String fieldName = pName.substring(0, pName.length() - 1);
				paramStr.append(fieldName);
				paramStr.append("<=");
				paramStr.append((String) sqlType.get(pName));
				paramStr.append(" and ");
				flag = 1;
			}
			else
			{
				String fieldName = pName;
				paramStr.append(fieldName);
				paramStr.append("=");
				paramStr.append((String) sqlType.get(pName));
				paramStr.append(" and ");
				flag = 1;
			}
		}
		if (flag == 0)
			return "";
		else
		{
			String sParamStr = paramStr.toString();
			// Removes the final " and ", which is five characters. The leading " where " lets the
			// result be appended directly after a table name.
			return sParamStr.substring(0, sParamStr.length() - 5);
		}
	}

	/**
	 * 根据给定的表名查询数据库，返回符合条件的结果集
	 * 
	 * @param tableName 数据库表名
	 * @return 结果集
	 */
	public ResultSet search(String tableName)
	{
		sSql = "select * from " + tableName + whereFormat();
		execute(sSql);
		return getQueryResult();
	}

	/**
	 * 根据给定的表名删除数据库中的记录，返回执行删除操作影响的记录条数
	 * 
	 * @param tableName 数据库表名
	 * @return 执行删除操作影响的记录条数
	 */
	public int delete(String tableName)
	{
		// When no parameter produces a condition, the statement has no where clause and applies to
		// every row of the table.
		sSql = "delete from " + tableName + whereFormat();
		execute(sSql);
		return getUpdateResult();
	}

	/**
	 * 根据给定的表名查询数据库，返回查询结果集
	 * 
	 * @param tableName 数据库表名
	 * @return 查询结果集
	 */
	public ResultSet rollPage(String tableName)
	{
		return rollPage(tableName, RollPage.DEFAULT_PER_PAGE_SIZE);
	}

	/**
	 * 根据给定的表名查询数据库，返回查询结果集；上一次分页查询的连接先被关闭
	 * 
	 * @param tableName 数据库表名
	 * @param setPerPageSize 每页的记录条数
	 * @return 查询结果集
	 */
	public ResultSet rollPage(String tableName, int setPerPageSize)
	{
		sSql = "select * from " + tableName + whereFormat();
		// Closes the previous RollPage's connection before replacing it, so repeated calls do not
		// leave earlier connections open.
		if (rb != null)
			rb.close();
		rb = new RollPage(request);
		// Uses the inherited configKey, so the paged query runs against the same database
		// configuration as this object.
		ResultSet rs = rb.rollAction(configKey, sSql, setPerPageSize);
		return rs;
	}

	/**
	 * 关闭数据库连接，包括分页查询的连接
	 */
	public void close()
	{
		// Closes the paging connection first, then the inherited one.
		if (rb != null)
			rb.close();
		super.close();
	}

	/**
	 * 返回组成分页信息字符串
	 * 
	 * @return 分页信息字符串
	 */
	public String getLinkString()
	{
		return rb.getLinkString();
	}

	/**
	 * 获得分页信息中的首页链接
	 * 
	 * @return 首页链接
	 */
	public String getFirstLink()
	{
		return rb.getFirstLink();
	}

	/**
	 * 获得分页信息中的下一页链接
	 * 
	 * @return 下一页链接
	 */
	public String getNextLink()
	{
		return rb.getNextLink();
	}

	/**
	 * 获得分页信息中的上一页链接
	 * 
	 * @return 上一页链接
	 */
	public String getPreviousLink()
	{
		return rb.getPreviousLink();
	}

	/**
	 * 获得分页信息中的尾页链接
	 * 
	 * @return 尾页链接
	 */
	public String getLastLink()
	{
		return rb.getLastLink();
	}

	/**
	 * 判断当前页是否可以继续向上翻页
	 * 
	 * @return 结果集可向上翻页返回 true,否则返回 false
	 */
	public boolean hasPrevious()
	{
		return rb.hasPrevious();
	}

	/**
	 * 判断当前页是否可以继续向下翻页
	 * 
	 * @return 结果集可向下翻页返回 true,否则返回 false
	 */
	public boolean hasNext()
	{
		return rb.hasNext();
	}
}
