/*
 * Lets the gore integration swap an entity's texture at render time by calling the painter's
 * static resolve method through reflection. The method is looked up once, lazily and under
 * synchronization, the first time the integration reports itself active and enabled. After that, a
 * failed lookup, a failed call or a result that is not a ResourceLocation all yield the base
 * texture. The shared warned flag limits logging to the first problem across both paths.
 */
package com.obvalor.zombieapocalypse.client.compat;

import com.obvalor.zombieapocalypse.ZombieApocalypseMod;
import com.obvalor.zombieapocalypse.integration.taczgore.TaczVoxelGoreIntegration;

import java.lang.reflect.Method;

import net.minecraft.client.model.EntityModel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

/**
 * Render-time bridge into TaCZ Voxel Gore's custom-entity gore painter.
 *
 * <p>When the optional integration is active and enabled, this bridge asks the painter to resolve a
 * texture for the entity from its base texture and model. Otherwise, or on any failure, it returns the
 * original base texture.</p>
 */
public final class TaczVoxelGoreClientBridge {
    private static final String PAINTER = "com.posche.taczgore.client.GoreSkinPainter";
    /**
     * Written before the lookup is tried, so a failed lookup is never retried.
     */
    private static volatile boolean resolved;
    private static volatile boolean available;
    private static volatile Method resolveMethod;
    private static volatile boolean warned;

    private TaczVoxelGoreClientBridge() {
    }

    public static ResourceLocation resolve(LivingEntity entity, ResourceLocation base, EntityModel<?> model) {
        // Any null argument returns base as is, which may itself be null.
        if (entity == null || base == null || model == null) return base;
        if (!TaczVoxelGoreIntegration.bridge().activeAndEnabled()) return base;
        ensureResolved();
        Method method = resolveMethod;
        if (!available || method == null) return base;
        try {
            Object value = method.invoke(null, entity, base, model);
            // Any result that is not a ResourceLocation, null included, falls back to the base
            // texture.
            return value instanceof ResourceLocation location ? location : base;
        } catch (ReflectiveOperationException | LinkageError | RuntimeException error) {
            // The flag is shared with ensureResolved, so a lookup warning also silences later call
            // warnings.
            if (!warned) {
                warned = true;
                ZombieApocalypseMod.LOGGER.warn(
                        "TaCZ Voxel Gore could not resolve a ZA custom-entity texture; falling back to the original skin", error);
            }
            return base;
        }
    }

    /**
     * Synchronized so concurrent first callers do only one lookup; the volatile fields publish the
     * result to later unsynchronized reads.
     */
    private static synchronized void ensureResolved() {
        if (resolved) return;
        resolved = true;
        try {
            // The painter class is loaded without being initialized.
            Class<?> painter = Class.forName(PAINTER, false, TaczVoxelGoreClientBridge.class.getClassLoader());
            resolveMethod = painter.getMethod("resolve", LivingEntity.class, ResourceLocation.class, EntityModel.class);
            available = true;
        } catch (ReflectiveOperationException | LinkageError | RuntimeException error) {
            available = false;
            resolveMethod = null;
            if (!warned) {
                warned = true;
                ZombieApocalypseMod.LOGGER.warn(
                        "TaCZ Voxel Gore is present but its client skin-painter API is unavailable; ZA gore rendering bridge stays disabled",
                        error);
            }
        }
    }
}
