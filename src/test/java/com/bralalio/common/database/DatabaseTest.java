/*
 * Exercises the database package against the connection manager under the key "test", which the
 * first test expects to be an in-memory HSQLDB database. createTables runs once before any test.
 * It fills DBTEST_PAGE with 25 rows (ID 1..25, NAME n1..n25) and leaves DBTEST_TX empty, and the
 * paging assertions depend on those exact counts. The private helpers open a fresh connection and
 * statement for each call and close both through try-with-resources, so no connection stays open
 * between steps. The tests cover manager caching, transaction connections, database type
 * detection, sequence blocks and paging through PageDBBean.
 */
package com.bralalio.common.database;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.BeforeClass;
import org.junit.Test;

public class DatabaseTest {
	/**
	 * The manager is looked up again on every call. The first test asserts that the factory
	 * returns the same instance for the key, so all helpers share one pool.
	 */
	private static ConnectionManager cm() {
		return ConnectionManagerFactory.getInstance().getConnectionManager("test");
	}

	private static int update(String sql) throws SQLException {
		try (Connection con = cm().getConnection(); Statement st = con.createStatement()) {
			return st.executeUpdate(sql);
		}
	}

	/**
	 * COUNT(*) always yields exactly one row, so the result of rs.next() is not checked. The table
	 * name is concatenated into the SQL, so only the fixed names used here are passed in.
	 */
	private static int count(String table) throws SQLException {
		try (Connection con = cm().getConnection(); Statement st = con.createStatement();
				ResultSet rs = st.executeQuery("SELECT COUNT(*) FROM " + table)) {
			rs.next();
			return rs.getInt(1);
		}
	}

	@BeforeClass
	public static void createTables() throws SQLException {
		// IF EXISTS lets the first run, with no table yet, go on without an error, and dropping
		// first gives every run the same 25 rows.
		update("DROP TABLE DBTEST_PAGE IF EXISTS");
		update("CREATE TABLE DBTEST_PAGE (ID INT, NAME VARCHAR(20))");
		// With ten rows to a page, as the paging tests show, 25 rows make three pages holding 10,
		// 10 and 5 rows.
		for (int i = 1; i <= 25; i++)
			update("INSERT INTO DBTEST_PAGE VALUES (" + i + ", 'n" + i + "')");
		update("DROP TABLE DBTEST_TX IF EXISTS");
		update("CREATE TABLE DBTEST_TX (ID INT)");
	}

	@Test
	public void pooledConnectionsFromSettingsUnderKey() throws SQLException {
		// assertSame checks that the factory caches one manager per key and does not build a new
		// pool for each lookup.
		assertSame(cm(), ConnectionManagerFactory.getInstance().getConnectionManager("test"));
		try (Connection con = cm().getConnection()) {
			assertEquals("jdbc:hsqldb:mem:test", con.getMetaData().getURL());
		}
		// no settings under the key: the pool cannot start and connections come back null
		assertNull(ConnectionManagerFactory.getInstance().getConnectionManager("dbtest_nokey").getConnection());
	}

	@Test
	public void transactionConnectionRollsBackOrCommits() throws SQLException {
		// The abort pass must run first. After the rollback the table still holds 0 rows, and the
		// commit pass then makes it 1. In the other order the abort pass would already see the
		// committed row.
		for (boolean abort : new boolean[] { true, false }) {
			Connection con = cm().getTransactionConnection();
			con.createStatement().executeUpdate("INSERT INTO DBTEST_TX VALUES (1)");
			// The abort flag chooses the outcome: true is expected to roll the insert back and
			// false to commit it, which the count on the next line checks.
			cm().closeTransactionConnection(con, abort);
			assertEquals(abort ? 0 : 1, count("DBTEST_TX"));
		}
	}

	@Test
	public void databaseTypeAndPipeOperator() throws SQLException {
		try (Connection con = cm().getConnection()) {
			// The type is read once from a live connection and once through the manager, and both
			// must report HSQL.
			DatabaseType type = new DatabaseType(con);
			assertEquals(DatabaseType.HSQL, type.getType());
			assertTrue(type.isTypeOf("HSQL"));
			assertEquals("||", type.getPipeOperator());
		}
		assertEquals(DatabaseType.HSQL, cm().getDatabaseType().getType());
	}

