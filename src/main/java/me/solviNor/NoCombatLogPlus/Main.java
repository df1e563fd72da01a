/*
 * Plugin entry point: on enable it sets the nclp no-permission message, hooks up the commands and
 * the listener, then adds config defaults and writes them to the config file.
 */
package me.solviNor.NoCombatLogPlus;

import java.util.logging.Logger;

import org.bukkit.ChatColor;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin{

    public static Main plugin;
    public final Logger log = Logger.getLogger("Minecraft");

    public Main(){
        // Keeps the instance in a static field as soon as the server constructs the plugin.
        plugin = this;
    }

    public void onEnable(){
    	this.getServer().getPluginCommand("nocombatlogplus").setPermissionMessage(ChatColor.DARK_RED+"You do not have permission to use that command, if you belive that is an error please contact a server Administrator, Thankyou.");
    	registerCommands();
    	registerListeners();
    	setupConfig();
    	// copyDefaults lets saveConfig write any missing default keys to the file while keeping
    	// values already set there.
    	getConfig().options().copyDefaults(true);
    	saveConfig();
    }
    
    void registerCommands(){
    	this.getCommand("nocombatlogplus").setExecutor(new Commands(this));
    	this.getCommand("combat").setExecutor(new Commands(this));
    }
    
    void registerListeners(){
    	new Listeners(this);
    }
    void setupConfig(){
    	getConfig().addDefault("broadcast.enabled", false);
    	getConfig().addDefault("broadcast.message", "%player% &cHas Combat Logged!");
    	getConfig().addDefault("combat-cooldown", 20);
    }
}
