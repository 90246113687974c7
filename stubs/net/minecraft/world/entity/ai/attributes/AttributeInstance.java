// Stand-in for the host's net.minecraft.world.entity.ai.attributes.AttributeInstance: a plain stand-in, not the real class.
package net.minecraft.world.entity.ai.attributes;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

/** One attribute of one entity: a base value and modifiers by id, giving the computed value. */
public class AttributeInstance {
    private final Attribute attribute;
    private double baseValue;
    private final Map<UUID, AttributeModifier> modifiers = new LinkedHashMap<>();

    /**
     * Real instances also keep permanent modifiers and tell their owner when a value changes; this
     * stub does neither.
     */
    public AttributeInstance(Attribute attribute, double baseValue) {
        this.attribute = attribute;
        this.baseValue = baseValue;
    }

    public Attribute getAttribute() {
        return attribute;
    }

    public double m_22115_() {
        return baseValue;
    }

    public void m_22100_(double value) {
        this.baseValue = value;
    }

    public void addTransientModifier(AttributeModifier modifier) {
        if (modifiers.containsKey(modifier.getId())) {
            throw new IllegalArgumentException("Modifier is already applied on this attribute!");
        }
        modifiers.put(modifier.getId(), modifier);
    }

    public void removeModifier(UUID id) {
        modifiers.remove(id);
    }

    public boolean hasModifier(AttributeModifier modifier) {
        return modifiers.containsKey(modifier.getId());
    }

    @Nullable
    public AttributeModifier getModifier(UUID id) {
        return modifiers.get(id);
    }

    public Collection<AttributeModifier> getModifiers() {
        // The real method returns a copied set; this stub returns the live map view, which changes
        // as modifiers are added or removed.
        return modifiers.values();
    }

    /** base + additions, then scaled by (1 + sum of multiply_base), then by each (1 + multiply_total); clamped to the range. */
    public double getValue() {
        double value = baseValue;
        for (AttributeModifier m : modifiers.values()) {
            if (m.getOperation() == AttributeModifier.Operation.ADDITION) value += m.getAmount();
        }
        double result = value;
        for (AttributeModifier m : modifiers.values()) {
            if (m.getOperation() == AttributeModifier.Operation.MULTIPLY_BASE) result += value * m.getAmount();
        }
        for (AttributeModifier m : modifiers.values()) {
            if (m.getOperation() == AttributeModifier.Operation.MULTIPLY_TOTAL) result *= 1.0D + m.getAmount();
        }
        return attribute.sanitizeValue(result);
    }
}
