/*
 * Builds, coordinates and dissolves squads of HumanNpcEntity. loadedMembers is the shared lookup:
 * it finds squadmates with one box query and keeps their UUIDs for ten ticks in MEMBER_CACHE, per
 * level and squad. The combat helpers (onMemberUnderAttack, requestTacticalCover,
 * supportVisibleFlank, broadcastLeaderRetreat) filter that list, rank it and push orders to the
 * chosen members. Death handling, leader repair and disbanding change membership; onMemberDeath
 * and disbandLoaded scan the whole level's entity list rather than the cache, and onMemberDeath
 * and ensureLoadedLeader call clearCaches afterwards. Squads come from createNearby or
 * createExact, and every cache access synchronizes on MEMBER_CACHE.
 */
package com.obvalor.zombieapocalypse.human.squad;

import com.obvalor.zombieapocalypse.config.ApocalypseConfig;
import com.obvalor.zombieapocalypse.human.HumanNpcEntity;
import com.obvalor.zombieapocalypse.human.equipment.HumanEquipmentManager;
import com.obvalor.zombieapocalypse.human.faction.HumanFactionService;
import com.obvalor.zombieapocalypse.human.loadout.HumanLoadoutManager;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.Nullable;

public final class HumanSquadService {
    /**
     * Cache of squad membership per level, keyed by squad UUID. The WeakHashMap keys let a level's
     * entry go once nothing else holds that level. Entries store member UUIDs rather than
     * entities, so each hit must resolve them again.
     */
    private static final Map<ServerLevel, Map<UUID, CachedMembers>> MEMBER_CACHE = new WeakHashMap<>();

    private HumanSquadService() {}

    /**
     * Fallback roles for members after the leader: roleForIndex maps index i to entry i-1, clamped
     * to the last entry. Index 1 gets RIFLEMAN, 2 MEDIC and 6 SCAVENGER, while index 7 and every
     * later index get RIFLEMAN.
     */
    private static final List<SquadRole> ROLE_ORDER = List.of(
            SquadRole.RIFLEMAN,
            SquadRole.MEDIC,
            SquadRole.SUPPORT,
            SquadRole.MARKSMAN,
            SquadRole.SHOTGUNNER,
            SquadRole.SCAVENGER,
            SquadRole.RIFLEMAN);

    /**
     * Returns an immutable list sorted by UUID, which includes npc itself when it passes the
     * filters. npc.factionId() is dereferenced in the filters, so it must not be null once npc is
     * in a squad.
     */
    public static List<HumanNpcEntity> loadedMembers(HumanNpcEntity npc) {
        if (npc == null || !npc.inSquad() || !(npc.m_9236_() instanceof ServerLevel level)) {
            return List.of();
        }
        UUID squadId = npc.squadId();
        if (squadId == null) {
            return List.of();
        }
        long now = level.m_46467_();
        synchronized (MEMBER_CACHE) {
            Map<UUID, CachedMembers> bySquad = MEMBER_CACHE.computeIfAbsent(level, ignored -> new HashMap<>());
            CachedMembers cached = bySquad.get(squadId);
            // An entry stays valid while now <= expiresAt: stored at tick 100 with expiry 110, it
            // serves reads up to and including tick 110.
            if (cached != null && now <= cached.expiresAt()) {
                List<HumanNpcEntity> alive = new ArrayList<>();
                for (UUID memberId : cached.memberIds()) {
                    // Each cached id is looked up again through m_8791_ and rechecked for squad
                    // and faction, so members that changed squad or left the level since caching
                    // are dropped.
                    if (level.m_8791_(memberId) instanceof HumanNpcEntity member
                            && member.m_6084_() && !member.m_213877_()
                            && squadId.equals(member.squadId())
                            && npc.factionId().equals(member.factionId())) {
                        alive.add(member);
                    }
                }
                // An empty re-resolved list is not returned; control falls through and the box
                // query rebuilds the entry.
                if (!alive.isEmpty()) {
                    return List.copyOf(alive);
                }
            }

            /*
             * One AABB query per squad, cached for ten ticks. The 24 block
             * margin extends past the communication and regroup ranges, while
             * every predicate still checks exact squad/faction identity.
             */
            double range = Math.max(
                    ApocalypseConfig.VALUES.humanSquadCommunicationRange.get(),
                    ApocalypseConfig.VALUES.humanSquadRegroupRange.get()) + 24.0D;
            // Centring the box on the loaded leader when there is one finds members grouped around
            // the leader even when npc has strayed.
            HumanNpcEntity anchor = loadedLeader(npc);
            if (anchor == null) {
                anchor = npc;
            }
            AABB box = anchor.m_20191_().m_82400_(range);
            // Unlike the cache-hit filter, this predicate does not check m_213877_.
            List<HumanNpcEntity> members = new ArrayList<>(level.m_6443_(HumanNpcEntity.class, box,
                    other -> other.m_6084_()
                            && squadId.equals(other.squadId())
                            && npc.factionId().equals(other.factionId())));
            // Sorting by UUID keeps the order of the result the same across calls and across cache
            // hits.
            members.sort(Comparator.comparing(Entity::m_20148_));
            List<HumanNpcEntity> immutable = List.copyOf(members);
            List<UUID> memberIds = immutable.stream().map(Entity::m_20148_).toList();
            bySquad.put(squadId, new CachedMembers(now + 10L, memberIds));
            return immutable;
        }
    }

