// Stand-in of the Bukkit server API (not the real one): InvalidDescriptionException.
package org.bukkit.plugin;

public class InvalidDescriptionException extends Exception {
    public InvalidDescriptionException(Throwable cause, String message) { super(message, cause); }
    public InvalidDescriptionException(String message) { super(message); }
}
