/*
 * Declares the mod's Forge configuration. A static initializer creates one
 * ForgeConfigSpec.Builder, passes it to the HealthConfigValues constructor, and then calls
 * build(), so SPEC and VALUES come from the same builder and stay tied together. The nested Values
 * class holds one typed handle per setting. Its constructor walks a builder through ten named
 * sections in order: world rules, progression, director, infected AI, infected types, hordes,
 * noise, local threat, infection and wounds. For each section it pushes the section, defines each
 * entry with an optional comment and a default (numeric entries also get an inclusive minimum and
 * maximum), and pops before the next section.
 */
package com.obvalor.zombieapocalypse.config;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * A final class whose constructor is private, so it cannot be instantiated or subclassed; it only
 * serves as a namespace for the static spec and its value handles.
 */
public final class ApocalypseConfig {
    /**
     * Assigned once in the static initializer, after the value handles have been defined. Being
     * final, it cannot be rebuilt later to pick up more entries.
     */
    public static final ForgeConfigSpec SPEC;
    /**
     * Typed handles for the entries defined on the shared builder; callers read settings through
     * these instead of looking keys up in SPEC by string.
     */
    public static final HealthConfigValues VALUES;
    static {
        // One builder collects every entry. The HealthConfigValues constructor must run on it before build(),
        // because build() only captures entries already defined. Any define added after build()
        // would be missing from SPEC.
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();
        // Building the HealthConfigValues chain registers all entries and keeps their handles. The ForgeConfigSpec value
        // objects read from SPEC once it is loaded, so these fields and SPEC stay paired.
        VALUES = new HealthConfigValues(b);
        // Assigned last: Java requires each static final field to be definitely assigned exactly
        // once in the initializer, and build() must come after VALUES has finished defining its
        // entries.
        SPEC = b.build();
    }
    /**
     * Blocks instantiation; everything useful here is static.
     */
    private ApocalypseConfig() {}
    /**
     * One final ForgeConfigSpec handle per setting. All fields are assigned only in the
     * constructor, so an instance is fully wired once construction returns. Each handle stays
     * bound to the spec later built from the builder it was defined on.
     */
    public static final class Values {
        /**
         * Handles for the world_rules section. Most multipliers there have a floor above zero;
         * specialSpawnFrequencyMultiplier's range starts at 0.0, so it can be configured to zero.
         */
        public final ForgeConfigSpec.BooleanValue replaceVanillaZombies; public final ForgeConfigSpec.DoubleValue infectedSpawnMultiplier;
        public final ForgeConfigSpec.DoubleValue specialSpawnFrequencyMultiplier; public final ForgeConfigSpec.DoubleValue hordeSizeMultiplier; public final ForgeConfigSpec.DoubleValue hordeFrequencyMultiplier;
        public final ForgeConfigSpec.DoubleValue infectedHealthMultiplier; public final ForgeConfigSpec.DoubleValue infectedDamageMultiplier; public final ForgeConfigSpec.DoubleValue infectedSpeedMultiplier;
        /**
         * Progression handles. The three start days are whole days within 1–10000, while
         * apocalypseProgressionSpeed is a double within 0.05–100.
         */
        public final ForgeConfigSpec.IntValue levelTwoStartDay; public final ForgeConfigSpec.IntValue levelThreeStartDay; public final ForgeConfigSpec.IntValue levelFourStartDay; public final ForgeConfigSpec.DoubleValue apocalypseProgressionSpeed;
        /**
         * Days per extra level beyond level four; bounded to 1–1000, so it is never zero.
         */
        public final ForgeConfigSpec.IntValue highLevelDaysPerStep;
        /**
         * Director handles. Units are mixed: directorTickInterval is in ticks, while the despawn
         * age, pressure cooldown and join grace are in seconds.
         */
        public final ForgeConfigSpec.IntValue directorTickInterval; public final ForgeConfigSpec.IntValue directorSpawnBudgetPerPass; public final ForgeConfigSpec.IntValue maxInfectedPerPlayer; public final ForgeConfigSpec.IntValue maxGlobalInfected;
        public final ForgeConfigSpec.IntValue spawnGroupMin; public final ForgeConfigSpec.IntValue spawnGroupMax; public final ForgeConfigSpec.IntValue spawnDistanceMin; public final ForgeConfigSpec.IntValue spawnDistanceMax;
        /**
         * Block light uses Minecraft's 0–15 scale, which matches the range declared for this
         * entry.
         */
        public final ForgeConfigSpec.IntValue maxSpawnBlockLight; public final ForgeConfigSpec.BooleanValue zombieBlockBreaking;
        public final ForgeConfigSpec.IntValue directorDespawnDistance; public final ForgeConfigSpec.IntValue directorDespawnAgeSeconds; public final ForgeConfigSpec.IntValue directorPlayerPressureCooldownSeconds;
        public final ForgeConfigSpec.IntValue directorJoinGraceSeconds; public final ForgeConfigSpec.DoubleValue directorLowHealthPressureMultiplier;

        /**
         * Infected AI handles. Names ending in Seconds are in seconds and names ending in Ticks
         * are in game ticks (20 per second), so a conversion is needed wherever the two are
         * compared.
         */
        public final ForgeConfigSpec.IntValue targetMemorySeconds; public final ForgeConfigSpec.IntValue targetLoseSightSeconds; public final ForgeConfigSpec.IntValue targetSenseIntervalTicks;
        public final ForgeConfigSpec.IntValue searchRadius; public final ForgeConfigSpec.IntValue searchWaypoints; public final ForgeConfigSpec.IntValue searchRepathTicks;
        public final ForgeConfigSpec.BooleanValue sharedAggroEnabled; public final ForgeConfigSpec.DoubleValue sharedAggroRadius; public final ForgeConfigSpec.IntValue sharedAggroCooldownSeconds; public final ForgeConfigSpec.IntValue sharedAggroMaxRecipients; public final ForgeConfigSpec.IntValue sharedAggroSectorSize; public final ForgeConfigSpec.IntValue sharedAggroSectorCooldownTicks;
        /**
         * Flanking and screamer spacing distances are doubles in blocks; the cooldown is in whole
         * seconds.
         */
        public final ForgeConfigSpec.BooleanValue runnerFlankingEnabled; public final ForgeConfigSpec.IntValue runnerFlankCooldownSeconds; public final ForgeConfigSpec.DoubleValue runnerFlankDistance; public final ForgeConfigSpec.DoubleValue screamerPreferredDistance;
        public final ForgeConfigSpec.BooleanValue bruteRushEnabled; public final ForgeConfigSpec.IntValue bruteRushCooldownSeconds;
        /**
         * Repath intervals are in ticks; customPathRequestsPerTick is a count per tick, and its
         * range allows 0.
         */
        public final ForgeConfigSpec.IntValue investigationRepathTicks; public final ForgeConfigSpec.IntValue hordeRepathTicks; public final ForgeConfigSpec.IntValue pathFallbackAttempts; public final ForgeConfigSpec.IntValue customPathRequestsPerTick;
        /**
         * Path level-of-detail handles. The two distances are in blocks; the two multipliers are
         * integers, so the intervals they scale can only grow by whole factors.
         */
        public final ForgeConfigSpec.BooleanValue pathLodEnabled; public final ForgeConfigSpec.IntValue pathLodFarDistance; public final ForgeConfigSpec.IntValue pathLodVeryFarDistance;
        public final ForgeConfigSpec.IntValue pathLodFarMultiplier; public final ForgeConfigSpec.IntValue pathLodVeryFarMultiplier;

