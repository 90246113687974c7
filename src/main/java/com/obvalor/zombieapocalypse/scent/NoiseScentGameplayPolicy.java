/*
 * Holds fixed tuning values for noise and scent gameplay, plus two decision helpers built on them.
 * The suppressant helper compares remaining ticks with a fraction of the full duration. The
 * noise-maker helper decides whether enough ticks have passed since the last strategic report.
 */
package com.obvalor.zombieapocalypse.scent;

/**
 * 騒音・臭気まわりのゲームプレイ調整値を集約する。
 */
public final class NoiseScentGameplayPolicy {
    private NoiseScentGameplayPolicy() {}

    // 雨天時の強度・寿命倍率。
    public static double rainBloodStrengthMultiplier() { return 0.78D; }
    public static double rainBaitStrengthMultiplier() { return 0.80D; }
    public static double rainBaitLifetimeMultiplier() { return 0.70D; }
    public static double rainCorpseStrengthMultiplier() { return 0.86D; }
    public static double rainCorpseLifetimeMultiplier() { return 0.80D; }

    /**
     * 抑臭剤は残時間が4分の3未満のときだけ重複使用を許す。
     */
    public static double suppressantReapplyThreshold() { return 0.75D; }

    /** Noise Makerの戦術的報告の間隔(tick)。 */
    public static int noiseMakerStrategicPulseIntervalTicks() { return 80; }

    /** 持続時間が0以下、または残り時間が閾値未満なら再適用する。 */
    public static boolean shouldRefreshSuppressant(int remainingTicks, int fullDurationTicks) {
        if (fullDurationTicks <= 0) return true;
        // With a full duration of 1200 the threshold is ceil(900) = 900, so 899 remaining allows a
        // refresh and 900 does not.
        return remainingTicks < Math.ceil(fullDurationTicks * suppressantReapplyThreshold());
    }

    /** 初回・時刻の巻き戻り時、または一定間隔の経過後にだけ報告する。 */
    public static boolean shouldEmitNoiseMakerStrategic(long now, long deployedAt, long lastStrategicAt) {
        // A last-report time of zero or below counts as never reported.
        if (lastStrategicAt <= 0L) return true;
        // A current time earlier than deployment or the last report means the clock went
        // backwards, so the method reports again rather than waiting.
        if (now < deployedAt || now < lastStrategicAt) return true;
        // A last report at tick 1000 allows the next one at tick 1080.
        return now - lastStrategicAt >= noiseMakerStrategicPulseIntervalTicks();
    }
}
