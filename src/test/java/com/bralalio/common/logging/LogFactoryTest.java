/*
 * Checks LogFactory's named factories, which are configured in the test resources under keys such
 * as h1logbase, h1logalias and h1logcustom. getFactory caches one factory per name. release drops
 * the cached factory and calls its release method. Threads asking at the same moment for a name
 * not yet cached must all receive one instance.
 */
package com.bralalio.common.logging;

import static org.junit.Assert.*;

import com.bralalio.common.logging.impl.LogFactoryImpl;
import java.io.StringWriter;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.Test;

public class LogFactoryTest {
	/**
	 * This class is named in the configuration and created from it. The released flag records
	 * whether the factory's release was called.
	 */
	public static class MyFactory extends LogFactory {
		public boolean released;
		public Log getInstance(Class c) { return null; }
		public Log getInstance(String n) { return null; }
		public void release() { released = true; }
	}

	@Test
	public void defaultFactoryLogsThroughLog4j() {
		StringWriter out = new StringWriter();
		Logger logger = Logger.getLogger("h1.logtest");
		// With additivity off, the message reaches only this writer, so the assertion sees exactly
		// what this appender formats.
		logger.setAdditivity(false);
		logger.addAppender(new WriterAppender(new SimpleLayout(), out));
		// The factory for h1logdefault is expected to be LogFactoryImpl, whose logs go through the
		// log4j logger with the same name, h1.logtest.
		assertTrue(LogFactory.getFactory("h1logdefault") instanceof LogFactoryImpl);
		LogFactory.getLog("h1logdefault", "h1.logtest").warn("hello h1");
		assertTrue(out.toString(), out.toString().contains("WARN - hello h1"));
	}

	@Test
	public void refAliasAndFactoryClass() {
		// The alias must resolve to the very same cached factory as its base.
		assertSame(LogFactory.getFactory("h1logbase"), LogFactory.getFactory("h1logalias"));
		assertTrue(LogFactory.getFactory("h1logcustom") instanceof MyFactory);
	}

	@Test
	public void releaseDropsCachedFactory() {
		MyFactory f = (MyFactory) LogFactory.getFactory("h1logcustom");
		assertSame(f, LogFactory.getFactory("h1logcustom"));
		// Releasing by name must call the factory's own release method.
		LogFactory.release("h1logcustom");
		assertTrue(f.released);
		// After the release, the next request builds a new factory.
		assertNotSame(f, LogFactory.getFactory("h1logcustom"));
	}

	@Test
	public void concurrentGetFactoryMakesOne() throws Exception {
		ExecutorService pool = Executors.newFixedThreadPool(8);
		// The barrier's 8 parties match the 8 pool threads, so all tasks call getFactory together.
		// It resets after each trip and serves all 100 rounds.
		CyclicBarrier start = new CyclicBarrier(8);
		for (int k = 0; k < 100; k++) {
			// Each round uses a new key, so every round starts from a name with no cached factory.
			String key = "h1lograce" + k;
			List<Future<LogFactory>> got = pool.invokeAll(Collections.nCopies(8, () -> {
				start.await();
				return LogFactory.getFactory(key);
			}));
			for (Future<LogFactory> f : got)
				assertSame(key, got.get(0).get(), f.get());
		}
		pool.shutdown();
	}
}
