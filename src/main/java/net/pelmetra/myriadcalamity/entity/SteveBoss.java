/*
 * A boss mob that fights players like a human: sword and axe melee, a shield, bow, fishing rod,
 * ender pearls, wind-charge mace smashes, cobwebs, temporary cobblestone, water-bucket clutches,
 * golden apples and splash potions. On each server tick, customServerAiStep reads the game time,
 * clears a finished clutch, picks a player and measures the threats. It then either carries on an
 * action already under way (eating, mace flight, bow draw, rod cast, shield guard, pillar) or asks
 * StevePvpBrain for a Move and runs it. Timing lives in absolute game-time deadline fields
 * compared against the current tick, and gear is swapped into the main hand as each action needs
 * it. Blocks go through SteveTemporaryBlocks keyed by this entity's UUID and are released when the
 * boss dies or is destroyed. A boss bar follows health and viewers, and a one-time join message is
 * saved with the entity.
 */
package net.pelmetra.myriadcalamity.entity;

import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.attribute.EnvironmentAttributes;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.RangedAttackMob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;
import net.minecraft.world.entity.projectile.arrow.Arrow;
import net.minecraft.world.entity.projectile.hurtingprojectile.windcharge.WindCharge;
import net.minecraft.world.entity.projectile.throwableitemprojectile.ThrownSplashPotion;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.item.component.BlocksAttacks;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.pelmetra.myriadcalamity.config.MyriadConfig;
import net.pelmetra.myriadcalamity.world.SteveTemporaryBlocks;

import org.jspecify.annotations.Nullable;

/**
 * Implements RangedAttackMob only through performRangedAttack, which the bow draw in tickDraw
 * calls itself once the draw reaches 20 ticks.
 */
public final class SteveBoss extends Monster implements RangedAttackMob {
    /**
     * Translation key used as the boss bar title.
     */
    private static final String BOSS_NAME = "boss.myriad_calamity.steve";
    /**
     * Starting golden apple count, and also the upper bound applied when the count is loaded from
     * save data.
     */
    private static final int APPLE_STOCK = 3;
    /**
     * Lifetime passed to SteveTemporaryBlocks.place for every cobblestone block; cobwebs use 90
     * and clutch water uses 3.
     */
    private static final int BUILD_LIFE = 300;
    /**
     * Launch speeds handed to SteveBallistics.aim; the bow speed is also scaled by pull strength
     * in performRangedAttack.
     */
    private static final double BOW_SPEED = 3.0;
    private static final double PEARL_SPEED = 1.5;
    private static final double ROD_SPEED = 1.65;
    /**
     * Progress is refreshed every tick in tick(); players are added and removed as they start or
     * stop tracking the entity.
     */
    private final ServerBossEvent bossBar = new ServerBossEvent(
        UUID.randomUUID(),
        Component.translatable(BOSS_NAME),
        BossEvent.BossBarColor.BLUE,
        BossEvent.BossBarOverlay.PROGRESS);
    private final JoinAnnouncement joinAnnouncement = new JoinAnnouncement();
    /**
     * Set once the loadout is applied; it is persisted so a reloaded boss keeps its current health
     * instead of being refilled.
     */
    private boolean initialized;
    /**
     * Decremented only when an apple is actually consumed in completeUsingItem.
     */
    private int apples = APPLE_STOCK;
    /**
     * Two splash potions: while two remain the throw is swiftness, and the last one is healing
     * (throwPotion is called with potions == 1).
     */
    private int potions = 2;
    /**
     * Every long field below is an absolute ServerLevel game time: "next" fields mark when a
     * cooldown ends and "Until"/"After" fields mark when a window closes. Only nextHeal,
     * nextPearl, nextShield, nextWind and nextPotion are saved; the rest reload as 0, which reads
     * as ready.
     */
    private long nextAttack;
    private long nextShield;
    private long nextRod;
    private long nextPearl;
    private long nextWind;
    private long nextBow;
    private long nextHeal;
    private long nextWeb;
    private long nextBlock;
    /**
     * End of the current shield raise, set 13 ticks ahead by raiseShield and zeroed when an
     * attacker disables the shield.
     */
    private long guardUntil;
    /**
     * While the game time is before this, the boss circles the target after a rod cast;
     * onFishingHookReel cuts it short.
     */
    private long rodCastUntil;
    /**
     * Set 4 ticks past each swing; footwork backs away until then.
     */
    private long backstepUntil;
    /**
     * "Punishing" window: while open, rod, pearl, wind, bow, web and potions are withheld, and
     * apples are allowed only below 25% health.
     */
    private long chaseUntil;
    /**
     * After a crit jump, airborne non-critical swings are held back until this passes, so the boss
     * waits for the falling crit.
     */
    private long criticalUntil;
    /**
     * Retreat window opened after an escape pearl; until it ends, the boss backs away and may
     * raise its shield.
     */
    private long healAfter;
    /**
     * Short lock after a water or wind clutch during which the AI does nothing else.
     */
    private long bucketUntil;
    private long nextStrafe;
    private long nextPillar;
    private long nextPotion;
    /**
     * Which side the boss strafes to: +1 or -1, flipped on the nextStrafe schedule and read by
     * side().
     */
    private int strafeSign = 1;
    /**
     * Cobblestone blocks still to place in the current pillar; 0 means no pillar is in progress.
     */
    private int pillarBlocks;
    /**
     * Consecutive ticks in which steer hit a wall or had no direction, capped at 40; 22 or more
     * with the target over 2 blocks above counts as trapped.
     */
    private int blockedTicks;
    private boolean drawingBow;
    private boolean eating;
    /**
     * True from launchSmash until tickSmash sees the boss land or enter water.
     */
    private boolean maceFlight;
    /**
     * Limits each mace flight to a single smash attempt that lands.
     */
    private boolean maceSwung;
    /**
     * Block where tryClutch placed water; while non-null, normal AI is paused until
     * updateClutchBucket picks the bucket back up.
     */
    @Nullable private BlockPos clutchWater;
    /**
     * Last position where the boss stood on safe footing; escapePoint falls back to it when no
     * landing is found nearby.
     */
    @Nullable private Vec3 safeGround;
    /**
     * lastTargetPosition, observedTarget and targetVelocity together hold the smoothed per-tick
     * movement of the current target, kept by observe().
     */
    @Nullable private Vec3 lastTargetPosition;
    @Nullable private Player observedTarget;
    private Vec3 targetVelocity = Vec3.ZERO;

    /**
     * Persistence keeps the boss from despawning when players move away.
     */
    public SteveBoss(EntityType<? extends SteveBoss> type, Level level) {
        super(type, level);
        setPersistenceRequired();
        xpReward = 90;
    }

    /**
     * Base attributes; MAX_HEALTH is replaced by the configured value in initializeLoadout, and
     * attack() computes its own damage amounts.
     */
    public static AttributeSupplier.Builder attributes() {
        return Monster.createMonsterAttributes()
            .add(Attributes.MAX_HEALTH, 220.0D)
            .add(Attributes.ATTACK_DAMAGE, 1.0D)
            .add(Attributes.FOLLOW_RANGE, 48.0D)
            .add(Attributes.MOVEMENT_SPEED, 0.30D)
            .add(Attributes.KNOCKBACK_RESISTANCE, 0.10D)
            .add(Attributes.STEP_HEIGHT, 1.0D);
    }