        /**
         * Per-type spawn handles. Each special type has an on/off switch and a chance bounded to
         * 0.0–1.0.
         */
        public final ForgeConfigSpec.BooleanValue enableRunners; public final ForgeConfigSpec.DoubleValue runnerSpawnChance;
        public final ForgeConfigSpec.BooleanValue enableScreamers; public final ForgeConfigSpec.DoubleValue screamerSpawnChance;
        public final ForgeConfigSpec.BooleanValue enableBrutes; public final ForgeConfigSpec.DoubleValue bruteSpawnChance; public final ForgeConfigSpec.IntValue bruteMinimumDay;
        /**
         * Screamer and brute tuning: cooldowns in seconds, a reinforcement count, and damage
         * thresholds and multipliers as doubles.
         */
        public final ForgeConfigSpec.IntValue screamerCooldownSeconds; public final ForgeConfigSpec.IntValue screamerReinforcementLimit; public final ForgeConfigSpec.IntValue screamerReinforcementGlobalCooldownSeconds; public final ForgeConfigSpec.DoubleValue screamerInterruptDamage; public final ForgeConfigSpec.DoubleValue bruteStaggerDamageMultiplier;
        /**
         * Local soft caps per special type; each range allows 0.
         */
        public final ForgeConfigSpec.IntValue maxLocalRunners; public final ForgeConfigSpec.IntValue maxLocalScreamers; public final ForgeConfigSpec.IntValue maxLocalBrutes;

        /**
         * Horde handles. Size bounds, interval, chance and distance come first; growth,
         * retargeting, spacing, warning and night modifiers follow.
         */
        public final ForgeConfigSpec.BooleanValue enableHordes; public final ForgeConfigSpec.IntValue hordeMinSize; public final ForgeConfigSpec.IntValue hordeMaxSize;
        public final ForgeConfigSpec.IntValue hordeIntervalMinutes; public final ForgeConfigSpec.DoubleValue hordeChance; public final ForgeConfigSpec.IntValue hordeSpawnDistance;
        public final ForgeConfigSpec.DoubleValue hordeDailyGrowth; public final ForgeConfigSpec.IntValue hordeRetargetIntervalSeconds; public final ForgeConfigSpec.IntValue hordeRetargetRange;
        public final ForgeConfigSpec.IntValue hordeSpreadRadius; public final ForgeConfigSpec.IntValue hordeRegroupDistance;
        public final ForgeConfigSpec.BooleanValue hordeWarningEnabled;
        public final ForgeConfigSpec.DoubleValue hordeNightSizeMultiplier; public final ForgeConfigSpec.DoubleValue hordeNightChanceBonus;

        /**
         * Noise handles. Each noise source pairs a radius in blocks with an intensity, and the
         * pulsed sources also have a cooldown in ticks.
         */
        public final ForgeConfigSpec.BooleanValue noiseSystemEnabled; public final ForgeConfigSpec.IntValue maxQueuedNoises; public final ForgeConfigSpec.DoubleValue taczGunshotRadius;
        public final ForgeConfigSpec.DoubleValue taczGunshotIntensity; public final ForgeConfigSpec.DoubleValue taczSuppressedRadiusMultiplier; public final ForgeConfigSpec.DoubleValue taczSuppressedIntensityMultiplier; public final ForgeConfigSpec.BooleanValue logNoiseDebug;
        /**
         * Hotspot memory is in seconds; the hotspot count and merge distance are integers.
         */
        public final ForgeConfigSpec.IntValue noiseHotspotMemorySeconds; public final ForgeConfigSpec.IntValue maxNoiseHotspots; public final ForgeConfigSpec.IntValue hotspotMergeDistance;
        public final ForgeConfigSpec.BooleanValue movementNoiseEnabled; public final ForgeConfigSpec.IntValue sprintNoiseCooldownTicks; public final ForgeConfigSpec.DoubleValue sprintNoiseRadius; public final ForgeConfigSpec.DoubleValue sprintNoiseIntensity;
        public final ForgeConfigSpec.IntValue walkNoiseCooldownTicks; public final ForgeConfigSpec.DoubleValue walkNoiseRadius; public final ForgeConfigSpec.DoubleValue walkNoiseIntensity;
        public final ForgeConfigSpec.BooleanValue jumpNoiseEnabled; public final ForgeConfigSpec.DoubleValue jumpNoiseRadius; public final ForgeConfigSpec.DoubleValue jumpNoiseIntensity;
        public final ForgeConfigSpec.BooleanValue blockNoiseEnabled; public final ForgeConfigSpec.DoubleValue blockBreakNoiseMultiplier; public final ForgeConfigSpec.DoubleValue blockPlaceNoiseRadius; public final ForgeConfigSpec.DoubleValue blockPlaceNoiseIntensity;
        /**
         * Spreading, hysteresis and per-pass budgets for the noise system; the spread radius and
         * hotspot budget ranges both allow 0.
         */
        public final ForgeConfigSpec.IntValue noiseArrivalSpreadRadius; public final ForgeConfigSpec.DoubleValue noiseRetargetHysteresis; public final ForgeConfigSpec.IntValue noiseProcessBudget;
        public final ForgeConfigSpec.BooleanValue noiseCoalescingEnabled; public final ForgeConfigSpec.IntValue noiseHotspotBudgetPerPass;

        /**
         * Local threat handles. Threat amounts are doubles measured against maxLocalThreat; the
         * feedback interval is in seconds.
         */
        public final ForgeConfigSpec.BooleanValue localThreatEnabled; public final ForgeConfigSpec.DoubleValue maxLocalThreat; public final ForgeConfigSpec.DoubleValue threatDecayPerMinute;
        public final ForgeConfigSpec.DoubleValue threatSpawnChanceBonus; public final ForgeConfigSpec.IntValue threatGroupSizeBonus; public final ForgeConfigSpec.DoubleValue threatPerInfectedKill;
        public final ForgeConfigSpec.BooleanValue localThreatFeedbackEnabled; public final ForgeConfigSpec.DoubleValue localThreatFeedbackThreshold; public final ForgeConfigSpec.IntValue localThreatFeedbackIntervalSeconds;

        /**
         * Infection handles. Durations are whole seconds; chances and multipliers are doubles.
         */
        public final ForgeConfigSpec.BooleanValue enableInfection; public final ForgeConfigSpec.DoubleValue infectionChance; public final ForgeConfigSpec.IntValue infectionProgressionSeconds;
        public final ForgeConfigSpec.DoubleValue infectionProgressionSpeed; public final ForgeConfigSpec.IntValue infectionTerminalSeconds;
        public final ForgeConfigSpec.BooleanValue infectionIsFatal; public final ForgeConfigSpec.BooleanValue turnIntoInfectedOnDeath;
        public final ForgeConfigSpec.BooleanValue showInfectionStatusEffect; public final ForgeConfigSpec.BooleanValue infectionDebugFeedback;
        /**
         * Stage durations. In the file these are stored under keys that differ from the field
         * names; see the constructor.
         */
        public final ForgeConfigSpec.IntValue infectionStageOneSeconds; public final ForgeConfigSpec.IntValue infectionStageTwoSeconds;
        public final ForgeConfigSpec.DoubleValue scratchInfectionMultiplier; public final ForgeConfigSpec.DoubleValue biteInfectionMultiplier; public final ForgeConfigSpec.DoubleValue deepBiteInfectionMultiplier; public final ForgeConfigSpec.IntValue deepBiteHeadStartSeconds;
        public final ForgeConfigSpec.IntValue symptomPulseMinSeconds; public final ForgeConfigSpec.IntValue symptomPulseMaxSeconds; public final ForgeConfigSpec.DoubleValue stageThreeSymptomDamage;
        public final ForgeConfigSpec.DoubleValue formerSurvivorHealth; public final ForgeConfigSpec.DoubleValue formerSurvivorDamage; public final ForgeConfigSpec.DoubleValue formerSurvivorSpeed;

