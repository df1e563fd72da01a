// Start of the stand-in server (stubs/), not a real one: loads the plugin, then runs console lines from standard input.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Proxy;
import java.util.Map;

import org.bukkit.GameMode;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Egg;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Snowball;
import org.bukkit.entity.WitherSkull;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.projectiles.ProjectileSource;

public class Start {
    private static final Map<String, Class<?>> PROJECTILES =
            Map.of("arrow", Arrow.class, "egg", Egg.class, "snowball", Snowball.class, "witherskull", WitherSkull.class);

    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(new File("plugins"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop");) {
            try {
                run(server, line);
            } catch (RuntimeException e) {
                System.out.println(e);
            }
        }
    }

    /** Runs one console line. */
    public static void run(StandInServer server, String line) {
        String[] words = line.trim().split("\\s+", 3);
        switch (words[0]) {
            case "join" -> server.players.put(words[1], new StandInPlayer(server, words[1]));
            case "op" -> player(server, words[1]).op = true;
            case "gamemode" -> player(server, words[2]).gameMode = GameMode.valueOf(words[1].toUpperCase());
            case "nick" -> player(server, words[1]).displayName = words[2];
            case "cmd" -> server.dispatch(player(server, words[1]), words[2]);
            case "hit" -> server.fire(new EntityDamageByEntityEvent(player(server, words[1]), player(server, words[2])));
            case "shoot" -> {
                String[] rest = words[2].split("\\s+");
                ProjectileSource shooter = server.players.get(words[1]);
                ProjectileSource source = shooter != null ? shooter : new ProjectileSource() {
                };
                Object projectile = Proxy.newProxyInstance(Start.class.getClassLoader(),
                        new Class<?>[] {PROJECTILES.get(rest[1])}, (proxy, method, arguments) -> source);
                server.fire(new EntityDamageByEntityEvent((Entity) projectile, player(server, rest[0])));
            }
            case "die" -> player(server, words[1]).setHealth(0);
            case "quit" -> {
                server.fire(new PlayerQuitEvent(player(server, words[1])));
                server.players.remove(words[1]);
            }
            case "wait" -> server.advance(Math.round(Double.parseDouble(words[1]) * 20));
            default -> server.dispatch(server.console, line);
        }
    }

    private static StandInPlayer player(StandInServer server, String name) {
        StandInPlayer player = server.players.get(name);
        if (player == null) {
            throw new IllegalArgumentException("No player " + name + " is online");
        }
        return player;
    }
}
