// Stand-in for the Bukkit API (stubs/), not the real one.
package org.bukkit.command;

public class PluginCommand extends Command {
    private CommandExecutor executor;

    public PluginCommand(String permission) {
        super(permission);
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    /** Runs the executor, unless the sender lacks the permission: then the sender gets the permission message. */
    public boolean execute(CommandSender sender, String label, String[] args) {
        if (permission != null && !sender.hasPermission(permission)) {
            sender.sendMessage(permissionMessage);
            return true;
        }
        return executor.onCommand(sender, this, label, args);
    }
}
