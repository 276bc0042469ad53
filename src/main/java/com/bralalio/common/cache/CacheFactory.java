/*
 * Keeps process-wide registries of caches by name and of CacheManager instances by configuration
 * key, creating each on first request and returning the same object afterwards. createCache builds
 * a DefaultCache or, when a class name is given, instantiates that class reflectively through its
 * (String, int, long) constructor, falling back to DefaultCache after any of the caught failures.
 * CacheManager.getCache delegates here with a configKey-qualified name, so its caches also land in
 * the shared name registry.
 */
package com.bralalio.common.cache;

import com.bralalio.common.logging.Log;
import com.bralalio.common.logging.LogFactory;
import com.bralalio.common.util.ClassUtility;
import com.bralalio.common.util.Constants;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

/**
 * <p>标题: 框架common缓存工厂类</p>
 * <p>描述: 提供获取缓存实例的方法</p>
 */
public class CacheFactory{

	private static Log log = LogFactory.getLog(Constants.COMMON_CONFIGKEY, CacheFactory.class);

	/**
	 * Global registry of Cache instances keyed by cache name; both createCache overloads read and
	 * write it, and a stored entry is returned to every later request with that name.
	 */
	private static Map caches = new HashMap();

	/**
	 * 每个配置键一个CacheManager
	 */
	private static Map cacheManagers = new HashMap();

	/**
	 * Lazily creates one CacheManager per configuration key; synchronized so concurrent first
	 * calls for the same key share a single manager, whose constructor reads that key's
	 * cache.enabled setting.
	 */
	public static synchronized CacheManager getCacheManager(String configKey){
        CacheManager cacheManager = (CacheManager) cacheManagers.get(configKey);
        if (cacheManager == null) {
            cacheManager = new CacheManager(configKey);
            cacheManagers.put(configKey,cacheManager);
        }
        return cacheManager;
    }

	/**
	 * An existing cache with the same name wins and the arguments are then ignored, e.g. a second
	 * call with a different maxSize still returns the first cache unchanged.
	 */
	public static Cache createCache(String name,int maxSize,long maxLifetime){
        Cache cache = (Cache) caches.get(name);
        if (cache != null) {
            return cache;
        }
        cache = new DefaultCache(name,maxSize,maxLifetime);
        caches.put(name,cache);
        return cache;
    }

    public static Cache createCache(String name,int maxSize,long maxLifetime,String className){
        Cache cache = (Cache) caches.get(name);
        if (cache != null) {
            return cache;
        }
		/**只处理定制了className且className有效的情况，其它情况都采用DefaultCache实现**/
        if (className != null && !className.equals("")) {
            // Reached only for a non-null, non-empty className; the class must load, expose a
            // public constructor taking (String, int, long) and produce an object implementing
            // Cache.
            try {
                Class klass = ClassUtility.loadClass(className);
                Constructor constructor = klass.getConstructor(
                    new Class[] {String.class, int.class, long.class});
                Object object = constructor.newInstance(new Object[] {name, new Integer(maxSize),
                    new Long(maxLifetime)});
                if (object instanceof Cache) {
                    cache = (Cache) object;
                }
                else {
                    log.warn("指定的Cache实现类：["+className+"] 类型不正确！使用默认实现");
                    cache = new DefaultCache(name,maxSize,maxLifetime);
                }
            }
            catch (ClassNotFoundException e) {
                log.warn("指定的Cache实现类：["+className+"] 未找到！使用默认实现",e);
                cache = new DefaultCache(name,maxSize,maxLifetime);
            }
            catch (InstantiationException e) {
                log.warn("指定的Cache实现类：["+className+"] 是接口或者抽象类，无法实例化！使用默认实现",e);
                cache = new DefaultCache(name,maxSize,maxLifetime);
            }
            catch (IllegalAccessException e) {
                log.warn("指定的Cache实现类：["+className+"] 拒绝访问！使用默认实现",e);
                cache = new DefaultCache(name,maxSize,maxLifetime);
            }
	    catch (SecurityException e) {
                log.warn("指定的Cache实现类：["+className+"] 拒绝访问！使用默认实现",e);
                cache = new DefaultCache(name,maxSize,maxLifetime);
	    }
            catch (NoSuchMethodException e) {
                log.warn("指定的Cache实现类：["+className+"] 中找不到指定的构造方法(String name, int maxSize, long maxLifetime)！使用默认实现",e);
                cache = new DefaultCache(name,maxSize,maxLifetime);
            }
            catch (IllegalArgumentException e) {
                log.warn("构造指定的Cache实现类：["+className+"] 错误！使用默认实现",e);
                cache = new DefaultCache(name,maxSize,maxLifetime);
            }
            catch (InvocationTargetException e) {
                log.warn("构造指定的Cache实现类：["+className+"] 错误！使用默认实现",e);
                cache = new DefaultCache(name,maxSize,maxLifetime);
            }
        }
        else {
            cache = new DefaultCache(name,maxSize,maxLifetime);
        }
        // Whichever cache was chosen, custom or fallback, is registered under name, so a failing
        // custom class is not tried again for that name.
        caches.put(name,cache);
        return cache;
    }
}
