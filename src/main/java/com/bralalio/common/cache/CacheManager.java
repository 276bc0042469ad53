/*
 * Holds the caches for one configuration key, reading once at construction whether caching is
 * enabled for that key. getCache builds each named cache on first use from per-cache settings,
 * obtains it from CacheFactory under a configKey-qualified name, and remembers it in a sorted
 * local map. The createCache overloads store directly in that local map under the bare name and
 * bypass the factory registry. Instances come from CacheFactory.getCacheManager.
 */
package com.bralalio.common.cache;

import com.bralalio.common.CommonConfig;
import com.bralalio.common.logging.Log;
import com.bralalio.common.logging.LogFactory;
import com.bralalio.common.util.ClassUtility;
import com.bralalio.common.util.Constants;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Map;
import java.util.TreeMap;

/**
 * <p>标题: 框架common缓存管理器</p>
 * <p>描述: 封装了所有Cache相关动作</p>
 */
public class CacheManager{

    private static Log log = LogFactory.getLog(Constants.COMMON_CONFIGKEY, CacheFactory.class);
    /**
     * TreeMap keeps entries sorted by name; it holds getCache results under the short cacheKey and
     * createCache results under the given name, and a null key makes lookups throw
     * NullPointerException.
     */
    private Map cacheMap = new TreeMap();
    private String configKey;
    private boolean cacheEnabled;
    CacheManager(String configKey){
        this.configKey = configKey;
        init();
    }

    private void init(){
        // Boolean.valueOf yields true only for the text "true" in any letter case, so a missing or
        // different value leaves cacheEnabled at its default false.
        String  enableCache = CommonConfig.getValue(configKey+".cache.enabled");
        if(enableCache != null){
            try{
                    this.cacheEnabled = Boolean.valueOf(enableCache).booleanValue();
            }catch(Exception ex){
            }
        }
    }

    /**
     * Same first-wins rule as CacheFactory.createCache, but limited to this manager's map; the
     * factory's global registry is not touched.
     */
    public Cache createCache(String name,int maxSize,long maxLifetime){
        Cache cache = (Cache) cacheMap.get(name);
        if (cache != null) {
            return cache;
        }
        cache = new DefaultCache(name,maxSize,maxLifetime);
        cacheMap.put(name,cache);
        return cache;
    }

    /**
     * Mirrors CacheFactory's reflective overload, including its fallbacks to DefaultCache, but
     * stores the result only in this manager's map.
     */
    public Cache createCache(String name,int maxSize,long maxLifetime,String className){
        Cache cache = (Cache) cacheMap.get(name);
        if (cache != null) {
            return cache;
        }
		/**只处理定制了className且className有效的情况，其它情况都采用DefaultCache实现**/
        if (className != null && !className.equals("")) {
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
        cacheMap.put(name,cache);
        return cache;
    }
    
    /**
     * 获取缓存
     * @param cacheKey String
     * @return Cache
     */
    public Cache getCache(String cacheKey)
    {
        Cache cache = (Cache)this.cacheMap.get(cacheKey);
        if(cache == null)
        {
            // Defaults hold when a setting is absent or not a number, because parse errors are
            // swallowed: size 1024*1024 = 1048576 bytes, lifetime 6*60*60*1000 = 21600000 ms, six
            // hours.
            int cacheSize = 1024*1024;        //单位：byte
            String size   = CommonConfig.getValue(this.configKey+".cache."+cacheKey+".size");
            if(size != null){
                try{
                    cacheSize = Integer.parseInt(size);
                }catch(Exception ex){
                }
            }
            long cacheLifeTime = 6*60*60*1000;//单位：ms
            String lifeTime = CommonConfig.getValue(this.configKey+".cache."+cacheKey+".lifeTime");
            if(lifeTime != null){
                try{
                        cacheLifeTime = Long.parseLong(lifeTime);
                }catch(Exception ex){
                }
            }

            String className = CommonConfig.getValue(this.configKey+".cache."+cacheKey+".class");
            // For configKey "app" and cacheKey "user" the settings read are app.cache.user.size,
            // .lifeTime and .class, and the factory name is "app.user"; if the factory already
            // holds that name, these settings are ignored.
            cache = CacheFactory.createCache(this.configKey+"."+cacheKey, cacheSize, cacheLifeTime, className);
            this.cacheMap.put(cacheKey, cache);
        }

        return cache;
    }

    /**
     * Returns the internal map itself rather than a copy, so changes made through it alter this
     * manager's registry.
     */
    public Map getAllCache(){
            return cacheMap;
    }

    public boolean isCacheEnabled(){
        return cacheEnabled;
    }
}
