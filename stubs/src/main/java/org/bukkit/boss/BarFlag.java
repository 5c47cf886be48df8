// Stand-in for Bukkit's BarFlag (imported, unused).
package org.bukkit.boss;

public enum BarFlag { }
