// Stand-in for the host's com.mojang.serialization.Codec: a plain stand-in, not the real class.
package com.mojang.serialization;

/** Only named as a registry element type by the mod; no members are used. */
public interface Codec<A> {
}
