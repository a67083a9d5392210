// Stand-in for the Bukkit API's org.bukkit.plugin.PluginManager (see README: stubs/)
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

/**
 * The loaded plug-ins and the event handlers of their listeners.
 */
public class PluginManager {
    private final Map<String, Plugin> plugins = new LinkedHashMap<>();
    private final List<RegisteredHandler> handlers = new CopyOnWriteArrayList<>();

    private static class RegisteredHandler {
        final Listener listener;
        final Method method;
        final Plugin plugin;

        RegisteredHandler(Listener listener, Method method, Plugin plugin) {
            this.listener = listener;
            this.method = method;
            this.plugin = plugin;
        }
    }

    /**
     * Adds a loaded plug-in; the real manager loads them from the plugins folder.
     */
    public synchronized void addPlugin(Plugin plugin) {
        plugins.put(plugin.getName(), plugin);
    }

    /**
     * Null when no plug-in has this name.
     */
    public synchronized Plugin getPlugin(String name) {
        return plugins.get(name);
    }

    /**
     * Registers the listener's @EventHandler methods that take one event (public ones, inherited
     * or not, and the class's own private ones).
     */
    public void registerEvents(Listener listener, Plugin plugin) {
        Set<Method> methods = new LinkedHashSet<>();
        for (Method method : listener.getClass().getMethods()) methods.add(method);
        for (Method method : listener.getClass().getDeclaredMethods()) methods.add(method);
        for (Method method : methods) {
            if (method.isBridge() || !method.isAnnotationPresent(EventHandler.class) || method.getParameterCount() != 1
                    || !Event.class.isAssignableFrom(method.getParameterTypes()[0])) continue;
            method.setAccessible(true);
            handlers.add(new RegisteredHandler(listener, method, plugin));
        }
    }

    /**
     * Hands the event to every handler whose parameter type is the event's class or a supertype
     * of it, in the order they were registered. A handler's exception is logged.
     */
    public void callEvent(Event event) {
        for (RegisteredHandler handler : handlers) {
            if (!handler.method.getParameterTypes()[0].isInstance(event)) continue;
            try {
                handler.method.invoke(handler.listener, event);
            } catch (InvocationTargetException e) {
                handler.plugin.getLogger().log(Level.SEVERE, "Could not pass event " + event.getClass().getSimpleName()
                        + " to " + handler.plugin.getName() + " v" + handler.plugin.getDescription().getVersion(), e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
