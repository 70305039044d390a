// Stand-in for Minecraft's ReloadableServerRegistries (plain stand-in host, see README): the loot tables read from the
// mod's data/<namespace>/loot_table/ JSONs.
package net.minecraft.server;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.storage.loot.LootTable;

public class ReloadableServerRegistries {
    private final Map<Identifier, LootTable> lootTables = new HashMap<>();

    public void putLootTable(Identifier id, LootTable table) { lootTables.put(id, table); }

    public LootTable getLootTable(ResourceKey<LootTable> key) { return lootTables.getOrDefault(key.identifier(), LootTable.EMPTY); }
}
