// Stand-in for Minecraft's MinecraftServer (plain stand-in host, see README): the levels of one world folder, ticked in
// turn, and its difficulty.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Difficulty;
import net.minecraft.world.level.Level;

public class MinecraftServer {
    private final Path worldFolder;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private Difficulty difficulty = Difficulty.NORMAL;

    public MinecraftServer(Path worldFolder) { this.worldFolder = worldFolder; }

    public Map<ResourceKey<Level>, ServerLevel> levels() { return levels; }
    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }
    public ServerLevel getLevel(ResourceKey<Level> key) { return levels.get(key); }
    public Difficulty getDifficulty() { return difficulty; }
    public void setDifficulty(Difficulty difficulty) { this.difficulty = difficulty; }

    public void tickLevels() { for (ServerLevel level : levels.values()) level.tick(); }

    private final net.minecraft.server.players.PlayerList playerList = new net.minecraft.server.players.PlayerList();
    private final ReloadableServerRegistries reloadableRegistries = new ReloadableServerRegistries();

    public net.minecraft.server.players.PlayerList getPlayerList() { return playerList; }
    public ReloadableServerRegistries reloadableRegistries() { return reloadableRegistries; }
    public Path getWorldPath(net.minecraft.world.level.storage.LevelResource resource) { return worldFolder.resolve(resource.id()).normalize(); }

    /** Ticks the levels, then fires the server tick event. */
    public void tickServer() {
        tickLevels();
        // Only the Post event fires here; NeoForge's server also posts ServerTickEvent.Pre before
        // the levels tick.
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.tick.ServerTickEvent.Post(this));
    }

    /** Writes each level's dirty saved data. */
    public void saveData() { for (ServerLevel level : levels.values()) level.getDataStorage().save(); }
}
