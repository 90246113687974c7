/*
 * Server-side command handlers that inspect and change human NPCs, their factions, player
 * reputation, squads, encounters, inventories and firearm state; each command handler returns an
 * int result for the command system. Most handlers first pick a target with nearestHumanNpc, which
 * finds the closest living HumanNpcEntity within a sphere around the source position, and answer
 * with npcMissing when none is found. Replies go back through the source as success or error
 * components, built lazily in lambdas that capture effectively final copies of locals. Weapon
 * handlers go through the shared TaczNpcWeaponBridge instance and the NPC's weapon QA controller.
 * commandAimPoint and faceHumanAt turn the executing entity's crosshair into a world point and
 * turn an NPC toward it. No state is kept in this class; it lives in the entities, managers and
 * saved data that the handlers call.
 */
package com.obvalor.zombieapocalypse.command;

import com.obvalor.zombieapocalypse.core.ModEntities;
import com.obvalor.zombieapocalypse.human.HumanAppearanceVariant;
import com.obvalor.zombieapocalypse.human.HumanNpcEntity;
import com.obvalor.zombieapocalypse.human.combat.NpcShotResult;
import com.obvalor.zombieapocalypse.human.combat.NpcWeaponSnapshot;
import com.obvalor.zombieapocalypse.human.data.HumanContentDiagnostics;
import com.obvalor.zombieapocalypse.human.encounter.HumanEncounterDefinition;
import com.obvalor.zombieapocalypse.human.encounter.HumanEncounterDefinitionManager;
import com.obvalor.zombieapocalypse.human.encounter.HumanEncounterManager;
import com.obvalor.zombieapocalypse.human.equipment.HumanEquipmentManager;
import com.obvalor.zombieapocalypse.human.faction.FactionRelation;
import com.obvalor.zombieapocalypse.human.faction.HumanFactionDefinition;
import com.obvalor.zombieapocalypse.human.faction.HumanFactionDiplomacySavedData;
import com.obvalor.zombieapocalypse.human.faction.HumanFactionManager;
import com.obvalor.zombieapocalypse.human.faction.HumanFactionService;
import com.obvalor.zombieapocalypse.human.faction.HumanReputationSavedData;
import com.obvalor.zombieapocalypse.human.lifecycle.HumanLifecycleEvents;
import com.obvalor.zombieapocalypse.human.loadout.HumanLoadoutManager;
import com.obvalor.zombieapocalypse.human.performance.HumanAiPerformanceManager;
import com.obvalor.zombieapocalypse.human.social.HumanSpeechEvent;
import com.obvalor.zombieapocalypse.human.social.HumanTemperament;
import com.obvalor.zombieapocalypse.human.squad.HumanSquadService;
import com.obvalor.zombieapocalypse.human.squad.SquadRole;
import com.obvalor.zombieapocalypse.infection.ExposureType;
import com.obvalor.zombieapocalypse.infection.InfectionStage;
import com.obvalor.zombieapocalypse.integration.tacz.npc.TaczNpcWeaponBridge;
import com.obvalor.zombieapocalypse.network.ModNetwork;

import java.util.List;
import java.util.Locale;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Holds only static members, and the private constructor prevents instances; package-private
 * visibility keeps the handlers inside the command package.
 */
final class HumanCommandHandlers {
    private HumanCommandHandlers() {
    }

    /**
     * Counts the HumanNpcEntity instances in the iterable that m_8583_ returns on the source's
     * ServerLevel. It prints that count next to fixed capability labels, the appearance count and
     * the number of loaded faction ids, and returns the count, so a level with no NPCs yields 0.
     */
    static int npcStatus(CommandSourceStack source) {
        int loaded = 0;
        for (Entity entity : source.m_81372_().m_8583_()) {
            if (entity instanceof HumanNpcEntity) {
                loaded++;
            }
        }
        // Copied into a final local because the message lambda cannot capture the counter that the
        // loop changes.
        int finalLoaded = loaded;
        source.m_288197_(() -> Component.m_237113_("Human NPC Phase 15: loaded=" + finalLoaded + " | entity=zombieapocalypse:human_npc | appearances=" + HumanAppearanceVariant.count() + " | factions=" + HumanFactionManager.ids().size() + " | reputation=persistent | squads=enabled | allies=commands | encounters=natural | combat=faction-aware | social=world-space"), false);
        return loaded;
    }

    /**
     * Overload without a faction: passing null skips faction validation and leaves the faction to
     * spawn initialisation and the entity.
     */
    static int spawnHumanNpcs(CommandSourceStack source, int count) {
        return spawnHumanNpcs(source, count, null);
    }