    /**
     * Runs lazily from tick() or prepareLanSummon and then never again for this entity, because
     * the initialized flag is saved. Health is set to the new maximum after the base value
     * changes, so the boss starts full.
     */
    private void initializeLoadout() {
        getAttribute(Attributes.MAX_HEALTH).setBaseValue(MyriadConfig.steveHealth());
        setHealth(getMaxHealth());
        setItemSlot(EquipmentSlot.HEAD, enchanted(Items.NETHERITE_HELMET,
            Enchantments.PROTECTION));
        setItemSlot(EquipmentSlot.CHEST, enchanted(Items.NETHERITE_CHESTPLATE,
            Enchantments.PROTECTION));
        setItemSlot(EquipmentSlot.LEGS, enchanted(Items.NETHERITE_LEGGINGS,
            Enchantments.PROTECTION));
        setItemSlot(EquipmentSlot.FEET, enchanted(Items.NETHERITE_BOOTS,
            Enchantments.PROTECTION));
        hand(Items.NETHERITE_SWORD);
        setItemInHand(InteractionHand.OFF_HAND, new ItemStack(Items.SHIELD));
        // Zero drop chance on all six slots, so none of the gear, including items swapped in
        // later, drops on death.
        for (EquipmentSlot slot : new EquipmentSlot[]{EquipmentSlot.HEAD,
            EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET,
            EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND}) {
            setDropChance(slot, 0.0F);
        }
        initialized = true;
    }

    /**
     * Applies the loadout right away, so a boss summoned this way has its gear and health before
     * its first tick.
     */
    public void prepareLanSummon(Player summoner) {
        if (!initialized) initializeLoadout();
        // Target the summoner right away when they can be fought.
        if (summoner.isAlive()
            && !summoner.isCreative()
            && !summoner.isSpectator()) {
            setTarget(summoner);
        }
    }

    @Override
    public void onAddedToLevel() {
        super.onAddedToLevel();
        // Announces only when the server resolves this UUID to this exact instance, so a second
        // object sharing the UUID stays silent.
        if (level() instanceof ServerLevel server
            && server.getEntity(getUUID()) == this) {
            announceJoin(server);
        }
    }

    private void announceJoin(ServerLevel server) {
        // Both this check and broadcastOnce test the flag; the early return avoids building the
        // broadcast lambda on every tick.
        if (joinAnnouncement.announced) return;
        joinAnnouncement.broadcastOnce(message ->
            server.getServer().getPlayerList().broadcastSystemMessage(message,
                false));
    }

    @Override
    public void tick() {
        // Server-only setup runs every tick but costs little once both flags are set; it also
        // covers entities that were loaded rather than freshly added.
        if (level() instanceof ServerLevel server) {
            if (!initialized) initializeLoadout();
            announceJoin(server);
        }
        super.tick();
        if (!level().isClientSide() && isAlive()) {
            // Clamped because health can briefly sit outside the 0 to 1 fraction, for example
            // after the maximum changes.
            bossBar.setProgress(Mth.clamp(getHealth() / getMaxHealth(),
                0.0F, 1.0F));
        }
    }

    @Override
    protected void customServerAiStep(ServerLevel server) {
        // All cooldown and window fields are compared against this one value for the whole step.
        long now = server.getGameTime();
        // Clears the eating flag when the apple use ended without completing, for example when it
        // was interrupted by another item swap.
        if (eating && !isUsingItem()) eating = false;
        // Runs first, so the bucket is picked back up even on ticks that return early.
        updateClutchBucket(now);
        // Only standing positions with a sturdy block below and no lava are remembered as
        // fallbacks for escape pearls.
        if (onGround() && safeFooting(blockPosition())) {
            safeGround = position();
        }
        Player target = selectTarget();
        setTarget(target);
        // With no target, the boss lowers any bow or shield (unless it is mid-apple) and holds its
        // sword. It still pearls out of a dangerous fall, using the reversed look direction, or
        // clutches.
        if (target == null) {
            if (!eating) {
                stopUsingItem();
                drawingBow = false;
                hand(Items.NETHERITE_SWORD);
            }
            setSprinting(false);
            if (dangerousFall() && now >= nextPearl) {
                throwPearl(null, true, now);
            } else {
                tryClutch(server, now);
            }
            return;
        }
        // Updated before the threat checks below so targetVelocity describes this tick.
        observe(target);
        double distance = distanceTo(target);
        // Positive when the target stands above the boss.
        double height = target.getY() - getY();
        Vec3 towards = flat(target.position().subtract(position())).normalize();
        boolean visible = hasLineOfSight(target);
        // Projectiles are scanned every other tick to halve the cost, but every tick while
        // blocking so the shield keeps facing the nearest one.
        Projectile incoming = now % 2L == 0L || isBlocking()
            ? incomingProjectile()
            : null;
        // Operator precedence makes this: an incoming projectile, or (the target is visible and
        // aiming a bow or crossbow at the boss).
        boolean rangedThreat = incoming != null || visible && aimedBow(target);
        // towards points from boss to target, so a negative dot means the target is closing in.
        // Example: a target sprinting straight at the boss at 0.3 blocks per tick gives -0.3,
        // which is below -0.12.
        boolean charging = distance < 5.0
            && (target.isSprinting() || !target.onGround())
            && targetVelocity.dot(towards) < -0.12;
        boolean meleeThreat = visible && (charging
            || distance < 3.8 && target.swinging && now < nextAttack);
        // Under threat the side flips every 6 to 15 ticks, otherwise every 14 to 23, since
        // nextInt(10) adds 0 to 9.
        if (now >= nextStrafe) {
            strafeSign = -strafeSign;
            nextStrafe = now + (rangedThreat || meleeThreat ? 6 : 14)
                + random.nextInt(10);
        }
        // Facing an incoming projectile keeps the raised shield between it and the boss.
        turnTowards(incoming != null
            ? incoming.position()
            : target.getEyePosition());

        // While eating, only a clutch or a retreat is allowed, so no branch below swaps the apple
        // out of the hand.
        if (eating) {
            if (!tryClutch(server, now) && now >= bucketUntil) {
                steerAway(towards, now, server);
            }
            return;
        }
        boolean fall = dangerousFall();
        // Precedence reads: in lava, or in a web, or (stuck 22+ ticks and the target is more than
        // 2 blocks higher).
        boolean trapped = isInLava() || inWeb()
            || blockedTicks >= 22 && height > 2.0;
        // An escape pearl wins over everything else here; a mace flight is cancelled because the
        // pearl moves the boss.
        if ((fall || trapped) && now >= nextPearl
            && throwPearl(target, true, now)) {
            maceFlight = false;
            return;
        }

        // Mid-flight, tickSmash owns the whole tick until it returns false on landing.
        if (maceFlight && tickSmash(server, target, now, visible)) return;
        if (tryClutch(server, now)) return;
        // While clutch water is down or the clutch lock runs, the boss neither moves nor attacks.
        if (clutchWater != null || now < bucketUntil) return;
        // tickDraw returns true while the draw continues or the arrow was just released; only a
        // still-drawn bow strafes backward and sideways. A cancelled draw falls through to the
        // choices below in the same tick.
        if (drawingBow
            && tickDraw(target, now, distance, visible, rangedThreat)) {
            if (drawingBow) {
                steer(towards.scale(-0.20).add(side(towards).scale(0.55)),
                    0.16, false, now, server);
            }
            return;
        }
        // During a rod cast, the boss circles toward the target while the hook flies.
        if (now < rodCastUntil) {
            if (rangedThreat && now >= nextShield) raiseShield(now);
            steer(towards.add(side(towards).scale(0.45)), 0.25, false, now,
                server);
            return;
        }
        // The shield stays up for its window unless the target is itself blocking, the boss's
        // swing is ready and the target is within reach; then the guard drops so the boss can
        // attack.
        if (isUsingItem() && getUsedItemHand() == InteractionHand.OFF_HAND
            && now < guardUntil
            && (!target.isBlocking() || now < nextAttack || distance > StevePvpBrain.MELEE_REACH)) {
            steer(side(towards).add(towards.scale(-0.35)), 0.17, false, now,
                server);
            return;
        }
        // Any other item use still running here is stopped, and the shield is kept down for at
        // least 7 ticks.
        if (isUsingItem()) {
            stopUsingItem();
            nextShield = Math.max(nextShield, now + 7L);
        }
        if (now < healAfter) {
            if (rangedThreat && now >= nextShield) raiseShield(now);
            steerAway(towards, now, server);
            return;
        }
        if (pillarBlocks > 0 && tickPillar(server, target, now)) return;

        // Example: at 110 of 220 health the fraction is 0.50, below 0.54, so with two potions
        // left, a target beyond 5.5 blocks, and no Speed already active, swiftness is thrown and
        // potions wait 160 ticks.
        double healthFraction = getHealth() / getMaxHealth();
        boolean punishing = now < chaseUntil;
        if (!punishing && now >= nextPotion && potions > 0
            && distance > 5.5
            && healthFraction < (potions == 2 ? 0.54 : 0.29)
            && onGround() && !rangedThreat
            && (potions == 1 || !hasEffect(MobEffects.SPEED))
            && throwPotion(server, potions == 1)) {
            nextPotion = now + 160L;
            return;
        }
        // The "ready" flags passed to the brain include the punishing window: rod, pearl, wind
        // (ground only), bow and web are withheld while it is open. Web also needs block placement
        // enabled in config.
        StevePvpBrain.Move move = StevePvpBrain.choose(
            new StevePvpBrain.Situation(
                distance,
                height,
                healthFraction,
                target.isBlocking(),
                rangedThreat,
                meleeThreat,
                trapped,
                fall,
                visible,
                now >= nextAttack,
                now >= nextShield,
                !punishing && now >= nextRod,
                !punishing && now >= nextPearl,
                !punishing && now >= nextWind && onGround(),
                !punishing && now >= nextBow,
                apples > 0 && now >= nextHeal
                    && (!punishing || healthFraction < 0.25),
                !punishing && MyriadConfig.steveBlockPlacement() && now >= nextWeb));
        switch (move) {
            // The axe is put in hand before attack() so footwork, called with axe true, does not
            // swap it back to the sword.
            case AXE -> {
                hand(Items.NETHERITE_AXE);
                attack(server, target, now, true);
                footwork(server, towards, distance, now, false, true);
            }
            case MELEE -> {
                attack(server, target, now, false);
                footwork(server, towards, distance, now, false, false);
            }
            case SHIELD -> {
                hand(Items.NETHERITE_SWORD);
                raiseShield(now);
                steer(side(towards).add(towards.scale(-0.25)), 0.17, false,
                    now, server);
            }
            case HEAL -> beginHeal(server, target, towards, distance, now);
            case BOW -> beginDraw();
            case ROD -> {
                // If the hook cannot be launched, the tick is spent closing in instead.
                if (!castRod(target, now)) {
                    footwork(server, towards, distance, now, true, false);
                }
            }
            case PEARL_APPROACH, PEARL_ESCAPE -> {
                // If the pearl cannot be thrown, the boss pursues on foot. After an escape pearl
                // with an apple ready and health at or below 60%, a 13-tick retreat window opens.
                if (!throwPearl(target,
                    move == StevePvpBrain.Move.PEARL_ESCAPE, now)) {
                    pursue(server, target, towards, distance, now, visible);
                } else if (move == StevePvpBrain.Move.PEARL_ESCAPE
                    && apples > 0 && now >= nextHeal
                    && healthFraction <= 0.60) {
                    healAfter = now + 13L;
                }
            }
            case WIND_SMASH -> {
                if (!launchSmash(target, now)) {
                    pursue(server, target, towards, distance, now, visible);
                }
            }
            case WEB -> {
                if (!trapTarget(server, target, now)) {
                    pursue(server, target, towards, distance, now, visible);
                }
            }
            case CHASE -> pursue(server, target, towards, distance, now,
                visible);
        }
    }

