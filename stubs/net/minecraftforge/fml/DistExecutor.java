// Stand-in for the host's net.minecraftforge.fml.DistExecutor: a plain stand-in, not the real class.
package net.minecraftforge.fml;

import java.util.function.Supplier;

import net.minecraftforge.api.distmarker.Dist;

public final class DistExecutor {
    /** Set by the launcher when this process is also the player's client (--client). */
    public static volatile boolean clientPresent = false;

    private DistExecutor() {}

    public static Dist currentDist() { return clientPresent ? Dist.CLIENT : Dist.DEDICATED_SERVER; }

    public static void unsafeRunWhenOn(Dist dist, Supplier<Runnable> toRun) {
        if (dist == currentDist()) toRun.get().run();
    }
}
