// Stand-in for Explosion Overhaul's IExplosionPower: a plain stand-in, not the real mod.
package com.vinlanx.explosionoverhaul.api;

/** An explosion's power, which Explosion Overhaul adds to the host's explosion. */
public interface IExplosionPower {
    float getPower();
}
