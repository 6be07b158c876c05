// Stand-in of the Bukkit server API (not the real one): TabExecutor.
package org.bukkit.command;

public interface TabExecutor extends TabCompleter, CommandExecutor {}
