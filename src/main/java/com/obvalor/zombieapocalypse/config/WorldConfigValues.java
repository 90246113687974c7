/*
 * Builds the world, hostile replacement, progression and director settings of a Forge config spec
 * in four sections: world_rules, hostile_replacement, progression and director, opened and closed
 * in that order on the builder passed in. It calls no parent constructor, so its keys start
 * wherever the builder currently stands. Booleans come from define and numbers from defineInRange,
 * and Forge checks those bounds when the file is loaded. The order of the define calls in the
 * constructor, not the order of field declarations, sets where each key appears in the file.
 */
package com.obvalor.zombieapocalypse.config;

import net.minecraftforge.common.ForgeConfigSpec;

public class WorldConfigValues {
    public final ForgeConfigSpec.BooleanValue replaceVanillaZombies;
    public final ForgeConfigSpec.BooleanValue allSpawnersWalkers;
    public final ForgeConfigSpec.BooleanValue vanillaHostilesSpawnerOnly;
    public final ForgeConfigSpec.BooleanValue replaceOtherVanillaHostiles;
    public final ForgeConfigSpec.BooleanValue creativeModeHarmless;
    public final ForgeConfigSpec.BooleanValue smallStructureNaturalGeneration;
    public final ForgeConfigSpec.BooleanValue largeStructureNaturalGeneration;
    public final ForgeConfigSpec.DoubleValue  infectedSpawnMultiplier;
    public final ForgeConfigSpec.DoubleValue  specialSpawnFrequencyMultiplier;
    public final ForgeConfigSpec.DoubleValue  hordeSizeMultiplier;
    public final ForgeConfigSpec.DoubleValue  hordeFrequencyMultiplier;
    public final ForgeConfigSpec.DoubleValue  infectedHealthMultiplier;
    public final ForgeConfigSpec.DoubleValue  infectedDamageMultiplier;
    public final ForgeConfigSpec.DoubleValue  infectedSpeedMultiplier;

    /**
     * One switch per vanilla hostile family, all defined in the hostile_replacement section; only
     * replaceEndermen and replaceAquaticHostiles default to false.
     */
    public final ForgeConfigSpec.BooleanValue replaceSkeletonFamily;
    public final ForgeConfigSpec.BooleanValue replaceCreepers;
    public final ForgeConfigSpec.BooleanValue replaceSpiderFamily;
    public final ForgeConfigSpec.BooleanValue replaceWitches;
    public final ForgeConfigSpec.BooleanValue replaceSlimeFamily;
    public final ForgeConfigSpec.BooleanValue replacePhantoms;
    public final ForgeConfigSpec.BooleanValue replaceEndermen;
    public final ForgeConfigSpec.BooleanValue replaceIllagers;
    public final ForgeConfigSpec.BooleanValue replaceAquaticHostiles;
    public final ForgeConfigSpec.BooleanValue replaceOtherVanillaMonsters;
    public final ForgeConfigSpec.BooleanValue hostileReplacementOverworldOnly;

    /**
     * Day thresholds and pace for the progression section; each start day is checked on its own
     * against 1 to 10000.
     */
    public final ForgeConfigSpec.IntValue    levelTwoStartDay;
    public final ForgeConfigSpec.IntValue    levelThreeStartDay;
    public final ForgeConfigSpec.IntValue    levelFourStartDay;
    public final ForgeConfigSpec.DoubleValue apocalypseProgressionSpeed;
    public final ForgeConfigSpec.IntValue    highLevelDaysPerStep;

