/*
 * Runs two plugin commands through one executor: nclp shows the version and a help hint, nclp help
 * names the reload option, nclp reload or rl re-reads the config, and any other single argument
 * gets a hint back. The combat command lets a player check whether they are tagged by reading the
 * static incombat list that Listeners fills. Senders without nclp.command, or nclp calls with two
 * or more arguments, get no reply.
 */
package me.solviNor.NoCombatLogPlus;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class Commands implements CommandExecutor {
	final Main plugin;
    public Commands(Main instance) {
        plugin = instance;
    }
    
    /**
     * Runs for both registered commands; label is the command as typed, less any plugin prefix
     * such as nocombatlogplus:, so both the name and the nclp alias are matched. Every path returns
     * true, so Bukkit never prints the command's usage text.
     */
    public boolean onCommand(CommandSender sender, Command command, String label,
            String[] args) {
    	// indexOf gives -1 when there is no colon, so substring(0) keeps the whole label;
    	// nocombatlogplus:nclp becomes nclp.
    	label = label.substring(label.indexOf(':') + 1);
    	if (label.equalsIgnoreCase("nocombatlogplus") || label.equalsIgnoreCase("nclp")) {
    		if (sender.hasPermission("nclp.command")) {
    			if (args.length == 0) {
    				sender.sendMessage(ChatColor.GREEN + "" + ChatColor.BOLD + "NoCombatLogPlus v1.3");
        			sender.sendMessage(ChatColor.GOLD + "</nclp help> For the help commands");
        			return true;
    			}else if (args.length == 1) {
    				if ("help".equalsIgnoreCase(args[0])) {
    					sender.sendMessage(ChatColor.GOLD + "</nclp reload or </nclp rl> Reloads the config!");
            			return true;
    				}
    				else if ("reload".equalsIgnoreCase(args[0]) || "rl".equalsIgnoreCase(args[0]) ) {
    					sender.sendMessage(ChatColor.GREEN + "Sucessfuly reload the config!");
    					// Only the config is re-read; Listeners looks up combat-cooldown and the
    					// broadcast keys on every event, so later hits and quits use the new
    					// values.
    					plugin.reloadConfig();
            			return true;
    				}else {
    					sender.sendMessage(ChatColor.GREEN + "Looking for help? Try </nclp help>!");
    					return true;
    				}
    			}
    		}
    	}
    	if(label.equalsIgnoreCase("combat")){
            if (!(sender instanceof Player)) {
            	sender.sendMessage(ChatColor.BLACK + "[" + ChatColor.GOLD + "NoCombatLogPlus" + ChatColor.BLACK + "] " + ChatColor.RED + "Only players can be in combat.");
            	return true;
            }
            Player p = (Player) sender;
            if(args.length == 0){
            	
            	// Checks the same list that Listeners adds tags to and removes them from.
            	if(Listeners.incombat.contains(p)) {
                	p.sendMessage(ChatColor.BLACK + "[" + ChatColor.GOLD + "NoCombatLogPlus" + ChatColor.BLACK + "] " + ChatColor.RED + "You are in combat.");
                	return true;
                }else{
                	p.sendMessage(ChatColor.BLACK + "[" + ChatColor.GOLD + "NoCombatLogPlus" + ChatColor.BLACK + "] " + ChatColor.RED + "You are not in combat.");
                	return true;
                }
        	}
       }
       return true;
    	
    }
}