    /**
     * Rallies up to two nearby squadmates against the attacker when the victim
     * is critically hurt or is the squad's medic. Returns the number of
     * responders.
     */
    public static int onMemberUnderAttack(HumanNpcEntity victim, LivingEntity attacker) {
        // Any failed precondition returns 0 before health is read or members are queried.
        if (victim == null || attacker == null || attacker == victim
                || !victim.m_6084_() || !attacker.m_6084_()
                || !ApocalypseConfig.VALUES.humanSquadCombatCooperationEnabled.get()
                || !victim.inSquad()) {
            return 0;
        }
        // Ratio of m_21223_ to m_21233_, with the denominator clamped to at least 1.0, so a zero
        // or tiny maximum cannot inflate it; 6 over 20 gives 0.3.
        double healthFraction = victim.m_21223_() / Math.max(1.0F, victim.m_21233_());
        boolean critical = HumanRescuePolicy.critical(
                healthFraction, victim.lifecycleController().bleedingSeverity(),
                victim.lifecycleController().traumaLevel(),
                ApocalypseConfig.VALUES.humanSquadRescueCriticalHealthFraction.get());
        boolean medicThreatened = victim.squadRole() == SquadRole.MEDIC;
        if (!critical && !medicThreatened) {
            return 0;
        }

        // The configured range is floored at 8 and squared once, because member distances come
        // from m_20280_ and are compared squared: a configured 5 becomes 8, giving 64.
        double range = Math.max(8.0D,
                ApocalypseConfig.VALUES.humanSquadCombatCooperationRange.get());
        double rangeSqr = range * range;
        List<HumanNpcEntity> candidates = new ArrayList<>();
        for (HumanNpcEntity member : loadedMembers(victim)) {
            if (member == victim || !member.m_6084_() || member.m_20280_(victim) > rangeSqr) {
                continue;
            }
            // A threatened medic draws members allowed to protect a medic; otherwise the filter
            // asks for members allowed to give retreat cover.
            boolean eligible = medicThreatened
                    ? HumanCombatCooperationPolicy.canProtectMedic(member.squadRole())
                    : HumanCombatCooperationPolicy.canProvideRetreatCover(member.squadRole());
            if (eligible
                    && HumanFactionService.validCombatTarget(member, attacker)
                    && member.allyController().allowsEngagement(member, attacker)
                    && member.m_142582_(attacker)) {
                candidates.add(member);
            }
        }
        // Highest role priority first (reversed), then the smaller m_20280_ to the victim, then
        // UUID as a final tie-break so the choice is deterministic.
        candidates.sort(Comparator.comparingInt(
                        (HumanNpcEntity member) -> medicThreatened
                                ? HumanCombatCooperationPolicy.medicProtectionPriority(member.squadRole())
                                : HumanCombatCooperationPolicy.retreatCoverPriority(member.squadRole()))
                .reversed()
                .thenComparingDouble(member -> member.m_20280_(victim))
                .thenComparing(Entity::m_20148_));

        // The medic's call goes out before the responder loop, so it happens even when no
        // candidate qualifies.
        if (medicThreatened) {
            victim.tacticalCommunicationController().onMedicThreatened(victim);
        }
        // Caps responders at two: the first iteration acknowledges and raises the count to 1, and
        // the second raises it to 2 and breaks. The result is therefore 0, 1 or 2.
        int responders = 0;
        for (HumanNpcEntity member : candidates) {
            member.prioritizeAttacker(attacker, 80);
            member.combatController().forceTacticalReplan(member);
            if (responders++ == 0) {
                member.tacticalCommunicationController().acknowledgeCover(member, false);
            }
            if (responders >= 2) {
                break;
            }
        }
        return responders;
    }

