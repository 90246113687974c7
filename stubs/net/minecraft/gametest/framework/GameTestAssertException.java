// Stand-in for the host's net.minecraft.gametest.framework.GameTestAssertException: a plain stand-in, not the real class.
package net.minecraft.gametest.framework;

public class GameTestAssertException extends RuntimeException {
    public GameTestAssertException(String message) {
        super(message);
    }
}
