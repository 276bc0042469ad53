/*
 * Pages through one query result. init() runs the SQL on the inherited statement and keeps the
 * scrollable result set. setCurrentPage() then jumps to the first row of the requested page,
 * copies up to eachPageRows rows into a DBResult, and finds the total row count, capped by maxRow
 * when one is set. It then closes the result set and works out the page count, the first/last
 * flags, the row range and the navigation links. Because the result set is closed, each further
 * page needs a fresh init() before setCurrentPage().
 */
package com.bralalio.common.database;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * 实现了在一页上分页导航的功能。
 */
public class PageDBBean extends DBBeanBase {

  public static final int EACH_PAGE_ROWS = 10;
  public static final String CURRENT_PAGE = "currentPage";

  // 当前页数
  protected int currentPage = 1;

  // 总页数
  protected int pages = 0;

  // 记录总数
  protected int rows = 10;

  // 每页行数
  protected int eachPageRows = EACH_PAGE_ROWS;

  // 是否是第一页
  protected boolean firstPage = true;

  // 是否是最后一页
  protected boolean lastPage = false;

  // 首页的url
  protected String firstPageURL;

  // 上一页的url
  protected String previousPageURL;
  // 下一页
  protected String nextPageURL;

  // 最后一页
  protected String lastPageURL;

  // url的后缀字符。对于一些复杂的查询而言，需要把其他的信息也传递到下一个选择页中
  protected String URLPostfix = "";

  // 当前页面的url地址
  protected String pageURL;

  // 开始行
  protected int startRow;

  // 结束行
  protected int endRow;

  // 是否统计记录数
  protected boolean countRows = true;

  // 最大记录数
  protected int maxRow = -1;

  // 查询起始时间
  protected long startTime = 0;

  public int getCurrentPage() {
    return currentPage;
  }

  public int getEachPageRows() {
    return eachPageRows;
  }

  public int getEndRow() {
    return endRow;
  }

  public String getFirstPageURL() {
    return firstPageURL;
  }

  public String getLastPageURL() {
    return lastPageURL;
  }

  public String getNextPageURL() {
    return nextPageURL;
  }

  public int getPages() {
    return pages;
  }

  public String getPageURL() {
    return pageURL;
  }

  public String getPrevPageURL() {
    return previousPageURL;
  }

  public int getRows() {
    return rows;
  }

  public int getStartRow() {
    return startRow;
  }

  public String getURLPostfix() {
    return URLPostfix;
  }

  /**
   * 初始化
   *
   * @param newPageURL
   *            当前页面的url地址
   * @param newSQLString
   *            SQL查询语句
   */
  public void init(String newPageURL, String newSQLString) {
    init(newPageURL, newSQLString, EACH_PAGE_ROWS);
  }

  /**
   * 初始化
   *
   * @param newPageURL
   *            当前页面的url地址
   * @param newSQLString
   *            SQL查询语句
   * @param newEachPageRows
   *            每页行数
   */
  public void init(String newPageURL, String newSQLString,
      int newEachPageRows) {
    pageURL = newPageURL;

    // 设置每页行数
    eachPageRows = newEachPageRows;

    try {
      // 初始化结果集
      if (resultset != null) {
        resultset.close();
        resultset = null;
        dbResult = null;
      }

      strSql = newSQLString;
      if (log.isDebugEnabled()) {
        log.debug(newSQLString);
      }

      startTime = System.currentTimeMillis();
      // If this throws, the error is only logged and resultset stays null. The next
      // setCurrentPage() then fails and throws IllegalStateException.
      resultset = statm.executeQuery(newSQLString);
    } catch (SQLException e) {
    	log.debug("Error Code: " + e.getErrorCode());
    	log.debug("Error State: " + e.getSQLState());
    	log.error("Catch exception in PageDBBean.");
        log.error("SQL:" + newSQLString);
    	log.error("Error in DBBeanBase ",e);
    }
  }

  public boolean isFirstPage() {
    return firstPage;
  }

  public boolean isLastPage() {
    return lastPage;
  }

