/*
 * Defines the health options of the mod's Forge config spec on a builder it shares with its
 * parent. The parent's entries are defined first through super, then an "infection" section, then
 * a "wounds" section. Each field keeps the ForgeConfigSpec value handle returned by define or
 * defineInRange, so other code reads the current setting through that handle rather than a copied
 * number. Each entry's path in the config file is its section name plus its key string, and for
 * two fields that key differs from the field name. All definitions happen in the constructor, so
 * it must run before the shared builder is built.
 */
package com.obvalor.zombieapocalypse.config;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Extends ThreatConfigValues so that one pass over one builder produces both sets of options;
 * every field is final and assigned exactly once in the constructor.
 */
public class HealthConfigValues extends ThreatConfigValues {
    // Infection
    public final net.minecraftforge.common.ForgeConfigSpec.BooleanValue enableInfection;
    public final net.minecraftforge.common.ForgeConfigSpec.DoubleValue infectionChance;
    public final net.minecraftforge.common.ForgeConfigSpec.IntValue infectionProgressionSeconds;
    public final net.minecraftforge.common.ForgeConfigSpec.DoubleValue infectionProgressionSpeed;
    public final net.minecraftforge.common.ForgeConfigSpec.IntValue infectionTerminalSeconds;
    public final net.minecraftforge.common.ForgeConfigSpec.BooleanValue infectionIsFatal;
    public final net.minecraftforge.common.ForgeConfigSpec.BooleanValue turnIntoInfectedOnDeath;
    public final net.minecraftforge.common.ForgeConfigSpec.BooleanValue showInfectionStatusEffect;
    public final net.minecraftforge.common.ForgeConfigSpec.BooleanValue infectionDebugFeedback;
    /**
     * Backed by the key stage1DurationSeconds, not the field name, so a maintainer searching the
     * config file must look for that key.
     */
    public final net.minecraftforge.common.ForgeConfigSpec.IntValue infectionStageOneSeconds;
    /**
     * Backed by the key stage2DurationSeconds; renaming the field is harmless, but changing the
     * key string makes Forge treat it as a new entry with the default 780.
     */
    public final net.minecraftforge.common.ForgeConfigSpec.IntValue infectionStageTwoSeconds;
    public final net.minecraftforge.common.ForgeConfigSpec.DoubleValue scratchInfectionMultiplier;
    public final net.minecraftforge.common.ForgeConfigSpec.DoubleValue biteInfectionMultiplier;
    public final net.minecraftforge.common.ForgeConfigSpec.DoubleValue deepBiteInfectionMultiplier;
    public final net.minecraftforge.common.ForgeConfigSpec.IntValue deepBiteHeadStartSeconds;
    /**
     * This lower bound and the upper bound below are each checked only against their own range, so
     * the spec alone does not keep min at or below max.
     */
    public final net.minecraftforge.common.ForgeConfigSpec.IntValue symptomPulseMinSeconds;
    public final net.minecraftforge.common.ForgeConfigSpec.IntValue symptomPulseMaxSeconds;
    public final net.minecraftforge.common.ForgeConfigSpec.DoubleValue stageThreeSymptomDamage;
    public final net.minecraftforge.common.ForgeConfigSpec.DoubleValue formerSurvivorHealth;
    public final net.minecraftforge.common.ForgeConfigSpec.DoubleValue formerSurvivorDamage;
    public final net.minecraftforge.common.ForgeConfigSpec.DoubleValue formerSurvivorSpeed;

