// Stand-in for LR Tactical's EffectCloudThrowableData: a plain stand-in, not the real mod.
package me.xjqsh.lrtactical.item.throwable.area;

/** Data of a throwable that leaves an effect cloud where it lands. */
public final class EffectCloudThrowableData {
    private EffectCloudThrowableData() {}

    /** The cloud: its radius, whether it sets fire, and how many ticks it lasts. */
    public static final class CloudData {
        private final float radius;
        private final boolean ignite;
        private final int duration;

        public CloudData(float radius, boolean ignite, int duration) {
            this.radius = radius;
            this.ignite = ignite;
            this.duration = duration;
        }

        public float getRadius() {
            return radius;
        }

        public boolean isIgnite() {
            return ignite;
        }

        public int getDuration() {
            return duration;
        }
    }
}
