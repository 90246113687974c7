/*
 * Declares the configuration entries for infected behaviour and infected variants on a Forge
 * config spec builder and keeps the handle of each entry in a public final field. The constructor
 * first lets the WorldConfigValues superclass register its entries, then opens the "infected_ai"
 * section for targeting, search, shared aggro, per-variant tactics, combat spacing and path/AI
 * throttling. It closes that section and fills "infected_types" with enable flags, spawn chances,
 * minimum days, local caps and armour reduction values. Other code reads the current value from
 * these handles, so the builder calls must be complete before any of them is read.
 */
package com.obvalor.zombieapocalypse.config;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Every field below is a live handle into the built spec rather than a cached number, and is
 * assigned exactly once in the constructor; adding a field means adding its define call inside the
 * matching push/pop section.
 */
public class InfectedConfigValues extends WorldConfigValues {
    public final ForgeConfigSpec.IntValue targetMemorySeconds;
    public final ForgeConfigSpec.IntValue targetLoseSightSeconds;
    /**
     * A double in blocks, bounded to 4–32, unlike the neighbouring second and tick counts which
     * are integers.
     */
    public final ForgeConfigSpec.DoubleValue pursuitReacquireRadius;
    /**
     * A tick interval; at the game's 20 ticks per second the default of 4 is 0.2 seconds and the
     * upper bound of 20 is one second.
     */
    public final ForgeConfigSpec.IntValue targetSenseIntervalTicks;
    public final ForgeConfigSpec.IntValue searchRadius;
    public final ForgeConfigSpec.IntValue searchWaypoints;
    public final ForgeConfigSpec.IntValue searchRepathTicks;
    /**
     * Boolean entries such as this use define with no range, so the only accepted values are true
     * and false.
     */
    public final ForgeConfigSpec.BooleanValue sharedAggroEnabled;
    public final ForgeConfigSpec.DoubleValue sharedAggroRadius;
    public final ForgeConfigSpec.IntValue sharedAggroCooldownSeconds;
    public final ForgeConfigSpec.IntValue sharedAggroMaxRecipients;
    /**
     * The sector size is in blocks and may go down to 4, while the matching cooldown on the next
     * field is in ticks and may be 0.
     */
    public final ForgeConfigSpec.IntValue sharedAggroSectorSize;
    public final ForgeConfigSpec.IntValue sharedAggroSectorCooldownTicks;
    public final ForgeConfigSpec.BooleanValue runnerFlankingEnabled;
    public final ForgeConfigSpec.IntValue runnerFlankCooldownSeconds;
    public final ForgeConfigSpec.DoubleValue runnerFlankDistance;
    public final ForgeConfigSpec.DoubleValue screamerPreferredDistance;
    public final ForgeConfigSpec.DoubleValue screamerScreamRange;
    public final ForgeConfigSpec.BooleanValue bruteRushEnabled;
    public final ForgeConfigSpec.IntValue bruteRushCooldownSeconds;
    public final ForgeConfigSpec.BooleanValue combatSpacingEnabled;
    public final ForgeConfigSpec.DoubleValue combatSpacingRange;
    /**
     * The slot ring values are bounded independently: base radius 1.5–6.0 and ring spacing
     * 0.5–4.0, with defaults 2.45 and 1.55.
     */
    public final ForgeConfigSpec.DoubleValue combatSlotBaseRadius;
    public final ForgeConfigSpec.DoubleValue combatSlotRingSpacing;
    /**
     * The steering and separation strengths are small per-step values; the upper bounds of 0.12
     * and 0.15 keep them well below one.
     */
    public final ForgeConfigSpec.DoubleValue combatSlotSteeringStrength;
    public final ForgeConfigSpec.DoubleValue combatSeparationRadius;
    public final ForgeConfigSpec.DoubleValue combatSeparationStrength;
    public final ForgeConfigSpec.IntValue combatSeparationSampleTicks;
    public final ForgeConfigSpec.IntValue combatStuckSeconds;
    public final ForgeConfigSpec.IntValue lurkerHideCommitmentSeconds;
    public final ForgeConfigSpec.DoubleValue lurkerNoiseAlertSalience;
    public final ForgeConfigSpec.IntValue lurkerAlertSeconds;
    public final ForgeConfigSpec.DoubleValue lurkerNoiseImmediateWakeDistance;
    public final ForgeConfigSpec.IntValue armoredPressureSeconds;
    public final ForgeConfigSpec.DoubleValue bruteCrowdPushStrength;
    public final ForgeConfigSpec.IntValue investigationRepathTicks;
    public final ForgeConfigSpec.IntValue hordeRepathTicks;
    public final ForgeConfigSpec.IntValue pathFallbackAttempts;
    /**
     * Unlike the interval entries above, this is a per-tick count, so a larger value allows more
     * work per tick instead of less.
     */
    public final ForgeConfigSpec.IntValue customPathRequestsPerTick;
    public final ForgeConfigSpec.BooleanValue pathLodEnabled;
    /**
     * The far and very-far distances are each checked only against their own range (24–256 and
     * 32–384), and the spec does not compare them, so a config can set the far distance above the
     * very-far one.
     */
    public final ForgeConfigSpec.IntValue pathLodFarDistance;
    public final ForgeConfigSpec.IntValue pathLodVeryFarDistance;
    public final ForgeConfigSpec.IntValue pathLodFarMultiplier;
    public final ForgeConfigSpec.IntValue pathLodVeryFarMultiplier;
    public final ForgeConfigSpec.BooleanValue aiDistanceLodEnabled;
    /**
     * Both AI cadence multipliers have a minimum of 1, so neither can be set to zero or below one;
     * the defaults are 2 and 4.
     */
    public final ForgeConfigSpec.IntValue aiFarCheckMultiplier;
    public final ForgeConfigSpec.IntValue aiVeryFarCheckMultiplier;
    public final ForgeConfigSpec.IntValue hordeOffscreenUpdateMultiplier;
    public final ForgeConfigSpec.IntValue hordeOffscreenPlayerRadius;

