/*
 * Admin and QA commands for the custom infected and the apocalypse director. Level and horde
 * handlers delegate to ApocalypseSavedData and ZombieDirector for the source's server; both
 * clearInfected forms gather targets and pass them to discardInfected, which detaches each one
 * from regional population and hordes before discarding it. spawnInfected places the chosen type
 * in rings around the source, retrying at ground height and skipping spots that still fail.
 */
package com.obvalor.zombieapocalypse.command;

import com.obvalor.zombieapocalypse.apocalypse.ApocalypseSavedData;
import com.obvalor.zombieapocalypse.core.ModEntities;
import com.obvalor.zombieapocalypse.director.InfectedPopulationTracker;
import com.obvalor.zombieapocalypse.director.ZombieDirector;
import com.obvalor.zombieapocalypse.entity.AbstractInfected;
import com.obvalor.zombieapocalypse.infestation.RegionalPopulationSavedData;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

final class InfectedCommandHandlers
{
    private InfectedCommandHandlers()
    {
    }

    /**
     * A negative level is reported as removing the manual override and restoring automatic
     * progression; any other value is reported as set.
     */
    static int setLevel(CommandSourceStack source, int level)
    {
        ApocalypseSavedData data = ApocalypseSavedData.get(source.m_81377_());
        data.setManualLevel(level);
        source.m_288197_(() -> Component.m_237113_(level < 0 ? "Manual level removed; automatic progression restored." : "Apocalypse Level manually set to " + level + "."), true);
        return 1;
    }

    /**
     * Result 1 when the director created a horde, otherwise an error reply and 0.
     */
    static int forceHorde(CommandSourceStack source)
    {
        boolean created = ZombieDirector.get(source.m_81377_()).forceHorde();
        if (created) {
            source.m_288197_(() -> Component.m_237113_("Migration horde scheduled."), true);
        } else {
            source.m_81352_(Component.m_237113_("Could not create the horde: no player, safe position, or available capacity."));
        }
        return created ? 1 : 0;
    }

    static int clearInfected(CommandSourceStack source)
    {
        // Targets from every level are collected first and discarded afterwards, so no entity is
        // removed while a level's entities are being iterated.
        List<AbstractInfected> remove = new ArrayList<>();
        for (ServerLevel level : source.m_81377_().m_129785_()) {
            for (Entity entity : level.m_8583_()) {
                if (entity instanceof AbstractInfected infected) {
                    remove.add(infected);
                }
            }
        }
        return discardInfected(source, remove, "all loaded dimensions");
    }

    static int clearInfected(CommandSourceStack source, int radius)
    {
        ServerLevel level = source.m_81372_();
        Vec3 center = source.m_81371_();
        // A square of side 2 times radius around the source's X and Z, bounded vertically by the
        // level's two height values; radius 10 covers a 20 by 20 column.
        AABB area = new AABB(center.f_82479_ - radius, level.m_141937_(), center.f_82481_ - radius,
                center.f_82479_ + radius, level.m_151558_(), center.f_82481_ + radius);
        List<AbstractInfected> remove = level.m_45976_(AbstractInfected.class, area);
        return discardInfected(source, remove, "within " + radius + " blocks");
    }

    /**
     * Per entity: a regional population body first returns one body to RegionalPopulationSavedData
     * at its block position and loses the flag, then it leaves the director's horde registry,
     * drops its horde link and is discarded. Entities not in a ServerLevel are skipped but still
     * counted in the reply and the returned size.
     */
    static int discardInfected(CommandSourceStack source, List<AbstractInfected> remove, String scope)
    {
        ZombieDirector director = ZombieDirector.get(source.m_81377_());
        for (AbstractInfected infected : remove) {
            if (infected.m_9236_() instanceof ServerLevel level) {
                if (infected.isRegionalPopulationBody()) {
                    RegionalPopulationSavedData.get(level).returnBodies(level, infected.m_20183_(), 1);
                    infected.setRegionalPopulationBody(false);
                }
                director.unregisterHordeMember(level, infected);
                infected.clearHorde();
                infected.m_146870_();
            }
        }
        source.m_288197_(() -> Component.m_237113_("Removed " + remove.size() + " custom infected (" + scope + ")."), true);
        return remove.size();
    }