    /**
     * Priority order: the player who hit the boss within the last 120 ticks, then the current
     * target, then the nearest valid player. All are limited to 48 blocks, compared as squared
     * distances.
     */
    @Nullable
    private Player selectTarget() {
        if (getLastHurtByMob() instanceof Player player && validTarget(player)
            && distanceToSqr(player) <= 48.0D * 48.0D
            && tickCount - getLastHurtByMobTimestamp() < 120) {
            return player;
        }
        if (getTarget() instanceof Player player && validTarget(player)
            && distanceToSqr(player) <= 48.0D * 48.0D) {
            return player;
        }
        return level().getNearestPlayer(getX(), getY(), getZ(), 48.0D,
            entity -> entity instanceof Player player && validTarget(player));
    }

    /**
     * canAttack covers the vanilla checks; allied players are never chosen.
     */
    private boolean validTarget(Player player) {
        return canAttack(player) && !isAlliedTo(player);
    }

    /**
     * Uses the measured displacement since last tick when tracking the same target, otherwise the
     * target's reported motion. A jump over 1.5 blocks, such as a teleport, falls back to the
     * reported motion. Same-target samples are blended 80% toward the new value: a previous 0.0
     * and a new 0.3 give 0.24.
     */
    private void observe(Player target) {
        Vec3 observed = observedTarget == target && lastTargetPosition != null
            ? target.position().subtract(lastTargetPosition)
            : target.getDeltaMovement();
        if (observed.lengthSqr() > 1.5D * 1.5D) {
            observed = target.getDeltaMovement();
        }
        targetVelocity = observedTarget == target
            ? targetVelocity.lerp(observed, 0.80D)
            : observed;
        observedTarget = target;
        lastTargetPosition = target.position();
    }

    /**
     * Yaw comes from atan2 with the usual minus 90 degree offset; yaw turns at most 38 degrees and
     * pitch at most 26 degrees per call. Example: facing 0 with a desired yaw of 90 ends at 38.
     * Body and head are set together so the shield and bow follow the view.
     */
    private void turnTowards(Vec3 point) {
        Vec3 offset = point.subtract(getEyePosition());
        float yaw = (float)(Math.atan2(offset.z, offset.x)
            * (180.0D / Math.PI)) - 90.0F;
        float pitch = (float)(-Math.atan2(offset.y, offset.horizontalDistance())
            * (180.0D / Math.PI));
        float facing = Mth.approachDegrees(getYRot(), yaw, 38.0F);
        setYRot(facing);
        setYHeadRot(facing);
        setYBodyRot(facing);
        setXRot(Mth.approachDegrees(getXRot(), pitch, 26.0F));
        getLookControl().setLookAt(point.x, point.y, point.z, 38.0F, 26.0F);
    }

    /**
     * Considers projectiles within 18 blocks that the boss does not own and that move at least 0.4
     * blocks per tick (0.16 squared). A projectile counts only if its straight path over the next
     * 9 ticks crosses the boss's box grown by 0.55. The nearest such projectile wins; gravity is
     * ignored.
     */
    @Nullable
    private Projectile incomingProjectile() {
        AABB intercept = getBoundingBox().inflate(0.55D);
        Projectile nearest = null;
        double nearestDistance = Double.MAX_VALUE;
        for (Projectile projectile : level().getEntitiesOfClass(Projectile.class,
            getBoundingBox().inflate(18.0D), arrow -> arrow.getOwner() != this
                && arrow.getDeltaMovement().lengthSqr() >= 0.16D)) {
            Vec3 velocity = projectile.getDeltaMovement();
            double distance = distanceToSqr(projectile);
            if (distance < nearestDistance
                && intercept.clip(projectile.position(),
                projectile.position().add(velocity.scale(9.0D))).isPresent()) {
                nearest = projectile;
                nearestDistance = distance;
            }
        }
        return nearest;
    }

    /**
     * A dot product above 0.85 means the target's view points within about 32 degrees of the
     * boss's center.
     */
    private boolean aimedBow(Player target) {
        ItemStack drawn = target.getUseItem();
        return target.isUsingItem() && (drawn.is(Items.BOW)
            || drawn.is(Items.CROSSBOW))
            && target.getLookAngle().dot(getBoundingBox().getCenter()
            .subtract(target.getEyePosition()).normalize()) > 0.85D;
    }

    /**
     * Puts a fresh shield back in the off hand if another item replaced it; no new raise starts
     * while any item is already in use.
     */
    private void raiseShield(long now) {
        if (!getOffhandItem().is(Items.SHIELD)) {
            setItemInHand(InteractionHand.OFF_HAND, new ItemStack(Items.SHIELD));
        }
        if (!isUsingItem()) {
            startUsingItem(InteractionHand.OFF_HAND);
            guardUntil = now + 13L;
        }
    }

