/*
 * Runs a SQL query through its own DBAgent and positions the scrollable ResultSet just before the
 * first row of the requested page. The constructor keeps every request parameter except "page" as
 * a query prefix. rollAction executes the query, counts rows, clamps the page number, moves the
 * cursor and builds the navigation links and bar text. The getters return the state left by that
 * call. close releases the DBAgent, so it requires rollAction to have run and should follow
 * reading the rows.
 */
package com.bralalio.common.web;

import com.bralalio.common.database.DBAgent;
import com.bralalio.common.logging.Log;
import com.bralalio.common.logging.LogFactory;
import com.bralalio.common.util.Constants;
import com.bralalio.common.util.URLEncoder;
import com.bralalio.common.util.treeview.TreeItem;

import java.sql.ResultSet;
import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;

/**
 * <p>
 * Title: RollPage
 * </p>
 * <p>
 * Description: This is a simple class of rolling page operation
 * </p>
 */
public class RollPage {
	public static final int DEFAULT_PER_PAGE_SIZE = 10;

	private static Log logger = LogFactory.getLog(Constants.COMMON_CONFIGKEY,
			RollPage.class);

	private HttpServletRequest request = null;
	private String postPage = "";
	/**
	 * "name=value&" pairs for all parameters except "page", so each link only has to append
	 * "page=N".
	 */
	private StringBuffer paramStr;
	private String outbarStr = "";
	private Enumeration params = null;
	/**
	 * Created per rollAction call and owned by this object until close.
	 */
	private DBAgent dba = null;
	private ResultSet rs = null;
	private String sSql = "";

	public int metchCount;
	private int perPageSize;
	private int pageCount;
	private int currPage;
	private int prevPage;
	private int nextPage;
	private int currPageFirstId;

	private String firstPageLink = "#";
	private String lastPageLink = "#";
	private String previousPageLink = "#";
	private String nextPageLink = "#";

	private boolean hasPrevious = false;
	private boolean hasNext = false;

	public RollPage(HttpServletRequest request) {
		this.request = request;
		paramStr = new StringBuffer();
		params = request.getParameterNames();
		while (params.hasMoreElements()) {
			String pName = (String) params.nextElement();
			// Excluding "page" stops the old page number from repeating in the links.
			if (!pName.equals("page")) {
				paramStr.append(URLEncoder.encode(pName));
				paramStr.append("=");
				paramStr.append(URLEncoder.encode(ParamInit.getString(request,
						pName)));
				paramStr.append("&");
			}
		}
	}

	/**
	 * 实现分页查询功能
	 * 
	 * @param configKey
	 *            数据库配置关键字
	 * @param sSql
	 *            查询数据库的 SQL 语句
	 * @return 查询结果集
	 */
	public ResultSet rollAction(String configKey, String sSql) {
		return rollAction(configKey, sSql, DEFAULT_PER_PAGE_SIZE);
	}

