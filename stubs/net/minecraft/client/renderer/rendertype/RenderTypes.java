// Stand-in for Minecraft's RenderTypes (plain stand-in host, see README): the render types by name; nothing is drawn.
package net.minecraft.client.renderer.rendertype;

import net.minecraft.resources.Identifier;

public final class RenderTypes {
    private RenderTypes() {}

    public static RenderType debugQuads() { return new RenderType("debug_quads", null); }
    public static RenderType dragonRays() { return new RenderType("dragon_rays", null); }
    public static RenderType lines() { return new RenderType("lines", null); }
    public static RenderType beaconBeam(Identifier texture, boolean translucent) {
        return new RenderType(translucent ? "beacon_beam_translucent" : "beacon_beam", texture);
    }
    public static RenderType eyes(Identifier texture) { return new RenderType("eyes", texture); }
    public static RenderType entityCutout(Identifier texture) { return new RenderType("entity_cutout", texture); }
    public static RenderType entityTranslucent(Identifier texture) { return new RenderType("entity_translucent", texture); }
    public static RenderType entityTranslucentCullItemTarget(Identifier texture) {
        return new RenderType("entity_translucent_cull_item_target", texture);
    }
    public static RenderType outline(Identifier texture) { return new RenderType("outline", texture); }
    /** The translucent entity type; the flag (whether it takes an outline) changes nothing that is recorded here. */
    public static RenderType entityTranslucent(Identifier texture, boolean outline) { return entityTranslucent(texture); }
    public static RenderType entityCutoutCull(Identifier texture) { return new RenderType("entity_cutout_cull", texture); }
    public static RenderType armorCutoutNoCull(Identifier texture) { return new RenderType("armor_cutout_no_cull", texture); }
}
