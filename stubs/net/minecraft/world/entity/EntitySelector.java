// Stand-in for Minecraft's EntitySelector (plain stand-in host, see README): the entity filters the code names.
package net.minecraft.world.entity;

import java.util.function.Predicate;

public final class EntitySelector {
    public static final Predicate<Entity> NO_SPECTATORS = entity -> !entity.isSpectator();
    private EntitySelector() {}
}
