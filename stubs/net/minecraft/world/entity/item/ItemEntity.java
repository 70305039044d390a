// Stand-in for Minecraft's ItemEntity (plain stand-in host, see README): a dropped stack that falls, and that a player
// within reach picks up after 10 ticks.
package net.minecraft.world.entity.item;

import host.Host;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public class ItemEntity extends Entity {
    private ItemStack stack = ItemStack.EMPTY;
    private int age;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) { super(type, level); }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(EntityType.ITEM, level);
        this.stack = stack;
        setPos(x, y, z);
    }

    @Override public void tick() {
        super.tick();
        if (level().isClientSide()) return;
        setDeltaMovement(getDeltaMovement().add(0, -0.04, 0));
        move(MoverType.SELF, getDeltaMovement());
        setDeltaMovement(getDeltaMovement().scale(0.98));
        // Age here only counts toward the 10-tick pickup delay; Minecraft's dropped item also
        // despawns once its age reaches 6000 ticks.
        if (++age < 10 || stack.isEmpty()) return;
        for (Entity e : level().getEntities(this, getBoundingBox().inflate(1, 0.5, 1), e -> e instanceof ServerPlayer p && p.isAlive())) {
            if (((ServerPlayer) e).getInventory().add(stack)) {
                Host.print("pickup " + e + " " + stack);
                discard();
                return;
            }
        }
    }

    /**
     * No data is synched here, unlike Minecraft, which syncs the stack to clients through this
     * builder.
     */
    @Override protected void defineSynchedData(net.minecraft.network.syncher.SynchedEntityData.Builder builder) {}
    /** A dropped stack takes no damage. */
    @Override public boolean hurtServer(net.minecraft.server.level.ServerLevel level, net.minecraft.world.damagesource.DamageSource source, float amount) { return false; }

    @Override protected void addAdditionalSaveData(ValueOutput output) {
        output.putString("Item", stack.getItem().toString());
        output.putInt("Count", stack.getCount());
        output.putInt("Age", age);
    }

    @Override protected void readAdditionalSaveData(ValueInput input) {
        stack = new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.parse(input.getStringOr("Item", "minecraft:air"))),
                input.getIntOr("Count", 1));
        age = input.getIntOr("Age", 0);
    }

    @Override public String toString() { return super.toString() + " " + stack; }
}
