package net.pelmetra.myriadcalamity.item;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.pelmetra.myriadcalamity.world.ZombossArena;

/** The challenge letter: used, it opens the Zomboss realm, retreats (sneaking) or leaves after a victory. */
public final class ChallengeLetterItem extends Item {
    public ChallengeLetterItem(Properties properties) {
        super(properties);
    }

    @Override public InteractionResult use(Level level, Player player, InteractionHand hand) {
        if (player instanceof ServerPlayer serverPlayer) ZombossArena.useLetter(serverPlayer);
        return level.isClientSide() ? InteractionResult.SUCCESS : InteractionResult.CONSUME;
    }
}
