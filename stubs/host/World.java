// The stand-in host's world (see README): the server with its levels, the player Dev, the command dispatcher, and the
// world folder's level.dat (NBT) holding the player, the difficulty, each level's changed blocks and its entities.
package host;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public final class World {
    public final Path folder;
    public final MinecraftServer server;
    public final ServerPlayer player;
    public final CommandDispatcher<CommandSourceStack> commands = new CommandDispatcher<>();

    World(Path folder) {
        this.folder = folder;
        server = new MinecraftServer(folder);
        server.levels().put(Level.OVERWORLD, new ServerLevel(server, Level.OVERWORLD, Host::flat, -64, 384));
        Dimensions.load(server);
        Host.forEachData("loot_table", (id, json) -> server.reloadableRegistries().putLootTable(id,
                new net.minecraft.world.level.storage.loot.LootTable(json)));
        player = new ServerPlayer(server.overworld(), "Dev");
        server.getPlayerList().add(player);
        VanillaCommands.register(commands);
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(commands));
        Path file = folder.resolve("level.dat");
        if (Files.isRegularFile(file)) {
            try {
                load(NbtIo.readCompressed(file, NbtAccounter.defaultQuota()));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        } else {
            player.snapTo(0.5, 64, 0.5, 0, 0);
            server.overworld().addLoadedEntity(player);
        }
        // Finds the ground under the player's feet, as the joining client reports it.
        player.move(net.minecraft.world.entity.MoverType.SELF, new net.minecraft.world.phys.Vec3(0, -1.0E-4, 0));
    }

    /** The level of a dimension id. */
    ServerLevel level(String id) {
        for (var entry : server.levels().entrySet()) {
            if (entry.getKey().identifier().equals(Identifier.parse(id))) return entry.getValue();
        }
        throw new IllegalArgumentException("Unknown dimension " + id);
    }

    public void save() {
        server.saveData();
        // Everything goes into the one level.dat. The game keeps players under playerdata and
        // stores blocks and entities in region files.
        CompoundTag root = new CompoundTag();
        root.putString("Difficulty", server.getDifficulty().name());
        CompoundTag dev = player.save();
        dev.putString("Dimension", player.level().dimension().identifier().toString());
        dev.putString("GameMode", player.gameMode().name());
        dev.putInt("Selected", player.getInventory().selected);
        ListTag items = new ListTag();
        for (int slot = -1; slot < player.getInventory().items.length; slot++) {
            ItemStack stack = slot < 0 ? player.getInventory().offhand : player.getInventory().items[slot];
            if (stack.isEmpty()) continue;
            CompoundTag item = stack.save();
            item.putInt("Slot", slot);
            items.add(item);
        }
        dev.put("Inventory", items);
        root.put("Player", dev);
        CompoundTag levels = new CompoundTag();
        server.levels().forEach((key, level) -> {
            CompoundTag tag = new CompoundTag();
            ListTag blocks = new ListTag();
            level.changedBlocks().forEach((pos, state) -> {
                CompoundTag block = new CompoundTag();
                block.putLong("Pos", pos.asLong());
                block.putString("Block", state.getBlock().toString());
                if (!state.getValues().isEmpty()) block.put("State", net.minecraft.nbt.NbtUtils.writeBlockState(state));
                blocks.add(block);
            });
            tag.put("Blocks", blocks);
            tag.putLong("Time", level.getGameTime());
            ListTag entities = new ListTag();
            for (Entity entity : level.entities()) if (entity != player && !entity.isRemoved()) entities.add(entity.save());
            tag.put("Entities", entities);
            levels.put(key.identifier().toString(), tag);
        });
        root.put("Levels", levels);
        try {
            NbtIo.writeCompressed(root, folder.resolve("level.dat"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void load(CompoundTag root) {
        server.setDifficulty(Difficulty.valueOf(root.getStringOr("Difficulty", "NORMAL")));
        CompoundTag levels = root.getCompoundOrEmpty("Levels");
        server.levels().forEach((key, level) -> {
            CompoundTag tag = levels.getCompoundOrEmpty(key.identifier().toString());
            level.setGameTime(tag.getLongOr("Time", 0));
            for (Tag value : tag.getListOrEmpty("Blocks")) {
                CompoundTag block = (CompoundTag) value;
                level.changedBlocks().put(BlockPos.of(block.getLongOr("Pos", 0)), block.getCompound("State")
                        .map(state -> net.minecraft.nbt.NbtUtils.readBlockState(BuiltInRegistries.BLOCK, state)).orElseGet(() -> BuiltInRegistries.BLOCK
                        .getValue(Identifier.parse(block.getStringOr("Block", "minecraft:air"))).defaultBlockState()));
            }
            for (Tag value : tag.getListOrEmpty("Entities")) {
                CompoundTag saved = (CompoundTag) value;
                EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getValue(Identifier.parse(saved.getStringOr("id", "")));
                Entity entity = type == null ? null : type.create(level, EntitySpawnReason.LOAD);
                if (entity == null) continue;
                entity.load(saved);
                level.addLoadedEntity(entity);
            }
        });
        CompoundTag dev = root.getCompoundOrEmpty("Player");
        player.setLevel(level(dev.getStringOr("Dimension", "minecraft:overworld")));
        player.load(dev);
        player.setGameMode(GameType.valueOf(dev.getStringOr("GameMode", "SURVIVAL")));
        player.getInventory().selected = dev.getIntOr("Selected", 0);
        for (Tag value : dev.getListOrEmpty("Inventory")) {
            CompoundTag item = (CompoundTag) value;
            ItemStack stack = ItemStack.load(item);
            int slot = item.getIntOr("Slot", 0);
            if (slot < 0) player.getInventory().offhand = stack;
            else player.getInventory().items[slot] = stack;
        }
        player.level().addLoadedEntity(player);
    }

    /** Dev joins the server (already in the player list): PlayerLoggedInEvent. */
    public void login() {
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    /** Dev leaves: PlayerLoggedOutEvent, then out of the player list. */
    public void logout() {
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        server.getPlayerList().remove(player);
    }
}
