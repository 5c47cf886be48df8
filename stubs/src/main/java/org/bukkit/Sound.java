// Stand-in for Bukkit's Sound: the sounds the plug-ins play.
package org.bukkit;

public enum Sound { ENTITY_PLAYER_LEVELUP, BLOCK_NOTE_BLOCK_PLING, UI_TOAST_CHALLENGE_COMPLETE, ENTITY_VILLAGER_NO }
