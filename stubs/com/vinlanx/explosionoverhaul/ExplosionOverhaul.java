// Stand-in for the Explosion Overhaul mod's main class: a plain stand-in, not the real mod.
package com.vinlanx.explosionoverhaul;

import net.minecraftforge.fml.common.Mod;

/** Registers nothing: what it adds is the power that the host's explosion carries (IExplosionPower). */
@Mod("explosionoverhaul")
public final class ExplosionOverhaul {
}
