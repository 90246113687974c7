package com.obvalor.zombieapocalypse.integration;

import java.util.Optional;

import net.minecraftforge.fml.ModContainer;
import net.minecraftforge.fml.ModList;

/** Small contract implemented by every external-mod bridge. */
public interface ModIntegration {
    String modId();
    String displayName();
    boolean required();

    /** Performs optional runtime activation. Detection itself must only inspect ModList. */
    void activate();

    /** Human-readable activation/diagnostic status; safe before activation. */
    String status();

    /** Clears only volatile runtime caches. No gameplay state is changed. */
    default void resetRuntimeState() {}

    /**
     * Loaded and version defaults may throw if ModList is unavailable; callers use the
     * IntegrationManager safe wrappers.
     */
    default boolean loaded() { return ModList.get().isLoaded(modId()); }

    /**
     * Returns "not-installed" when no container exists for the mod id.
     */
    default String detectedVersion() {
        Optional<? extends ModContainer> container = ModList.get().getModContainerById(modId());
        return container.map(value -> value.getModInfo().getVersion().toString()).orElse("not-installed");
    }
}
