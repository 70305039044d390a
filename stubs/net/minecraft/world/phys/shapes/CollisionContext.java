// Stand-in for Minecraft's CollisionContext (plain stand-in host, see README): who a block's shape is asked for.
package net.minecraft.world.phys.shapes;

public interface CollisionContext {
}
