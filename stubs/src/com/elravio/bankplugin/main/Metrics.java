// Stand-in for the metrics-service class of an old bStats release (see README: stubs/); it logs the charts instead of sending them
package com.elravio.bankplugin.main;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.bukkit.plugin.Plugin;

/**
 * On a repeating task of the plug-in's scheduler, first after 100 ticks (5 seconds) and then every
 * 24000 ticks (20 minutes), writes each chart's id and value to the server log.
 */
public class Metrics {
    private final Plugin plugin;
    private final List<CustomChart> charts = new ArrayList<>();

    public Metrics(Plugin plugin) {
        this.plugin = plugin;
        plugin.getServer().getScheduler().scheduleSyncRepeatingTask(plugin, this::logCharts, 100L, 24000L);
    }

    public void addCustomChart(CustomChart chart) {
        charts.add(chart);
    }

    private void logCharts() {
        for (CustomChart chart : charts) {
            try {
                plugin.getLogger().info("Metrics: " + chart.chartId + " = " + chart.getValue());
            } catch (Exception e) {
                plugin.getLogger().info("Metrics: " + chart.chartId + " failed: " + e);
            }
        }
    }

    /**
     * A chart with its id.
     */
    public abstract static class CustomChart {
        final String chartId;

        CustomChart(String chartId) {
            this.chartId = chartId;
        }

        abstract Object getValue() throws Exception;
    }

    /**
     * A chart of one number, read from the callable.
     */
    public static class SingleLineChart extends CustomChart {
        private final Callable<Integer> callable;

        public SingleLineChart(String chartId, Callable<Integer> callable) {
            super(chartId);
            this.callable = callable;
        }

        @Override
        Object getValue() throws Exception {
            return callable.call();
        }
    }
}