    /**
     * After the vanilla block, the attacker is pushed 0.45 away from the boss, and hurtMarked
     * makes a player's client receive that push. If a player's attack can disable blocking, the
     * shield is disabled and kept down for at least 100 ticks. Example: 5 seconds at a cooldown
     * scale of 1 is 100 ticks.
     */
    @Override
    protected void blockUsingItem(ServerLevel level, LivingEntity attacker) {
        super.blockUsingItem(level, attacker);
        attacker.knockback(0.45D, getX() - attacker.getX(),
            getZ() - attacker.getZ());
        if (attacker instanceof Player player) player.hurtMarked = true;
        ItemStack blockingWith = getItemBlockingWith();
        BlocksAttacks blocksAttacks = blockingWith != null
            ? blockingWith.get(DataComponents.BLOCKS_ATTACKS) : null;
        float disableSeconds = attacker.getSecondsToDisableBlocking();
        if (attacker instanceof Player && disableSeconds > 0.0F
            && blocksAttacks != null) {
            blocksAttacks.disable(level, this, disableSeconds, blockingWith);
            int disableTicks = Math.round(disableSeconds
                * blocksAttacks.disableCooldownScale() * 20.0F);
            nextShield = level.getGameTime()
                + Math.max(100, disableTicks);
            guardUntil = 0L;
            level.broadcastEntityEvent(this, (byte) 30);
        }
    }

    /**
     * Returns without a swing when on cooldown or beyond StevePvpBrain.MELEE_REACH. Sword damage
     * is 13.5 on a critical and 9 otherwise; the axe deals 11. All three are multiplied by the
     * configured scale, so a critical at scale 1.5 deals 20.25.
     */
    private void attack(ServerLevel server, Player target, long now,
        boolean axe) {
        if (now < nextAttack || distanceTo(target) > StevePvpBrain.MELEE_REACH) return;
        boolean critical = !axe && StevePvpBrain.isCritical(onGround(),
            getDeltaMovement().y) && !isInWater() && !onClimbable();
        // An airborne sword swing that would not crit inside the jump window is held back for the
        // falling crit.
        if (!axe && !critical && !onGround() && now < criticalUntil) return;
        // One time in three on the ground, the boss jumps instead of swinging and does not set
        // nextAttack, so it can swing as soon as it is falling.
        if (!axe && onGround() && now >= criticalUntil
            && random.nextInt(3) == 0) {
            setSprinting(false);
            jumpFromGround();
            criticalUntil = now + 13L;
            return;
        }
        hand(axe ? Items.NETHERITE_AXE : Items.NETHERITE_SWORD);
        // Extra knockback applies only to a non-critical sword hit while sprinting.
        boolean sprintHit = !axe && !critical && isSprinting();
        DamageSource source = damageSources().mobAttack(this);
        swing(InteractionHand.MAIN_HAND, true);
        boolean hit = target.hurtServer(server, source,
            (axe ? 11.0F : critical ? 13.5F : 9.0F) * damageScale());
        if (hit) {
            setLastHurtMob(target);
            if (sprintHit) {
                target.knockback(0.65D, getX() - target.getX(),
                    getZ() - target.getZ());
            }
            if (critical) {
                server.sendParticles(ParticleTypes.CRIT, target.getX(),
                    target.getY(0.55D), target.getZ(), 16, 0.25D, 0.30D,
                    0.25D, 0.16D);
                playSound(SoundEvents.PLAYER_ATTACK_CRIT, 1.0F, 1.0F);
            } else {
                playSound(sprintHit ? SoundEvents.PLAYER_ATTACK_KNOCKBACK
                    : SoundEvents.PLAYER_ATTACK_STRONG, 1.0F, 1.0F);
            }
        }
        // The cooldown and 4-tick backstep are set whether or not the hit landed; the axe also
        // opens a 22-tick chase window.
        nextAttack = now + (axe ? 11 : 13);
        backstepUntil = now + 4L;
        if (axe) chaseUntil = now + 22L;
    }

    /**
     * The axe stays in hand only until one tick after an axe swing. Example: a swing at t sets
     * nextAttack to t+11, so from t+2 the sword returns.
     */
    private void footwork(ServerLevel server, Vec3 towards, double distance,
        long now, boolean pursuit, boolean axe) {
        if (!axe && (!getMainHandItem().is(Items.NETHERITE_AXE)
            || now > nextAttack - 10L)) {
            hand(Items.NETHERITE_SWORD);
        }
        // Forward weight: back off (-0.80) during the backstep or when closer than 2.6; close in
        // (0.90) beyond 3.15; otherwise hold (0.05). Pursuit beyond 4 blocks uses 1.60.
        double forward;
        if (now < backstepUntil || distance < 2.6D) forward = -0.80D;
        else forward = distance > 3.15D ? 0.90D : 0.05D;
        if (pursuit && distance > 4.0D) forward = 1.60D;
        // The boss sprints only when moving forward and either far away or with its swing ready
        // within 5 ticks.
        boolean sprint = forward > 0.5D
            && (distance > 4.0D || now + 5L >= nextAttack);
        // steer normalizes this vector, so only the ratio counts: forward 0.90 with side 0.80
        // heads about 42 degrees off the line to the target.
        Vec3 direction = towards.scale(forward).add(side(towards)
            .scale(distance > 4.5D ? 0.25D : 0.80D));
        double pace = sprint ? 0.360D : 0.235D;
        if (getHealth() / getMaxHealth() < 0.30D && sprint) pace += 0.035D;
        steer(direction, pace, sprint, now, server);
    }

    /**
     * A pillar starts only from the ground, 4.7 to 10 blocks from a target at least 2.2 blocks
     * higher, and only when the target is under 5 blocks higher or out of sight. It places 2 to 4
     * blocks and then waits 95 ticks before another.
     */
    private void pursue(ServerLevel server, Player target, Vec3 towards,
        double distance, long now, boolean visible) {
        if (MyriadConfig.steveBlockPlacement() && onGround() && now >= nextPillar
            && distance > 4.7D && distance < 10.0D
            && target.getY() - getY() >= 2.2D
            && (target.getY() - getY() < 5.0D || !visible)) {
            pillarBlocks = 2 + random.nextInt(3);
            nextPillar = now + 95L;
            if (tickPillar(server, target, now)) return;
        }
        footwork(server, towards, distance, now, true, false);
    }

    private void steerAway(Vec3 towards, long now, ServerLevel server) {
        steer(towards.scale(-1.0D).add(side(towards).scale(0.45D)), 0.17D,
            false, now, server);
    }

    /**
     * Rotates the horizontal direction by 90 degrees; strafeSign picks left or right.
     */
    private Vec3 side(Vec3 towards) {
        return new Vec3(-towards.z * strafeSign, 0.0D, towards.x * strafeSign);
    }

