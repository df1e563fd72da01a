/*
 * Tags two players as in combat when one damages the other, directly or with an arrow, snowball,
 * egg or wither skull they shot. Each hit takes the same steps. If either player is in creative
 * mode, nothing happens. If either is already tagged, both tags and the timer are refreshed.
 * Otherwise both are tagged, warned and timed. scheduleExpiry and the timers map make sure only a
 * player's newest timer untags them. A tagged player who quits is killed and may be announced, and
 * a tagged player who dies is untagged.
 */
package me.solviNor.NoCombatLogPlus;

import java.util.ArrayList;
import java.util.HashMap;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Egg;
import org.bukkit.entity.Player;
import org.bukkit.entity.Snowball;
import org.bukkit.entity.WitherSkull;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class Listeners implements Listener {
    final Main plugin;
    
    public Listeners(Main instance) {
        plugin = instance;
        // Registering here means creating one instance is enough to start receiving the three
        // events below.
        plugin.getServer().getPluginManager().registerEvents(this,plugin);
    }
    
    /**
     * Shared with Commands. Each player is held at most once, because every add is either preceded
     * by a remove or happens only when neither player of the hit was in the list.
     */
    public static ArrayList<Player> incombat = new ArrayList<Player>();
    /** Each tagged player's newest expiry timer. */
    final HashMap<Player, Runnable> timers = new HashMap<Player, Runnable>();

    /**
     * Schedules the expiry timer of a tag or refresh. When it runs, task untags and tells both
     * players; a player who has a newer timer by then is left to it.
     */
    void scheduleExpiry(final Player damaged, final Player damager, final Runnable task, long delay){
    	Runnable timer = new Runnable(){
    		public void run(){
    			// Map.remove(key, value) deletes the entry only if the player still maps to this
    			// very timer, so it both tests whether this is the player's newest timer and
    			// clears it. Example: A hits B at tick 0 (timer T1 for A and B), then B hits C at
    			// tick 100 (T2 for B and C). With a 20 second cooldown, T1 runs at tick 400, finds
    			// only A still on it and untags A alone, and T2 untags B and C at tick 500.
    			boolean damagedCurrent = timers.remove(damaged, this);
    			boolean damagerCurrent = timers.remove(damager, this);
    			// When both are current, the caller's task untags and messages both. When neither
    			// is current, both have newer timers and nothing happens.
    			if(damagedCurrent && damagerCurrent){
    				task.run();
    			}else if(damagedCurrent || damagerCurrent){
    				Player current = damagedCurrent ? damaged : damager;
    				incombat.remove(current);
    				current.sendMessage(ChatColor.BLACK + "[" + ChatColor.GOLD + "NoCombatLogPlus" + ChatColor.BLACK + "] " + ChatColor.RED + "You may now log out");
    			}
    		}
    	};
    	// Writing both entries replaces any older timer each player had, which is what makes that
    	// older timer find itself stale when it fires.
    	timers.put(damaged, timer);
    	timers.put(damager, timer);
    	// The timer runs on the main server thread after delay ticks.
    	Bukkit.getScheduler().scheduleSyncDelayedTask(plugin, timer, delay);
    }
    /**
     * The five blocks below differ only in how the attacker is found: for a projectile it is the
     * shooter, for a direct hit the damager itself. A damager matches at most one of the types, so
     * at most one block runs. Hits on non-players, hits from shooters that are not players and
     * other projectile types are ignored. The event is never cancelled, so the damage still
     * applies.
     */
    @EventHandler
    public void onPlayerCombat(EntityDamageByEntityEvent event) {
    	if(event.getDamager() instanceof Egg){
    		Egg egg = (Egg) event.getDamager();
    		if(egg.getShooter() instanceof Player && event.getEntity() instanceof Player) {
    			final Player shooter = (Player) egg.getShooter();
    			final Player shot = (Player) event.getEntity();
    			// A creative-mode player on either side stops the hit from tagging or refreshing
    			// anyone.
    			if(shooter.getGameMode() == GameMode.CREATIVE) {
    				return;
    			}
    			if(shot.getGameMode() == GameMode.CREATIVE) {
    				return;
    			}
    			
    			// If either was already tagged, both are removed and re-added so each appears
    			// once, and a fresh timer is scheduled with no new message. The older timer then
    			// finds itself replaced for these two players.
    			if(incombat.contains(shot) || incombat.contains(shooter)){
    				incombat.remove(shot);
    				incombat.remove(shooter);
    				incombat.add(shot);
    				incombat.add(shooter);
    				// The task runs only if this stays the newest timer for both players. With the
    				// default combat-cooldown of 20 the delay is 20 * 20 = 400 ticks, and the
    				// value is read from the config on every hit.
    				scheduleExpiry(shot, shooter, new Runnable(){
    					public void run(){
    						
    						incombat.remove(shooter);
    						incombat.remove(shot);
    						shot.sendMessage(ChatColor.BLACK + "[" + ChatColor.GOLD + "NoCombatLogPlus" + ChatColor.BLACK + "] " + ChatColor.RED + "You may now log out");
                			shooter.sendMessage(ChatColor.BLACK + "[" + ChatColor.GOLD + "NoCombatLogPlus" + ChatColor.BLACK + "] " + ChatColor.RED + "You may now log out");
    					}
    				}, 20 * plugin.getConfig().getInt("combat-cooldown"));
    			}
    			
    			
    			// After the refresh branch both players are in the list, so this returns; the else
    			// branch is reached only when neither was tagged before the hit.
    			if(incombat.contains(shot) && incombat.contains(shooter)){
    						return;
    			}else {
    				if(shooter.getGameMode() == GameMode.CREATIVE) {
        				return;
        			}
        			if(shot.getGameMode() == GameMode.CREATIVE) {
        				return;
        			}
    				incombat.add(shot);
    				incombat.add(shooter);
    				// Only a first tag sends the warning; refreshes stay silent.
    				sendInCombatMessage(shot,shooter);
					scheduleExpiry(shot, shooter, new Runnable(){
						public void run(){
							incombat.remove(shot);
							incombat.remove(shooter);
							shot.sendMessage(ChatColor.BLACK + "[" + ChatColor.GOLD + "NoCombatLogPlus" + ChatColor.BLACK + "] " + ChatColor.RED + "You may now log out");
		        			shooter.sendMessage(ChatColor.BLACK + "[" + ChatColor.GOLD + "NoCombatLogPlus" + ChatColor.BLACK + "] " + ChatColor.RED + "You may now log out");
						}
		        	}, 20 * plugin.getConfig().getInt("combat-cooldown"));
    			}
    		}
    	}
    	// Same steps as the egg block, with the wither skull's shooter as the attacker.
    	if(event.getDamager() instanceof WitherSkull) {
    		WitherSkull witherskull = (WitherSkull) event.getDamager();
    		if(witherskull.getShooter() instanceof Player && event.getEntity() instanceof Player) {
    			final Player shooter = (Player) witherskull.getShooter();
    			final Player shot = (Player) event.getEntity();
    			if(shooter.getGameMode() == GameMode.CREATIVE) {
    				return;
    			}
    			if(shot.getGameMode() == GameMode.CREATIVE) {
    				return;
    			}
    			
    			if(incombat.contains(shot) || incombat.contains(shooter)){
    				incombat.remove(shot);
    				incombat.remove(shooter);
    				incombat.add(shot);
    				incombat.add(shooter);
    				scheduleExpiry(shot, shooter, new Runnable(){
    					public void run(){
    						
    						incombat.remove(shooter);
    						incombat.remove(shot);
    						shot.sendMessage(ChatColor.BLACK + "[" + ChatColor.GOLD + "NoCombatLogPlus" + ChatColor.BLACK + "] " + ChatColor.RED + "You may now log out");
                			shooter.sendMessage(ChatColor.BLACK + "[" + ChatColor.GOLD + "NoCombatLogPlus" + ChatColor.BLACK + "] " + ChatColor.RED + "You may now log out");
    					}
    				}, 20 * plugin.getConfig().getInt("combat-cooldown"));
    			}
    			
    			
    			if(incombat.contains(shot) && incombat.contains(shooter)){
    						return;
    			}else {
    				if(shooter.getGameMode() == GameMode.CREATIVE) {
        				return;
        			}
        			if(shot.getGameMode() == GameMode.CREATIVE) {
        				return;
        			}
    				incombat.add(shot);
    				incombat.add(shooter);
    				sendInCombatMessage(shot,shooter);
					scheduleExpiry(shot, shooter, new Runnable(){
						public void run(){
							incombat.remove(shot);
							incombat.remove(shooter);
							shot.sendMessage(ChatColor.BLACK + "[" + ChatColor.GOLD + "NoCombatLogPlus" + ChatColor.BLACK + "] " + ChatColor.RED + "You may now log out");
		        			shooter.sendMessage(ChatColor.BLACK + "[" + ChatColor.GOLD + "NoCombatLogPlus" + ChatColor.BLACK + "] " + ChatColor.RED + "You may now log out");
						}
		        	}, 20 * plugin.getConfig().getInt("combat-cooldown"));
    			}
    		}
    		
    		
    	}
    	// Same steps again, for a snowball's shooter.
    	if(event.getDamager() instanceof Snowball){
    		Snowball snowball = (Snowball) event.getDamager();
    		if(snowball.getShooter() instanceof Player && event.getEntity() instanceof Player) {
    			final Player shooter = (Player) snowball.getShooter();
    			final Player shot = (Player) event.getEntity();
    			if(shooter.getGameMode() == GameMode.CREATIVE) {
    				return;
    			}
    			if(shot.getGameMode() == GameMode.CREATIVE) {
    				return;
    			}
    			
    			if(incombat.contains(shot) || incombat.contains(shooter)){
    				incombat.remove(shot);
    				incombat.remove(shooter);
    				incombat.add(shot);
    				incombat.add(shooter);
    				scheduleExpiry(shot, shooter, new Runnable(){
    					public void run(){
    						
    						incombat.remove(shooter);
    						incombat.remove(shot);
    						shot.sendMessage(ChatColor.BLACK + "[" + ChatColor.GOLD + "NoCombatLogPlus" + ChatColor.BLACK + "] " + ChatColor.RED + "You may now log out");
                			shooter.sendMessage(ChatColor.BLACK + "[" + ChatColor.GOLD + "NoCombatLogPlus" + ChatColor.BLACK + "] " + ChatColor.RED + "You may now log out");
    					}
    				}, 20 * plugin.getConfig().getInt("combat-cooldown"));
    			}
    			
    			
    			if(incombat.contains(shot) && incombat.contains(shooter)){
    						return;
    			}else {
    				if(shooter.getGameMode() == GameMode.CREATIVE) {
        				return;
        			}
        			if(shot.getGameMode() == GameMode.CREATIVE) {
        				return;
        			}
    				incombat.add(shot);
    				incombat.add(shooter);
    				sendInCombatMessage(shot,shooter);
					scheduleExpiry(shot, shooter, new Runnable(){
						public void run(){
							incombat.remove(shot);
							incombat.remove(shooter);
							shot.sendMessage(ChatColor.BLACK + "[" + ChatColor.GOLD + "NoCombatLogPlus" + ChatColor.BLACK + "] " + ChatColor.RED + "You may now log out");
		        			shooter.sendMessage(ChatColor.BLACK + "[" + ChatColor.GOLD + "NoCombatLogPlus" + ChatColor.BLACK + "] " + ChatColor.RED + "You may now log out");
						}
		        	}, 20 * plugin.getConfig().getInt("combat-cooldown"));
    			}
    		}}
    	// Same steps for an arrow; an arrow whose shooter is not a player fails the check and is
    	// skipped.
    	if(event.getDamager() instanceof Arrow){
    		Arrow arrow = (Arrow) event.getDamager();
    		if(arrow.getShooter() instanceof Player && event.getEntity() instanceof Player) {
    			final Player shooter = (Player) arrow.getShooter();
    			final Player shot = (Player) event.getEntity();
    			if(shooter.getGameMode() == GameMode.CREATIVE) {
    				return;
    			}
    			if(shot.getGameMode() == GameMode.CREATIVE) {
    				return;
    			}
    			
    			if(incombat.contains(shot) || incombat.contains(shooter)){
    				incombat.remove(shot);
    				incombat.remove(shooter);
    				incombat.add(shot);
    				incombat.add(shooter);
    				scheduleExpiry(shot, shooter, new Runnable(){
    					public void run(){
    						
    						incombat.remove(shooter);
    						incombat.remove(shot);
    						shot.sendMessage(ChatColor.BLACK + "[" + ChatColor.GOLD + "NoCombatLogPlus" + ChatColor.BLACK + "] " + ChatColor.RED + "You may now log out");
                			shooter.sendMessage(ChatColor.BLACK + "[" + ChatColor.GOLD + "NoCombatLogPlus" + ChatColor.BLACK + "] " + ChatColor.RED + "You may now log out");
    					}
    				}, 20 * plugin.getConfig().getInt("combat-cooldown"));
    			}
    			
    			
    			if(incombat.contains(shot) && incombat.contains(shooter)){
    						return;
    			}else {
    				if(shooter.getGameMode() == GameMode.CREATIVE) {
        				return;
        			}
        			if(shot.getGameMode() == GameMode.CREATIVE) {
        				return;
        			}
    				incombat.add(shot);
    				incombat.add(shooter);
    				sendInCombatMessage(shot,shooter);
					scheduleExpiry(shot, shooter, new Runnable(){
						public void run(){
							incombat.remove(shot);
							incombat.remove(shooter);
							shot.sendMessage(ChatColor.BLACK + "[" + ChatColor.GOLD + "NoCombatLogPlus" + ChatColor.BLACK + "] " + ChatColor.RED + "You may now log out");
		        			shooter.sendMessage(ChatColor.BLACK + "[" + ChatColor.GOLD + "NoCombatLogPlus" + ChatColor.BLACK + "] " + ChatColor.RED + "You may now log out");
						}
		        	}, 20 * plugin.getConfig().getInt("combat-cooldown"));
    			}
    		}}
    	//players
        if (event.getDamager() instanceof Player && event.getEntity() instanceof Player) {
            // For a direct hit the damaging entity is itself the attacker, and the steps match the
            // projectile blocks with damager in place of shooter.
            final Player damager = (Player) event.getDamager();
            final Player damaged = (Player) event.getEntity();
            if(damager.getGameMode() == GameMode.CREATIVE) {
            	return;
            }
            if(damaged.getGameMode() == GameMode.CREATIVE) {
            	return;
            }
            
            if(incombat.contains(damaged) || incombat.contains(damager)){
            	incombat.remove(damaged);
            	incombat.remove(damager);
            	incombat.add(damaged);
            	incombat.add(damager);
            	scheduleExpiry(damaged, damager, new Runnable(){
            		public void run(){
            			
            			incombat.remove(damaged);
                		incombat.remove(damager);
                		damaged.sendMessage(ChatColor.BLACK + "[" + ChatColor.GOLD + "NoCombatLogPlus" + ChatColor.BLACK + "] " + ChatColor.RED + "You may now log out");
            			damager.sendMessage(ChatColor.BLACK + "[" + ChatColor.GOLD + "NoCombatLogPlus" + ChatColor.BLACK + "] " + ChatColor.RED + "You may now log out");
            		}
            	}, 20 * plugin.getConfig().getInt("combat-cooldown"));
            }
            
            
            if(incombat.contains(damaged) && incombat.contains(damager)){
            			return;
            }else {
            	if(damager.getGameMode() == GameMode.CREATIVE) {
            		return;
                }
                if(damaged.getGameMode() == GameMode.CREATIVE) {
                	return;
                }
            	incombat.add(damaged);
            	incombat.add(damager);
            	sendInCombatMessage(damaged,damager);
            	scheduleExpiry(damaged, damager, new Runnable(){
                	public void run(){
                		incombat.remove(damaged);
                		incombat.remove(damager);
                		damaged.sendMessage(ChatColor.BLACK + "[" + ChatColor.GOLD + "NoCombatLogPlus" + ChatColor.BLACK + "] " + ChatColor.RED + "You may now log out");
            			damager.sendMessage(ChatColor.BLACK + "[" + ChatColor.GOLD + "NoCombatLogPlus" + ChatColor.BLACK + "] " + ChatColor.RED + "You may now log out");
            		}
        		}, 20 * plugin.getConfig().getInt("combat-cooldown"));
            }
        }
    }
    @EventHandler
    public void onPlayerDie(PlayerDeathEvent event){
    	// Only the dead player is untagged; the opponent keeps the tag until their timer fires.
    	if(incombat.contains(event.getEntity())){
    		incombat.remove(event.getEntity());
    		event.getEntity().sendMessage(ChatColor.BLACK + "[" + ChatColor.GOLD + "NoCombatLogPlus" + ChatColor.BLACK + "] " + ChatColor.RED + "You may now log out");
    	}
    }
    @EventHandler
    public void onPlayerLeave(PlayerQuitEvent event) {
    	if(incombat.contains(event.getPlayer()))
        {
            // Setting health to zero kills the quitting player before the tag is dropped.
            event.getPlayer().setHealth(0);
            incombat.remove(event.getPlayer());
            // broadcast.enabled defaults to false, so by default the kill happens with no
            // announcement.
            if (!plugin.getConfig().getBoolean("broadcast.enabled")){
            	return;
            }
            if (plugin.getConfig().getBoolean("broadcast.enabled")){
            	String displayName = event.getPlayer().getDisplayName();
                if (displayName.equals(event.getPlayer().getName())){
                	 // Both branches end up putting the display name in for %player%, since this
                	 // one runs only when it equals the account name. replaceAll then turns each &
                	 // into the section sign, so the default &c shows the rest of the text in red.
                	 Bukkit.broadcastMessage(ChatColor.BLACK + "[" + ChatColor.GOLD + "NoCombatLogPlus" + ChatColor.BLACK + "] " + ChatColor.RESET + ((String) plugin.getConfig().get("broadcast.message")).replace("%player%", event.getPlayer().getName()).replaceAll("&", "§"));
                }else {
                	Bukkit.broadcastMessage(ChatColor.BLACK + "[" + ChatColor.GOLD + "NoCombatLogPlus" + ChatColor.BLACK + "] " + ChatColor.RESET + ((String) plugin.getConfig().get("broadcast.message")).replace("%player%", displayName).replaceAll("&", "§"));
                }
            	
            }
            
        }
    }
    /**
     * Shows the cooldown in seconds as the config holds it now; the timer for the same hit waits
     * that value times 20 ticks.
     */
    void sendInCombatMessage(Player damaged, Player damager){
    	damaged.sendMessage(ChatColor.BLACK + "[" + ChatColor.GOLD + "NoCombatLogPlus" + ChatColor.BLACK + "] " + ChatColor.RED + "You are now in combat! Please wait " + plugin.getConfig().getInt("combat-cooldown") +" seconds to log out.");
    	damager.sendMessage(ChatColor.BLACK + "[" + ChatColor.GOLD + "NoCombatLogPlus" + ChatColor.BLACK + "] " + ChatColor.RED + "You are now in combat! Please wait " + plugin.getConfig().getInt("combat-cooldown") +" seconds to log out.");
    }
}
