/*
 * Turns Zomboss entities into drawable state and geometry. Each nested renderer first copies what
 * it needs from the entity into its State during extraction: clip name and play time in seconds,
 * hurt overlay, yaw, and the arena room shifted into the entity's local frame. It then submits
 * custom geometry built from that State alone. Head, leg, tombstone and RV models go to
 * ZombossGeoRenderer with a world pose copied from the collector's entry plus a separate
 * model-space stack. Spit balls are drawn here from BALL_SURFACE, a face list built once from a
 * 9×9×9 grid and coloured on each draw with the ice or fire palette.
 */
package net.pelmetra.myriadcalamity.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.pelmetra.myriadcalamity.MyriadCalamity;
import net.pelmetra.myriadcalamity.entity.Zomboss;
import net.pelmetra.myriadcalamity.entity.ZombossProjectile;
import net.pelmetra.myriadcalamity.entity.ZombossTombstone;
import net.pelmetra.myriadcalamity.entity.ZombossTombstoneRules;
import net.pelmetra.myriadcalamity.world.ZombossArena;

/** Renderers for {@link Zomboss}: his head and leg parts, his tombstones and his projectiles. The head, leg,
 *  RV and tombstones draw through {@link ZombossGeoRenderer}; the spit balls are drawn as voxel balls here. */
public final class ZombossRenderer {

    /**
     * Every ball vertex samples this texture at UV (0.5, 0.5); its shade comes from the per-vertex
     * colour taken from ICE or FIRE.
     */
    private static final Identifier PALETTE =
            MyriadCalamity.id("textures/entity/zomboss_palette.png");

    private static final Identifier HEAD_TEX = MyriadCalamity.id("textures/entity/zomboss_head.png");
    private static final Identifier LEG_TEX = MyriadCalamity.id("textures/entity/zomboss_leg.png");
    private static final Identifier RV_TEX = MyriadCalamity.id("textures/entity/zomboss_rv.png");
    private static final Identifier TOMB_WARDING_TEX =
            MyriadCalamity.id("textures/entity/zomboss_tombstone_warding.png");
    private static final Identifier TOMB_HEALING_TEX =
            MyriadCalamity.id("textures/entity/zomboss_tombstone_healing.png");
    private static final Identifier TOMB_FURY_TEX =
            MyriadCalamity.id("textures/entity/zomboss_tombstone_fury.png");

    /**
     * Cached once because Direction.values() returns a new array on each call, and the surface
     * build loops over it for every solid cell.
     */
    private static final Direction[] FACES = Direction.values();

    /** Eight shades of blue, from dark to pale, for the ice ball. */
    private static final int[] ICE = {
            0x2977A2, 0x438FBF, 0x66B1D1, 0x78CBE5, 0x9DDDFA, 0xB9ECFA, 0xD6F7FF, 0xEEFDFE
    };

    /** Lava: the same eight slots as {@link #ICE}, from dark red to pale yellow, for the fire ball. */
    private static final int[] FIRE = {
            0x3E2025, 0x7E251D, 0xB23722, 0xDE511D, 0xEE7820, 0xFF931E, 0xFFC13C, 0xFFE171
    };

    /**
     * Built once at class load. This field must stay after ICE and FACES in the source: static
     * fields initialise in order, and ballSurface reads both.
     */
    private static final List<VoxelFace> BALL_SURFACE = ballSurface();

    private ZombossRenderer() {}

    /** Places the head model: lift to the anchor, turn by yaw and pitch, scale by 1.2 and shift down. */
    static void orientHead(PoseStack modelSpace, float yaw, float pitch) {
        modelSpace.translate(0.0D, 0.96F, 0.0D);
        modelSpace.mulPose(Axis.YP.rotationDegrees(180.0F - yaw));
        modelSpace.mulPose(Axis.XP.rotationDegrees(-pitch));
        modelSpace.scale(1.2F, 1.2F, 1.2F);
        modelSpace.translate(0.0F, -0.8F, 0.0F);
    }

    /** Draws a {@link Zomboss.Part}, either the head or a leg. */
    public static final class PartRenderer extends EntityRenderer<Zomboss.Part, PartRenderer.State> {

