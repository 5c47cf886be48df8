// Stand-in for Bukkit's WorldCreator: the name of a world to make.
package org.bukkit;

public record WorldCreator(String name) { }
