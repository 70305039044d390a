/*
 * Keeps a short position history for each blade entity and draws it as a tapering, fading trail.
 * Histories live in a WeakHashMap keyed by entity and tagged with its UUID. Each render call
 * records the previous-tick position at most once per tick, drops stale samples and resets the
 * history after gaps or jumps. It then walks the samples from newest to oldest, emitting wake
 * segments until the requested length is used up.
 */
package net.pelmetra.myriadcalamity.client;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

final class YangJianProjectileTrail {
    /**
     * Samples this many ticks old are dropped, and the age fade reaches zero at this same age.
     */
    private static final int TRAIL_TICKS = 6;

    private record Sample(int tick, Vec3 position) {}

    private record History(UUID id, Deque<Sample> samples) {}

    private final WeakHashMap<Entity, History> histories = new WeakHashMap<>();

    void render(Entity blade, float tickDelta, double length, double width,
            YangJianVisuals.Palette palette, VertexConsumer v, Matrix4f pose) {
        History history = histories.get(blade);
        // A UUID that no longer matches the entity causes a fresh history to replace the old one.
        if (history == null || !history.id().equals(blade.getUUID())) {
            history = new History(blade.getUUID(), new ArrayDeque<>(TRAIL_TICKS));
            histories.put(blade, history);
        }
        Deque<Sample> samples = history.samples();
        int tick = blade.tickCount;
        Vec3 previous = new Vec3(blade.xOld, blade.yOld, blade.zOld);
        Vec3 current = previous.lerp(blade.position(), tickDelta);
        Sample last = samples.peekLast();

        // The history is discarded when more than 2 ticks were skipped, when the tick count went
        // backwards, or when the previous position is over 5 units from the last sample, so the
        // trail never bridges a gap.
        if (last != null && (tick - last.tick() > 2 || tick < last.tick()
                || previous.distanceToSqr(last.position()) > 25D)) {
            samples.clear();
            last = null;
        }

        // A jump of more than 5 units within one tick draws no trail this frame.
        if (previous.distanceToSqr(blade.position()) > 25D) {
            samples.clear();
            return;
        }

        // Several frames within the same tick add only one sample.
        if (last == null || last.tick() < tick) {
            samples.addLast(new Sample(tick, previous));
        }
        // At tick 10, only the samples from ticks 5 through 10 are kept.
        while (!samples.isEmpty() && tick - samples.getFirst().tick() >= TRAIL_TICKS) {
            samples.removeFirst();
        }

        Vec3 renderedHead = current;
        double distance = 0D;
        double tailRadius = 1D;
        Iterator<Sample> iterator = samples.descendingIterator();
        while (iterator.hasNext() && distance < length) {
            Sample sample = iterator.next();
            Vec3 tail = sample.position();
            double segment = renderedHead.distanceTo(tail);
            // Near-zero segments are skipped without moving renderedHead forward.
            if (segment < 0.002D) {
                continue;
            }
            // The final segment is cut short so the total drawn length equals length.
            if (segment > length - distance) {
                tail = renderedHead.lerp(tail, (length - distance) / segment);
                segment = length - distance;
            }
            distance += segment;
            float age = tick - sample.tick() + tickDelta;
            // Alpha is the smaller of the length fade and the age fade; with length 2, distance 1
            // and age 3, both give 0.5.
            double alpha = Math.max(0D, Math.min(1D - distance / length, 1F - age / TRAIL_TICKS));

            // Endpoints are given relative to the interpolated current position, and the head
            // width uses the previous segment's tail radius.
            YangJianVisuals.wake(v, pose, tail.subtract(current), renderedHead.subtract(current),
                    width * alpha, width * tailRadius, palette, alpha, tailRadius);
            renderedHead = tail;
            // The next segment's head takes this alpha as its radius, so widths line up where
            // segments join.
            tailRadius = alpha;
        }
    }
}