    /**
     * Director limits. Integer settings use the int overload of defineInRange, so their bounds and
     * defaults are whole numbers.
     */
    public final ForgeConfigSpec.IntValue directorTickInterval;
    public final ForgeConfigSpec.IntValue directorSpawnBudgetPerPass;
    public final ForgeConfigSpec.IntValue maxInfectedPerPlayer;
    public final ForgeConfigSpec.IntValue maxGlobalInfected;
    public final ForgeConfigSpec.IntValue spawnGroupMin;
    public final ForgeConfigSpec.IntValue spawnGroupMax;
    public final ForgeConfigSpec.IntValue spawnDistanceMin;
    public final ForgeConfigSpec.IntValue spawnDistanceMax;
    public final ForgeConfigSpec.IntValue maxSpawnBlockLight;
    public final ForgeConfigSpec.BooleanValue zombieBlockBreaking;
    public final ForgeConfigSpec.BooleanValue infectedObstacleBreakingEnabled;
    public final ForgeConfigSpec.BooleanValue infectedObstacleBreakingRequiresMobGriefing;
    public final ForgeConfigSpec.BooleanValue infectedObstacleBreakingDropsBlocks;
    public final ForgeConfigSpec.DoubleValue infectedObstacleBreakReach;
    public final ForgeConfigSpec.IntValue    infectedObstacleBreakSampleTicks;
    public final ForgeConfigSpec.IntValue directorDespawnDistance;
    public final ForgeConfigSpec.IntValue directorDespawnAgeSeconds;
    public final ForgeConfigSpec.IntValue directorPlayerPressureCooldownSeconds;
    public final ForgeConfigSpec.IntValue directorJoinGraceSeconds;
    public final ForgeConfigSpec.DoubleValue directorLowHealthPressureMultiplier;
    public final ForgeConfigSpec.DoubleValue    caveSpawnPressureMultiplier;

