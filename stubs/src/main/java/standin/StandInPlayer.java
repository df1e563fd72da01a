// Stand-in for a player on a Bukkit server (stubs/), not a real one.
package standin;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.GameMode;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.PlayerDeathEvent;

public class StandInPlayer implements Player {
    /** Every message the player got, oldest first. */
    public final List<String> messages = new ArrayList<>();
    private final StandInServer server;
    private final String name;
    String displayName;
    GameMode gameMode = GameMode.SURVIVAL;
    /** An operator has every permission; anyone else has none. */
    boolean op;

    StandInPlayer(StandInServer server, String name) {
        this.server = server;
        this.name = name;
        displayName = name;
    }

    public void sendMessage(String message) {
        messages.add(message);
        System.out.println("[" + name + "] " + message);
    }

    public boolean hasPermission(String permission) {
        return op;
    }

    public GameMode getGameMode() {
        return gameMode;
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return displayName;
    }

    /** Health 0 kills the player. */
    public void setHealth(double health) {
        if (health <= 0) {
            server.fire(new PlayerDeathEvent(this));
        }
    }
}
