// Stand-in for Bukkit's PotionEffectType: the effect used.
package org.bukkit.potion;

public enum PotionEffectType { BLINDNESS }
