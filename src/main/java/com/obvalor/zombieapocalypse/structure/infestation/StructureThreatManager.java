/*
 * Drives the infestation state of placed non-human structure sites from server-side activity. tick
 * walks a rotating slice of the sites in StructurePopulationSavedData and moves each through
 * discovery, occupation and clearing once a live player is near and its chunks are loaded.
 * onStrategicNoise discovers sites near loud noise and records activity there, at most once per
 * cooldown per site. Both paths register the site with StructureSiteSavedData through
 * StructureInfestationBridge before reading or changing it.
 */
package com.obvalor.zombieapocalypse.structure.infestation;

import com.obvalor.zombieapocalypse.diagnostic.ZaTrace;
import com.obvalor.zombieapocalypse.entity.AbstractInfected;
import com.obvalor.zombieapocalypse.noise.NoiseEvent;
import com.obvalor.zombieapocalypse.structure.population.StructurePopulationProfiles;
import com.obvalor.zombieapocalypse.structure.population.StructurePopulationSavedData;

import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;

/** Couples structure site state to nearby server-side gameplay activity. */
public final class StructureThreatManager {
    /**
     * Caps how many sites one pass examines per level; with fewer sites than this, each is visited
     * once per pass.
     */
    private static final int MAX_SITES_PER_PASS = 8;
    /**
     * Minimum tick gap that claimNoisePulse allows between noise pulses for the same site origin.
     */
    private static final long PULSE_COOLDOWN_TICKS = 600L;

    private StructureThreatManager() {}

    public static void tick(MinecraftServer server) {
        for (ServerLevel level : server.m_129785_()) {
            // Levels without players are skipped, and a pass runs only when the tick count from
            // m_46467_ is a multiple of 100.
            if (level.m_6907_().isEmpty() || level.m_46467_() % 100L != 0L) continue;
            List<Map.Entry<Long, StructurePopulationSavedData.Job>> sites = StructurePopulationSavedData.get(level).allSites();
            if (sites.isEmpty()) continue;
            // Round-robin start index, the pass number modulo the site count. With 20 sites at
            // tick 2500 the pass is 25, the start is 5 and sites 5 to 12 are visited; the next
            // pass starts at 6, and the modulo below wraps the window past the end.
            int start = (int)Math.floorMod(level.m_46467_()/100L, (long)sites.size());
            for (int visited=0; visited<Math.min(MAX_SITES_PER_PASS,sites.size()); visited++) {
                StructurePopulationSavedData.Job job=sites.get((start+visited)%sites.size()).getValue();
                StructurePopulationProfiles.Profile profile=StructurePopulationProfiles.get(job.profile());
                // Skips sites with no known profile or a human profile, and sites with no live
                // player within 96 blocks plus half the footprint's larger side.
                if (profile==null || profile.human() || !playerNearby(level,job,96)) continue;
                BlockPos origin=new BlockPos(job.x(),job.y(),job.z());
                StructureSiteSavedData data=StructureSiteSavedData.get(level);
                // Registration may create the snapshot, so it is read again below; if it is still
                // absent, the site is skipped.
                if (data.snapshot(origin).isEmpty()) StructureInfestationBridge.registerPlaced(level,origin,job.profile());
                StructureSiteSavedData.Snapshot state=data.snapshot(origin).orElse(null);
                if (state==null || state.state()==StructureSiteState.CLEARED || !fullyLoaded(level,job)) continue;
                // state was read before these bridge calls, so both checks in this pass use the
                // earlier snapshot.
                if (state.discoveredAt()==0L) StructureInfestationBridge.discover(level,origin,job.profile());
                if (state.state()==StructureSiteState.DORMANT && job.spawned()>0) StructureInfestationBridge.occupy(level,origin,job.profile());
                // allChunksLoaded is passed as true because fullyLoaded was required above.
                // Clearing also needs a populated, finished job and no live infected in its box,
                // and the trace fires only when the bridge reports success.
                if (StructureThreatPolicy.canClear(job.spawned()>0,job.done(),true,infectedAlive(level,job)) && StructureInfestationBridge.clear(level,origin,job.profile())) {
                    ZaTrace.event(level,ZaTrace.Area.STRUCTURE,"abandoned_site_cleared",origin);
                }
            }
        }
    }