    /**
     * Fields from here on belong to the "infected_types" section opened later in the constructor,
     * even though they share one field list with the AI entries.
     */
    public final ForgeConfigSpec.BooleanValue enableRunners;
    /**
     * Spawn chances are doubles confined to 0.0–1.0, so 0 removes the variant's base chance and 1
     * is the highest allowed.
     */
    public final ForgeConfigSpec.DoubleValue runnerSpawnChance;
    public final ForgeConfigSpec.BooleanValue enableScreamers;
    public final ForgeConfigSpec.DoubleValue screamerSpawnChance;
    public final ForgeConfigSpec.BooleanValue enableBrutes;
    public final ForgeConfigSpec.DoubleValue bruteSpawnChance;
    /**
     * Minimum day entries accept 1–10000, so the earliest allowed day is 1 and the value can never
     * be zero or negative.
     */
    public final ForgeConfigSpec.IntValue bruteMinimumDay;
    public final ForgeConfigSpec.IntValue screamerCooldownSeconds;
    public final ForgeConfigSpec.IntValue screamerReinforcementLimit;
    public final ForgeConfigSpec.IntValue screamerReinforcementGlobalCooldownSeconds;
    public final ForgeConfigSpec.DoubleValue screamerInterruptDamage;
    public final ForgeConfigSpec.DoubleValue bruteStaggerDamageMultiplier;
    /**
     * Local caps accept 0, which lets a config set a cap of none for that variant.
     */
    public final ForgeConfigSpec.IntValue maxLocalRunners;
    public final ForgeConfigSpec.IntValue maxLocalScreamers;
    public final ForgeConfigSpec.IntValue maxLocalBrutes;
    public final ForgeConfigSpec.BooleanValue enableLurkers;
    public final ForgeConfigSpec.DoubleValue lurkerSpawnChance;
    public final ForgeConfigSpec.IntValue lurkerMinimumDay;
    public final ForgeConfigSpec.DoubleValue lurkerWakeDistance;
    public final ForgeConfigSpec.DoubleValue lurkerNoiseWakeSalience;
    public final ForgeConfigSpec.IntValue maxLocalLurkers;
    public final ForgeConfigSpec.BooleanValue enableArmoredInfected;
    public final ForgeConfigSpec.DoubleValue armoredSpawnChance;
    public final ForgeConfigSpec.IntValue armoredMinimumDay;
    public final ForgeConfigSpec.IntValue maxLocalArmored;
    /**
     * The three armour reductions are fractions, with projectile reductions capped at 0.9 and
     * melee at 0.75, so none of them can reach 1.0.
     */
    public final ForgeConfigSpec.DoubleValue armoredHeadProjectileReduction;
    public final ForgeConfigSpec.DoubleValue armoredTorsoProjectileReduction;
    public final ForgeConfigSpec.DoubleValue armoredMeleeReduction;
    /**
     * Unlike the reductions, this is an amount of damage, not a fraction, and must be at least 1.
     */
    public final ForgeConfigSpec.DoubleValue armoredIntegrityDamageCapacity;
    /**
     * Normal and scout-wave special fractions have separate ranges (0.05–0.95 and 0.1–0.95) and
     * are not compared with each other.
     */
    public final ForgeConfigSpec.DoubleValue maxSpecialSpawnFraction;
    public final ForgeConfigSpec.DoubleValue scoutWaveSpecialSpawnFraction;

