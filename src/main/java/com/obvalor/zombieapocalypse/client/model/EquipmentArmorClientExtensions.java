/*
 * Supplies armour models for EquipmentArmorItem rendering. createLazy returns an extension that
 * calls create on its first getHumanoidArmorModel call and delegates to it afterwards, while
 * create returns an extension bound to one MeshEquipmentArmorModel taken from MODELS. Each render
 * call mutates that shared model, first by passing it to m_102872_ on the caller's original model
 * and then, for a HumanNpcEntity drawn by a HumanNpcRenderer, on the renderer's m_7200_() model,
 * and returns the model itself.
 */
package com.obvalor.zombieapocalypse.client.model;

import com.obvalor.zombieapocalypse.client.HumanNpcRenderer;
import com.obvalor.zombieapocalypse.human.HumanNpcEntity;
import com.obvalor.zombieapocalypse.item.EquipmentArmorItem;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

import org.jetbrains.annotations.NotNull;

/** Lazily built armour extension that follows the base entity model's current pose. */
public final class EquipmentArmorClientExtensions {
    /**
     * Keyed by visualId, a colon and type.m_266355_(), so every extension for the same pair
     * shares, and re-poses, one model instance.
     */
    private static final Map<String, MeshEquipmentArmorModel> MODELS = new HashMap<>();

    private EquipmentArmorClientExtensions() {}

    public static IClientItemExtensions createLazy(EquipmentArmorItem item) {
        return new IClientItemExtensions() {
            private IClientItemExtensions resolved;

            @Override
            @NotNull
            public HumanoidModel<?> getHumanoidArmorModel(LivingEntity entity, ItemStack stack, EquipmentSlot slot,
                                                          HumanoidModel<?> original) {
                // Resolution waits for the first render call, so no MeshEquipmentArmorModel is
                // built when the extension is created; later calls reuse the cached extension.
                if (resolved == null) {
                    resolved = create(item.visualId(), item.m_266204_());
                }
                return resolved.getHumanoidArmorModel(entity, stack, slot, original);
            }
        };
    }

    private static void copyPose(HumanoidModel<?> source, MeshEquipmentArmorModel target) {
        source.m_102872_(target);
    }

    public static IClientItemExtensions create(String visualId, ArmorItem.Type type) {
        MeshEquipmentArmorModel model = MODELS.computeIfAbsent(visualId + ":" + type.m_266355_(),
                key -> new MeshEquipmentArmorModel(visualId, type));
        return new IClientItemExtensions() {
            @Override
            @NotNull
            public HumanoidModel<?> getHumanoidArmorModel(LivingEntity entity, ItemStack stack, EquipmentSlot slot,
                                                          HumanoidModel<?> original) {
                if (original != null) {
                    copyPose(original, model);
                }
                // Runs after the copy from original, so for NPCs drawn by a HumanNpcRenderer
                // whatever m_102872_ writes from the renderer's m_7200_() model is applied last.
                if (entity instanceof HumanNpcEntity npc
                        && Minecraft.m_91087_().m_91290_().m_114382_(npc) instanceof HumanNpcRenderer renderer) {
                    copyPose(renderer.m_7200_(), model);
                }
                return model;
            }
        };
    }
}
