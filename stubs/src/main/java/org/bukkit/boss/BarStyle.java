// Stand-in for Bukkit's BarStyle: the style used.
package org.bukkit.boss;

public enum BarStyle { SOLID }
