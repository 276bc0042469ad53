/*
 * Runs expression functions directly. Each Function pops its arguments from a Stack and pushes one
 * result. The helper run pushes the arguments in call order, so the last argument is on top, then
 * calls run and requires exactly one value to be left on the stack. A function that leaves more
 * values, or none, therefore fails the test. Bad argument types are expected to show up as
 * ParseException with fixed messages.
 */
package com.bralalio.common.expression;

import static org.junit.Assert.*;

import com.bralalio.common.expression.function.Function;
import com.bralalio.common.expression.function.convert.*;
import com.bralalio.common.expression.function.string.*;
import com.bralalio.common.expression.type.DoubleNumberFactory;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Stack;
import org.junit.Test;

public class ExpressionTest {
	/**
	 * The arguments are pushed in the order given, so the function pops the last argument first.
	 */
	private static Object run(Function f, Object... args) throws ParseException {
		Stack s = new Stack();
		for (Object a : args)
			s.push(a);
		f.run(s);
		// Exactly one result must remain, which also proves the function consumed all of its
		// arguments.
		assertEquals(1, s.size());
		return s.pop();
	}

	private static Integer i(int n) { return Integer.valueOf(n); }

	@Test
	public void conversionFunctions() throws Exception {
		// StringToDate parses with the given pattern, and its Date is fed straight to DateToString
		// as a round trip.
		Object date = run(new StringToDate(), "2005-04-27", "yyyy-MM-dd");
		assertEquals("2005/04/27", run(new DateToString(), date, "yyyy/MM/dd"));
		assertEquals("", run(new FilterNull(), (Object) null));
		assertEquals(i(5), run(new FilterNull(), i(5)));
		List l = Arrays.asList(i(1), i(2), i(3));
		// GetElement is zero-based, so index 1 yields 2, and an index out of range yields null
		// rather than an error.
		assertEquals(i(2), run(new GetElement(), l, i(1)));
		assertNull(run(new GetElement(), l, i(9)));
		// The last argument acts as two flags: 1 adds a leading separator, 2 a trailing one, and 3
		// both.
		assertEquals("1,2,3", run(new ListToString(), l, ",", i(0)));
		assertEquals(",1,2,3", run(new ListToString(), l, ",", i(1)));
		assertEquals("1,2,3,", run(new ListToString(), l, ",", i(2)));
		assertEquals(",1,2,3,", run(new ListToString(), l, ",", i(3)));
		long t = System.currentTimeMillis();
		// The time is taken before the call, so Now must not be earlier than it.
		assertTrue(((Date) run(new Now())).getTime() >= t);
		assertEquals("", run(new NullToString(), (Object) null));
		assertEquals("3", run(new NumberToString(), i(3)));
		// StringToNumber yields a Double, not an Integer.
		assertEquals(Double.valueOf(3), run(new StringToNumber(), "3"));
	}

	@Test
	public void stringFunctions() throws Exception {
		assertEquals(i(3), run(new Length(), "abc"));
		assertEquals(i(0), run(new Length(), (Object) null));
		assertEquals("hongkong", run(new Lower(), "HongKong"));
		assertEquals("HONGKONG", run(new Upper(), "HongKong"));
		// Lpad fills up to the total length and keeps the end of the repeated pad. For length 11,
		// "HongKong" needs 3 more characters, and "*=*=" ends in "=*=".
		assertEquals("##HongKong", run(new Lpad(), "HongKong", i(10), "#"));
		assertEquals("=*=HongKong", run(new Lpad(), "HongKong", i(11), "*="));
		assertEquals("HongKongFF", run(new Rpad(), "HongKong", i(10), "F"));
		assertEquals("HongKong0=0", run(new Rpad(), "HongKong", i(11), "0="));
		// Rpad keeps the start of its repeated pad ("0=0"), and a length shorter than the text
		// leaves the text unchanged.
		assertEquals("HongKong", run(new Rpad(), "HongKong", i(3), "F"));
		// Ltrim and Rtrim each work on one side only, and Rtrim also strips the tab.
		assertEquals("high wycombe ", run(new Ltrim(), " high wycombe "));
		assertEquals(" high wycombe", run(new Rtrim(), " high wycombe \t"));
		assertEquals("x y", run(new Trim(), "\t x y \n"));
		// RemoveSpace also drops the ideographic space U+3000.
		assertEquals("abc", run(new RemoveSpace(), "a b\u3000c"));
		// Replace scans left to right without overlap, so "aaa" becomes "x" + "a". The "." is
		// matched literally, not as a regular expression.
		assertEquals("xa", run(new Replace(), "aaa", "aa", "x"));
		assertEquals("a-b-c", run(new Replace(), "a.b.c", ".", "-"));
		assertEquals("tatsppa", run(new Reverse(), "appstat"));
		// Split drops empty pieces and accepts a separator of several characters.
		assertEquals(Arrays.asList("a", "b"), run(new Split(), "a,,b", ","));
		assertEquals(Arrays.asList("a", "b"), run(new Split(), "a::::b", "::"));
		// An end past the length is clipped to the length, and a start at the length yields null.
		assertEquals("bcd", run(new Substring(), "abcd", i(1), i(10)));
		assertNull(run(new Substring(), "abcd", i(4), i(5)));
		// SubstringB counts bytes, with the CJK character taking two. Range 0..3 covers "a" and
		// that character, while 0..2 would split it, so only "a" is kept.
		assertEquals("a\u4e2d", run(new SubstringB(), "a\u4e2db", i(0), i(3)));
		assertEquals("a", run(new SubstringB(), "a\u4e2db", i(0), i(2)));
	}

	/**
	 * The timeout ends the test if Replace with an empty target does not terminate.
	 */
	@Test(timeout = 10000)
	public void emptyTargetAndByteRanges() throws Exception {
		// An empty target leaves the text unchanged.
		assertEquals("abc", run(new Replace(), "abc", "", "xy"));
		assertEquals("", run(new SubstringB(), "abcd", i(3), i(3)));
		// Two CJK characters take exactly 4 bytes, so the whole string is returned.
		assertEquals("\u4e2d\u6587", run(new SubstringB(), "\u4e2d\u6587", i(0), i(4)));
	}

	@Test
	public void wrongTypesAndLists() throws Exception {
		// Each row holds the function, then its arguments, with one argument of the wrong type.
		Object[][] bad = { { new Upper(), i(1) }, { new NumberToString(), "3" },
				{ new NullToString(), "a" }, { new Substring(), "a", "0", i(1) } };
		for (Object[] b : bad) {
			try {
				// copyOfRange drops the function from the row, leaving only the arguments to push.
				run((Function) b[0], Arrays.copyOfRange(b, 1, b.length));
				fail(b[0].getClass().getName());
			} catch (ParseException e) {
				assertEquals("Invalid parameter type", e.getMessage());
			}
		}
		try {
			run(new StringToDate(), "abc", "yyyy-MM-dd");
			fail();
		} catch (ParseException e) {
			assertEquals("Date format error", e.getMessage());
		}
		// Upper applied to a list converts each element and keeps null as null.
		assertEquals(Arrays.asList("AB", null), run(new Upper(), Arrays.asList("ab", null)));
	}

	@Test
	public void doubleNumberFactory() {
		assertEquals(Double.valueOf(2.5), new DoubleNumberFactory().createNumber(2.5));
	}
}
