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
        super(server.dimension(), server::getBlockState, server.getMinY(), server.getHeight());
        this.server = server;
    }

    @Override public boolean isClientSide() { return true; }
    @Override public Difficulty getDifficulty() { return server.getDifficulty(); }
    public ServerLevel server() { return server; }

    /** Adds twins for new server entities, drops those whose entity is gone, copies state, then ticks each twin. */
    public void tickTwins() {
        gameTime = server.getGameTime();
        // The server sends its weather to the client.
        setRainLevel(server.getRainLevel(1.0F));
        setThunderLevel(server.getThunderLevel(1.0F));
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

    /** Particles live 20 ticks here; each is kept with the game time it was added. */
    private final java.util.List<java.util.Map.Entry<String, Long>> particles = new java.util.ArrayList<>();

    @Override public void addParticle(net.minecraft.core.particles.ParticleOptions particle, double x, double y, double z,
                                      double dx, double dy, double dz) {
        particles.add(java.util.Map.entry(particle.name(), gameTime));
    }

    /** The live particles per kind. */
    public java.util.Map<String, Integer> particleCounts() {
        particles.removeIf(p -> gameTime - p.getValue() >= 20);
        java.util.Map<String, Integer> counts = new java.util.TreeMap<>();
        for (var p : particles) counts.merge(p.getKey(), 1, Integer::sum);
        return counts;
    }
}