  /**
   * 设置当前页，并填充ResultSet
   *
   * @param newCurrentPage
   *            当前页数
   */
  public void setCurrentPage(int newCurrentPage) {
    int i = 0, j = 0, nRows = 0;
    // A page below 1, such as the previous page of page 1, reads page 1.
    currentPage = newCurrentPage < 1 ? 1 : newCurrentPage;
    // This is the one-based row that starts the page. For example, with 10 rows per page, page 3
    // starts at row 21.
    int nPosition = eachPageRows * (currentPage - 1) + 1;
    ArrayList vData = new ArrayList();

    try {
      ResultSetMetaData metadata = resultset.getMetaData();
      resultcolumns = metadata.getColumnCount();
      boolean bResult;
      // 如果在限定最大记录的前提下，计算很多页录时直接返回空的结果集
      if (maxRow != -1 && nPosition > maxRow) {
        dbResult = new DBResult(vData, 0, 0);
        if (log.isDebugEnabled()) {
        	log.debug("\u8d85\u8fc7\u4e86\u8bbe\u7f6e\u7684\u6700\u5927\u8bb0\u5f55\u6570\uff0c\u76f4\u63a5\u8fd4\u56de\u7a7a\u7ed3\u679c\u96c6!");
        }
      } else {
        // absolute() returns false when the position is past the last row, and that leads to the
        // empty result below.
        bResult = resultset.absolute(nPosition);
        if (bResult == true) {
          for (i = 0; i < eachPageRows; i++) {
            for (j = 0; j < resultcolumns; j++) {
              Object object = resultset.getObject(j + 1);

              vData.add(object);
            }

            nRows++;

            bResult = resultset.next();

            if (!bResult) {
              break;
            }
            // 超过最大记录时退出循环，保证返回的数据不超过限定的最大记录数
            if (maxRow != -1 && nRows + nPosition > maxRow) {
              break;
            }
          }

          if (log.isDebugEnabled()) {
        	log.debug("\u5171\u67e5\u8be2\u5230" + nRows + "\u6761\u8bb0\u5f55\uff01");
          }
          dbResult = new DBResult(vData, nRows, resultcolumns);
        } else {
          dbResult = new DBResult(vData, 0, 0);
          if (log.isDebugEnabled()) {
          	log.debug("\u8df3\u8f6c\u5230" + nPosition + "\u884c\u5931\u8d25\uff0c\u53ef\u80fd\u662f\u6ca1\u6709\u6570\u636e!");
          }
        }
      }

      // Column names go into the result by zero-based index, and this happens even when no rows
      // were read.
      for (i = 1; i <= resultcolumns; i++) {
        dbResult.setColumnName(i - 1, metadata.getColumnName(i));
      }

      // 获取总数
      if (countRows) {
        // The total is the whole row count, or the smaller of maxRow and the row count. If maxRow
        // is past the end, absolute() fails and the last row's number is used.
        if (maxRow < 0) {
          resultset.last();
          resultrows = resultset.getRow();
        } else {
          boolean b = resultset.absolute(maxRow);

          // 若最大记录数大于表中总数则返回最后一条数据的序号
          if (!b) {
            resultset.last();
          }
          resultrows = resultset.getRow();
        }
        if (resultrows == 0) {
          resultcolumns = 0;
        }
      } else {
        // Without counting, the total is the number of the last row read. A full page 3 of 10
        // gives 30, so the page count never goes beyond the current page.
        resultrows = nRows + nPosition - 1;
      }
    } catch (Exception e) {
    	log.error("Error in DBBeanBase ", e);
    	throw new IllegalStateException("Can not read page " + currentPage + " of " + strSql, e);
    } finally {
      // The result set is closed on success and on failure alike, so setCurrentPage() can run only
      // once per init().
      try {
        if (resultset != null) {
          resultset.close();
          resultset = null;
        }
      } catch (SQLException e) {
        log.warn("close resultset or statment failed!",e);
      }
    }

    // set up all the properties
    rows = resultrows;
    // The page count is the total divided by the page size, rounded up: 25 rows at 10 per page
    // give 3 pages.
    pages = rows / eachPageRows;
    if (rows % eachPageRows != 0) {
      pages++;
    }
    // 若设置记录数少于原始记录数则返回指定的页
    if (countRows && currentPage > pages) {
      currentPage = pages > 0 ? pages : 1;
    }

    // Each link is the page URL plus the page number as a parameter: "list.jsp" on page 2 gives
    // "list.jsp?currentPage=1" as the previous page.
    firstPageURL = pageURL + "?" + CURRENT_PAGE + "=1";
    lastPageURL = pageURL + "?" + CURRENT_PAGE + "=" + pages;
    previousPageURL = pageURL + "?" + CURRENT_PAGE + "=" + (currentPage - 1);
    nextPageURL = pageURL + "?" + CURRENT_PAGE + "=" + (currentPage + 1);

    firstPage = false;
    lastPage = false;

    if (currentPage == 1) {
      firstPage = true;
    }

    if (currentPage == pages) {
      lastPage = true;
    }

    // for those queries that have no rows returned, set the
    // firstPage & lastPage = to true, to disable the links
    // override default calculations above
    if (pages == 0 || pages == 1) {
      firstPage = true;
      lastPage = true;
    }

    // 获取开始记录数和结束记录数
    startRow = ((currentPage - 1) * eachPageRows);
    endRow = ((currentPage * eachPageRows) > rows) ? rows
        : (currentPage * eachPageRows);

    // add URLPostfix to prevPageURL, nextPageURL, firstPageURL,
    // lastPageURL.
    if (!URLPostfix.trim().equals("")) {
      firstPageURL += URLPostfix;
      previousPageURL += URLPostfix;
      nextPageURL += URLPostfix;
      lastPageURL += URLPostfix;
    }
  }

  /**
   * 设置每页的行数
   * @param newEachPageRows int
   */
  public void setEachPageRows(int newEachPageRows) {
    eachPageRows = newEachPageRows;
  }

  /**
   * 设置页面的URL
   * @param newPageURL String
   */
  public void setPageURL(String newPageURL) {
    pageURL = newPageURL;
  }

  /**
   * 设置URL后缀
   * @param newURLPostfix String
   */
  public void setURLPostfix(String newURLPostfix) {
    URLPostfix = newURLPostfix;
  }

  /**
   * constructor
   */
  public PageDBBean(String configKey) {
    super(configKey, false);
  }

  /**
   * 设置是否统计记录数
   * @param bSum
   */
  public void setCountRows(boolean bSum) {
    this.countRows = bSum;
  }

  /**
   * 是否统计记录数
   * @return
   */
  public boolean isCountRows() {
    return countRows;
  }

  /**
   * 设置最大记录数
   * @param maxRow
   */
  public void setMaxRow(int maxRow) {
    this.maxRow = maxRow;
  }

  /**
   * 获取最大记录数
   * @return
   */
  public int getMaxRow() {
    return maxRow;
  }
}
