/*
 * Stateless combat checks: two integer threshold tests (a backup-gun swap budget per engagement
 * and a wait timeout) and a segment-versus-box hit test. The hit test treats the segment
 * parametrically, with t=0 at the start point and t=1 at the end point. It narrows an interval
 * [t0, t1] one axis at a time, and the segment hits the padded box only if that interval is still
 * non-empty after all three axes. Nothing is stored between calls, so the methods can be called in
 * any order.
 */
package com.obvalor.zombieapocalypse.human.combat;

/**
 * Небольшие бинарные QA-правила компактного NPC AI: лимит backup-swap, таймаут ручных операций
 * и классическая AABB slab-проверка для стрельбы через защищённый блок. Эти методы
 * детерминированы и изолированы от Minecraft API.
 */
public final class HumanCombatSafetyPolicy {
    /** Не более одного backup-swap за стычку. */
    public static final int MAX_BACKUP_GUN_SWAPS_PER_ENGAGEMENT = 1;
    /** После 8 секунд (160 тиков) ручная операция считается просроченной. */
    public static final int MAX_QA_OPERATION_TICKS = 160;

    /**
     * Direction components smaller than this in magnitude count as zero, so the slab math never
     * divides by a near-zero delta; such an axis instead requires the start coordinate to lie
     * inside the padded slab.
     */
    private static final double EPSILON = 1.0E-9D;

    private HumanCombatSafetyPolicy() {
    }

    /**
     * With the limit at 1, only a count of 0 passes: 0 gives true and 1 gives false. Negative
     * counts also pass.
     */
    public static boolean canTryBackupGun(int swapsThisEngagement) {
        return swapsThisEngagement < MAX_BACKUP_GUN_SWAPS_PER_ENGAGEMENT;
    }

    /**
     * The boundary is inclusive: 159 ticks gives false, 160 gives true.
     */
    public static boolean operationTimedOut(int elapsedWaitTicks) {
        return elapsedWaitTicks >= MAX_QA_OPERATION_TICKS;
    }

    /**
     * Проверяет, проходит ли сегмент через безопасный AABB с padding.
     */
    public static boolean intersectsProtectedBounds(double sx, double sy, double sz,
                                                    double ex, double ey, double ez,
                                                    double minX, double minY, double minZ,
                                                    double maxX, double maxY, double maxZ,
                                                    double padding) {
        // Negative padding is treated as zero, so the box is never shrunk.
        var pad = Math.max(0.0D, padding);
        var t0 = 0.0D;
        var t1 = 1.0D;
        var dx = ex - sx;
        if (Math.abs(dx) < EPSILON) {
            if (sx < minX - pad || sx > maxX + pad) return false;
        } else {
            // near and far are the t values where the segment crosses the padded min and max
            // planes; for a negative dx, near comes out larger than far, hence the swap. Example:
            // sx=0, ex=10, minX=2, maxX=4, pad=0.5 gives near=0.15, far=0.45.
            var near = (minX - pad - sx) / dx;
            var far = (maxX + pad - sx) / dx;
            if (near > far) {
                var tmp = near;
                near = far;
                far = tmp;
            }
            // Intersecting with the running interval; t0 > t1 means this slab's crossing lies
            // outside 0..1 or misses the other slabs' overlap, so there is no hit.
            t0 = Math.max(t0, near);
            t1 = Math.min(t1, far);
            if (t0 > t1) return false;
        }

        var dy = ey - sy;
        if (Math.abs(dy) < EPSILON) {
            if (sy < minY - pad || sy > maxY + pad) return false;
        } else {
            var near = (minY - pad - sy) / dy;
            var far = (maxY + pad - sy) / dy;
            if (near > far) {
                var tmp = near;
                near = far;
                far = tmp;
            }
            t0 = Math.max(t0, near);
            t1 = Math.min(t1, far);
            if (t0 > t1) return false;
        }

        var dz = ez - sz;
        if (Math.abs(dz) < EPSILON) {
            if (sz < minZ - pad || sz > maxZ + pad) return false;
        } else {
            var near = (minZ - pad - sz) / dz;
            var far = (maxZ + pad - sz) / dz;
            if (near > far) {
                var tmp = near;
                near = far;
                far = tmp;
            }
            t0 = Math.max(t0, near);
            t1 = Math.min(t1, far);
            if (t0 > t1) return false;
        }
        // All three slabs overlap inside [t0, t1]; since the comparisons are strict, merely
        // touching the padded boundary counts as a hit.
        return true;
    }
}