    static int spawnInfected(CommandSourceStack source, String rawType, int count)
    {
        ServerLevel level = source.m_81372_();
        // Type names are case-insensitive; armored and armored_infected both map to
        // ARMORED_INFECTED, and anything else gets an error and 0.
        EntityType<? extends AbstractInfected> type = switch (rawType.toLowerCase(Locale.ROOT)) {
            case "walker" -> ModEntities.WALKER.get();
            case "runner" -> ModEntities.RUNNER.get();
            case "screamer" -> ModEntities.SCREAMER.get();
            case "brute" -> ModEntities.BRUTE.get();
            case "lurker" -> ModEntities.LURKER.get();
            case "armored", "armored_infected" -> ModEntities.ARMORED_INFECTED.get();
            case "tracker" -> ModEntities.TRACKER.get();
            default -> null;
        };
        if (type == null) {
            source.m_81352_(Component.m_237113_("Unknown type: " + rawType));
            return 0;
        }
        Vec3 origin = source.m_81371_();
        // With no entity behind the source the facing defaults to the diagonal (1, 0, 1);
        // otherwise the look vector is flattened to the horizontal plane and normalized.
        Vec3 forward = source.m_81373_() == null
                ? new Vec3(1.0D, 0.0D, 1.0D).m_82541_()
                : new Vec3(source.m_81373_().m_20154_().f_82479_, 0.0D, source.m_81373_().m_20154_().f_82481_).m_82541_();
        // A nearly vertical look leaves almost no horizontal part, so +X is used to keep atan2
        // meaningful.
        if (forward.m_82556_() < 0.01D) {
            forward = new Vec3(1.0D, 0.0D, 0.0D);
        }
        double baseAngle = Math.atan2(forward.f_82481_, forward.f_82479_);
        int spawned = 0;
        // Rings of up to eight spawns around the source, starting in its facing direction.
        for (int i = 0; i < count; ++i) {
            int ring = i / 8;
            int slot = i % 8;
            double radius = 3.0D + ring * 2.0D;
            // The angle step divides by the count, capped at 8: count 3 spaces spawns 120 degrees
            // apart at radius 3, while count 10 fills ring 0 in 45 degree steps and puts spawns 8
            // and 9 at radius 5, slots 0 and 1.
            double angle = baseAngle + Math.PI * 2.0D * slot / Math.min(8, Math.max(1, count));
            Vec3 desired = origin.m_82520_(Math.cos(angle) * radius, 0.0D, Math.sin(angle) * radius);
            AbstractInfected infected = type.m_20615_(level);
            if (infected == null) {
                continue;
            }
            BlockPos pos = BlockPos.m_274446_(desired);
            infected.m_7678_(desired.f_82479_, desired.f_82480_, desired.f_82481_, source.m_81376_().f_82471_, 0.0F);
            // If the first check fails at the desired spot, retry at the heightmap top of that
            // column, centered in the block.
            if (!level.m_45786_(infected)) {
                int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, pos.m_123341_(), pos.m_123343_());
                pos = new BlockPos(pos.m_123341_(), y, pos.m_123343_());
                infected.m_7678_(pos.m_123341_() + 0.5D, y, pos.m_123343_() + 0.5D, source.m_81376_().f_82471_, 0.0F);
            }
            // If the check still fails, discard the unused entity and move on, so the reply can
            // report fewer than requested.
            if (!level.m_45786_(infected)) {
                infected.m_146870_();
                continue;
            }
            infected.m_6518_(level, level.m_6436_(pos), MobSpawnType.COMMAND, null, null);
            infected.m_6863_(false);
            // When the level refuses the entity it is reported to InfectedPopulationTracker.left
            // for this dimension and not counted.
            if (level.m_7967_(infected)) {
                ++spawned;
            } else {
                InfectedPopulationTracker.left(infected, level.m_46472_());
            }
        }
        // An effectively final copy, since the lambda cannot capture the changing counter.
        int finalSpawned = spawned;
        source.m_288197_(() -> Component.m_237113_("QA spawn: " + finalSpawned + "/" + count + " " + rawType.toLowerCase(Locale.ROOT) + (count == 1 ? "" : "s") + " around " + BlockPos.m_274446_(origin).m_123344_()), false);
        if (spawned == 0) {
            source.m_81352_(Component.m_237113_("No free space for QA spawn."));
        }
        return spawned;
    }
}
