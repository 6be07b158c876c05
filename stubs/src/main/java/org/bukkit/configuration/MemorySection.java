// Stand-in of the Bukkit server API (not the real one): MemorySection, a map-backed ConfigurationSection.
package org.bukkit.configuration;

import java.util.*;

public class MemorySection implements ConfigurationSection {
    protected final Map<String, Object> map = new LinkedHashMap<>();

    /**
     * Unlike Bukkit, whose no-argument MemorySection constructor throws IllegalStateException
     * unless the object is a Configuration, this one has no check and also builds every nested
     * section (see createSection), so sections here keep no parent, root or path.
     */
    protected MemorySection() {}

    @Override public Set<String> getKeys(boolean deep) {
        Set<String> out = new LinkedHashSet<>();
        for (Map.Entry<String, Object> e : map.entrySet()) {
            out.add(e.getKey());
            if (deep && e.getValue() instanceof ConfigurationSection s) for (String k : s.getKeys(true)) out.add(e.getKey() + "." + k);
        }
        return out;
    }

    @Override public boolean contains(String path) { return get(path, null) != null; }
    @Override public boolean isSet(String path) { return get(path, null) != null; }
    @Override public Object get(String path) { return get(path, null); }

    @Override public Object get(String path, Object def) {
        if (path == null) throw new IllegalArgumentException("Path cannot be null");
        if (path.isEmpty()) return this;
        int dot = path.indexOf('.');
        if (dot < 0) { Object v = map.get(path); return v == null ? def : v; }
        return map.get(path.substring(0, dot)) instanceof ConfigurationSection s ? s.get(path.substring(dot + 1), def) : def;
    }

    // Setting null removes the key, as in the real API.
    @Override public void set(String path, Object value) {
        if (path == null || path.isEmpty()) throw new IllegalArgumentException("Cannot set to an empty path");
        int dot = path.indexOf('.');
        if (dot < 0) { if (value == null) map.remove(path); else map.put(path, value); return; }
        String node = path.substring(0, dot);
        ConfigurationSection sub = getConfigurationSection(node);
        if (sub == null) { if (value == null) return; sub = createSection(node); }
        sub.set(path.substring(dot + 1), value);
    }

    @Override public ConfigurationSection createSection(String path) {
        if (path == null || path.isEmpty()) throw new IllegalArgumentException("Cannot create section at empty path");
        int dot = path.indexOf('.');
        if (dot < 0) { MemorySection s = new MemorySection(); map.put(path, s); return s; }
        String node = path.substring(0, dot);
        ConfigurationSection sub = getConfigurationSection(node);
        return (sub == null ? createSection(node) : sub).createSection(path.substring(dot + 1));
    }

    // Nested maps become sections (used when loading).
    public ConfigurationSection createSection(String path, Map<?, ?> values) {
        ConfigurationSection section = createSection(path);
        for (Map.Entry<?, ?> e : values.entrySet()) {
            String key = String.valueOf(e.getKey());
            if (e.getValue() instanceof Map<?, ?> m) ((MemorySection) section).createSection(key, m);
            else section.set(key, e.getValue());
        }
        return section;
    }

    @Override public String getString(String path) { return getString(path, null); }
    @Override public String getString(String path, String def) { Object v = get(path, def); return v != null ? v.toString() : def; }
    @Override public int getInt(String path) { return getInt(path, 0); }
    @Override public int getInt(String path, int def) { return get(path, def) instanceof Number n ? n.intValue() : def; }
    @Override public boolean getBoolean(String path) { return getBoolean(path, false); }
    @Override public boolean getBoolean(String path, boolean def) { return get(path, def) instanceof Boolean b ? b : def; }
    @Override public double getDouble(String path) { return getDouble(path, 0); }
    @Override public double getDouble(String path, double def) { return get(path, def) instanceof Number n ? n.doubleValue() : def; }
    @Override public long getLong(String path) { return getLong(path, 0); }
    @Override public long getLong(String path, long def) { return get(path, def) instanceof Number n ? n.longValue() : def; }
    @Override public List<?> getList(String path) { return get(path) instanceof List<?> l ? l : null; }

    @Override public List<String> getStringList(String path) {
        List<String> out = new ArrayList<>();
        List<?> list = getList(path);
        if (list != null) for (Object o : list)
            if (o instanceof String || o instanceof Number || o instanceof Boolean || o instanceof Character) out.add(String.valueOf(o));
        return out;
    }

    @Override public ConfigurationSection getConfigurationSection(String path) { return get(path, null) instanceof ConfigurationSection s ? s : null; }
    @Override public boolean isConfigurationSection(String path) { return get(path) instanceof ConfigurationSection; }
    /**
     * Prints the class name and the top-level keys, such as MemorySection[a, b]; Bukkit's toString
     * prints the section's path and root class instead.
     */
    @Override public String toString() { return getClass().getSimpleName() + map.keySet(); }
}
