package com.bralalio.common.util;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Comparator;

public class Strings {
	public static class StringEncoding {
		/**
		 * Lets callers append to a shared buffer through the private encode.
		 */
		static void encode(StringEncoding encoding, String s, StringBuffer sb) {
			encoding.encode(s, sb);
		}

		private void encode(String s, StringBuffer sb) {
			for (int i = 0; i < s.length(); i++) {
				char c = s.charAt(i);
				// The separator is always doubled, so decode can tell a literal separator from the
				// start of an escape.
				if (c != seperator) {
					boolean c_outputed = false;
					for (int j = 0; j < scLens; j++) {
						if (c == sChars[j]) {
							sb.append(seperator);
							sb.append(specialChar[j]);
							c_outputed = true;
						}
					}
					if (!c_outputed) {
						if (ascending && ((c < 32) || (c > 126))) {
							sb.append(seperator);
							sb.append('u');
							sb.append(encodeChars[(c >> 12) & 0xf]);
							sb.append(encodeChars[(c >> 8) & 0xf]);
							sb.append(encodeChars[(c >> 4) & 0xf]);
							sb.append(encodeChars[(c & 0xf)]);
						} else
							sb.append(c);
					}
				} else {
					sb.append(seperator);
					sb.append(seperator);
				}
			}

		}

		private void decode(String s, StringBuffer sb) {
			int l = s.length();
			for (int i = 0; i < l; i++) {
				char c = s.charAt(i);
				if (c == seperator) {
					// The separator consumes the next char; a lone trailing separator makes charAt
					// throw StringIndexOutOfBoundsException.
					i++;
					c = s.charAt(i);
					// With ascending set, 'u' after the separator always starts a four-digit hex
					// escape, so no special pair may use 'u' as its code char; a non-hex digit
					// throws IllegalStateException.
					if (ascending && c == 'u') {
						char c1;
						c = 0;
						for (int j = 1; j <= 4; j++) {
							i++;
							c1 = s.charAt(i);
							c <<= 4;
							if (c1 >= '0' && c1 <= '9')
								c += c1 - '0';
							else if (c1 >= 'a' && c1 <= 'f')
								c += (c1 - 'a') + 10;
							else if (c1 >= 'A' && c1 <= 'F')
								c += (c1 - 'A') + 10;
							else
								throw new IllegalStateException();
						}

						sb.append(c);
					} else {
						// A code char with no pair, including a doubled separator, is kept as it
						// is, so two separators decode to one.
						for (int j = 0; j < scLens; j++) {
							if (c != specialChar[j])
								continue;
							c = sChars[j];
							break;
						}

						sb.append(c);
					}
				} else {
					sb.append(c);
				}
			}

		}

		/**
		 * Encodes a string. The seperator is doubled, special chars are
		 * written as seperator plus their code char, and (if ascending) chars
		 * outside the printable ASCII range are written as seperator + uXXXX.
		 */
		public String encode(String s) {
			if (s == null) {
				return null;
			} else {
				StringBuffer sb = new StringBuffer(s.length() + 256);
				encode(s, sb);
				return sb.toString();
			}
		}

		/**
		 * Decodes an encoded string back to the original form
		 */

		public String decode(String s) {
			if (s == null) {
				return null;
			} else {
				StringBuffer sb = new StringBuffer(s.length());
				decode(s, sb);
				return sb.toString();
			}
		}

		private static final char encodeChars[] = { '0', '1', '2', '3', '4',
				'5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
		private int scLens;
		private boolean ascending;
		private char seperator;
		private char[] specialChar;
		private char[] sChars;

		/**
		 * The specialChars describes the characters that are need to be encoded.
		 * 
		 * @param specialChars
		 *            The list of sepcial chars to encode, will be in a pair
		 *            grouping
		 * @param seperator
		 *            The seperator char. Used to encode avoid ambuguate.
		 * @param ascending
		 *            Whether chars outside the printable ASCII range are
		 *            encoded as unicode escapes.
		 */
		public StringEncoding(String specialChars, char seperator,
				boolean ascending) {
			// specialChars is read in pairs, raw char then code char, e.g. "\rr" maps CR to 'r';
			// an odd trailing char is ignored.
			scLens = specialChars.length() / 2;
			sChars = new char[scLens];
			specialChar = new char[scLens];
			for (int i = 0; i < scLens; i++) {
				sChars[i] = specialChars.charAt(i * 2);
				specialChar[i] = specialChars.charAt(i * 2 + 1);
			}

			this.seperator = seperator;
			this.ascending = ascending;
		}

		public StringEncoding(String specialChars, char seperator) {
			this(specialChars, seperator, true);
		}

		public StringEncoding(String specialChars) {
			this(specialChars, '\\', true);
		}
	}

	/**
	 * A Comparator that sorts string by length. It will sort strings
	 * alphabetically if they have same length.
	 */
	public static class StringLengthComparator implements Comparator {
		private boolean ascending;

