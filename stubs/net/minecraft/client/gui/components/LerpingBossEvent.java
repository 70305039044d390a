// Stand-in for Minecraft's LerpingBossEvent (plain stand-in host, see README): the client's copy of a boss bar; a new
// progress is reached linearly over 100 ms of wall time from the progress shown when it arrived.
package net.minecraft.client.gui.components;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;

public class LerpingBossEvent extends BossEvent {
    private static final long LERP_MILLIS = 100L;
    private float from;
    private long setAt;

    public LerpingBossEvent(UUID id, Component name, float progress, BossBarColor color, BossBarOverlay overlay) {
        super(id, name, color, overlay);
        this.progress = from = progress;
    }

    @Override public void setProgress(float progress) {
        if (progress == this.progress) return;
        from = getProgress();
        setAt = System.nanoTime() / 1_000_000L;
        this.progress = progress;
    }

    @Override public float getProgress() {
        float t = Mth.clamp((System.nanoTime() / 1_000_000L - setAt) / (float) LERP_MILLIS, 0F, 1F);
        return Mth.lerp(t, from, progress);
    }
}
