// Stand-in for the Bukkit API (stubs/), not the real one.
package org.bukkit;

public enum ChatColor {
    BLACK('0'), GOLD('6'), RED('c'), GREEN('a'), DARK_RED('4'), BOLD('l'), RESET('r');

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }
}
