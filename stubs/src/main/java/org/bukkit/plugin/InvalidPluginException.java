// Stand-in of the Bukkit API: a jar that cannot be loaded as a plugin.
package org.bukkit.plugin;

public class InvalidPluginException extends Exception {
    public InvalidPluginException(String message) { super(message); }
    public InvalidPluginException(String message, Throwable cause) { super(message, cause); }
}
