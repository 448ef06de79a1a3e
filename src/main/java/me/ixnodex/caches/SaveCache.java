/*
 * Runs a background thread that sleeps for a save interval and then calls Cache.savePlayerCache,
 * repeating until it is stopped. With def true the interval is a fixed 15 minutes; otherwise it is
 * read from the config string cache.intervals.save-at, which is re-read on every cycle. The static
 * set() copies the config flags into the plugin, then starts a new SaveCache or switches the
 * running one between the default and the configured interval. The loop ends when the thread is
 * interrupted through stopThread, or after a sleep when intervals are off and def is false.
 */
package me.ixnodex.caches;

import me.ixnodex.CustomBansPlus;

import org.bukkit.plugin.java.JavaPlugin;

public class SaveCache implements Runnable {
    /**
     * Shared by all instances; set() dereferences it, so a SaveCache must have been constructed
     * before set() is called.
     */
    static CustomBansPlus plugin;
    boolean def;
    private Thread thread;

    public SaveCache(JavaPlugin p, boolean def) {plugin = (CustomBansPlus) p; this.def = def; plugin.getLogger().info("Save Cache Initiated");
        thread = new Thread(this);
        thread.start();
    }

    public void stopThread() { thread.interrupt(); }
    @Override
    public void run() {
        while (true) {
            try {
                long millis = 0L;
                String[] parts = new String[]{"15m"};
                // Split e.g. "1h30m" into "1h" and "30m" after each unit letter
                if (!def) parts = plugin.getConfig().getString("cache.intervals.save-at").split("(?<=[smhd])");
                for (String v : parts) {
                    // The last character is the unit and the rest is the number; "1h30m" gives 1 h
                    // and 30 m, which is 3600000 + 1800000 = 5400000 ms. A final letter other than
                    // s, m, h or d adds nothing.
                    long amount = Long.parseLong(v.substring(0, v.length() - 1));
                    switch (v.charAt(v.length() - 1)) {
                        case 's':
                            millis += amount * 1000L;
                            break;
                        case 'm':
                            millis += amount * 60000L;
                            break;
                        case 'h':
                            millis += amount * 3600000L;
                            break;
                        case 'd':
                            millis += amount * 86400000L;
                            break;
                    }
                }
                Thread.sleep(millis);
            } catch (InterruptedException e) {
                // Restores the interrupt flag that the caught exception cleared, then leaves the
                // loop without saving.
                Thread.currentThread().interrupt();
                break;
            }
            // This is checked only after the sleep, so disabling intervals ends the thread at the
            // end of the current wait, without a final save.
            if (!plugin.intervals && !def) {
                break;
            }
            Cache.savePlayerCache();
        }
    }

    public void setDef(boolean def) { this.def = def; }

    public static void set() {
        plugin.fixedAmount = plugin.getConfig().getBoolean("cache.fixed-amount.enable");
        plugin.intervals = plugin.getConfig().getBoolean("cache.intervals.enable");
        if (plugin.intervals) {
            // A SaveCache is created when there is none or its thread has ended (intervals were
            // turned off before). Otherwise the running one is switched to the configured interval.
            if (plugin.sc == null || !plugin.sc.thread.isAlive()) plugin.sc = new SaveCache(plugin, false);
            else plugin.sc.setDef(false);
        }
        // With both options off, a running thread falls back to the 15 minute default, so saving
        // continues.
        if (!plugin.fixedAmount && !plugin.intervals && plugin.sc != null) plugin.sc.setDef(true);
    }
}
