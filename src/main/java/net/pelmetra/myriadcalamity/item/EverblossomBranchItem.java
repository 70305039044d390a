package net.pelmetra.myriadcalamity.item;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.pelmetra.myriadcalamity.world.DivineArena;

/** Opens the divine realm, or leaves it, through DivineArena.useBranch. */
public final class EverblossomBranchItem extends Item {
    public EverblossomBranchItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        if (player instanceof ServerPlayer serverPlayer) DivineArena.useBranch(serverPlayer);
        return InteractionResult.SUCCESS;
    }
}
