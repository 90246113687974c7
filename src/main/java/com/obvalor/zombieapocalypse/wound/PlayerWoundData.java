/*
 * Keeps a player's wound state: bleeding, treatment and immunity deadlines, the last infection
 * exposure, and non-bleeding trauma (laceration, deep wound, fracture, shock) with pain relief and
 * a splint flag. read builds an in-memory snapshot from a compound stored under ROOT_KEY in the
 * player's persistent data. Setters change only that snapshot, and save writes it back by
 * replacing the whole compound. Constructor and setters hold the same rules: severities lie in 0
 * to 3, ticks are never negative, exposure type is never null, and splinted can be true only while
 * fracture severity is above 0. copy moves the compound to a replacement player, and clear removes
 * it.
 */
package com.obvalor.zombieapocalypse.wound;

import com.obvalor.zombieapocalypse.infection.ExposureType;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;

public final class PlayerWoundData {
    /**
     * Every key read and save use sits inside this one compound, so copy, hasData and clear act on
     * the whole wound state at once.
     */
    private static final String ROOT_KEY = "zombieapocalypse:wounds";

    private int bleedingSeverity;
    private long lastBleedDamageGameTime;
    private long nextClotGameTime;
    private long antisepticUntilGameTime;
    private long antibioticsUntilGameTime;
    private long symptomReliefUntilGameTime;
    private long infectionImmunityUntilGameTime;
    /**
     * Never null; a null input becomes ExposureType.NONE.
     */
    private ExposureType lastExposureType;
    private long lastExposureGameTime;

    // Non-bleeding trauma state, persisted alongside the bleeding data.
    private int lacerationSeverity;
    private int deepWoundSeverity;
    private int fractureSeverity;
    private int shockSeverity;
    private long lacerationUntilGameTime;
    private long deepWoundUntilGameTime;
    private long fractureUntilGameTime;
    private long shockUntilGameTime;
    private long painReliefUntilGameTime;
    private boolean fractureSplinted;

    /**
     * Private, so instances come only from read. Each argument goes through the same clamp its
     * setter uses, so a stored value out of range, such as a severity of 7 or a negative tick, is
     * fixed when it is read.
     */
    private PlayerWoundData(int bleedingSeverity, long lastBleedDamageGameTime, long nextClotGameTime,
                            long antisepticUntilGameTime, long antibioticsUntilGameTime,
                            long symptomReliefUntilGameTime, long infectionImmunityUntilGameTime,
                            ExposureType lastExposureType, long lastExposureGameTime,
                            int lacerationSeverity, int deepWoundSeverity, int fractureSeverity, int shockSeverity,
                            long lacerationUntilGameTime, long deepWoundUntilGameTime, long fractureUntilGameTime,
                            long shockUntilGameTime, long painReliefUntilGameTime, boolean fractureSplinted) {
        this.bleedingSeverity = clampSeverity(bleedingSeverity);
        this.lastBleedDamageGameTime = Math.max(0L, lastBleedDamageGameTime);
        this.nextClotGameTime = Math.max(0L, nextClotGameTime);
        this.antisepticUntilGameTime = Math.max(0L, antisepticUntilGameTime);
        this.antibioticsUntilGameTime = Math.max(0L, antibioticsUntilGameTime);
        this.symptomReliefUntilGameTime = Math.max(0L, symptomReliefUntilGameTime);
        this.infectionImmunityUntilGameTime = Math.max(0L, infectionImmunityUntilGameTime);
        this.lastExposureType = lastExposureType == null ? ExposureType.NONE : lastExposureType;
        this.lastExposureGameTime = Math.max(0L, lastExposureGameTime);
        this.lacerationSeverity = clampSeverity(lacerationSeverity);
        this.deepWoundSeverity = clampSeverity(deepWoundSeverity);
        this.fractureSeverity = clampSeverity(fractureSeverity);
        this.shockSeverity = clampSeverity(shockSeverity);
        this.lacerationUntilGameTime = Math.max(0L, lacerationUntilGameTime);
        this.deepWoundUntilGameTime = Math.max(0L, deepWoundUntilGameTime);
        this.fractureUntilGameTime = Math.max(0L, fractureUntilGameTime);
        this.shockUntilGameTime = Math.max(0L, shockUntilGameTime);
        this.painReliefUntilGameTime = Math.max(0L, painReliefUntilGameTime);
        // Must come after fractureSeverity is assigned, because it tests the clamped field and not
        // the argument. A stored splint with fracture severity 0 is therefore read as false.
        this.fractureSplinted = fractureSplinted && this.fractureSeverity > 0;
    }

