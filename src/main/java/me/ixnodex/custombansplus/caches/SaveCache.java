/*
 * Runs a background thread that repeatedly sleeps for a save interval and then calls
 * Cache.savePlayerCache. When def is true the interval is a fixed 15 minutes; otherwise it is read
 * from "cache.intervals.save-at". The static set() copies the cache flags from the config into the
 * plugin, then creates, replaces or switches the shared plugin.sc instance. stopThread ends the
 * loop by interrupting the sleep.
 */
package me.ixnodex.custombansplus.caches;

import me.ixnodex.custombansplus.CustomBansPlus;

import org.bukkit.plugin.java.JavaPlugin;

public class SaveCache implements Runnable{
	
	private Thread thread;
	static CustomBansPlus plugin;
	boolean def;
	
	public SaveCache(JavaPlugin plugin, boolean def){
		SaveCache.plugin = (CustomBansPlus) plugin;
		this.def = def;
		plugin.getLogger().info("Save Cache Initiated");
		thread = new Thread(this);
		thread.start();
	}
	
	public void stopThread(){
		thread.interrupt();
	}
	
	@Override
	public void run(){
		while(true){
			try {
                long millis = 0;
                String[] parts = {"15m"};
                // The lookbehind splits after each unit letter, so "1h30m" becomes ["1h","30m"],
                // and the loop sums 3600000 + 1800000 = 5400000 ms.
                if (!def) parts = plugin.getConfig().getString("cache.intervals.save-at").split("(?<=[smhd])");
                for (String v : parts){
                    // The last character is the unit and the rest must parse as a long, or a
                    // NumberFormatException ends the thread; an unknown unit letter adds nothing.
                    long amount = Long.parseLong(v.substring(0,v.length()-1));
                    switch (v.charAt(v.length()-1)) {
                        case 's':
                            millis = millis + amount * 1000;
                            break;
                        case 'm':
                            millis = millis + amount * 60000;
                            break;
                        case 'h':
                            millis = millis + amount * 3600000;
                            break;
                        case 'd':
                            millis = millis + amount * 86400000;
                            break;
                        default:
                            break;
                    }
                }
                Thread.sleep(millis);
			} catch (InterruptedException e){
				// The interrupt flag is restored before the thread exits.
				Thread.currentThread().interrupt();
				return;
			}
			// If intervals are disabled and not in default mode, the thread ends after waking
			// without saving.
			if (!plugin.intervals && !def) return;
			Cache.savePlayerCache();
		}
	}
	
	// CONFIG
	
	public void setDef(boolean def){
		this.def = def;
	}
	
	public static void set(){
		plugin.fixedAmount = plugin.getConfig().getBoolean("cache.fixed-amount.enable");
		plugin.intervals = plugin.getConfig().getBoolean("cache.intervals.enable");
		
		if (plugin.intervals) {
			// A thread that ended when intervals were turned off is replaced by a new one.
        	if (plugin.sc == null || !plugin.sc.thread.isAlive()) plugin.sc = new SaveCache(plugin, false);
        	else plugin.sc.setDef(false);
		}
		
		// With both features off, any existing thread falls back to the fixed 15-minute schedule.
		if (!plugin.fixedAmount && !plugin.intervals && plugin.sc != null) plugin.sc.setDef(true);
	}
}
