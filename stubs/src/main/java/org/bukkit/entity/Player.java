// Stand-in for the Bukkit API (stubs/), not the real one.
package org.bukkit.entity;

import org.bukkit.GameMode;
import org.bukkit.command.CommandSender;
import org.bukkit.projectiles.ProjectileSource;

public interface Player extends Entity, CommandSender, ProjectileSource {
    GameMode getGameMode();

    String getName();

    String getDisplayName();

    void setHealth(double health);
}
