// Stand-in of the Bukkit API.
package org.bukkit.plugin;

public enum ServicePriority { Lowest, Low, Normal, High, Highest }