    /**
     * Asks up to two squadmates to engage target. This needs both the tactical communication and
     * the combat cooperation settings, and caller.m_142582_(target) must hold. ammoDry only shapes
     * the first responder's acknowledgement.
     */
    public static int requestTacticalCover(HumanNpcEntity caller,
                                           @Nullable LivingEntity target,
                                           boolean ammoDry) {
        if (caller == null || target == null || !caller.m_6084_()
                || !target.m_6084_() || !caller.inSquad()
                || !ApocalypseConfig.VALUES.humanSquadTacticalCommunicationEnabled.get()
                || !ApocalypseConfig.VALUES.humanSquadCombatCooperationEnabled.get()
                || !caller.m_142582_(target)) {
            return 0;
        }

        double range = Math.max(8.0D,
                ApocalypseConfig.VALUES.humanSquadCombatCooperationRange.get());
        double rangeSqr = range * range;
        List<HumanNpcEntity> candidates = new ArrayList<>();
        for (HumanNpcEntity member : loadedMembers(caller)) {
            // Members skip if out of range, in a role that cannot acknowledge cover, medically
            // busy, already holding a different m_5448_ target, or failing the faction, ally or
            // m_142582_ checks against target.
            if (member == caller || !member.m_6084_() || member.m_20280_(caller) > rangeSqr
                    || !HumanTacticalCommunicationPolicy.canAcknowledgeCover(member.squadRole())
                    || member.medicalController().isBusy()
                    || (member.m_5448_() != null && member.m_5448_() != target)
                    || !HumanFactionService.validCombatTarget(member, target)
                    || !member.allyController().allowsEngagement(member, target)
                    || !member.m_142582_(target)) {
                continue;
            }
            candidates.add(member);
        }
        // Ranked by retreatCoverPriority, then by the smaller m_20280_ to the caller, then by
        // UUID.
        candidates.sort(Comparator.comparingInt(
                        (HumanNpcEntity member) -> HumanCombatCooperationPolicy
                                .retreatCoverPriority(member.squadRole()))
                .reversed()
                .thenComparingDouble(member -> member.m_20280_(caller))
                .thenComparing(Entity::m_20148_));

        // Same two-responder cap as onMemberUnderAttack; only the first chosen member
        // acknowledges, passing ammoDry through.
        int responders = 0;
        for (HumanNpcEntity member : candidates) {
            member.prioritizeAttacker(target, 80);
            member.combatController().forceTacticalReplan(member);
            if (responders++ == 0) {
                member.tacticalCommunicationController().acknowledgeCover(member, ammoDry);
            }
            if (responders >= 2) {
                break;
            }
        }
        return responders;
    }

