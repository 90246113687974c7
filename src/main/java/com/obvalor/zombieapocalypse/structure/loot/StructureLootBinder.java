/*
 * Puts authored loot into container block entities inside a structure's inclusive bounding box.
 * prepare empties each new container and marks it with PREPARED_KEY. bindPrepared later fills only
 * those marked, still-empty containers, while bind processes any container not yet bound. The
 * binding step resolves the definition's loot profile, lets StructureLootSelectionPolicy decide
 * per container whether to assign the profile's loot table or leave it intentionally empty, and
 * marks each handled container with PROCESSED_KEY so later runs skip it.
 */
package com.obvalor.zombieapocalypse.structure.loot;

import com.obvalor.zombieapocalypse.ZombieApocalypseMod;
import com.obvalor.zombieapocalypse.human.role.HumanContainerScavengePolicy;
import com.obvalor.zombieapocalypse.structure.StructureCategory;
import com.obvalor.zombieapocalypse.structure.StructureIntegrationDefinition;
import com.obvalor.zombieapocalypse.structure.StructureIntegrationManager;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;

public final class StructureLootBinder {
    /**
     * Persistent-data flag set once a container has been bound; both prepare and binding skip
     * containers carrying it.
     */
    public static final String PROCESSED_KEY = "ZaStructureLootProcessed6029";
    /**
     * Persistent-data flag set by prepare; bindPrepared handles only containers that carry it.
     */
    public static final String PREPARED_KEY = "ZaStructureLootPrepared6056";
    private StructureLootBinder() {}

    /**
     * Returns the first definition whose template equals the given one, or empty for null or no
     * match.
     */
    public static Optional<StructureIntegrationDefinition> forTemplate(ResourceLocation template) {
        if (template == null) return Optional.empty();
        return StructureIntegrationManager.all().stream().filter(def -> def.template().equals(template)).findFirst();
    }

    /**
     * Scans y, then z, then x inclusively. It returns false at the first position failing the
     * m_46805_ check or at the first container that throws, so containers handled before that keep
     * their flag and are skipped on a retry. It returns true only after every position passes.
     */
    public static boolean prepare(ServerLevel level, int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int y = minY; y <= maxY; y++) for (int z = minZ; z <= maxZ; z++) for (int x = minX; x <= maxX; x++) {
            pos.m_122178_(x, y, z);
            if (!level.m_46805_(pos)) return false;
            BlockEntity entity = level.m_7702_(pos);
            if (!(entity instanceof RandomizableContainerBlockEntity container)) continue;
            try {
                if (entity.getPersistentData().m_128471_(PROCESSED_KEY) || entity.getPersistentData().m_128471_(PREPARED_KEY)) continue;
                // The container is emptied and its loot table set to null with seed 0, so nothing
                // fills it before binding.
                container.m_6211_();
                container.m_59626_(null, 0L);
                entity.getPersistentData().m_128379_(PREPARED_KEY, true);
                entity.m_6596_();
            } catch (RuntimeException error) {
                ZombieApocalypseMod.LOGGER.warn("ZA 60.56 cannot prepare newly placed chest at {}", pos.m_7949_(), error);
                return false;
            }
        }
        return true;
    }

    public static void bindPrepared(ServerLevel level, StructureIntegrationDefinition definition,
                                    int minX, int minY, int minZ, int maxX, int maxY, int maxZ, long siteSalt) {
        bindInternal(level, definition, minX, minY, minZ, maxX, maxY, maxZ, true, siteSalt, true);
    }

    public static void bind(ServerLevel level, StructureIntegrationDefinition definition,
                            int minX, int minY, int minZ, int maxX, int maxY, int maxZ,
                            boolean large, long siteSalt) {
        bindInternal(level, definition, minX, minY, minZ, maxX, maxY, maxZ, large, siteSalt, false);
    }

    private static void bindInternal(ServerLevel level, StructureIntegrationDefinition definition,
                                     int minX, int minY, int minZ, int maxX, int maxY, int maxZ,
                                     boolean large, long siteSalt, boolean requirePrepared) {
        // A definition without a loot profile is left untouched. A profile id the manager has not
        // loaded is logged and skipped.
        if (definition == null || definition.hooks().lootProfile() == null) return;
        Optional<StructureLootProfile> found = StructureLootProfileManager.get(definition.hooks().lootProfile());
        if (found.isEmpty()) {
            ZombieApocalypseMod.LOGGER.warn("ZA 60.29 missing loaded loot profile {} for {}",
                    definition.hooks().lootProfile(), definition.id());
            return;
        }
        StructureLootProfile profile = found.get();
        boolean survivor = definition.category() == StructureCategory.SURVIVOR;
        // The fill rate is derived once per call from size, survivor category and the profile's
        // emptyChance, and is then shared by every container.
        double rate = StructureLootSelectionPolicy.fillRate(large, survivor, profile.emptyChance());
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        int replaced = 0, added = 0, skipped = 0;
        for (int y = minY; y <= maxY; y++) for (int z = minZ; z <= maxZ; z++) for (int x = minX; x <= maxX; x++) {
            pos.m_122178_(x, y, z);
            // Unlike prepare, an unloaded position is skipped rather than ending the scan.
            if (!level.m_46805_(pos)) continue;
            BlockEntity entity = level.m_7702_(pos);
            if (!(entity instanceof RandomizableContainerBlockEntity container)) continue;
            try {
                if (entity.getPersistentData().m_128471_(PROCESSED_KEY)) continue;
                // In prepared mode, only flagged containers that are still empty per m_7983_ are
                // replaced.
                if (requirePrepared && !entity.getPersistentData().m_128471_(PREPARED_KEY)) continue;
                if (requirePrepared && !container.m_7983_()) continue;
                container.m_6211_();
                replaced++;
                // The choice takes the level seed, the packed position and the site salt together
                // with the rate.
                boolean selected = StructureLootSelectionPolicy.choose(level.m_7328_(), pos.m_121878_(), siteSalt, rate);
                entity.getPersistentData().m_128379_(PROCESSED_KEY, true);
                if (selected) {
                    container.m_59626_(profile.lootTable(), level.f_46441_.m_188505_());
                    // Only non-survivor structures mark filled containers with
                    // HumanContainerScavengePolicy.
                    if (!survivor) HumanContainerScavengePolicy.markEligible(entity);
                    added++;
                } else {
                    // An intentional empty chest is still an authored state, not missing data.
                    container.m_59626_(null, 0L);
                    skipped++;
                }
                entity.m_6596_();
            } catch (RuntimeException error) {
                ZombieApocalypseMod.LOGGER.warn("ZA 60.29 failed to bind container at {}", pos.m_7949_(), error);
            }
        }
        // Logs only when at least one container was cleared during this call.
        if (replaced > 0) ZombieApocalypseMod.LOGGER.debug("ZA 60.29 {} loot: {} old test inventories replaced; {} real tables, {} intentionally empty",
                definition.id(), replaced, added, skipped);
    }
}
