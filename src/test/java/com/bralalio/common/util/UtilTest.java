/*
 * Checks number formatting and random digits in NumberUtility, escaping and the smaller helpers in
 * Strings, and the HTML that TreeViewManager builds for open and closed items.
 */
package com.bralalio.common.util;

import static org.junit.Assert.*;

import com.bralalio.common.util.treeview.TreeItem;
import com.bralalio.common.util.treeview.TreeViewManager;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.junit.Test;

public class UtilTest {
	@Test
	public void numberFormatting() {
		// Rounding is half up: 0.125 becomes 0.13 and 12.5 becomes 13. Text input is padded with
		// zeros to the requested digits, and a float of 3.0e7 prints without an exponent.
		assertEquals("12.23", NumberUtility.formatNumber(12.2345, 2));
		assertEquals("0.13", NumberUtility.formatNumber(0.125, 2));
		assertEquals("1.500", NumberUtility.formatNumber("1.5", 3));
		assertEquals("13", NumberUtility.formatNumber(12.5, 0));
		assertEquals("2.25", NumberUtility.formatNumber(2.25f, 2));
		assertEquals("30000000.00", NumberUtility.formatNumber(3.0e7f, 2));
		try {
			// A negative number of digits raises IllegalArgumentException.
			NumberUtility.formatNumber(1.0, -1);
			fail();
		} catch (IllegalArgumentException expected) {
		}
		// random(6) must yield exactly six digits.
		assertTrue(NumberUtility.random(6).matches("\\d{6}"));
	}

	@Test
	public void stringsEncodingAndHelpers() {
		String raw = "a\r\n\tb\\\u4e2d";
		String enc = Strings.encode(raw);
		assertEquals("a\\r\\n\\tb\\\\\\u4e2d", enc);
		assertEquals(raw, Strings.decode(enc));
		String arr = Strings.encodeArray(new String[] { "x\ny", "z" });
		// Elements are escaped and then joined with ";".
		assertEquals("x\\ny;z", arr);
		assertArrayEquals(new String[] { "x\ny", "z" }, Strings.decodeArray(arr));
		String[] odd = { "", "a;b", "" };
		// Empty elements and a ";" inside an element must survive the round trip.
		assertArrayEquals(odd, Strings.decodeArray(Strings.encodeArray(odd)));
		// CRLF and a lone CR both become LF.
		assertEquals("a\nb\nc", Strings.convertToUnixLineEndings("a\r\nb\rc"));
		assertEquals("a-b", Strings.format("{0}-{1}", "a", "b"));
		// ltrim and rtrim each strip tabs and line breaks from one side only.
		assertEquals("x \n", Strings.ltrim(" \tx \n"));
		assertEquals(" \tx", Strings.rtrim(" \tx \r\n\t"));
		List l = Arrays.asList("bb", "a", "ccc", "ab");
		// Equal lengths are ordered by the text, so "ab" comes before "bb". In descending mode
		// that order is reversed too, even though Collections.sort would keep the input order for
		// ties.
		Collections.sort(l, new Strings.StringLengthComparator(true));
		assertEquals(Arrays.asList("a", "ab", "bb", "ccc"), l);
		Collections.sort(l, new Strings.StringLengthComparator(false));
		assertEquals(Arrays.asList("ccc", "bb", "ab", "a"), l);
	}

	@Test
	public void treeViewHtml() {
		TreeViewManager tvm = new TreeViewManager();
		// closed keeps its child hidden, while open is set to show its children.
		TreeItem closed = new TreeItem("closed");
		closed.addChild(new TreeItem("leaf1"));
		TreeItem open = new TreeItem("open");
		open.setDisplayChildren(true);
		open.addChild(new TreeItem("leaf2"));
		tvm.addItem(open);
		tvm.addItem(closed);
		tvm.addItem(new TreeItem("end"));
		String html = tvm.getHTML();
		// The script comes at the very start of the HTML.
		assertTrue(html.startsWith(tvm.getScript()));
		assertTrue(html.contains("function treeview_ob_wk"));
		assertTrue(html.contains(">leaf1</TD>"));
		assertTrue(html.contains(" ondblclick=treeview_ob_modify(this)"));
		String p = tvm.getTreeStylePath();
		// The plus and minus images are both referenced, with the tree style path as prefix.
		assertTrue(html.contains("src=\"" + p + "plusik.gif\""));
		assertTrue(html.contains("src=\"" + p + "minus.gif\""));
		// Each item's child block comes after its own row: DISPLAY: none before leaf1 under
		// closed, and DISPLAY: block before leaf2 under open.
		int c = html.indexOf(">closed</TD>");
		assertTrue(html.indexOf("DISPLAY: none", c) < html.indexOf(">leaf1</TD>"));
		int o = html.indexOf(">open</TD>");
		assertTrue(html.indexOf("DISPLAY: block", o) < html.indexOf(">leaf2</TD>"));
	}
}
