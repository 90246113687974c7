/*
 * Read-only diagnostics for the server config, where every handler only sends chat lines and
 * returns 1. effective reads the TOML values in ApocalypseConfig.VALUES and the world's gamerules,
 * combines each pair through ConfigGateDecision, and prints the result next to the live
 * ApocalypseGameRules getter so mismatches stand out. check prints ConfigSafetyAuditor warnings
 * plus a few cross-checks of its own, while guide and presets print fixed advice. No handler
 * writes config or gamerules.
 */
package com.obvalor.zombieapocalypse.command;

import com.obvalor.zombieapocalypse.config.ApocalypseConfig;
import com.obvalor.zombieapocalypse.config.ConfigGateDecision;
import com.obvalor.zombieapocalypse.config.ConfigSafetyAuditor;
import com.obvalor.zombieapocalypse.config.HealthConfigValues;
import com.obvalor.zombieapocalypse.core.ApocalypseGameRules;

import java.util.List;
import java.util.Locale;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.GameRules;
import net.minecraftforge.common.ForgeConfigSpec;

final class ConfigDoctorCommandHandlers
{
    private ConfigDoctorCommandHandlers()
    {
    }

    /**
     * Each line goes out as a literal, untranslated component with false as the second feedback
     * argument, the same as the read-only replies in the other handlers.
     */
    private static void send(CommandSourceStack source, String text)
    {
        source.m_288197_(() -> Component.m_237113_(text), false);
    }

    /**
     * Gamerules come from the source's server, so the values are per world. Each feature line
     * pairs a TOML key, the matching gamerule key and the runtime getter; most use the AND gate,
     * and only the all-spawners line uses OR. The structure and AI lines show config values only,
     * with no gamerule.
     */
    static int effective(CommandSourceStack source)
    {
        HealthConfigValues v = ApocalypseConfig.VALUES;
        GameRules rules = source.m_81377_().m_129900_();
        send(source, "ZA 60.59 | Configuracao efetiva do mundo (somente leitura)");
        both(source, "Zumbis vanilla > Walker", v.replaceVanillaZombies, rules, ApocalypseGameRules.REPLACE_VANILLA_ZOMBIES, ApocalypseGameRules.replaceVanillaZombies());
        // OR gate: this feature counts as on if either the TOML key or the gamerule is on.
        either(source, "TODOS os spawners > Walker", v.allSpawnersWalkers, rules, ApocalypseGameRules.ALL_SPAWNERS_WALKERS, ApocalypseGameRules.allSpawnersWalkers());
        both(source, "Hostis vanilla somente via spawner", v.vanillaHostilesSpawnerOnly, rules, ApocalypseGameRules.VANILLA_HOSTILES_SPAWNER_ONLY, ApocalypseGameRules.vanillaHostilesSpawnerOnly());
        both(source, "Substituir outros hostis", v.replaceOtherVanillaHostiles, rules, ApocalypseGameRules.REPLACE_OTHER_VANILLA_HOSTILES, ApocalypseGameRules.replaceOtherVanillaHostiles());
        both(source, "Hordas", v.enableHordes, rules, ApocalypseGameRules.ENABLE_HORDES, ApocalypseGameRules.hordesEnabled());
        both(source, "Hordas persistentes", v.persistentHordesEnabled, rules, ApocalypseGameRules.ENABLE_PERSISTENT_HORDES, ApocalypseGameRules.persistentHordesEnabled());
        both(source, "Infeccao", v.enableInfection, rules, ApocalypseGameRules.ENABLE_INFECTION, ApocalypseGameRules.infectionEnabled());
        both(source, "Ferimentos e medicina", v.injuryMedicineSystemEnabled, rules, ApocalypseGameRules.ENABLE_INJURIES_MEDICINE, ApocalypseGameRules.injuriesMedicineEnabled());
        both(source, "Encontros humanos", v.humanEncountersEnabled, rules, ApocalypseGameRules.ENABLE_HUMAN_ENCOUNTERS, ApocalypseGameRules.humanEncountersEnabled());
        send(source, String.format(Locale.ROOT,
                "Estruturas: pequenas config=%s | grandes config=%s (experimental)",
                flag(v.smallStructureNaturalGeneration.get()), flag(v.largeStructureNaturalGeneration.get())));
        send(source, "Estruturas: apenas Overworld, chunks carregados e terreno compativel; ativo nao garante geracao imediata.");
        send(source, String.format(Locale.ROOT,
                "IA NPCs (flags): combate=%s medicos=%s resgate=%s LOD=%s | limites infectados local=%d global=%d",
                flag(v.humanCombatEnabled.get()), flag(v.humanNpcMedicalAiEnabled.get()),
                flag(v.humanSquadRescueEnabled.get()), flag(v.humanAiLodEnabled.get()),
                v.maxInfectedPerPlayer.get(), v.maxGlobalInfected.get()));
        send(source, "Flags de IA nao garantem um evento: requer NPC valido, suprimentos, caminho e condicoes de jogo.");
        return 1;
    }

    /**
     * AND gate: the decision comes from ConfigGateDecision.both on the TOML value and the world's
     * value for the given gamerule.
     */
    private static void both(
            CommandSourceStack source, String label, ForgeConfigSpec.BooleanValue toml,
            GameRules rules, GameRules.Key<GameRules.BooleanValue> rule, boolean actual)
    {
        ConfigGateDecision.Result decision = ConfigGateDecision.both(toml.get(), rules.m_46207_(rule));
        showGate(source, label, "AND", decision, actual);
    }