    // Wounds, Bleeding and Treatment
    public final net.minecraftforge.common.ForgeConfigSpec.BooleanValue injuryMedicineSystemEnabled;
    public final net.minecraftforge.common.ForgeConfigSpec.BooleanValue enableBleeding;
    public final net.minecraftforge.common.ForgeConfigSpec.DoubleValue bleedingChance;
    public final net.minecraftforge.common.ForgeConfigSpec.IntValue bleedingDamageIntervalSeconds;
    public final net.minecraftforge.common.ForgeConfigSpec.DoubleValue bleedingDamagePerSeverity;
    public final net.minecraftforge.common.ForgeConfigSpec.BooleanValue naturalClottingEnabled;
    public final net.minecraftforge.common.ForgeConfigSpec.IntValue clottingSecondsPerSeverity;
    public final net.minecraftforge.common.ForgeConfigSpec.IntValue bandageSeverityReduction;
    public final net.minecraftforge.common.ForgeConfigSpec.IntValue antisepticDurationSeconds;
    public final net.minecraftforge.common.ForgeConfigSpec.DoubleValue antisepticInfectionChanceMultiplier;
    public final net.minecraftforge.common.ForgeConfigSpec.IntValue antisepticDelaySeconds;
    public final net.minecraftforge.common.ForgeConfigSpec.IntValue antibioticsDurationSeconds;
    public final net.minecraftforge.common.ForgeConfigSpec.DoubleValue antibioticsProgressionMultiplier;
    public final net.minecraftforge.common.ForgeConfigSpec.DoubleValue medkitHealAmount;
    public final net.minecraftforge.common.ForgeConfigSpec.IntValue medkitInfectionDelaySeconds;
    public final net.minecraftforge.common.ForgeConfigSpec.DoubleValue biteChance;
    public final net.minecraftforge.common.ForgeConfigSpec.DoubleValue deepBiteChance;
    public final net.minecraftforge.common.ForgeConfigSpec.BooleanValue biteFeedbackEnabled;
    public final net.minecraftforge.common.ForgeConfigSpec.IntValue temporaryImmunitySeconds;
    public final net.minecraftforge.common.ForgeConfigSpec.IntValue antisepticEarlyTreatmentWindowSeconds;
    public final net.minecraftforge.common.ForgeConfigSpec.DoubleValue antisepticEarlyCureChance;
    public final net.minecraftforge.common.ForgeConfigSpec.DoubleValue antiviralSuccessStageOne;
    public final net.minecraftforge.common.ForgeConfigSpec.DoubleValue antiviralSuccessStageTwo;
    public final net.minecraftforge.common.ForgeConfigSpec.DoubleValue antiviralSuccessStageThree;
    public final net.minecraftforge.common.ForgeConfigSpec.IntValue antiviralFailureDelaySeconds;
    public final net.minecraftforge.common.ForgeConfigSpec.BooleanValue armorWoundProtectionEnabled;
    public final net.minecraftforge.common.ForgeConfigSpec.DoubleValue armorBiteProtectionPerPoint;
    public final net.minecraftforge.common.ForgeConfigSpec.DoubleValue armorBleedProtectionPerPoint;
    public final net.minecraftforge.common.ForgeConfigSpec.DoubleValue armorWoundProtectionCap;
    public final net.minecraftforge.common.ForgeConfigSpec.DoubleValue bleedingSprintDamageMultiplier;
    public final net.minecraftforge.common.ForgeConfigSpec.BooleanValue enableTrauma;
    public final net.minecraftforge.common.ForgeConfigSpec.DoubleValue lacerationChance;
    public final net.minecraftforge.common.ForgeConfigSpec.DoubleValue deepWoundChance;
    public final net.minecraftforge.common.ForgeConfigSpec.DoubleValue fractureChance;
    public final net.minecraftforge.common.ForgeConfigSpec.DoubleValue shockChance;
    public final net.minecraftforge.common.ForgeConfigSpec.DoubleValue traumaArmorProtectionPerPoint;
    public final net.minecraftforge.common.ForgeConfigSpec.IntValue lacerationRecoverySeconds;
    public final net.minecraftforge.common.ForgeConfigSpec.IntValue deepWoundRecoverySeconds;
    public final net.minecraftforge.common.ForgeConfigSpec.IntValue fractureRecoverySeconds;
    public final net.minecraftforge.common.ForgeConfigSpec.IntValue shockRecoverySeconds;
    public final net.minecraftforge.common.ForgeConfigSpec.DoubleValue splintRecoveryMultiplier;
    public final net.minecraftforge.common.ForgeConfigSpec.IntValue splintPenaltyReduction;
    public final net.minecraftforge.common.ForgeConfigSpec.IntValue painkillerDurationSeconds;
    public final net.minecraftforge.common.ForgeConfigSpec.IntValue painkillerPenaltyReduction;
    public final net.minecraftforge.common.ForgeConfigSpec.IntValue fractureSprintBlockSeverity;
    public final net.minecraftforge.common.ForgeConfigSpec.DoubleValue fractureJumpPenaltyPerSeverity;

