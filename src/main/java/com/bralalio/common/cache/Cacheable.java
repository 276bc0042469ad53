package com.bralalio.common.cache;

import java.io.Serializable;

/**
 * <p>标题: 框架common接口</p>
 * <p>描述: 每个需要缓存的对象实现本接口</p>
 */
public interface Cacheable extends Serializable{
	/**
	 * 获取对象在缓存中的空间大小
	 * 这个值是用来计算缓存容量的，以byte为单位
	 *
	 * @return 对象在缓存中的空间大小
	 */
	public int getCachedSize();
}
