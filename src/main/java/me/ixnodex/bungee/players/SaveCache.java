/*
 * Runs a background thread that, in a loop, sleeps for an interval and then saves the changed
 * player records. The interval is "15m" when def is true; otherwise it is read again from
 * cache.intervals.save-at on each pass. The loop ends when the thread is interrupted, or after a
 * sleep when intervals is off and this saver is not the default one.
 */
package me.ixnodex.bungee.players;

import me.ixnodex.bungee.CustomBansPlus;

public class SaveCache implements Runnable {
	
	static CustomBansPlus plugin;
	boolean def;
	private Thread thread;
	
	public SaveCache (CustomBansPlus cbp, boolean def) {
		plugin = cbp;
		this.def = def;
		plugin.getLogger().info("Save Cache Initiated");
		this.thread = new Thread(this);
		thread.start();
	}
	
	@Override
	public void run() {
		while (true) {
			try {
				long millis = 0;
				String[] parts = { "15m" };
				// splits e.g. "1h30m" into "1h" and "30m"
				if (!this.def)
					parts = plugin.config.getString("cache.intervals.save-at").split("(?<=[smhd])");
				
				for (String v : parts) {
					// Each part is a number followed by its unit letter. For example, "1h30m"
					// gives 3,600,000 + 1,800,000 = 5,400,000 ms, and an unknown unit adds
					// nothing.
					long amount = Long.parseLong(v.substring(0, v.length()-1));
					
					switch (v.charAt(v.length()-1)) {
					case 's':
						millis += amount * 1000;
						break;
					case 'm':
						millis += amount * 60 * 1000;
						break;
					case 'h':
						millis += amount * 60 * 60 * 1000;
						break;
					case 'd':
						millis += amount * 60 * 60 * 24 * 1000;
						break;
					}
				}
				
				Thread.sleep(millis);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
			if (!plugin.intervals && !def)
				return;
			plugin.plm.savePlayers();
		}
	}

}
