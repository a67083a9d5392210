// Stand-in for the Bukkit API's org.bukkit.plugin.RegisteredServiceProvider (see README: stubs/)
package org.bukkit.plugin;

/**
 * A service provider with the plug-in that registered it.
 */
public class RegisteredServiceProvider<T> {
    private final T provider;
    private final Plugin plugin;

    public RegisteredServiceProvider(T provider, Plugin plugin) {
        this.provider = provider;
        this.plugin = plugin;
    }

    public T getProvider() {
        return provider;
    }

    public Plugin getPlugin() {
        return plugin;
    }
}