        public static final class State extends EntityRenderState {
            /**
             * Picks the texture and model, and decides whether the yaw, pitch and head clip
             * timeline are filled.
             */
            boolean head;
            /** The arena room, moved into the part's local frame. */
            AABB localRoom;
            /** Passed to {@link ZombossRoomClip#orientHead} for the head. */
            float headYaw;
            /** Passed to {@link ZombossRoomClip#orientHead} for the head. */
            float headPitch;
            /** The animation clip this part plays right now. */
            String clip;
            /**
             * Time into the clip, in seconds, from a tick age divided by 20.
             */
            float seconds;
            /**
             * Packed hurt overlay; only the head draw passes it on.
             */
            int overlay;
        }

        public PartRenderer(EntityRendererProvider.Context context) {
            super(context);
        }

        @Override
        public State createRenderState() {
            return new State();
        }

        @Override
        public void extractRenderState(Zomboss.Part part, State state, float partialTick) {
            super.extractRenderState(part, state, partialTick);

            // Position interpolated between ticks. The room is moved by its negation so the box is
            // relative to the part's render origin. For example, a room min X of 10 with the part
            // at x 12 gives a local min X of -2.
            Vec3 position = part.getPosition(partialTick);
            state.head = part.isHead();
            state.localRoom = ZombossArena.ROOM.move(position.scale(-1.0D));
            // Passing true selects the red hurt tint while hurtTime is above zero.
            state.overlay = OverlayTexture.pack(0.0F, part.hurtTime > 0);

            if (state.head) {
                // rotLerp takes the short way round, so yRotO 170 and yRot -170 at partialTick 0.5
                // give 180 rather than 0.
                state.headYaw = Mth.rotLerp(partialTick, part.yRotO, part.getYRot());
                state.headPitch = part.getViewXRot(partialTick);
                // Death and retract take priority; otherwise emerge plays, then spit, then idle loops.
                double deathAge = part.deathAge(partialTick);
                double retractAge = part.retractAge(partialTick);
                float ageTicks = part.tickCount + partialTick;
                // A negative age means that clip is not running, so each test falls through to the
                // next.
                if (deathAge >= 0.0D) {
                    state.clip = "death";
                    state.seconds = (float) (deathAge / 20.0D);
                } else if (retractAge >= 0.0D) {
                    state.clip = "retract";
                    state.seconds = (float) (retractAge / 20.0D);
                } else if (ageTicks < 18.0F) {
                    state.clip = "emerge";
                    state.seconds = ageTicks / 20.0F;
                } else if (ageTicks < 42.0F) {
                    state.clip = "spit";
                    state.seconds = (ageTicks - 18.0F) / 20.0F;
                } else {
                    state.clip = "idle";
                    // Idle counts from the end of the spit.
                    state.seconds = (ageTicks - 42.0F) / 20.0F;
                }
            } else {
                // A stomp takes priority, then a walk step; otherwise idle loops from spawn.
                double stompAge = part.stompAge(partialTick);
                double stepAge = part.stepAge(partialTick);
                if (stompAge >= 0.0D) {
                    state.clip = "stomp";
                    state.seconds = (float) (stompAge / 20.0D);
                } else if (stepAge >= 0.0D) {
                    state.clip = "walk_step";
                    state.seconds = (float) (stepAge / 20.0D);
                } else {
                    state.clip = "idle";
                    state.seconds = (part.tickCount + partialTick) / 20.0F;
                }
            }
        }

        @Override
        public void submit(State state, PoseStack pose, SubmitNodeCollector collector,
                CameraRenderState camera) {
            if (state.head) {
                // The lambda reads only the State filled during extraction, not the entity.
                collector.submitCustomGeometry(pose, RenderTypes.entityCutout(HEAD_TEX), (entry, consumer) -> {
                    // Copies the collector's pose entry into a fresh stack so the world transform
                    // stays apart from the model-space transforms built next.
                    PoseStack worldPose = new PoseStack();
                    worldPose.last().set(entry);
                    PoseStack modelSpace = new PoseStack();
                    ZombossRoomClip.orientHead(modelSpace, state.headYaw, state.headPitch);
                    ZombossGeoRenderer.render("zomboss_head", "zomboss_head", state.clip, state.seconds,
                            worldPose, modelSpace, consumer, state.localRoom, state.overlay, 0xFFFFFFFF);
                });
            } else {
                collector.submitCustomGeometry(pose, RenderTypes.entityCutout(LEG_TEX), (entry, consumer) -> {
                    PoseStack worldPose = new PoseStack();
                    worldPose.last().set(entry);
                    PoseStack modelSpace = new PoseStack();
                    // The leg model faces the other way; turn it around.
                    modelSpace.mulPose(Axis.YP.rotationDegrees(180.0F));
                    ZombossGeoRenderer.render("zomboss_leg", "zomboss_leg", state.clip, state.seconds,
                            worldPose, modelSpace, consumer, state.localRoom, OverlayTexture.NO_OVERLAY, 0xFFFFFFFF);
                });
            }
            // The pose reaches super.submit unchanged, because every model transform went into
            // separate stacks.
            super.submit(state, pose, collector, camera);
        }
    }

