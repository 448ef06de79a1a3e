/*
 * Runs a background thread that sleeps for a configured interval and then saves the player cache,
 * repeating until it is interrupted or interval saving is switched off. The interval comes from
 * cache.intervals.save-at, or is a fixed 15 minutes while def is true. set() reads the config,
 * starts or reuses the thread, and switches it between these two modes.
 */
package me.ixnodex.custombansplus;

import org.bukkit.plugin.java.JavaPlugin;

public class SaveCache implements Runnable {
    /**
     * Static, so set() can reach the plugin without an instance; each constructor call overwrites
     * it.
     */
    static CustomBansPlus plugin;
    boolean def;
    private Thread thread;

    public SaveCache(JavaPlugin plugin, boolean def) {
        SaveCache.plugin = (CustomBansPlus) plugin;
        this.def = def;
        plugin.getLogger().info("Save Cache Initiated");
        // The thread starts inside the constructor, so the first sleep begins as soon as the
        // object is built.
        thread = new Thread(this);
        thread.start();
    }

    public void stopThread() {
        thread.interrupt();
    }

	@Override
	public void run() {
        while (true) {
            try {
                long millis = 0;
                String[] parts = {"15m"};
                if (!def)
                    parts = plugin.getConfig().getString("cache.intervals.save-at").split("(?<=[smhd])");
                for (String interval : parts) {
                    long amount = Long.parseLong(interval.substring(0, interval.length()-1));
                    switch (interval.charAt(interval.length()-1)) {
                        case 's':
                            // amount is a long, so the products do not overflow int; for example,
                            // 30d gives 2,592,000,000 ms.
                            millis += (1000 * amount);
                            break;
                        case 'm':
                            millis += (60000 * amount);
                            break;
                        case 'h':
                            millis += (3600000 * amount);
                            break;
                        case 'd':
                            millis += (86400000 * amount);
                            break;
                    }
                }
                Thread.sleep(millis);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and ends the thread, which is how stopThread stops
                // it mid-sleep.
                Thread.currentThread().interrupt();
                return;
            }
            // Ends the thread when interval saving is off and the default mode is not set.
            if (!(plugin.intervals || def)) return;
            Cache.savePlayerCache();
        }
	}

    public void setDef(boolean def) {
        this.def = def;
    }

    public static void set() {
        plugin.fixedAmount = plugin.getConfig().getBoolean("cache.fixed-amount.enable");
        plugin.intervals = plugin.getConfig().getBoolean("cache.intervals.enable");
        if (plugin.intervals) {
            // A thread that ended when intervals were turned off is replaced by a new one.
            if (plugin.sc == null || !plugin.sc.thread.isAlive()) {
                plugin.sc = new SaveCache(plugin, false);
            }
            else {
                plugin.sc.setDef(false);
            }
        }
        // With both save modes off, an existing thread falls back to the 15-minute default rather
        // than stopping.
        if (!(plugin.fixedAmount || plugin.intervals) && plugin.sc != null) {
            plugin.sc.setDef(true);
        }
	}
}
