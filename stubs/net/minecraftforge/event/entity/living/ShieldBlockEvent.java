// Stand-in for the host's net.minecraftforge.event.entity.living.ShieldBlockEvent: a plain stand-in, not the real class.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

/** Posted when a living entity blocks damage with a shield; cancelling makes the block fail. */
public class ShieldBlockEvent extends LivingEvent {
    private final DamageSource source;
    private final float originalBlockedDamage;
    /**
     * Final here; Forge lets listeners change it with setBlockedDamage.
     */
    private final float blockedDamage;

    public ShieldBlockEvent(LivingEntity blocker, DamageSource source, float blocked) {
        super(blocker);
        this.source = source;
        this.originalBlockedDamage = blocked;
        this.blockedDamage = blocked;
    }

    public DamageSource getDamageSource() { return source; }

    public float getOriginalBlockedDamage() { return originalBlockedDamage; }

    public float getBlockedDamage() { return blockedDamage; }

    @Override
    public boolean isCancelable() { return true; }
}
