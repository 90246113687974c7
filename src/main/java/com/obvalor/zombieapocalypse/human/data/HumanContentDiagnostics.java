/*
 * Cross-checks loaded human content. validate collects the faction ids from HumanFactionManager,
 * then reports relation targets, loadout faction entries and encounter factions that name unknown
 * factions as errors. Encounter roles that lack a matching loadout are reported as warnings.
 * summary reruns validate and appends only the error and warning counts to each manager's own
 * diagnostics string.
 */
package com.obvalor.zombieapocalypse.human.data;

import com.obvalor.zombieapocalypse.human.encounter.HumanEncounterDefinition;
import com.obvalor.zombieapocalypse.human.encounter.HumanEncounterDefinitionManager;
import com.obvalor.zombieapocalypse.human.faction.HumanFactionDefinition;
import com.obvalor.zombieapocalypse.human.faction.HumanFactionManager;
import com.obvalor.zombieapocalypse.human.loadout.HumanLoadoutDefinition;
import com.obvalor.zombieapocalypse.human.loadout.HumanLoadoutManager;
import com.obvalor.zombieapocalypse.human.squad.SquadRole;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import net.minecraft.resources.ResourceLocation;

public final class HumanContentDiagnostics {
    private HumanContentDiagnostics() { }

    public static Report validate() {
        List<String> errors = new ArrayList<>();
        List<String> warnings = new ArrayList<>();
        // Ordered and compared by string form, so membership tests match ids whose toString is
        // equal.
        Set<ResourceLocation> factions = new TreeSet<>((a, b) -> a.toString().compareTo(b.toString()));
        factions.addAll(HumanFactionManager.ids());

        for (HumanFactionDefinition faction : HumanFactionManager.definitions()) {
            for (ResourceLocation target : faction.relations().keySet()) {
                if (!factions.contains(target)) {
                    errors.add("faction " + faction.id() + " references unknown relation target " + target);
                }
            }
        }

        for (HumanLoadoutDefinition loadout : HumanLoadoutManager.definitions()) {
            for (String rawFaction : loadout.factions()) {
                // A "*" entry is a wildcard and is not checked; a string that the parse call turns
                // into null is reported as unknown.
                if (rawFaction.equals("*")) continue;
                ResourceLocation faction = ResourceLocation.m_135820_(rawFaction);
                if (faction == null || !factions.contains(faction)) {
                    errors.add("loadout " + loadout.id() + " references unknown faction " + rawFaction);
                }
            }
        }

        for (HumanEncounterDefinition encounter : HumanEncounterDefinitionManager.definitions()) {
            if (!factions.contains(encounter.faction())) {
                errors.add("encounter " + encounter.id() + " references unknown faction " + encounter.faction());
                // Role checks are skipped for an encounter with an unknown faction, so it yields
                // one error and no warnings.
                continue;
            }
            List<SquadRole> roles = encounter.roles();
            if (!roles.isEmpty()) {
                for (SquadRole role : roles) {
                    if (!HumanLoadoutManager.hasMatch(encounter.faction().toString(), role)) {
                        warnings.add("encounter " + encounter.id() + " role " + role.name().toLowerCase()
                                + " has no matching loadout for " + encounter.faction());
                    }
                }
            } else {
                // With no explicit roles, a squad encounter is checked for a LEADER loadout and
                // any other encounter for a SCAVENGER one.
                SquadRole fallback = encounter.squad() ? SquadRole.LEADER : SquadRole.SCAVENGER;
                if (!HumanLoadoutManager.hasMatch(encounter.faction().toString(), fallback)) {
                    warnings.add("encounter " + encounter.id() + " has no matching fallback loadout for role "
                            + fallback.name().toLowerCase());
                }
            }
        }
        // The lists are copied into unmodifiable lists, so callers cannot alter the report.
        return new Report(List.copyOf(errors), List.copyOf(warnings));
    }

    public static String summary() {
        Report report = validate();
        return "factions[" + HumanFactionManager.diagnostics() + "]"
                + " loadouts[" + HumanLoadoutManager.diagnostics() + "]"
                + " encounters[" + HumanEncounterDefinitionManager.diagnostics() + "]"
                + " refs[errors=" + report.errors().size() + " warnings=" + report.warnings().size() + "]";
    }

    public record Report(List<String> errors, List<String> warnings) {
        /**
         * Warnings do not count here: a report with only warnings is clean.
         */
        public boolean clean() { return errors.isEmpty(); }
        /**
         * Errors come first with an "ERROR: " prefix, then warnings with "WARN: ", each in
         * collection order.
         */
        public List<String> issues() {
            List<String> all = new ArrayList<>(errors.size() + warnings.size());
            errors.forEach(value -> all.add("ERROR: " + value));
            warnings.forEach(value -> all.add("WARN: " + value));
            return List.copyOf(all);
        }
    }
}
