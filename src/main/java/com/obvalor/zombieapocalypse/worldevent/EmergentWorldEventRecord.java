/*
 * Keeps the state of one emergent world event: its type, horizontal centre, radius, severity,
 * population and horde counts, and the game ticks at which it started, was last refreshed and
 * expires. The constructor and refresh run every input through the same guards, so coordinates
 * stay finite, radius stays at least 24 and the three ticks stay ordered.
 * EmergentWorldEventSavedData creates these records, merges new readings into them in place, and
 * matches them by squared horizontal distance. save and load turn a record into a tag and back, so
 * their key names must stay the same.
 */
package com.obvalor.zombieapocalypse.worldevent;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Mth;

public final class EmergentWorldEventRecord {
    /**
     * The only final field, and the key the saved-data map stores the record under; every other
     * field can change through refresh.
     */
    private final UUID id;
    private EmergentWorldEventType type;
    private double x;
    private double z;
    private double radius;
    private double severity;
    private int combinedPopulation;
    private int hordeCount;
    private long startedGameTime;
    private long lastRefreshGameTime;
    private long expiresGameTime;

    /**
     * Ticks are made to follow each other: started is at least 0, refreshed is at least started,
     * and expires is at least refreshed plus one. For example, started 100, refreshed 50 and
     * expires 0 become 100, 100 and 101, so a record never expires at or before its last refresh.
     */
    public EmergentWorldEventRecord(UUID id, EmergentWorldEventType type, double x, double z, double radius, double severity,
                                    int combinedPopulation, int hordeCount, long startedGameTime, long lastRefreshGameTime, long expiresGameTime) {
        this.id = id;
        // A null type falls back to MASS_MIGRATION, so type() and save never see null.
        this.type = type == null ? EmergentWorldEventType.MASS_MIGRATION : type;
        this.x = finiteOr(x, 0.0D);
        this.z = finiteOr(z, 0.0D);
        this.radius = safeRadius(radius);
        this.severity = safeSeverity(severity);
        this.combinedPopulation = Math.max(0, combinedPopulation);
        this.hordeCount = Math.max(0, hordeCount);
        this.startedGameTime = Math.max(0L, startedGameTime);
        this.lastRefreshGameTime = Math.max(this.startedGameTime, lastRefreshGameTime);
        this.expiresGameTime = Math.max(this.lastRefreshGameTime + 1L, expiresGameTime);
    }

    public UUID id() { return id; }
    public EmergentWorldEventType type() { return type; }
    public double x() { return x; }
    public double z() { return z; }
    public double radius() { return radius; }
    public double severity() { return severity; }
    public int combinedPopulation() { return combinedPopulation; }
    public int hordeCount() { return hordeCount; }
    public long startedGameTime() { return startedGameTime; }
    public long lastRefreshGameTime() { return lastRefreshGameTime; }
    public long expiresGameTime() { return expiresGameTime; }

    /**
     * Measures only X and Z and skips the square root, so callers compare the result with a
     * squared radius.
     */
    public double distanceSqr(double ox, double oz) {
        double dx = x - ox;
        double dz = z - oz;
        return dx * dx + dz * dz;
    }

    /**
     * The record stores no height, so the caller supplies y.
     */
    public BlockPos approximatePos(int y) {
        return BlockPos.m_274561_(x, y, z);
    }

    /**
     * Unlike the constructor, a non-finite x or z keeps the previous position instead of resetting
     * it to 0. All other values are replaced, not merged.
     */
    public void refresh(double x, double z, double radius, double severity, int combinedPopulation,
                        int hordeCount, long gameTime, long ttlTicks) {
        if (Double.isFinite(x)) this.x = x;
        if (Double.isFinite(z)) this.z = z;
        this.radius = safeRadius(radius);
        this.severity = safeSeverity(severity);
        this.combinedPopulation = Math.max(0, combinedPopulation);
        this.hordeCount = Math.max(0, hordeCount);
        // The refresh tick never moves backwards, so a reading with an older gameTime cannot undo
        // a newer refresh.
        this.lastRefreshGameTime = Math.max(this.lastRefreshGameTime, gameTime);
        // Expiry is worked out again from gameTime, not added to the old value, so it can come
        // earlier than before. The TTL is at least 20 ticks. For example, lastRefresh 500,
        // gameTime 400 and ttl 5 give max(501, 420) = 501.
        this.expiresGameTime = Math.max(this.lastRefreshGameTime + 1L, gameTime + Math.max(20L, ttlTicks));
    }

    private static double finiteOr(double value, double fallback) {
        return Double.isFinite(value) ? value : fallback;
    }

    private static double safeRadius(double radius) {
        // A radius of 10 becomes 24, and NaN or infinity also becomes 24.
        return Double.isFinite(radius) ? Math.max(24.0D, radius) : 24.0D;
    }

    private static double safeSeverity(double severity) {
        // A non-finite severity becomes 0, and a finite one goes through Mth.m_14008_ with bounds
        // 0 and 1.
        return Double.isFinite(severity) ? Mth.m_14008_(severity, 0.0D, 1.0D) : 0.0D;
    }

    /**
     * The type is stored by its enum name, and load reads it back through
     * EmergentWorldEventType.byName.
     */
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128362_("Id", id);
        tag.m_128359_("Type", type.name());
        tag.m_128347_("X", x);
        tag.m_128347_("Z", z);
        tag.m_128347_("Radius", radius);
        tag.m_128347_("Severity", severity);
        tag.m_128405_("Population", combinedPopulation);
        tag.m_128405_("HordeCount", hordeCount);
        tag.m_128356_("Started", startedGameTime);
        tag.m_128356_("Refreshed", lastRefreshGameTime);
        tag.m_128356_("Expires", expiresGameTime);
        return tag;
    }

    /**
     * Returns null when the Id check fails or when X or Z is not finite, and the store then drops
     * the entry. Radius, severity, counts and ticks are not checked here, because the constructor
     * sanitises them.
     */
    public static EmergentWorldEventRecord load(CompoundTag tag) {
        if (!tag.m_128403_("Id")) return null;
        double x = tag.m_128459_("X");
        double z = tag.m_128459_("Z");
        if (!Double.isFinite(x) || !Double.isFinite(z)) return null;
        return new EmergentWorldEventRecord(tag.m_128342_("Id"), EmergentWorldEventType.byName(tag.m_128461_("Type")),
                x, z, tag.m_128459_("Radius"), tag.m_128459_("Severity"), tag.m_128451_("Population"),
                tag.m_128451_("HordeCount"), tag.m_128454_("Started"), tag.m_128454_("Refreshed"), tag.m_128454_("Expires"));
    }
}