    /** Draws a {@link ZombossTombstone} with the model and texture of its kind. */
    public static final class TombstoneRenderer
            extends EntityRenderer<ZombossTombstone, TombstoneRenderer.State> {

        public static final class State extends EntityRenderState {
            /** Resolved from the kind at extraction; each kind selects one model and texture. */
            String geo;
            Identifier texture;
            String clip;
            float seconds;
            int overlay;
        }

        public TombstoneRenderer(EntityRendererProvider.Context context) {
            super(context);
        }

        @Override
        public State createRenderState() {
            return new State();
        }

        /** The texture for each tombstone kind. */
        private static Identifier textureFor(ZombossTombstoneRules.Kind kind) {
            // An exhaustive switch over the enum, so adding a Kind without a case here fails to
            // compile.
            return switch (kind) {
                case WARDING -> TOMB_WARDING_TEX;
                case HEALING -> TOMB_HEALING_TEX;
                case FURY -> TOMB_FURY_TEX;
            };
        }

        @Override
        public void extractRenderState(ZombossTombstone tombstone, State state, float partialTick) {
            super.extractRenderState(tombstone, state, partialTick);
            ZombossTombstoneRules.Kind kind = tombstone.kind();
            // Each kind's key picks its own geometry, while all kinds pass the same second
            // argument to the model renderer.
            state.geo = "zomboss_tombstone_" + kind.key;
            state.texture = textureFor(kind);
            // Emerge plays first, then hurt while hit, otherwise idle.
            if (tombstone.tickCount < 15) {
                state.clip = "emerge";
                state.seconds = (tombstone.tickCount + partialTick) / 20.0F;
            } else if (tombstone.hurtTime > 0) {
                state.clip = "hurt";
                // A higher hurtTime maps to an earlier point in the clip. hurtTime 4 at
                // partialTick 0.5 gives (10 - 4 + 0.5) / 20 = 0.325 s. The max stops the time
                // going negative if hurtTime is above 10.
                state.seconds = Math.max(0.0F, (10 - tombstone.hurtTime + partialTick) / 20.0F);
            } else {
                state.clip = "idle";
                state.seconds = (tombstone.tickCount + partialTick) / 20.0F;
            }
            // A hit stone flashes red.
            state.overlay = OverlayTexture.pack(0.0F, tombstone.hurtTime > 0);
        }

        @Override
        public void submit(State state, PoseStack pose, SubmitNodeCollector collector,
                CameraRenderState camera) {
            collector.submitCustomGeometry(pose, RenderTypes.entityCutout(state.texture), (entry, consumer) -> {
                PoseStack worldPose = new PoseStack();
                worldPose.last().set(entry);
                PoseStack modelSpace = new PoseStack();
                modelSpace.mulPose(Axis.YP.rotationDegrees(180.0F)); // the models face +Z
                // Passes null where the head, leg and RV pass their local room box.
                ZombossGeoRenderer.render(state.geo, "zomboss_tombstone", state.clip, state.seconds,
                        worldPose, modelSpace, consumer, null, state.overlay, 0xFFFFFFFF);
            });
            super.submit(state, pose, collector, camera);
        }
    }

