/*
 * A byte-bounded map with least-recently-used eviction and optional expiry. A HashMap holds the
 * CacheObject wrappers, and two circular lists rooted at header nodes hold the keys:
 * lastAccessedList is reordered on every hit and drives eviction, while ageList keeps insertion
 * order and drives expiry. Every public method is synchronized, and reads first drop expired
 * entries. The map, both lists and cacheSize must change together, which is why all removal goes
 * through remove(key).
 */
package com.bralalio.common.cache;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * <p>标题: 框架common缺省缓存</p>
 * <p>描述: 按占用空间(byte)限制大小，超出时先移走最近最少使用的对象；对象超过最大生命周期后失效</p>
 */
public class DefaultCache implements Cache {
	/** 键 - CacheObject */
	protected Map map = new HashMap();
	/** 最近访问列表，最近使用的在前 */
	protected LinkedListNode lastAccessedList = new LinkedListNode();
	/** 缓存年龄列表，最老的在后 */
	protected LinkedListNode ageList = new LinkedListNode();

	protected String name;
	protected int maxCacheSize;
	protected long maxLifetime;
	/**
	 * Running total of calculateSize over the stored values, compared against maxCacheSize.
	 */
	protected int cacheSize = 0;
	protected long cacheHits = 0;
	protected long cacheMisses = 0;
	protected boolean stopPutWhenFull = false;

	/**
	 * @param name 缓存名称
	 * @param maxSize 缓存可以占用的空间，以byte为单位
	 * @param maxLifetime 对象的最大生命周期，以ms为单位，0或负数为永不过期
	 */
	public DefaultCache(String name, int maxSize, long maxLifetime) {
		this.name = name;
		this.maxCacheSize = maxSize;
		this.maxLifetime = maxLifetime;
	}

	public synchronized Object put(Object key, Object value) {
		int objectSize = calculateSize(value);
		CacheObject current = (CacheObject) map.get(key);
		// 缓存满时不放入，原有对象保留
		if (stopPutWhenFull && cacheSize - (current == null ? 0 : current.size) + objectSize > maxCacheSize)
			return current == null ? null : current.object;
		// The old entry comes out first, so that its bytes do not count when making room.
		Object old = remove(key);
		if (cacheSize + objectSize > maxCacheSize) {
			// Evicts until the new object fits. For example, with a limit of 130 and 126 bytes
			// used, a 42-byte value culls down to 88 bytes.
			cullCache(maxCacheSize - objectSize);
			// 比整个缓存还大的对象不放入
			if (cacheSize + objectSize > maxCacheSize)
				return old;
		}
		CacheObject cacheObject = new CacheObject(value, objectSize);
		map.put(key, cacheObject);
		cacheObject.lastAccessedListNode = new LinkedListNode(key, lastAccessedList);
		// The age node is created only here, so lifetime is counted from the put and a get does
		// not extend it.
		cacheObject.ageListNode = new LinkedListNode(key, ageList);
		cacheSize += objectSize;
		return old;
	}

	public synchronized Object get(Object key) {
		deleteExpiredEntries();
		CacheObject cacheObject = (CacheObject) map.get(key);
		if (cacheObject == null) {
			cacheMisses++;
			return null;
		}
		cacheHits++;
		cacheObject.readCount++;
		// 移到最近访问列表的最前面
		cacheObject.lastAccessedListNode.remove();
		// Only the access node is renewed; the age node and its timestamp stay.
		cacheObject.lastAccessedListNode = new LinkedListNode(key, lastAccessedList);
		return cacheObject.object;
	}

	public synchronized Object remove(Object key) {
		CacheObject cacheObject = (CacheObject) map.remove(key);
		if (cacheObject == null)
			return null;
		cacheObject.lastAccessedListNode.remove();
		cacheObject.ageListNode.remove();
		cacheSize -= cacheObject.size;
		return cacheObject.object;
	}

	public synchronized void clear() {
		map.clear();
		// The headers are replaced rather than emptied; the old nodes are simply dropped along
		// with the map entries.
		lastAccessedList = new LinkedListNode();
		ageList = new LinkedListNode();
		cacheSize = 0;
	}

	public synchronized int size() {
		deleteExpiredEntries();
		return map.size();
	}

	public boolean isEmpty() {
		return size() == 0;
	}

	public synchronized boolean containsKey(Object key) {
		deleteExpiredEntries();
		return map.containsKey(key);
	}

	public boolean containsValue(Object value) {
		return values().contains(value);
	}

	public void putAll(Map t) {
		for (Iterator it = t.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			put(entry.getKey(), entry.getValue());
		}
	}

	/** 返回键的副本 */
	public synchronized Set keySet() {
		deleteExpiredEntries();
		return new HashSet(map.keySet());
	}

	/** 返回对象的副本 */
	public Collection values() {
		// Copies are taken under the lock in unwrap, so callers can iterate them without holding
		// it.
		return unwrap().values();
	}

	/** 返回键 - 对象的副本 */
	public Set entrySet() {
		return unwrap().entrySet();
	}

	private synchronized Map unwrap() {
		deleteExpiredEntries();
		Map result = new HashMap();
		for (Iterator it = map.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			result.put(entry.getKey(), ((CacheObject) entry.getValue()).object);
		}
		return result;
	}

	public String getName() {
		return name;
	}

	public int getMaxCacheSize() {
		return maxCacheSize;
	}

	public synchronized void setMaxCacheSize(int maxCacheSize) {
		this.maxCacheSize = maxCacheSize;
		// Shrinking the limit evicts least recently used entries at once.
		cullCache(maxCacheSize);
	}

	public long getMaxLifetime() {
		return maxLifetime;
	}

	public synchronized void setMaxLifetime(long maxLifetime) {
		this.maxLifetime = maxLifetime;
		deleteExpiredEntries();
	}

	public int getCacheSize() {
		return cacheSize;
	}

	public long getCacheHits() {
		return cacheHits;
	}

	public long getCacheMisses() {
		return cacheMisses;
	}

	public void setStopPutWhenFull(boolean value) {
		stopPutWhenFull = value;
	}

	/**
	 * 估算对象占用的空间：Cacheable由对象自己给出，字符串按每个字符2byte，其它对象按64byte
	 */
	protected int calculateSize(Object object) {
		if (object instanceof Cacheable)
			return ((Cacheable) object).getCachedSize();
		if (object instanceof String)
			return 40 + 2 * ((String) object).length();
		return 64;
	}

	/**
	 * 从年龄列表的末尾移走超过最大生命周期的对象
	 */
	protected void deleteExpiredEntries() {
		// A lifetime of zero or less means entries never expire.
		if (maxLifetime <= 0)
			return;
		long expireTime = System.currentTimeMillis() - maxLifetime;
		// ageList.previous is the oldest entry, so the loop stops at the first one that is still
		// young.
		while (ageList.previous != ageList && ageList.previous.timestamp < expireTime)
			remove(ageList.previous.object);
	}

	/**
	 * 从最近访问列表的末尾移走对象，直到占用空间不超过size
	 */
	protected void cullCache(int size) {
		deleteExpiredEntries();
		while (cacheSize > size && lastAccessedList.previous != lastAccessedList)
			remove(lastAccessedList.previous.object);
	}
}
