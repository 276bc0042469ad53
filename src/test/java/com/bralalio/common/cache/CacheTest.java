/*
 * JUnit tests for the cache layer. They check hit and miss counts and byte sizes, settings-driven
 * caches from CacheManager, LRU eviction, expiry, stopPutWhenFull, and CacheFactory's fallback to
 * DefaultCache. The expected numbers come from DefaultCache's size rules, so changing
 * calculateSize changes them.
 */
package com.bralalio.common.cache;

import static org.junit.Assert.*;

import org.junit.Test;

public class CacheTest {
	// 40 + 2 * length bytes per String value
	public static class Sized implements Cacheable {
		public int getCachedSize() { return 30; }
	}

	public static class MyCache extends DefaultCache {
		public MyCache(String n, int s, long l) { super(n, s, l); }
	}

	public static class NotACache {
		public NotACache(String n, int s, long l) { }
	}

	@Test
	public void createCachePutGetAndCounts() {
		Cache c = CacheFactory.createCache("h1.basic", 1000, 0);
		c.put("k", "v");
		assertEquals("v", c.get("k"));
		assertNull(c.get("none"));
		assertEquals(1, c.getCacheHits());
		assertEquals(1, c.getCacheMisses());
		// "v" counts as 40 + 2 × 1 = 42 bytes.
		assertEquals(42, c.getCacheSize());
		// A second create with the same name returns the first cache and ignores the new size and
		// lifetime.
		assertSame(c, CacheFactory.createCache("h1.basic", 5, 5));
	}

	@Test
	public void managerCacheSizedFromSettings() {
		CacheManager m = CacheFactory.getCacheManager("h1cache");
		Cache c = m.getCache("small");
		assertEquals("h1cache.small", c.getName());
		assertEquals(100, c.getMaxCacheSize());
		assertSame(c, m.getCache("small"));
		// The "bad" cache is expected to fall back to 1024 × 1024 bytes.
		assertEquals(1024 * 1024, m.getCache("bad").getMaxCacheSize());
		// The expected lifetime is 6 hours, or 21,600,000 ms.
		assertEquals(6 * 60 * 60 * 1000L, c.getMaxLifetime());
		assertTrue(m.isCacheEnabled());
		assertFalse(CacheFactory.getCacheManager("h1nocache").isCacheEnabled());
	}

	@Test
	public void leastRecentlyUsedEvictedPastByteLimit() {
		Cache c = new DefaultCache("h1.lru", 130, 0); // room for three 42-byte entries
		c.put("a", "1");
		c.put("b", "2");
		c.put("c", "3");
		// The access order becomes a, c, b, so b is the least recently used.
		c.get("a");
		// At 126 + 42 > 130 the cache culls to 88 bytes, which removes only b.
		c.put("d", "4");
		assertFalse(c.containsKey("b"));
		assertTrue(c.containsKey("a") && c.containsKey("c") && c.containsKey("d"));
		assertEquals(126, c.getCacheSize());
		// 100 chars count as 240 bytes, more than the 130 limit, so the cull empties the cache and
		// the value is not stored.
		c.put("big", new String(new char[100])); // larger than the whole cache
		assertFalse(c.containsKey("big"));
	}

	@Test
	public void entriesExpireAfterLifetime() throws Exception {
		Cache c = new DefaultCache("h1.age", 1000, 50);
		Cache forever = new DefaultCache("h1.forever", 1000, 0);
		c.put("k", "v");
		forever.put("k", "v");
		// 120 ms is well past the 50 ms lifetime, which leaves a margin for timer granularity.
		Thread.sleep(120);
		assertNull(c.get("k"));
		assertEquals(0, c.getCacheSize());
		assertEquals("v", forever.get("k"));
	}

	@Test
	public void stopPutWhenFullAndCacheableSize() {
		Cache c = new DefaultCache("h1.full", 80, 0);
		c.put("s", new Sized());
		assertEquals(30, c.getCacheSize());
		c.setStopPutWhenFull(true);
		// 30 + 52 = 82 exceeds 80, so with stopPutWhenFull set the put is refused and s stays.
		c.put("x", "abcdef"); // 52 bytes: would not fit
		assertFalse(c.containsKey("x"));
		assertTrue(c.containsKey("s"));
	}

	@Test
	public void customClassByNameWithFallback() {
		String p = CacheTest.class.getName();
		assertTrue(CacheFactory.createCache("h1.my", 10, 0, p + "$MyCache") instanceof MyCache);
		Cache wrongType = CacheFactory.createCache("h1.wrong", 10, 0, p + "$NotACache");
		Cache missing = CacheFactory.createCache("h1.missing", 10, 0, "no.such.Cache");
		// String has no (String, int, long) constructor, which covers the constructor case.
		Cache noCtor = CacheFactory.createCache("h1.noctor", 10, 0, "java.lang.String");
		assertEquals(DefaultCache.class, wrongType.getClass());
		assertEquals(DefaultCache.class, missing.getClass());
		assertEquals(DefaultCache.class, noCtor.getClass());
		// The fallback cache still gets the requested size.
		assertEquals(10, missing.getMaxCacheSize());
	}
}
