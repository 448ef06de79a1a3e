// Stand-in of the Bukkit API: loads, enables and disables plugins and passes events to their
// @EventHandler methods (by priority, honouring ignoreCancelled).
package org.bukkit.plugin;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPluginLoader;

public class PluginManager {
    private final Map<String, Plugin> plugins = new LinkedHashMap<>();
    private final List<Handler> handlers = new CopyOnWriteArrayList<>();
    private final JavaPluginLoader loader = new JavaPluginLoader();

    private record Handler(Plugin plugin, Listener listener, Method method, EventHandler annotation) {}

    public synchronized Plugin getPlugin(String name) { return plugins.get(name); }

    public synchronized Plugin[] getPlugins() { return plugins.values().toArray(new Plugin[0]); }

    public boolean isPluginEnabled(String name) {
        Plugin p = getPlugin(name);
        return p != null && p.isEnabled();
    }

    public boolean isPluginEnabled(Plugin plugin) { return plugin != null && plugins.containsValue(plugin) && plugin.isEnabled(); }

    /** Loads a plugin jar by its plugin.yml (not enabled yet). */
    public synchronized Plugin loadPlugin(File file) throws InvalidPluginException {
        Plugin p = loader.loadPlugin(file);
        plugins.put(p.getName(), p);
        return p;
    }

    /** Adds a plugin whose classes are already on the class path. */
    public synchronized Plugin addPlugin(Class<? extends Plugin> main, PluginDescriptionFile description) throws InvalidPluginException {
        Plugin p = loader.createPlugin(main, description);
        plugins.put(p.getName(), p);
        return p;
    }

    public void enablePlugin(Plugin plugin) {
        if (plugin.isEnabled()) return;
        Bukkit.getLogger().info("Enabling " + plugin.getDescription().getFullName());
        try {
            loader.setEnabled(plugin, true);
        } catch (Throwable ex) {
            Bukkit.getLogger().log(Level.SEVERE, "Error occurred while enabling " + plugin.getDescription().getFullName() + " (Is it up to date?)", ex);
        }
    }

    public void disablePlugin(Plugin plugin) {
        if (!plugin.isEnabled()) return;
        Bukkit.getLogger().info("Disabling " + plugin.getDescription().getFullName());
        try {
            loader.setEnabled(plugin, false);
        } catch (Throwable ex) {
            Bukkit.getLogger().log(Level.SEVERE, "Error occurred while disabling " + plugin.getDescription().getFullName(), ex);
        }
        Bukkit.getScheduler().cancelTasks(plugin);
        Bukkit.getServicesManager().unregisterAll(plugin);
        Bukkit.getServer().getMessenger().unregisterOutgoingPluginChannel(plugin);
        Bukkit.getServer().getMessenger().unregisterIncomingPluginChannel(plugin);
        handlers.removeIf(h -> h.plugin == plugin);
    }

    /** Disables every plugin, the last loaded first. */
    public void disablePlugins() {
        Plugin[] all = getPlugins();
        for (int i = all.length - 1; i >= 0; i--) disablePlugin(all[i]);
    }

    public void registerEvents(Listener listener, Plugin plugin) {
        if (!plugin.isEnabled()) throw new IllegalStateException("Plugin attempted to register " + listener + " while not enabled");
        Set<Method> methods = new LinkedHashSet<>();
        for (Method m : listener.getClass().getMethods()) methods.add(m);
        for (Method m : listener.getClass().getDeclaredMethods()) methods.add(m);
        for (Method m : methods) {
            EventHandler eh = m.getAnnotation(EventHandler.class);
            if (eh == null || m.isBridge() || m.isSynthetic()) continue;
            if (m.getParameterCount() != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0])) {
                plugin.getLogger().severe(plugin.getDescription().getFullName() + " attempted to register an invalid EventHandler method signature \"" + m.toGenericString() + "\" in " + listener.getClass());
                continue;
            }
            requireHandlerList(m.getParameterTypes()[0]);
            m.setAccessible(true);
            handlers.add(new Handler(plugin, listener, m, eh));
        }
    }

    /** Bukkit requires a static getHandlerList() on the event class or a superclass below Event. */
    private static void requireHandlerList(Class<?> type) {
        for (Class<?> c = type; c != null && c != Event.class; c = c.getSuperclass()) {
            try {
                if (Modifier.isStatic(c.getDeclaredMethod("getHandlerList").getModifiers())) return;
            } catch (NoSuchMethodException ignored) {
            }
        }
        throw new IllegalStateException("Unable to find handler list for event " + type.getName() + ". Static getHandlerList method required!");
    }

    public void unregisterEvents(Listener listener) { handlers.removeIf(h -> h.listener == listener); }

    public void callEvent(Event event) {
        if (event.isAsynchronous() && Bukkit.isPrimaryThread())
            throw new IllegalStateException(event.getEventName() + " cannot be triggered asynchronously from primary server thread.");
        if (!event.isAsynchronous() && !Bukkit.isPrimaryThread())
            throw new IllegalStateException(event.getEventName() + " may only be triggered synchronously.");
        List<Handler> matching = new ArrayList<>();
        for (Handler h : handlers) if (h.method.getParameterTypes()[0].isInstance(event)) matching.add(h);
        matching.sort(Comparator.comparing(h -> h.annotation.priority()));
        for (Handler h : matching) {
            if (!h.plugin.isEnabled()) continue;
            if (h.annotation.ignoreCancelled() && event instanceof Cancellable c && c.isCancelled()) continue;
            try {
                h.method.invoke(h.listener, event);
            } catch (InvocationTargetException ex) {
                Bukkit.getLogger().log(Level.SEVERE, "Could not pass event " + event.getEventName() + " to " + h.plugin.getDescription().getFullName(), ex.getCause());
            } catch (IllegalAccessException ex) {
                throw new IllegalStateException(ex);
            }
        }
    }
}