	@Test
	public void sequenceHandsOutIdsInBlocks() {
		// The first manager hands out 1 through 11 in order. Eleven calls are enough to go past
		// one reserved block before a second manager reads the stored state.
		DBSequenceMgr mgr = new DBSequenceMgr("test", "DBTEST_SEQ", cm());
		for (int i = 1; i <= 11; i++)
			assertEquals(String.valueOf(i), mgr.nextUniqueID());
		// the second block reserved up to 21, so a new manager goes on from there
		assertEquals("21", new DBSequenceMgr("test", "DBTEST_SEQ", cm()).nextUniqueID());
		// a name longer than the TABLE_NAME column reserves no block, so no ID is handed out
		try {
			// The ID becomes fail's message, so reaching fail means an ID came back. The name is
			// 11 + 60 = 71 characters long, and the expected outcome is IllegalStateException.
			fail(new DBSequenceMgr("test", "DBTEST_SEQ_" + "X".repeat(60), cm()).nextUniqueID());
		} catch (IllegalStateException e) {
		}
	}

	@Test
	public void pageOfQueryWithPageLinks() {
		String sql = "SELECT ID, NAME FROM DBTEST_PAGE ORDER BY ID";
		PageDBBean bean = new PageDBBean("test");
		try {
			// The postfix is set before init and is appended to every page link, as the "&k=v"
			// tail in the URL assertions shows.
			bean.setURLPostfix("&k=v");
			bean.init("list.jsp", sql);
			// Page 2 at ten rows a page covers rows 11..20. Row and column indexes are zero-based,
			// so value (0,0) is ID 11, (9,1) is NAME n20, and column 1 is NAME.
			bean.setCurrentPage(2);
			DBResult page = bean.getDBResult();
			assertEquals(10, page.getRows());
			assertEquals("NAME", page.getColumnName(1));
			assertEquals(11, page.getValue(0, 0));
			assertEquals("n20", page.getValue(9, 1));
			// getRows is the total for the query (25), not the size of the page. That gives
			// ceil(25 / 10) = 3 pages, and page 2 is neither the first nor the last.
			assertEquals(25, bean.getRows());
			assertEquals(3, bean.getPages());
			assertFalse(bean.isFirstPage() || bean.isLastPage());
			// On a middle page the first and previous links both point to page 1, and the next and
			// last links both point to page 3.
			assertEquals("list.jsp?currentPage=1&k=v", bean.getFirstPageURL());
			assertEquals("list.jsp?currentPage=1&k=v", bean.getPrevPageURL());
			assertEquals("list.jsp?currentPage=3&k=v", bean.getNextPageURL());
			assertEquals("list.jsp?currentPage=3&k=v", bean.getLastPageURL());

			// The same bean is initialised again. Page 3 holds only the 5 remaining rows, 21..25,
			// and is the last page.
			bean.init("list.jsp", sql);
			bean.setCurrentPage(3);
			assertEquals(5, bean.getDBResult().getRows());
			assertEquals(21, bean.getDBResult().getValue(0, 0));
			assertTrue(bean.isLastPage());

			// a query that fails is an error, not the page read before
			bean.init("list.jsp", "SELECT ID FROM DBTEST_MISSING");
			// A failing query must raise IllegalStateException on setCurrentPage rather than leave
			// the earlier page readable.
			try {
				bean.setCurrentPage(1);
				fail();
			} catch (IllegalStateException e) {
			}
		} finally {
			bean.close();
		}
	}

	@Test
	public void pageLimitsAndPagesBeyondTheEnd() {
		String sql = "SELECT ID FROM DBTEST_PAGE ORDER BY ID";
		PageDBBean bean = new PageDBBean("test");
		try {
			bean.init("l", sql);
			// A page past the end gives an empty result, yet the current page reported back is
			// clamped to the last page, 3.
			bean.setCurrentPage(5);
			assertEquals(0, bean.getDBResult().getRows());
			assertEquals(3, bean.getCurrentPage());

			// maxRow caps the total and the page it cuts
			bean.setMaxRow(15);
			// maxRow is set before init and applies to it. Page 2 then holds rows 11..15 (5 rows,
			// ending with 15), the total is 15 and the page count is 2.
			bean.init("l", sql);
			bean.setCurrentPage(2);
			assertEquals(5, bean.getDBResult().getRows());
			assertEquals(15, bean.getDBResult().getValue(4, 0));
			assertEquals(15, bean.getRows());
			assertEquals(2, bean.getPages());

			// without counting, the total ends with the page just read
			bean.setMaxRow(-1);
			// maxRow -1 removes the cap of 15 set above, since page 2 again returns ten rows.
			bean.setCountRows(false);
			bean.init("l", sql);
			bean.setCurrentPage(2);
			assertEquals(10, bean.getDBResult().getRows());
			// With counting off, the total is the 10 rows of page 1 plus the 10 just read, 20.
			// Nothing beyond that is known, so page 2 counts as the last page.
			assertEquals(20, bean.getRows());
			assertTrue(bean.isLastPage());
		} finally {
			bean.close();
		}
	}
}
