// Stand-in for the Bukkit API's org.bukkit.plugin.ServicesManager (see README: stubs/)
package org.bukkit.plugin;

import java.util.HashMap;
import java.util.Map;

/**
 * Service providers by the class of their service, one each.
 */
public class ServicesManager {
    private final Map<Class<?>, RegisteredServiceProvider<?>> providers = new HashMap<>();

    /**
     * The real method also takes a ServicePriority; here the last registration wins.
     */
    public synchronized <T> void register(Class<T> service, T provider, Plugin plugin) {
        providers.put(service, new RegisteredServiceProvider<>(provider, plugin));
    }

    /**
     * Null when nothing provides the service.
     */
    @SuppressWarnings("unchecked")
    public synchronized <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
        return (RegisteredServiceProvider<T>) providers.get(service);
    }
}