    /**
     * Protected, so only subclasses and classes in this package can construct it; every define
     * call below adds to the caller's builder in order.
     */
    protected HealthConfigValues(net.minecraftforge.common.ForgeConfigSpec.Builder b) {
        // The parent's constructor defines its entries on the same builder before either section
        // below is pushed.
        super(b);
        // Entries up to the matching pop nest under infection, so the key infectionChance becomes
        // infection.infectionChance in the file.
        b.push("infection");
        // The only entry in this section defined without a description, as a plain true/false
        // value.
        enableInfection = b.define("enableInfection", true);
        // defineInRange rejects values outside 0.0–1.0; when Forge corrects the loaded file, a
        // rejected value is replaced with the default 0.07.
        infectionChance = b.comment("Chance por ataque confirmado de infectado.").defineInRange("infectionChance", 0.07D, 0.0D, 1.0D);
        // Whole seconds bounded to 30–86,400, which is one day; the default 900 is 15 minutes.
        infectionProgressionSeconds = b.comment("Tempo base entre estágios.").defineInRange("infectionProgressionSeconds", 900, 30, 86_400);
        // Bounded to 0.05–20.0, so this entry can never be zero or negative; the default 1.0
        // leaves the base speed unchanged.
        infectionProgressionSpeed = b.comment("Multiplicador da velocidade da infecção.").defineInRange("infectionProgressionSpeed", 1.0D, 0.05D, 20.0D);
        // Bounded to 10–86,400 seconds; the default 600 is 10 minutes spent in the terminal stage.
        infectionTerminalSeconds = b.comment("Tempo no STAGE_3 antes da infecção se tornar fatal.").defineInRange("infectionTerminalSeconds", 600, 10, 86_400);
        infectionIsFatal = b.comment("Se true, STAGE_3 termina em morte.").define("infectionIsFatal", true);
        turnIntoInfectedOnDeath = b.comment("Se true, morte terminal cria um infectado persistente no local.").define("turnIntoInfectedOnDeath", true);
        showInfectionStatusEffect = b.comment("Mostra efeito Infecção no HUD/inventário.").define("showInfectionStatusEffect", true);
        infectionDebugFeedback = b.comment("Mostra cada rolagem natural de infecção no action bar.").define("infectionDebugFeedback", false);
        // Default 960 seconds is 16 minutes, and 780 below is 13 minutes; both share the same
        // 30–86,400 bounds.
        infectionStageOneSeconds = b.comment("Duração base do STAGE_1 antes de avançar.").defineInRange("stage1DurationSeconds", 960, 30, 86_400);
        infectionStageTwoSeconds = b.comment("Duração base do STAGE_2 antes de avançar.").defineInRange("stage2DurationSeconds", 780, 30, 86_400);
        // The three wound multipliers have widening upper bounds of 8, 12 and 16, with defaults
        // 0.55, 2.75 and 4.25; each is validated alone, so their order is not enforced.
        scratchInfectionMultiplier = b.comment("Multiplicador de infecção para arranhões.").defineInRange("scratchInfectionMultiplier", 0.55D, 0.0D, 8.0D);
        biteInfectionMultiplier = b.comment("Multiplicador de infecção para mordidas confirmadas.").defineInRange("biteInfectionMultiplier", 2.75D, 0.0D, 12.0D);
        deepBiteInfectionMultiplier = b.comment("Multiplicador de infecção para mordidas profundas.").defineInRange("deepBiteInfectionMultiplier", 4.25D, 0.0D, 16.0D);
        // Bounded to 0–3,600 seconds; 0 grants no head start, and the default 120 is two minutes.
        deepBiteHeadStartSeconds = b.comment("Segundos de progresso inicial concedidos a uma mordida profunda.").defineInRange("deepBiteHeadStartSeconds", 120, 0, 3_600);
        // The default interval of 35 to 70 seconds lets a maximum of up to 1,200 seconds outgrow
        // the minimum's cap of 600.
        symptomPulseMinSeconds = b.comment("Intervalo mínimo entre crises/sintomas periódicos.").defineInRange("symptomPulseMinSeconds", 35, 5, 600);
        symptomPulseMaxSeconds = b.comment("Intervalo máximo entre crises/sintomas periódicos.").defineInRange("symptomPulseMaxSeconds", 70, 5, 1_200);
        stageThreeSymptomDamage = b.comment("Dano leve causado por algumas crises no estágio terminal.").defineInRange("stageThreeSymptomDamage", 0.5D, 0.0D, 10.0D);
        // These three entries describe the creature left after a terminal death, with health
        // bounded to 1–200 so it can never be set to zero.
        formerSurvivorHealth = b.comment("Vida do Ex-Survivor criado após morte terminal.").defineInRange("formerSurvivorHealth", 34.0D, 1.0D, 200.0D);
        formerSurvivorDamage = b.comment("Dano de ataque do Ex-Survivor.").defineInRange("formerSurvivorDamage", 5.5D, 0.0D, 50.0D);
        // Bounded to 0.05–1.0; the default 0.215 is a fraction, not a block count.
        formerSurvivorSpeed = b.comment("Velocidade de movimento do Ex-Survivor.").defineInRange("formerSurvivorSpeed", 0.215D, 0.05D, 1.0D);
        // Closes the infection section; without it the wounds entries would nest as
        // infection.wounds.
        b.pop();

        // Entries up to the final pop nest under wounds, for example wounds.bleedingChance.
        b.push("wounds");
        injuryMedicineSystemEnabled = b.comment("Master switch for the injury and medicine system. Disable this to keep infection and the rest of ZA active while removing bleeding, trauma, wound penalties and medical treatment mechanics from gameplay.").define("injuryMedicineSystemEnabled", true);
        enableBleeding = b.comment("Permite sangramento causado por ataques de infectados.").define("enableBleeding", true);
        bleedingChance = b.comment("Chance base de um golpe iniciar sangramento.").defineInRange("bleedingChance", 0.18D, 0.0D, 1.0D);
        // Bounded to 1–120 seconds, so damage pulses can never be scheduled with a zero interval.
        bleedingDamageIntervalSeconds = b.comment("Intervalo entre pulsos de dano de sangramento.").defineInRange("bleedingDamageIntervalSeconds", 5, 1, 120);
        // The entry's description ties this value to severity 1–3, so the default 0.25 gives 0.25,
        // 0.5 and 0.75 per pulse.
        bleedingDamagePerSeverity = b.comment("Dano por pulso multiplicado pela severidade 1-3.").defineInRange("bleedingDamagePerSeverity", 0.25D, 0.05D, 5.0D);
        naturalClottingEnabled = b.comment("Permite sangramentos diminuírem lentamente sem item médico.").define("naturalClottingEnabled", true);
        // Bounded to 30–3,600 seconds; the default 180 is three minutes per severity level.
        clottingSecondsPerSeverity = b.comment("Tempo base para o sangramento perder um nível naturalmente.").defineInRange("clottingSecondsPerSeverity", 180, 30, 3_600);
        // Bounded to 1–3, matching the three severity levels, so a bandage can never be set to
        // remove nothing.
        bandageSeverityReduction = b.comment("Quantos níveis de sangramento uma bandagem remove.").defineInRange("bandageSeverityReduction", 2, 1, 3);
        antisepticDurationSeconds = b.comment("Tempo em que o antisséptico reduz novas infecções.").defineInRange("antisepticDurationSeconds", 600, 30, 7_200);
        // Capped at 1.0, so this entry can only lower or keep the infection chance; with the
        // default 0.5, a 0.07 chance becomes 0.035.
        antisepticInfectionChanceMultiplier = b.comment("Multiplicador da chance de infecção sob antisséptico.").defineInRange("antisepticInfectionChanceMultiplier", 0.5D, 0.0D, 1.0D);
        antisepticDelaySeconds = b.comment("Atraso imediato aplicado ao progresso da infecção.").defineInRange("antisepticDelaySeconds", 180, 0, 3_600);
        antibioticsDurationSeconds = b.comment("Duração do efeito dos antibióticos.").defineInRange("antibioticsDurationSeconds", 480, 30, 7_200);
        // Bounded to 0.05–1.0, so antibiotics can slow progression but never raise it or halt it
        // completely.
        antibioticsProgressionMultiplier = b.comment("Multiplicador da velocidade da infecção com antibióticos.").defineInRange("antibioticsProgressionMultiplier", 0.55D, 0.05D, 1.0D);
        // Bounded to 0.0–40.0 health points; the default is 10.0.
        medkitHealAmount = b.comment("Vida restaurada pelo medkit.").defineInRange("medkitHealAmount", 10.0D, 0.0D, 40.0D);
        medkitInfectionDelaySeconds = b.comment("Atraso curto na infecção ao usar medkit.").defineInRange("medkitInfectionDelaySeconds", 120, 0, 3_600);
        biteChance = b.comment("Chance base de um golpe de infectado ser classificado como mordida.").defineInRange("biteChance", 0.18D, 0.0D, 1.0D);
        // Bounded to 0.0–1.0; the entry's description says high damage raises this base chance,
        // which is the only way it grows.
        deepBiteChance = b.comment("Chance de uma mordida virar mordida profunda; dano alto aumenta esta chance.").defineInRange("deepBiteChance", 0.14D, 0.0D, 1.0D);
        biteFeedbackEnabled = b.comment("Mostra feedback claro quando o jogador sofre mordida/arranhão relevante.").define("biteFeedbackEnabled", true);
        // Bounded to 0–3,600 seconds; 0 grants no immunity window.
        temporaryImmunitySeconds = b.comment("Imunidade curta após cura precoce/antiviral bem-sucedido.").defineInRange("temporaryImmunitySeconds", 90, 0, 3_600);
        antisepticEarlyTreatmentWindowSeconds = b.comment("Janela após o início da infecção em que antisséptico pode curar STAGE_1.").defineInRange("antisepticEarlyTreatmentWindowSeconds", 120, 0, 3_600);
        antisepticEarlyCureChance = b.comment("Chance do antisséptico eliminar STAGE_1 quando usado muito cedo.").defineInRange("antisepticEarlyCureChance", 0.25D, 0.0D, 1.0D);
        // The defaults fall by stage, 0.90, 0.65 and 0.35, and each of the three is validated on
        // its own range of 0.0–1.0.
        antiviralSuccessStageOne = b.comment("Chance do antiviral regredir STAGE_1.").defineInRange("antiviralSuccessStageOne", 0.90D, 0.0D, 1.0D);
        antiviralSuccessStageTwo = b.comment("Chance do antiviral regredir STAGE_2.").defineInRange("antiviralSuccessStageTwo", 0.65D, 0.0D, 1.0D);
        antiviralSuccessStageThree = b.comment("Chance do antiviral regredir STAGE_3.").defineInRange("antiviralSuccessStageThree", 0.35D, 0.0D, 1.0D);
        // Bounded to 0–3,600 seconds; the default 90 is a minute and a half.
        antiviralFailureDelaySeconds = b.comment("Mesmo falhando, o antiviral atrasa um pouco a progressão.").defineInRange("antiviralFailureDelaySeconds", 90, 0, 3_600);
        armorWoundProtectionEnabled = b.comment("Armadura reduz a chance de mordidas e sangramento sem anular o dano normal.").define("armorWoundProtectionEnabled", true);
        armorBiteProtectionPerPoint = b.comment("Proteção contra mordida por ponto de armadura (20 pontos com 0.025 = 50%).").defineInRange("armorBiteProtectionPerPoint", 0.025D, 0.0D, 0.1D);
        // Per-point rates are capped at 0.1, so 20 points at the maximum rate reach 2.0 before any
        // cap applies.
        armorBleedProtectionPerPoint = b.comment("Proteção contra sangramento por ponto de armadura.").defineInRange("armorBleedProtectionPerPoint", 0.02D, 0.0D, 0.1D);
        // Its own range stops at 0.95, so this cap can never allow full protection; at 0.025 per
        // point, 20 points give 0.50 and 24 points reach the default cap of 0.60.
        armorWoundProtectionCap = b.comment("Teto da redução de chance de ferimentos fornecida pela armadura.").defineInRange("armorWoundProtectionCap", 0.60D, 0.0D, 0.95D);
        // The lower bound 1.0 means sprinting can never reduce bleeding damage; with the defaults,
        // a 0.5 pulse becomes 0.6.
        bleedingSprintDamageMultiplier = b.comment("Multiplicador do dano de sangramento enquanto o jogador está correndo com severidade 2+.").defineInRange("bleedingSprintDamageMultiplier", 1.2D, 1.0D, 3.0D);
        enableTrauma = b.comment("Ativa o sistema de trauma: lacerações, feridas profundas, fraturas e choque.").define("enableTrauma", true);
        // The four trauma chances all share the range 0.0–1.0, with defaults 0.14, 0.07, 0.06 and
        // 0.09.
        lacerationChance = b.comment("Chance base de um golpe relevante causar laceração. Dano, mordida, repetição rápida e tipo de infectado modificam esta chance.").defineInRange("lacerationChance", 0.14D, 0.0D, 1.0D);
        deepWoundChance = b.comment("Chance base de uma mordida/impacto severo causar ferida profunda.").defineInRange("deepWoundChance", 0.07D, 0.0D, 1.0D);
        fractureChance = b.comment("Chance base de impactos pesados causarem fratura. Brutes, explosões e quedas graves aumentam esta chance.").defineInRange("fractureChance", 0.06D, 0.0D, 1.0D);
        shockChance = b.comment("Chance base de dano alto ou trauma múltiplo causar choque temporário.").defineInRange("shockChance", 0.09D, 0.0D, 1.0D);
        // At the default 0.016, 20 armor points give 0.32, below the default wound cap of 0.60.
        traumaArmorProtectionPerPoint = b.comment("Redução de chance de trauma por ponto de armadura antes do teto global de proteção de ferimentos.").defineInRange("traumaArmorProtectionPerPoint", 0.016D, 0.0D, 0.1D);
        // The four recovery times are per level and have separate bounds, from 20–7,200 for
        // lacerations up to 60–28,800 for fractures.
        lacerationRecoverySeconds = b.comment("Tempo base por nível para uma laceração melhorar naturalmente.").defineInRange("lacerationRecoverySeconds", 240, 20, 7_200);
        deepWoundRecoverySeconds = b.comment("Tempo base por nível para uma ferida profunda estabilizar naturalmente.").defineInRange("deepWoundRecoverySeconds", 600, 30, 14_400);
        fractureRecoverySeconds = b.comment("Tempo base por nível para uma fratura melhorar sem tala.").defineInRange("fractureRecoverySeconds", 1_200, 60, 28_800);
        shockRecoverySeconds = b.comment("Tempo base por nível para choque diminuir naturalmente.").defineInRange("shockRecoverySeconds", 90, 10, 3_600);
        // Bounded to 0.1–1.0, so a splint can never lengthen recovery; at 0.45, 1,000 remaining
        // seconds become 450.
        splintRecoveryMultiplier = b.comment("Multiplicador aplicado ao tempo restante de recuperação da fratura ao usar uma tala. Menor = recuperação mais rápida.").defineInRange("splintRecoveryMultiplier", 0.45D, 0.1D, 1.0D);
        // Bounded to 0–3, like the painkiller reduction below; 0 makes the entry remove no
        // penalty.
        splintPenaltyReduction = b.comment("Quantos níveis efetivos de penalidade de fratura uma tala remove enquanto permanece aplicada.").defineInRange("splintPenaltyReduction", 1, 0, 3);
        painkillerDurationSeconds = b.comment("Duração do alívio de dor dos analgésicos. Eles reduzem penalidades, mas não curam o trauma.").defineInRange("painkillerDurationSeconds", 150, 10, 3_600);
        painkillerPenaltyReduction = b.comment("Quantos níveis efetivos de fratura/choque os analgésicos suprimem temporariamente.").defineInRange("painkillerPenaltyReduction", 1, 0, 3);
        // Bounded to 0–3; the entry's description makes 0 a special value that turns the sprint
        // block off rather than blocking at every level.
        fractureSprintBlockSeverity = b.comment("Severidade efetiva de fratura a partir da qual sprint é bloqueado. 0 desativa esse bloqueio.").defineInRange("fractureSprintBlockSeverity", 2, 0, 3);
        // Capped at 0.30 per level, so three levels reduce the jump impulse by at most 0.90; the
        // defaults give 0.18, 0.36 and 0.54.
        fractureJumpPenaltyPerSeverity = b.comment("Redução proporcional do impulso vertical por nível efetivo de fratura. 0.18 = -18% por nível.").defineInRange("fractureJumpPenaltyPerSeverity", 0.18D, 0.0D, 0.30D);
        // Closes the wounds section, returning the builder to the level it had after the parent's
        // entries.
        b.pop();
    }
}
