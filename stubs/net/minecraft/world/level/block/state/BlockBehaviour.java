// Stand-in for Minecraft's BlockBehaviour (plain stand-in host, see README): the block's properties.
package net.minecraft.world.level.block.state;

public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) { this.properties = properties; }

    public static class Properties {
        boolean solid = true;

        public static Properties of() { return new Properties(); }

        public Properties noCollision() {
            solid = false;
            return this;
        }
    }
}
