// The stand-in host's dimensions (see README): a level per dimension JSON of the mod's data
// (data/<namespace>/dimension/<name>.json), as the game makes them. A "minecraft:flat" generator stacks its layers up
// from the min_y of the dimension type the JSON names; any other generator gives an empty (all air) level. The level's
// build height runs from that min_y over the type's height.
package host;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

final class Dimensions {
    private Dimensions() {}

    /** Adds a level to the server for each dimension JSON found under data/. */
    static void load(MinecraftServer server) {
        Map<Identifier, int[]> heights = new HashMap<>();
        Host.forEachData("dimension_type", (id, type) -> heights.put(id, new int[] {
                type.has("min_y") ? type.get("min_y").getAsInt() : 0, type.has("height") ? type.get("height").getAsInt() : 256}));
        Host.forEachData("dimension", (id, dimension) -> {
            List<BlockState> layers = layers(dimension);
            int[] height = heights.getOrDefault(Identifier.parse(dimension.get("type").getAsString()), new int[] {0, 256});
            int bottom = height[0];
            ResourceKey<Level> key = ResourceKey.create(Registries.DIMENSION, id);
            server.levels().put(key, new ServerLevel(server, key, pos -> {
                int layer = pos.getY() - bottom;
                return layer >= 0 && layer < layers.size() ? layers.get(layer) : Blocks.AIR.defaultBlockState();
            }, bottom, height[1]));
        });
    }

    /** The flat generator's layers, one block state per y from the bottom. */
    private static List<BlockState> layers(JsonObject dimension) {
        List<BlockState> out = new ArrayList<>();
        JsonObject generator = dimension.getAsJsonObject("generator");
        if (generator == null || !"minecraft:flat".equals(generator.get("type").getAsString())) return out;
        for (JsonElement element : generator.getAsJsonObject("settings").getAsJsonArray("layers")) {
            JsonObject layer = element.getAsJsonObject();
            BlockState state = BuiltInRegistries.BLOCK.getValue(Identifier.parse(layer.get("block").getAsString())).defaultBlockState();
            for (int i = 0; i < layer.get("height").getAsInt(); i++) out.add(state);
        }
        return out;
    }
}
