/*
 * Tests the paging classes and DBBase in the web package against a fake request and the "test"
 * database. requestOn builds a dynamic proxy of HttpServletRequest that answers only getParameter,
 * getParameterNames and getRequestURI, so the classes under test see parameters in the given
 * order. WEBTEST_PERSON and ITEMS each hold 25 entries, so at ten per page there are three pages
 * and page 3 starts at 21. RollPage and DBBase hold database resources and are closed in finally
 * blocks.
 */
package com.bralalio.common.web;

import static org.junit.Assert.*;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.junit.BeforeClass;
import org.junit.Test;

import com.bralalio.common.database.ConnectionManagerFactory;

public class WebTest {
	/**
	 * Filled with the integers 1..25 once, in setUp, and shared by all tests.
	 */
	private static final List ITEMS = new ArrayList();

	/** A request on /list with the given name/value pairs as parameters, in order. */
	static HttpServletRequest request(String... nameValues) {
		return requestOn("/list", nameValues);
	}

	static HttpServletRequest requestOn(String uri, String... nameValues) {
		// A LinkedHashMap keeps the parameter order, and the links must reproduce it, as in
		// "name=a+b&page=1".
		Map<String, String> params = new LinkedHashMap<>();
		// Names and values alternate, so an odd count runs past the end of the array.
		for (int i = 0; i < nameValues.length; i += 2)
			params.put(nameValues[i], nameValues[i + 1]);
		// Every other request method returns null from this proxy.
		return (HttpServletRequest) Proxy.newProxyInstance(WebTest.class.getClassLoader(),
				new Class[] { HttpServletRequest.class }, (proxy, method, args) -> {
					switch (method.getName()) {
					case "getParameter": return params.get(args[0]);
					case "getParameterNames": return Collections.enumeration(params.keySet());
					case "getRequestURI": return uri;
					default: return null;
					}
				});
	}

	/** Creates a table of 25 people: ID and AGE 1..25, NAME odd or even. */
	private static void fill(String table) throws SQLException {
		try (Connection con = ConnectionManagerFactory.getInstance().getConnectionManager("test").getConnection();
				Statement st = con.createStatement()) {
			st.execute("DROP TABLE " + table + " IF EXISTS");
			st.execute("CREATE TABLE " + table + " (ID INT, NAME VARCHAR(20), AGE INT)");
			// Odd IDs are named "odd" and even IDs "even", so 13 rows are odd and 12 even, and AGE
			// equals ID.
			for (int i = 1; i <= 25; i++)
				st.execute("INSERT INTO " + table + " VALUES (" + i + ", '" + (i % 2 == 1 ? "odd" : "even") + "', " + i + ")");
		}
	}

	private static List ids(ResultSet rs) throws SQLException {
		List ids = new ArrayList();
		while (rs.next())
			ids.add(rs.getInt("ID"));
		return ids;
	}

	@BeforeClass
	public static void setUp() throws SQLException {
		fill("WEBTEST_PERSON");
		// ITEMS matches the table: 1..25, with page 3 starting at 21.
		for (int i = 1; i <= 25; i++)
			ITEMS.add(i);
	}

	@Test
	public void rollPageKeepsOtherParametersInLinks() throws SQLException {
		// Page 2 starts at row 11. In the links the space in "a b" becomes "+", and only the page
		// parameter changes.
		RollPage page = new RollPage(request("name", "a b", "page", "2"));
		try {
			ResultSet rs = page.rollAction("test", "SELECT ID FROM WEBTEST_PERSON ORDER BY ID");
			assertTrue(rs.next());
			assertEquals(11, rs.getInt(1));
			assertTrue(page.getLinkString().startsWith("第2页 共3页"));
			assertEquals("/list?name=a+b&page=1", page.getFirstLink());
			assertEquals("/list?name=a+b&page=1", page.getPreviousLink());
			assertEquals("/list?name=a+b&page=3", page.getNextLink());
			assertEquals("/list?name=a+b&page=3", page.getLastLink());
		} finally {
			page.close();
		}
		// A page that is not a number makes the link bar ask for a number instead of failing.
		page = new RollPage(request("page", "abc"));
		try {
			page.rollAction("test", "SELECT ID FROM WEBTEST_PERSON");
			assertTrue(page.getLinkString().contains("请在文本框输入数字"));
		} finally {
			page.close();
		}
	}

	@Test
	public void colRollPageLastPage() {
		ColRollPage page = new ColRollPage(request("q", "x", "page", "3"));
		// Page 3 of 25 begins at 21 and has no next page.
		assertEquals(21, page.rollAction(ITEMS).next());
		assertFalse(page.hasNext());
		assertTrue(page.hasPrevious());
		assertEquals("/list?q=x&page=2", page.getPreviousLink());
		// An empty list makes the link bar say that nothing was found.
		page = new ColRollPage(request());
		page.rollAction(new ArrayList());
		assertEquals("没有查询到相关的记录", page.getLinkString());
	}

