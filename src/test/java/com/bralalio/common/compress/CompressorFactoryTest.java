/*
 * JUnit tests for CompressorFactory.extract and its type queries. Zip archives built in a
 * temporary folder check extraction by extension, in any case, and also cover rar extraction from
 * a test resource. The tests also expect an IOException for an entry path leaving the target
 * folder and for an unknown extension, and they check the list of supported types.
 */
package com.bralalio.common.compress;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.log4j.Logger;
import org.apache.tools.ant.taskdefs.Execute;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CompressorFactoryTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Writes a zip with one entry containing the UTF-8 text.
	 */
	private File zip(String name, String entry, String text) throws IOException {
		File f = tmp.newFile(name);
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(f));
		out.putNextEntry(new ZipEntry(entry));
		out.write(text.getBytes(StandardCharsets.UTF_8));
		out.closeEntry();
		out.close();
		return f;
	}

	private static String read(File f) throws IOException {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void extractsZipAndJarIntoFolder() throws Exception {
		File dest = new File(tmp.getRoot(), "out/zip");
		CompressorFactory.extract(zip("a.zip", "sub/a.txt", "zip text"), dest);
		assertEquals("zip text", read(new File(dest, "sub/a.txt")));
		// A name with extra dots still has to be recognised by its final ".zip".
		CompressorFactory.extract(zip("lib-1.0.zip", "v.txt", "versioned"), dest);
		assertEquals("versioned", read(new File(dest, "v.txt")));

		File jarDest = new File(tmp.getRoot(), "jar");
		// An upper-case ".JAR" extension must be treated like ".jar".
		CompressorFactory.extract(zip("b.JAR", "META-INF/b.txt", "jar text"), jarDest);
		assertEquals("jar text", read(new File(jarDest, "META-INF/b.txt")));
	}

	@Test
	public void extractsRarThroughUnrar() throws Exception {
		File rar = new File(getClass().getResource("/sample.rar").toURI());
		File dest = tmp.newFolder("rar");
		CompressorFactory.extract(rar, dest);
		assertEquals("hello rar\n", read(new File(dest, "hello.txt")));
		assertEquals("second file\n", read(new File(dest, "docs/readme.txt")));
	}

	@Test
	public void refusesEntryEscapingTheFolder() throws Exception {
		File dest = tmp.newFolder("out");
		try {
			CompressorFactory.extract(zip("evil.zip", "../x", "bad"), dest);
			fail("entry outside the folder was extracted");
		} catch (IOException e) {
			// The error message must name the entry, and nothing may appear beside the target
			// folder.
			assertTrue(e.getMessage(), e.getMessage().contains("../x"));
		}
		assertFalse(new File(tmp.getRoot(), "x").exists());
	}

	@Test
	public void refusesUnknownType() throws Exception {
		try {
			CompressorFactory.extract(tmp.newFile("a.7z"), tmp.newFolder("7z"));
			fail("unknown type was accepted");
		} catch (IOException e) {
			// The expected text is matched exactly as the factory writes it.
			assertTrue(e.getMessage(), e.getMessage().contains("'.7z' is not suported"));
		}
	}

	@Test
	public void typesStrLoadsOnFirstCall() throws Exception {
		// a fresh copy of the factory, so that this is its first call
		URL[] urls = { CompressorFactory.class.getProtectionDomain().getCodeSource().getLocation(),
				Logger.class.getProtectionDomain().getCodeSource().getLocation(),
				Execute.class.getProtectionDomain().getCodeSource().getLocation() };
		// The three URLs are the code sources of the factory, log4j and Ant, since the factory's
		// class needs all three to load. With the platform loader as parent, the copy shares no
		// static state with the class already loaded.
		Class c = new URLClassLoader(urls, ClassLoader.getPlatformClassLoader()).loadClass(CompressorFactory.class.getName());
		// The string lists the types in this exact order, joined by commas.
		assertEquals(".zip,.jar,.ear,.war,.rar", c.getMethod("getSupportedTypesStr").invoke(null));
	}

	@Test
	public void listsTypesOfBothCompressors() {
		assertEquals(new HashSet(Arrays.asList(".zip", ".jar", ".ear", ".war", ".rar")),
				new HashSet(Arrays.asList(CompressorFactory.getSupportedTypes())));
		// The type check ignores case.
		assertTrue(CompressorFactory.isSupportType(".RAR"));
		assertTrue(CompressorFactory.isSupportType(".war"));
		assertFalse(CompressorFactory.isSupportType(".7z"));
	}
}
