// Stand-in for FML's FMLEnvironment (plain stand-in host, see README): the host is a client (server and client in one).
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public final class FMLEnvironment {
    private FMLEnvironment() {}

    public static Dist getDist() { return Dist.CLIENT; }
}
