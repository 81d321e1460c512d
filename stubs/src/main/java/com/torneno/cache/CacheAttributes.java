// Stand-in for the host platform's cache settings: name, key, distribution, size and lifetimes.
package com.torneno.cache;

public record CacheAttributes(String cacheName, String cacheKey, CacheDistributionMode cacheDistributionMode, int maxEntries,
                              long shrinkerIntervalSeconds, long maxMemoryIdleTimeSeconds, long elementMaxLifeSeconds) {

    public enum CacheDistributionMode {
        FULLY_DISTRIBUTED
    }
}