    /**
     * Places count NPCs in rings around the source position, oriented by where the source faces,
     * and returns how many actually entered the world. A null rawFaction means no override. A
     * non-null one must parse and match a loaded faction definition; otherwise nothing spawns and
     * 0 is returned.
     */
    static int spawnHumanNpcs(CommandSourceStack source, int count, String rawFaction) {
        ResourceLocation requestedFaction = rawFaction == null ? null : ResourceLocation.m_135820_(rawFaction);
        if (rawFaction != null && (requestedFaction == null || HumanFactionManager.get(requestedFaction) == null)) {
            source.m_81352_(Component.m_237113_("Unknown faction: " + rawFaction));
            return 0;
        }
        ServerLevel level = source.m_81372_();
        Vec3 origin = source.m_81371_();
        // With no executing entity, the layout is oriented along +X.
        Vec3 look = source.m_81373_() == null ? new Vec3(1.0, 0.0, 0.0) : source.m_81373_().m_20154_();
        // The vertical look component is dropped so the rings stay level. When the source looks
        // almost straight up or down, for example look (0,1,0), the flattened vector's squared
        // length is below 0.01, so +X is used instead of normalising a near-zero vector.
        Vec3 forward = new Vec3(look.f_82479_, 0.0, look.f_82481_);
        forward = forward.m_82556_() < 1.0E-2 ? new Vec3(1.0, 0.0, 0.0) : forward.m_82541_();
        // Angle of the flattened facing in the XZ plane; slot 0 of every ring therefore sits
        // straight ahead of the source.
        double baseAngle = Math.atan2(forward.f_82481_, forward.f_82479_);
        int spawned = 0;
        for (int i = 0; i < count; i++) {
            // Eight slots per ring. Indices 0-7 form ring 0 at radius 3, indices 8-15 form ring 1
            // at radius 5, and each further ring is 2 blocks wider.
            int ring = i / 8;
            int slot = i % 8;
            double radius = 3.0 + (double)ring * 2.0;
            // Slots divide a full turn by min(8, count). For count 3 the NPCs sit at 0, 120 and
            // 240 degrees from straight ahead, at radius 3. For count 20 the divisor is 8: the
            // rings at radius 3 and 5 are full at 45 degree steps, and the ring at radius 7 gets
            // indices 16-19 at 0, 45, 90 and 135 degrees. max(1, count) keeps the divisor
            // positive.
            double angle = baseAngle + Math.PI * 2 * (double)slot / (double)Math.min(8, Math.max(1, count));
            Vec3 desired = origin.m_82520_(Math.cos(angle) * radius, 0.0, Math.sin(angle) * radius);
            HumanNpcEntity npc = ModEntities.HUMAN_NPC.get().m_20615_(level);
            // A null from entity creation skips this slot without counting it.
            if (npc == null) continue;
            BlockPos pos = BlockPos.m_274446_(desired);
            // First attempt: the exact ring point at the source's Y, with the yaw taken from the
            // source's rotation and a pitch of 0.
            npc.m_7678_(desired.f_82479_, desired.f_82480_, desired.f_82481_, source.m_81376_().f_82471_, 0.0f);
            // If m_45786_ returns false for that spot, the NPC moves to the centre of the same
            // block column at the MOTION_BLOCKING_NO_LEAVES heightmap top. This puts it on the
            // surface instead of at the source's height.
            if (!level.m_45786_(npc)) {
                int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, pos.m_123341_(), pos.m_123343_());
                pos = new BlockPos(pos.m_123341_(), y, pos.m_123343_());
                npc.m_7678_((double)pos.m_123341_() + 0.5, (double)y, (double)pos.m_123343_() + 0.5, source.m_81376_().f_82471_, 0.0f);
            }
            // A second rejection discards the entity and leaves the slot empty. The loop moves on
            // to the next index and does not retry elsewhere.
            if (!level.m_45786_(npc)) {
                npc.m_146870_();
                continue;
            }
            // Spawn initialisation runs with MobSpawnType.COMMAND at pos. pos is the floored ring
            // point, or the heightmap column if the fallback was used.
            npc.m_6518_(level, level.m_6436_(pos), MobSpawnType.COMMAND, null, null);
            // The faction override comes after initialisation. Loadout and equipment are then
            // selected again, so they are chosen for the requested faction rather than the one
            // present during initialisation.
            if (requestedFaction != null) {
                npc.setFactionId(requestedFaction.toString());
                HumanLoadoutManager.applySelected(npc);
                HumanEquipmentManager.applySelected(npc);
            }
            // If adding the NPC to the level fails, it is discarded and not counted, so the
            // returned total covers only NPCs that really entered the world.
            if (!level.m_7967_(npc)) {
                npc.m_146870_();
                continue;
            }
            ++spawned;
        }
        int finalSpawned = spawned;
        // Reports spawned against requested, for example 5/8 when three slots had no room, and
        // names the faction only when one was given.
        source.m_288197_(() -> Component.m_237113_("Human NPC QA spawn: " + finalSpawned + "/" + count + (requestedFaction == null ? "" : " faction=" + requestedFaction) + " around " + BlockPos.m_274446_(origin).m_123344_()), false);
        // When nothing was placed, an error line follows the summary, and the method returns 0.
        if (spawned == 0) {
            source.m_81352_(Component.m_237113_("No free space for human NPC spawn."));
        }
        return spawned;
    }

    /**
     * Passes the level and the block at the source position to the encounter manager, and prints
     * its diagnostics string; always returns 1.
     */
    static int npcEncounterStatus(CommandSourceStack source) {
        String diagnostics = HumanEncounterManager.diagnostics(source.m_81372_(), BlockPos.m_274446_(source.m_81371_()));
        source.m_288197_(() -> Component.m_237113_("Human encounters: " + diagnostics), false);
        return 1;
    }

    /**
     * Forces one encounter of the named definition near the executing player. It needs a
     * ServerPlayer entity, an id the definition manager resolves, and a successful SpawnResult;
     * each failure reports an error and returns 0. On success it returns the number of humans
     * spawned.
     */
    static int npcEncounterSpawn(CommandSourceStack source, String rawType) {
        if (source.m_81373_() instanceof ServerPlayer) {
            ServerPlayer player = (ServerPlayer)source.m_81373_();
            HumanEncounterDefinition type = HumanEncounterDefinitionManager.resolve(rawType);
            if (type == null) {
                source.m_81352_(Component.m_237113_("Unknown encounter definition: " + rawType));
                return 0;
            }
            HumanEncounterManager.SpawnResult result = HumanEncounterManager.forceSpawn(player, type);
            if (!result.success()) {
                source.m_81352_(Component.m_237113_("Encounter spawn failed: " + result.detail()));
                return 0;
            }
            source.m_288197_(() -> Component.m_237113_("Spawned " + result.type().id() + " encounter: " + result.spawned() + " humans at " + result.anchor().m_123344_() + " id=" + result.encounterId()), false);
            return result.spawned();
        }
        source.m_81352_(Component.m_237113_("This QA encounter command must be run by a player."));
        return 0;
    }

    /**
     * Lists every encounter definition id, or "none" when the list is empty, and returns the id
     * count.
     */
    static int npcEncounterList(CommandSourceStack source) {
        List<ResourceLocation> ids = HumanEncounterDefinitionManager.ids();
        source.m_288197_(() -> Component.m_237113_("Human encounter definitions (" + ids.size() + "): " + (ids.isEmpty() ? "none" : String.join(", ", ids.stream().map(ResourceLocation::toString).toList()))), false);
        return ids.size();
    }

    /**
     * Runs content validation, prints the summary, then prints at most the first 12 issues. Any
     * further issues collapse into one line; for example, 15 issues give 12 lines plus "... and 3
     * more issue(s)". Returns 1 only when the report is clean.
     */
    static int npcContentValidate(CommandSourceStack source) {
        HumanContentDiagnostics.Report report = HumanContentDiagnostics.validate();
        source.m_288197_(() -> Component.m_237113_("Human datapack content: " + HumanContentDiagnostics.summary()), false);
        int shown = 0;
        for (String issue : report.issues()) {
            // Post-increment: the check sees 0 through 11 for the first twelve issues and breaks
            // on the thirteenth before printing it.
            if (shown++ >= 12) break;
            source.m_288197_(() -> Component.m_237113_(issue), false);
        }
        if (report.issues().size() > 12) {
            int hidden = report.issues().size() - 12;
            source.m_288197_(() -> Component.m_237113_("... and " + hidden + " more issue(s)"), false);
        }
        return report.clean() ? 1 : 0;
    }

    /**
     * Clears stored encounter history for the region that contains the source block. Returns 1 if
     * something was removed and 0 if the region had none.
     */
    static int npcEncounterClearRegion(CommandSourceStack source) {
        BlockPos pos = BlockPos.m_274446_(source.m_81371_());
        boolean changed = HumanEncounterManager.clearRegion(source.m_81372_(), pos);
        source.m_288197_(() -> Component.m_237113_(changed ? "Cleared persistent human encounter history for the current region." : "Current region had no stored human encounter history."), false);
        return changed ? 1 : 0;
    }

    /**
     * Joins the level-wide AI performance diagnostics with the profile of the closest NPC within
     * 96 blocks, a wider radius than other handlers use. With no NPC nearby it still succeeds and
     * prints nearest=none.
     */
    static int npcPerformance(CommandSourceStack source) {
        ServerLevel level = source.m_81372_();
        String summary = HumanAiPerformanceManager.diagnostics(level);
        HumanNpcEntity npc = HumanCommandHandlers.nearestHumanNpc(source, 96.0);
        String nearest = npc == null ? "nearest=none" : "nearest=" + HumanCommandHandlers.humanName(npc) + " " + HumanAiPerformanceManager.profile(npc).summary();
        source.m_288197_(() -> Component.m_237113_("Human AI performance: " + summary + " | " + nearest), false);
        return 1;
    }

    /**
     * Network diagnostics plus a fixed note; always returns 1.
     */
    static int npcPerformanceNetwork(CommandSourceStack source) {
        source.m_288197_(() -> Component.m_237113_("Network QA: " + ModNetwork.diagnostics() + " | Human NPC state uses vanilla SynchedEntityData; no per-tick custom human packet stream."), false);
        return 1;
    }

    /**
     * Prints the nearest NPC's social summary; the controller receives the NPC itself when
     * building it.
     */
    static int npcSocialStatus(CommandSourceStack source) {
        HumanNpcEntity npc = HumanCommandHandlers.nearestHumanNpc(source, 64.0);
        if (npc == null) {
            return HumanCommandHandlers.npcMissing(source);
        }
        source.m_288197_(() -> Component.m_237113_(HumanCommandHandlers.humanName(npc) + " social: " + npc.socialController().debugSummary(npc)), false);
        return 1;
    }

    /**
     * Forces one speech event on the nearest NPC within 64 blocks. The name is trimmed and
     * upper-cased with Locale.ROOT before valueOf, so mixed-case input with stray spaces still
     * matches, and the case mapping does not change with the server's default locale.
     */
    static int npcSocialSay(CommandSourceStack source, String rawEvent) {
        HumanNpcEntity npc = HumanCommandHandlers.nearestHumanNpc(source, 64.0);
        if (npc == null) {
            return HumanCommandHandlers.npcMissing(source);
        }
        HumanSpeechEvent event;
        try {
            event = HumanSpeechEvent.valueOf(rawEvent.trim().toUpperCase(Locale.ROOT));
        }
        catch (IllegalArgumentException ignored) {
            source.m_81352_(Component.m_237113_("Unknown speech event: " + rawEvent));
            return 0;
        }
        // The third argument is true. A false result means the social controller declined to
        // speak; that is reported as suppressed and the command returns 0.
        boolean spoken = npc.socialController().say(npc, event, true);
        if (!spoken) {
            source.m_81352_(Component.m_237113_("Speech was suppressed by social config/budget."));
            return 0;
        }
        source.m_288197_(() -> Component.m_237113_("Forced world-space speech " + event.name().toLowerCase(Locale.ROOT) + " on " + HumanCommandHandlers.humanName(npc) + "."), false);
        return 1;
    }

    /**
     * Parses the temperament the same way as speech events and sets it on the nearest NPC; an
     * unknown name leaves the NPC unchanged and returns 0.
     */
    static int npcTemperamentSet(CommandSourceStack source, String rawType) {
        HumanNpcEntity npc = HumanCommandHandlers.nearestHumanNpc(source, 64.0);
        if (npc == null) {
            return HumanCommandHandlers.npcMissing(source);
        }
        HumanTemperament temperament;
        try {
            temperament = HumanTemperament.valueOf(rawType.trim().toUpperCase(Locale.ROOT));
        }
        catch (IllegalArgumentException ignored) {
            source.m_81352_(Component.m_237113_("Unknown temperament: " + rawType));
            return 0;
        }
        npc.setTemperament(temperament);
        source.m_288197_(() -> Component.m_237113_("Set " + HumanCommandHandlers.humanName(npc) + " temperament to " + temperament.name().toLowerCase(Locale.ROOT) + "."), false);
        return 1;
    }

    /**
     * Identity line for the closest NPC within 64 blocks. Distance is the square root of the
     * squared distance from m_20238_. The held label is "empty" when the main-hand stack reports
     * m_41619_, otherwise the stack's display name. Locale.ROOT keeps "." as the decimal mark for
     * hp and distance.
     */
    static int npcNearest(CommandSourceStack source) {
        HumanNpcEntity nearest = HumanCommandHandlers.nearestHumanNpc(source, 64.0);
        if (nearest == null) {
            source.m_81352_(Component.m_237113_("No human NPC within 64 blocks."));
            return 0;
        }
        double distance = Math.sqrt(nearest.m_20238_(source.m_81371_()));
        String held = nearest.m_21205_().m_41619_() ? "empty" : nearest.m_21205_().m_41786_().getString();
        source.m_288197_(() -> Component.m_237113_(String.format(Locale.ROOT, "%s | uuid=%s | hp=%.1f/%.1f | held=%s | distance=%.1fm", nearest.debugIdentity(), nearest.m_20148_(), Float.valueOf(nearest.m_21223_()), Float.valueOf(nearest.m_21233_()), held, distance)), false);
        return 1;
    }

    /**
     * Prints the nearest NPC's perception summary.
     */
    static int npcPerception(CommandSourceStack source) {
        HumanNpcEntity npc = HumanCommandHandlers.nearestHumanNpc(source, 64.0);
        if (npc == null) {
            return HumanCommandHandlers.npcMissing(source);
        }
        source.m_288197_(() -> Component.m_237113_(HumanCommandHandlers.humanName(npc) + " perception: " + npc.perceptionSummary()), false);
        return 1;
    }

    /**
     * Wipes the nearest NPC's perception memory and confirms by name.
     */
    static int npcPerceptionClear(CommandSourceStack source) {
        HumanNpcEntity npc = HumanCommandHandlers.nearestHumanNpc(source, 64.0);
        if (npc == null) {
            return HumanCommandHandlers.npcMissing(source);
        }
        npc.clearPerceptionMemory();
        source.m_288197_(() -> Component.m_237113_("Cleared perception memory for " + HumanCommandHandlers.humanName(npc) + "."), false);
        return 1;
    }

    /**
     * Joins the combat state name with the summaries from the combat, morale, role behaviour,
     * nutrition, fatigue, equipment readiness and routine controllers into a single line.
     */
    static int npcCombatStatus(CommandSourceStack source) {
        HumanNpcEntity npc = HumanCommandHandlers.nearestHumanNpc(source, 64.0);
        if (npc == null) {
            return HumanCommandHandlers.npcMissing(source);
        }
        source.m_288197_(() -> Component.m_237113_(HumanCommandHandlers.humanName(npc) + " combat: state=" + npc.combatState().name().toLowerCase(Locale.ROOT) + " | " + npc.combatController().debugSummary() + " | morale=" + npc.moraleController().debugSummary() + " | roleBehavior=" + npc.roleBehaviorController().debugSummary() + " | nutrition=" + npc.nutritionController().debugSummary() + " | fatigue=" + npc.fatigueController().debugSummary() + " | equipment=" + npc.equipmentReadinessController().debugSummary() + " | routine=" + npc.routineController().debugSummary()), false);
        return 1;
    }

    /**
     * Sets or clears the manual pause flag on the combat controller. The reply wording follows the
     * paused argument; nothing is read back from the controller.
     */
    static int npcCombatPause(CommandSourceStack source, boolean paused) {
        HumanNpcEntity npc = HumanCommandHandlers.nearestHumanNpc(source, 64.0);
        if (npc == null) {
            return HumanCommandHandlers.npcMissing(source);
        }
        npc.combatController().setManuallyPaused(paused);
        source.m_288197_(() -> Component.m_237113_((paused ? "Paused" : "Resumed") + " autonomous combat for " + HumanCommandHandlers.humanName(npc) + "."), false);
        return 1;
    }

    static int npcCombatTactics(CommandSourceStack source) {
        HumanNpcEntity npc = HumanCommandHandlers.nearestHumanNpc(source, 64.0);
        if (npc == null) {
            return HumanCommandHandlers.npcMissing(source);
        }
        source.m_288197_(() -> Component.m_237113_(HumanCommandHandlers.humanName(npc) + " tactics: " + npc.combatController().tacticalSummary()), false);
        return 1;
    }

    /**
     * Clears tactical movement state through forceTacticalReplan, passing the NPC. The reply
     * states the effect without reading anything back.
     */
    static int npcCombatReplan(CommandSourceStack source) {
        HumanNpcEntity npc = HumanCommandHandlers.nearestHumanNpc(source, 64.0);
        if (npc == null) {
            return HumanCommandHandlers.npcMissing(source);
        }
        npc.combatController().forceTacticalReplan(npc);
        source.m_288197_(() -> Component.m_237113_("Cleared tactical movement state for " + HumanCommandHandlers.humanName(npc) + "; it will replan on the next combat tick."), false);
        return 1;
    }

    /**
     * Prints the lifecycle controller summary and the medical controller summary for the nearest
     * NPC.
     */
    static int npcConditionStatus(CommandSourceStack source) {
        HumanNpcEntity npc = HumanCommandHandlers.nearestHumanNpc(source, 64.0);
        if (npc == null) {
            return HumanCommandHandlers.npcMissing(source);
        }
        source.m_288197_(() -> Component.m_237113_(HumanCommandHandlers.humanName(npc) + " condition: " + npc.lifecycleController().summary() + " | medical=" + npc.medicalController().debugSummary()), false);
        return 1;
    }

    /**
     * Starts infection with the fixed ExposureType.SCRATCH; this command cannot start other
     * exposure types.
     */
    static int npcConditionInfect(CommandSourceStack source) {
        HumanNpcEntity npc = HumanCommandHandlers.nearestHumanNpc(source, 64.0);
        if (npc == null) {
            return HumanCommandHandlers.npcMissing(source);
        }
        npc.lifecycleController().beginInfection(npc, ExposureType.SCRATCH);
        source.m_288197_(() -> Component.m_237113_("Started scratch infection on " + HumanCommandHandlers.humanName(npc) + "."), false);
        return 1;
    }

    /**
     * The stage number is mapped through InfectionStage.byId before forceStage. The reply echoes
     * the number as typed, not the resolved stage.
     */
    static int npcConditionStage(CommandSourceStack source, int stage) {
        HumanNpcEntity npc = HumanCommandHandlers.nearestHumanNpc(source, 64.0);
        if (npc == null) {
            return HumanCommandHandlers.npcMissing(source);
        }
        npc.lifecycleController().forceStage(npc, InfectionStage.byId(stage));
        source.m_288197_(() -> Component.m_237113_("Set " + HumanCommandHandlers.humanName(npc) + " infection stage to " + stage + "."), false);
        return 1;
    }

    /**
     * Severity goes straight to setBleeding with no range check in this method, and the reply
     * echoes it as given.
     */
    static int npcConditionBleed(CommandSourceStack source, int severity) {
        HumanNpcEntity npc = HumanCommandHandlers.nearestHumanNpc(source, 64.0);
        if (npc == null) {
            return HumanCommandHandlers.npcMissing(source);
        }
        npc.lifecycleController().setBleeding(severity);
        source.m_288197_(() -> Component.m_237113_("Set " + HumanCommandHandlers.humanName(npc) + " bleeding severity to " + severity + "."), false);
        return 1;
    }

    /**
     * Same pattern as bleeding: the level goes unchecked to setTrauma and is echoed as given.
     */
    static int npcConditionTrauma(CommandSourceStack source, int level) {
        HumanNpcEntity npc = HumanCommandHandlers.nearestHumanNpc(source, 64.0);
        if (npc == null) {
            return HumanCommandHandlers.npcMissing(source);
        }
        npc.lifecycleController().setTrauma(level);
        source.m_288197_(() -> Component.m_237113_("Set " + HumanCommandHandlers.humanName(npc) + " trauma level to " + level + "."), false);
        return 1;
    }

    static int npcConditionClear(CommandSourceStack source) {
        HumanNpcEntity npc = HumanCommandHandlers.nearestHumanNpc(source, 64.0);
        if (npc == null) {
            return HumanCommandHandlers.npcMissing(source);
        }
        npc.lifecycleController().clear(npc);
        source.m_288197_(() -> Component.m_237113_("Cleared wounds/infection for " + HumanCommandHandlers.humanName(npc) + "."), false);
        return 1;
    }

    static int npcConditionConvert(CommandSourceStack source) {
        HumanNpcEntity npc = HumanCommandHandlers.nearestHumanNpc(source, 64.0);
        if (npc == null) {
            return HumanCommandHandlers.npcMissing(source);
        }
        // The name is captured before forceConversion, so the reply does not depend on the NPC's
        // state after conversion.
        String name = HumanCommandHandlers.humanName(npc);
        // A false return means conversion did not happen; that is reported as an error using the
        // captured name, and the command returns 0.
        if (!HumanLifecycleEvents.forceConversion(npc)) {
            source.m_81352_(Component.m_237113_("Could not force conversion for " + name + "."));
            return 0;
        }
        source.m_288197_(() -> Component.m_237113_("Forced terminal infected conversion for " + name + "."), false);
        return 1;
    }

    /**
     * Prints faction diagnostics first, whether or not an NPC is nearby. With no NPC it returns
     * the number of loaded faction ids. With an NPC it prints the NPC's faction id, the display
     * name (or the id string when no definition exists) and the provocation ticks. For a player
     * source it also prints that player's stored reputation and the relation derived from it, then
     * returns 1.
     */
    static int npcFactionStatus(CommandSourceStack source) {
        HumanNpcEntity npc = HumanCommandHandlers.nearestHumanNpc(source, 64.0);
        source.m_288197_(() -> Component.m_237113_("Human factions: " + HumanFactionManager.diagnostics()), false);
        if (npc == null) {
            return HumanFactionManager.ids().size();
        }
        ResourceLocation id = HumanFactionService.factionId(npc);
        HumanFactionDefinition definition = HumanFactionManager.get(id);
        String name = definition == null ? id.toString() : definition.displayName();
        source.m_288197_(() -> Component.m_237113_(HumanCommandHandlers.humanName(npc) + " faction=" + id + " (" + name + ") provoked=" + npc.provocationTicks() + "t"), false);
        if (source.m_81373_() instanceof ServerPlayer) {
            ServerPlayer player = (ServerPlayer)source.m_81373_();
            int rep = HumanReputationSavedData.get(source.m_81377_()).get(player.m_20148_(), id);
            source.m_288197_(() -> Component.m_237113_("Your reputation: " + rep + " -> " + HumanFactionService.playerRelation(rep).name().toLowerCase(Locale.ROOT)), false);
        }
        return 1;
    }

    /**
     * Returns the diplomacy snapshot size with a floor of 1, so a world with no recorded relations
     * still reports success.
     */
    static int npcFactionWorld(CommandSourceStack source) {
        HumanFactionDiplomacySavedData data = HumanFactionDiplomacySavedData.get(source.m_81377_());
        source.m_288197_(() -> Component.m_237113_("World faction diplomacy: " + data.summary()), false);
        return Math.max(1, data.snapshot().size());
    }

    /**
     * Prints one line per loaded faction with its display name and default player reputation,
     * using "unknown" and 0 when get returns null for an id. Returns the id count, or 0 with an
     * error when no factions are loaded.
     */
    static int npcFactionList(CommandSourceStack source) {
        List<ResourceLocation> ids = HumanFactionManager.ids();
        if (ids.isEmpty()) {
            source.m_81352_(Component.m_237113_("No human factions are loaded."));
            return 0;
        }
        for (ResourceLocation id : ids) {
            HumanFactionDefinition def = HumanFactionManager.get(id);
            source.m_288197_(() -> Component.m_237113_("- " + id + " | " + (def == null ? "unknown" : def.displayName()) + " | playerDefault=" + (def == null ? 0 : def.defaultPlayerReputation())), false);
        }
        return ids.size();
    }

    /**
     * Moves the nearest NPC within 32 blocks to a loaded faction. After setting the id it nulls
     * m_6710_ and clears perception memory, so state formed under the old faction is dropped. The
     * loadout is left alone and has to be rerolled separately.
     */
    static int npcFactionSet(CommandSourceStack source, String rawId) {
        HumanNpcEntity npc = HumanCommandHandlers.nearestHumanNpc(source, 32.0);
        if (npc == null) {
            return HumanCommandHandlers.npcMissing(source);
        }
        ResourceLocation id = ResourceLocation.m_135820_(rawId);
        if (id == null || HumanFactionManager.get(id) == null) {
            source.m_81352_(Component.m_237113_("Unknown faction: " + rawId));
            return 0;
        }
        npc.setFactionId(id.toString());
        npc.m_6710_(null);
        npc.clearPerceptionMemory();
        source.m_288197_(() -> Component.m_237113_("Set " + HumanCommandHandlers.humanName(npc) + " faction to " + id + ". Use /apocalypse npc loadout reroll if you want a faction-specific loadout."), false);
        return 1;
    }

    /**
     * Prints the given player's reputation with each loaded faction and the relation that value
     * maps to. Returns the number of factions, or 0 with an error when none are loaded.
     */
    static int reputationList(CommandSourceStack source, ServerPlayer player) {
        if (HumanFactionManager.ids().isEmpty()) {
            source.m_81352_(Component.m_237113_("No human factions are loaded."));
            return 0;
        }
        source.m_288197_(() -> Component.m_237113_("Reputation for " + player.m_36316_().getName() + ":"), false);
        HumanReputationSavedData data = HumanReputationSavedData.get(source.m_81377_());
        for (ResourceLocation id : HumanFactionManager.ids()) {
            int value = data.get(player.m_20148_(), id);
            FactionRelation relation = HumanFactionService.playerRelation(value);
            source.m_288197_(() -> Component.m_237113_("- " + id + " = " + value + " (" + relation.name().toLowerCase(Locale.ROOT) + ")"), false);
        }
        return HumanFactionManager.ids().size();
    }

    /**
     * Validation shared by reputation get, set and add: the raw id must parse and name a loaded
     * faction, otherwise an error is reported and 0 returned.
     */
    static int reputationGet(CommandSourceStack source, ServerPlayer player, String rawFaction) {
        ResourceLocation faction = ResourceLocation.m_135820_(rawFaction);
        if (faction == null || HumanFactionManager.get(faction) == null) {
            source.m_81352_(Component.m_237113_("Unknown faction: " + rawFaction));
            return 0;
        }
        int value = HumanReputationSavedData.get(source.m_81377_()).get(player.m_20148_(), faction);
        source.m_288197_(() -> Component.m_237113_(player.m_36316_().getName() + " -> " + faction + " = " + value + " (" + HumanFactionService.playerRelation(value).name().toLowerCase(Locale.ROOT) + ")"), false);
        return 1;
    }

    static int reputationSet(CommandSourceStack source, ServerPlayer player, String rawFaction, int value) {
        ResourceLocation faction = ResourceLocation.m_135820_(rawFaction);
        if (faction == null || HumanFactionManager.get(faction) == null) {
            source.m_81352_(Component.m_237113_("Unknown faction: " + rawFaction));
            return 0;
        }
        // The reply uses the value returned by set rather than the requested argument, so the
        // player sees what the saved data reports after storing.
        int result = HumanReputationSavedData.get(source.m_81377_()).set(player.m_20148_(), faction, value);
        source.m_288197_(() -> Component.m_237113_("Set " + player.m_36316_().getName() + " reputation with " + faction + " to " + result + " (" + HumanFactionService.playerRelation(result).name().toLowerCase(Locale.ROOT) + ")."), false);
        return 1;
    }

    static int reputationAdd(CommandSourceStack source, ServerPlayer player, String rawFaction, int delta) {
        ResourceLocation faction = ResourceLocation.m_135820_(rawFaction);
        if (faction == null || HumanFactionManager.get(faction) == null) {
            source.m_81352_(Component.m_237113_("Unknown faction: " + rawFaction));
            return 0;
        }
        // The reply shows delta next to the new total returned by adjust; the total is not
        // computed here.
        int result = HumanReputationSavedData.get(source.m_81377_()).adjust(player.m_20148_(), faction, delta);
        source.m_288197_(() -> Component.m_237113_("Adjusted " + player.m_36316_().getName() + " reputation with " + faction + " by " + delta + " -> " + result + " (" + HumanFactionService.playerRelation(result).name().toLowerCase(Locale.ROOT) + ")."), false);
        return 1;
    }

    /**
     * Returns the loaded squad size from HumanSquadService with a floor of 1, or 1 for an NPC
     * outside a squad, so a successful status never returns 0.
     */
    static int npcSquadStatus(CommandSourceStack source) {
        HumanNpcEntity npc = HumanCommandHandlers.nearestHumanNpc(source, 64.0);
        if (npc == null) {
            return HumanCommandHandlers.npcMissing(source);
        }
        source.m_288197_(() -> Component.m_237113_(HumanCommandHandlers.humanName(npc) + " squad: " + npc.squadController().debugSummary(npc)), false);
        return npc.inSquad() ? Math.max(1, HumanSquadService.loadedCount(npc)) : 1;
    }

    /**
     * Builds a squad with the nearest NPC as leader, passing members as the requested size to
     * createNearby. A failed CreateResult is reported with its detail. On success only the first
     * eight characters of the squad id are printed, and the member count from the result is
     * returned.
     */
    static int npcSquadCreate(CommandSourceStack source, int members) {
        HumanNpcEntity leader = HumanCommandHandlers.nearestHumanNpc(source, 64.0);
        if (leader == null) {
            return HumanCommandHandlers.npcMissing(source);
        }
        HumanSquadService.CreateResult result = HumanSquadService.createNearby(leader, members);
        if (!result.success()) {
            source.m_81352_(Component.m_237113_("Could not create squad from " + HumanCommandHandlers.humanName(leader) + ": " + result.detail()));
            return 0;
        }
        source.m_288197_(() -> Component.m_237113_("Created squad " + result.squadId().toString().substring(0, 8) + " with " + result.members() + " member(s); leader=" + HumanCommandHandlers.humanName(leader) + ". Roles/loadouts were reassigned."), false);
        return result.members();
    }

    /**
     * Valid only for an NPC that is already in a squad. disbandLoaded returns how many loaded NPCs
     * it cleared, and that number becomes the command result.
     */
    static int npcSquadDisband(CommandSourceStack source) {
        HumanNpcEntity npc = HumanCommandHandlers.nearestHumanNpc(source, 64.0);
        if (npc == null) {
            return HumanCommandHandlers.npcMissing(source);
        }
        if (!npc.inSquad()) {
            source.m_81352_(Component.m_237113_(HumanCommandHandlers.humanName(npc) + " is not in a squad."));
            return 0;
        }
        int cleared = HumanSquadService.disbandLoaded(npc);
        source.m_288197_(() -> Component.m_237113_("Disbanded loaded members of " + HumanCommandHandlers.humanName(npc) + " squad: " + cleared + " NPC(s)."), false);
        return cleared;
    }

    /**
     * Forces a coordination replan on each loaded member of the nearest NPC's squad. If
     * loadedMembers yields nothing, the NPC itself is replanned and counted as 1, so an NPC in a
     * squad always gets at least one replan.
     */
    static int npcSquadReplan(CommandSourceStack source) {
        HumanNpcEntity npc = HumanCommandHandlers.nearestHumanNpc(source, 64.0);
        if (npc == null) {
            return HumanCommandHandlers.npcMissing(source);
        }
        if (!npc.inSquad()) {
            source.m_81352_(Component.m_237113_(HumanCommandHandlers.humanName(npc) + " is not in a squad."));
            return 0;
        }
        int touched = 0;
        for (HumanNpcEntity member : HumanSquadService.loadedMembers(npc)) {
            member.squadController().forceReplan();
            ++touched;
        }
        if (touched == 0) {
            npc.squadController().forceReplan();
            touched = 1;
        }
        int finalTouched = touched;
        source.m_288197_(() -> Component.m_237113_("Forced squad coordination replan for " + finalTouched + " loaded member(s)."), false);
        return touched;
    }

    /**
     * The role name is parsed like other enums; catching RuntimeException covers the
     * IllegalArgumentException that valueOf throws for an unknown name.
     */
    static int npcSquadRole(CommandSourceStack source, String rawRole) {
        HumanNpcEntity npc = HumanCommandHandlers.nearestHumanNpc(source, 64.0);
        if (npc == null) {
            return HumanCommandHandlers.npcMissing(source);
        }
        SquadRole role;
        try {
            role = SquadRole.valueOf(rawRole.trim().toUpperCase(Locale.ROOT));
        }
        catch (RuntimeException error) {
            source.m_81352_(Component.m_237113_("Unknown squad role: " + rawRole));
            return 0;
        }
        // The role is set before loadout and equipment are selected again, so the selection sees
        // the new role. The squad replan runs last, with the new kit in place. The reply shows
        // each chosen id, or the manager's message when no id came back.
        npc.setSquadRole(role);
        HumanLoadoutManager.ApplyResult loadout = HumanLoadoutManager.applySelected(npc);
        HumanEquipmentManager.ApplyResult equipment = HumanEquipmentManager.applySelected(npc);
        npc.squadController().forceReplan();
        source.m_288197_(() -> Component.m_237113_("Set " + HumanCommandHandlers.humanName(npc) + " role=" + role.name().toLowerCase(Locale.ROOT) + " | loadout=" + (loadout.loadoutId() == null ? loadout.message() : loadout.loadoutId().toString()) + " | equipment=" + (equipment.profileId() == null ? equipment.message() : equipment.profileId().toString())), false);
        return 1;
    }

    /**
     * Sets the appearance by number on the nearest NPC within 32 blocks, then reads appearance()
     * back, so the reported name is the one the entity resolved from that number.
     */
    static int npcSetAppearance(CommandSourceStack source, int variant) {
        HumanNpcEntity nearest = HumanCommandHandlers.nearestHumanNpc(source, 32.0);
        if (nearest == null) {
            source.m_81352_(Component.m_237113_("No human NPC within 32 blocks."));
            return 0;
        }
        nearest.setAppearanceVariant(variant);
        source.m_288197_(() -> Component.m_237113_("Set " + (nearest.m_7770_() == null ? nearest.m_20148_().toString() : nearest.m_7770_().getString()) + " appearance to " + nearest.appearance().name().toLowerCase(Locale.ROOT) + " (" + variant + ")."), false);
        return 1;
    }

    static int npcInventoryInspect(CommandSourceStack source) {
        HumanNpcEntity npc = HumanCommandHandlers.nearestHumanNpc(source, 64.0);
        if (npc == null) {
            return HumanCommandHandlers.npcMissing(source);
        }
        source.m_288197_(() -> Component.m_237113_(HumanCommandHandlers.humanName(npc) + " inventory: " + npc.inventorySummary()), false);
        return 1;
    }

    /**
     * Swaps the active and stowed weapon. If the new main-hand item is a gun, the bridge must
     * initialize it before draw is called; a non-gun counts as initialized but is never drawn. A
     * failed initialization is not reported, and the swap still returns 1.
     */
    static int npcInventorySwap(CommandSourceStack source) {
        HumanNpcEntity npc = HumanCommandHandlers.nearestHumanNpc(source, 32.0);
        if (npc == null) {
            return HumanCommandHandlers.npcMissing(source);
        }
        boolean swapped = npc.swapWeapon();
        if (!swapped) {
            source.m_81352_(Component.m_237113_(HumanCommandHandlers.humanName(npc) + " has no stowed weapon to swap to."));
            return 0;
        }
        TaczNpcWeaponBridge bridge = TaczNpcWeaponBridge.bridge();
        boolean initialized = !bridge.isGun(npc.m_21205_()) || bridge.initialize(npc);
        if (initialized && bridge.isGun(npc.m_21205_())) {
            bridge.draw(npc);
        }
        source.m_288197_(() -> Component.m_237113_("Swapped " + HumanCommandHandlers.humanName(npc) + " weapon. " + npc.inventorySummary()), false);
        return 1;
    }

    /**
     * Needs both an NPC within 32 blocks and a player source. The NPC check runs first, so a
     * console source with no NPC nearby gets the missing-NPC error.
     */
    static int npcInventoryStowCopy(CommandSourceStack source) {
        HumanNpcEntity npc = HumanCommandHandlers.nearestHumanNpc(source, 32.0);
        ServerPlayer player = source.m_81373_() instanceof ServerPlayer ? (ServerPlayer)source.m_81373_() : null;
        if (npc == null) {
            return HumanCommandHandlers.npcMissing(source);
        }
        if (player == null) {
            source.m_81352_(Component.m_237113_("Run this command as a player holding the weapon to stow."));
            return 0;
        }
        ItemStack held = player.m_21205_();
        TaczNpcWeaponBridge bridge = TaczNpcWeaponBridge.bridge();
        // Only a non-empty main-hand stack that the bridge recognises as a gun is accepted.
        if (held.m_41619_() || !bridge.isGun(held)) {
            source.m_81352_(Component.m_237113_("Your main hand is not a controllable TaCZ gun."));
            return 0;
        }
        // The stowed slot receives the result of m_41777_ on the held stack, not the held stack
        // itself.
        npc.survivorInventory().setStowedWeapon(held.m_41777_());
        source.m_288197_(() -> Component.m_237113_("Copied " + held.m_41786_().getString() + " into " + HumanCommandHandlers.humanName(npc) + " stowed weapon slot."), false);
        return 1;
    }

    /**
     * Fully disarms the nearest NPC within 32 blocks. The QA cycle is stopped and aiming turned
     * off while the gun is still in hand. Then the main hand is emptied, the survivor inventory
     * cleared, and the weapon operator marked dirty once both slots are empty.
     */
    static int npcInventoryClear(CommandSourceStack source) {
        HumanNpcEntity npc = HumanCommandHandlers.nearestHumanNpc(source, 32.0);
        if (npc == null) {
            return HumanCommandHandlers.npcMissing(source);
        }
        TaczNpcWeaponBridge bridge = TaczNpcWeaponBridge.bridge();
        npc.weaponQaController().stop(npc, bridge, "inventory cleared");
        if (bridge.ready()) {
            bridge.aim(npc, false);
        }
        npc.m_8061_(EquipmentSlot.MAINHAND, ItemStack.f_41583_);
        npc.survivorInventory().clearAll();
        npc.markWeaponOperatorDirty();
        source.m_288197_(() -> Component.m_237113_("Cleared active weapon, stowed weapon and reserve for " + HumanCommandHandlers.humanName(npc) + "."), false);
        return 1;
    }

    /**
     * Prints loadout and equipment manager diagnostics, plus the inventory of an NPC within 64
     * blocks if there is one. Returns the number of loadout ids whether or not an NPC was found.
     */
    static int npcLoadoutStatus(CommandSourceStack source) {
        HumanNpcEntity npc = HumanCommandHandlers.nearestHumanNpc(source, 64.0);
        source.m_288197_(() -> Component.m_237113_("Human loadouts: " + HumanLoadoutManager.diagnostics()), false);
        source.m_288197_(() -> Component.m_237113_("Human equipment: " + HumanEquipmentManager.diagnostics()), false);
        if (npc != null) {
            source.m_288197_(() -> Component.m_237113_(HumanCommandHandlers.humanName(npc) + ": " + npc.inventorySummary()), false);
        }
        return HumanLoadoutManager.ids().size();
    }

    /**
     * Prints a header with the count and one line per loadout id; returns 0 with an error when
     * none are loaded.
     */
    static int npcLoadoutList(CommandSourceStack source) {
        List<ResourceLocation> ids = HumanLoadoutManager.ids();
        if (ids.isEmpty()) {
            source.m_81352_(Component.m_237113_("No human loadouts are currently loaded."));
            return 0;
        }
        source.m_288197_(() -> Component.m_237113_("Loaded human loadouts (" + ids.size() + "):"), false);
        for (ResourceLocation id : ids) {
            source.m_288197_(() -> Component.m_237113_("- " + id), false);
        }
        return ids.size();
    }

    /**
     * Applies a named loadout to the nearest NPC within 32 blocks. This method checks only that
     * the id parses; an unknown but well-formed id is left to HumanLoadoutManager.apply, and its
     * failure message is passed on. On success the new main-hand gun, if any, is initialized and
     * drawn.
     */
    static int npcLoadoutApply(CommandSourceStack source, String rawId) {
        HumanNpcEntity npc = HumanCommandHandlers.nearestHumanNpc(source, 32.0);
        if (npc == null) {
            return HumanCommandHandlers.npcMissing(source);
        }
        ResourceLocation id = ResourceLocation.m_135820_(rawId);
        if (id == null) {
            source.m_81352_(Component.m_237113_("Invalid loadout id: " + rawId));
            return 0;
        }
        HumanLoadoutManager.ApplyResult result = HumanLoadoutManager.apply(npc, id);
        if (!result.success()) {
            source.m_81352_(Component.m_237113_("Loadout failed: " + result.message()));
            return 0;
        }
        HumanCommandHandlers.initializeLoadoutWeapon(npc);
        source.m_288197_(() -> Component.m_237113_("Applied " + id + " to " + HumanCommandHandlers.humanName(npc) + ". " + npc.inventorySummary()), false);
        return 1;
    }

    static int npcLoadoutReroll(CommandSourceStack source) {
        HumanNpcEntity npc = HumanCommandHandlers.nearestHumanNpc(source, 32.0);
        if (npc == null) {
            return HumanCommandHandlers.npcMissing(source);
        }
        HumanLoadoutManager.ApplyResult result = HumanLoadoutManager.applySelected(npc);
        // Equipment is selected again before the loadout result is checked, so it changes even
        // when no matching loadout is found and the command returns 0.
        HumanEquipmentManager.ApplyResult equipment = HumanEquipmentManager.applySelected(npc);
        if (!result.success()) {
            source.m_81352_(Component.m_237113_("No matching loadout: " + result.message()));
            return 0;
        }
        HumanCommandHandlers.initializeLoadoutWeapon(npc);
        source.m_288197_(() -> Component.m_237113_("Rerolled " + HumanCommandHandlers.humanName(npc) + " to " + result.loadoutId() + " | equipment=" + (equipment.profileId() == null ? equipment.message() : equipment.profileId().toString()) + ". " + npc.inventorySummary()), false);
        return 1;
    }

    /**
     * Initializes and draws the main-hand gun only when the bridge is ready and the item is a gun.
     * Short-circuiting means initialize is skipped otherwise, and draw runs only after a
     * successful initialize. Nothing is returned, so failures here are silent.
     */
    static void initializeLoadoutWeapon(HumanNpcEntity npc) {
        TaczNpcWeaponBridge bridge = TaczNpcWeaponBridge.bridge();
        if (bridge.ready() && bridge.isGun(npc.m_21205_()) && bridge.initialize(npc)) {
            bridge.draw(npc);
        }
    }

    /**
     * Puts the result of m_41777_ on the player's main-hand TaCZ gun into the NPC's main hand. The
     * running QA cycle is stopped before the swap and the weapon operator is marked dirty after
     * it; then the bridge initializes and draws the new gun. The snapshot is reported either way,
     * but the command returns 1 only if initialization succeeded.
     */
    static int npcWeaponCopy(CommandSourceStack source) {
        HumanNpcEntity npc = HumanCommandHandlers.nearestHumanNpc(source, 32.0);
        ServerPlayer player = source.m_81373_() instanceof ServerPlayer ? (ServerPlayer)source.m_81373_() : null;
        if (npc == null) {
            source.m_81352_(Component.m_237113_("No human NPC within 32 blocks."));
            return 0;
        }
        if (player == null) {
            source.m_81352_(Component.m_237113_("This command must be run by a player holding a TaCZ gun."));
            return 0;
        }
        TaczNpcWeaponBridge bridge = TaczNpcWeaponBridge.bridge();
        ItemStack held = player.m_21205_();
        if (bridge.ready() && bridge.isGun(held)) {
            npc.weaponQaController().stop(npc, bridge, "weapon changed");
            npc.m_8061_(EquipmentSlot.MAINHAND, held.m_41777_());
            npc.markWeaponOperatorDirty();
            boolean initialized = bridge.initialize(npc);
            if (initialized) {
                bridge.draw(npc);
            }
            NpcWeaponSnapshot snapshot = bridge.inspect(npc);
            source.m_288197_(() -> Component.m_237113_("Copied TaCZ gun to " + HumanCommandHandlers.humanName(npc) + ": " + snapshot.gunId() + " | mag=" + snapshot.magazineAmmo() + " | rpm=" + snapshot.roundsPerMinute() + " | initialized=" + initialized), false);
            return initialized ? 1 : 0;
        }
        // Reached when the bridge is not ready or the held item is not a gun; including the bridge
        // status tells the two cases apart.
        source.m_81352_(Component.m_237113_("Your main hand is not a controllable TaCZ gun (bridge=" + bridge.status() + ")."));
        return 0;
    }

    /**
     * Same order as the inventory clear, but only the main hand is emptied; the stowed weapon and
     * the reserve are left as they are.
     */
    static int npcWeaponClear(CommandSourceStack source) {
        HumanNpcEntity npc = HumanCommandHandlers.nearestHumanNpc(source, 32.0);
        if (npc == null) {
            source.m_81352_(Component.m_237113_("No human NPC within 32 blocks."));
            return 0;
        }
        TaczNpcWeaponBridge bridge = TaczNpcWeaponBridge.bridge();
        npc.weaponQaController().stop(npc, bridge, "weapon cleared");
        if (bridge.ready()) {
            bridge.aim(npc, false);
        }
        npc.m_8061_(EquipmentSlot.MAINHAND, ItemStack.f_41583_);
        npc.markWeaponOperatorDirty();
        source.m_288197_(() -> Component.m_237113_("Cleared " + HumanCommandHandlers.humanName(npc) + " main-hand weapon."), false);
        return 1;
    }

    /**
     * Prints a full snapshot for the nearest NPC within 64 blocks: bridge status, magazine,
     * chamber, aim progress, bolting, cooldown, reload state, reserve contents and QA controller
     * state. Returns 1 only when the snapshot says a gun is held, so the result reflects that.
     */
    static int npcWeaponInspect(CommandSourceStack source) {
        HumanNpcEntity npc = HumanCommandHandlers.nearestHumanNpc(source, 64.0);
        if (npc == null) {
            source.m_81352_(Component.m_237113_("No human NPC within 64 blocks."));
            return 0;
        }
        TaczNpcWeaponBridge bridge = TaczNpcWeaponBridge.bridge();
        NpcWeaponSnapshot snapshot = bridge.inspect(npc);
        source.m_288197_(() -> Component.m_237113_(String.format(Locale.ROOT, "%s weapon: bridge=%s gun=%s id=%s mag=%d rpm=%d chamber=%s aiming=%s(%.2f) bolting=%s cooldown=%d reload=%s | reserve=%d [%s] | qa=%s", HumanCommandHandlers.humanName(npc), bridge.status(), snapshot.holdingGun(), snapshot.gunId(), snapshot.magazineAmmo(), snapshot.roundsPerMinute(), snapshot.bulletInBarrel(), snapshot.aiming(), Float.valueOf(snapshot.aimingProgress()), snapshot.bolting(), snapshot.shootCooldown(), snapshot.reloadState().name().toLowerCase(Locale.ROOT), npc.qaReserveItemCount(), npc.qaReserveSummary(), npc.weaponQaController().debugSummary())), false);
        return snapshot.holdingGun() ? 1 : 0;
    }

    /**
     * draw is attempted only after initialize succeeds. The printed and returned result is false
     * or 0 when either step fails.
     */
    static int npcWeaponDraw(CommandSourceStack source) {
        HumanNpcEntity npc = HumanCommandHandlers.nearestHumanNpc(source, 32.0);
        if (npc == null) {
            return HumanCommandHandlers.npcMissing(source);
        }
        TaczNpcWeaponBridge bridge = TaczNpcWeaponBridge.bridge();
        boolean initialized = bridge.initialize(npc);
        boolean result = initialized && bridge.draw(npc);
        source.m_288197_(() -> Component.m_237113_("TaCZ draw for " + HumanCommandHandlers.humanName(npc) + ": " + result), false);
        return result ? 1 : 0;
    }

    /**
     * Passes enabled straight to the bridge and reports the boolean it returns.
     */
    static int npcWeaponAim(CommandSourceStack source, boolean enabled) {
        HumanNpcEntity npc = HumanCommandHandlers.nearestHumanNpc(source, 32.0);
        if (npc == null) {
            return HumanCommandHandlers.npcMissing(source);
        }
        TaczNpcWeaponBridge bridge = TaczNpcWeaponBridge.bridge();
        boolean result = bridge.aim(npc, enabled);
        source.m_288197_(() -> Component.m_237113_("TaCZ aim " + enabled + " for " + HumanCommandHandlers.humanName(npc) + ": " + result), false);
        return result ? 1 : 0;
    }

    /**
     * When there is an executing entity, turns the NPC toward that entity's crosshair point within
     * 64 blocks, then fires one shot through the bridge using the NPC's rotation as read after the
     * turn. Without an entity the NPC fires along its current rotation. Returns 1 only for
     * NpcShotResult.SUCCESS; any other result is printed by its lower-cased name with a short
     * weapon summary.
     */
    static int npcWeaponShoot(CommandSourceStack source) {
        HumanNpcEntity npc = HumanCommandHandlers.nearestHumanNpc(source, 32.0);
        if (npc == null) {
            return HumanCommandHandlers.npcMissing(source);
        }
        TaczNpcWeaponBridge bridge = TaczNpcWeaponBridge.bridge();
        Vec3 target = HumanCommandHandlers.commandAimPoint(source, 64.0);
        if (target != null) {
            HumanCommandHandlers.faceHumanAt(npc, target);
        }
        NpcShotResult result = bridge.shoot(npc, npc.m_146909_(), npc.m_146908_());
        source.m_288197_(() -> Component.m_237113_("TaCZ shot for " + HumanCommandHandlers.humanName(npc) + ": " + result.name().toLowerCase(Locale.ROOT) + " | " + HumanCommandHandlers.weaponShort(bridge.inspect(npc))), false);
        return result == NpcShotResult.SUCCESS ? 1 : 0;
    }

    /**
     * Asks the bridge for a reload and prints the reserve count next to the result.
     */
    static int npcWeaponReload(CommandSourceStack source) {
        HumanNpcEntity npc = HumanCommandHandlers.nearestHumanNpc(source, 32.0);
        if (npc == null) {
            return HumanCommandHandlers.npcMissing(source);
        }
        TaczNpcWeaponBridge bridge = TaczNpcWeaponBridge.bridge();
        boolean result = bridge.reload(npc);
        source.m_288197_(() -> Component.m_237113_("TaCZ reload requested for " + HumanCommandHandlers.humanName(npc) + ": " + result + " | reserve=" + npc.qaReserveItemCount()), false);
        return result ? 1 : 0;
    }

    /**
     * Asks the bridge to work the bolt and reports its boolean result as 1 or 0.
     */
    static int npcWeaponBolt(CommandSourceStack source) {
        HumanNpcEntity npc = HumanCommandHandlers.nearestHumanNpc(source, 32.0);
        if (npc == null) {
            return HumanCommandHandlers.npcMissing(source);
        }
        TaczNpcWeaponBridge bridge = TaczNpcWeaponBridge.bridge();
        boolean result = bridge.bolt(npc);
        source.m_288197_(() -> Component.m_237113_("TaCZ bolt requested for " + HumanCommandHandlers.humanName(npc) + ": " + result), false);
        return result ? 1 : 0;
    }

    /**
     * Asks the bridge to change fire mode and reports its boolean result as 1 or 0.
     */
    static int npcWeaponFireSelect(CommandSourceStack source) {
        HumanNpcEntity npc = HumanCommandHandlers.nearestHumanNpc(source, 32.0);
        if (npc == null) {
            return HumanCommandHandlers.npcMissing(source);
        }
        TaczNpcWeaponBridge bridge = TaczNpcWeaponBridge.bridge();
        boolean result = bridge.fireSelect(npc);
        source.m_288197_(() -> Component.m_237113_("TaCZ fire-select requested for " + HumanCommandHandlers.humanName(npc) + ": " + result), false);
        return result ? 1 : 0;
    }

    /**
     * Inserts the player's off-hand stack into the NPC's reserve; requires an NPC within 32 blocks
     * first, then a player source with a non-empty off hand.
     */
    static int npcWeaponAmmoCopy(CommandSourceStack source) {
        HumanNpcEntity npc = HumanCommandHandlers.nearestHumanNpc(source, 32.0);
        ServerPlayer player = source.m_81373_() instanceof ServerPlayer ? (ServerPlayer)source.m_81373_() : null;
        if (npc == null) {
            return HumanCommandHandlers.npcMissing(source);
        }
        if (player == null) {
            source.m_81352_(Component.m_237113_("This command must be run by a player with TaCZ ammunition in the off hand."));
            return 0;
        }
        ItemStack ammo = player.m_21206_();
        if (ammo.m_41619_()) {
            source.m_81352_(Component.m_237113_("Put the TaCZ ammunition/ammo box you want to copy in your off hand."));
            return 0;
        }
        int before = npc.qaReserveItemCount();
        ItemStack remainder = npc.insertQaReserve(ammo);
        // The inserted amount is measured as the change in reserve count. For example, if the
        // count goes from 40 to 60, 20 is reported and returned. Zero or less means the reserve
        // took nothing, and a non-empty remainder is shown as did-not-fit.
        int inserted = npc.qaReserveItemCount() - before;
        if (inserted <= 0) {
            source.m_81352_(Component.m_237113_("NPC reserve is full; nothing was copied."));
            return 0;
        }
        source.m_288197_(() -> Component.m_237113_("Copied " + inserted + "x " + ammo.m_41786_().getString() + " into " + HumanCommandHandlers.humanName(npc) + " reserve. total=" + npc.qaReserveItemCount() + (remainder.m_41619_() ? "" : " | did-not-fit=" + remainder.m_41613_())), false);
        return inserted;
    }

    static int npcWeaponAmmoInspect(CommandSourceStack source) {
        HumanNpcEntity npc = HumanCommandHandlers.nearestHumanNpc(source, 32.0);
        if (npc == null) {
            return HumanCommandHandlers.npcMissing(source);
        }
        source.m_288197_(() -> Component.m_237113_(HumanCommandHandlers.humanName(npc) + " reserve: " + npc.qaReserveItemCount() + " items | " + npc.qaReserveSummary()), false);
        return npc.qaReserveItemCount();
    }

    static int npcWeaponAmmoClear(CommandSourceStack source) {
        HumanNpcEntity npc = HumanCommandHandlers.nearestHumanNpc(source, 32.0);
        if (npc == null) {
            return HumanCommandHandlers.npcMissing(source);
        }
        // The count is read before clearing, so the reply and the return value show what was
        // removed.
        int removed = npc.qaReserveItemCount();
        npc.clearQaReserve();
        source.m_288197_(() -> Component.m_237113_("Cleared " + removed + " reserve item(s) from " + HumanCommandHandlers.humanName(npc) + "."), false);
        return removed;
    }

    /**
     * Starts a multi-shot firing cycle on the nearest NPC within 32 blocks, aimed at the executing
     * entity's crosshair point. It refuses when the bridge is not ready, when the NPC holds no
     * gun, or when there is no executing entity to aim from.
     */
    static int npcWeaponCycle(CommandSourceStack source, int requestedShots) {
        HumanNpcEntity npc = HumanCommandHandlers.nearestHumanNpc(source, 32.0);
        if (npc == null) {
            return HumanCommandHandlers.npcMissing(source);
        }
        TaczNpcWeaponBridge bridge = TaczNpcWeaponBridge.bridge();
        NpcWeaponSnapshot snapshot = bridge.inspect(npc);
        if (!bridge.ready() || !snapshot.holdingGun()) {
            source.m_81352_(Component.m_237113_("Nearest NPC is not holding a controllable TaCZ gun. Use /apocalypse npc weapon copy first."));
            return 0;
        }
        Vec3 target = HumanCommandHandlers.commandAimPoint(source, 64.0);
        if (target == null) {
            source.m_81352_(Component.m_237113_("Run this command as a player so the QA cycle has a safe crosshair target point."));
            return 0;
        }
        // A positive request is used as given. Otherwise shots equal the magazine count plus 2
        // with a chambered round, or plus 1 without, kept between 3 and 128. So 30 in the magazine
        // plus a chambered round gives 32, an empty gun gives max(3, 1) = 3, and 200 rounds would
        // be capped at 128. Below the cap, the default asks for one shot more than the loaded
        // rounds.
        int shots = requestedShots > 0 ? requestedShots : Math.min(128, Math.max(3, snapshot.magazineAmmo() + (snapshot.bulletInBarrel() ? 2 : 1)));
        npc.weaponQaController().start(target, shots);
        source.m_288197_(() -> Component.m_237113_("Started real TaCZ firearm cycle for " + HumanCommandHandlers.humanName(npc) + ": requestedShots=" + shots + " target=" + HumanCommandHandlers.formatPoint(target) + " | currentMag=" + snapshot.magazineAmmo() + " reserve=" + npc.qaReserveItemCount() + ". Default cycle intentionally requests past the current magazine when possible to exercise reload."), false);
        return 1;
    }

    /**
     * Stops the nearest NPC's QA firing cycle through the shared bridge, giving a fixed reason
     * string.
     */
    static int npcWeaponStop(CommandSourceStack source) {
        HumanNpcEntity npc = HumanCommandHandlers.nearestHumanNpc(source, 32.0);
        if (npc == null) {
            return HumanCommandHandlers.npcMissing(source);
        }
        npc.weaponQaController().stop(npc, TaczNpcWeaponBridge.bridge(), "stopped by command");
        source.m_288197_(() -> Component.m_237113_("Stopped firearm QA cycle for " + HumanCommandHandlers.humanName(npc) + "."), false);
        return 1;
    }

    /**
     * Casts a ray from m_146892_ along m_20154_ scaled to distance, colliding with block collider
     * shapes and ignoring fluids. A miss yields the far end point, for example 64 blocks straight
     * ahead; a hit yields the exact hit location. Returns null only when the source has no entity.
     */
    static Vec3 commandAimPoint(CommandSourceStack source, double distance) {
        Entity entity = source.m_81373_();
        if (entity == null) {
            return null;
        }
        Vec3 start = entity.m_146892_();
        Vec3 end = start.m_82549_(entity.m_20154_().m_82490_(distance));
        HitResult hit = source.m_81372_().m_45547_(new ClipContext(start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, entity));
        return hit.m_6662_() == HitResult.Type.MISS ? end : hit.m_82450_();
    }

    /**
     * Turns the NPC toward point. Yaw is atan2(dz, dx) in degrees minus 90: a target due +X gives
     * -90, and one due -Z gives -180. Pitch is the negative of the elevation angle, so a target
     * above gives a negative pitch. Horizontal distance is floored at 1.0E-5, so a point straight
     * above or below still yields about -90 or +90. The same yaw goes to m_146922_, m_5616_ and
     * f_20883_.
     */
    static void faceHumanAt(HumanNpcEntity npc, Vec3 point) {
        Vec3 delta = point.m_82546_(npc.m_146892_());
        double horizontal = Math.sqrt(delta.f_82479_ * delta.f_82479_ + delta.f_82481_ * delta.f_82481_);
        float yaw = (float)(Math.toDegrees(Math.atan2(delta.f_82481_, delta.f_82479_)) - 90.0);
        float pitch = (float)(-Math.toDegrees(Math.atan2(delta.f_82480_, Math.max(1.0E-5, horizontal))));
        npc.m_146922_(yaw);
        npc.m_5616_(yaw);
        npc.f_20883_ = yaw;
        npc.m_146926_(pitch);
    }

    /**
     * Shared no-NPC reply that returns 0, so callers can return its result directly. The message
     * text is the same whatever radius the caller searched.
     */
    static int npcMissing(CommandSourceStack source) {
        source.m_81352_(Component.m_237113_("No human NPC within 32 blocks."));
        return 0;
    }

    /**
     * Uses the custom name from m_7770_ when present, otherwise the string form of m_20148_.
     */
    static String humanName(HumanNpcEntity npc) {
        return npc.m_7770_() == null ? npc.m_20148_().toString() : npc.m_7770_().getString();
    }

    /**
     * One-line weapon summary printed after a shot: gun id, magazine, chamber and lower-cased
     * reload state.
     */
    static String weaponShort(NpcWeaponSnapshot snapshot) {
        return "gun=" + snapshot.gunId() + " mag=" + snapshot.magazineAmmo() + " chamber=" + snapshot.bulletInBarrel() + " reload=" + snapshot.reloadState().name().toLowerCase(Locale.ROOT);
    }

    /**
     * One decimal per axis with Locale.ROOT, for example 12.3,64.0,-5.5, whatever the server
     * locale.
     */
    static String formatPoint(Vec3 point) {
        return String.format(Locale.ROOT, "%.1f,%.1f,%.1f", point.f_82479_, point.f_82480_, point.f_82481_);
    }

    /**
     * Discards every HumanNpcEntity in a square column of half-width radius centred on the source,
     * spanning the level from m_141937_ to m_151558_, so height is ignored; a radius of 10 covers
     * a 20 by 20 column. Unlike nearestHumanNpc there is no circle test and no liveness filter.
     * The reply is sent with the second argument true, and the removed count is returned.
     */
    static int clearHumanNpcs(CommandSourceStack source, int radius) {
        ServerLevel level = source.m_81372_();
        Vec3 center = source.m_81371_();
        AABB area = new AABB(center.f_82479_ - (double)radius, level.m_141937_(), center.f_82481_ - (double)radius, center.f_82479_ + (double)radius, level.m_151558_(), center.f_82481_ + (double)radius);
        List<HumanNpcEntity> npcs = level.m_45976_(HumanNpcEntity.class, area);
        npcs.forEach(Entity::m_146870_);
        source.m_288197_(() -> Component.m_237113_("Removed " + npcs.size() + " human NPC(s) within " + radius + " blocks."), true);
        return npcs.size();
    }

    /**
     * Returns the closest NPC within a true sphere of radius around the source position, or null.
     * The cube query, filtered by LivingEntity::m_6084_, only narrows the candidates. Because the
     * best distance starts at radius squared, with radius 64 an NPC offset 60 on two axes (7200 >
     * 4096) lies inside the cube but is rejected.
     */
    static HumanNpcEntity nearestHumanNpc(CommandSourceStack source, double radius) {
        ServerLevel level = source.m_81372_();
        Vec3 center = source.m_81371_();
        AABB area = new AABB(center.f_82479_ - radius, center.f_82480_ - radius, center.f_82481_ - radius, center.f_82479_ + radius, center.f_82480_ + radius, center.f_82481_ + radius);
        HumanNpcEntity best = null;
        double bestDistanceSqr = radius * radius;
        for (HumanNpcEntity npc : level.m_6443_(HumanNpcEntity.class, area, LivingEntity::m_6084_)) {
            double distanceSqr = npc.m_20238_(center);
            // Using <= lets an NPC exactly on the sphere qualify; among equal distances, the later
            // one in query order wins.
            if (!(distanceSqr <= bestDistanceSqr)) continue;
            best = npc;
            bestDistanceSqr = distanceSqr;
        }
        return best;
    }
}