    /**
     * If the ground ahead is unsafe, a sprint with no item in use and no rod cast may bridge with
     * cobblestone at the block below the point 0.85 ahead. Otherwise the boss skirts sideways if
     * that is safe, or stops.
     */
    private void steer(Vec3 desired, double pace, boolean sprint, long now,
        ServerLevel server) {
        Vec3 direction = desired.normalize();
        boolean canBuild = sprint && !isUsingItem() && now >= rodCastUntil;
        if ((onGround() || isInWater()) && direction.lengthSqr() > 0.01D
            && !safeAhead(direction)) {
            BlockPos support = BlockPos.containing(position()
                .add(direction.scale(0.85D)).add(0.0D, -0.15D, 0.0D));
            if (!canBuild || !place(server, support,
                Blocks.COBBLESTONE.defaultBlockState(), BUILD_LIFE, now,
                Items.COBBLESTONE)) {
                Vec3 skirt = side(direction).add(direction.scale(0.14D))
                    .normalize();
                direction = safeAhead(skirt) ? skirt : Vec3.ZERO;
            }
        }
        // A stop counts as blocked too, so standing at a ledge with no safe skirt also builds
        // toward the trapped threshold.
        blockedTicks = horizontalCollision
            || direction.lengthSqr() < 0.01D
            ? Math.min(40, blockedTicks + 1) : 0;
        // Jumps only onto a one-block step with two clear blocks above it; in water it adds a
        // small lift while sinking or rising slowly.
        if (onGround() && horizontalCollision) {
            BlockPos step = BlockPos.containing(position()
                .add(direction.scale(0.7D)));
            if (solid(step) && !solid(step.above()) && !solid(step.above(2))) {
                jumpFromGround();
            }
        } else if (isInWater() && getDeltaMovement().y < 0.10D) {
            addDeltaMovement(new Vec3(0.0D, 0.08D, 0.0D));
        }
        setSprinting(sprint && direction.lengthSqr() > 0.01D && !isUsingItem());
        // Speed follows the movement speed attribute relative to 0.30 walking, or 0.39 sprinting
        // (0.30 plus the 30% sprint bonus), clamped to 0.4 to 1.4. Example: an unmodified walk
        // gives factor 1, so speed 0.235.
        double speed = pace * Mth.clamp(getAttributeValue(Attributes.MOVEMENT_SPEED)
            / (isSprinting() ? 0.39D : 0.30D), 0.4D, 1.4D);
        steerVelocity(direction, speed, onGround() ? 0.72D : 0.30D);
    }

    /**
     * Blends only the horizontal velocity toward the desired one and keeps vertical motion;
     * control 1 would snap instantly, and the callers use 0.72 on the ground and 0.30 in the air.
     */
    private void steerVelocity(Vec3 direction, double speed, double control) {
        Vec3 current = getDeltaMovement();
        Vec3 desired = direction.scale(speed);
        setDeltaMovement(Mth.lerp(control, current.x, desired.x), current.y,
            Mth.lerp(control, current.z, desired.z));
    }

    /**
     * Checks the block 0.85 ahead: lava there or just below is unsafe. Otherwise it is safe when
     * it is a one-block step with headroom, or when there is a sturdy block one or two below. This
     * keeps the boss from walking off drops deeper than two blocks.
     */
    private boolean safeAhead(Vec3 direction) {
        BlockPos at = BlockPos.containing(position().add(direction.scale(0.85D)));
        if (level().getFluidState(at).is(FluidTags.LAVA)
            || level().getFluidState(at.below()).is(FluidTags.LAVA)) return false;
        return solid(at) && !solid(at.above()) || solid(at.below())
            || solid(at.below(2));
    }

    private boolean safeFooting(BlockPos at) {
        return level().isInWorldBounds(at) && solid(at.below())
            && !level().getFluidState(at).is(FluidTags.LAVA);
    }

    /**
     * Unloaded chunks count as not solid, so no probe loads chunks.
     */
    private boolean solid(BlockPos at) {
        return level().hasChunkAt(at) && level().getBlockState(at)
            .isFaceSturdy(level(), at, Direction.UP);
    }

    /**
     * A stuck speed multiplier between 0 and 0.4 indicates cobweb-like slowing; web blocks at the
     * feet or head also count.
     */
    private boolean inWeb() {
        return stuckSpeedMultiplier.x > 0.0D && stuckSpeedMultiplier.x < 0.40D
            || level().getBlockState(blockPosition()).is(Blocks.COBWEB)
            || level().getBlockState(blockPosition().above()).is(Blocks.COBWEB);
    }

    /**
     * Falling faster than 0.25 per tick outside water, and either within 4 blocks of the world
     * bottom or more than 5 blocks into a fall with no ground within 16 blocks below.
     */
    private boolean dangerousFall() {
        return !onGround() && getDeltaMovement().y < -0.25D && !isInWater()
            && (getY() < level().getMinY() + 4
            || fallDistance > 5.0D && groundBelow(16.0D) == null);
    }

    /**
     * Aims at the target's center, leading by the smoothed velocity. A failed launch returns false
     * before any cooldown is set; a launch sets a 96-tick rod cooldown and a 24-tick circling
     * window.
     */
    private boolean castRod(Player target, long now) {
        hand(Items.FISHING_ROD);
        Vec3 velocity = SteveBallistics.aim(projectileOrigin(),
            target.getBoundingBox().getCenter(), targetVelocity, ROD_SPEED,
            0.03D, 0.99D, 24);
        if (!SteveFishingHook.launch(this, velocity)) return false;
        nextRod = now + 96L;
        rodCastUntil = now + 24L;
        swing(InteractionHand.MAIN_HAND, true);
        return true;
    }

    /**
     * Ends the cast window at once, opens a 26-tick chase window, makes the next swing available
     * within 2 ticks, and switches to the sword while sprinting.
     */
    void onFishingHookReel() {
        long now = level().getGameTime();
        rodCastUntil = now;
        chaseUntil = now + 26L;
        nextAttack = Math.min(nextAttack, now + 2L);
        hand(Items.NETHERITE_SWORD);
        setSprinting(true);
    }

    /**
     * With no landing point, the pearl is retried only after 12 ticks. The aim point sits 0.15
     * below the landing so the pearl strikes the block top, and it takes no lead because the point
     * is fixed. Escape pearls wait 85 ticks, approach pearls 110.
     */
    private boolean throwPearl(@Nullable Player target, boolean escape,
        long now) {
        Vec3 landing = escape ? escapePoint(target) : approachPoint(target);
        if (landing == null) {
            nextPearl = now + 12L;
            return false;
        }
        Vec3 velocity = SteveBallistics.aim(projectileOrigin(),
            landing.add(0.0D, -0.15D, 0.0D), Vec3.ZERO, PEARL_SPEED, 0.03D,
            0.99D, 46);
        if (!StevePearl.launch(this, velocity)) return false;
        stopUsingItem();
        drawingBow = false;
        hand(Items.ENDER_PEARL);
        swing(InteractionHand.MAIN_HAND, true);
        nextPearl = now + (escape ? 85 : 110);
        chaseUntil = now + 28L;
        return true;
    }

    /**
     * Predicts the target 5 ticks ahead. It prefers a spot 1.8 blocks behind where the target
     * faces, then the predicted spot, then a point 2 blocks from the target on the boss's side.
     * Each search is deeper downward than the last.
     */
    @Nullable
    private Vec3 approachPoint(@Nullable Player target) {
        if (target == null) return null;
        Vec3 facing = flat(target.getLookAngle()).normalize();
        Vec3 predicted = target.position()
            .add(flat(targetVelocity).scale(5.0D));
        Vec3 behind = safeLanding(predicted.subtract(facing.scale(1.8D)), 2, 3);
        if (behind != null) return behind;
        Vec3 near = safeLanding(predicted, 2, 5);
        if (near != null) return near;
        return safeLanding(target.position().add(flat(position()
            .subtract(target.position())).normalize().scale(2.0D)), 2, 6);
    }

    /**
     * Tries points 8 blocks directly away from the target, then rotated by about 31 and 80 degrees
     * each way, and last about 180 degrees, which points back past the target. The final fallback
     * is the remembered safe ground if it lies within 28 blocks and is still safe.
     */
    @Nullable
    private Vec3 escapePoint(@Nullable Player target) {
        Vec3 away = target == null
            ? flat(getLookAngle()).normalize().scale(-1.0D)
            : flat(position().subtract(target.position())).normalize();
        for (float angle : new float[]{
            0.0F, 0.55F, -0.55F, 1.4F, -1.4F, 3.14F}) {
            Vec3 point = safeLanding(position().add(away.yRot(angle)
                .scale(8.0D)), 3, 8);
            if (point != null) return point;
        }
        return safeGround != null && position().distanceToSqr(safeGround) < 28.0D * 28.0D
            && safeFooting(BlockPos.containing(safeGround)) ? safeGround : null;
    }

