package com.bralalio.common.cache;

/**
 * <p>标题: 框架common缓存对象</p>
 * <p>描述: 封装了要缓存的对象以及对象的部分属性</p>
 */
public final class CacheObject {
        // Object that is cached.
	public Object object;

	// Size of the object (in bytes).
	public int size;

	// Cache bookkeeping stuff
	/** 链表指针
	 * 最近访问列表
	 */
	public LinkedListNode lastAccessedListNode;
	/** 链表指针
	 * 缓存年龄列表
	 */
	public LinkedListNode ageListNode;

	// Number of times read
	public int readCount = 0;

	/**
	 * 构造方法
	 * @param object 要缓存的对象
	 * @param size 对象缓存的占用空间大小，以byte为单位
	 */
	public CacheObject(Object object, int size) 
	{
		// Only the object and its byte size are set here. Both list nodes start null and readCount
		// starts at zero.
		this.object = object;
		this.size = size;
	}
}