    /**
     * Picks a single flank supporter. Unlike requestTacticalCover, the range comes from the
     * communication setting, the combat cooperation switch is not checked, and the supporter gets
     * priority 60 rather than 80.
     */
    public static int supportVisibleFlank(HumanNpcEntity caller,
                                          @Nullable LivingEntity target) {
        if (caller == null || target == null || !caller.m_6084_()
                || !target.m_6084_() || !caller.inSquad()
                || !ApocalypseConfig.VALUES.humanSquadTacticalCommunicationEnabled.get()
                || !caller.m_142582_(target)) {
            return 0;
        }

        double range = Math.max(8.0D,
                ApocalypseConfig.VALUES.humanSquadCommunicationRange.get());
        double rangeSqr = range * range;
        List<HumanNpcEntity> candidates = new ArrayList<>();
        for (HumanNpcEntity member : loadedMembers(caller)) {
            if (member == caller || !member.m_6084_()
                    || member.m_20280_(caller) > rangeSqr
                    || !HumanTacticalCommunicationPolicy.canSupportFlank(member.squadRole())
                    || member.medicalController().isBusy()
                    || (member.m_5448_() != null && member.m_5448_() != target)
                    || !HumanFactionService.validCombatTarget(member, target)
                    || !member.allyController().allowsEngagement(member, target)
                    || !member.m_142582_(target)) {
                continue;
            }
            candidates.add(member);
        }
        candidates.sort(Comparator.comparingInt(
                        (HumanNpcEntity member) -> HumanTacticalCommunicationPolicy
                                .flankSupportPriority(member.squadRole()))
                .reversed()
                .thenComparingDouble(member -> member.m_20280_(caller))
                .thenComparing(Entity::m_20148_));
        // With no candidate nothing is changed and 0 is returned.
        if (candidates.isEmpty()) {
            return 0;
        }
        HumanNpcEntity supporter = candidates.get(0);
        supporter.prioritizeAttacker(target, 60);
        supporter.combatController().forceTacticalReplan(supporter);
        supporter.tacticalCommunicationController().acknowledgeFlank(supporter);
        return 1;
    }

    /**
     * Only a living squad member in the LEADER role can broadcast; the retreat duration comes from
     * the leader's temperament and the configured tick count.
     */
    public static int broadcastLeaderRetreat(HumanNpcEntity leader) {
        if (leader == null || !leader.m_6084_() || !leader.inSquad()
                || leader.squadRole() != SquadRole.LEADER) {
            return 0;
        }
        if (!ApocalypseConfig.VALUES.humanSquadTacticalCommunicationEnabled.get()) {
            return 0;
        }

        int duration = HumanTacticalCommunicationPolicy.retreatOrderTicks(
                leader.temperament(),
                ApocalypseConfig.VALUES.humanSquadLeaderRetreatOrderTicks.get());
        double range = Math.max(8.0D,
                ApocalypseConfig.VALUES.humanSquadCommunicationRange.get());
        double rangeSqr = range * range;
        int recipients = 0;
        for (HumanNpcEntity member : loadedMembers(leader)) {
            if (member == leader || !member.m_6084_()
                    || member.m_20280_(leader) > rangeSqr) {
                continue;
            }
            // Thanks to short-circuit evaluation the counter only grows when receiveLeaderRetreat
            // accepts. Only the first two acceptances acknowledge aloud, but every acceptance is
            // counted, so the result can exceed two.
            if (member.squadController().receiveLeaderRetreat(member, duration)
                    && ++recipients <= 2) {
                member.tacticalCommunicationController().acknowledgeRetreat(member);
            }
        }
        return recipients;
    }

    /**
     * Skips the cache and the box and scans every entity from m_8583_, so squadmates at any
     * distance in the level are found, npc included. disbandLoaded relies on this.
     */
    public static List<HumanNpcEntity> loadedAllMembers(HumanNpcEntity npc) {
        if (npc == null || !npc.inSquad() || !(npc.m_9236_() instanceof ServerLevel level)) {
            return List.of();
        }
        UUID squadId = npc.squadId();
        if (squadId == null) {
            return List.of();
        }
        String faction = npc.factionId();
        List<HumanNpcEntity> members = new ArrayList<>();
        for (Entity entity : level.m_8583_()) {
            if (entity instanceof HumanNpcEntity human
                    && human.m_6084_() && !human.m_213877_()
                    && squadId.equals(human.squadId())
                    && faction.equals(human.factionId())) {
                members.add(human);
            }
        }
        members.sort(Comparator.comparing(Entity::m_20148_));
        return List.copyOf(members);
    }

