// Stand-in for Minecraft's Weapon (plain stand-in host, see README): wear per attack and how long it disables a shield.
package net.minecraft.world.item.component;

public record Weapon(int itemDamagePerAttack, float disableBlockingForSeconds) {}
