// Stand-in for Minecraft's SoundType (plain stand-in host, see README): the sounds of a block kind.
package net.minecraft.world.level.block;

import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;

public record SoundType(SoundEvent getPlaceSound, SoundEvent getBreakSound) {
    public static final SoundType STONE = of("stone");
    public static final SoundType COBWEB = of("cobweb");
    public static final SoundType GRASS = of("grass");
    public static final SoundType SNOW = of("snow");

    private static SoundType of(String name) {
        return new SoundType(SoundEvent.createVariableRangeEvent(Identifier.withDefaultNamespace("block." + name + ".place")),
                SoundEvent.createVariableRangeEvent(Identifier.withDefaultNamespace("block." + name + ".break")));
    }
}
