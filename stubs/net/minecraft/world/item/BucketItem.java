// Stand-in for Minecraft's BucketItem (plain stand-in host, see README): a bucket, empty or holding a fluid.
package net.minecraft.world.item;

public class BucketItem extends Item {
    public BucketItem(Properties properties) { super(properties); }
}
