/*
 * Persists one record per structure position in a level, tracking its state, discovery time, last
 * change, protection end and last noise pulse. Callers get the instance through get, change it
 * through register, discover, occupy, clear and claimNoisePulse, each calling m_77762_ when it
 * changes a record, and read it through immutable snapshots. Every mutator except register ignores
 * positions that were never registered.
 */
package com.obvalor.zombieapocalypse.structure.infestation;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public final class StructureSiteSavedData extends SavedData {
    private static final String DATA_NAME = "zombieapocalypse_structure_sites";
    /**
     * Keyed by pos.m_121878_(), so there is at most one site per position.
     */
    private final Map<Long, Site> sites = new HashMap<>();

    /**
     * All sites of a level live in this single named record, built by load or the constructor.
     */
    public static StructureSiteSavedData get(ServerLevel level) {
        return level.m_8895_().m_164861_(StructureSiteSavedData::load,
                StructureSiteSavedData::new, DATA_NAME);
    }

    /**
     * Rebuilds sites tolerantly: entries whose ids come back null are skipped, unknown State names
     * become DORMANT, negative times are raised to 0, and a missing LastNoisePulse becomes -1.
     */
    public static StructureSiteSavedData load(CompoundTag tag) {
        StructureSiteSavedData data = new StructureSiteSavedData();
        // 10 = compound tag type
        ListTag list = tag.m_128437_("Sites", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag e = list.m_128728_(i);
            ResourceLocation definition = ResourceLocation.m_135820_(e.m_128461_("Definition"));
            ResourceLocation profile = ResourceLocation.m_135820_(e.m_128461_("Profile"));
            if (definition == null || profile == null) continue;
            long pos = e.m_128454_("Pos");
            StructureSiteState state;
            try { state = StructureSiteState.valueOf(e.m_128461_("State")); }
            catch (RuntimeException ignored) { state = StructureSiteState.DORMANT; }
            long discovered = Math.max(0L, e.m_128454_("Discovered"));
            long changed = Math.max(0L, e.m_128454_("Changed"));
            long protectedUntil = Math.max(0L, e.m_128454_("ProtectedUntil"));
            Site site = new Site(definition, profile, state, discovered, changed, protectedUntil);
            // 4 = long tag type
            site.lastNoisePulseAt = e.m_128425_("LastNoisePulse", 4)
                    ? e.m_128454_("LastNoisePulse") : -1L;
            data.sites.put(pos, site);
        }
        return data;
    }

    /**
     * Writes every field of every site, -1 noise pulses included; the DataVersion it adds is not
     * read by load.
     */
    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        for (Map.Entry<Long, Site> entry : sites.entrySet()) {
            Site s = entry.getValue();
            CompoundTag e = new CompoundTag();
            e.m_128356_("Pos", entry.getKey());
            e.m_128359_("Definition", s.definitionId.toString());
            e.m_128359_("Profile", s.profileId.toString());
            e.m_128359_("State", s.state.name());
            e.m_128356_("Discovered", s.discoveredAt);
            e.m_128356_("Changed", s.changedAt);
            e.m_128356_("ProtectedUntil", s.protectedUntil);
            e.m_128356_("LastNoisePulse", s.lastNoisePulseAt);
            list.add(e);
        }
        tag.m_128365_("Sites", list);
        tag.m_128405_("DataVersion", 1);
        return tag;
    }

    public void register(BlockPos pos, ResourceLocation definitionId,
            ResourceLocation profileId, long now) {
        long key = pos.m_121878_();
        // putIfAbsent leaves an existing site untouched; a new one starts DORMANT with
        // discoveredAt 0, meaning not yet discovered, and no protection.
        sites.putIfAbsent(key, new Site(definitionId, profileId,
                StructureSiteState.DORMANT, 0L, Math.max(0L, now), 0L));
        m_77762_();
    }

    public void discover(BlockPos pos, long now) {
        Site site = sites.get(pos.m_121878_());
        // Only the first discovery is kept, because a positive discoveredAt blocks later calls.
        if (site == null || site.discoveredAt > 0L) return;
        site.discoveredAt = Math.max(0L, now);
        m_77762_();
    }

    public void occupy(BlockPos pos, long now) {
        Site site = sites.get(pos.m_121878_());
        if (site == null) return;
        site.state = StructureSiteState.OCCUPIED;
        site.changedAt = Math.max(0L, now);
        // Occupation ends any protection window left by an earlier clear.
        site.protectedUntil = 0L;
        m_77762_();
    }

    public void clear(BlockPos pos, long now, long reoccupationDelay) {
        Site site = sites.get(pos.m_121878_());
        if (site == null) return;
        site.state = StructureSiteState.CLEARED;
        site.changedAt = Math.max(0L, now);
        // E.g. now 10,000 and delay 24,000 give 34,000; the outer max keeps the value at least
        // changedAt if the sum overflows.
        site.protectedUntil = Math.max(site.changedAt, site.changedAt + Math.max(0L, reoccupationDelay));
        m_77762_();
    }

    /**
     * Rate-limits noise per site: with last pulse 1,000 and interval 200, now 1,150 is refused and
     * now 1,200 succeeds and stores 1,200. Cleared sites never pulse, a non-cleared site with no
     * pulse yet may, and a now earlier than the last pulse is allowed.
     */
    public boolean claimNoisePulse(BlockPos pos, long now, long minInterval) {
        Site site = sites.get(pos.m_121878_());
        if (site == null || site.state == StructureSiteState.CLEARED) return false;
        if (site.lastNoisePulseAt >= 0L && now >= site.lastNoisePulseAt
                && now - site.lastNoisePulseAt < minInterval) return false;
        site.lastNoisePulseAt = now;
        m_77762_();
        return true;
    }

    /**
     * Returns a copy of the fields, so later changes to the site do not show in it.
     */
    public Optional<Snapshot> snapshot(BlockPos pos) {
        Site s = sites.get(pos.m_121878_());
        return s == null ? Optional.empty() : Optional.of(new Snapshot(s.definitionId, s.profileId,
                s.state, s.discoveredAt, s.changedAt, s.protectedUntil));
    }

    public int trackedSites() { return sites.size(); }

    public record Snapshot(ResourceLocation definitionId, ResourceLocation profileId,
            StructureSiteState state, long discoveredAt, long changedAt, long protectedUntil) {
        public boolean canReoccupy(long now) {
            return StructureInfestationBalancePolicy.canReoccupy(now, protectedUntil);
        }
    }

    /**
     * Mutable per-site record; definition and profile ids are fixed once registered.
     */
    private static final class Site {
        private final ResourceLocation definitionId;
        private final ResourceLocation profileId;
        private StructureSiteState state;
        private long discoveredAt;
        private long changedAt;
        private long protectedUntil;
        /**
         * -1 means no pulse has been claimed.
         */
        private long lastNoisePulseAt = -1L;

        private Site(ResourceLocation definitionId, ResourceLocation profileId,
                StructureSiteState state, long discoveredAt, long changedAt, long protectedUntil) {
            this.definitionId = definitionId;
            this.profileId = profileId;
            this.state = state;
            this.discoveredAt = discoveredAt;
            this.changedAt = changedAt;
            this.protectedUntil = protectedUntil;
        }
    }
}
