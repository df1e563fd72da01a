// Stand-in for the Bukkit API (stubs/), not the real one.
package org.bukkit.command;

public abstract class Command {
    /** The permission a sender needs, or null for none. */
    protected final String permission;
    protected String permissionMessage;

    protected Command(String permission) {
        this.permission = permission;
    }

    public Command setPermissionMessage(String permissionMessage) {
        this.permissionMessage = permissionMessage;
        return this;
    }
}