    /**
     * Scans one column from the highest offset down and returns the first block with safe footing,
     * no cobweb, inside the world border, and room for the boss's box at the block's bottom
     * center.
     */
    @Nullable
    private Vec3 safeLanding(Vec3 near, int up, int down) {
        BlockPos start = BlockPos.containing(near);
        for (int dy = up; dy >= -down; dy--) {
            BlockPos at = start.offset(0, dy, 0);
            if (!safeFooting(at) || level().getBlockState(at).is(Blocks.COBWEB)
                || !level().getWorldBorder().isWithinBounds(at)) continue;
            Vec3 feet = Vec3.atBottomCenterOf(at);
            if (level().noCollision(this, getBoundingBox()
                .move(feet.subtract(position())))) return feet;
        }
        return null;
    }

    /**
     * Aborts and clears the count when within 4.4 blocks of the target, in lava, or with building
     * disabled. Otherwise it cancels horizontal drift and jumps, unless a solid block 2 above
     * blocks the head. Once rising stops, it places cobblestone under its feet, counting each
     * success and ending the pillar on any failure. It returns true while pillaring, so the caller
     * skips movement.
     */
    private boolean tickPillar(ServerLevel server, Player target, long now) {
        if (distanceTo(target) <= 4.4D || isInLava()
            || !MyriadConfig.steveBlockPlacement()) {
            pillarBlocks = 0;
            return false;
        }
        setSprinting(false);
        steerVelocity(Vec3.ZERO, 0.0D, 0.85D);
        if (onGround()) {
            // A solid block two above would stop the jump, so the pillar ends here.
            if (solid(blockPosition().above(2))) {
                pillarBlocks = 0;
                return false;
            }
            jumpFromGround();
        } else if (getDeltaMovement().y <= 0.0D) {
            BlockPos below = BlockPos.containing(position()
                .add(0.0D, -0.03D, 0.0D)).below();
            if (!solid(below)) {
                if (place(server, below, Blocks.COBBLESTONE.defaultBlockState(),
                    BUILD_LIFE, now, Items.COBBLESTONE)) pillarBlocks--;
                else pillarBlocks = 0;
            }
        }
        return true;
    }

    /**
     * The web goes where the target's feet should be about 1.8 ticks ahead and needs a sturdy
     * block below. A failure still waits 45 ticks. A success waits 145 ticks and brings wind and
     * bow forward to within 8 ticks for a follow-up.
     */
    private boolean trapTarget(ServerLevel server, Player target, long now) {
        BlockPos feet = BlockPos.containing(target.position()
            .add(flat(targetVelocity).scale(1.8D)));
        nextWeb = now + 45L;
        if (solid(feet.below()) && place(server, feet,
            Blocks.COBWEB.defaultBlockState(), 90, now, Items.COBWEB)) {
            nextWeb = now + 145L;
            nextWind = Math.min(nextWind, now + 8L);
            nextBow = Math.min(nextBow, now + 8L);
            return true;
        }
        return false;
    }

    /**
     * Shares one 3-tick cooldown across all block placements. The material is shown in hand only
     * when no item is in use, so a raised shield or an apple is not swapped out. Water plays no
     * place sound because the clutch plays the bucket sound itself.
     */
    private boolean place(ServerLevel server, BlockPos pos, BlockState state,
        int lifetime, long now, Item material) {
        if (now < nextBlock || !MyriadConfig.steveBlockPlacement()) return false;
        if (!SteveTemporaryBlocks.place(server, getUUID(), pos, state, lifetime)) return false;
        nextBlock = now + 3L;
        if (!isUsingItem()) {
            hand(material);
            swing(InteractionHand.MAIN_HAND, true);
        }
        if (!state.is(Blocks.WATER)) {
            playSound(state.getSoundType().getPlaceSound(), 0.85F, 0.95F);
        }
        return true;
    }

    /**
     * Fires a downward wind charge for effect, then sets velocity directly: 1.18 up and 0.27
     * toward the target. The fall distance resets so the smash measures from the apex, and
     * needsSync sends the new velocity to clients.
     */
    private boolean launchSmash(Player target, long now) {
        if (!launchWind()) return false;
        hand(Items.WIND_CHARGE);
        swing(InteractionHand.MAIN_HAND, true);
        Vec3 towards = flat(target.position().subtract(position())).normalize();
        setSprinting(false);
        setDeltaMovement(towards.x * 0.27D, 1.18D, towards.z * 0.27D);
        resetFallDistance();
        needsSync = true;
        maceFlight = true;
        maceSwung = false;
        nextWind = now + 126L;
        return true;
    }

    /**
     * The charge hits no entities, vanishes after 10 ticks, and on striking a block only shows a
     * gust and plays a sound, since explode is overridden without calling super. Every upward push
     * comes from the callers setting the boss's velocity.
     */
    private boolean launchWind() {
        WindCharge charge = new WindCharge(level(), getX(), getY() + 0.30D,
            getZ(), new Vec3(0.0D, -1.0D, 0.0D)) {
            @Override public void tick() {
                super.tick();
                if (!level().isClientSide() && tickCount >= 10) discard();
            }
            @Override protected void onHitBlock(BlockHitResult hit) {
                explode(hit.getLocation());
                discard();
            }
            @Override protected boolean canHitEntity(Entity entity) { return false; }
            @Override protected void explode(Vec3 point) {
                if (level() instanceof ServerLevel server) {
                    server.sendParticles(ParticleTypes.GUST_EMITTER_SMALL,
                        point.x, point.y + 0.1D, point.z, 1, 0.0D, 0.0D, 0.0D, 0.0D);
                    playSound(SoundEvents.WIND_CHARGE_BURST.value(), 0.9F, 1.0F);
                }
            }
        };
        charge.setOwner(this);
        charge.shoot(0.0D, -1.0D, 0.0D, 1.1F, 0.0F);
        if (!level().addFreshEntity(charge)) return false;
        playSound(SoundEvents.WIND_CHARGE_THROW, 1.0F, 1.0F);
        return true;
    }

    /**
     * Ends the flight and returns false on landing or in water, so normal AI runs in the same
     * tick; otherwise it owns the tick and returns true.
     */
    private boolean tickSmash(ServerLevel server, Player target, long now,
        boolean visible) {
        if (onGround() || isInWater()) {
            maceFlight = false;
            return false;
        }
        Item mace = Items.MACE;
        if (!getMainHandItem().is(mace)) {
            setItemInHand(InteractionHand.MAIN_HAND, enchanted(
                mace, Enchantments.UNBREAKING));
        }
        // Leads the target by 0.7 ticks per block of height above it, capped at 5 ticks.
        // Horizontal speed is capped at 0.54 or a quarter of the remaining gap, so the boss slows
        // as it arrives overhead.
        Vec3 predicted = target.position().add(flat(targetVelocity)
            .scale(Mth.clamp((getY() - target.getY()) * 0.70D, 0.0D, 5.0D)));
        Vec3 movement = flat(predicted.subtract(position()));
        steerVelocity(movement.normalize(), Math.min(0.54D, movement.length()
            * 0.25D), 0.42D);
        // Swings only once per flight, while falling faster than 0.18 after at least 1.5 blocks of
        // fall, between 0.1 and 2.65 blocks above the target, within 2.75 blocks horizontally, and
        // within melee reach.
        if (!maceSwung && visible && getDeltaMovement().y < -0.18D
            && fallDistance >= 1.5D
            && getY() >= target.getY() + 0.1D
            && getY() <= target.getY() + 2.65D
            && movement.lengthSqr() <= 2.75D * 2.75D
            && distanceTo(target) <= StevePvpBrain.MELEE_REACH) {
            maceSwung = true;
            float damage = StevePvpBrain.smashDamage((float) fallDistance)
                * damageScale();
            swing(InteractionHand.MAIN_HAND, true);
            // On a hit, the fall distance resets, the boss bounces 0.22 up with 35% of its
            // horizontal speed, and the flight ends. A miss keeps flying, and a clutch may still
            // end the flight.
            if (target.hurtServer(server, damageSources().mobAttack(this), damage)) {
                setLastHurtMob(target);
                resetFallDistance();
                setDeltaMovement(getDeltaMovement().multiply(0.35D, 0.0D, 0.35D)
                    .add(0.0D, 0.22D, 0.0D));
                smashBurst(server, target);
                maceFlight = false;
                nextAttack = now + 17L;
            }
        }
        if (maceFlight && tryClutch(server, now)) maceFlight = false;
        return true;
    }

