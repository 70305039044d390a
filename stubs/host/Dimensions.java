// The stand-in host's dimensions (see README): a level per dimension JSON of the mod's data
// (data/<namespace>/dimension/<name>.json), as the game makes them. A "minecraft:flat" generator stacks its layers up
// from the min_y of the dimension type the JSON names; any other generator gives an empty (all air) level.
package host;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

final class Dimensions {
    private Dimensions() {}

    /** Adds a level to the server for each dimension JSON found under data/. */
    static void load(MinecraftServer server) {
        Path data = root().resolve("data");
        if (!Files.isDirectory(data)) return;
        try (Stream<Path> files = Files.walk(data)) {
            for (Path file : files.filter(f -> f.getParent().getFileName().toString().equals("dimension")
                    && f.toString().endsWith(".json")).sorted().toList()) {
                String namespace = data.relativize(file).getName(0).toString();
                String name = file.getFileName().toString().replaceAll("\\.json$", "");
                JsonObject dimension = read(file);
                List<BlockState> layers = layers(dimension);
                int minY = minY(data, dimension.get("type").getAsString());
                ResourceKey<net.minecraft.world.level.Level> key = ResourceKey.create(Registries.DIMENSION,
                        Identifier.fromNamespaceAndPath(namespace, name));
                server.levels().put(key, new ServerLevel(server, key, pos -> {
                    int layer = pos.getY() - minY;
                    return layer >= 0 && layer < layers.size() ? layers.get(layer) : Blocks.AIR.defaultBlockState();
                }));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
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

    private static int minY(Path data, String type) {
        Identifier id = Identifier.parse(type);
        Path file = data.resolve(id.getNamespace()).resolve("dimension_type").resolve(id.getPath() + ".json");
        return Files.isRegularFile(file) ? read(file).get("min_y").getAsInt() : 0;
    }

    private static JsonObject read(Path file) {
        try (Reader reader = Files.newBufferedReader(file)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static Path root() {
        try {
            return Path.of(Dimensions.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }
}
