// Stand-in for Minecraft's LerpingBossEvent (plain stand-in host, see README): the client's copy of a boss bar. The
// stand-in shows a new progress at once, with no easing, so what a frame prints does not hang on the wall clock.
package net.minecraft.client.gui.components;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.world.BossEvent;

public class LerpingBossEvent extends BossEvent {
    public LerpingBossEvent(UUID id, Component name, float progress, BossBarColor color, BossBarOverlay overlay) {
        super(id, name, color, overlay);
        this.progress = progress;
    }
}
