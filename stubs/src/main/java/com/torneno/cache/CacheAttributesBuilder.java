// Stand-in for the host platform's cache settings builder.
package com.torneno.cache;

public class CacheAttributesBuilder {
    private String cacheName;
    private String cacheKey;
    private CacheAttributes.CacheDistributionMode cacheDistributionMode;
    private int maxEntries;
    private long shrinkerIntervalSeconds;
    private long maxMemoryIdleTimeSeconds;
    private long elementMaxLifeSeconds;

    public CacheAttributesBuilder setCacheName(String cacheName) {
        this.cacheName = cacheName;
        return this;
    }

    public CacheAttributesBuilder setCacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
        return this;
    }

    public CacheAttributesBuilder setCacheDistributionMode(CacheAttributes.CacheDistributionMode cacheDistributionMode) {
        this.cacheDistributionMode = cacheDistributionMode;
        return this;
    }

    public CacheAttributesBuilder setMaxEntries(int maxEntries) {
        this.maxEntries = maxEntries;
        return this;
    }

    public CacheAttributesBuilder setShrinkerIntervalSeconds(long shrinkerIntervalSeconds) {
        this.shrinkerIntervalSeconds = shrinkerIntervalSeconds;
        return this;
    }

    public CacheAttributesBuilder setMaxMemoryIdleTimeSeconds(long maxMemoryIdleTimeSeconds) {
        this.maxMemoryIdleTimeSeconds = maxMemoryIdleTimeSeconds;
        return this;
    }

    public CacheAttributesBuilder setElementMaxLifeSeconds(long elementMaxLifeSeconds) {
        this.elementMaxLifeSeconds = elementMaxLifeSeconds;
        return this;
    }

    public CacheAttributes createCacheAttributes() {
        return new CacheAttributes(cacheName, cacheKey, cacheDistributionMode, maxEntries, shrinkerIntervalSeconds,
            maxMemoryIdleTimeSeconds, elementMaxLifeSeconds);
    }
}
