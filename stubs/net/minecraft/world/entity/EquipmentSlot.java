// Stand-in for the host's net.minecraft.world.entity.EquipmentSlot: a plain stand-in, not the real class.
package net.minecraft.world.entity;

public enum EquipmentSlot {
    MAINHAND("mainhand"),
    OFFHAND("offhand"),
    FEET("feet"),
    LEGS("legs"),
    CHEST("chest"),
    HEAD("head");

    private final String name;

    EquipmentSlot(String name) {
        this.name = name;
    }

    public String m_20751_() {
        return name;
    }

    public boolean isArmor() {
        return this != MAINHAND && this != OFFHAND;
    }
}
