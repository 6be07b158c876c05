// Stand-in of the Bukkit server API (not the real one): PluginIdentifiableCommand.
package org.bukkit.command;

import org.bukkit.plugin.Plugin;

public interface PluginIdentifiableCommand {
    Plugin getPlugin();
}
