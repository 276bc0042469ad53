/*
 * Exercises SearchCoordinator over a Lucene index for the code "searchtest", which is rebuilt from
 * an empty target/index-search folder. Adding, updating and removing documents takes effect
 * asynchronously, so the test polls through awaitHits instead of searching right away. Other tests
 * watch isRebuildingIndex while BlockingIndexer's rebuild is held open, drive TaskQueue workers
 * with a throwing task and a queue of one, and check that concurrent first calls get one
 * coordinator.
 */
package com.bralalio.common.text.search;

import static org.junit.Assert.*;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.TimeUnit;

import org.apache.lucene.index.IndexReader;
import org.apache.lucene.queryParser.QueryParser;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Searcher;
import org.junit.Test;

public class SearchCoordinatorTest {
	private static final String CODE = "searchtest";

	/** Rebuild blocks until the test releases it. */
	public static class BlockingIndexer extends Indexer {
		/**
		 * The latches are static and count down only once, so the blocking rebuild can be observed
		 * only once per JVM.
		 */
		static final CountDownLatch entered = new CountDownLatch(1);
		static final CountDownLatch release = new CountDownLatch(1);

		public void addToIndex(Map ctx) {}
		public void removeFromIndex(Map ctx) {}
		public void updateIndex(Map ctx) {}
		/**
		 * The rebuild signals entered, then waits up to 10 s for release, which keeps it running
		 * while the test reads isRebuildingIndex.
		 */
		public void rebuildIndex(Map ctx) {
			entered.countDown();
			try {
				release.await(10, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
			}
		}
	}

	private static Map doc(String id, String content) {
		Map m = new HashMap();
		m.put("id", id);
		m.put("content", content);
		return m;
	}

	private static int hits(Searcher s, String q) throws Exception {
		SearchCoordinator sc = SearchCoordinator.getInstance(CODE);
		// The parser uses the coordinator's analyzer, so Chinese terms are split the same way as
		// at indexing. totalHits counts every match, not just the top 10.
		return s.search(new QueryParser("content", sc.getAnalyzer()).parse(q), null, 10).totalHits;
	}

	/** Polls (max 10 s) until q has n hits; the queue thread may close the searcher meanwhile. */
	private static void awaitHits(String q, int n) throws Exception {
		// found keeps the last count for the failure message, and -1 means no search succeeded
		// before the deadline.
		long end = System.currentTimeMillis() + 10000;
		int found = -1;
		while (System.currentTimeMillis() < end) {
			try {
				Searcher s = SearchCoordinator.getInstance(CODE).getSearcher();
				// A null searcher counts as zero hits.
				found = s == null ? 0 : hits(s, q);
				if (found == n)
					return;
			} catch (Exception retry) {
			}
			// The pause applies after a wrong count and after an exception alike, for example when
			// the searcher was closed between getSearcher and the search.
			Thread.sleep(20);
		}
		assertEquals(q, n, found);
	}

	private static void delete(File f) {
		// listFiles returns null for a plain file or a missing path, which ends the recursion.
		File[] kids = f.listFiles();
		for (int i = 0; kids != null && i < kids.length; i++)
			delete(kids[i]);
		f.delete();
	}

	@Test
	public void indexesUpdatesRemovesAndOptimizes() throws Exception {
		// An index left from an earlier run would add hits, so the folder is deleted first.
		delete(new File("target/index-search"));
		SearchCoordinator.addToIndex(CODE, doc("1", "全文检索的测试"));
		SearchCoordinator.addToIndex(CODE, doc("2", "lucene coordinator"));
		awaitHits("coordinator", 1);
		awaitHits("检索", 1);

		// The update replaces document 1: its new text must be found and the old term must
		// disappear.
		SearchCoordinator.updateIndex(CODE, doc("1", "更新以后的内容"));
		awaitHits("内容", 1);
		awaitHits("检索", 0);

		// Removal needs only the id, so content is null.
		SearchCoordinator.removeFromIndex(CODE, doc("2", null));
		awaitHits("coordinator", 0);
		awaitHits("内容", 1);

		SearchCoordinator sc = SearchCoordinator.getInstance(CODE);
		// After optimize only document 1 is left, in an optimized index.
		sc.optimize();
		IndexReader r = sc.getReader();
		try {
			assertTrue(r.isOptimized());
			assertEquals(1, r.numDocs());
			// The searcher wraps the same reader, which the finally block closes.
			assertEquals(1, hits(new IndexSearcher(r), "内容"));
		} finally {
			r.close();
		}
	}

	@Test
	public void isRebuildingIndexWhileRebuildRuns() throws Exception {
		// rebuildIndex returns while BlockingIndexer is still waiting, so the test can read the
		// flag.
		SearchCoordinator.rebuildIndex("searchslow", new HashMap());
		SearchCoordinator sc = SearchCoordinator.getInstance("searchslow");
		assertTrue(BlockingIndexer.entered.await(10, TimeUnit.SECONDS));
		assertTrue(sc.isRebuildingIndex());
		BlockingIndexer.release.countDown();
		long end = System.currentTimeMillis() + 10000;
		// The flag clears only after the rebuild finishes, so the test polls for up to 10 s after
		// releasing it.
		while (sc.isRebuildingIndex() && System.currentTimeMillis() < end)
			Thread.sleep(20);
		assertFalse(sc.isRebuildingIndex());
	}

	private static void start(Runnable r) {
		Thread t = new Thread(r);
		t.setDaemon(true);
		t.start();
	}

	/** A task that throws keeps its worker; producers and consumers on a queue of one all get on. */
	@Test
	public void taskQueueWorkers() throws Exception {
		// The count is 1 for the task queued after the throwing one, plus 4 producers × 2000
		// tasks, 8001 in all.
		final CountDownLatch done = new CountDownLatch(1 + 4 * 2000);
		final Runnable task = new Runnable() { public void run() { done.countDown(); } };
		TaskQueue one = new TaskQueue();
		start(one);
		// The task that follows can count down only if this worker survives the exception.
		one.add(new Runnable() { public void run() { throw new IllegalStateException("thrown on purpose"); } });
		one.add(task);
		// Each of the 4 iterations starts one worker and one producer on q, so 4 workers and 4
		// producers share the queue of one.
		final TaskQueue q = new TaskQueue(1);
		for (int i = 0; i < 4; i++) {
			start(q);
			start(new Runnable() { public void run() { for (int j = 0; j < 2000; j++) q.add(task); } });
		}
		// If any task is lost or any thread stays blocked, the count does not reach zero within 10
		// s.
		assertTrue(done.await(10, TimeUnit.SECONDS));
	}

	/** Threads asking at once for a code's coordinator on first use all get the same one. */
	@Test
	public void oneCoordinatorOnFirstUse() throws Exception {
		final SearchCoordinator[] got = new SearchCoordinator[8];
		// The barrier releases all 8 threads together, so their first getInstance calls overlap.
		final CyclicBarrier barrier = new CyclicBarrier(got.length);
		Thread[] ts = new Thread[got.length];
		for (int i = 0; i < got.length; i++) {
			final int n = i;
			ts[i] = new Thread() {
				public void run() {
					try {
						barrier.await();
					} catch (Exception e) {
					}
					got[n] = SearchCoordinator.getInstance("searchrace");
				}
			};
			ts[i].start();
		}
		for (int i = 0; i < got.length; i++) {
			// join comes before reading got[i], which also makes the thread's write visible here.
			ts[i].join();
			assertSame(got[0], got[i]);
		}
	}
}
