/*
 * Checks the DM code tables: converting a code to its name, lookups restricted to a parent code,
 * building HTML option lists, finding codes by name, and loading tables through the thread's
 * context class loader. The expected names come from the table files in the test resources. A miss
 * yields the given default or "", and the option builders yield "no".
 */
package com.bralalio.common.dm;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import org.junit.Test;

/** Tables under src/test/resources/dm (GBK); XB is the shipped table. */
public class DMTest {
	/**
	 * This is the option getSelectOption puts in front of the list in mode 1, with the value -1.
	 */
	private static final String ALL = "<option value='-1'>【-全部-】</option>";

	@Test
	public void convertsCodesToNames() {
		// Table names are not case-sensitive and codes are trimmed, as "xb" with " 1 " shows. With
		// no default given, an unknown code yields "".
		assertEquals("男", DM.convertDM("XB", "1"));
		assertEquals("男", DM.convertDM("xb", " 1 "));
		assertEquals("教练员", DM.convertDM("ZY", "03"));
		assertEquals("东城", DM.convertDM("DQ", "1101"));
		assertEquals("上海", DM.convertDM("DQ", "31"));
		assertEquals("?", DM.convertDM("DQ", "1199", "?"));
		assertEquals("", DM.convertDM("ZY", "99"));
		// convertSepDM splits on commas, skips the empty piece and the unknown code 9, and joins
		// the names it finds with ",".
		assertEquals("男,女", DM.convertSepDM("XB", "1,,9,2"));
	}

	@Test
	public void subTree() {
		// convertDMSub resolves a code only if it lies under the parent "11". "31" lies elsewhere,
		// so it yields "".
		assertEquals("西城", DM.convertDMSub("DQ", "1102", "11"));
		assertEquals("", DM.convertDMSub("DQ", "31", "11"));
		// Mode 0 adds no leading option; only the children of 11 are listed, and the one matching
		// the value is marked selected.
		assertEquals("<option value='1101'>东城</option><option value='1102' selected>西城</option>",
				DM.getSelectOptionSub("DQ", "1102", 0, "11"));
		// A parent with no children produces "no" instead of an empty list.
		assertEquals("no", DM.getSelectOptionSub("DQ", "", 0, "99"));
	}

	@Test
	public void tsbjJoinsItsFourTables() {
		// A TSBJ code joins entries from four tables. A code one character short, or one that
		// differs in its last character, gets the default.
		assertEquals("上肢左一处疤痕", DM.convertDM("tsbj", "01L1001"));
		assertEquals("?", DM.convertDM("TSBJ", "01L100", "?"));
		assertEquals("?", DM.convertDM("TSBJ", "01L1002", "?"));
	}

	@Test
	public void selectOptions() {
		// Mode 1 puts ALL first and marks the matching code selected.
		assertEquals(ALL + "<option value='1'>男</option><option value='2' selected>女</option>",
				DM.getSelectOption("XB", "2", 1));
		// Mode 2 puts an empty option first, selected here because the value is "".
		assertEquals("<option value='' selected></option><option value='1'>男</option><option value='2'>女</option>",
				DM.getSelectOption("XB", "", 2));
		// The boolean form with false adds no leading option, and a null value selects nothing.
		assertEquals("<option value='1'>男</option><option value='2'>女</option>",
				DM.getSelectOption("XB", null, false));
	}

	@Test
	public void codesByName() {
		// Both codes whose names match 教 are returned in code order. getInSql quotes each one and
		// joins them with ", ", and yields "" when no name matches.
		assertEquals(Arrays.asList("01", "03"), DM.getDMByValue("ZY", "教"));
		assertEquals("'01', '03'", DM.getInSql("ZY", "教"));
		assertEquals("", DM.getInSql("ZY", "农"));
	}

	@Test
	public void unknownTable() {
		assertEquals("?", DM.convertDM("NOSUCH", "1", "?"));
		assertEquals("no", DM.getSelectOption("NOSUCH", "", 0));
	}

	/** The mapping in a folder whose name has a space, its table in a jar, where no file time reads. */
	@Test
	public void tablesInAJarAndAFolderWithASpace() throws Exception {
		// The folder name holds a space, so the URL built from it must be decoded to find the
		// files. The mapping file is the shipped one plus a line JARTABLE=jartable, written in
		// GBK.
		File dir = new File("target/dm tables");
		new File(dir, "dm").mkdirs();
		FileOutputStream out = new FileOutputStream(new File(dir, "dm/DMName.txt"));
		out.write(DMTest.class.getResourceAsStream("/dm/DMName.txt").readAllBytes());
		out.write("\nJARTABLE=jartable\n".getBytes("GBK"));
		out.close();
		JarOutputStream jar = new JarOutputStream(new FileOutputStream(new File(dir, "t.jar")));
		jar.putNextEntry(new ZipEntry("dm/code/jartable.txt"));
		jar.write("1 男".getBytes("GBK"));
		jar.close();
		Thread t = Thread.currentThread();
		ClassLoader old = t.getContextClassLoader();
		// The parent loader is null, so only these two URLs are visible. The JARTABLE mapping and
		// its table can only be found if DM reads through the context loader.
		t.setContextClassLoader(new URLClassLoader(new URL[] {dir.toURI().toURL(), new File(dir, "t.jar").toURI().toURL()}, null));
		try {
			assertEquals("男", DM.convertDM("JARTABLE", "1"));
		} finally {
			// The old loader is restored even if the assertion fails, so later tests resolve
			// resources as usual.
			t.setContextClassLoader(old);
		}
	}
}