	@Test
	public void collectionRollPageLastPage() {
		CollectionRollPage page = new CollectionRollPage(request("q", "x", "page", "3"));
		assertEquals(21, page.rollAction(ITEMS).next());
		assertFalse(page.hasNext());
		assertTrue(page.hasPrevious());
		assertEquals("/list?q=x&page=2", page.getPreviousLink());
		page = new CollectionRollPage(request());
		page.rollAction(new ArrayList());
		assertEquals("没有查询到相关的记录", page.getLinkString());
	}

	@Test
	public void dbBaseSearchBuildsWhereFromParameters() throws SQLException {
		// blank, "00" and non-numeric int parameters add no condition
		DBBase db = new DBBase("test", request("name", "odd", "age1int", "20", "age2int", "x", "id", "00", "page", "1"));
		try {
			// name=odd and age1int=20 leave the odd ages above 20, which are 21, 23 and 25.
			assertEquals(List.of(21, 23, 25), ids(db.search("WEBTEST_PERSON")));
		} finally {
			db.close();
		}
		// a quote in a value is escaped, not taken as SQL
		db = new DBBase("test", request("name", "odd' or 'a'='a"));
		try {
			// The whole value, quote included, is compared as a name, so no row matches.
			assertEquals(List.of(), ids(db.search("WEBTEST_PERSON")));
		} finally {
			db.close();
		}
	}

	@Test
	public void dbBaseDeleteRemovesMatchingRows() throws SQLException {
		fill("WEBTEST_DEL");
		// name=odd with age2int=5 matches IDs 1, 3 and 5, so delete returns 3 and 22 of the 25
		// rows remain.
		DBBase db = new DBBase("test", request("name", "odd", "age2int", "5"));
		// With no parameters the search covers the whole table.
		DBBase all = new DBBase("test", request());
		try {
			assertEquals(3, db.delete("WEBTEST_DEL"));
			assertEquals(22, ids(all.search("WEBTEST_DEL")).size());
			assertEquals(List.of(), ids(db.search("WEBTEST_DEL")));
		} finally {
			db.close();
			all.close();
		}
	}

	@Test
	public void linksEncodeNamesAndEscapeThePathInTheHtml() {
		// a name and a path with an apostrophe, on a page with links and on a page that is no number
		for (String page : new String[] { "2", "x" }) {
			// The path and a parameter name each contain an apostrophe. The expected link writes
			// the path as &#39;, URL-encodes the name as %27 and writes & as &amp;.
			HttpServletRequest req = requestOn("/men's/list", "it's", "a", "page", page);
			CollectionRollPage cp = new CollectionRollPage(req);
			cp.rollAction(ITEMS);
			ColRollPage colp = new ColRollPage(req);
			colp.rollAction(ITEMS);
			RollPage rp = new RollPage(req);
			rp.rollAction("test", "SELECT ID FROM WEBTEST_PERSON");
			rp.close();
			// Page "x" gives a back link that keeps the other parameters but drops page.
			String link = page.equals("2") ? "<a href='/men&#39;s/list?it%27s=a&amp;page=1'>首页</a>"
					: "<a href='/men&#39;s/list?it%27s=a&amp;'>返回</a>";
			for (String bar : new String[] { cp.getLinkString(), colp.getLinkString(), rp.getLinkString() })
				assertTrue(bar, bar.contains(link));
		}
	}

	@Test
	public void dbBaseRollPageAgainClosesTheEarlierPage() throws SQLException {
		DBBase db = new DBBase("test", request("page", "1"));
		// Calling rollPage a second time must close the first result set, and close must close the
		// current one.
		ResultSet first = db.rollPage("WEBTEST_PERSON");
		ResultSet second = db.rollPage("WEBTEST_PERSON");
		assertTrue(first.isClosed());
		db.close();
		assertTrue(second.isClosed());
	}

	@Test
	public void dbBaseRollPagePagesTheFilteredTable() throws SQLException {
		// Filtering on odd leaves 13 rows, two pages, with 21, 23 and 25 on page 2.
		DBBase db = new DBBase("test", request("name", "odd", "page", "2"));
		try {
			ResultSet rs = db.rollPage("WEBTEST_PERSON");
			assertEquals(List.of(21, 23, 25), ids(rs));
			assertTrue(db.getLinkString().startsWith("第2页 共2页"));
			assertEquals("/list?name=odd&page=1", db.getFirstLink());
			assertFalse(db.hasNext());
		} finally {
			db.close();
		}
	}
}
