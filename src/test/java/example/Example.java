/*
 * Runs five library features one after another and prints each result: a code table lookup, a
 * cache put and get, the Upper function on a stack, extraction of a zip written to a temporary
 * folder, and two IDs from a sequence on the "db1" connection manager. Steps 1 and 5 depend on
 * configuration for table XB and database db1.
 */
package example;

import com.bralalio.common.cache.Cache;
import com.bralalio.common.cache.CacheFactory;
import com.bralalio.common.compress.CompressorFactory;
import com.bralalio.common.database.ConnectionManagerFactory;
import com.bralalio.common.database.DBSequenceMgr;
import com.bralalio.common.dm.DM;
import com.bralalio.common.expression.function.string.Upper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Stack;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * A caller of the library: each step prints its result.
 */
public class Example {
	public static void main(String[] args) throws Exception {
		// 1. a code table: the name of code 1 in table XB
		System.out.println("XB 1 = " + DM.convertDM("XB", "1"));

		// 2. a cache of 1 KB whose entries live one minute
		Cache cache = CacheFactory.createCache("example", 1024, 60 * 1000);
		// The value is read straight back, so the printed hit count includes this get.
		cache.put("greeting", "hello");
		System.out.println("cache greeting = " + cache.get("greeting") + " (hits " + cache.getCacheHits() + ")");

		// 3. a string function on a stack
		Stack stack = new Stack();
		stack.push("upper case");
		// Upper pops its argument and pushes the result, so the stack again holds one value.
		new Upper().run(stack);
		System.out.println("Upper = " + stack.pop());

		// 4. a zip written to a temporary folder and extracted
		File dir = Files.createTempDirectory("example").toFile();
		File zip = new File(dir, "example.zip");
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		// The entry name includes a folder, so extract must create docs under dest before writing
		// note.txt.
		out.putNextEntry(new ZipEntry("docs/note.txt"));
		out.write("zipped text".getBytes("UTF-8"));
		out.close();
		File dest = new File(dir, "out");
		// The zip stream is closed before this call, so the archive is complete on disk when it is
		// read.
		CompressorFactory.extract(zip, dest);
		System.out.println("extracted docs/note.txt = "
				+ new String(Files.readAllBytes(new File(dest, "docs/note.txt").toPath()), "UTF-8"));

		// 5. two IDs from the db1 database
		DBSequenceMgr mgr = new DBSequenceMgr("db1", "example",
				ConnectionManagerFactory.getInstance().getConnectionManager("db1"));
		// Both IDs come from the same manager, one after the other.
		System.out.println("IDs = " + mgr.nextUniqueID() + ", " + mgr.nextUniqueID());
	}
}
