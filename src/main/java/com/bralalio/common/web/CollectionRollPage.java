/*
 * Cuts a Collection into pages for a web request and renders first, previous, next and last links
 * around the current page. The constructor records all request parameters except "page" as a
 * reusable query prefix. rollAction computes the page count, clamps the page number, skips the
 * iterator forward and stores the links, flags and bar text that the getters later expose. Those
 * getters reflect only the most recent rollAction call.
 */
package com.bralalio.common.web;

import com.bralalio.common.util.URLEncoder;
import com.bralalio.common.util.treeview.TreeItem;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;

/**
 * <P>
 * Title: CollectionRollPage
 * </p>
 * <p>
 * Description: This is a Simple Class for相关记录分页 操作
 * </p>
 */
public class CollectionRollPage
{
	public static final int DEFAULT_PER_PAGE_SIZE = 10;
	private HttpServletRequest request = null;
	private String postPage = "";
	private StringBuffer paramStr;
	private String outbarStr = "";
	private Enumeration params = null;
	private Iterator results;
	public int metchCount;
	/**
	 * Starts at the default size, so getPerPageSize returns 10 even before rollAction runs.
	 */
	private int perPageSize = DEFAULT_PER_PAGE_SIZE;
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

	public CollectionRollPage(HttpServletRequest request)
	{
		this.request = request;
		paramStr = new StringBuffer();
		params = request.getParameterNames();
		while (params.hasMoreElements())
		{
			String pName = (String) params.nextElement();
			if (!pName.equals("page"))
			{
				paramStr.append(URLEncoder.encode(pName));
				paramStr.append("=");
				// getParameter returns only the first value of a multi-valued parameter, so any
				// extra values are dropped from the links.
				paramStr.append(URLEncoder.encode(request.getParameter(pName)));
				paramStr.append("&");
			}
		}
	}

	/**
	 * 实现相关记录分页
	 * 
	 * @param col
	 *            待分页的集合
	 * @return 含有分页信息的集合
	 */
	public Iterator rollAction(Collection col)
	{
		return rollAction(col, DEFAULT_PER_PAGE_SIZE);
	}

	/**
	 * 实现相关记录分页
	 * 
	 * @param col
	 *            待分页的集合
	 * @param setPerPageSize
	 *            每页的记录条数
	 * @return 含有分页信息的集合
	 */
	public Iterator rollAction(Collection col, int setPerPageSize)
	{
		try
		{
			if (request.getParameter("page") == null)
			{
				postPage = "1";
			}
			else
			{
				postPage = request.getParameter("page");
			}
			metchCount = col.size();
			perPageSize = setPerPageSize;
			// Rounds up: 15 records at 10 per page leave remainder 5, giving pageCount 2. A zero
			// size throws ArithmeticException, which the generic catch prints.
			if ((metchCount % perPageSize) == 0)
				pageCount = metchCount / perPageSize;
			else
				pageCount = metchCount / perPageSize + 1;
			// A value such as "abc" throws NumberFormatException and jumps to the message branch.
			// Numbers outside 1..pageCount are clamped, but with no records the second clamp turns
			// 1 into 0.
			currPage = Integer.parseInt(postPage);
			if (currPage <= 0)
			{
				currPage = 1;
			}
			if (currPage > pageCount)
			{
				currPage = pageCount;
			}
			prevPage = currPage - 1;
			nextPage = currPage + 1;
			// For page 2 of 10 per page this is 11, so ten elements are consumed and the next
			// element returned is record 11. On page 1 or 0 the skip loop does not run.
			currPageFirstId = (currPage - 1) * perPageSize + 1;
			results = col.iterator();
			if (currPageFirstId > 1)
			{
				for (int i = 1; i < currPageFirstId; i++)
				{
					results.next();
				}
			}
			// Replaces the bar text instead of appending, and leaves every link at "#" and both
			// flags false.
			if (metchCount == 0)
			{
				outbarStr = "没有查询到相关的记录";
			}
			else
			{
				outbarStr += "第" + currPage + "页 共" + pageCount + "页";
				// No separator is added for a single page, since no links follow.
				if (pageCount > 1 || currPage > 1)
				{
					outbarStr += " | ";
				}
				if (currPage > 1)
				{
					hasPrevious = true;
					firstPageLink = request.getRequestURI() + "?" + paramStr.toString() + "page=1";
					previousPageLink = request.getRequestURI() + "?" + paramStr.toString() + "page="
							+ prevPage;
					outbarStr += "<a href='" + TreeItem.escapeAttribute(firstPageLink) + "'>首页</a> <a href='"
							+ TreeItem.escapeAttribute(previousPageLink) + "'>上一页</a> ";
				}
				// On page 2 of 3 the next and last links both carry page=3.
				if (currPage < pageCount)
				{
					hasNext = true;
					nextPageLink = request.getRequestURI() + "?" + paramStr.toString() + "page="
							+ nextPage;
					lastPageLink = request.getRequestURI() + "?" + paramStr.toString() + "page="
							+ pageCount;
					outbarStr += "<a href='" + TreeItem.escapeAttribute(nextPageLink) + "'>下一页</a> <a href='" + TreeItem.escapeAttribute(lastPageLink)
							+ "'>尾页</a> ";
				}
			}
		}
		catch (NumberFormatException e)
		{
			// The back link drops the bad page value, so following it falls back to page 1 with
			// the current filters.
			outbarStr += "<center><p>请在文本框输入数字</p>";
			outbarStr += "<a href='" + TreeItem.escapeAttribute(request.getRequestURI() + "?" + paramStr.toString())
					+ "'>返回</a></center> ";
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// The iterator starts at the current page and is not limited to it; the caller decides how
		// many elements to read.
		return results;
	}

	/**
	 * 返回组成分页信息字符串
	 * 
	 * @return 分页信息字符串
	 */
	public String getLinkString()
	{
		return outbarStr;
	}

	/**
	 * 获得分页信息中的首页链接
	 * 
	 * @return 首页链接
	 */
	public String getFirstLink()
	{
		return firstPageLink;
	}

	/**
	 * 获得分页信息中的下一页链接
	 * 
	 * @return 下一页链接
	 */
	public String getNextLink()
	{
		return nextPageLink;
	}

	/**
	 * 获得分页信息中的上一页链接
	 * 
	 * @return 上一页链接
	 */
	public String getPreviousLink()
	{
		return previousPageLink;
	}

	/**
	 * 获得分页信息中的尾页链接
	 * 
	 * @return 尾页链接
	 */
	public String getLastLink()
	{
		return lastPageLink;
	}

	/**
	 * 判断当前页是否可以继续向上翻页
	 * 
	 * @return 结果集可向上翻页返回 true,否则返回 false
	 */
	public boolean hasPrevious()
	{
		return hasPrevious;
	}

	/**
	 * 判断当前页是否可以继续向下翻页
	 * 
	 * @return 结果集可向下翻页返回 true,否则返回 false
	 */
	public boolean hasNext()
	{
		return hasNext;
	}

	/**
	 * @return 当前页号
	 */
	public int getCurPage()
	{
		return currPage;
	}

	/**
	 * @return 总共页数
	 */
	public int getPageCount()
	{
		return pageCount;
	}

	/**
	 * @return 结果集的总共记录数
	 */
	public int getCounts()
	{
		return metchCount;
	}

	public int getPerPageSize()
	{
		return perPageSize;
	}

	public Iterator getResults()
	{
		return results;
	}
}
