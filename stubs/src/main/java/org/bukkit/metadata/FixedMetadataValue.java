// Stand-in for Bukkit's FixedMetadataValue.
package org.bukkit.metadata;

import org.bukkit.plugin.java.JavaPlugin;

public class FixedMetadataValue implements MetadataValue {
    private final Object value;

    public FixedMetadataValue(JavaPlugin owningPlugin, Object value) { this.value = value; }

    @Override
    public String asString() { return String.valueOf(value); }
}