    /**
     * Notifies every loaded, living squadmate of the victim's death and, if the
     * victim was the leader, promotes the survivor with the best leadership
     * priority. Returns the new leader, or null when none was chosen.
     */
    @Nullable
    public static HumanNpcEntity onMemberDeath(HumanNpcEntity victim) {
        if (victim == null || !victim.inSquad() || !(victim.m_9236_() instanceof ServerLevel level)) {
            return null;
        }
        UUID squadId = victim.squadId();
        UUID leaderId = victim.squadLeaderId();
        // Without both a squad id and a leader id, no survivor is notified.
        if (squadId == null || leaderId == null) {
            return null;
        }
        String faction = victim.factionId();
        List<HumanNpcEntity> survivors = new ArrayList<>();
        // Same whole-level scan as loadedAllMembers, minus the victim itself.
        for (Entity entity : level.m_8583_()) {
            if (entity instanceof HumanNpcEntity human
                    && human != victim && human.m_6084_() && !human.m_213877_()
                    && squadId.equals(human.squadId())
                    && faction.equals(human.factionId())) {
                survivors.add(human);
            }
        }
        // Every survivor, even a lone one, reacts to the loss.
        for (HumanNpcEntity survivor : survivors) {
            survivor.squadController().onSquadLoss(survivor, victim.m_20183_());
            survivor.casualtyRecoveryController().onSquadLoss(survivor, victim.m_20183_());
        }
        // Membership changed, so the cache is dropped; this clears every level, not only this one.
        clearCaches();

        // Survivors have already been notified at this point; only a leader's death with at least
        // one survivor leads to promotion.
        if (survivors.isEmpty() || !leaderId.equals(victim.m_20148_())) {
            return null;
        }
        // Lowest leadershipPriority wins, then lowest UUID. A MEDIC (3) and a RIFLEMAN (1) pick
        // the rifleman, and a survivor still in the LEADER role (0) beats both.
        survivors.sort(Comparator
                .comparingInt((HumanNpcEntity human) -> leadershipPriority(human.squadRole()))
                .thenComparing(Entity::m_20148_));
        HumanNpcEntity replacement = survivors.get(0);
        UUID replacementId = replacement.m_20148_();
        // Every survivor is pointed at the new leader; any other survivor still in the LEADER role
        // is demoted, so one LEADER remains among the loaded survivors.
        for (HumanNpcEntity member : survivors) {
            member.assignSquad(squadId, replacementId);
            if (member == replacement) {
                member.setSquadRole(SquadRole.LEADER);
            } else if (member.squadRole() == SquadRole.LEADER) {
                member.setSquadRole(SquadRole.RIFLEMAN);
            }
        }
        return replacement;
    }

    /**
     * Returns the resolvable leader when there is one. Otherwise it needs at least two loaded
     * members, one of them self-confirmed: LEADER role and a leader id equal to its own UUID, with
     * the lowest UUID chosen among several. Unlike onMemberDeath, it never promotes from another
     * role and returns null instead.
     */
    @Nullable
    public static HumanNpcEntity ensureLoadedLeader(HumanNpcEntity npc) {
        HumanNpcEntity current = loadedLeader(npc);
        if (current != null) {
            return current;
        }
        List<HumanNpcEntity> members = loadedMembers(npc);
        if (members.size() < 2) {
            return null;
        }
        HumanNpcEntity confirmed = members.stream()
                .filter(member -> member.squadRole() == SquadRole.LEADER
                        && member.m_20148_().equals(member.squadLeaderId()))
                .min(Comparator.comparing(Entity::m_20148_))
                .orElse(null);
        if (confirmed == null) {
            return null;
        }
        UUID squadId = npc.squadId();
        UUID leaderId = confirmed.m_20148_();
        // Members are repointed at the confirmed leader and rival LEADER roles are demoted; the
        // cache is then cleared because stored leader links changed.
        for (HumanNpcEntity member : members) {
            if (!leaderId.equals(member.squadLeaderId())) {
                member.assignSquad(squadId, leaderId);
            }
            if (member != confirmed && member.squadRole() == SquadRole.LEADER) {
                member.setSquadRole(SquadRole.RIFLEMAN);
            }
        }
        clearCaches();
        return confirmed;
    }

    /**
     * Order in which roles take over command; a lower value wins.
     */
    private static int leadershipPriority(SquadRole role) {
        // The switch expression has no default branch, so it must name every SquadRole constant to
        // compile.
        return switch (role) {
            case LEADER -> 0;
            case RIFLEMAN -> 1;
            case SUPPORT -> 2;
            case MEDIC -> 3;
            case SHOTGUNNER -> 4;
            case MARKSMAN -> 5;
            case SCAVENGER -> 6;
        };
    }

