// Stand-in for the host's net.minecraft.world.level.ServerLevelAccessor: a plain stand-in, not the real class.
package net.minecraft.world.level;

import net.minecraft.server.level.ServerLevel;

public interface ServerLevelAccessor extends BlockGetter {
    // The server level behind this accessor.
    ServerLevel m_6018_();
}