    /**
     * Knocks back valid players within 3.5 blocks who are in the boss's line of sight, with
     * strength 1.05 × (1 − range/4): range 0 gives 1.05, and range 2 gives 0.525. The primary
     * target is pushed away from the boss; others are pushed away from the impact point.
     */
    private void smashBurst(ServerLevel server, Player primary) {
        Vec3 impact = primary.position();
        server.sendParticles(ParticleTypes.GUST_EMITTER_SMALL, impact.x,
            impact.y + 0.2D, impact.z, 1, 0.0D, 0.0D, 0.0D, 0.0D);
        server.sendParticles(ParticleTypes.CRIT, impact.x, impact.y + 0.8D,
            impact.z, 24, 0.65D, 0.50D, 0.65D, 0.30D);
        playSound(primary.onGround() ? SoundEvents.MACE_SMASH_GROUND_HEAVY
            : SoundEvents.MACE_SMASH_AIR, 1.25F, 1.0F);
        for (Player player : server.getEntitiesOfClass(Player.class,
            new AABB(impact, impact).inflate(3.5D), this::validTarget)) {
            double range = player.position().distanceTo(impact);
            if (range >= 3.5D || !hasLineOfSight(player)) continue;
            Vec3 offset = player == primary ? position().subtract(impact)
                : impact.subtract(player.position());
            player.knockback(1.05D * (1.0D - range / 4.0D),
                offset.x, offset.z);
            player.hurtMarked = true;
        }
    }

    /**
     * Casts a ray down from just above the feet against block colliders, ignoring fluids. Only an
     * upward face counts as ground. In an unloaded chunk it returns null, which dangerousFall
     * treats as no ground.
     */
    @Nullable
    private BlockHitResult groundBelow(double distance) {
        if (!level().hasChunkAt(blockPosition())) return null;
        Vec3 from = position().add(0.0D, 0.03D, 0.0D);
        BlockHitResult hit = level().clip(new ClipContext(from,
            from.add(0.0D, -distance, 0.0D),
            ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        return hit.getType() == HitResult.Type.BLOCK
            && hit.getDirection() == Direction.UP ? hit : null;
    }

    /**
     * Triggers only when airborne outside water, more than 4.5 blocks into a fall, descending
     * faster than 0.2, and not already locked. The ground probe reaches at least 2 blocks, or the
     * fall speed plus 0.7, so ground about one tick away is found in time.
     */
    private boolean tryClutch(ServerLevel server, long now) {
        if (onGround() || isInWater() || fallDistance <= 4.5D
            || getDeltaMovement().y >= -0.2D || now < bucketUntil) return false;
        double checkDistance = Math.max(2.0D, -getDeltaMovement().y + 0.7D);
        BlockHitResult ground = groundBelow(checkDistance);
        if (ground == null || !StevePvpBrain.shouldClutch((float) fallDistance, false,
            getY() - ground.getLocation().y)) return false;
        if (drawingBow) {
            stopUsingItem();
            drawingBow = false;
        }
        if (!eating) stopUsingItem();
        BlockPos landing = ground.getBlockPos().above();
        // Water goes on the block above the ground unless the boss is eating, water evaporates
        // there (by environment attribute), the spot already has fluid, or placement fails. It
        // lasts 3 ticks and slows the boss to 20% horizontally and 35% vertically.
        if (!eating && !server.environmentAttributes()
            .getValue(EnvironmentAttributes.WATER_EVAPORATES, landing)
            && level().getFluidState(landing).isEmpty()
            && place(server, landing, Blocks.WATER.defaultBlockState(), 3,
            now, Items.WATER_BUCKET)) {
            clutchWater = landing;
            bucketUntil = now + 3L;
            hand(Items.BUCKET);
            playSound(SoundEvents.BUCKET_EMPTY, 0.85F, 1.0F);
            setDeltaMovement(getDeltaMovement().multiply(0.20D, 0.35D, 0.20D));
        } else {
            if (!eating) {
                hand(Items.WIND_CHARGE);
                swing(InteractionHand.MAIN_HAND, true);
            }
            launchWind();
            setDeltaMovement(getDeltaMovement().multiply(0.50D, 0.0D, 0.50D)
                .add(0.0D, 0.20D, 0.0D));
            bucketUntil = now + 4L;
        }
        resetFallDistance();
        needsSync = true;
        return true;
    }

    /**
     * Once the water lock ends, the boss forgets the water block, shows the bucket refilling, and
     * locks itself 2 more ticks.
     */
    private void updateClutchBucket(long now) {
        if (clutchWater == null || now < bucketUntil) return;
        clutchWater = null;
        hand(Items.WATER_BUCKET);
        swing(InteractionHand.MAIN_HAND, true);
        playSound(SoundEvents.BUCKET_FILL, 0.85F, 1.0F);
        bucketUntil = now + 2L;
    }

    private void beginDraw() {
        setSprinting(false);
        if (!getMainHandItem().is(Items.BOW)) {
            setItemInHand(InteractionHand.MAIN_HAND, enchanted(
                Items.BOW, Enchantments.POWER));
        }
        drawingBow = true;
        startUsingItem(InteractionHand.MAIN_HAND);
    }

    /**
     * Cancels when closer than 5 blocks, when a ranged threat appears while the shield is ready
     * (raising the shield instead), when the item use ended, or when the target is hidden after a
     * full draw. A cancel waits 14 ticks. The boss re-aims every tick and fires at 20 ticks of
     * draw at full pull, then waits 31 ticks.
     */
    private boolean tickDraw(Player target, long now, double distance,
        boolean visible, boolean incoming) {
        if (distance < 5.0D || incoming && now >= nextShield ||
            !isUsingItem() || !visible && getTicksUsingItem() >= 20) {
            stopUsingItem();
            drawingBow = false;
            nextBow = now + 14L;
            hand(Items.NETHERITE_SWORD);
            if (incoming && now >= nextShield) raiseShield(now);
            return false;
        }
        Vec3 lead = SteveBallistics.aim(projectileOrigin(),
            target.getBoundingBox().getCenter(), targetVelocity, BOW_SPEED,
            0.05D, 0.99D, 35);
        turnTowards(getEyePosition().add(lead.normalize().scale(distance)));
        if (getTicksUsingItem() >= 20) {
            performRangedAttack(target, 1.0F);
            stopUsingItem();
            drawingBow = false;
            nextBow = now + 31L;
        }
        return true;
    }

    /**
     * Does nothing off the server or without a bow in hand. The arrow skips allies, and pull
     * strength scales speed within 0.1 to 1.0. The smoothed lead is used only for the target being
     * observed.
     */
    @Override
    public void performRangedAttack(LivingEntity target, float pullStrength) {
        if (!(level() instanceof ServerLevel server)
            || !getMainHandItem().is(Items.BOW)) return;
        Arrow arrow = new Arrow(server, this, new ItemStack(Items.ARROW), null) {
            @Override protected boolean canHitEntity(Entity entity) {
                return !SteveBoss.this.isAlliedTo(entity) && super.canHitEntity(entity);
            }
        };
        double speed = BOW_SPEED * Mth.clamp(pullStrength, 0.1F, 1.0F);
        Vec3 velocity = SteveBallistics.aim(arrow.position(),
            target.getBoundingBox().getCenter(), target == observedTarget
                ? targetVelocity : target.getDeltaMovement(), speed, 0.05D,
            0.99D, 35);
        // Shooting with the solved vector's own length keeps its speed exactly, with zero
        // inaccuracy.
        arrow.shoot(velocity.x, velocity.y, velocity.z, (float) velocity.length(), 0.0F);
        // Base damage 3.15 times the configured scale; the arrow cannot be picked up.
        arrow.setBaseDamage(3.15D * damageScale());
        arrow.pickup = AbstractArrow.Pickup.DISALLOWED;
        if (server.addFreshEntity(arrow)) {
            swing(InteractionHand.MAIN_HAND, true);
            playSound(SoundEvents.ARROW_SHOOT, 1.0F, 0.95F);
        }
    }

    private Vec3 projectileOrigin() {
        return new Vec3(getX(), getEyeY() - 0.10D, getZ());
    }

    /**
     * When close (under 4.7 blocks) with a pearl ready, the boss pearls away and postpones eating
     * behind a 13-tick retreat. Between 3.8 and 12 blocks on the ground, it walls off toward the
     * target before eating.
     */
    private void beginHeal(ServerLevel server, Player target, Vec3 towards,
        double distance, long now) {
        if (distance < 4.7D && now >= nextPearl
            && throwPearl(target, true, now)) {
            healAfter = now + 13L;
            return;
        }
        if (distance > 3.8D && distance < 12.0D && onGround()) {
            buildCover(server, towards, now);
        }
        hand(Items.GOLDEN_APPLE);
        eating = true;
        startUsingItem(InteractionHand.MAIN_HAND);
        steerAway(towards, now, server);
    }

    /**
     * Builds a two-high cobblestone wall 1.55 blocks toward the target on sturdy ground. The upper
     * block goes straight to SteveTemporaryBlocks, because place() would refuse it inside its
     * 3-tick cooldown.
     */
    private void buildCover(ServerLevel server, Vec3 towards, long now) {
        BlockPos at = BlockPos.containing(position().add(towards.scale(1.55D)));
        if (!solid(at.below())) return;
        if (place(server, at, Blocks.COBBLESTONE.defaultBlockState(),
            BUILD_LIFE, now, Items.COBBLESTONE)) {
            SteveTemporaryBlocks.place(server, getUUID(), at.above(),
                Blocks.COBBLESTONE.defaultBlockState(), BUILD_LIFE);
        }
    }

    @Override
    protected void completeUsingItem() {
        // Captured before super, which consumes the apple and ends the use.
        boolean finishingApple = !level().isClientSide() && eating
            && getUseItem().is(Items.GOLDEN_APPLE);
        super.completeUsingItem();
        if (finishingApple && !isUsingItem()) {
            // An emptied hand means the apple was eaten. At 220 maximum health the extra heal is
            // 12.1 (5.5%), under the 16 cap. A stack left in hand retries after 40 ticks without
            // counting an apple.
            if (getMainHandItem().isEmpty()) {
                apples--;
                heal(Math.min(16.0F, getMaxHealth() * 0.055F));
                nextHeal = level().getGameTime() + 220L;
                chaseUntil = level().getGameTime() + 24L;
            } else {
                nextHeal = level().getGameTime() + 40L;
            }
            eating = false;
            hand(Items.NETHERITE_SWORD);
        }
    }

    /**
     * Thrown straight down at low speed so it splashes on the boss itself. The count drops only
     * when the entity spawns, and the stack is shown in hand.
     */
    private boolean throwPotion(ServerLevel server, boolean healing) {
        ItemStack stack = PotionContents.createItemStack(Items.SPLASH_POTION,
            healing ? Potions.HEALING : Potions.SWIFTNESS);
        ThrownSplashPotion potion = new ThrownSplashPotion(server, this, stack);
        potion.shoot(0.0D, -1.0D, 0.0D, 0.65F, 0.0F);
        if (!server.addFreshEntity(potion)) return false;
        potions--;
        setItemInHand(InteractionHand.MAIN_HAND, stack);
        swing(InteractionHand.MAIN_HAND, true);
        playSound(SoundEvents.SPLASH_POTION_THROW, 0.85F, 1.0F);
        return true;
    }

    private float damageScale() {
        return MyriadConfig.steveDamage();
    }

    /**
     * Replaces the hand only for a different item, so a matching enchanted stack already held is
     * kept.
     */
    private void hand(Item item) {
        if (!getMainHandItem().is(item)) {
            setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item));
        }
    }

