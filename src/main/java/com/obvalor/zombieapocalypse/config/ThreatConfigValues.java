/*
 * Registers the local threat and territory calm settings in a local_threat section of a Forge
 * config spec, after the integration settings the parent constructor defines on the same builder.
 * Each field keeps the handle the builder returns, so the value read through it comes from the
 * loaded config file, not from the default written here. Because the builder is shared, the order
 * of super(b) and the push/pop pair decides where each key lands in the file.
 */
package com.obvalor.zombieapocalypse.config;

import net.minecraftforge.common.ForgeConfigSpec;

public class ThreatConfigValues extends IntegrationConfigValues {
    public final ForgeConfigSpec.BooleanValue localThreatEnabled;
    public final ForgeConfigSpec.DoubleValue maxLocalThreat;
    public final ForgeConfigSpec.DoubleValue threatDecayPerMinute;
    public final ForgeConfigSpec.DoubleValue threatSpawnChanceBonus;
    public final ForgeConfigSpec.IntValue    threatGroupSizeBonus;
    public final ForgeConfigSpec.DoubleValue threatPerInfectedKill;
    public final ForgeConfigSpec.BooleanValue territoryPersistenceEnabled;
    public final ForgeConfigSpec.DoubleValue territoryCalmPerKill;
    public final ForgeConfigSpec.DoubleValue territoryCalmMax;
    public final ForgeConfigSpec.DoubleValue territoryCalmDecayPerMinute;
    public final ForgeConfigSpec.DoubleValue territoryNoiseErosionMultiplier;
    public final ForgeConfigSpec.DoubleValue territorySpawnSuppression;
    public final ForgeConfigSpec.DoubleValue territoryPresenceThreatPerMinute;
    public final ForgeConfigSpec.BooleanValue localThreatFeedbackEnabled;
    public final ForgeConfigSpec.DoubleValue localThreatFeedbackThreshold;
    public final ForgeConfigSpec.IntValue    localThreatFeedbackIntervalSeconds;

    /**
     * Protected, so only subclasses or classes in this package can build it. Java makes super(b)
     * run first, which also puts the parent's keys ahead of local_threat. Every final field must
     * be assigned here exactly once, so a new setting needs both a field and a define call.
     */
    protected ThreatConfigValues(ForgeConfigSpec.Builder b) {
        super(b);
        // Keys below get paths such as local_threat.maxLocalThreat; the pop at the end must match
        // this push or later sections would nest inside this one.
        b.push("local_threat");
        localThreatEnabled = b.comment("Ruídos e combate deixam uma região temporariamente mais perigosa.").define("localThreatEnabled", true);
        // The lower bound of 1.0 keeps the cap away from zero. Double literals select the double
        // overload of defineInRange, so a DoubleValue comes back.
        maxLocalThreat = b.comment("Teto de ameaça usado para normalizar pressão do diretor.").defineInRange("maxLocalThreat", 100.0, 1.0, 1000.0);
        threatDecayPerMinute = b.comment("Quantidade de ameaça que cada chunk perde por minuto.").defineInRange("threatDecayPerMinute", 7.5, 0.1, 100.0);
        threatSpawnChanceBonus = b.comment("Bônus máximo multiplicativo na chance de spawn quando a ameaça local está cheia. 0.8 = +80%.").defineInRange("threatSpawnChanceBonus", 0.8, 0.0, 5.0);
        threatGroupSizeBonus = b.comment("Bônus máximo de infectados em grupos normais quando a ameaça local está cheia.").defineInRange("threatGroupSizeBonus", 4, 0, 32);
        threatPerInfectedKill = b.comment("Ameaça curta gerada pela luta ao matar um infectado; a limpeza territorial é calculada separadamente.").defineInRange("threatPerInfectedKill", 0.55, 0.0, 25.0);
        territoryPersistenceEnabled = b.comment("Mantém memória persistente de regiões limpas: muitas mortes reduzem spawns por um tempo, mas ruído/presença fazem a pressão voltar.").define("territoryPersistenceEnabled", true);
        territoryCalmPerKill = b.comment("Calmaria territorial adicionada por infectado morto pelo jogador.").defineInRange("territoryCalmPerKill", 5.0, 0.0, 50.0);
        // At the defaults, 5.0 calm per kill against this 100.0 cap takes 20 kills to fill a
        // chunk, and losing 2.5 per minute empties a full chunk in 40 minutes.
        territoryCalmMax = b.comment("Teto da memória de região limpa por chunk.").defineInRange("territoryCalmMax", 100.0, 1.0, 1000.0);
        territoryCalmDecayPerMinute = b.comment("Quanto da calmaria desaparece por minuto; desaparecer significa a infestação retornar naturalmente.").defineInRange("territoryCalmDecayPerMinute", 2.5, 0.05, 100.0);
        territoryNoiseErosionMultiplier = b.comment("Quanto ruído forte corrói a calmaria de uma região já limpa.").defineInRange("territoryNoiseErosionMultiplier", 0.7, 0.0, 5.0);
        // Capped at 0.95, so even full calm keeps at least 5% of the spawn pressure.
        territorySpawnSuppression = b.comment("Redução máxima da pressão de spawn quando a calmaria territorial está cheia.").defineInRange("territorySpawnSuppression", 0.72, 0.0, 0.95);
        territoryPresenceThreatPerMinute = b.comment("Ameaça adicionada por minuto quando sobreviventes permanecem na mesma região, escalando levemente com os dias.").defineInRange("territoryPresenceThreatPerMinute", 0.7, 0.0, 20.0);
        localThreatFeedbackEnabled = b.comment("Mostra feedback discreto quando a atividade local está atraindo pressão significativa.").define("localThreatFeedbackEnabled", true);
        localThreatFeedbackThreshold = b.comment("Ameaça mínima para exibir o aviso de região perigosa.").defineInRange("localThreatFeedbackThreshold", 55.0, 0.0, 1000.0);
        localThreatFeedbackIntervalSeconds = b.comment("Intervalo mínimo entre lembretes da mesma faixa de ameaça. Escaladas para uma faixa mais perigosa podem avisar imediatamente.").defineInRange("localThreatFeedbackIntervalSeconds", 60, 10, 300);
        b.pop();
    }
}
