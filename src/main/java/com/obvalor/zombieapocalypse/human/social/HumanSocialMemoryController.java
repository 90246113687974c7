/*
 * Keeps a human NPC's emotional state (stress, anger, grief) and a small table of per-contact
 * regard. Event callbacks for being hurt, an ally going down, aid, rescue and rest update this
 * state, and tick relaxes it once every 20 calls. Every regard change goes through adjustRegard,
 * which decays the stored value to now, applies the clamped delta, stamps the time and trims the
 * table to eight entries. Readers such as personalRegard, grudge and targetPriorityBonus decay
 * entries lazily on access. Emotion values are passed to HumanTemperamentPolicy for retreat and
 * reaction offsets, and save/load round-trip everything through NBT.
 */
package com.obvalor.zombieapocalypse.human.social;

import com.obvalor.zombieapocalypse.config.ApocalypseConfig;
import com.obvalor.zombieapocalypse.human.HumanNpcEntity;
import com.obvalor.zombieapocalypse.human.faction.HumanFactionService;

import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.jetbrains.annotations.Nullable;

/** Social memory of a human NPC: emotions, losses and regard for individual contacts. It never scans the world. */
public final class HumanSocialMemoryController {
    private static final String NBT_CONTACTS = "Contacts";
    private static final String NBT_CONTACT_ID = "Id";
    private static final String NBT_CONTACT_REGARD = "Regard";
    private static final String NBT_CONTACT_TOUCHED = "Touched";
    private static final String NBT_STRESS = "Stress";
    private static final String NBT_ANGER = "Anger";
    private static final String NBT_GRIEF = "GriefTicks";
    private static final String NBT_ALLIES_LOST = "AlliesLost";
    private static final String NBT_LAST_LOSS_POS = "LastLossPos";
    private static final String NBT_LAST_LOSS_KILLER = "LastLossKiller";

    /**
     * Enforced by trimContacts after each regard change and by load, which stops reading once
     * eight contacts are stored.
     */
    private static final int MAX_CONTACTS = 8;
    /**
     * Regard moves one point toward zero per whole 600-tick step; e.g. regard -10 untouched for
     * 1900 ticks becomes -7, with 100 ticks carried toward the next step.
     */
    private static final long REGARD_DECAY_STEP_TICKS = 600L;

    /**
     * Insertion-ordered map from contact UUID to memory; entries are created only by adjustRegard
     * and removed by tick, personalRegard, trimming or load.
     */
    private final LinkedHashMap<UUID, ContactMemory> contacts = new LinkedHashMap<>();

    /** Short-lived emotional pressure: 0 calm -> 100 trapped/frightened. */
    private int stress;
    /** Short-lived combat anger: 0 calm -> 100 furious. */
    private int anger;
    /** Remaining grief time in ticks. */
    private int griefTicks;
    /** Emotional rhythm counter; social recovery is per second, not per AI tick. */
    private int emotionTick;

    /**
     * Running count of onAllyDown calls; nothing here lowers it, and save writes it only when
     * positive.
     */
    private int alliesLost;
    @Nullable private BlockPos lastLossPos;
    /**
     * Cleared to null when the latest loss had no living killer other than this NPC, so it never
     * points at an older loss.
     */
    @Nullable private UUID lastLossKillerId;

    /**
     * Grief counts down on every call, but stress, anger and contact decay run only on every 20th
     * call, so their rates are per second when tick is called once per tick. Nothing happens while
     * social behavior is off or the m_6084_ check fails, so grief freezes too.
     */
    public void tick(HumanNpcEntity npc) {
        if (npc == null || !npc.m_6084_() || !ApocalypseConfig.VALUES.humanSocialEnabled.get()) return;
        if (griefTicks > 0) --griefTicks;
        if (++emotionTick < 20) return;
        emotionTick = 0;

        // Under threat only a CALM NPC sheds stress, one point per second, while anger recovers
        // regardless of threat.
        boolean activelyThreatened = npc.m_5448_() != null || npc.perceptionDestination() != null;
        if (!activelyThreatened) {
            stress = Math.max(0, stress - HumanTemperamentPolicy.stressRecoveryPerSecond(npc.temperament()));
        } else if (stress > 0 && npc.temperament() == HumanTemperament.CALM) {
            --stress;
        }
        anger = Math.max(0, anger - HumanTemperamentPolicy.angerRecoveryPerSecond(npc.temperament()));

        long now = npc.m_9236_().m_46467_();
        // A zero-regard contact is dropped once more than 1200 ticks have passed since its
        // lastTouched; decayTo stops advancing lastTouched when regard reaches zero, so this grace
        // period starts from the last decay step.
        contacts.values().removeIf(memory -> {
            memory.decayTo(now);
            return memory.regard == 0 && now - memory.lastTouched > 20L * 60L;
        });
    }