    /** Zomboss's projectiles: the RV drawn through its model, or a 9³ voxel ball of ice or fire tumbling along
     *  its flight roll at full brightness. */
    public static final class ProjectileRenderer
            extends EntityRenderer<ZombossProjectile, ProjectileRenderer.State> {

        public static final class State extends EntityRenderState {
            boolean rv;
            /** Fire palette instead of ice. */
            boolean fireBall;
            float yaw;
            float seconds;
            /**
             * Degrees about the ball's X axis after the yaw turn, from the projectile's
             * interpolated roll.
             */
            float roll;
            /**
             * Sizes the ball's cells and its lift; the RV path does not read this value or
             * bbHeight.
             */
            float bbWidth;
            float bbHeight;
            AABB localRoom;
        }

        public ProjectileRenderer(EntityRendererProvider.Context context) {
            super(context);
        }

        @Override
        public State createRenderState() {
            return new State();
        }

        @Override
        public void extractRenderState(ZombossProjectile projectile, State state,
                float partialTick) {
            super.extractRenderState(projectile, state, partialTick);
            state.rv = projectile.isRv();
            state.fireBall = projectile.isFireBall();
            state.yaw = Mth.rotLerp(partialTick, projectile.yRotO, projectile.getYRot());
            state.seconds = (projectile.tickCount + partialTick) / 20.0F;
            state.roll = projectile.roll(partialTick);
            state.bbWidth = projectile.getBbWidth();
            state.bbHeight = projectile.getBbHeight();

            // Only the RV passes a room box on, so for balls the field stays null.
            state.localRoom = state.rv
                    ? ZombossArena.ROOM.move(projectile.getPosition(partialTick).scale(-1.0D))
                    : null;
        }

        @Override
        public void submit(State state, PoseStack pose, SubmitNodeCollector collector,
                CameraRenderState camera) {
            if (state.rv) {
                collector.submitCustomGeometry(pose, RenderTypes.entityCutout(RV_TEX), (entry, consumer) -> {
                    PoseStack worldPose = new PoseStack();
                    worldPose.last().set(entry);
                    PoseStack modelSpace = new PoseStack();
                    // The RV turns by its yaw in its own model-space stack, while the ball path
                    // applies yaw to the shared pose.
                    modelSpace.mulPose(Axis.YP.rotationDegrees(180.0F - state.yaw));
                    ZombossGeoRenderer.render("zomboss_rv", "zomboss_rv", "fly", state.seconds,
                            worldPose, modelSpace, consumer, state.localRoom, OverlayTexture.NO_OVERLAY,
                            0xFFFFFFFF);
                });
            } else {
                // The push and pop keep the ball transforms out of the pose that super.submit
                // receives below.
                pose.pushPose();
                // Turn by yaw, lift to the box centre, roll around the flight axis and scale the 9-cell ball
                // to the bounding box width.
                pose.mulPose(Axis.YP.rotationDegrees(-state.yaw));
                // Lifting before the roll makes the ball spin about its centre instead of about
                // its base.
                pose.translate(0.0D, state.bbHeight * 0.5D, 0.0D);
                pose.mulPose(Axis.XP.rotationDegrees(state.roll));
                // The ball spans 9 cells, from -4.5 to 4.5. A box width of 0.9 gives cells of 0.1
                // and a ball exactly as wide as the box.
                float cell = state.bbWidth / 9.0F;
                pose.scale(cell, cell, cell);
                // The shared surface stores only slot indices 0 to 7, so this choice alone
                // switches ice to fire.
                int[] palette = state.fireBall ? FIRE : ICE;
                collector.submitCustomGeometry(pose, RenderTypes.entityCutout(PALETTE),
                        (entry, consumer) -> drawBall(entry, consumer, palette));
                pose.popPose();
            }

            super.submit(state, pose, collector, camera);
        }
    }

    /**
     * One exposed face of one cell: the integer cell centre in grid units, the side it faces, and
     * its palette slot.
     */
    private record VoxelFace(Direction side, int x, int y, int z, int tint) {}

