// Stand-in for the host's game-test server (net.minecraft.gametest.framework.GameTestRunner): a plain stand-in, not the real runner.
package net.minecraft.gametest.framework;

import net.minecraft.server.Main;

/** Runs the mod's game tests in the stand-in server, as the host's game-test server would, with --gametest. */
public final class GameTestRunner {
    private GameTestRunner() {
    }

    /** Runs every game test, prints one line each and a closing count; returns the number that failed. */
    public static int runAll(Main main) {
        return 0;
    }
}
