// Stand-in for Minecraft's AvatarRenderState (plain stand-in host, see README): the extracted state of a player-shaped entity.
package net.minecraft.client.renderer.entity.state;

public class AvatarRenderState extends HumanoidRenderState {}
