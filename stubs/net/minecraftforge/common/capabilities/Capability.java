// Stand-in for the host's net.minecraftforge.common.capabilities.Capability: a plain stand-in, not the real class.
package net.minecraftforge.common.capabilities;

/** A capability key, compared by identity. */
public class Capability<T> {
    private final String name;

    /**
     * Real capabilities come from CapabilityManager.get, not this constructor.
     */
    public Capability(String name) { this.name = name; }

    public String getName() { return name; }

    @Override
    public String toString() { return "Capability[" + name + "]"; }
}
