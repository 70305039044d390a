// Stand-in for Minecraft's VoxelShape (plain stand-in host, see README): a block's outline, one box in block units.
package net.minecraft.world.phys.shapes;

import net.minecraft.world.phys.AABB;

public record VoxelShape(AABB bounds) {}
