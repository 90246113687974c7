/*
 * Keeps a player's field journal as a list of tagged entries on the journal item's own tag data:
 * radio contacts, world events, regional surveys and map markers. The record methods look up the
 * first journal in the player's inventory, build an entry holding the shared type, game time,
 * dimension and observer position, add type-specific fields, then either replace a recent entry
 * with the same identity or append a new one and trim the oldest. Contact entries also get a
 * world-position estimate from the reported direction and range, and a movement track taken from
 * the newest earlier entry with the same signature. The read side walks the list newest-first to
 * build a summary and to score the route between the latest BASE and EVAC markers, using surveys,
 * contact estimates and DANGER or CACHE markers near that line. Every access goes through root,
 * which stamps the data version onto the stack.
 */
package com.obvalor.zombieapocalypse.item;

import com.obvalor.zombieapocalypse.config.ApocalypseConfig;
import com.obvalor.zombieapocalypse.core.ModItems;
import com.obvalor.zombieapocalypse.crisis.CrisisEventSavedData;
import com.obvalor.zombieapocalypse.director.RoamingHordeManager;
import com.obvalor.zombieapocalypse.infestation.HotspotPressureState;
import com.obvalor.zombieapocalypse.infestation.InfestationHotspotSavedData;
import com.obvalor.zombieapocalypse.infestation.RegionalPopulationSavedData;
import com.obvalor.zombieapocalypse.migration.HordeTrailSavedData;
import com.obvalor.zombieapocalypse.migration.MigrationCorridorSavedData;
import com.obvalor.zombieapocalypse.survivor.SurvivorFootprintSavedData;
import com.obvalor.zombieapocalypse.territory.TerritorialDynamicsManager;
import com.obvalor.zombieapocalypse.worldevent.EmergentWorldEventManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

public final class FieldIntelligenceJournalData {
    private static final String ROOT = "ZAIntel";
    private static final String ENTRIES = "Entries";
    private static final String MARKER_MODE = "MarkerMode";
    /**
     * Written as the stored Version whenever the stack has none or a lower one; a higher stored
     * value is left alone.
     */
    private static final int DATA_VERSION = 6;

    private FieldIntelligenceJournalData() {
    }

    public enum MarkerType {
        BASE,
        EVAC,
        CACHE,
        DANGER;

        /**
         * Wraps in declaration order, so cycling from DANGER returns to BASE.
         */
        public MarkerType next() {
            MarkerType[] values = values();
            return values[(ordinal() + 1) % values.length];
        }
    }

    /**
     * The latest fields are the matching entries nearest the end of the list, and are null when
     * the journal has no entry of that type.
     */
    public record JournalSummary(
            int totalEntries,
            int contactEntries,
            int uniqueContacts,
            int surveys,
            int worldEvents,
            int markers,
            CompoundTag latestContact,
            CompoundTag latestSurvey,
            CompoundTag latestEvent,
            RouteAssessment route
    ) {
    }

    /**
     * Ages are in ticks, and Long.MAX_VALUE stands for no samples or no contact warning.
     */
    public record RouteAssessment(
            boolean configured,
            double distance,
            String direction,
            String risk,
            int samples,
            int expectedSamples,
            String confidence,
            int dangerMarkers,
            int caches,
            int contactWarnings,
            long oldestSampleAgeTicks,
            long oldestContactAgeTicks
    ) {
        /**
         * Used when the player's dimension lacks a BASE or EVAC marker; the ages are set to
         * Long.MAX_VALUE so no age check can treat the route as freshly sampled.
         */
        public static RouteAssessment missing() {
            return new RouteAssessment(false, 0.0, "unknown", "unknown", 0, 0, "low", 0, 0, 0, Long.MAX_VALUE, Long.MAX_VALUE);
        }
    }