    /**
     * Applies level 1; if the enchantment is absent from the registry, the plain item is returned.
     */
    private ItemStack enchanted(Item item, ResourceKey<Enchantment> enchantment) {
        ItemStack stack = new ItemStack(item);
        registryAccess().lookupOrThrow(Registries.ENCHANTMENT).get(enchantment)
            .ifPresent(holder -> stack.enchant(holder, 1));
        return stack;
    }

    private static Vec3 flat(Vec3 vector) {
        return new Vec3(vector.x, 0.0D, vector.z);
    }

    @Override
    public void startSeenByPlayer(ServerPlayer player) {
        super.startSeenByPlayer(player);
        // Dead bosses do not add new viewers to the bar.
        if (isAlive()) bossBar.addPlayer(player);
    }

    @Override
    public void stopSeenByPlayer(ServerPlayer player) {
        super.stopSeenByPlayer(player);
        bossBar.removePlayer(player);
    }

    @Override
    public void die(DamageSource source) {
        // Runs before super.die so the bar and temporary blocks are cleared while the level is
        // still known.
        cleanup();
        super.die(source);
    }

    @Override
    public void remove(RemovalReason reason) {
        // Only destroying removals and dimension changes clean up; other removals, such as chunk
        // unloading, leave the bar and blocks in place.
        if (reason.shouldDestroy()
            || reason == RemovalReason.CHANGED_DIMENSION) cleanup();
        super.remove(reason);
    }

    private void cleanup() {
        bossBar.removeAllPlayers();
        if (level() instanceof ServerLevel server) {
            // Releases every temporary block registered under this entity's UUID.
            SteveTemporaryBlocks.release(server, getUUID());
        }
    }

    /**
     * Cooldowns are absolute game times, so saved values stay meaningful after reload in the same
     * world.
     */
    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        joinAnnouncement.save(output);
        output.putBoolean("SteveInitialized", initialized);
        output.putInt("SteveApples", apples);
        output.putInt("StevePotions", potions);
        output.putLong("SteveNextHeal", nextHeal);
        output.putLong("SteveNextPearl", nextPearl);
        output.putLong("SteveNextShield", nextShield);
        output.putLong("SteveNextWind", nextWind);
        output.putLong("SteveNextPotion", nextPotion);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        joinAnnouncement.load(input);
        // Data without this key loads as uninitialized, so the next tick reapplies the loadout and
        // restores full health.
        initialized = input.getBooleanOr("SteveInitialized", false);
        // Counts are clamped into their valid ranges; a missing key keeps the field's current
        // value.
        input.getInt("SteveApples").ifPresent(value -> apples =
            Mth.clamp(value, 0, APPLE_STOCK));
        input.getInt("StevePotions").ifPresent(value -> potions =
            Mth.clamp(value, 0, 2));
        nextHeal = input.getLongOr("SteveNextHeal", 0L);
        nextPearl = input.getLongOr("SteveNextPearl", 0L);
        nextShield = input.getLongOr("SteveNextShield", 0L);
        nextWind = input.getLongOr("SteveNextWind", 0L);
        nextPotion = input.getLongOr("SteveNextPotion", 0L);
    }

    /**
     * Broadcasts a one-time join message styled like a normal player join.
     */
    static final class JoinAnnouncement {
        /**
         * Saved with the entity so the message is not repeated after a reload.
         */
        private boolean announced;

        void broadcastOnce(Consumer<Component> broadcast) {
            if (announced) return;
            // The flag is set before broadcasting, so a failing broadcast is not retried on the
            // next tick.
            announced = true;
            broadcast.accept(Component.translatable(
                "multiplayer.player.joined",
                Component.translatable("entity.myriad_calamity.steve"))
                .withStyle(ChatFormatting.YELLOW));
        }

        void save(ValueOutput output) {
            // Stored as JoinAnnounced beside the boss's other keys, defaulting to false when
            // absent.
            output.putBoolean("JoinAnnounced", announced);
        }

        void load(ValueInput input) {
            announced = input.getBooleanOr("JoinAnnounced", false);
        }
    }
}