        /**
         * Wound handles: bleeding, clotting, medical items, bite classification, antiviral odds
         * and armor protection.
         */
        public final ForgeConfigSpec.BooleanValue enableBleeding; public final ForgeConfigSpec.DoubleValue bleedingChance; public final ForgeConfigSpec.IntValue bleedingDamageIntervalSeconds;
        public final ForgeConfigSpec.DoubleValue bleedingDamagePerSeverity; public final ForgeConfigSpec.BooleanValue naturalClottingEnabled;
        public final ForgeConfigSpec.IntValue clottingSecondsPerSeverity; public final ForgeConfigSpec.IntValue bandageSeverityReduction;
        public final ForgeConfigSpec.IntValue antisepticDurationSeconds; public final ForgeConfigSpec.DoubleValue antisepticInfectionChanceMultiplier; public final ForgeConfigSpec.IntValue antisepticDelaySeconds;
        public final ForgeConfigSpec.IntValue antibioticsDurationSeconds; public final ForgeConfigSpec.DoubleValue antibioticsProgressionMultiplier;
        public final ForgeConfigSpec.DoubleValue medkitHealAmount; public final ForgeConfigSpec.IntValue medkitInfectionDelaySeconds;
        public final ForgeConfigSpec.DoubleValue biteChance; public final ForgeConfigSpec.DoubleValue deepBiteChance; public final ForgeConfigSpec.BooleanValue biteFeedbackEnabled;
        public final ForgeConfigSpec.IntValue temporaryImmunitySeconds; public final ForgeConfigSpec.IntValue antisepticEarlyTreatmentWindowSeconds; public final ForgeConfigSpec.DoubleValue antisepticEarlyCureChance;
        /**
         * Per-stage antiviral success chances, each with its own independent 0.0–1.0 range.
         */
        public final ForgeConfigSpec.DoubleValue antiviralSuccessStageOne; public final ForgeConfigSpec.DoubleValue antiviralSuccessStageTwo; public final ForgeConfigSpec.DoubleValue antiviralSuccessStageThree; public final ForgeConfigSpec.IntValue antiviralFailureDelaySeconds;
        public final ForgeConfigSpec.BooleanValue armorWoundProtectionEnabled; public final ForgeConfigSpec.DoubleValue armorBiteProtectionPerPoint; public final ForgeConfigSpec.DoubleValue armorBleedProtectionPerPoint; public final ForgeConfigSpec.DoubleValue armorWoundProtectionCap; public final ForgeConfigSpec.DoubleValue bleedingSprintDamageMultiplier;