    /**
     * Checks slots in inventory index order and returns the first match itself rather than a copy,
     * so the record methods write into the carried item.
     */
    public static ItemStack findJournal(ServerPlayer player) {
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            ItemStack stack = player.m_150109_().m_8020_(i);
            if (stack.m_150930_(ModItems.INTELLIGENCE_JOURNAL.get())) {
                return stack;
            }
        }
        return ItemStack.f_41583_;
    }

    public static boolean hasJournal(ServerPlayer player) {
        return !findJournal(player).m_41619_();
    }

    /**
     * A missing, blank or unrecognised stored name reads as BASE, so a new journal starts in BASE
     * mode without any setup.
     */
    public static MarkerType markerMode(ItemStack journal) {
        CompoundTag root = root(journal);
        String name = root.m_128461_(MARKER_MODE);
        try {
            return name.isBlank() ? MarkerType.BASE : MarkerType.valueOf(name);
        } catch (IllegalArgumentException ignored) {
            return MarkerType.BASE;
        }
    }

    /**
     * Saves the mode that follows the current one, e.g. CACHE becomes DANGER and DANGER becomes
     * BASE, and returns it so the caller can report it.
     */
    public static MarkerType cycleMarkerMode(ItemStack journal) {
        MarkerType next = markerMode(journal).next();
        root(journal).m_128359_(MARKER_MODE, next.name());
        return next;
    }

    public static void recordRadioContact(ServerPlayer player, RoamingHordeManager.RadioContact contact) {
        if (!ApocalypseConfig.VALUES.intelligenceJournalEnabled.get() || !ApocalypseConfig.VALUES.journalAutoRecordRadio.get()) {
            return;
        }

        ItemStack journal = findJournal(player);
        // A disabled config flag, a player without a journal or a null contact all return without
        // changing anything.
        if (journal.m_41619_() || contact == null) {
            return;
        }

        CompoundTag entry = baseEntry(player, "contact");
        entry.m_128359_("Signature", contact.signature());
        entry.m_128405_("Population", contact.population());
        entry.m_128405_("Contacts", contact.contacts());
        entry.m_128405_("Distance", Math.max(0, (int) Math.round(contact.distance())));
        entry.m_128359_("Direction", contact.direction());
        entry.m_128359_("State", contact.state().name());
        entry.m_128359_("Temperament", contact.temperament().name());
        entry.m_128359_("Composition", contact.composition().name());
        entry.m_128379_("Scouting", contact.scouting());
        entry.m_128379_("Recovering", contact.recovering());
        entry.m_128379_("SurvivorTracking", contact.survivorTracking());
        entry.m_128405_("SurvivorLeadConfidence", contact.survivorLeadConfidence());
        entry.m_128405_("Encounters", contact.encounters());
        entry.m_128405_("Losses", contact.losses());
        entry.m_128405_("SurvivorDowns", contact.survivorDowns());
        entry.m_128405_("Retreats", contact.retreats());
        entry.m_128405_("Wariness", contact.wariness());
        entry.m_128359_("Adaptation", contact.adaptation());
        entry.m_128359_("CohesionBand", contact.cohesionBand());
        entry.m_128379_("PressurePoint", contact.pressurePoint());
        entry.m_128359_("CombatMemory", contact.combatMemory());
        entry.m_128359_("CombatMemoryConfidence", contact.combatMemoryConfidence());

        // Must run before applyContactTrack, which skips tracking unless this step stored
        // HasEstimate.
        applyContactEstimate(entry);
        // Runs before the new entry is stored, so the newest matching contact it finds is the
        // earlier sighting and not this one.
        applyContactTrack(journal, entry);
        // Another report with the same signature within 600 ticks replaces that entry; by this
        // file's rate of 1,200 ticks per minute that is half a minute.
        appendOrRefresh(journal, entry, "contact", contact.signature(), 600L);
    }

    public static void recordWorldEvent(ServerPlayer player, EmergentWorldEventManager.WorldEventContact event) {
        // Gated by the same radio auto-record flag as contacts, not a separate event flag.
        if (!ApocalypseConfig.VALUES.intelligenceJournalEnabled.get() || !ApocalypseConfig.VALUES.journalAutoRecordRadio.get()) {
            return;
        }

        ItemStack journal = findJournal(player);
        if (journal.m_41619_() || event == null) {
            return;
        }

        CompoundTag entry = baseEntry(player, "event");
        entry.m_128359_("EventType", event.type().name());
        entry.m_128347_("Severity", event.severity());
        entry.m_128405_("Distance", Math.max(0, (int) Math.round(event.distance())));
        entry.m_128359_("Direction", event.direction());
        entry.m_128405_("Population", event.population());
        entry.m_128405_("HordeCount", event.hordeCount());
        entry.m_128356_("EventAge", event.ageTicks());
        // The identity is only the event type, so two events of one type reported within 600 ticks
        // merge into one entry even if they are far apart.
        appendOrRefresh(journal, entry, "event", event.type().name(), 600L);
    }

    public static void recordSurvey(
            ServerPlayer player,
            String riskBand,
            double infestation,
            double activity,
            MigrationCorridorSavedData.Snapshot corridor,
            HordeTrailSavedData.Snapshot trail,
            TerritorialDynamicsManager.TerritorySnapshot territory,
            SurvivorFootprintSavedData.FootprintSnapshot footprint,
            RegionalPopulationSavedData.Snapshot population,
            InfestationHotspotSavedData.Snapshot hotspot,
            HotspotPressureState hotspotPressure,
            double hotspotPressureScore,
            CrisisEventSavedData.Snapshot crisis
    ) {
        // territory and corridor are read with no null check, so callers must always pass them;
        // the other snapshots may be null and fall back to the fixed defaults below.
        if (!ApocalypseConfig.VALUES.intelligenceJournalEnabled.get() || !ApocalypseConfig.VALUES.journalAutoRecordSurvey.get()) {
            return;
        }

        ItemStack journal = findJournal(player);
        if (journal.m_41619_()) {
            return;
        }

        CompoundTag entry = baseEntry(player, "survey");
        entry.m_128359_("RiskBand", riskBand);
        // Takes the larger of the territory risk and a weighted blend clamped to 0..100. Example:
        // infestation 50, activity 40 and corridor pressure 20 give 24 + 12 + 4.4 = 40.4, which
        // beats a territory risk of 30.
        double observedRisk = Math.max(
                territory.risk(),
                Math.max(0.0, Math.min(100.0, infestation * 0.48 + activity * 0.30 + corridor.pressure() * 0.22))
        );
        entry.m_128347_("Risk", observedRisk);
        entry.m_128347_("Infestation", infestation);
        entry.m_128347_("Activity", activity);
        entry.m_128347_("Corridor", corridor.pressure());
        entry.m_128359_("CorridorDirection", corridor.direction());
        entry.m_128405_("CorridorPassages", corridor.passages());
        entry.m_128405_("CorridorPeak", corridor.peakPopulation());
        // With no usable trail the age is Long.MAX_VALUE, so any age comparison treats the trail
        // as never seen.
        if (trail != null && trail.present()) {
            entry.m_128347_("TrailStrength", trail.strength());
            entry.m_128359_("TrailDirection", trail.direction());
            entry.m_128359_("TrailFreshness", trail.freshnessBand());
            entry.m_128359_("TrailPopulation", trail.populationBand());
            entry.m_128356_("TrailAge", trail.ageTicks());
        } else {
            entry.m_128347_("TrailStrength", 0.0);
            entry.m_128359_("TrailDirection", "unknown");
            entry.m_128359_("TrailFreshness", "none");
            entry.m_128359_("TrailPopulation", "small");
            entry.m_128356_("TrailAge", Long.MAX_VALUE);
        }
        entry.m_128359_("Territory", territory.state().name());
        entry.m_128347_("Presence", territory.presence());
        entry.m_128347_("Depletion", territory.depletion());
        entry.m_128359_("BaseOutlook", territory.baseOutlook());
        if (hotspot != null) {
            entry.m_128359_("HotspotStage", hotspot.stage().name());
            entry.m_128347_("HotspotCleanup", hotspot.cleanupProgress());
        } else {
            entry.m_128359_("HotspotStage", "DORMANT");
            entry.m_128347_("HotspotCleanup", 0.0);
        }
        entry.m_128359_("HotspotPressure", (hotspotPressure == null ? HotspotPressureState.QUIET : hotspotPressure).name());
        // The score is clamped to 0..100 here, unlike Infestation and Activity, which are stored
        // as given.
        entry.m_128347_("HotspotPressureScore", Math.max(0.0, Math.min(100.0, hotspotPressureScore)));
        if (crisis != null && crisis.active()) {
            entry.m_128379_("CrisisActive", true);
            entry.m_128359_("CrisisPhase", crisis.phase().name());
            entry.m_128405_("CrisisKills", crisis.kills());
            entry.m_128405_("CrisisTarget", crisis.targetKills());
        } else {
            entry.m_128379_("CrisisActive", false);
        }
        if (population != null) {
            entry.m_128347_("PopulationReserve", population.reserve());
            entry.m_128347_("PopulationCapacity", population.capacity());
            entry.m_128359_("PopulationBand", population.densityBand());
        } else {
            entry.m_128347_("PopulationReserve", 0.0);
            entry.m_128347_("PopulationCapacity", 1.0);
            entry.m_128359_("PopulationBand", "stable");
        }
        if (footprint != null) {
            entry.m_128347_("Footprint", footprint.signature());
            entry.m_128359_("ExposureBand", footprint.exposureBand());
            entry.m_128356_("FootprintStrongAge", footprint.lastStrongEvidenceAgeTicks());
        } else {
            entry.m_128347_("Footprint", 0.0);
            entry.m_128359_("ExposureBand", "quiet");
            entry.m_128356_("FootprintStrongAge", Long.MAX_VALUE);
        }

        int regionSize = ApocalypseConfig.VALUES.infestationRegionSize.get();
        // floorDiv keeps negative coordinates in the right region: with a size of 128, x = -1
        // falls in region -1, where plain division would give 0.
        int rx = Math.floorDiv(player.m_20183_().m_123341_(), regionSize);
        int rz = Math.floorDiv(player.m_20183_().m_123343_(), regionSize);
        entry.m_128405_("RegionX", rx);
        entry.m_128405_("RegionZ", rz);

        // Surveys are keyed by region, so repeated surveys of one region within 1,200 ticks (one
        // minute) collapse into one entry.
        appendOrRefresh(journal, entry, "survey", rx + ":" + rz, 1_200L);
    }

    /**
     * Skips the config flags and the refresh step, so every marker becomes its own entry until
     * capacity trimming drops it.
     */
    public static void addMarker(ServerPlayer player, ItemStack journal, MarkerType type, BlockPos pos) {
        CompoundTag entry = baseEntry(player, "marker");
        entry.m_128359_("Marker", type.name());
        entry.m_128405_("X", pos.m_123341_());
        entry.m_128405_("Y", pos.m_123342_());
        entry.m_128405_("Z", pos.m_123343_());
        append(journal, entry);
    }

    /**
     * Walks newest-first, so the first entry of each type becomes the latest. Blank signatures
     * count as one unique contact, and unknown types add only to totalEntries.
     */
    public static JournalSummary summary(ServerPlayer player, ItemStack journal) {
        ListTag entries = entries(journal);
        int contacts = 0;
        int surveys = 0;
        int events = 0;
        int markers = 0;
        Set<String> signatures = new HashSet<>();
        CompoundTag latestContact = null;
        CompoundTag latestSurvey = null;
        CompoundTag latestEvent = null;
        for (int i = entries.size() - 1; i >= 0; i--) {
            CompoundTag e = entries.m_128728_(i);
            switch (e.m_128461_("Type")) {
                case "contact" -> {
                    contacts++;
                    signatures.add(e.m_128461_("Signature"));
                    if (latestContact == null) {
                        latestContact = e;
                    }
                }
                case "survey" -> {
                    surveys++;
                    if (latestSurvey == null) {
                        latestSurvey = e;
                    }
                }
                case "event" -> {
                    events++;
                    if (latestEvent == null) {
                        latestEvent = e;
                    }
                }
                case "marker" -> markers++;
                default -> {
                }
            }
        }

        return new JournalSummary(
                entries.size(),
                contacts,
                signatures.size(),
                surveys,
                events,
                markers,
                latestContact,
                latestSurvey,
                latestEvent,
                routeAssessment(player, entries)
        );
    }

    /**
     * Returns up to max entries, newest first; a max of zero or below gives an empty list.
     */
    public static List<CompoundTag> recentEntries(ItemStack journal, int max) {
        ListTag list = entries(journal);
        List<CompoundTag> out = new ArrayList<>();
        for (int i = list.size() - 1; i >= 0 && out.size() < max; i--) {
            out.add(list.m_128728_(i));
        }
        return out;
    }

    /**
     * Uses only the newest BASE and newest EVAC markers in the player's dimension as the route
     * ends. Entries from other dimensions are ignored throughout, because their coordinates don't
     * share a space with the route.
     */
    public static RouteAssessment routeAssessment(ServerPlayer player, ListTag entries) {
        CompoundTag base = null;
        CompoundTag evac = null;
        for (int i = entries.size() - 1; i >= 0; i--) {
            CompoundTag e = entries.m_128728_(i);
            if (!"marker".equals(e.m_128461_("Type")) || !sameDimension(player, e)) {
                continue;
            }
            String marker = e.m_128461_("Marker");
            if (base == null && MarkerType.BASE.name().equals(marker)) {
                base = e;
            }
            if (evac == null && MarkerType.EVAC.name().equals(marker)) {
                evac = e;
            }
            if (base != null && evac != null) {
                break;
            }
        }
        // Both ends are required; with just one marker the route is reported as not configured.
        if (base == null || evac == null) {
            return RouteAssessment.missing();
        }

        double ax = base.m_128451_("X");
        double az = base.m_128451_("Z");
        double bx = evac.m_128451_("X");
        double bz = evac.m_128451_("Z");
        double length = Math.hypot(bx - ax, bz - az);
        int regionSize = ApocalypseConfig.VALUES.infestationRegionSize.get();
        // Half-width of the corridor around the route: a region size of 256 gives 204.8 blocks,
        // and anything below 120 falls back to the 96 floor.
        double corridorWidth = Math.max(96.0, regionSize * 0.8);
        long now = player.m_284548_().m_46467_();
        Map<String, CompoundTag> routeSurveys = new HashMap<>();
        Map<String, CompoundTag> latestContacts = new HashMap<>();
        int dangerMarks = 0;
        int caches = 0;
        for (int i = entries.size() - 1; i >= 0; i--) {
            CompoundTag e = entries.m_128728_(i);
            if (!sameDimension(player, e)) {
                continue;
            }

            String type = e.m_128461_("Type");
            if ("survey".equals(type)) {
                String key = e.m_128451_("RegionX") + ":" + e.m_128451_("RegionZ");
                // The key is stored only when a survey lies inside the corridor, so if the newest
                // survey of a region is outside it, an older one of that region inside the
                // corridor can still be used.
                if (routeSurveys.containsKey(key)) {
                    continue;
                }
                double px = e.m_128451_("ObserverX");
                double pz = e.m_128451_("ObserverZ");
                if (distanceToSegment(px, pz, ax, az, bx, bz) <= corridorWidth) {
                    routeSurveys.put(key, e);
                }
                continue;
            }

            if ("contact".equals(type)) {
                String signature = e.m_128461_("Signature");
                if (!signature.isBlank()) {
                    // Keeps only the newest entry per signature, wherever it lies; distance and
                    // age filtering happen after this loop.
                    latestContacts.putIfAbsent(signature, e);
                }
                continue;
            }

            if ("marker".equals(type)) {
                double px = e.m_128451_("X");
                double pz = e.m_128451_("Z");
                // BASE and EVAC markers are checked here too but never counted.
                if (distanceToSegment(px, pz, ax, az, bx, bz) <= corridorWidth) {
                    if (MarkerType.DANGER.name().equals(e.m_128461_("Marker"))) {
                        dangerMarks++;
                    }
                    if (MarkerType.CACHE.name().equals(e.m_128461_("Marker"))) {
                        caches++;
                    }
                }
            }
        }

        double riskSum = 0.0;
        long oldestSurveyAge = 0L;
        for (CompoundTag survey : routeSurveys.values()) {
            riskSum += survey.m_128459_("Risk");
            oldestSurveyAge = Math.max(oldestSurveyAge, Math.max(0L, now - survey.m_128454_("Time")));
        }
        int samples = routeSurveys.size();
        // One sample is expected per region length along the route. Example: a route of 600 blocks
        // with 128-block regions expects ceil(4.69) = 5 surveys, so 4 samples give a coverage of
        // 0.8.
        int expectedSamples = Math.max(1, (int) Math.ceil(Math.max(1.0, length) / Math.max(32.0, regionSize)));
        double coverage = Math.min(1.0, (double) samples / expectedSamples);
        String confidence = routeConfidence(samples, coverage, oldestSurveyAge);
        int contactWarnings = 0;
        long oldestContactAge = 0L;
        double contactRisk = 0.0;
        // The config value is in minutes and 1,200 ticks make a minute, so 5 minutes allows
        // contacts up to 6,000 ticks old.
        long contactMaxAge = ApocalypseConfig.VALUES.journalContactWarningMaxAgeMinutes.get() * 1_200L;
        double contactWidth = corridorWidth * 1.5;
        for (CompoundTag contact : latestContacts.values()) {
            long age = Math.max(0L, now - contact.m_128454_("Time"));
            // An age equal to the limit is still counted, with freshness 0; contacts whose
            // direction gave no position estimate are skipped.
            if (age > contactMaxAge || !contact.m_128471_("HasEstimate")) {
                continue;
            }
            double distanceToRoute = distanceToSegment(
                    contact.m_128459_("EstimateX"),
                    contact.m_128459_("EstimateZ"),
                    ax,
                    az,
                    bx,
                    bz
            );
            if (distanceToRoute > contactWidth) {
                continue;
            }

            contactWarnings++;
            oldestContactAge = Math.max(oldestContactAge, age);
            // The guard of at least 1 stops a division by zero when the age limit is 0; then only
            // contacts recorded on this tick pass.
            double freshness = 1.0 - Math.min(1.0, age / (double) Math.max(1L, contactMaxAge));
            // Grows with the square root of population and is capped at 18. Example: a population
            // of 49 gives 3.5 + 7 × 1.55 = 14.35, which adds fully when fresh and 14.35 × 0.35 ≈
            // 5.0 at the age limit.
            double populationWeight = Math.min(18.0, 3.5 + Math.sqrt(Math.max(0, contact.m_128451_("Population"))) * 1.55);
            contactRisk += populationWeight * (0.35 + freshness * 0.65);
        }
        // Contacts together add at most 28 points, whatever their number.
        contactRisk = Math.min(28.0, contactRisk);

        String direction = MigrationCorridorSavedData.directionName(bx - ax, bz - az);
        // With no surveys along the route the risk stays unknown, but danger markers, caches and
        // contact warnings are still returned.
        if (samples == 0) {
            return new RouteAssessment(true, length, direction, "unknown", 0, expectedSamples, "low", dangerMarks, caches, contactWarnings, Long.MAX_VALUE, contactWarnings > 0 ? oldestContactAge : Long.MAX_VALUE);
        }
        // Example: a mean survey risk of 30, two danger markers (+18), one cache (−2) and a
        // contact risk of 14.35 give 60.35, which is rated high.
        double score = riskSum / samples + dangerMarks * 9.0 - Math.min(8.0, caches * 2.0) + contactRisk;
        score = Math.max(0.0, Math.min(100.0, score));
        String risk = score >= 68.0 ? "critical" : score >= 46.0 ? "high" : score >= 24.0 ? "elevated" : "low";
        return new RouteAssessment(true, length, direction, risk, samples, expectedSamples, confidence, dangerMarks, caches, contactWarnings, oldestSurveyAge, contactWarnings > 0 ? oldestContactAge : Long.MAX_VALUE);
    }

    /**
     * Clamped at zero, so an entry whose time is ahead of the current world time reads as just
     * recorded.
     */
    public static long ageTicks(ServerPlayer player, CompoundTag entry) {
        return Math.max(0L, player.m_284548_().m_46467_() - entry.m_128454_("Time"));
    }

    /**
     * At 1,200 ticks per minute the limits are 10, 30 and 60 minutes; the last two are the same
     * limits routeConfidence uses.
     */
    public static String ageBand(long ticks) {
        if (ticks <= 12_000L) {
            return "fresh";
        }
        if (ticks <= 36_000L) {
            return "recent";
        }
        if (ticks <= 72_000L) {
            return "stale";
        }
        return "old";
    }

    /**
     * High needs three quarters coverage and no survey older than 30 minutes; medium needs 40
     * percent and 60 minutes. Zero samples are always low.
     */
    private static String routeConfidence(int samples, double coverage, long oldestAge) {
        if (samples <= 0) {
            return "low";
        }
        if (coverage >= 0.75 && oldestAge <= 36_000L) {
            return "high";
        }
        if (coverage >= 0.40 && oldestAge <= 72_000L) {
            return "medium";
        }
        return "low";
    }

    /**
     * Projects from the observer along the reported heading by the reported distance, with north
     * as negative Z. Example: observer (100, 200), northeast, 100 blocks gives (170.7, 129.3). An
     * unknown heading stores HasEstimate false and no coordinates.
     */
    private static void applyContactEstimate(CompoundTag entry) {
        double[] vector = directionVector(entry.m_128461_("Direction"));
        if (vector == null) {
            entry.m_128379_("HasEstimate", false);
            return;
        }
        double distance = Math.max(0.0, entry.m_128451_("Distance"));
        entry.m_128379_("HasEstimate", true);
        entry.m_128347_("EstimateX", entry.m_128451_("ObserverX") + vector[0] * distance);
        entry.m_128347_("EstimateZ", entry.m_128451_("ObserverZ") + vector[1] * distance);
    }

    /**
     * The defaults are written first, so every contact entry has the track fields even when a
     * check below returns early.
     */
    private static void applyContactTrack(ItemStack journal, CompoundTag entry) {
        entry.m_128405_("TrackSamples", 1);
        entry.m_128359_("MovementDirection", "unknown");
        entry.m_128359_("MovementBand", "uncertain");
        entry.m_128359_("TrackConfidence", "low");
        entry.m_128405_("MovementBlocksPerMinute", 0);
        if (!entry.m_128471_("HasEstimate")) {
            return;
        }

        CompoundTag previous = latestMatchingContact(journal, entry.m_128461_("Signature"), entry.m_128461_("Dimension"));
        if (previous == null || !previous.m_128471_("HasEstimate")) {
            return;
        }

        // An earlier entry without TrackSamples reads as 0 and counts as 1, so the chain still
        // grows by one.
        int trackSamples = Math.max(1, previous.m_128451_("TrackSamples")) + 1;
        entry.m_128405_("TrackSamples", trackSamples);
        long elapsed = entry.m_128454_("Time") - previous.m_128454_("Time");
        // Sightings less than 100 ticks apart count as a sample but give no movement, since so
        // short a gap would inflate the speed.
        if (elapsed < 100L) {
            return;
        }

        double dx = entry.m_128459_("EstimateX") - previous.m_128459_("EstimateX");
        double dz = entry.m_128459_("EstimateZ") - previous.m_128459_("EstimateZ");
        double moved = Math.hypot(dx, dz);
        double avgRange = (Math.max(0, entry.m_128451_("Distance")) + Math.max(0, previous.m_128451_("Distance"))) * 0.5;
        // The range-based noise allowance is 7 percent of the average range, kept within 24..96.
        // Example: ranges of 400 and 600 average 500, giving an allowance of 35 blocks.
        double uncertainty = Math.max(24.0, Math.min(96.0, avgRange * 0.07));
        // Set before the movement check, so a contact that hasn't moved still gains confidence as
        // samples build up.
        entry.m_128359_("TrackConfidence", trackSamples >= 4 ? "high" : "medium");
        if (moved <= uncertainty) {
            return;
        }

        // Converts to blocks per minute: 120 blocks over 1,200 ticks is 120, which is fast; 34 up
        // to 80 is moving, and below that is slow.
        double blocksPerMinute = moved * 1_200.0 / elapsed;
        entry.m_128405_("MovementBlocksPerMinute", Math.max(0, (int) Math.round(blocksPerMinute)));
        entry.m_128359_("MovementDirection", MigrationCorridorSavedData.directionName(dx, dz));
        String band = blocksPerMinute >= 80.0 ? "fast" : blocksPerMinute >= 34.0 ? "moving" : "slow";
        entry.m_128359_("MovementBand", band);
    }

    /**
     * Only the newest entry with the same signature and dimension is checked; if it has no
     * estimate the caller gets no track, even when older entries have one.
     */
    private static CompoundTag latestMatchingContact(ItemStack journal, String signature, String dimension) {
        ListTag list = entries(journal);
        for (int i = list.size() - 1; i >= 0; i--) {
            CompoundTag old = list.m_128728_(i);
            if (!"contact".equals(old.m_128461_("Type"))
                    || !signature.equals(old.m_128461_("Signature"))
                    || !dimension.equals(old.m_128461_("Dimension"))) {
                continue;
            }
            // An entry with neither HasEstimate nor EstimateX gets its estimate computed onto it
            // here before it is returned.
            if (!old.m_128471_("HasEstimate") && !old.m_128425_("EstimateX", 6)) {
                applyContactEstimate(old);
            }
            return old;
        }
        return null;
    }

    /**
     * Matching ignores case; null or an unrecognised name gives null. The diagonals use 1/√2 so
     * that every heading is a unit vector and the estimate stays at the reported range.
     */
    private static double[] directionVector(String direction) {
        double diagonal = 1.0 / Math.sqrt(2.0);
        return switch (direction == null ? "" : direction.toLowerCase(Locale.ROOT)) {
            case "north" -> new double[]{0.0, -1.0};
            case "northeast" -> new double[]{diagonal, -diagonal};
            case "east" -> new double[]{1.0, 0.0};
            case "southeast" -> new double[]{diagonal, diagonal};
            case "south" -> new double[]{0.0, 1.0};
            case "southwest" -> new double[]{-diagonal, diagonal};
            case "west" -> new double[]{-1.0, 0.0};
            case "northwest" -> new double[]{-diagonal, -diagonal};
            default -> null;
        };
    }

    /**
     * Fills the fields every entry type depends on: Time for ages and refresh windows, Dimension
     * for filtering, and the observer block position for survey placement and contact estimates.
     */
    private static CompoundTag baseEntry(ServerPlayer player, String type) {
        CompoundTag entry = new CompoundTag();
        entry.m_128359_("Type", type);
        entry.m_128356_("Time", player.m_284548_().m_46467_());
        entry.m_128359_("Dimension", player.m_284548_().m_46472_().m_135782_().toString());
        entry.m_128405_("ObserverX", player.m_20183_().m_123341_());
        entry.m_128405_("ObserverY", player.m_20183_().m_123342_());
        entry.m_128405_("ObserverZ", player.m_20183_().m_123343_());
        return entry;
    }

    /**
     * Compares the dimension id as text with the one stored by baseEntry.
     */
    private static boolean sameDimension(ServerPlayer player, CompoundTag entry) {
        return player.m_284548_().m_46472_().m_135782_().toString().equals(entry.m_128461_("Dimension"));
    }

    /**
     * Scans newest-first for an entry with the same type and identity. The first one found within
     * refreshTicks is overwritten in place, and Samples goes up by one.
     */
    private static void appendOrRefresh(ItemStack journal, CompoundTag entry, String type, String identity, long refreshTicks) {
        ListTag list = entries(journal);
        long now = entry.m_128454_("Time");
        for (int i = list.size() - 1; i >= 0; i--) {
            CompoundTag old = list.m_128728_(i);
            if (!type.equals(old.m_128461_("Type"))) {
                continue;
            }

            String oldIdentity = switch (type) {
                case "contact" -> old.m_128461_("Signature");
                case "event" -> old.m_128461_("EventType");
                case "survey" -> old.m_128451_("RegionX") + ":" + old.m_128451_("RegionZ");
                default -> "";
            };
            if (!identity.equals(oldIdentity)) {
                continue;
            }

            // A refreshed entry keeps its old index and doesn't move to the end, so trimming from
            // the front can drop it even though it was just updated.
            if (now - old.m_128454_("Time") <= refreshTicks) {
                entry.m_128405_("Samples", Math.max(1, old.m_128451_("Samples")) + 1);
                list.set(i, entry);
                // Storing the list again makes sure the changed list is attached under the root.
                root(journal).m_128365_(ENTRIES, list);
                return;
            }
        }

        entry.m_128405_("Samples", 1);
        append(journal, entry);
    }

    /**
     * Adds at the end and drops from index 0, so the oldest-positioned entries go first. A
     * capacity of zero or below leaves the list empty, including the new entry.
     */
    private static void append(ItemStack journal, CompoundTag entry) {
        ListTag list = entries(journal);
        list.add(entry);
        int capacity = ApocalypseConfig.VALUES.intelligenceJournalCapacity.get();
        while (list.size() > capacity) {
            list.remove(0);
        }
        root(journal).m_128365_(ENTRIES, list);
    }

    private static CompoundTag root(ItemStack journal) {
        CompoundTag root = journal.m_41698_(ROOT);
        // Every read path calls this, so even queries such as markerMode or summary write the
        // version onto the stack.
        if (!root.m_128425_("Version", 3) || root.m_128451_("Version") < DATA_VERSION) {
            root.m_128405_("Version", DATA_VERSION);
        }
        return root;
    }

    private static ListTag entries(ItemStack journal) {
        CompoundTag root = root(journal);
        return root.m_128437_(ENTRIES, 10);
    }

    /**
     * Gives the 2D distance from a point to the segment between A and B, on the X and Z axes.
     */
    private static double distanceToSegment(double px, double pz, double ax, double az, double bx, double bz) {
        double dx = bx - ax;
        double dz = bz - az;
        double lengthSq = dx * dx + dz * dz;
        // When the base and evac markers are almost on the same spot, the route is a point and
        // plain distance to it is used, which avoids dividing by a near-zero length.
        if (lengthSq <= 0.0001) {
            return Math.hypot(px - ax, pz - az);
        }
        double t = ((px - ax) * dx + (pz - az) * dz) / lengthSq;
        // Clamping the projection keeps the closest point on the segment. Example: A(0,0),
        // B(100,0), P(150,30) gives t = 1.5, clamped to 1, so the distance is measured to B, about
        // 58.3.
        t = Math.max(0.0, Math.min(1.0, t));
        return Math.hypot(px - (ax + t * dx), pz - (az + t * dz));
    }
}