    /**
     * A null npc gives a null leaderId and returns null. An npc listed as its own leader is
     * returned without a liveness check; any other leader must be found through m_8791_, pass
     * m_6084_ and share squad and faction.
     */
    @Nullable
    public static HumanNpcEntity loadedLeader(HumanNpcEntity npc) {
        UUID leaderId = npc == null ? null : npc.squadLeaderId();
        if (leaderId == null || !(npc.m_9236_() instanceof ServerLevel level)) {
            return null;
        }
        if (leaderId.equals(npc.m_20148_())) {
            return npc;
        }
        if (level.m_8791_(leaderId) instanceof HumanNpcEntity leader
                && leader.m_6084_() && npc.inSameSquad(leader)
                && npc.factionId().equals(leader.factionId())) {
            return leader;
        }
        return null;
    }

    /**
     * Recruits same-faction NPCs that are not in a squad, nearest first, with the leader forced to
     * the front. The limit is max(2, min(configured max, requested)): config 6 with a request of
     * 10 gives 6, and a request of 0 gives 2.
     */
    public static CreateResult createNearby(HumanNpcEntity leader, int requestedMembers) {
        if (leader == null || !(leader.m_9236_() instanceof ServerLevel level)) {
            return new CreateResult(false, null, 0, "missing leader/server level");
        }
        if (leader.inSquad()) {
            return new CreateResult(false, leader.squadId(), 0, "leader already belongs to a squad; disband it first");
        }
        int limit = Math.max(2, Math.min(
                ApocalypseConfig.VALUES.humanSquadMaxMembers.get(), requestedMembers));
        double radius = ApocalypseConfig.VALUES.humanSquadRecruitRadius.get();
        List<HumanNpcEntity> candidates = level.m_6443_(HumanNpcEntity.class,
                leader.m_20191_().m_82400_(radius),
                npc -> npc.m_6084_()
                        && npc.factionId().equals(leader.factionId())
                        && (!npc.inSquad() || npc == leader));
        candidates.sort(Comparator.comparingDouble(leader::m_20280_));
        // The leader is moved or added to index 0 even when it fails the box predicate;
        // createExact then rejects a leader that fails m_6084_.
        if (!candidates.contains(leader)) {
            candidates.add(0, leader);
        } else {
            candidates.remove(leader);
            candidates.add(0, leader);
        }
        if (candidates.size() < 2) {
            return new CreateResult(false, null, 0,
                    "need at least two nearby same-faction NPCs that are not already in squads");
        }
        // Passes an empty role template, so every member after the leader takes its role from
        // ROLE_ORDER.
        return createExact(candidates.subList(0, Math.min(limit, candidates.size())), List.of());
    }

    /**
     * Element 0 is the leader. The other entries are filtered in order (alive, same level, same
     * faction, not yet in a squad) and taking stops at the limit.
     */
    public static CreateResult createExact(List<HumanNpcEntity> requestedMembers,
                                           List<SquadRole> preferredRoles) {
        if (requestedMembers == null || requestedMembers.size() < 2) {
            return new CreateResult(false, null, 0, "need at least two explicit members");
        }
        HumanNpcEntity leader = requestedMembers.get(0);
        if (leader == null || !(leader.m_9236_() instanceof ServerLevel level) || !leader.m_6084_()) {
            return new CreateResult(false, null, 0, "missing leader/server level");
        }
        String faction = leader.factionId();
        int limit = Math.max(2, Math.min(
                ApocalypseConfig.VALUES.humanSquadMaxMembers.get(), requestedMembers.size()));
        List<HumanNpcEntity> members = new ArrayList<>();
        for (HumanNpcEntity npc : requestedMembers) {
            if (npc == null || !npc.m_6084_() || npc.m_9236_() != level || npc.inSquad()
                    || !faction.equals(npc.factionId())) {
                continue;
            }
            members.add(npc);
            if (members.size() >= limit) {
                break;
            }
        }
        // If the leader itself failed the filter, the first kept member is someone else, so this
        // check rejects the whole request.
        if (members.size() < 2 || members.get(0) != leader) {
            return new CreateResult(false, null, 0,
                    "explicit members must be alive, same-level, same-faction and not already assigned");
        }

        UUID squadId = UUID.randomUUID();
        UUID leaderId = leader.m_20148_();
        // The leader's home becomes the shared camp; without one, the leader's m_20183_ after
        // m_7949_ is used and also saved as its home.
        BlockPos sharedCamp = leader.routineController().home();
        if (sharedCamp == null) {
            sharedCamp = leader.m_20183_().m_7949_();
            leader.routineController().setHome(leader, sharedCamp);
        }
        // A null role template is treated as empty.
        List<SquadRole> template = preferredRoles == null ? List.of() : preferredRoles;
        int campMembers = members.size();
        for (int i = 0; i < members.size(); i++) {
            HumanNpcEntity member = members.get(i);
            member.assignSquad(squadId, leaderId);
            // Every member adopts the leader's camp as its home.
            member.routineController().adoptSharedHome(sharedCamp);
            // Camp logistics get the final member count, which is fixed before the loop so every
            // member sees the same number.
            member.squadController().initializeCampLogistics(campMembers);
            SquadRole role = roleForIndex(i, template);
            member.setSquadRole(role);
            HumanLoadoutManager.applySelected(member);
            HumanEquipmentManager.applySelected(member);
            member.squadController().forceReplan();
        }
        return new CreateResult(true, squadId, members.size(), "created exact squad");
    }

