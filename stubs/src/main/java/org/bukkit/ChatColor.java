// Stand-in for Bukkit's ChatColor: § colour codes.
package org.bukkit;

public enum ChatColor {
    AQUA('b'), GREEN('a');

    private final char code;

    ChatColor(char code) { this.code = code; }

    @Override
    public String toString() { return "§" + code; }

    public static String stripColor(String text) { return text.replaceAll("(?i)§[0-9a-fk-orx]", ""); }

    public static String translateAlternateColorCodes(char alt, String text) {
        // Keeps the code letter's case, so &A becomes §A, unlike Bukkit, which lowercases it to
        // §a.
        return text.replaceAll("(?i)\\Q" + alt + "\\E([0-9a-fk-orx])", "§$1");
    }
}