    /**
     * Key names must match those in save exactly; a renamed key in one method but not the other
     * reads back as whatever the tag returns for that key.
     */
    public static PlayerWoundData read(ServerPlayer player) {
        CompoundTag root = player.getPersistentData().m_128469_(ROOT_KEY);
        return new PlayerWoundData(
                root.m_128451_("BleedingSeverity"),
                root.m_128454_("LastBleedDamage"),
                root.m_128454_("NextClot"),
                root.m_128454_("AntisepticUntil"),
                root.m_128454_("AntibioticsUntil"),
                root.m_128454_("SymptomReliefUntil"),
                root.m_128454_("InfectionImmunityUntil"),
                ExposureType.byId(root.m_128451_("LastExposureType")),
                root.m_128454_("LastExposureTime"),
                root.m_128451_("LacerationSeverity"),
                root.m_128451_("DeepWoundSeverity"),
                root.m_128451_("FractureSeverity"),
                root.m_128451_("ShockSeverity"),
                root.m_128454_("LacerationUntil"),
                root.m_128454_("DeepWoundUntil"),
                root.m_128454_("FractureUntil"),
                root.m_128454_("ShockUntil"),
                root.m_128454_("PainReliefUntil"),
                root.m_128471_("FractureSplinted"));
    }

    /**
     * A fresh compound replaces the old one, so any key under ROOT_KEY that is not written here is
     * lost on save. Changes made with the setters reach the player only when this runs.
     */
    public void save(ServerPlayer player) {
        CompoundTag root = new CompoundTag();
        root.m_128405_("BleedingSeverity", bleedingSeverity);
        root.m_128356_("LastBleedDamage", lastBleedDamageGameTime);
        root.m_128356_("NextClot", nextClotGameTime);
        root.m_128356_("AntisepticUntil", antisepticUntilGameTime);
        root.m_128356_("AntibioticsUntil", antibioticsUntilGameTime);
        root.m_128356_("SymptomReliefUntil", symptomReliefUntilGameTime);
        root.m_128356_("InfectionImmunityUntil", infectionImmunityUntilGameTime);
        root.m_128405_("LastExposureType", lastExposureType.id());
        root.m_128356_("LastExposureTime", lastExposureGameTime);
        root.m_128405_("LacerationSeverity", lacerationSeverity);
        root.m_128405_("DeepWoundSeverity", deepWoundSeverity);
        root.m_128405_("FractureSeverity", fractureSeverity);
        root.m_128405_("ShockSeverity", shockSeverity);
        root.m_128356_("LacerationUntil", lacerationUntilGameTime);
        root.m_128356_("DeepWoundUntil", deepWoundUntilGameTime);
        root.m_128356_("FractureUntil", fractureUntilGameTime);
        root.m_128356_("ShockUntil", shockUntilGameTime);
        root.m_128356_("PainReliefUntil", painReliefUntilGameTime);
        root.m_128379_("FractureSplinted", fractureSplinted);
        player.getPersistentData().m_128365_(ROOT_KEY, root);
    }

    public int bleedingSeverity() { return bleedingSeverity; }
    public long lastBleedDamageGameTime() { return lastBleedDamageGameTime; }
    public long nextClotGameTime() { return nextClotGameTime; }
    public long antisepticUntilGameTime() { return antisepticUntilGameTime; }
    public long antibioticsUntilGameTime() { return antibioticsUntilGameTime; }
    public long symptomReliefUntilGameTime() { return symptomReliefUntilGameTime; }
    public long infectionImmunityUntilGameTime() { return infectionImmunityUntilGameTime; }
    public ExposureType lastExposureType() { return lastExposureType; }
    public long lastExposureGameTime() { return lastExposureGameTime; }

    public int lacerationSeverity() { return lacerationSeverity; }
    public int deepWoundSeverity() { return deepWoundSeverity; }
    public int fractureSeverity() { return fractureSeverity; }
    public int shockSeverity() { return shockSeverity; }
    public long lacerationUntilGameTime() { return lacerationUntilGameTime; }
    public long deepWoundUntilGameTime() { return deepWoundUntilGameTime; }
    public long fractureUntilGameTime() { return fractureUntilGameTime; }
    public long shockUntilGameTime() { return shockUntilGameTime; }
    public long painReliefUntilGameTime() { return painReliefUntilGameTime; }
    public boolean fractureSplinted() { return fractureSplinted; }

