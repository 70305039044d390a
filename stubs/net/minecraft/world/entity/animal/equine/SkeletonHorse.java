// Stand-in for Minecraft's SkeletonHorse (plain stand-in host, see README): a horse that may be a lightning trap.
package net.minecraft.world.entity.animal.equine;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public class SkeletonHorse extends Mob {
    private boolean trap;

    public SkeletonHorse(EntityType<? extends SkeletonHorse> type, Level level) { super(type, level); }

    public boolean isTrap() { return trap; }

    @Override protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        // Only the trap flag is saved in this stub; Minecraft's skeleton horse also saves how long
        // the trap has been waiting.
        output.putBoolean("SkeletonTrap", trap);
    }

    @Override protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        trap = input.getBooleanOr("SkeletonTrap", false);
    }
}