    /**
     * Damage of zero or less is ignored entirely; otherwise stress and anger rise by
     * temperament-scaled amounts clamped to 0..100.
     */
    public void onHurt(HumanNpcEntity npc, DamageSource source, float amount) {
        if (npc == null || amount <= 0.0F || !ApocalypseConfig.VALUES.humanSocialEnabled.get()) return;
        stress = clamp(stress + HumanTemperamentPolicy.hurtStress(npc.temperament(), amount), 0, 100);
        anger = clamp(anger + HumanTemperamentPolicy.hurtAnger(npc.temperament(), amount), 0, 100);

        Entity sourceEntity = source == null ? null : source.m_7639_();
        // instanceof is false for a null source entity, so unattributed damage changes no regard;
        // only players and human NPCs are remembered.
        if (sourceEntity instanceof ServerPlayer || sourceEntity instanceof HumanNpcEntity) {
            adjustRegard(npc, sourceEntity.m_20148_(), -HumanTemperamentPolicy.harmRegardPenalty(npc.temperament(), amount));
        }
    }

    public void onAllyDown(HumanNpcEntity npc, HumanNpcEntity victim, @Nullable DamageSource source) {
        if (npc == null || victim == null || !ApocalypseConfig.VALUES.humanSocialEnabled.get()) return;
        ++alliesLost;
        // Takes the larger of the remaining grief and the temperament's grief length, so a second
        // loss never shortens an ongoing one.
        griefTicks = Math.max(griefTicks, HumanTemperamentPolicy.allyLossGriefTicks(npc.temperament()));
        stress = clamp(stress + HumanTemperamentPolicy.allyLossStress(npc.temperament()), 0, 100);
        anger = clamp(anger + HumanTemperamentPolicy.allyLossAnger(npc.temperament()), 0, 100);
        lastLossPos = victim.m_20183_().m_7949_();

        Entity sourceEntity = source == null ? null : source.m_7639_();
        // Only a living source other than this NPC that passes m_6084_ is recorded as the killer;
        // any other case clears lastLossKillerId.
        if (sourceEntity instanceof LivingEntity killer && killer != npc && killer.m_6084_()) {
            lastLossKillerId = killer.m_20148_();
            if (killer instanceof ServerPlayer || killer instanceof HumanNpcEntity) {
                // The penalty is at least 8, whatever the policy returns for an 8-point hit.
                adjustRegard(npc, killer.m_20148_(), -Math.max(8, HumanTemperamentPolicy.harmRegardPenalty(npc.temperament(), 8.0F)));
            }
            int retaliationTicks = HumanTemperamentPolicy.allyLossRetaliationTicks(npc.temperament());
            // Retaliation needs a positive window, a valid faction target, the ally controller's
            // consent and a passing m_142582_ check; only then is the killer prioritized and
            // tactics replanned.
            if (retaliationTicks > 0 && HumanFactionService.validCombatTarget(npc, killer)
                    && npc.allyController().allowsEngagement(npc, killer) && npc.m_142582_(killer)) {
                npc.prioritizeAttacker(killer, retaliationTicks);
                npc.combatController().forceTacticalReplan(npc);
            }
        } else {
            lastLossKillerId = null;
        }
    }

    /**
     * Stress drops by at least 2 and anger by at least 1; e.g. severity 5 removes 10 stress and 5
     * anger, while severity 0 still removes 2 and 1.
     */
    public void rememberAid(HumanNpcEntity npc, LivingEntity helper, int severity) {
        if (npc == null || helper == null || helper == npc || !ApocalypseConfig.VALUES.humanSocialEnabled.get()) return;
        if (!(helper instanceof ServerPlayer) && !(helper instanceof HumanNpcEntity)) return;
        adjustRegard(npc, helper.m_20148_(), HumanTemperamentPolicy.aidRegardGain(npc.temperament(), severity));
        stress = Math.max(0, stress - Math.max(2, severity * 2));
        anger = Math.max(0, anger - Math.max(1, severity));
    }

    /**
     * Regard is gained as for aid of severity 4, with a fixed 4-point stress drop and no change to
     * anger.
     */
    public void rememberWitnessedRescue(HumanNpcEntity npc, ServerPlayer player) {
        if (npc == null || player == null || !ApocalypseConfig.VALUES.humanSocialEnabled.get()) return;
        adjustRegard(npc, player.m_20148_(), HumanTemperamentPolicy.aidRegardGain(npc.temperament(), 4));
        stress = Math.max(0, stress - 4);
    }

