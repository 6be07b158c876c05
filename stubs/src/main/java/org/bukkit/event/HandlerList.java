// Stand-in of the Bukkit server API (not the real one): HandlerList (dispatch is done by the stand-in server).
package org.bukkit.event;

public class HandlerList {}
