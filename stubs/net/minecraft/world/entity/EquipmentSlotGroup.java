// Stand-in for Minecraft's EquipmentSlotGroup (plain stand-in host, see README): the slots an item modifier applies in.
package net.minecraft.world.entity;

public enum EquipmentSlotGroup {
    ANY, MAINHAND, OFFHAND, HAND;

    public boolean test(EquipmentSlot slot) {
        return this == ANY || this == HAND && (slot == EquipmentSlot.MAINHAND || slot == EquipmentSlot.OFFHAND)
                || this == MAINHAND && slot == EquipmentSlot.MAINHAND || this == OFFHAND && slot == EquipmentSlot.OFFHAND;
    }
}
