package com.bralalio.common.cache;

import java.util.Map;

/**
 * <p>标题: 框架common缓存接口</p>
 */
public interface Cache extends Map{
        /**
     * 返回当前缓存名称
     * @return String 当前缓存名称
     */
    public String getName();

    /**
     * 返回当前定义的缓存空间大小，0 - Integer.MAX_VALUE
     *
     * @return int 缓存的大小
     */
    public int getMaxCacheSize();

    /**
     * 设置缓存的可以占用内存的大小
     *
     * @param maxCacheSize int 可以设置的大小，必须 0 - Integer.MAX_VALUE
     */
    public void setMaxCacheSize(int maxCacheSize);

    /**
     * 获取当前缓存中对象的最大生命周期
     *
     * @return long 缓存中对象的最大生命周期
     */
    public long getMaxLifetime();

    /**
     * 设置缓存中对象的最大生命周期
     *
     * @param maxLifetime long 缓存中对象的最大生命周期
     */
    public void setMaxLifetime(long maxLifetime);

    /**
     * 获取当前缓存总使用的大小
     *
     * @return int 缓存总使用的大小
     */
    public int getCacheSize();

    /**
     * 获取总使用缓存的次数
     *
     * @return long 总使用缓存的次数
     */
    public long getCacheHits();

    /**
     * 获取未使用缓存的次数
     *
     * @return long 未使用缓存的次数
     */
    public long getCacheMisses();

    /**
     * 设置缓存满时是否停止放入新对象
     *
     * @param value boolean 是否停止放入
     */
    public void setStopPutWhenFull(boolean value);

    /**
     * Redeclares Map.clear(). The byte total, hit and miss counters above are read through their
     * own getters, not through Map.size().
     */
    public void clear();

}