    /**
     * Uses the same threat test as tick and removes at least one stress point and one anger point
     * when unthreatened.
     */
    public void onRestPulse(HumanNpcEntity npc) {
        if (npc == null || !ApocalypseConfig.VALUES.humanSocialEnabled.get()) return;
        if (npc.m_5448_() == null && npc.perceptionDestination() == null) {
            stress = Math.max(0, stress - Math.max(1, HumanTemperamentPolicy.stressRecoveryPerSecond(npc.temperament())));
            anger = Math.max(0, anger - 1);
        }
    }

    /**
     * Decays the memory before reading, so the value is current in the range -100..100; an entry
     * that reaches zero is removed, and a null or unknown ID gives 0.
     */
    public int personalRegard(HumanNpcEntity npc, UUID id) {
        if (npc == null || id == null) return 0;
        ContactMemory memory = contacts.get(id);
        if (memory == null) return 0;
        memory.decayTo(npc.m_9236_().m_46467_());
        if (memory.regard == 0) contacts.remove(id);
        return memory.regard;
    }

    /**
     * Turns negative regard into a positive grudge; e.g. regard -40 gives 40, and any non-negative
     * regard gives 0.
     */
    public int grudge(HumanNpcEntity npc, UUID id) {
        return Math.max(0, -personalRegard(npc, id));
    }

    /**
     * A null npc falls back to CALM, and grudge then returns 0 because personalRegard rejects a
     * null npc.
     */
    public int hostileMemoryBonusTicks(HumanNpcEntity npc, UUID hostileId) {
        return HumanTemperamentPolicy.grudgeMemoryBonusTicks(npc == null ? HumanTemperament.CALM : npc.temperament(),
                grudge(npc, hostileId));
    }

    public double retreatHealthOffset(HumanNpcEntity npc) {
        if (npc == null || !ApocalypseConfig.VALUES.humanSocialEnabled.get()) return 0.0D;
        return HumanTemperamentPolicy.emotionalRetreatOffset(npc.temperament(), stress, anger, griefTicks > 0);
    }

    public int reactionTicksOffset(HumanNpcEntity npc) {
        if (npc == null || !ApocalypseConfig.VALUES.humanSocialEnabled.get()) return 0;
        return HumanTemperamentPolicy.emotionalReactionTicks(npc.temperament(), stress, anger);
    }

    /** Target priority bonus from the grudge against the candidate, capped at 12. */
    public double targetPriorityBonus(HumanNpcEntity npc, LivingEntity candidate) {
        if (npc == null || candidate == null) return 0.0D;
        int grudge = grudge(npc, candidate.m_20148_());
        // Unlike the emotion offsets, this does not check the config flag; e.g. grudge 40 yields
        // 4.8, and the cap is reached at grudge 100.
        return Math.min(12.0D, grudge * 0.12D);
    }

    /**
     * Stress and anger are always written; the other fields only when set, and contacts only when
     * at least one has non-zero regard after decay. With a null npc, contacts are written without
     * decay.
     */
    public CompoundTag save(HumanNpcEntity npc) {
        CompoundTag root = new CompoundTag();
        root.m_128405_(NBT_STRESS, stress);
        root.m_128405_(NBT_ANGER, anger);
        if (griefTicks > 0) root.m_128405_(NBT_GRIEF, griefTicks);
        if (alliesLost > 0) root.m_128405_(NBT_ALLIES_LOST, alliesLost);
        // Stored as the single long from m_121878_; load rebuilds it with m_122022_.
        if (lastLossPos != null) root.m_128356_(NBT_LAST_LOSS_POS, lastLossPos.m_121878_());
        if (lastLossKillerId != null) root.m_128362_(NBT_LAST_LOSS_KILLER, lastLossKillerId);

        long now = npc == null ? 0L : npc.m_9236_().m_46467_();
        ListTag list = new ListTag();
        for (Map.Entry<UUID, ContactMemory> entry : contacts.entrySet()) {
            ContactMemory memory = entry.getValue();
            if (npc != null) memory.decayTo(now);
            if (memory.regard == 0) continue;
            CompoundTag c = new CompoundTag();
            c.m_128362_(NBT_CONTACT_ID, entry.getKey());
            c.m_128405_(NBT_CONTACT_REGARD, memory.regard);
            c.m_128356_(NBT_CONTACT_TOUCHED, memory.lastTouched);
            list.add(c);
        }
        if (!list.isEmpty()) root.m_128365_(NBT_CONTACTS, list);
        return root;
    }

