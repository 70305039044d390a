// Stand-in for Minecraft's SoundEvent (plain stand-in host, see README): a named sound; the host prints it when played.
package net.minecraft.sounds;

import net.minecraft.resources.Identifier;

public record SoundEvent(Identifier location) {
    public static SoundEvent createVariableRangeEvent(Identifier location) { return new SoundEvent(location); }
}
