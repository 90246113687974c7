// Stand-in for LR Tactical's AttributeData: a plain stand-in, not the real mod.
package me.xjqsh.lrtactical.item.melee;

import java.util.List;

import net.minecraft.resources.ResourceLocation;

/** The attribute modifiers a melee weapon gives: attribute id and amount. */
public final class AttributeData {
    private final List<AttributeInfo> attributes;

    public AttributeData(List<AttributeInfo> attributes) {
        this.attributes = List.copyOf(attributes);
    }

    public List<AttributeInfo> getAttributes() {
        return attributes;
    }

    public record AttributeInfo(ResourceLocation id, double amount) {
    }
}
