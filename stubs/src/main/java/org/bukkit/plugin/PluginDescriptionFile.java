// Stand-in of the Bukkit server API (not the real one): PluginDescriptionFile, read from plugin.yml with SnakeYAML.
package org.bukkit.plugin;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.*;
import org.bukkit.permissions.Permission;
import org.bukkit.permissions.PermissionDefault;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

public final class PluginDescriptionFile {
    private final String name, main, version, description;
    private final Map<String, Map<String, Object>> commands = new LinkedHashMap<>();
    private final List<Permission> permissions = new ArrayList<>();

    public PluginDescriptionFile(InputStream stream) throws InvalidDescriptionException {
        Object loaded;
        try {
            loaded = new Yaml(new SafeConstructor(new LoaderOptions())).load(new InputStreamReader(stream, StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            throw new InvalidDescriptionException(e, "plugin.yml is not valid YAML");
        }
        if (!(loaded instanceof Map<?, ?> map)) throw new InvalidDescriptionException("plugin.yml is not a map");
        for (String k : List.of("name", "version", "main"))
            if (map.get(k) == null) throw new InvalidDescriptionException(k + " is not defined");
        // This stub accepts any name, while Bukkit rejects names with characters other than
        // letters, digits, spaces, underscores, dots and hyphens.
        name = map.get("name").toString().replace(' ', '_');
        version = map.get("version").toString();
        // A main class inside the org.bukkit package passes here, while Bukkit throws
        // InvalidDescriptionException for it.
        main = map.get("main").toString();
        description = map.get("description") == null ? null : map.get("description").toString();
        if (map.get("commands") instanceof Map<?, ?> cmds) cmds.forEach((k, v) -> {
            Map<String, Object> cmd = new LinkedHashMap<>();
            if (v instanceof Map<?, ?> m) m.forEach((a, b) -> cmd.put(a.toString(), b));
            commands.put(k.toString(), cmd);
        });
        PermissionDefault fallback = map.get("default-permission") == null ? PermissionDefault.OP
                : PermissionDefault.getByName(map.get("default-permission").toString());
        if (fallback == null) throw new InvalidDescriptionException("default-permission is invalid");
        if (map.get("permissions") instanceof Map<?, ?> perms) for (Map.Entry<?, ?> e : perms.entrySet()) {
            Map<?, ?> m = e.getValue() instanceof Map<?, ?> x ? x : Map.of();
            PermissionDefault def = m.get("default") == null ? fallback : PermissionDefault.getByName(m.get("default").toString());
            if (def == null) throw new InvalidDescriptionException("'default' key of permission " + e.getKey() + " is invalid");
            permissions.add(new Permission(e.getKey().toString(), m.get("description") == null ? null : m.get("description").toString(), def));
        }
    }

    public PluginDescriptionFile(String pluginName, String pluginVersion, String mainClass) {
        name = pluginName.replace(' ', '_'); version = pluginVersion; main = mainClass; description = null;
    }

    public String getName() { return name; }
    public String getVersion() { return version; }
    public String getMain() { return main; }
    public String getDescription() { return description; }
    /**
     * This stub returns the live, mutable map, while Bukkit's commands map is immutable.
     */
    public Map<String, Map<String, Object>> getCommands() { return commands; }
    public List<Permission> getPermissions() { return permissions; }
    public String getFullName() { return name + " v" + version; }
}
