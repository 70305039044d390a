// Stand-in for Minecraft's LootTable (plain stand-in host, see README): pools read from a loot table JSON; each pool rolls
// its rolls, picking one entry by weight and giving its item with its count (a number or a uniform range).
package net.minecraft.world.level.storage.loot;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Rolls pools from the raw JSON using only entry weights, constant or min/max counts, and
 * functions whose id ends in set_count. Conditions, bonus rolls, other functions, entry types and
 * range types are ignored, unlike Minecraft, which applies them and takes loot parameters.
 */
public class LootTable {
    public static final LootTable EMPTY = new LootTable(new JsonObject());
    private final JsonObject json;

    public LootTable(JsonObject json) { this.json = json; }

    public List<ItemStack> getRandomItems(RandomSource random) {
        List<ItemStack> out = new ArrayList<>();
        if (!json.has("pools")) return out;
        for (JsonElement element : json.getAsJsonArray("pools")) {
            JsonObject pool = element.getAsJsonObject();
            int rolls = number(pool.get("rolls"), random);
            List<JsonObject> entries = new ArrayList<>();
            int total = 0;
            for (JsonElement entry : pool.getAsJsonArray("entries")) {
                entries.add(entry.getAsJsonObject());
                total += entry.getAsJsonObject().has("weight") ? entry.getAsJsonObject().get("weight").getAsInt() : 1;
            }
            for (int roll = 0; roll < rolls && total > 0; roll++) {
                int pick = random.nextInt(total);
                for (JsonObject entry : entries) {
                    pick -= entry.has("weight") ? entry.get("weight").getAsInt() : 1;
                    if (pick >= 0) continue;
                    Item item = BuiltInRegistries.ITEM.getValue(Identifier.parse(entry.get("name").getAsString()));
                    int count = 1;
                    if (entry.has("functions")) for (JsonElement function : entry.getAsJsonArray("functions")) {
                        if (function.getAsJsonObject().get("function").getAsString().endsWith("set_count"))
                            count = number(function.getAsJsonObject().get("count"), random);
                    }
                    if (item != null && count > 0) out.add(new ItemStack(item, count));
                    break;
                }
            }
        }
        return out;
    }

    private static int number(JsonElement value, RandomSource random) {
        if (value == null) return 1;
        if (value.isJsonPrimitive()) return value.getAsInt();
        JsonObject range = value.getAsJsonObject();
        int min = range.get("min").getAsInt(), max = range.get("max").getAsInt();
        return min + random.nextInt(max - min + 1);
    }
}
