/*
 * Places the head model in model space and clips polygons to an axis-aligned room box. polygon and
 * texturedPolygon run the same pass six times, once per box face, and feed each pass's output into
 * the next. texturedPolygon also carries U/V through each cut. Each pass keeps the vertices on the
 * inner side of one plane, adds a vertex where an edge crosses that plane, and snaps that vertex
 * onto the plane.
 */
package net.pelmetra.myriadcalamity.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Head placement and clipping of polygons to the arena room.
 */
final class ZombossRoomClip {

    private ZombossRoomClip() {}

    /**
     * Places the head model: lift to the anchor, turn by yaw and pitch, scale by 1.2 and shift down.
     */
    static void orientHead(PoseStack modelSpace, float yaw, float pitch) {
        // PoseStack steps apply to points in reverse order. A model point is first shifted down
        // 0.8, then scaled by 1.2, pitched, yawed, and finally lifted 0.96.
        modelSpace.translate(0.0D, 0.96F, 0.0D);
        modelSpace.mulPose(Axis.YP.rotationDegrees(180.0F - yaw));
        modelSpace.mulPose(Axis.XP.rotationDegrees(-pitch));
        modelSpace.scale(1.2F, 1.2F, 1.2F);
        modelSpace.translate(0.0F, -0.8F, 0.0F);
    }

    /**
     * Sutherland–Hodgman against the six inward room half-planes.
     */
    static List<Vec3> polygon(List<Vec3> source, AABB room) {
        // A polygon wholly outside any plane becomes empty, and each later pass returns that empty
        // list as is.
        List<Vec3> clipped = plane(source, 0, room.minX, true);
        clipped = plane(clipped, 0, room.maxX, false);
        clipped = plane(clipped, 1, room.minY, true);
        clipped = plane(clipped, 1, room.maxY, false);
        clipped = plane(clipped, 2, room.minZ, true);
        return plane(clipped, 2, room.maxZ, false);
    }

    /** {@link #polygon} with the U/V interpolated at each boundary crossing. */
    static List<Vertex> texturedPolygon(List<Vertex> source, AABB room) {
        List<Vertex> clipped = texturedPlane(source, 0, room.minX, true);
        clipped = texturedPlane(clipped, 0, room.maxX, false);
        clipped = texturedPlane(clipped, 1, room.minY, true);
        clipped = texturedPlane(clipped, 1, room.maxY, false);
        clipped = texturedPlane(clipped, 2, room.minZ, true);
        return texturedPlane(clipped, 2, room.maxZ, false);
    }

    private static List<Vec3> plane(
            List<Vec3> input, int axis, double edge, boolean inwardIsGreater) {
        // Returned early because getLast throws on an empty list.
        if (input.isEmpty()) {
            return input;
        }

        var output = new ArrayList<Vec3>(input.size() + 1);
        // Starting from the last vertex makes the edge from the last vertex back to the first get
        // tested too, which closes the polygon.
        Vec3 previous = input.getLast();
        double previousDistance = distance(previous, axis, edge, inwardIsGreater);

        for (Vec3 current : input) {
            double distance = distance(current, axis, edge, inwardIsGreater);
            // Example with the min X edge at 0: previous at x 2 (distance 2) and current at x -1
            // (distance -1) give t = 2 / 3, which lands at x 0.
            if (distance >= 0.0D != previousDistance >= 0.0D) {
                // A sign change brackets the edge, so the denominator is nonzero.
                Vec3 crossing = previous.lerp(
                        current, previousDistance / (previousDistance - distance));
                output.add(snap(crossing, axis, edge));
            }
            // A distance of exactly 0 counts as inside, so a point on the plane is kept and adds
            // no crossing next to an inside neighbour.
            if (distance >= 0.0D) {
                output.add(current);
            }
            previous = current;
            previousDistance = distance;
        }
        return output;
    }

    private static List<Vertex> texturedPlane(
            List<Vertex> input, int axis, double edge, boolean inwardIsGreater) {
        if (input.isEmpty()) {
            return input;
        }

        var output = new ArrayList<Vertex>(input.size() + 1);
        Vertex previous = input.getLast();
        double previousDistance = distance(previous.pos, axis, edge, inwardIsGreater);

        for (Vertex current : input) {
            double distance = distance(current.pos, axis, edge, inwardIsGreater);
            if (distance >= 0.0D != previousDistance >= 0.0D) {
                // A sign change brackets the edge, so the denominator is nonzero.
                double t = previousDistance / (previousDistance - distance);
                Vec3 crossing = snap(previous.pos.lerp(current.pos, t), axis, edge);
                // U and V use the same t as the position, so a crossing one third of the way along
                // an edge also takes one third of the UV change.
                output.add(
                        new Vertex(
                                crossing,
                                Mth.lerp((float) t, previous.u, current.u),
                                Mth.lerp((float) t, previous.v, current.v)));
            }
            if (distance >= 0.0D) {
                output.add(current);
            }
            previous = current;
            previousDistance = distance;
        }
        return output;
    }

    private static Vec3 snap(Vec3 crossing, int axis, double edge) {
        // Put the crossing exactly on the boundary plane.
        return switch (axis) {
            case 0 -> new Vec3(edge, crossing.y, crossing.z);
            case 1 -> new Vec3(crossing.x, edge, crossing.z);
            default -> new Vec3(crossing.x, crossing.y, edge);
        };
    }

    private static double distance(Vec3 point, int axis, double edge, boolean inwardIsGreater) {
        // Axis 0 reads x and 1 reads y; any other value reads z.
        double coordinate =
                axis == 0 ? point.x : axis == 1 ? point.y : point.z;
        // Positive means inside. For a min face, inside is coordinate ≥ edge; for a max face,
        // coordinate ≤ edge.
        return inwardIsGreater ? coordinate - edge : edge - coordinate;
    }

    /** A clipped model point plus linearly interpolated face UV. */
    record Vertex(Vec3 pos, float u, float v) {}
}
