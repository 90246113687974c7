// Stand-in for the host's net.minecraft.util.profiling.ProfilerFiller: a plain stand-in, not the real class.
package net.minecraft.util.profiling;

/** Profiling sections; timing is engine work, so push and pop do nothing. */
public interface ProfilerFiller {
    default void push(String name) {
    }

    default void pop() {
    }
}
