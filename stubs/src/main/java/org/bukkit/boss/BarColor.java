// Stand-in for Bukkit's BarColor: the colour used.
package org.bukkit.boss;

public enum BarColor { RED }