	/**
	 * 根据待分页的结果集以及每页的记录条数实现结果集分页
	 * 
	 * @param configKey
	 *            数据库配置关键字
	 * @param sSql
	 *            查询数据库的 SQL 语句
	 * @param setPerPageSize
	 *            每页的记录条数
	 * @return 分页结果集
	 */
	public ResultSet rollAction(String configKey, String sSql,
			int setPerPageSize) {
		try {
			dba = new DBAgent(configKey);
			dba.execute(sSql);
			rs = dba.getQueryResult();
			if (request.getParameter("page") == null)
				postPage = "1";
			else
				postPage = request.getParameter("page");
			// The row count is read by moving to the last row, which requires a scrollable
			// ResultSet; a forward-only one throws SQLException here, which the generic catch
			// logs.
			rs.last();
			metchCount = rs.getRow();
			perPageSize = setPerPageSize;
			// 45 rows at 10 per page leave remainder 5, so pageCount is 4 + 1 = 5. A zero size
			// throws ArithmeticException, which the generic catch logs.
			if ((metchCount % perPageSize) == 0)
				pageCount = metchCount / perPageSize;
			else
				pageCount = metchCount / perPageSize + 1;
			// The page number is parsed only after the query and count have run, so a bad value
			// still leaves rs and the count set. Values outside 1..pageCount are clamped, and with
			// no rows currPage ends at 0.
			currPage = Integer.parseInt(postPage);
			if (currPage <= 0) {
				currPage = 1;
			}
			if (currPage > pageCount) {
				currPage = pageCount;
			}
			prevPage = currPage - 1;
			nextPage = currPage + 1;
			currPageFirstId = (currPage - 1) * perPageSize + 1;
			// The cursor is placed on the last row of the previous page so that the caller's first
			// next() returns the page's first row. On page 3 at 10 per page this is absolute(20),
			// so next() lands on row 21.
			if (currPageFirstId > 1) {
				rs.absolute(currPageFirstId - 1);
			} else {
				// Needed because last() moved the cursor. With no rows, currPageFirstId is
				// negative and this branch runs too.
				rs.beforeFirst();
			}
			if (metchCount == 0) {
				outbarStr = "没有查询到相关的记录";
			} else {
				outbarStr += "第" + currPage + "页 共" + pageCount + "页";
				// The separator appears only when at least one link is likely to follow.
				if (pageCount > 1 || currPage > 1) {
					outbarStr += " | ";
				}
				// On page 4 the first and previous links carry page=1 and page=3.
				if (currPage > 1) {
					hasPrevious = true;
					firstPageLink = request.getRequestURI() + "?"
							+ paramStr.toString() + "page=" + 1;
					previousPageLink = request.getRequestURI() + "?"
							+ paramStr.toString() + "page=" + prevPage;
					outbarStr = (outbarStr + "<a href='" + TreeItem.escapeAttribute(firstPageLink)
							+ "'>首页</a> ")
							+ ("<a href='" + TreeItem.escapeAttribute(previousPageLink) + "'>上一页</a> ");
				}
				// On page 4 of 5 the next and last links both carry page=5.
				if (currPage < pageCount) {
					hasNext = true;
					nextPageLink = request.getRequestURI() + "?"
							+ paramStr.toString() + "page=" + nextPage;
					lastPageLink = request.getRequestURI() + "?"
							+ paramStr.toString() + "page=" + pageCount;
					outbarStr = (outbarStr + "<a href='" + TreeItem.escapeAttribute(nextPageLink)
							+ "'>下一页</a> ")
							+ ("<a href='" + TreeItem.escapeAttribute(lastPageLink) + "'>尾页</a> ");
				}
			}
		} catch (NumberFormatException e) {
			// The back link omits "page", so following it returns to page 1 with the same filters.
			outbarStr += "<center><p>请在文本框输入数字</p>";
			outbarStr += "<a href='" + TreeItem.escapeAttribute(request.getRequestURI() + "?"
					+ paramStr.toString()) + "'>返回</a></center> ";
		} catch (Exception e) {
			logger.error("rollAction error", e);
		}
		// The cursor is not limited to the page; reading more than perPageSize rows continues into
		// later pages.
		return rs;
	}

	/**
	 * 返回组成分页信息字符串
	 * 
	 * @return 分页信息字符串
	 */
	public String getLinkString() {
		return outbarStr;
	}

	/**
	 * 关闭数据库连接
	 */
	public void close() {
		// dba is null until rollAction has run, so calling close first throws
		// NullPointerException.
		dba.close();
	}

	/**
	 * 获得分页信息中的首页链接
	 * 
	 * @return 首页链接
	 */
	public String getFirstLink() {
		return firstPageLink;
	}

	/**
	 * 获得分页信息中的下一页链接
	 * 
	 * @return 下一页链接
	 */
	public String getNextLink() {
		return nextPageLink;
	}

	/**
	 * 获得分页信息中的上一页链接
	 * 
	 * @return 上一页链接
	 */
	public String getPreviousLink() {
		return previousPageLink;
	}

	/**
	 * 获得分页信息中的尾页链接
	 * 
	 * @return 尾页链接
	 */
	public String getLastLink() {
		return lastPageLink;
	}

	/**
	 * 判断当前页是否可以继续向上翻页
	 * 
	 * @return 结果集可向上翻页返回 true,否则返回 false
	 */
	public boolean hasPrevious() {
		return hasPrevious;
	}

	/**
	 * 判断当前结果集是否可向下翻页
	 * 
	 * @return 结果集可向下翻页返回 true,否则返回 false
	 */
	public boolean hasNext() {
		return hasNext;
	}

	/**
	 * 获取当前结果集
	 * 
	 * @return 当前结果集
	 */
	public ResultSet getResultSet() {
		return rs;
	}

	/**
	 * @return 当前页号
	 */
	public int getCurPage() {
		return currPage;
	}

	/**
	 * @return 总共页数
	 */
	public int getPageCount() {
		return pageCount;
	}

	/**
	 * @return 结果集的总共记录数
	 */
	public int getCounts() {
		return metchCount;
	}

}