    /**
     * Index 0 is always LEADER, even if the template has an entry there. Template entries apply
     * from index 1, then ROLE_ORDER takes over: with a two-entry template, index 1 uses template
     * entry 1 and index 2 gets ROLE_ORDER.get(1), MEDIC.
     */
    private static SquadRole roleForIndex(int index, List<SquadRole> template) {
        if (index == 0) return SquadRole.LEADER;
        if (index < template.size()) return template.get(index);
        return ROLE_ORDER.get(Math.min(index - 1, ROLE_ORDER.size() - 1));
    }

    /**
     * Clears the squad on every living member found anywhere in the level via loadedAllMembers,
     * member included, and returns how many were cleared.
     */
    public static int disbandLoaded(HumanNpcEntity member) {
        if (member == null || !member.inSquad() || !(member.m_9236_() instanceof ServerLevel level)) {
            return 0;
        }
        UUID squadId = member.squadId();
        if (squadId == null) {
            return 0;
        }
        List<HumanNpcEntity> members = loadedAllMembers(member);
        for (HumanNpcEntity npc : members) {
            npc.clearSquad();
            npc.squadController().forceReplan();
        }
        return members.size();
    }

    /**
     * Goes through loadedMembers, so it may fill the cache, and it counts npc itself when npc
     * passes the filters.
     */
    public static int loadedCount(HumanNpcEntity npc) {
        return loadedMembers(npc).size();
    }

    public static void pruneExpiredCaches(ServerLevel level) {
        if (level == null) {
            return;
        }
        long now = level.m_46467_();
        synchronized (MEMBER_CACHE) {
            Map<UUID, HumanSquadService.CachedMembers> bySquad = MEMBER_CACHE.get(level);
            if (bySquad == null) {
                return;
            }
            // Removes entries that have expired (expiresAt <= now) and any entry whose expiry lies
            // more than 20 ticks ahead, which the now+10 entries from loadedMembers never do. An
            // entry at exactly its expiry tick is pruned here although loadedMembers would still
            // read it.
            bySquad.entrySet().removeIf(entry -> entry.getValue().expiresAt() <= now
                    || entry.getValue().expiresAt() > now + 20L);
            // A level with no entries left is removed entirely, so computeIfAbsent makes a fresh
            // map on the next lookup.
            if (bySquad.isEmpty()) {
                MEMBER_CACHE.remove(level);
            }
        }
    }

    public static void clearCaches() {
        synchronized (MEMBER_CACHE) {
            MEMBER_CACHE.clear();
        }
    }

    /**
     * Expiry tick plus the member UUIDs, sorted, from the box query that built the entry.
     */
    private record CachedMembers(long expiresAt, java.util.List<UUID> memberIds) {}

    /**
     * The squad id is null on most failures; when the leader already belongs to a squad, it
     * carries that existing id.
     */
    public record CreateResult(boolean success, @Nullable UUID squadId, int members, String detail) {
        @Nullable
        public UUID squadId() {
            return squadId;
        }
    }
}
