package net.pelmetra.myriadcalamity.item;

import java.util.function.Consumer;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;

/**
 * An item whose use hands the server player to its realm: the challenge letter to ZombossArena.useLetter and the
 * everblossom branch to DivineArena.useBranch, which decide between entering, retreating and returning.
 */
public final class RealmItem extends Item {
    private final Consumer<ServerPlayer> realm;

    public RealmItem(Properties properties, Consumer<ServerPlayer> realm) {
        super(properties);
        this.realm = realm;
    }

    @Override public InteractionResult use(Level level, Player player, InteractionHand hand) {
        if (player instanceof ServerPlayer serverPlayer) realm.accept(serverPlayer);
        return level.isClientSide() ? InteractionResult.SUCCESS : InteractionResult.CONSUME;
    }
}
