// Stand-in for the host's product metrics: counts are kept in memory and logged.
package com.torneno.common.monitoring;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Counts product metrics by name.
 */
public final class ProductMetricsAggregatedDataCollector {
    private static final Logger LOG = LoggerFactory.getLogger(ProductMetricsAggregatedDataCollector.class);
    private static final Map<String, Long> COUNTS = new ConcurrentHashMap<>();

    private ProductMetricsAggregatedDataCollector() {
    }

    public static void recordData(String name) {
        LOG.info("Metric {} recorded, {} so far", name, COUNTS.merge(name, 1L, Long::sum));
    }
}