    /**
     * Protected, so instances come from a subclass or from code in this package; the builder
     * passed in must be the same one later built into the spec, since the handles stored here are
     * tied to it.
     */
    protected InfectedConfigValues(ForgeConfigSpec.Builder b) {
        // The superclass registers its own entries first, so its keys sit before these sections on
        // the same builder.
        super(b);
        // push nests every define up to the matching pop under "infected_ai", so each key's full
        // path becomes "infected_ai.<name>"; changing a section or key string changes where the
        // value is read from in an existing config file.
        b.push("infected_ai");
        // b.comment attaches its text only to the define that follows it in the same chain; the
        // arguments after the key are default, minimum and maximum, here 18 seconds within 2–180.
        this.targetMemorySeconds = b.comment("Tempo que um infectado lembra a última posição do alvo após perder contato.").defineInRange("targetMemorySeconds", 18, 2, 180);
        this.targetLoseSightSeconds = b.comment("Tempo sem linha de visão antes de largar o alvo vivo e começar busca pela última posição conhecida.").defineInRange("targetLoseSightSeconds", 4, 1, 30);
        this.pursuitReacquireRadius = b.comment("Raio ao redor da última posição realmente vista em que um sobrevivente recém-oculto ainda pode ser mantido em modo de caça. Evita que entrar por uma porta transforme perseguição ativa em simples alerta, sem dar rastreamento infinito através de paredes.").defineInRange("pursuitReacquireRadius", 14.0D, 4.0D, 32.0D);
        // Larger values mean fewer checks: at the default of 4 ticks each infected is sampled five
        // times a second, at the maximum of 20 once a second.
        this.targetSenseIntervalTicks = b.comment("Intervalo das checagens extras de linha de visão do mod. São escalonadas por entidade; maior reduz raycasts em hordas grandes.").defineInRange("targetSenseIntervalTicks", 4, 1, 20);
        this.searchRadius = b.comment("Raio dos pontos de busca ao redor da última posição conhecida.").defineInRange("searchRadius", 8, 2, 32);
        this.searchWaypoints = b.comment("Quantidade de pontos investigados antes de abandonar a busca.").defineInRange("searchWaypoints", 4, 1, 12);
        this.searchRepathTicks = b.comment("Intervalo base entre recálculos de rota durante a busca pela última posição conhecida.").defineInRange("searchRepathTicks", 32, 10, 120);
        this.sharedAggroEnabled = b.comment("Permite que um infectado alerte vizinhos quando adquire um alvo.").define("sharedAggroEnabled", true);
        this.sharedAggroRadius = b.comment("Raio do alerta compartilhado de agressividade.").defineInRange("sharedAggroRadius", 18.0D, 4.0D, 64.0D);
        this.sharedAggroCooldownSeconds = b.comment("Cooldown do compartilhamento para impedir correntes infinitas de alerta.").defineInRange("sharedAggroCooldownSeconds", 6, 1, 60);
        this.sharedAggroMaxRecipients = b.comment("Máximo de infectados avisados por aquisição de alvo.").defineInRange("sharedAggroMaxRecipients", 6, 1, 32);
        this.sharedAggroSectorSize = b.comment("Tamanho do setor usado para agrupar broadcasts de aggro equivalentes em hordas grandes.").defineInRange("sharedAggroSectorSize", 16, 4, 64);
        // The minimum of 0 is allowed here, while most tick intervals in this section start at 1
        // or higher.
        this.sharedAggroSectorCooldownTicks = b.comment("Janela curta em que apenas um infectado por setor/mesmo alvo faz o scan de shared aggro. 0 desativa o agrupamento.").defineInRange("sharedAggroSectorCooldownTicks", 8, 0, 40);
        this.runnerFlankingEnabled = b.comment("Permite aproximações laterais curtas dos Runners.").define("runnerFlankingEnabled", true);
        this.runnerFlankCooldownSeconds = b.comment("Intervalo mínimo entre tentativas de flanco do Runner.").defineInRange("runnerFlankCooldownSeconds", 5, 1, 60);
        this.runnerFlankDistance = b.comment("Deslocamento lateral usado pelo Runner ao flanquear.").defineInRange("runnerFlankDistance", 5.5D, 2.0D, 16.0D);
        this.screamerPreferredDistance = b.comment("Distância que o Screamer tenta manter enquanto o grito está em cooldown. Quando pronto para gritar, ele fecha a distância até screamerScreamRange.").defineInRange("screamerPreferredDistance", 11.0D, 5.0D, 24.0D);
        this.screamerScreamRange = b.comment("Distância máxima do jogador para o Screamer iniciar/disparar o grito.").defineInRange("screamerScreamRange", 5.0D, 2.0D, 12.0D);
        this.bruteRushEnabled = b.comment("Permite investidas diretas e curtas do Brute.").define("bruteRushEnabled", true);
        this.bruteRushCooldownSeconds = b.comment("Cooldown entre investidas do Brute.").defineInRange("bruteRushCooldownSeconds", 10, 2, 120);
        this.combatSpacingEnabled = b.comment("Espalha infectados em slots locais ao redor do alvo para reduzir empilhamento e criar cerco aparente.").define("combatSpacingEnabled", true);
        this.combatSpacingRange = b.comment("Distância máxima em que o coordenador de combate aplica slots e separação.").defineInRange("combatSpacingRange", 18.0D, 4.0D, 40.0D);
        this.combatSlotBaseRadius = b.comment("Raio do primeiro anel de posições de combate ao redor do alvo.").defineInRange("combatSlotBaseRadius", 2.45D, 1.5D, 6.0D);
        this.combatSlotRingSpacing = b.comment("Espaço adicional entre anéis de combate quando muitos infectados cercam o mesmo alvo.").defineInRange("combatSlotRingSpacing", 1.55D, 0.5D, 4.0D);
        this.combatSlotSteeringStrength = b.comment("Força leve de direcionamento para o slot reservado; não substitui o pathfinding vanilla.").defineInRange("combatSlotSteeringStrength", 0.025D, 0.0D, 0.12D);
        this.combatSeparationRadius = b.comment("Raio usado para afastar infectados que estão ocupando quase o mesmo espaço.").defineInRange("combatSeparationRadius", 1.45D, 0.5D, 4.0D);
        this.combatSeparationStrength = b.comment("Força do afastamento local anti-aglomeração.").defineInRange("combatSeparationStrength", 0.032D, 0.0D, 0.15D);
        this.combatSeparationSampleTicks = b.comment("Intervalo escalonado para amostrar vizinhos durante combate; maior reduz CPU.").defineInRange("combatSeparationSampleTicks", 5, 2, 20);
        // Integer seconds with a minimum of 1, so the stuck time cannot go below one second.
        this.combatStuckSeconds = b.comment("Tempo aproximado sem progresso antes de trocar de lane e pedir uma rota lateral.").defineInRange("combatStuckSeconds", 2, 1, 10);
        this.lurkerHideCommitmentSeconds = b.comment("Por quanto tempo um Lurker valoriza o esconderijo após apenas ouvir um estímulo distante.").defineInRange("lurkerHideCommitmentSeconds", 4, 0, 20);
        this.lurkerNoiseAlertSalience = b.comment("Salience mínima para um Lurker adormecido entrar em alerta sem necessariamente levantar.").defineInRange("lurkerNoiseAlertSalience", 300.0D, 0.0D, 2000.0D);
        this.lurkerAlertSeconds = b.comment("Tempo em que o Lurker permanece atento a um som distante antes de relaxar novamente.").defineInRange("lurkerAlertSeconds", 8, 1, 60);
        this.lurkerNoiseImmediateWakeDistance = b.comment("Distância máxima para um som realmente forte acordar imediatamente um Lurker.").defineInRange("lurkerNoiseImmediateWakeDistance", 7.0D, 2.0D, 24.0D);
        this.armoredPressureSeconds = b.comment("Janela em que o Armored continua avançando depois de receber um impacto protegido.").defineInRange("armoredPressureSeconds", 3, 0, 15);
        this.bruteCrowdPushStrength = b.comment("Empurrão lateral suave usado pelo Brute para não ficar preso atrás de infectados menores.").defineInRange("bruteCrowdPushStrength", 0.16D, 0.0D, 0.8D);
        this.investigationRepathTicks = b.comment("Intervalo base entre recálculos de rota ao investigar ruídos. Maior reduz custo de CPU.").defineInRange("investigationRepathTicks", 30, 10, 100);
        this.hordeRepathTicks = b.comment("Intervalo base entre recálculos de rota de membros de horda. O valor é escalonado por entidade para evitar picos.").defineInRange("hordeRepathTicks", 42, 12, 120);
        this.pathFallbackAttempts = b.comment("Tentativas laterais/verticais quando o destino direto não gera caminho, ajudando em portas, corredores e escadas.").defineInRange("pathFallbackAttempts", 2, 0, 5);
        // The bound of 96 caps how large the per-tick budget can be set.
        this.customPathRequestsPerTick = b.comment("Orçamento por dimensão/tick para novos caminhos de investigação, busca e migração. Combate direto não usa este limite; 0 desativa o orçamento.").defineInRange("customPathRequestsPerTick", 12, 0, 96);
        this.pathLodEnabled = b.comment("Reduz a frequência de repath de infectados sem alvo direto quando estão longe de jogadores, preservando combate próximo.").define("pathLodEnabled", true);
        // The distance entries are whole blocks as IntValue, while most other distances in this
        // section are DoubleValue.
        this.pathLodFarDistance = b.comment("A partir desta distância do jogador mais próximo, repaths de investigação/migração/busca usam o multiplicador distante.").defineInRange("pathLodFarDistance", 56, 24, 256);
        this.pathLodVeryFarDistance = b.comment("A partir desta distância, usa o multiplicador muito distante.").defineInRange("pathLodVeryFarDistance", 96, 32, 384);
        // Defaults of 2 and 3 mean, for example, that the base investigation interval of 30 ticks
        // would become 60 or 90 ticks if the multiplier scales it directly.
        this.pathLodFarMultiplier = b.comment("Multiplicador do intervalo de repath para infectados distantes sem alvo de combate.").defineInRange("pathLodFarMultiplier", 2, 1, 6);
        this.pathLodVeryFarMultiplier = b.comment("Multiplicador do intervalo de repath para infectados muito distantes sem alvo de combate.").defineInRange("pathLodVeryFarMultiplier", 3, 1, 8);
        this.aiDistanceLodEnabled = b.comment("Escalona verificações customizadas de IA por distância/população sem reduzir responsividade de combate próximo.").define("aiDistanceLodEnabled", true);
        this.aiFarCheckMultiplier = b.comment("Multiplicador de cadência para verificações customizadas quando o infectado está distante.").defineInRange("aiFarCheckMultiplier", 2, 1, 8);
        this.aiVeryFarCheckMultiplier = b.comment("Multiplicador de cadência para verificações customizadas quando está muito distante/fora de foco.").defineInRange("aiVeryFarCheckMultiplier", 4, 1, 12);
        // Minimum 1 keeps the offscreen multiplier from shortening or zeroing the update interval
        // if it is applied as a factor.
        this.hordeOffscreenUpdateMultiplier = b.comment("Multiplica o intervalo de manutenção detalhada de hordas longe de jogadores.").defineInRange("hordeOffscreenUpdateMultiplier", 4, 1, 12);
        this.hordeOffscreenPlayerRadius = b.comment("Raio para considerar uma horda relevante/visível e manter atualizações detalhadas.").defineInRange("hordeOffscreenPlayerRadius", 112, 32, 384);
        // This pop must match the push above; without it the next push would nest "infected_types"
        // inside "infected_ai" and every later key path would change.
        b.pop();

        // A second top-level section for variant spawning and variant combat values, kept apart
        // from the AI tuning section.
        b.push("infected_types");
        // Entries defined without b.comment carry no description text in the config file, only
        // their key and value.
        this.enableRunners = b.define("enableRunners", true);
        this.runnerSpawnChance = b.comment("Chance base, multiplicada pela progressão.").defineInRange("runnerSpawnChance", 0.11D, 0.0D, 1.0D);
        this.enableScreamers = b.define("enableScreamers", true);
        this.screamerSpawnChance = b.defineInRange("screamerSpawnChance", 0.04D, 0.0D, 1.0D);
        this.enableBrutes = b.define("enableBrutes", true);
        this.bruteSpawnChance = b.defineInRange("bruteSpawnChance", 0.02D, 0.0D, 1.0D);
        // Stays within the same 1–10000 range as the other minimum day entries, default 15.
        this.bruteMinimumDay = b.defineInRange("bruteMinimumDay", 15, 1, 10000);
        // The screamer cooldown ranges from 5 seconds to 3600, an hour at most.
        this.screamerCooldownSeconds = b.comment("Cooldown individual do grito.").defineInRange("screamerCooldownSeconds", 45, 5, 3600);
        // A limit of 0 is permitted, which allows a request to bring no reinforcements.
        this.screamerReinforcementLimit = b.comment("Máximo por pedido; nunca cria outros screamers.").defineInRange("screamerReinforcementLimit", 4, 0, 32);
        // A cooldown of 0 is permitted here.
        this.screamerReinforcementGlobalCooldownSeconds = b.comment("Cooldown por jogador entre pedidos de reforço de Screamers, evitando correntes de gritos.").defineInRange("screamerReinforcementGlobalCooldownSeconds", 28, 0, 600);
        // With a minimum of 0, the interrupt threshold can be set to zero.
        this.screamerInterruptDamage = b.comment("Dano acumulado necessário durante o wind-up para interromper o grito.").defineInRange("screamerInterruptDamage", 6.0D, 0.0D, 100.0D);
        // The minimum of 1.0 means the stagger multiplier can leave damage unchanged but never
        // reduce it.
        this.bruteStaggerDamageMultiplier = b.comment("Multiplicador de dano recebido pelo Brute durante stagger após errar uma investida.").defineInRange("bruteStaggerDamageMultiplier", 1.45D, 1.0D, 4.0D);
        // The per-variant local caps have different ceilings: 64 for Runners, 16 for Screamers and
        // Brutes, 32 for Lurkers and Armored.
        this.maxLocalRunners = b.comment("Teto suave de Runners em ~72 blocos ao escolher novos spawns do Director.").defineInRange("maxLocalRunners", 8, 0, 64);
        this.maxLocalScreamers = b.comment("Teto suave de Screamers em ~72 blocos para evitar cadeias injustas.").defineInRange("maxLocalScreamers", 2, 0, 16);
        this.maxLocalBrutes = b.comment("Teto suave de Brutes em ~72 blocos ao escolher novos spawns.").defineInRange("maxLocalBrutes", 2, 0, 16);
        this.enableLurkers = b.comment("Ativa Lurkers adormecidos que acordam por proximidade, dano ou ruído forte.").define("enableLurkers", true);
        this.lurkerSpawnChance = b.comment("Chance base do Lurker; o Director aumenta bastante este peso em áreas cobertas/interiores.").defineInRange("lurkerSpawnChance", 0.05D, 0.0D, 1.0D);
        this.lurkerMinimumDay = b.comment("Primeiro dia em que Lurkers entram no pool.").defineInRange("lurkerMinimumDay", 3, 1, 10000);
        this.lurkerWakeDistance = b.comment("Distância em blocos em que um sobrevivente pode acordar um Lurker adormecido.").defineInRange("lurkerWakeDistance", 6.0D, 2.0D, 24.0D);
        // Uses the same 0–2000 scale as lurkerNoiseAlertSalience, default 650 here against 300 for
        // the alert level.
        this.lurkerNoiseWakeSalience = b.comment("Salience mínima do sistema acústico para acordar Lurkers. ~650 ignora passos comuns e reage a tiros fortes.").defineInRange("lurkerNoiseWakeSalience", 650.0D, 0.0D, 2000.0D);
        this.maxLocalLurkers = b.comment("Teto suave de Lurkers em ~72 blocos.").defineInRange("maxLocalLurkers", 4, 0, 32);
        this.enableArmoredInfected = b.comment("Ativa infectados com capacete/colete e proteção localizada.").define("enableArmoredInfected", true);
        this.armoredSpawnChance = b.comment("Chance base do Armored Infected dentro do pool do Director.").defineInRange("armoredSpawnChance", 0.04D, 0.0D, 1.0D);
        this.armoredMinimumDay = b.comment("Primeiro dia em que Armored Infected entra no pool.").defineInRange("armoredMinimumDay", 6, 1, 10000);
        this.maxLocalArmored = b.comment("Teto suave de Armored Infected em ~72 blocos.").defineInRange("maxLocalArmored", 5, 0, 32);
        // Head and torso reductions share the 0–0.9 range but have separate defaults, 0.62 and
        // 0.42.
        this.armoredHeadProjectileReduction = b.comment("Redução máxima de dano de projétil quando o impacto é estimado no capacete.").defineInRange("armoredHeadProjectileReduction", 0.62D, 0.0D, 0.9D);
        this.armoredTorsoProjectileReduction = b.comment("Redução máxima de dano de projétil quando o impacto é estimado no colete.").defineInRange("armoredTorsoProjectileReduction", 0.42D, 0.0D, 0.9D);
        this.armoredMeleeReduction = b.comment("Redução leve de golpes corpo a corpo enquanto a proteção ainda tem integridade.").defineInRange("armoredMeleeReduction", 0.12D, 0.0D, 0.75D);
        this.armoredIntegrityDamageCapacity = b.comment("Dano protegido acumulado aproximado necessário para destruir a proteção. Maior = armadura dura mais.").defineInRange("armoredIntegrityDamageCapacity", 85.0D, 1.0D, 1000.0D);
        // The lower bound of 0.05 keeps the normal-spawn special fraction above zero.
        this.maxSpecialSpawnFraction = b.comment("Teto agregado de variantes/especiais em spawns normais do Director. 0.62 garante que Walkers continuem sendo pelo menos ~38% da composição mesmo sob pressão extrema.").defineInRange("maxSpecialSpawnFraction", 0.62D, 0.05D, 0.95D);
        this.scoutWaveSpecialSpawnFraction = b.comment("Teto agregado de variantes/especiais em ondas de reconhecimento. Scouts podem ser mais especializados, mas ainda preservam uma parcela de Walkers.").defineInRange("scoutWaveSpecialSpawnFraction", 0.78D, 0.1D, 0.95D);
        // Closes "infected_types" so the builder's nesting is back at the level it had when the
        // constructor began, after the superclass entries.
        b.pop();
    }
}