    /**
     * Protected, like the threat config class. The four push/pop pairs must stay balanced, because
     * a missing pop would move every later key into the still-open section and change its path in
     * the file.
     */
    protected WorldConfigValues(ForgeConfigSpec.Builder b) {
        // Keys in this section get paths such as world_rules.replaceVanillaZombies.
        b.push("world_rules");
        replaceVanillaZombies = b.comment(
                "Substitui apenas spawners de minecraft:zombie por Walkers e bloqueia o spawn natural da familia zombie quando a gamerule zaReplaceVanillaZombies estiver ativa.")
            .define("replaceVanillaZombies", true);
        allSpawnersWalkers = b.comment(
                "Opcional: quando true, TODOS os spawners vanilla, inclusive os de outros mobs, passam a gerar Walkers. Pode ser ativado por /gamerule zaAllSpawnersWalkers true. Desligado por padrao.")
            .define("allSpawnersWalkers", false);
        vanillaHostilesSpawnerOnly = b.comment(
                "Quando true, hostis vanilla comuns (exceto bosses protegidos) so aparecem via spawners, comandos, ovos ou eventos roteirizados; nao surgem naturalmente. Pode ser desativado via /gamerule zaVanillaHostilesSpawnerOnly false.")
            .define("vanillaHostilesSpawnerOnly", true);
        replaceOtherVanillaHostiles = b.comment(
                "Master gate para o Game Rule ZA — Substituir Outros Hostis Vanilla. Quando false, o Game Rule não consegue suprimir Creepers, Skeletons, Spiders e outros grupos configurados abaixo.")
            .define("replaceOtherVanillaHostiles", true);

        creativeModeHarmless = b.comment(
                "Quando true, jogadores no Criativo ficam completamente ignorados pelos sistemas do apocalipse (IA, som, cheiro, ameaça, hordas e evidência estratégica). Quando false, Criativo participa como Survival/Adventure, ideal para testes.")
            .define("creativeModeHarmless", false);

        // The D suffixes make every argument a double, so the double overload is chosen and a
        // DoubleValue comes back; int literals would return an IntValue that does not fit the
        // field. The 0.1 floor keeps groups from being scaled down to zero.
        infectedSpawnMultiplier = b.comment(
                "Multiplicador global do tamanho de grupos normais criados pelo Director.")
                .defineInRange("infectedSpawnMultiplier", 1.0D, 0.1D, 10.0D);
        // Unlike the size multipliers, this one accepts 0.0, which by its description turns those
        // special spawn chances off.
        specialSpawnFrequencyMultiplier = b.comment(
                "Multiplica as chances de Runner, Screamer e Brute sem alterar seus limites locais.")
                .defineInRange("specialSpawnFrequencyMultiplier", 1.0D, 0.0D, 10.0D);
        hordeSizeMultiplier = b.comment(
                "Multiplica o tamanho final das hordas antes dos limites de população.")
                .defineInRange("hordeSizeMultiplier", 1.0D, 0.1D, 10.0D);
        hordeFrequencyMultiplier = b.comment(
                "Multiplica a frequência de hordas. 2.0 = aproximadamente duas vezes mais frequentes; 0.5 = metade.")
                .defineInRange("hordeFrequencyMultiplier", 1.0D, 0.1D, 10.0D);
        infectedHealthMultiplier = b.comment(
                "Multiplicador global da vida base de todos os infectados do mod.")
                .defineInRange("infectedHealthMultiplier", 1.0D, 0.25D, 5.0D);
        infectedDamageMultiplier = b.comment(
                "Multiplicador global do dano corpo a corpo base dos infectados.")
                .defineInRange("infectedDamageMultiplier", 1.0D, 0.25D, 5.0D);
        // Narrower than the health and damage ranges, 0.5 to 2.0, so speed stays between half and
        // double the base.
        infectedSpeedMultiplier = b.comment(
                "Multiplicador global da velocidade base dos infectados. Valores extremos podem tornar pathfinding instável.")
                .defineInRange("infectedSpeedMultiplier", 1.0D, 0.5D, 2.0D);
        // Declared with the fields at the top but defined after the multipliers; this call order
        // is what places the key in the file.
        smallStructureNaturalGeneration = b.comment(
                "Phase 60.46: permite posicionar seis estruturas pequenas auditadas apenas em chunks carregados, com verificacao de terreno, sem carregar chunks nem substituir construcoes. Ativado por padrao para novos arquivos de configuracao; valores de mundos existentes sao preservados.")
            .define("smallStructureNaturalGeneration", true);
        largeStructureNaturalGeneration = b.comment(
                "EXPERIMENTAL Phase 60.28: geracao pos-carregamento de 3 edificios grandes em fatias 16x16x16. Desativado por padrao. Apenas mundos de teste com backup; hospital excluido.")
            .define("largeStructureNaturalGeneration", false);
        // Closes world_rules before hostile_replacement opens; without it the replacement keys
        // would nest under world_rules.
        b.pop();

        b.push("hostile_replacement");
        replaceSkeletonFamily = b.comment("Suprime Skeleton, Stray e Wither Skeleton vanilla quando a substituição de outros hostis estiver ativa.")
                .define("replaceSkeletonFamily", true);
        replaceCreepers = b.comment("Suprime Creepers vanilla quando a substituição de outros hostis estiver ativa.")
                .define("replaceCreepers", true);
        replaceSpiderFamily = b.comment("Suprime Spider e Cave Spider vanilla quando a substituição de outros hostis estiver ativa.")
                .define("replaceSpiderFamily", true);
        replaceWitches = b.comment("Suprime Witches vanilla quando a substituição de outros hostis estiver ativa.")
                .define("replaceWitches", true);
        replaceSlimeFamily = b.comment("Suprime Slime e Magma Cube vanilla quando a substituição de outros hostis estiver ativa.")
                .define("replaceSlimeFamily", true);
        replacePhantoms = b.comment("Suprime Phantoms vanilla quando a substituição de outros hostis estiver ativa.")
                .define("replacePhantoms", true);
        replaceEndermen = b.comment("Suprime Endermen vanilla quando a substituição de outros hostis estiver ativa. Eles são neutros até provocados, então desligue esta opção se quiser preservá-los.")
                .define("replaceEndermen", false);
        replaceIllagers = b.comment("Suprime Pillager, Vindicator, Evoker, Vex, Ravager e Illusioner vanilla quando a substituição estiver ativa.")
                .define("replaceIllagers", true);
        replaceAquaticHostiles = b.comment("Suprime Guardian e Elder Guardian vanilla quando a substituição estiver ativa. Fica desligado por padrão para preservar monumentos oceânicos.")
                .define("replaceAquaticHostiles", false);
        replaceOtherVanillaMonsters = b.comment("Suprime outros monstros vanilla explicitamente suportados, como Silverfish, Endermite, Blaze, Ghast, Hoglin, Zoglin, Piglin Brute e Shulker. Bosses nunca são afetados.")
                .define("replaceOtherVanillaMonsters", true);
        hostileReplacementOverworldOnly = b.comment("Quando true, a substituição de outros hostis vanilla só atua no Overworld. Recomendada para não esvaziar Nether/End em modpacks.")
                .define("hostileReplacementOverworldOnly", true);
        b.pop();

        b.push("progression");
        levelTwoStartDay    = b.comment("Primeiro dia do nível 2 (runners raros).").defineInRange("levelTwoStartDay", 4, 1, 10000);
        levelThreeStartDay  = b.comment("Primeiro dia do nível 3 (screamers e hordas médias).").defineInRange("levelThreeStartDay", 8, 1, 10000);
        levelFourStartDay   = b.comment("Primeiro dia do nível 4 (pressão máxima normal).").defineInRange("levelFourStartDay", 15, 1, 10000);
        // The 0.05 floor keeps the multiplier above zero, and 100.0 is the ceiling.
        apocalypseProgressionSpeed = b.comment("Multiplicador da progressão baseada no tempo do mundo.").defineInRange("apocalypseProgressionSpeed", 1.0D, 0.05D, 100.0D);
        // Going from level 4 to level 10 takes six steps, so the default of 5 spreads them over 30
        // days after level 4 begins.
        highLevelDaysPerStep = b.comment("Após o nível 4, dias necessários para subir mais um nível até 10.").defineInRange("highLevelDaysPerStep", 5, 1, 1000);
        b.pop();

        b.push("director");
        // Minecraft runs 20 ticks per second, so the default of 100 is one pass every 5 seconds,
        // and the range spans 1 to 60 seconds.
        directorTickInterval = b.comment("Intervalo do diretor em ticks. Maior = menos CPU.").defineInRange("directorTickInterval", 100, 20, 1200);
        // With 4 per pass and a pass every 5 seconds at the defaults, the director materializes at
        // most 48 infected per minute.
        directorSpawnBudgetPerPass = b.comment("Máximo de infectados materializados por passagem do diretor.").defineInRange("directorSpawnBudgetPerPass", 4, 1, 32);
        maxInfectedPerPlayer = b.comment("Limite aproximado de infectados num raio local por jogador.").defineInRange("maxInfectedPerPlayer", 28, 1, 256);
        maxGlobalInfected    = b.comment("Teto absoluto de infectados customizados no servidor.").defineInRange("maxGlobalInfected", 160, 1, 2000);
        spawnGroupMin = b.comment("Menor grupo criado pelo diretor normal.").defineInRange("spawnGroupMin", 2, 1, 64);
        spawnGroupMax = b.comment("Maior grupo criado pelo diretor normal.").defineInRange("spawnGroupMax", 6, 1, 128);
        // The minimum accepts 24 to 256 blocks and the maximum 32 to 512; the defaults give a band
        // from 40 to 80 blocks.
        spawnDistanceMin = b.comment("Distância horizontal mínima de spawn do jogador.").defineInRange("spawnDistanceMin", 40, 24, 256);
        spawnDistanceMax = b.comment("Distância horizontal máxima de spawn do jogador.").defineInRange("spawnDistanceMax", 80, 32, 512);
        // 0 to 15 matches Minecraft's block light scale; the default of 7 accepts light up to
        // level 7 and rejects anything brighter.
        maxSpawnBlockLight = b.comment("Luz de bloco máxima aceita pelo diretor.").defineInRange("maxSpawnBlockLight", 7, 0, 15);
        zombieBlockBreaking = b.comment("Compatibilidade com a quebra vanilla de portas. O sistema estrutural avançado funciona separadamente e por arquétipo.").define("zombieBlockBreaking", false);
        infectedObstacleBreakingEnabled = b.comment("Infectados podem danificar obstáculos locais entre eles e um alvo vivo. Cada arquétipo possui força e categorias de bloco próprias.")
                .define("infectedObstacleBreakingEnabled", true);
        infectedObstacleBreakingRequiresMobGriefing = b.comment("Exige a gamerule mobGriefing para a destruição estrutural local dos infectados.")
                .define("infectedObstacleBreakingRequiresMobGriefing", true);
        infectedObstacleBreakingDropsBlocks = b.comment("Faz obstáculos destruídos pelos infectados soltarem drops. Desativado por padrão para evitar farming fácil.")
                .define("infectedObstacleBreakingDropsBlocks", false);
        infectedObstacleBreakReach = b.comment("Alcance máximo para um infectado trabalhar no primeiro obstáculo diretamente entre ele e um alvo vivo.")
                .defineInRange("infectedObstacleBreakReach", 3.0D, 1.5D, 5.0D);
        // At 20 ticks per second, the default of 4 means five checks a second, and the maximum of
        // 20 means one.
        infectedObstacleBreakSampleTicks = b.comment("Intervalo da checagem estrutural local. O trabalho é acumulado proporcionalmente ao intervalo para manter o tempo de quebra estável.")
                .defineInRange("infectedObstacleBreakSampleTicks", 4, 1, 20);
        // The default of 160 blocks is ten 16-block chunks.
        directorDespawnDistance = b.comment("Infectados comuns muito antigos e além desta distância podem ser removidos para controlar TPS.").defineInRange("directorDespawnDistance", 160, 64, 512);
        // 240 seconds is four minutes; the 30 to 7200 range spans half a minute to two hours.
        directorDespawnAgeSeconds = b.comment("Idade mínima do infectado antes da limpeza por distância. Hordas e ex-jogadores são preservados.").defineInRange("directorDespawnAgeSeconds", 240, 30, 7200);
        // 0 is accepted, which leaves no enforced pause between normal groups aimed at the same
        // player.
        directorPlayerPressureCooldownSeconds = b.comment("Respiro mínimo após o diretor agendar um grupo normal contra o mesmo jogador.").defineInRange("directorPlayerPressureCooldownSeconds", 22, 0, 300);
        directorJoinGraceSeconds = b.comment("Tempo de graça ao entrar/renascer antes de o Director escolher o jogador para nova pressão normal.").defineInRange("directorJoinGraceSeconds", 30, 0, 300);
        // At 0.55, a player under 35% health gets just over half the usual pressure; the 0.05
        // floor keeps it from reaching zero.
        directorLowHealthPressureMultiplier = b.comment("Multiplicador de pressão para jogadores abaixo de 35% de vida. Menor que 1 dá chance de recuperação.").defineInRange("directorLowHealthPressureMultiplier", 0.55D, 0.05D, 1.0D);
        // Unlike the low health multiplier, this allows 0.0, which by its description leaves real
        // caves without normal director pressure; the default of 0.35 gives caves about a third of
        // it.
        caveSpawnPressureMultiplier = b.comment(
                "Multiplicador da chance de pressão normal do Director quando o jogador está em uma caverna real (sem céu e bem abaixo da superfície). Menor que 1 torna cavernas mais tranquilas que a superfície.")
                .defineInRange("caveSpawnPressureMultiplier", 0.35D, 0.0D, 1.0D);
        // Closes director, the last section, so the builder returns to the level it had on entry
        // for whatever is defined next.
        b.pop();
    }

}