    public static void onStrategicNoise(ServerLevel level, NoiseEvent noise, double weight) {
        // A null level or noise, or a source outside the loud list, ends the call before any site
        // lookup.
        if (level==null || noise==null || !StructureThreatPolicy.isLoudDisturbance(noise.source().name())) return;
        if (level.m_6907_().isEmpty()) return;
        for (java.util.Map.Entry<Long,StructurePopulationSavedData.Job> entry:StructurePopulationSavedData.get(level).sitesAt(noise.position().m_123341_(),noise.position().m_123343_())) {
            StructurePopulationSavedData.Job job=entry.getValue(); StructurePopulationProfiles.Profile profile=StructurePopulationProfiles.get(job.profile());
            // Candidates from sitesAt must still have the noise within 8 blocks of the footprint
            // horizontally and within 12 blocks of its vertical span. With y 64 and height 10,
            // noise at y 52 through 85 counts.
            if (profile==null || profile.human() || !StructureThreatPolicy.touches(job.x(),job.z(),job.width(),job.depth(),noise.position().m_123341_(),noise.position().m_123343_(),8)
                || noise.position().m_123342_()< job.y()-12 || noise.position().m_123342_()>=job.y()+job.height()+12) continue;
            BlockPos origin=new BlockPos(job.x(),job.y(),job.z());
            StructureSiteSavedData data=StructureSiteSavedData.get(level);
            if (data.snapshot(origin).isEmpty()) StructureInfestationBridge.registerPlaced(level,origin,job.profile());
            // Each origin gets at most one pulse per PULSE_COOLDOWN_TICKS, so repeated gunfire
            // does not stack discovery or activity.
            if (data.claimNoisePulse(origin,level.m_46467_(),PULSE_COOLDOWN_TICKS)) {
                StructureInfestationBridge.discover(level,origin,job.profile());
                // Activity is weight times 0.15, clamped to [0.1, 0.5]: weight 2 gives 0.3, weight
                // 0.2 rises to 0.1 and weight 5 drops to 0.5.
                StructureInfestationBridge.recordActivity(level,origin,job.profile(),Math.min(0.5,Math.max(0.1,weight*0.15)));
            }
        }
    }

    private static boolean playerNearby(ServerLevel level,StructurePopulationSavedData.Job job,int range) {
        // Horizontal circle test from the footprint centre. A 16 by 32 site with range 96 gives r
        // = 96 + 16 = 112, and squared distances avoid a square root.
        double cx=job.x()+job.width()*0.5, cz=job.z()+job.depth()*0.5, r=range+Math.max(job.width(),job.depth())*0.5;
        for (ServerPlayer player:level.m_6907_()) if (player.m_6084_()) {
            double dx=player.m_20185_()-cx, dz=player.m_20189_()-cz; if (dx*dx+dz*dz<=r*r) return true;
        }
        return false;
    }

    private static boolean fullyLoaded(ServerLevel level,StructurePopulationSavedData.Job job) {
        // Converts the footprint's first and last block columns to chunk coordinates with >>4 and
        // fails at the first chunk that m_7232_ rejects.
        for (int cx=job.x()>>4;cx<=(job.x()+job.width()-1)>>4;cx++) for (int cz=job.z()>>4;cz<=(job.z()+job.depth()-1)>>4;cz++) if (!level.m_7232_(cx,cz)) return false;
        return true;
    }

    private static int infectedAlive(ServerLevel level,StructurePopulationSavedData.Job job) {
        // The box spans from the origin to origin plus size on each axis, and only infected
        // passing LivingEntity::m_6084_ are counted.
        AABB bounds=new AABB(job.x(),job.y(),job.z(),job.x()+job.width(),job.y()+job.height(),job.z()+job.depth());
        return level.m_6443_(AbstractInfected.class,bounds,LivingEntity::m_6084_).size();
    }
}
