// Stand-in for Minecraft's Items (plain stand-in host, see README): the vanilla items the code names.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public final class Items {
    public static final Item AIR = register("air", new Item(new Item.Properties()));
    private Items() {}

    private static Item register(String name, Item item) {
        return Registry.register(BuiltInRegistries.ITEM, Identifier.withDefaultNamespace(name), item);
    }
    public static final Item TRIDENT = register("trident", new Item(new Item.Properties().stacksTo(1)));
    public static final Item BONE = register("bone", new Item(new Item.Properties()));
    public static final Item SKELETON_SKULL = register("skeleton_skull", new Item(new Item.Properties()));
    public static final Item WATER_BUCKET = register("water_bucket", new BucketItem(new Item.Properties().stacksTo(1)));

    // The items the Steve boss's files name.
    public static final Item NETHERITE_HELMET = register("netherite_helmet", new Item(new Item.Properties().stacksTo(1).armor(3, 3)));
    public static final Item NETHERITE_CHESTPLATE = register("netherite_chestplate", new Item(new Item.Properties().stacksTo(1).armor(8, 3)));
    public static final Item NETHERITE_LEGGINGS = register("netherite_leggings", new Item(new Item.Properties().stacksTo(1).armor(6, 3)));
    public static final Item NETHERITE_BOOTS = register("netherite_boots", new Item(new Item.Properties().stacksTo(1).armor(3, 3)));
    /**
     * Minecraft's netherite sword, axe, mace, bow, crossbow, shield and fishing rod also have a
     * durability, but none of these properties sets one.
     */
    public static final Item NETHERITE_SWORD = register("netherite_sword", new Item(new Item.Properties().stacksTo(1)));
    public static final Item NETHERITE_AXE = register("netherite_axe", new Item(new Item.Properties().stacksTo(1).disablesBlocking(5)));
    public static final Item SHIELD = register("shield", new Item(new Item.Properties().stacksTo(1).useDuration(72000, false)
            .component(net.minecraft.core.component.DataComponents.BLOCKS_ATTACKS, new net.minecraft.world.item.component.BlocksAttacks(0.25F, 1.0F))));
    public static final Item BOW = register("bow", new Item(new Item.Properties().stacksTo(1).useDuration(72000, false)));
    public static final Item CROSSBOW = register("crossbow", new Item(new Item.Properties().stacksTo(1).useDuration(72000, false)));
    public static final Item ARROW = register("arrow", new Item(new Item.Properties()));
    /**
     * Minecraft's golden apple also restores hunger and grants regeneration and absorption. Only a
     * use duration is set here.
     */
    public static final Item GOLDEN_APPLE = register("golden_apple", new Item(new Item.Properties().useDuration(32, true)));
    public static final Item SPLASH_POTION = register("splash_potion", new Item(new Item.Properties().stacksTo(1)));
    public static final Item ENDER_PEARL = register("ender_pearl", new Item(new Item.Properties().stacksTo(16)));
    public static final Item FISHING_ROD = register("fishing_rod", new Item(new Item.Properties().stacksTo(1)));
    public static final Item WIND_CHARGE = register("wind_charge", new Item(new Item.Properties()));
    public static final Item MACE = register("mace", new Item(new Item.Properties().stacksTo(1)));
    public static final Item BUCKET = register("bucket", new Item(new Item.Properties().stacksTo(16)));
    public static final Item COBBLESTONE = register("cobblestone", new BlockItem(net.minecraft.world.level.block.Blocks.COBBLESTONE, new Item.Properties()));
    public static final Item COBWEB = register("cobweb", new BlockItem(net.minecraft.world.level.block.Blocks.COBWEB, new Item.Properties()));
    public static final Item PISTON = register("piston", new BlockItem(net.minecraft.world.level.block.Blocks.PISTON, new Item.Properties()));
    public static final Item REDSTONE_BLOCK = register("redstone_block", new BlockItem(net.minecraft.world.level.block.Blocks.REDSTONE_BLOCK, new Item.Properties()));
}
