/*
 * Builds the cache that holds test consumption states keyed by UUID, in fully distributed mode. It
 * keeps at most 100 entries. An entry expires ten minutes after creation or after ten idle
 * minutes, so a finished run's result can only be read within that window.
 */
package com.torneno.message.integrations.kafka.testconsumption;

import com.torneno.cache.AppianCacheFactory;
import com.torneno.cache.Cache;
import com.torneno.cache.CacheAttributes;
import com.torneno.cache.CacheAttributesBuilder;

public class TestConsumptionRequestCache {
  public static final String TEST_CONSUMPTION_CACHE_KEY = "TestConsumptionRequestByUuid";
  private static final CacheAttributes CACHE_ATTRIBUTES =
      new CacheAttributesBuilder()
          .setCacheName(TEST_CONSUMPTION_CACHE_KEY)
          .setCacheKey(TEST_CONSUMPTION_CACHE_KEY)
          .setCacheDistributionMode(CacheAttributes.CacheDistributionMode.FULLY_DISTRIBUTED)
          .setMaxEntries(100)
          .setShrinkerIntervalSeconds(10 * 60L)
          .setMaxMemoryIdleTimeSeconds(10 * 60L)
          .setElementMaxLifeSeconds(10 * 60L)
          .createCacheAttributes();

  private final Cache testConsumptionCache;

  public TestConsumptionRequestCache(AppianCacheFactory appianCacheFactory) {
    this.testConsumptionCache = appianCacheFactory.getCache(CACHE_ATTRIBUTES);
  }

  public Cache getCache() {
    return testConsumptionCache;
  }
}
