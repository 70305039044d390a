// Stand-in for Minecraft's Ravager (plain stand-in host, see README): a beast that can be stunned for 40 ticks.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Ravager extends Monster {
    private int stunnedTick;

    public Ravager(EntityType<? extends Ravager> type, Level level) { super(type, level); }

    public int getStunnedTick() { return stunnedTick; }

    /** Event 39 stuns it. */
    @Override public void handleEntityEvent(byte event) {
        if (event == 39) stunnedTick = 40;
        else super.handleEntityEvent(event);
    }

    @Override public void aiStep() {
        if (stunnedTick > 0) stunnedTick--;
        super.aiStep();
    }
}