    public void setBleedingSeverity(int severity) { this.bleedingSeverity = clampSeverity(severity); }
    public void setLastBleedDamageGameTime(long gameTime) { this.lastBleedDamageGameTime = Math.max(0L, gameTime); }
    public void setNextClotGameTime(long gameTime) { this.nextClotGameTime = Math.max(0L, gameTime); }
    public void setAntisepticUntilGameTime(long gameTime) { this.antisepticUntilGameTime = Math.max(0L, gameTime); }
    public void setAntibioticsUntilGameTime(long gameTime) { this.antibioticsUntilGameTime = Math.max(0L, gameTime); }
    public void setSymptomReliefUntilGameTime(long gameTime) { this.symptomReliefUntilGameTime = Math.max(0L, gameTime); }
    public void setInfectionImmunityUntilGameTime(long gameTime) { this.infectionImmunityUntilGameTime = Math.max(0L, gameTime); }
    /**
     * Type and tick are set together, so the tick always belongs to the stored type.
     */
    public void setLastExposure(ExposureType type, long gameTime) {
        this.lastExposureType = type == null ? ExposureType.NONE : type;
        this.lastExposureGameTime = Math.max(0L, gameTime);
    }

    public void setLacerationSeverity(int severity) { this.lacerationSeverity = clampSeverity(severity); }
    public void setDeepWoundSeverity(int severity) { this.deepWoundSeverity = clampSeverity(severity); }
    /**
     * Lowering fracture severity to 0 also clears the splint, but raising it again does not bring
     * the splint back.
     */
    public void setFractureSeverity(int severity) {
        this.fractureSeverity = clampSeverity(severity);
        if (this.fractureSeverity <= 0) this.fractureSplinted = false;
    }
    public void setShockSeverity(int severity) { this.shockSeverity = clampSeverity(severity); }
    public void setLacerationUntilGameTime(long gameTime) { this.lacerationUntilGameTime = Math.max(0L, gameTime); }
    public void setDeepWoundUntilGameTime(long gameTime) { this.deepWoundUntilGameTime = Math.max(0L, gameTime); }
    public void setFractureUntilGameTime(long gameTime) { this.fractureUntilGameTime = Math.max(0L, gameTime); }
    public void setShockUntilGameTime(long gameTime) { this.shockUntilGameTime = Math.max(0L, gameTime); }
    public void setPainReliefUntilGameTime(long gameTime) { this.painReliefUntilGameTime = Math.max(0L, gameTime); }
    /**
     * Asking for a splint has no effect while fracture severity is 0, so set the fracture severity
     * before the splint.
     */
    public void setFractureSplinted(boolean splinted) { this.fractureSplinted = splinted && this.fractureSeverity > 0; }

    /**
     * Looks only at the four trauma severities; bleeding, deadlines and pain relief have no
     * effect.
     */
    public boolean hasTrauma() {
        return lacerationSeverity > 0 || deepWoundSeverity > 0 || fractureSeverity > 0 || shockSeverity > 0;
    }

    /**
     * Resets trauma severities, their deadlines, pain relief and the splint, but leaves bleeding,
     * treatment and immunity timers and the last exposure as they are. The change is in memory
     * only until save.
     */
    public void clearTrauma() {
        lacerationSeverity = 0;
        deepWoundSeverity = 0;
        fractureSeverity = 0;
        shockSeverity = 0;
        lacerationUntilGameTime = 0L;
        deepWoundUntilGameTime = 0L;
        fractureUntilGameTime = 0L;
        shockUntilGameTime = 0L;
        painReliefUntilGameTime = 0L;
        fractureSplinted = false;
    }

    public static void copy(ServerPlayer original, ServerPlayer replacement) {
        // Only acts when the original has wound data; otherwise the replacement keeps whatever it
        // already had under ROOT_KEY.
        if (original.getPersistentData().m_128441_(ROOT_KEY)) {
            replacement.getPersistentData().m_128365_(ROOT_KEY, original.getPersistentData().m_128469_(ROOT_KEY).m_6426_());
        }
    }

    public static boolean hasData(ServerPlayer player) {
        return player.getPersistentData().m_128441_(ROOT_KEY);
    }

    public static void clear(ServerPlayer player) {
        // Removes the stored compound only; an instance read earlier and saved afterwards writes
        // the state back.
        player.getPersistentData().m_128473_(ROOT_KEY);
    }

    private static int clampSeverity(int value) {
        // Limits a severity to 0 to 3, so 5 becomes 3 and -2 becomes 0.
        return Math.max(0, Math.min(3, value));
    }
}
