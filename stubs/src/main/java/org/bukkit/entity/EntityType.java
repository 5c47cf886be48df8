// Stand-in for Bukkit's EntityType: the type spawned.
package org.bukkit.entity;

public enum EntityType { VILLAGER }