    /**
     * Resets all state first, so a null root yields a calm, empty memory. Contacts without an ID
     * or with zero regard are skipped, and saved entries past the eighth kept one are dropped in
     * list order.
     */
    public void load(CompoundTag root) {
        contacts.clear();
        stress = clamp(root == null ? 0 : root.m_128451_(NBT_STRESS), 0, 100);
        anger = clamp(root == null ? 0 : root.m_128451_(NBT_ANGER), 0, 100);
        griefTicks = Math.max(0, root == null ? 0 : root.m_128451_(NBT_GRIEF));
        alliesLost = Math.max(0, root == null ? 0 : root.m_128451_(NBT_ALLIES_LOST));
        lastLossPos = root != null && root.m_128441_(NBT_LAST_LOSS_POS)
                ? BlockPos.m_122022_(root.m_128454_(NBT_LAST_LOSS_POS)) : null;
        lastLossKillerId = root != null && root.m_128403_(NBT_LAST_LOSS_KILLER)
                ? root.m_128342_(NBT_LAST_LOSS_KILLER) : null;
        // 9 = list tag, 10 = compound tag
        if (root == null || !root.m_128425_(NBT_CONTACTS, 9)) return;
        ListTag list = root.m_128437_(NBT_CONTACTS, 10);
        for (int i = 0; i < list.size() && contacts.size() < MAX_CONTACTS; ++i) {
            CompoundTag c = list.m_128728_(i);
            if (!c.m_128403_(NBT_CONTACT_ID)) continue;
            // Uses the same -100..100 range as adjustRegard; a negative touched time is raised to
            // 0.
            int regard = clamp(c.m_128451_(NBT_CONTACT_REGARD), -100, 100);
            if (regard == 0) continue;
            contacts.put(c.m_128342_(NBT_CONTACT_ID),
                    new ContactMemory(regard, Math.max(0L, c.m_128454_(NBT_CONTACT_TOUCHED))));
        }
    }

    /**
     * A new contact starts at 0 stamped now; an existing one decays first. E.g. regard 30 touched
     * 1200 ticks ago with delta -20 decays to 28, then becomes 8, stamped now. Trimming follows,
     * so a new contact can itself be evicted if it is the weakest.
     */
    private void adjustRegard(HumanNpcEntity npc, UUID id, int delta) {
        if (npc == null || id == null || delta == 0) return;
        long now = npc.m_9236_().m_46467_();
        ContactMemory memory = contacts.computeIfAbsent(id, ignored -> new ContactMemory(0, now));
        memory.decayTo(now);
        memory.regard = clamp(memory.regard + delta, -100, 100);
        memory.lastTouched = now;
        trimContacts();
    }

    private void trimContacts() {
        // Evict the weakest memory (friend or grudge); among equals, the oldest one.
        while (contacts.size() > MAX_CONTACTS) {
            // Ties on strength go to the older entry, so a fresh contact survives a tie. Each
            // adjustRegard adds at most one entry, so this loop removes at most one per call.
            @Nullable UUID eviction = contacts.entrySet().stream()
                    .min(Comparator.<Map.Entry<UUID, ContactMemory>>comparingInt(entry -> Math.abs(entry.getValue().regard))
                            .thenComparingLong(entry -> entry.getValue().lastTouched))
                    .map(Map.Entry::getKey)
                    .orElse(null);
            if (eviction == null) return;
            contacts.remove(eviction);
        }
    }

    public boolean grieving() { return griefTicks > 0; }
    public int stress() { return stress; }
    public int anger() { return anger; }
    public int griefTicks() { return griefTicks; }
    public int alliesLost() { return alliesLost; }
    public int contactCount() { return contacts.size(); }
    @Nullable public BlockPos lastLossPos() { return lastLossPos; }
    @Nullable public UUID lastLossKillerId() { return lastLossKillerId; }

    public String debugSummary(HumanNpcEntity npc) {
        // Shows only the first 8 characters of the killer UUID string.
        String killer = lastLossKillerId == null ? "none" : lastLossKillerId.toString().substring(0, 8);
        return "stress=" + stress + " anger=" + anger + " grief=" + griefTicks
                + "t contacts=" + contacts.size() + " alliesLost=" + alliesLost
                + " lossKiller=" + killer;
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    private static final class ContactMemory {
        private int regard;
        private long lastTouched;

        private ContactMemory(int regard, long lastTouched) {
            this.regard = regard;
            this.lastTouched = lastTouched;
        }

        /**
         * Never pushes regard past zero, and advances lastTouched by whole steps so leftover ticks
         * count toward the next one; a now at or before lastTouched changes nothing.
         */
        private void decayTo(long now) {
            if (now <= lastTouched || regard == 0) return;
            long steps = (now - lastTouched) / REGARD_DECAY_STEP_TICKS;
            if (steps <= 0L) return;
            // Long arithmetic avoids overflow for large gaps, and decay is capped at the absolute
            // regard; e.g. regard 2 after 5 steps becomes 0.
            int decay = (int) Math.min(Math.abs((long) regard), steps);
            regard += regard > 0 ? -decay : decay;
            lastTouched += steps * REGARD_DECAY_STEP_TICKS;
        }
    }
}
