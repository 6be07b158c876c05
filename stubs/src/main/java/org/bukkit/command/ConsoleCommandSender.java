// Stand-in of the Bukkit server API (not the real one): ConsoleCommandSender.
package org.bukkit.command;

public interface ConsoleCommandSender extends CommandSender {}