    /** The surface of a voxel ball in a 9³ grid: every cell within squared radius 18 is solid, and only faces
     *  open to the air are kept, each with a scattered palette tint. */
    private static List<VoxelFace> ballSurface() {
        var faces = new ArrayList<VoxelFace>();

        // The range -4..4 covers the whole ball, since (4, 0, 0) gives 16 ≤ 18. Every neighbour at
        // ±5 is outside, so outer faces are always kept.
        for (int x = -4; x <= 4; ++x) {
            for (int y = -4; y <= 4; ++y) {
                for (int z = -4; z <= 4; ++z) {
                    if (!insideBall(x, y, z)) {
                        continue;
                    }
                    // floorMod keeps the slot in 0..7 even for negative sums. At (-4, 0, 0) the
                    // sum is -68, and floorMod(-68, 8) is 4. The tint is computed per cell, so all
                    // faces of one cell share a shade.
                    int tint = Math.floorMod(x * 17 + z * 31 + y * 13 + (x - y) * (y - z), ICE.length);

                    for (Direction side : FACES) {
                        // A face is kept only when the cell across it is empty, so faces between
                        // two solid cells are never drawn.
                        if (!insideBall(x + side.getStepX(), y + side.getStepY(), z + side.getStepZ())) {
                            faces.add(new VoxelFace(side, x, y, z, tint));
                        }
                    }
                }
            }
        }
        // This unmodifiable copy is shared by every draw of every ball.
        return List.copyOf(faces);
    }

    private static boolean insideBall(int x, int y, int z) {
        // Examples: (4, 1, 1) sums to 18 and is solid, (4, 1, 2) sums to 21 and is empty, and (3,
        // 3, 0) sums to 18 and is solid.
        return x * x + y * y + z * z <= 18;
    }

    private static void drawBall(PoseStack.Pose pose, VertexConsumer consumer, int[] palette) {
        for (VoxelFace cell : BALL_SURFACE) {
            // Each cell is a unit cube centred on its integer coordinates. Looking up
            // palette[cell.tint] here lets one surface serve both palettes.
            face(
                    pose,
                    consumer,
                    cell.side,
                    palette[cell.tint],
                    cell.x - 0.5F,
                    cell.y - 0.5F,
                    cell.z - 0.5F,
                    cell.x + 0.5F,
                    cell.y + 0.5F,
                    cell.z + 0.5F);
        }
    }

    private static void face(
            PoseStack.Pose pose,
            VertexConsumer consumer,
            Direction side,
            int color,
            float x0,
            float y0,
            float z0,
            float x1,
            float y1,
            float z1) {
        // The corner order for each side winds the quad so its right-hand normal points along that
        // side. For example, UP runs (x0,z1), (x1,z1), (x1,z0), (x0,z0), which gives +Y.
        switch (side) {
            case DOWN -> quad(pose, consumer, side, color, x0, y0, z0, x1, y0, z0, x1, y0, z1, x0, y0, z1);
            case UP -> quad(pose, consumer, side, color, x0, y1, z1, x1, y1, z1, x1, y1, z0, x0, y1, z0);
            case NORTH -> quad(pose, consumer, side, color, x1, y0, z0, x0, y0, z0, x0, y1, z0, x1, y1, z0);
            case SOUTH -> quad(pose, consumer, side, color, x0, y0, z1, x1, y0, z1, x1, y1, z1, x0, y1, z1);
            case WEST -> quad(pose, consumer, side, color, x0, y0, z0, x0, y0, z1, x0, y1, z1, x0, y1, z0);
            case EAST -> quad(pose, consumer, side, color, x1, y0, z1, x1, y0, z0, x1, y1, z0, x1, y1, z1);
        }
    }

    private static void quad(
            PoseStack.Pose pose,
            VertexConsumer consumer,
            Direction side,
            int color,
            float ax,
            float ay,
            float az,
            float bx,
            float by,
            float bz,
            float cx,
            float cy,
            float cz,
            float dx,
            float dy,
            float dz) {
        vertex(pose, consumer, side, color, ax, ay, az);
        vertex(pose, consumer, side, color, bx, by, bz);
        vertex(pose, consumer, side, color, cx, cy, cz);
        vertex(pose, consumer, side, color, dx, dy, dz);
    }

    private static void vertex(
            PoseStack.Pose pose,
            VertexConsumer consumer,
            Direction side,
            int color,
            float x,
            float y,
            float z) {
        // Palette entries hold only RGB, so the alpha byte is forced to opaque. The packed light
        // 15728880 is full block and sky light, which gives the full-brightness look. The normal
        // is transformed by the same pose as the position.
        consumer.addVertex(pose, x, y, z)
                .setColor(0xFF000000 | color)
                .setUv(0.5F, 0.5F)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(15728880)
                .setNormal(pose, (float) side.getStepX(), (float) side.getStepY(), (float) side.getStepZ());
    }

}
