// Stand-in server (not a real game server): plug-in registry and event dispatch by priority, with ignoreCancelled and logged handler errors.
package standin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventException;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.plugin.EventExecutor;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;

public class StandinPluginManager implements PluginManager {
    record Registration(Class<?> type, Listener listener, EventPriority priority, EventExecutor executor, Plugin plugin, boolean ignoreCancelled) {}

    private final StandinServer server;
    final Map<String, Plugin> plugins = new LinkedHashMap<>();
    private final List<Registration> registrations = new ArrayList<>();

    StandinPluginManager(StandinServer server) { this.server = server; }

    @Override public Plugin getPlugin(String name) { return plugins.get(name); }
    public Plugin[] getPlugins() { return plugins.values().toArray(new Plugin[0]); }
    public boolean isPluginEnabled(String name) { Plugin p = plugins.get(name); return p != null && p.isEnabled(); }
    void addPlugin(Plugin plugin) { plugins.put(plugin.getName(), plugin); }

    @Override public void registerEvents(Listener listener, Plugin plugin) {
        if (!plugin.isEnabled()) throw new IllegalStateException("Plugin attempted to register " + listener + " while not enabled");
        List<Method> methods = new ArrayList<>();
        for (Class<?> c = listener.getClass(); c != null && c != Object.class; c = c.getSuperclass())
            for (Method m : c.getDeclaredMethods()) if (m.isAnnotationPresent(EventHandler.class) && !m.isBridge() && !m.isSynthetic()) methods.add(m);
        // Handler methods are sorted by name, so within one priority they run alphabetically;
        // Bukkit gives no such fixed order for handlers found by reflection.
        methods.sort(Comparator.comparing(Method::getName));
        for (Method m : methods) {
            EventHandler h = m.getAnnotation(EventHandler.class);
            if (m.getParameterCount() != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0])) {
                server.getLogger().severe(plugin.getName() + " attempted to register an invalid EventHandler method signature \"" + m + "\" in " + listener.getClass());
                continue;
            }
            m.setAccessible(true);
            Class<?> type = m.getParameterTypes()[0];
            EventExecutor executor = (l, e) -> {
                if (!type.isInstance(e)) return;
                try { m.invoke(l, e); }
                catch (InvocationTargetException ex) { throw new EventException(ex.getCause()); }
                catch (Throwable t) { throw new EventException(t); }
            };
            synchronized (registrations) { registrations.add(new Registration(type, listener, h.priority(), executor, plugin, h.ignoreCancelled())); }
        }
    }

    @Override public void registerEvent(Class<? extends Event> event, Listener listener, EventPriority priority, EventExecutor executor, Plugin plugin, boolean ignoreCancelled) {
        if (!plugin.isEnabled()) throw new IllegalStateException("Plugin attempted to register " + event + " while not enabled");
        synchronized (registrations) { registrations.add(new Registration(event, listener, priority, executor, plugin, ignoreCancelled)); }
    }

    void unregister(Plugin plugin) { synchronized (registrations) { registrations.removeIf(r -> r.plugin() == plugin); } }

    /**
     * No check is made that the event is called on the thread its isAsynchronous flag calls for,
     * which Bukkit enforces by throwing IllegalStateException.
     */
    @Override public void callEvent(Event event) {
        List<Registration> handlers;
        synchronized (registrations) {
            // Every handler whose event type is a supertype of the event is called, and no
            // getHandlerList is needed, unlike Bukkit, which dispatches through the handler list
            // of the event class declaring that method.
            handlers = registrations.stream().filter(r -> r.type().isAssignableFrom(event.getClass()))
                    .sorted(Comparator.comparingInt(r -> r.priority().ordinal())).toList();
        }
        for (Registration r : handlers) {
            if (!r.plugin().isEnabled()) continue;
            if (r.ignoreCancelled() && event instanceof Cancellable c && c.isCancelled()) continue;
            try { r.executor().execute(r.listener(), event); }
            catch (Throwable t) {
                Throwable cause = t instanceof EventException && t.getCause() != null ? t.getCause() : t;
                server.getLogger().log(Level.SEVERE, "Could not pass event " + event.getEventName() + " to " + r.plugin().getName(), cause);
            }
        }
    }
}