    /**
     * Same as both, but combined through ConfigGateDecision.either and shown with the OR label.
     */
    private static void either(
            CommandSourceStack source, String label, ForgeConfigSpec.BooleanValue toml,
            GameRules rules, GameRules.Key<GameRules.BooleanValue> rule, boolean actual)
    {
        ConfigGateDecision.Result decision = ConfigGateDecision.either(toml.get(), rules.m_46207_(rule));
        showGate(source, label, "OR", decision, actual);
    }

    /**
     * Prints the runtime value first, then both inputs, the operator and the reason. The review
     * marker is appended only when the runtime getter disagrees with decision.active(); for
     * example, if decision.active() is false but the getter returns true, the line ends with the
     * marker, and matching values add an empty suffix.
     */
    private static void showGate(
            CommandSourceStack source, String label, String operator,
            ConfigGateDecision.Result decision, boolean actual)
    {
        send(source, String.format(Locale.ROOT, "%s: %s | TOML=%s %s gamerule=%s | motivo=%s%s",
                label, flag(actual), flag(decision.config()), operator, flag(decision.gamerule()),
                decision.reason(), actual == decision.active() ? "" : " [REVISAR: divergencia de regra]"));
    }

    private static String flag(boolean enabled)
    {
        return enabled ? "ON" : "OFF";
    }

    /**
     * Auditor warnings are capped at 16 chat lines: with 20 warnings it prints the count 20, the
     * first 16, then a line pointing to the remaining 4 in the load log. The checks after that run
     * whatever the auditor found, and each of small generation off, large generation on,
     * persistent hordes set while hordes are off, and vanilla replacement off adds one line.
     */
    static int check(CommandSourceStack source)
    {
        List<String> warnings = ConfigSafetyAuditor.currentWarnings();
        send(source, "ZA 60.59 | Auditoria de config (nenhum arquivo foi alterado)");
        if (warnings.isEmpty()) {
            send(source, "Campos cruzados: sem inconsistencias detectadas.");
        } else {
            send(source, "Campos cruzados: " + warnings.size() + " aviso(s):");
            for (int i = 0; i < Math.min(16, warnings.size()); i++) {
                send(source, " - " + warnings.get(i));
            }
            if (warnings.size() > 16) {
                send(source, " - Outros " + (warnings.size() - 16) + " aviso(s) no log de carregamento.");
            }
        }
        HealthConfigValues v = ApocalypseConfig.VALUES;
        if (!v.smallStructureNaturalGeneration.get()) {
            send(source, "AVISO: geracao pequena DESLIGADA no serverconfig; mundos antigos podem manter o antigo false.");
        }
        if (v.largeStructureNaturalGeneration.get()) {
            send(source, "AVISO: geracao GRANDE experimental LIGADA; utilize mundo de teste e backup.");
        }
        // Compares the runtime horde getter, not the raw gamerule, with the persistent-horde TOML
        // key.
        if (!ApocalypseGameRules.hordesEnabled() && v.persistentHordesEnabled.get()) {
            send(source, "AVISO: hordas persistentes nao operam enquanto a chave principal de hordas estiver OFF.");
        }
        if (!ApocalypseGameRules.replaceVanillaZombies()) {
            send(source, "INFO: substituicao de zumbis vanilla OFF; confira TOML e /gamerule zaReplaceVanillaZombies.");
        }
        send(source, "Use /apocalypse config effective para ver TOML + gamerule + resultado.");
        send(source, "Mundos existentes: <pasta-do-mundo>/serverconfig/zombieapocalypse-server.toml (backup antes de editar).");
        return 1;
    }

    /**
     * Fixed text only; it explains where world config lives and reads nothing.
     */
    static int guide(CommandSourceStack source)
    {
        send(source, "ZA | Configuracoes sem alterar saves existentes:");
        send(source, "Novo mundo: defaultconfigs/zombieapocalypse-server.toml define o template, se existir.");
        send(source, "Mundo existente: <save>/serverconfig/zombieapocalypse-server.toml prevalece; default novo nao sobrescreve valores antigos.");
        send(source, "Depois de fazer BACKUP, edite o TOML do mundo com servidor parado; valide /apocalypse config check.");
        send(source, "Per-world: /gamerule zaReplaceVanillaZombies, zaEnableHordes, zaEnableHumanEncounters etc.");
        send(source, "Nenhuma migracao automatica nem preset aplicado: o mod respeita alteracoes dos jogadores.");
        send(source, "Estruturas sao posicionadas apos chunks carregarem, nao por worldgen vanilla; explore chunks novos.");
        return 1;
    }

    /**
     * Fixed suggestions; no value is read or applied here.
     */
    static int presets(CommandSourceStack source)
    {
        send(source, "ZA | Sugestoes de presets MANUAIS; somente leitura:");
        send(source, "Equilibrado: mantenha os defaults atuais; teste em um mundo novo antes de mudar saves.");
        send(source, "Leve/Android: diminua maxGlobalInfected, maxInfectedPerPlayer e diretor; mantenha humanAiLodEnabled=true.");
        send(source, "Intenso: ajuste multiplicadores gradualmente e monitore TPS/MSPT; nao ative geracao grande sem backup.");
        send(source, "Nenhum valor sera aplicado automaticamente. Para chaves efetivas: /apocalypse config effective.");
        return 1;
    }
}
