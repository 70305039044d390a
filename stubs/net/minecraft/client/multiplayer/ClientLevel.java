// Stand-in for Minecraft's ClientLevel (plain stand-in host, see README): mirrors one server level with a twin per entity,
// made from the entity's type and brought to the server entity's state each tick, then ticked client-side.
package net.minecraft.client.multiplayer;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    private final ServerLevel server;

    public ClientLevel(ServerLevel server) {
        super(server.dimension(), server::getBlockState);
        this.server = server;
    }

    @Override public boolean isClientSide() { return true; }
    @Override public Difficulty getDifficulty() { return server.getDifficulty(); }
    public ServerLevel server() { return server; }

    /** Adds twins for new server entities, drops those whose entity is gone, copies state, then ticks each twin. */
    public void tickTwins() {
        gameTime = server.getGameTime();
        Set<Integer> live = new HashSet<>();
        for (Entity source : server.entities()) {
            if (source instanceof ServerPlayer) continue;
            live.add(source.getId());
            Entity twin = entities.get(source.getId());
            if (twin == null) {
                twin = source.getType().create(this, EntitySpawnReason.LOAD);
                if (twin == null) continue;
                twin.syncFrom(source);
                entities.put(source.getId(), twin);
            } else {
                twin.syncFrom(source);
            }
        }
        entities.keySet().retainAll(live);
        for (Entity twin : entities.values()) twin.tick();
    }

    public Iterable<Entity> entitiesForRendering() { return entities.values(); }
}
