// Stand-in server (not a real game server): the services registry; the provider of highest priority wins.
package standin;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.ServicesManager;

public class StandinServicesManager implements ServicesManager {
    private final List<RegisteredServiceProvider<?>> providers = new ArrayList<>();

    /**
     * No ServiceRegisterEvent is called, unlike Bukkit's services manager.
     */
    @Override public synchronized <T> void register(Class<T> service, T provider, Plugin plugin, ServicePriority priority) {
        providers.add(new RegisteredServiceProvider<>(service, provider, priority, plugin));
    }

    @SuppressWarnings("unchecked")
    @Override public synchronized <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
        RegisteredServiceProvider<T> best = null;
        for (RegisteredServiceProvider<?> p : providers)
            if (p.getService() == service && (best == null || p.getPriority().ordinal() > best.getPriority().ordinal())) best = (RegisteredServiceProvider<T>) p;
        return best;
    }

    synchronized void unregisterAll(Plugin plugin) { providers.removeIf(p -> p.getPlugin() == plugin); }
}