		public int compare(Object o1, Object o2) {
			String c1 = (String) o1;
			String c2 = (String) o2;
			int l1 = c1.length();
			int l2 = c2.length();
			// Length difference first, with operands swapped for descending; equal lengths fall
			// back to compareTo. Null elements throw.
			int compareValue = ascending ? l1 - l2 : l2 - l1;
			if (compareValue == 0)
				compareValue = ascending ? c1.compareTo(c2) : c2.compareTo(c1);
			return compareValue;
		}

		/**
		 * @param ascending
		 *            [true: sort by ascending comparation]
		 */
		public StringLengthComparator(boolean ascending) {
			super();
			this.ascending = ascending;
		}
	}

	public static String ltrim(String src) {
		int i = 0;
		// Strips only spaces and tabs, while rtrim also strips CR and LF. Null input throws.
		while (i < src.length()
				&& (src.charAt(i) == ' ' || src.charAt(i) == '\t')) {
			i++;
		}

		return src.substring(i, src.length());
	}

	public static String rtrim(String src) {
		int i = src.length() - 1;
		while (i >= 0
				&& (src.charAt(i) == ' ' || src.charAt(i) == '\n'
						|| src.charAt(i) == '\r' || src.charAt(i) == '\t')) {
			i--;
		}
		return src.substring(0, i + 1);
	}

	/**
	 * Decodes an encoded string.
	 * <p>
	 * See {@link #encode(String)} below.
	 * </p>
	 */
	public static String decode(String s) {
		return STANDARD_ENCODING.decode(s);
	}

	/**
	 * Encodes a string into one that can be successfully passed to the
	 * {@link #decode(String)}. Special chars are \r, \n, \b, \t and \f.
	 * <p>
	 * Note that the seperator "\\" is always encoded.
	 * </p>
	 */
	public static String encode(String s) {
		return STANDARD_ENCODING.encode(s);
	}

	public static String[] decodeArray(String s) {
		if (s == null)
			return null;
		// Empty elements are kept, so "a;;b" decodes to {"a","","b"}; encodeArray writes a ';'
		// inside an element as \u003b. "" decodes to the empty array, so {""} comes back as {}.
		String[] tokens = s.length() == 0 ? new String[0] : s.split(";", -1);
		ArrayList list = new ArrayList();
		for (int i = 0; i < tokens.length; i++) {
			String src = tokens[i];
			String dest = STANDARD_ENCODING.decode(src);
			list.add(dest);
		}
		return (String[]) list.toArray(new String[list.size()]);
	}

	public static String encodeArray(String s[]) {
		if (s == null)
			return null;
		StringBuffer sb = new StringBuffer(256);
		for (int i = 0; i < s.length; i++) {
			if (i > 0) {
				sb.append(';');
			}
			sb.append(STANDARD_ENCODING.encode(s[i]).replace(";", "\\u003b"));
		}

		return sb.toString();
	}

	public static String convertToUnixLineEndings(String s) {
		return convertLineEndings(s, "\n");
	}

	public static String convertToPlatformLineEndings(String s) {
		return convertLineEndings(s, System.getProperty("line.separator"));
	}

	public static String convertLineEndings(String s, String newEndings) {
		int l = s == null ? 0 : s.length();
		String chValue;
		// Null or empty input, or null newEndings, returns s unchanged.
		if (s == null || l <= 0 || newEndings == null) {
			chValue = s;
		} else {
			StringBuffer result = new StringBuffer(l);
			int ibgn = 0;
			for (int iend = 0; iend < l; iend++) {
				char at = s.charAt(iend);
				// Each CR, LF or CRLF pair becomes one newEndings; e.g. "a\r\nb\rc" with "\n"
				// gives "a\nb\nc".
				if (at == '\r' || at == '\n') {
					result.append(s.substring(ibgn, iend));
					result.append(newEndings);
					if (at == '\r' && iend < l - 1
							&& s.charAt(iend + 1) == '\n')
						iend++;
					ibgn = iend + 1;
				}
			}

			if (ibgn < l)
				result.append(s.substring(ibgn));
			chValue = result.toString();
		}
		return chValue;
	}

	/**
	 * 格式化输出字符串
	 * 
	 * @param pattern
	 *            String
	 * @return String
	 */
	public static String format(String pattern, Object arg0, Object arg1,
			Object arg2, Object arg3) {
		// The pattern follows MessageFormat rules, so a literal single quote must be written
		// twice.
		return MessageFormat.format(pattern, arg0, arg1, arg2, arg3);
	}

	public static String format(String pattern, Object arg0, Object arg1,
			Object arg2) {
		return MessageFormat.format(pattern, arg0, arg1, arg2);
	}

	public static String format(String pattern, Object arg0, Object arg1) {
		return MessageFormat.format(pattern, arg0, arg1);
	}

	public static String format(String pattern, Object arg0) {
		return MessageFormat.format(pattern, arg0);
	}

	public static String format(String pattern, Object arguments[]) {
		return MessageFormat.format(pattern, arguments);
	}

	/**
	 * Pairs CR→r, LF→n, BS→b, TAB→t and FF→f, used with backslash as the separator.
	 */
	public final static String STANDARD_ENCODING_DESCRIPTION = "\rr\nn\bb\tt\ff";

	public final static StringEncoding STANDARD_ENCODING = new StringEncoding(
			STANDARD_ENCODING_DESCRIPTION);
}
