// Stand-in server (not the real one): in-memory PersistentDataContainer holding primitive values by key.
package standin.item;

import java.util.*;
import org.bukkit.NamespacedKey;
import org.bukkit.persistence.PersistentDataAdapterContext;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

public class DataContainer implements PersistentDataContainer {
    private final Map<NamespacedKey, Object> values = new LinkedHashMap<>();
    private static final PersistentDataAdapterContext CONTEXT = DataContainer::new;

    public DataContainer() {}

    public DataContainer copy() {
        DataContainer c = new DataContainer();
        values.forEach((k, v) -> c.values.put(k, v instanceof DataContainer d ? d.copy() : v));
        return c;
    }

    @Override public <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value) {
        Objects.requireNonNull(key, "key");
        Objects.requireNonNull(type, "type");
        Objects.requireNonNull(value, "value");
        values.put(key, type.toPrimitive(value, CONTEXT));
    }

    @Override public <P, C> boolean has(NamespacedKey key, PersistentDataType<P, C> type) {
        Object v = values.get(key);
        return v != null && type.getPrimitiveType().isInstance(v);
    }

    @Override public boolean has(NamespacedKey key) { return values.containsKey(key); }

    @Override public <P, C> C get(NamespacedKey key, PersistentDataType<P, C> type) {
        Object v = values.get(key);
        if (v == null) return null;
        if (!type.getPrimitiveType().isInstance(v))
            throw new IllegalArgumentException("The found tag instance (" + v.getClass().getSimpleName()
                    + ") cannot store " + type.getPrimitiveType().getSimpleName());
        return type.fromPrimitive(type.getPrimitiveType().cast(v), CONTEXT);
    }

    @Override public <P, C> C getOrDefault(NamespacedKey key, PersistentDataType<P, C> type, C defaultValue) {
        C v = has(key, type) ? get(key, type) : null;
        return v != null ? v : defaultValue;
    }

    @Override public Set<NamespacedKey> getKeys() { return new LinkedHashSet<>(values.keySet()); }
    @Override public void remove(NamespacedKey key) { values.remove(key); }
    @Override public boolean isEmpty() { return values.isEmpty(); }

    @Override public PersistentDataAdapterContext getAdapterContext() { return CONTEXT; }

    /**
     * Map equality compares array values such as byte arrays by identity, so equal contents in
     * separate arrays differ here, whereas the real container compares the stored tags by their
     * contents.
     */
    @Override public boolean equals(Object o) { return o instanceof DataContainer d && values.equals(d.values); }
    @Override public int hashCode() { return values.hashCode(); }

    @Override public String toString() {
        StringJoiner j = new StringJoiner(", ", "{", "}");
        values.forEach((k, v) -> j.add(k + "=" + v));
        return j.toString();
    }
}