        /**
         * Order matters on the builder. Each push opens a nested section that lasts until the
         * matching pop, and comment() attaches only to the next define call. The ten sections here
         * are pushed and popped one after another, so each one sits at the top level. Every final
         * field must be assigned exactly once in this body, or the class will not compile.
         */
        Values(ForgeConfigSpec.Builder b) {
            // Opens the first section. Entries defined until the next pop get keys under
            // world_rules.
            b.push("world_rules");
            // A boolean entry with no range; its default is true.
            replaceVanillaZombies = b.comment("Impede Zombie, Husk, Drowned, Zombie Villager e Zombie Horse vanilla de entrarem no mundo. Infectados do mod não são afetados.").define("replaceVanillaZombies", true);
            // The default of 1.0 leaves the group size unchanged. Forge checks the loaded value
            // against the 0.1–10.0 bounds.
            infectedSpawnMultiplier = b.comment("Multiplicador global do tamanho de grupos normais criados pelo Director.").defineInRange("infectedSpawnMultiplier", 1.0D, 0.1D, 10.0D);
            // Unlike its neighbours, this entry accepts 0.0 as a minimum.
            specialSpawnFrequencyMultiplier = b.comment("Multiplica as chances de Runner, Screamer e Brute sem alterar seus limites locais.").defineInRange("specialSpawnFrequencyMultiplier", 1.0D, 0.0D, 10.0D);
            hordeSizeMultiplier = b.comment("Multiplica o tamanho final das hordas antes dos limites de população.").defineInRange("hordeSizeMultiplier", 1.0D, 0.1D, 10.0D);
            hordeFrequencyMultiplier = b.comment("Multiplica a frequência de hordas. 2.0 = aproximadamente duas vezes mais frequentes; 0.5 = metade.").defineInRange("hordeFrequencyMultiplier", 1.0D, 0.1D, 10.0D);
            // Health and damage share the same 0.25–5.0 range, so each can go from a quarter of
            // its base up to five times it.
            infectedHealthMultiplier = b.comment("Multiplicador global da vida base de todos os infectados do mod.").defineInRange("infectedHealthMultiplier", 1.0D, 0.25D, 5.0D);
            infectedDamageMultiplier = b.comment("Multiplicador global do dano corpo a corpo base dos infectados.").defineInRange("infectedDamageMultiplier", 1.0D, 0.25D, 5.0D);
            // This has the narrowest multiplier range in the section, at 0.5–2.0.
            infectedSpeedMultiplier = b.comment("Multiplicador global da velocidade base dos infectados. Valores extremos podem tornar pathfinding instável.").defineInRange("infectedSpeedMultiplier", 1.0D, 0.5D, 2.0D);
            // Closes world_rules. Without this pop, progression would nest as
            // world_rules.progression and every later key path would shift.
            b.pop();
            b.push("progression");
            // The defaults 4, 8 and 15 rise in order, but each start day is range-checked on its
            // own within 1–10000; the spec does not compare the three to each other.
            levelTwoStartDay = b.comment("Primeiro dia do nível 2 (runners raros).").defineInRange("levelTwoStartDay", 4, 1, 10000);
            levelThreeStartDay = b.comment("Primeiro dia do nível 3 (screamers e hordas médias).").defineInRange("levelThreeStartDay", 8, 1, 10000);
            levelFourStartDay = b.comment("Primeiro dia do nível 4 (pressão máxima normal).").defineInRange("levelFourStartDay", 15, 1, 10000);
            // A double from 0.05 to 100; at the default of 1.0 the time-based progression runs
            // unscaled.
            apocalypseProgressionSpeed = b.comment("Multiplicador da progressão baseada no tempo do mundo.").defineInRange("apocalypseProgressionSpeed", 1.0D, 0.05D, 100.0D);
            // With the default of 5 and a level-four start of day 15, the step applies to days
            // after 15. The minimum of 1 keeps the divisor implied by "days per step" away from
            // zero.
            highLevelDaysPerStep = b.comment("Após o nível 4, dias necessários para subir mais um nível até 10.").defineInRange("highLevelDaysPerStep", 5, 1, 1000);
            // Closes progression before the director section opens.
            b.pop();

            // Director section. The tick-based and second-based entries below live side by side in
            // it.
            b.push("director");
            // The default of 100 ticks is 5 seconds at 20 ticks per second; the range spans 1
            // second (20) to 60 seconds (1200).
            directorTickInterval = b.comment("Intervalo do diretor em ticks. Maior = menos CPU.").defineInRange("directorTickInterval", 100, 20, 1200);
            // Bounded to 1–32, so every pass allows at least one spawn.
            directorSpawnBudgetPerPass = b.comment("Máximo de infectados materializados por passagem do diretor.").defineInRange("directorSpawnBudgetPerPass", 4, 1, 32);
            maxInfectedPerPlayer = b.comment("Limite aproximado de infectados num raio local por jogador.").defineInRange("maxInfectedPerPlayer", 28, 1, 256);
            // The default of 160 is the server-wide ceiling, separate from the per-player default
            // of 28 above.
            maxGlobalInfected = b.comment("Teto absoluto de infectados customizados no servidor.").defineInRange("maxGlobalInfected", 160, 1, 2000);
            // Min and max are range-checked separately (1–64 and 1–128); the spec does not enforce
            // that spawnGroupMin is at most spawnGroupMax.
            spawnGroupMin = b.comment("Menor grupo criado pelo diretor normal.").defineInRange("spawnGroupMin", 2, 1, 64);
            spawnGroupMax = b.comment("Maior grupo criado pelo diretor normal.").defineInRange("spawnGroupMax", 6, 1, 128);
            // The defaults are 40 and 80 blocks. The minimum's floor is 24 and the maximum's floor
            // is 32; the two entries are not compared to each other.
            spawnDistanceMin = b.comment("Distância horizontal mínima de spawn do jogador.").defineInRange("spawnDistanceMin", 40, 24, 256);
            spawnDistanceMax = b.comment("Distância horizontal máxima de spawn do jogador.").defineInRange("spawnDistanceMax", 80, 32, 512);
            maxSpawnBlockLight = b.comment("Luz de bloco máxima aceita pelo diretor.").defineInRange("maxSpawnBlockLight", 7, 0, 15);
            // A boolean that defaults to false, so door breaking starts switched off.
            zombieBlockBreaking = b.comment("Permite a quebra vanilla de portas pelos infectados quando a dificuldade permitir.").define("zombieBlockBreaking", false);
            // The default of 160 blocks, with a floor of 64, keeps cleanup well beyond the default
            // 80-block maximum spawn distance.
            directorDespawnDistance = b.comment("Infectados comuns muito antigos e além desta distância podem ser removidos para controlar TPS.").defineInRange("directorDespawnDistance", 160, 64, 512);
            // The default of 240 seconds is 4 minutes; the range runs from 30 seconds to 7200
            // seconds (2 hours).
            directorDespawnAgeSeconds = b.comment("Idade mínima do infectado antes da limpeza por distância. Hordas e ex-jogadores são preservados.").defineInRange("directorDespawnAgeSeconds", 240, 30, 7200);
            // The range includes 0, which allows no pause at all between normal groups against one
            // player.
            directorPlayerPressureCooldownSeconds = b.comment("Respiro mínimo após o diretor agendar um grupo normal contra o mesmo jogador.").defineInRange("directorPlayerPressureCooldownSeconds", 18, 0, 300);
            // 0–300 seconds; the default gives 30 seconds after joining or respawning.
            directorJoinGraceSeconds = b.comment("Tempo de graça ao entrar/renascer antes de o Director escolher o jogador para nova pressão normal.").defineInRange("directorJoinGraceSeconds", 30, 0, 300);
            // Capped at 1.0, so this multiplier can only lower pressure or leave it unchanged; the
            // default of 0.55 nearly halves it.
            directorLowHealthPressureMultiplier = b.comment("Multiplicador de pressão para jogadores abaixo de 35% de vida. Menor que 1 dá chance de recuperação.").defineInRange("directorLowHealthPressureMultiplier", 0.55D, 0.05D, 1.0D);
            // Closes director.
            b.pop();

            // Infected AI section. It covers targeting, search, shared aggro, per-type tactics and
            // pathfinding budgets.
            b.push("infected_ai");
            // Memory defaults to 18 seconds, longer than the 4-second lose-sight default, so the
            // remembered position outlasts the loss of sight.
            targetMemorySeconds = b.comment("Tempo que um infectado lembra a última posição do alvo após perder contato.").defineInRange("targetMemorySeconds", 18, 2, 180);
            targetLoseSightSeconds = b.comment("Tempo sem linha de visão antes de largar o alvo vivo e começar busca pela última posição conhecida.").defineInRange("targetLoseSightSeconds", 4, 1, 30);
            // The default of 4 ticks is 0.2 seconds between extra line-of-sight checks; the
            // maximum of 20 ticks is 1 second.
            targetSenseIntervalTicks = b.comment("Intervalo das checagens extras de linha de visão do mod. São escalonadas por entidade; maior reduz raycasts em hordas grandes.").defineInRange("targetSenseIntervalTicks", 4, 1, 20);
            searchRadius = b.comment("Raio dos pontos de busca ao redor da última posição conhecida.").defineInRange("searchRadius", 8, 2, 32);
            // 1–12 waypoints per search, with a default of 4.
            searchWaypoints = b.comment("Quantidade de pontos investigados antes de abandonar a busca.").defineInRange("searchWaypoints", 4, 1, 12);
            // The default of 32 ticks is 1.6 seconds between search repaths.
            searchRepathTicks = b.comment("Intervalo base entre recálculos de rota durante a busca pela última posição conhecida.").defineInRange("searchRepathTicks", 32, 10, 120);
            sharedAggroEnabled = b.comment("Permite que um infectado alerte vizinhos quando adquire um alvo.").define("sharedAggroEnabled", true);
            // A double radius in blocks, 4–64, with a default of 18.
            sharedAggroRadius = b.comment("Raio do alerta compartilhado de agressividade.").defineInRange("sharedAggroRadius", 18.0D, 4.0D, 64.0D);
            sharedAggroCooldownSeconds = b.comment("Cooldown do compartilhamento para impedir correntes infinitas de alerta.").defineInRange("sharedAggroCooldownSeconds", 6, 1, 60);
            // Bounds how many neighbours a single acquisition alerts; the minimum of 1 means at
            // least one can be alerted.
            sharedAggroMaxRecipients = b.comment("Máximo de infectados avisados por aquisição de alvo.").defineInRange("sharedAggroMaxRecipients", 6, 1, 32);
            sharedAggroSectorSize = b.comment("Tamanho do setor usado para agrupar broadcasts de aggro equivalentes em hordas grandes.").defineInRange("sharedAggroSectorSize", 16, 4, 64);
            // The default of 8 ticks is 0.4 seconds. The range includes 0.
            sharedAggroSectorCooldownTicks = b.comment("Janela curta em que apenas um infectado por setor/mesmo alvo faz o scan de shared aggro. 0 desativa o agrupamento.").defineInRange("sharedAggroSectorCooldownTicks", 8, 0, 40);
            runnerFlankingEnabled = b.comment("Permite aproximações laterais curtas dos Runners.").define("runnerFlankingEnabled", true);
            runnerFlankCooldownSeconds = b.comment("Intervalo mínimo entre tentativas de flanco do Runner.").defineInRange("runnerFlankCooldownSeconds", 5, 1, 60);
            // Lateral offset in blocks, 2–16.
            runnerFlankDistance = b.comment("Deslocamento lateral usado pelo Runner ao flanquear.").defineInRange("runnerFlankDistance", 5.5D, 2.0D, 16.0D);
            // 5–24 blocks, with a default of 11.
            screamerPreferredDistance = b.comment("Distância que o Screamer tenta manter quando o jogador chega perto.").defineInRange("screamerPreferredDistance", 11.0D, 5.0D, 24.0D);
            bruteRushEnabled = b.comment("Permite investidas diretas e curtas do Brute.").define("bruteRushEnabled", true);
            // The minimum of 2 seconds keeps a gap between rushes even at the lowest setting.
            bruteRushCooldownSeconds = b.comment("Cooldown entre investidas do Brute.").defineInRange("bruteRushCooldownSeconds", 10, 2, 120);
            // The default of 30 ticks is 1.5 seconds; the horde repath default below is 42 ticks,
            // or 2.1 seconds.
            investigationRepathTicks = b.comment("Intervalo base entre recálculos de rota ao investigar ruídos. Maior reduz custo de CPU.").defineInRange("investigationRepathTicks", 30, 10, 100);
            hordeRepathTicks = b.comment("Intervalo base entre recálculos de rota de membros de horda. O valor é escalonado por entidade para evitar picos.").defineInRange("hordeRepathTicks", 42, 12, 120);
            // The range 0–5 includes 0, which allows no fallback attempts.
            pathFallbackAttempts = b.comment("Tentativas laterais/verticais quando o destino direto não gera caminho, ajudando em portas, corredores e escadas.").defineInRange("pathFallbackAttempts", 2, 0, 5);
            // The range 0–96 includes 0, which its comment says disables the budget.
            customPathRequestsPerTick = b.comment("Orçamento por dimensão/tick para novos caminhos de investigação, busca e migração. Combate direto não usa este limite; 0 desativa o orçamento.").defineInRange("customPathRequestsPerTick", 12, 0, 96);
            pathLodEnabled = b.comment("Reduz a frequência de repath de infectados sem alvo direto quando estão longe de jogadores, preservando combate próximo.").define("pathLodEnabled", true);
            // Defaults are 56 blocks for far and 96 for very far. The ranges overlap (far up to
            // 256, very far down to 32), so the spec alone does not keep far below very far.
            pathLodFarDistance = b.comment("A partir desta distância do jogador mais próximo, repaths de investigação/migração/busca usam o multiplicador distante.").defineInRange("pathLodFarDistance", 56, 24, 256);
            pathLodVeryFarDistance = b.comment("A partir desta distância, usa o multiplicador muito distante.").defineInRange("pathLodVeryFarDistance", 96, 32, 384);
            // Whole-number factors. Applied to the 30-tick investigation interval, the defaults 2
            // and 3 would give 60 ticks (3 s) when far and 90 ticks (4.5 s) when very far.
            pathLodFarMultiplier = b.comment("Multiplicador do intervalo de repath para infectados distantes sem alvo de combate.").defineInRange("pathLodFarMultiplier", 2, 1, 6);
            pathLodVeryFarMultiplier = b.comment("Multiplicador do intervalo de repath para infectados muito distantes sem alvo de combate.").defineInRange("pathLodVeryFarMultiplier", 3, 1, 8);
            // Closes infected_ai.
            b.pop();

            b.push("infected_types");
            // enableRunners is defined without comment(), so it gets no comment in the file; the
            // comment() call on this line attaches to runnerSpawnChance only.
            enableRunners = b.define("enableRunners", true); runnerSpawnChance = b.comment("Chance base, multiplicada pela progressão.").defineInRange("runnerSpawnChance", 0.12D, 0.0D, 1.0D);
            // Neither screamer entry is preceded by comment(), so both are written without one.
            enableScreamers = b.define("enableScreamers", true); screamerSpawnChance = b.defineInRange("screamerSpawnChance", 0.05D, 0.0D, 1.0D);
            // Three definitions on one line. bruteMinimumDay defaults to 15, the same day as the
            // levelFourStartDay default.
            enableBrutes = b.define("enableBrutes", true); bruteSpawnChance = b.defineInRange("bruteSpawnChance", 0.025D, 0.0D, 1.0D); bruteMinimumDay = b.defineInRange("bruteMinimumDay", 15, 1, 10000);
            // The default of 45 seconds; the range spans 5 seconds to 3600 seconds (1 hour).
            screamerCooldownSeconds = b.comment("Cooldown individual do grito.").defineInRange("screamerCooldownSeconds", 45, 5, 3600);
            // The range includes 0, which allows no reinforcements per request.
            screamerReinforcementLimit = b.comment("Máximo por pedido; nunca cria outros screamers.").defineInRange("screamerReinforcementLimit", 4, 0, 32);
            // Counted per player, unlike the per-screamer cooldown above; the range allows 0.
            screamerReinforcementGlobalCooldownSeconds = b.comment("Cooldown por jogador entre pedidos de reforço de Screamers, evitando correntes de gritos.").defineInRange("screamerReinforcementGlobalCooldownSeconds", 28, 0, 600);
            // With the minimum of 0.0, any damage meets the threshold.
            screamerInterruptDamage = b.comment("Dano acumulado necessário durante o wind-up para interromper o grito.").defineInRange("screamerInterruptDamage", 6.0D, 0.0D, 100.0D);
            // The floor of 1.0 means this multiplier never reduces the damage the Brute takes.
            bruteStaggerDamageMultiplier = b.comment("Multiplicador de dano recebido pelo Brute durante stagger após errar uma investida.").defineInRange("bruteStaggerDamageMultiplier", 1.45D, 1.0D, 4.0D);
            // The roughly 72-block radius named in these comments is not an entry in this config.
            maxLocalRunners = b.comment("Teto suave de Runners em ~72 blocos ao escolher novos spawns do Director.").defineInRange("maxLocalRunners", 8, 0, 64);
            maxLocalScreamers = b.comment("Teto suave de Screamers em ~72 blocos para evitar cadeias injustas.").defineInRange("maxLocalScreamers", 2, 0, 16);
            maxLocalBrutes = b.comment("Teto suave de Brutes em ~72 blocos ao escolher novos spawns.").defineInRange("maxLocalBrutes", 2, 0, 16);
            // Closes infected_types.
            b.pop();

            // Horde section.
            b.push("hordes");
            // hordeMinSize (1–256, default 8) and hordeMaxSize (1–512, default 20) are
            // range-checked separately, not against each other.
            enableHordes = b.define("enableHordes", true); hordeMinSize = b.defineInRange("hordeMinSize", 8, 1, 256); hordeMaxSize = b.defineInRange("hordeMaxSize", 20, 1, 512);
            // The default of 35 minutes; the maximum of 1440 minutes is 24 hours.
            hordeIntervalMinutes = b.comment("Intervalo mínimo entre janelas de horda.").defineInRange("hordeIntervalMinutes", 35, 1, 1440);
            // Two entries on one line. Combined with the additive night bonus defined below, the
            // defaults give 0.55 + 0.10 = 0.65 for a window at night. Each value is capped at 1.0
            // on its own, so their sum can exceed 1.0.
            hordeChance = b.comment("Chance avaliada em cada janela.").defineInRange("hordeChance", 0.55D, 0.0D, 1.0D); hordeSpawnDistance = b.defineInRange("hordeSpawnDistance", 88, 32, 512);
            // Additive per day: at the default 0.35, the growth after day 1 reaches 0.35 × 3 =
            // 1.05 by day 4.
            hordeDailyGrowth = b.comment("Crescimento aditivo por dia depois do primeiro.").defineInRange("hordeDailyGrowth", 0.35D, 0.0D, 20.0D);
            hordeRetargetIntervalSeconds = b.comment("Intervalo entre atualizações do último ponto conhecido do jogador pela horda.").defineInRange("hordeRetargetIntervalSeconds", 8, 2, 120);
            // A distance in blocks, 32–512, with a default of 144.
            hordeRetargetRange = b.comment("Distância máxima do alvo anterior em que a horda pode atualizar o último ponto conhecido.").defineInRange("hordeRetargetRange", 144, 32, 512);
            // The range allows 0, which would give no spread around the destination.
            hordeSpreadRadius = b.comment("Espalhamento dos membros ao redor do destino da horda para evitar empilhamento.").defineInRange("hordeSpreadRadius", 8, 0, 24);
            // Distance in blocks from the leader, 8–64.
            hordeRegroupDistance = b.comment("Distância do líder acima da qual um membro prioriza reagrupamento.").defineInRange("hordeRegroupDistance", 24, 8, 64);
            hordeWarningEnabled = b.comment("Exibe um aviso atmosférico discreto quando uma horda é agendada contra o jogador.").define("hordeWarningEnabled", true);
            // At the default of 1.18, a horde sized at the default maximum of 20 would be 23.6
            // before rounding.
            hordeNightSizeMultiplier = b.comment("Multiplica o tamanho desejado de hordas iniciadas durante a noite.").defineInRange("hordeNightSizeMultiplier", 1.18D, 0.5D, 3.0D);
            hordeNightChanceBonus = b.comment("Bônus aditivo de chance para uma janela de horda que acontece à noite.").defineInRange("hordeNightChanceBonus", 0.10D, 0.0D, 1.0D);
            // Closes hordes.
            b.pop();

            // Noise section.
            b.push("noise");
            // Two entries on one line. The queue bound runs from 4 to 1024, with a default of 64.
            noiseSystemEnabled = b.define("noiseSystemEnabled", true); maxQueuedNoises = b.comment("Fila limitada evita tempestades de eventos.").defineInRange("maxQueuedNoises", 64, 4, 1024);
            // Gunshot intensity may go up to 4.0, while movement and block intensities below are
            // capped at 1.0.
            taczGunshotRadius = b.comment("Raio base de audição de um disparo do TaCZ.").defineInRange("taczGunshotRadius", 96.0D, 8.0D, 256.0D);
            taczGunshotIntensity = b.comment("Intensidade base de um disparo do TaCZ.").defineInRange("taczGunshotIntensity", 1.0D, 0.05D, 4.0D);
            // At the defaults, a suppressed shot's radius is 96 × 0.18 = 17.28 blocks and its
            // intensity is 1.0 × 0.30 = 0.30.
            taczSuppressedRadiusMultiplier = b.comment("Multiplicador do raio quando o TaCZ informa que a arma está silenciada.").defineInRange("taczSuppressedRadiusMultiplier", 0.18D, 0.01D, 1.0D);
            taczSuppressedIntensityMultiplier = b.comment("Multiplicador da intensidade de tiros silenciados.").defineInRange("taczSuppressedIntensityMultiplier", 0.30D, 0.01D, 1.0D);
            logNoiseDebug = b.comment("Registra NoiseEvents processados no console.").define("logNoiseDebug", false);
            // The default of 28 seconds; the range is 2–180 seconds.
            noiseHotspotMemorySeconds = b.comment("Por quanto tempo uma sequência de ruídos deixa um ponto de interesse auditivo.").defineInRange("noiseHotspotMemorySeconds", 28, 2, 180);
            maxNoiseHotspots = b.comment("Máximo de hotspots auditivos mantidos por dimensão.").defineInRange("maxNoiseHotspots", 8, 1, 32);
            // A distance in blocks, 2–48, with a default of 12.
            hotspotMergeDistance = b.comment("Ruídos dentro desta distância alimentam o mesmo hotspot.").defineInRange("hotspotMergeDistance", 12, 2, 48);
            movementNoiseEnabled = b.comment("Correr gera ruído leve que infectados próximos podem investigar.").define("movementNoiseEnabled", true);
            // The default of 16 ticks is 0.8 seconds between sprint pulses; the walk pulse below
            // defaults to 24 ticks, or 1.2 seconds.
            sprintNoiseCooldownTicks = b.comment("Intervalo entre pulsos de ruído de corrida.").defineInRange("sprintNoiseCooldownTicks", 16, 4, 100);
            // Default radius and intensity pairs are: sprint 20 / 0.55, jump 12 / 0.34, block
            // placement 10 / 0.28 and walk 8 / 0.22.
            sprintNoiseRadius = b.comment("Raio base do ruído de sprint do jogador.").defineInRange("sprintNoiseRadius", 20.0D, 2.0D, 48.0D);
            sprintNoiseIntensity = b.comment("Intensidade do ruído de sprint; propositalmente muito menor que tiro.").defineInRange("sprintNoiseIntensity", 0.55D, 0.01D, 1.0D);
            walkNoiseCooldownTicks = b.comment("Intervalo entre pulsos de passos normais.").defineInRange("walkNoiseCooldownTicks", 24, 6, 120);
            walkNoiseRadius = b.comment("Raio de passos normais. Agachar continua silencioso.").defineInRange("walkNoiseRadius", 8.0D, 1.0D, 32.0D);
            walkNoiseIntensity = b.comment("Intensidade de passos normais; deve permanecer bem abaixo de corrida e tiros.").defineInRange("walkNoiseIntensity", 0.22D, 0.01D, 1.0D);
            jumpNoiseEnabled = b.comment("Pular gera um pulso curto de ruído.").define("jumpNoiseEnabled", true);
            jumpNoiseRadius = b.comment("Raio base do ruído de pulo.").defineInRange("jumpNoiseRadius", 12.0D, 2.0D, 48.0D);
            jumpNoiseIntensity = b.comment("Intensidade do ruído de pulo.").defineInRange("jumpNoiseIntensity", 0.34D, 0.01D, 1.0D);
            blockNoiseEnabled = b.comment("Quebrar e colocar blocos gera ruído.").define("blockNoiseEnabled", true);
            // The range starts at 0.0, so block-break noise can be scaled down to nothing.
            blockBreakNoiseMultiplier = b.comment("Multiplicador global do ruído calculado ao quebrar blocos.").defineInRange("blockBreakNoiseMultiplier", 1.0D, 0.0D, 4.0D);
            blockPlaceNoiseRadius = b.comment("Raio base ao colocar um bloco.").defineInRange("blockPlaceNoiseRadius", 10.0D, 1.0D, 48.0D);
            blockPlaceNoiseIntensity = b.comment("Intensidade base ao colocar um bloco.").defineInRange("blockPlaceNoiseIntensity", 0.28D, 0.01D, 1.0D);
            // The range includes 0, which stacks every arrival point on the source itself.
            noiseArrivalSpreadRadius = b.comment("Espalhamento máximo dos pontos de chegada ao redor de uma fonte sonora, evitando fila indiana.").defineInRange("noiseArrivalSpreadRadius", 7, 0, 20);
            // The floor of 1.0 means a replacing noise must be at least as attractive as the
            // current one.
            noiseRetargetHysteresis = b.comment("Quanto um novo ruído precisa ser mais atraente para substituir a investigação atual. 1.10 = 10% mais forte.").defineInRange("noiseRetargetHysteresis", 1.10D, 1.0D, 2.0D);
            // Between 1 and 16 new events per pass, so at least one is always handled.
            noiseProcessBudget = b.comment("Máximo de eventos novos processados por passagem do sistema de ruído.").defineInRange("noiseProcessBudget", 4, 1, 16);
            noiseCoalescingEnabled = b.comment("Agrupa passos, rajadas e eventos equivalentes muito próximos antes de procurar infectados, reduzindo scans repetidos.").define("noiseCoalescingEnabled", true);
            // The range starts at 0, so a pass may evaluate no hotspots.
            noiseHotspotBudgetPerPass = b.comment("Máximo de hotspots acústicos persistentes avaliados por passagem. Em população muito alta o sistema reduz automaticamente em um.").defineInRange("noiseHotspotBudgetPerPass", 2, 0, 6);
            // Closes noise.
            b.pop();

            // Local threat section.
            b.push("local_threat");
            localThreatEnabled = b.comment("Ruídos e combate deixam uma região temporariamente mais perigosa.").define("localThreatEnabled", true);
            // The default cap is 100. Bonuses and feedback thresholds in this section are read
            // against it.
            maxLocalThreat = b.comment("Teto de ameaça usado para normalizar pressão do diretor.").defineInRange("maxLocalThreat", 100.0D, 1.0D, 1000.0D);
            // At the defaults, a chunk at the 100 cap would take about 100 / 7.5 ≈ 13.3 minutes to
            // drain to zero if nothing added threat.
            threatDecayPerMinute = b.comment("Quantidade de ameaça que cada chunk perde por minuto.").defineInRange("threatDecayPerMinute", 7.5D, 0.1D, 100.0D);
            threatSpawnChanceBonus = b.comment("Bônus máximo multiplicativo na chance de spawn quando a ameaça local está cheia. 0.8 = +80%.").defineInRange("threatSpawnChanceBonus", 0.8D, 0.0D, 5.0D);
            // A whole number of extra infected, 0–32.
            threatGroupSizeBonus = b.comment("Bônus máximo de infectados em grupos normais quando a ameaça local está cheia.").defineInRange("threatGroupSizeBonus", 4, 0, 32);
            // With the default 1.25 per kill, reaching the 55 feedback threshold from kills alone
            // takes 44 kills.
            threatPerInfectedKill = b.comment("Ameaça adicionada quando um jogador mata um infectado nas proximidades.").defineInRange("threatPerInfectedKill", 1.25D, 0.0D, 25.0D);
            localThreatFeedbackEnabled = b.comment("Mostra feedback discreto quando a atividade local está atraindo pressão significativa.").define("localThreatFeedbackEnabled", true);
            // The range goes up to 1000, above the default cap of 100, so a threshold above the
            // configured cap is accepted.
            localThreatFeedbackThreshold = b.comment("Ameaça mínima para exibir o aviso de região perigosa.").defineInRange("localThreatFeedbackThreshold", 55.0D, 0.0D, 1000.0D);
            // 3–300 seconds between notices.
            localThreatFeedbackIntervalSeconds = b.comment("Intervalo mínimo entre avisos de ameaça local no action bar.").defineInRange("localThreatFeedbackIntervalSeconds", 15, 3, 300);
            // Closes local_threat.
            b.pop();

            // Infection section. Durations here are whole seconds.
            b.push("infection");
            // Two entries on one line. If the wound multipliers below scale this chance, the
            // defaults give 0.08 × 0.55 = 0.044 for a scratch, 0.08 × 2.75 = 0.22 for a bite and
            // 0.08 × 4.25 = 0.34 for a deep bite.
            enableInfection = b.define("enableInfection", true); infectionChance = b.comment("Chance por ataque confirmado de infectado.").defineInRange("infectionChance", 0.08D, 0.0D, 1.0D);
            // 900 seconds is 15 minutes; the upper bound of 86400 seconds is one day.
            infectionProgressionSeconds = b.comment("Tempo base entre estágios.").defineInRange("infectionProgressionSeconds", 900, 30, 86400); infectionProgressionSpeed = b.comment("Multiplicador da velocidade da infecção.").defineInRange("infectionProgressionSpeed", 1.0D, 0.05D, 20.0D);
            // 600 seconds is 10 minutes.
            infectionTerminalSeconds = b.comment("Tempo no STAGE_3 antes da infecção se tornar fatal.").defineInRange("infectionTerminalSeconds", 600, 10, 86400);
            // Two boolean entries on one line, both defaulting to true.
            infectionIsFatal = b.comment("Se true, STAGE_3 termina em morte.").define("infectionIsFatal", true); turnIntoInfectedOnDeath = b.comment("Se true, morte terminal cria um infectado persistente no local.").define("turnIntoInfectedOnDeath", true);
            showInfectionStatusEffect = b.comment("Mostra efeito Infecção no HUD/inventário.").define("showInfectionStatusEffect", true); infectionDebugFeedback = b.comment("Mostra cada rolagem natural de infecção no action bar.").define("infectionDebugFeedback", false);
            // The file key is "stage1DurationSeconds", not the field name. Renaming the field
            // leaves the file unchanged, but changing this string makes the spec read a different
            // entry from existing files.
            infectionStageOneSeconds = b.comment("Duração base do STAGE_1 antes de avançar.").defineInRange("stage1DurationSeconds", 900, 30, 86400);
            // Stored under "stage2DurationSeconds". The default of 720 seconds (12 minutes) is
            // shorter than the 900-second first stage.
            infectionStageTwoSeconds = b.comment("Duração base do STAGE_2 antes de avançar.").defineInRange("stage2DurationSeconds", 720, 30, 86400);
            scratchInfectionMultiplier = b.comment("Multiplicador de infecção para arranhões.").defineInRange("scratchInfectionMultiplier", 0.55D, 0.0D, 8.0D);
            biteInfectionMultiplier = b.comment("Multiplicador de infecção para mordidas confirmadas.").defineInRange("biteInfectionMultiplier", 2.75D, 0.0D, 12.0D);
            // The upper bounds rise with severity: 8.0 for scratches, 12.0 for bites and 16.0 for
            // deep bites.
            deepBiteInfectionMultiplier = b.comment("Multiplicador de infecção para mordidas profundas.").defineInRange("deepBiteInfectionMultiplier", 4.25D, 0.0D, 16.0D);
            // The default of 120 seconds; the range allows 0 for no head start.
            deepBiteHeadStartSeconds = b.comment("Segundos de progresso inicial concedidos a uma mordida profunda.").defineInRange("deepBiteHeadStartSeconds", 120, 0, 3600);
            // Min (5–600, default 35) and max (5–1200, default 70) are range-checked separately,
            // not against each other.
            symptomPulseMinSeconds = b.comment("Intervalo mínimo entre crises/sintomas periódicos.").defineInRange("symptomPulseMinSeconds", 35, 5, 600);
            symptomPulseMaxSeconds = b.comment("Intervalo máximo entre crises/sintomas periódicos.").defineInRange("symptomPulseMaxSeconds", 70, 5, 1200);
            // 0.0–10.0; at 0.0 these symptoms deal no damage.
            stageThreeSymptomDamage = b.comment("Dano leve causado por algumas crises no estágio terminal.").defineInRange("stageThreeSymptomDamage", 0.5D, 0.0D, 10.0D);
            // Health is in Minecraft health points, so the default of 34.0 is 17 hearts.
            formerSurvivorHealth = b.comment("Vida do Ex-Survivor criado após morte terminal.").defineInRange("formerSurvivorHealth", 34.0D, 1.0D, 200.0D);
            formerSurvivorDamage = b.comment("Dano de ataque do Ex-Survivor.").defineInRange("formerSurvivorDamage", 5.5D, 0.0D, 50.0D);
            // A double within 0.05–1.0, with a default of 0.215.
            formerSurvivorSpeed = b.comment("Velocidade de movimento do Ex-Survivor.").defineInRange("formerSurvivorSpeed", 0.215D, 0.05D, 1.0D);
            // Closes infection.
            b.pop();

            // Wounds section.
            b.push("wounds");
            // Two entries on one line; the bleeding chance defaults to 0.22.
            enableBleeding = b.comment("Permite sangramento causado por ataques de infectados.").define("enableBleeding", true); bleedingChance = b.comment("Chance base de um golpe iniciar sangramento.").defineInRange("bleedingChance", 0.22D, 0.0D, 1.0D);
            bleedingDamageIntervalSeconds = b.comment("Intervalo entre pulsos de dano de sangramento.").defineInRange("bleedingDamageIntervalSeconds", 5, 1, 120);
            // At the defaults, severity 3 deals 0.25 × 3 = 0.75 per pulse every 5 seconds, which
            // becomes 0.75 × 1.20 = 0.9 with the sprint multiplier defined at the end of this
            // section.
            bleedingDamagePerSeverity = b.comment("Dano por pulso multiplicado pela severidade 1-3.").defineInRange("bleedingDamagePerSeverity", 0.25D, 0.05D, 5.0D); naturalClottingEnabled = b.comment("Permite sangramentos diminuírem lentamente sem item médico.").define("naturalClottingEnabled", true);
            // The bandage range of 1–3 matches the severity scale of 1–3; the default of 2 takes
            // severity 3 down to 1. Clotting defaults to 180 seconds per level.
            clottingSecondsPerSeverity = b.comment("Tempo base para o sangramento perder um nível naturalmente.").defineInRange("clottingSecondsPerSeverity", 180, 30, 3600); bandageSeverityReduction = b.comment("Quantos níveis de sangramento uma bandagem remove.").defineInRange("bandageSeverityReduction", 2, 1, 3);
            // At the defaults, infectionChance 0.08 × 0.45 = 0.036 while antiseptic is active.
            antisepticDurationSeconds = b.comment("Tempo em que o antisséptico reduz novas infecções.").defineInRange("antisepticDurationSeconds", 600, 30, 7200); antisepticInfectionChanceMultiplier = b.comment("Multiplicador da chance de infecção sob antisséptico.").defineInRange("antisepticInfectionChanceMultiplier", 0.45D, 0.0D, 1.0D);
            antisepticDelaySeconds = b.comment("Atraso imediato aplicado ao progresso da infecção.").defineInRange("antisepticDelaySeconds", 180, 0, 3600); antibioticsDurationSeconds = b.comment("Duração do efeito dos antibióticos.").defineInRange("antibioticsDurationSeconds", 600, 30, 7200);
            // Two entries on one line. The default medkit heal of 8.0 health is four hearts.
            antibioticsProgressionMultiplier = b.comment("Multiplicador da velocidade da infecção com antibióticos.").defineInRange("antibioticsProgressionMultiplier", 0.45D, 0.05D, 1.0D); medkitHealAmount = b.comment("Vida restaurada pelo medkit.").defineInRange("medkitHealAmount", 8.0D, 0.0D, 40.0D);
            // 0–3600 seconds, with a default of 120.
            medkitInfectionDelaySeconds = b.comment("Atraso curto na infecção ao usar medkit.").defineInRange("medkitInfectionDelaySeconds", 120, 0, 3600);

            // At the defaults, a hit becomes a deep bite with about 0.18 × 0.14 ≈ 0.025
            // probability before the damage-based increase.
            biteChance = b.comment("Chance base de um golpe de infectado ser classificado como mordida.").defineInRange("biteChance", 0.18D, 0.0D, 1.0D);
            deepBiteChance = b.comment("Chance de uma mordida virar mordida profunda; dano alto aumenta esta chance.").defineInRange("deepBiteChance", 0.14D, 0.0D, 1.0D);
            biteFeedbackEnabled = b.comment("Mostra feedback claro quando o jogador sofre mordida/arranhão relevante.").define("biteFeedbackEnabled", true);
            // The default of 90 seconds; 0 allows no immunity window.
            temporaryImmunitySeconds = b.comment("Imunidade curta após cura precoce/antiviral bem-sucedido.").defineInRange("temporaryImmunitySeconds", 90, 0, 3600);
            // The window defaults to 120 seconds after the infection begins.
            antisepticEarlyTreatmentWindowSeconds = b.comment("Janela após o início da infecção em que antisséptico pode curar STAGE_1.").defineInRange("antisepticEarlyTreatmentWindowSeconds", 120, 0, 3600);
            antisepticEarlyCureChance = b.comment("Chance do antisséptico eliminar STAGE_1 quando usado muito cedo.").defineInRange("antisepticEarlyCureChance", 0.30D, 0.0D, 1.0D);
            // The defaults fall by stage (0.90, 0.65, 0.35), but each is range-checked
            // independently, so the spec does not keep them in order.
            antiviralSuccessStageOne = b.comment("Chance do antiviral regredir STAGE_1.").defineInRange("antiviralSuccessStageOne", 0.90D, 0.0D, 1.0D);
            antiviralSuccessStageTwo = b.comment("Chance do antiviral regredir STAGE_2.").defineInRange("antiviralSuccessStageTwo", 0.65D, 0.0D, 1.0D);
            antiviralSuccessStageThree = b.comment("Chance do antiviral regredir STAGE_3.").defineInRange("antiviralSuccessStageThree", 0.35D, 0.0D, 1.0D);
            // The default of 90 seconds; 0 means no delay on failure.
            antiviralFailureDelaySeconds = b.comment("Mesmo falhando, o antiviral atrasa um pouco a progressão.").defineInRange("antiviralFailureDelaySeconds", 90, 0, 3600);
            armorWoundProtectionEnabled = b.comment("Armadura reduz a chance de mordidas e sangramento sem anular o dano normal.").define("armorWoundProtectionEnabled", true);
            // Per point of armor, within 0.0–0.10. At the maximum of 0.10, 20 points would give
            // 2.0, well above the cap defined below.
            armorBiteProtectionPerPoint = b.comment("Proteção contra mordida por ponto de armadura (20 pontos com 0.025 = 50%).").defineInRange("armorBiteProtectionPerPoint", 0.025D, 0.0D, 0.10D);
            // At the default of 0.020, 20 armor points give 0.40, below the 0.60 cap.
            armorBleedProtectionPerPoint = b.comment("Proteção contra sangramento por ponto de armadura.").defineInRange("armorBleedProtectionPerPoint", 0.020D, 0.0D, 0.10D);
            // The cap's upper bound is 0.95, so the configured range never allows full protection.
            armorWoundProtectionCap = b.comment("Teto da redução de chance de ferimentos fornecida pela armadura.").defineInRange("armorWoundProtectionCap", 0.60D, 0.0D, 0.95D);
            // The floor of 1.0 means sprinting never lowers bleeding damage.
            bleedingSprintDamageMultiplier = b.comment("Multiplicador do dano de sangramento enquanto o jogador está correndo com severidade 2+.").defineInRange("bleedingSprintDamageMultiplier", 1.20D, 1.0D, 3.0D);
            // Closes wounds, the last section, so the builder is back at its root.
            b.pop();
        }
    }
}
