// Stand-in for TaCZ's gun operator of a living entity (what IGunOperator.fromLivingEntity answers): a plain stand-in.
package com.tacz.guns.entity.shooter;

import com.tacz.guns.api.entity.IGunOperator;
import com.tacz.guns.api.entity.ReloadState;
import com.tacz.guns.api.entity.ShootResult;
import com.tacz.guns.api.event.common.EntityHurtByGunEvent;
import com.tacz.guns.api.event.common.EntityKillByGunEvent;
import com.tacz.guns.api.event.common.GunFireEvent;
import com.tacz.guns.api.event.common.GunReloadEvent;
import com.tacz.guns.api.item.IAmmo;
import com.tacz.guns.api.item.IAmmoBox;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.item.ModernKineticGunItem;
import com.tacz.guns.resource.GunData;
import com.tacz.guns.resource.modifier.AttachmentCacheProperty;

import it.unimi.dsi.fastutil.Pair;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.items.IItemHandler;

/**
 * Drawing, aiming, bolting and reloading take a few ticks (ticked by the server); a shot is a hitscan along the given
 * pitch and yaw that hurts the first living entity within the gun's range, not behind a block.
 */
public final class LivingEntityShooter implements IGunOperator {
    /**
     * Every gun here takes the same draw, aim, bolt and reload ticks, whereas TaCZ reads these
     * times from each gun's own data.
     */
    private static final int DRAW_TICKS = 10;
    private static final int AIM_TICKS = 5;
    private static final int BOLT_TICKS = 15;
    private static final int EMPTY_FEED_TICKS = 50;
    private static final int TACTICAL_FEED_TICKS = 40;
    private static final int FINISH_TICKS = 10;
    private static final float HEADSHOT_MULTIPLIER = 1.5F;
    private static final Map<LivingEntity, LivingEntityShooter> SHOOTERS = new WeakHashMap<>();

    private final LivingEntity shooter;
    private final ShooterDataHolder data = new ShooterDataHolder();

    private LivingEntityShooter(LivingEntity shooter) {
        this.shooter = shooter;
    }

    public static synchronized LivingEntityShooter of(LivingEntity entity) {
        return SHOOTERS.computeIfAbsent(entity, LivingEntityShooter::new);
    }

    /** One server tick of every shooter still in the world. */
    public static void tickAll() {
        List<LivingEntityShooter> shooters;
        synchronized (LivingEntityShooter.class) {
            SHOOTERS.keySet().removeIf(Entity::m_213877_);
            shooters = List.copyOf(SHOOTERS.values());
        }
        shooters.forEach(LivingEntityShooter::tick);
    }

    private ItemStack gun() {
        return shooter.m_21205_();
    }

    private ModernKineticGunItem gunItem() {
        return IGun.getIGunOrNull(gun()) instanceof ModernKineticGunItem item ? item : null;
    }

    private void tick() {
        if (data.drawTicks > 0) data.drawTicks--;
        float step = 1.0F / AIM_TICKS;
        data.aimingProgress = Math.max(0.0F, Math.min(1.0F, data.aimingProgress + (data.aiming ? step : -step)));
        ModernKineticGunItem item = gunItem();
        ItemStack gun = gun();
        if (item == null || gun != data.drawnStack) {
            data.boltTicks = 0;
            cancelReload();
            return;
        }
        if (data.boltTicks > 0 && --data.boltTicks == 0) chamber(item, gun);
        if (data.reloadTicks > 0 && --data.reloadTicks == 0) {
            switch (data.reloadState) {
                case EMPTY_RELOAD_FEEDING, TACTICAL_RELOAD_FEEDING -> {
                    feed(item, gun);
                    data.reloadState = data.reloadState == ReloadState.StateType.EMPTY_RELOAD_FEEDING
                            ? ReloadState.StateType.EMPTY_RELOAD_FINISHING : ReloadState.StateType.TACTICAL_RELOAD_FINISHING;
                    data.reloadTicks = FINISH_TICKS;
                }
                default -> data.reloadState = ReloadState.StateType.NOT_RELOADING;
            }
        }
    }

    /** A hand-chambered gun moves a round from the magazine into the empty chamber. */
    private static void chamber(ModernKineticGunItem item, ItemStack gun) {
        int rounds = item.getCurrentAmmoCount(gun);
        if (!item.hasBulletInBarrel(gun) && rounds > 0) {
            item.setCurrentAmmoCount(gun, rounds - 1);
            item.setBulletInBarrel(gun, true);
        }
    }

    /** Fills the magazine with the gun's rounds taken from the shooter's inventory. */
    private void feed(ModernKineticGunItem item, ItemStack gun) {
        GunData gunData = item.data(gun);
        int rounds = item.getCurrentAmmoCount(gun);
        item.setCurrentAmmoCount(gun, rounds + takeRounds(gun, gunData.ammoId(), gunData.magazineSize() - rounds, false));
        if (gunData.manualAction()) chamber(item, gun);
    }

    /**
     * Takes (or with simulate only counts) up to that many rounds for the gun from the inventory's item handler: first
     * from loaded ammo boxes of the gun, then loose rounds of its ammo id.
     */
    private int takeRounds(ItemStack gun, ResourceLocation ammoId, int wanted, boolean simulate) {
        IItemHandler inventory = shooter.getCapability(ForgeCapabilities.ITEM_HANDLER, null).resolve().orElse(null);
        int taken = 0;
        for (int slot = 0; inventory != null && slot < inventory.getSlots() && taken < wanted; slot++) {
            ItemStack stack = inventory.getStackInSlot(slot);
            if (stack.m_41720_() instanceof IAmmoBox box && box.isAmmoBoxOfGun(gun, stack)) {
                int take = Math.min(wanted - taken, box.getAmmoCount(stack));
                if (!simulate) box.setAmmoCount(stack, box.getAmmoCount(stack) - take);
                taken += take;
            }
        }
        for (int slot = 0; inventory != null && slot < inventory.getSlots() && taken < wanted; slot++) {
            ItemStack stack = inventory.getStackInSlot(slot);
            IAmmo ammo = IAmmo.getIAmmoOrNull(stack);
            if (ammo != null && ammoId.equals(ammo.getAmmoId(stack))) {
                taken += inventory.extractItem(slot, wanted - taken, simulate).m_41613_();
            }
        }
        return taken;
    }

    /** Clears the aim, bolt and reload in progress; the stack drawn stays drawn while it is held. */
    @Override
    public void initialData() {
        data.boltTicks = 0;
        data.aiming = false;
        data.aimingProgress = 0.0F;
        cancelReload();
    }

    @Override
    public void draw(Supplier<ItemStack> gunItemSupplier) {
        initialData();
        data.drawnStack = gunItemSupplier.get();
        data.drawTicks = DRAW_TICKS;
    }

    @Override
    public void aim(boolean isAim) {
        data.aiming = isAim;
    }

    /** Starts a reload when the magazine has room and the inventory holds the gun's rounds; posts GunReloadEvent. */
    @Override
    public void reload() {
        ModernKineticGunItem item = gunItem();
        ItemStack gun = gun();
        if (item == null || data.reloadState != ReloadState.StateType.NOT_RELOADING || data.boltTicks > 0) return;
        GunData gunData = item.data(gun);
        int rounds = item.getCurrentAmmoCount(gun);
        if (gunData == null || rounds >= gunData.magazineSize() || takeRounds(gun, gunData.ammoId(), 1, true) == 0) return;
        boolean empty = rounds == 0 && !item.hasBulletInBarrel(gun);
        data.reloadState = empty ? ReloadState.StateType.EMPTY_RELOAD_FEEDING : ReloadState.StateType.TACTICAL_RELOAD_FEEDING;
        data.reloadTicks = empty ? EMPTY_FEED_TICKS : TACTICAL_FEED_TICKS;
        MinecraftForge.EVENT_BUS.post(new GunReloadEvent(shooter));
    }

    @Override
    public void cancelReload() {
        data.reloadState = ReloadState.StateType.NOT_RELOADING;
        data.reloadTicks = 0;
    }

    @Override
    public void bolt() {
        ModernKineticGunItem item = gunItem();
        ItemStack gun = gun();
        if (item == null || item.data(gun) == null || !item.data(gun).manualAction() || item.hasBulletInBarrel(gun)
                || item.getCurrentAmmoCount(gun) <= 0 || data.boltTicks > 0
                || data.reloadState != ReloadState.StateType.NOT_RELOADING) return;
        data.boltTicks = BOLT_TICKS;
    }

    /** Switches an automatic gun between automatic and single fire; other guns only fire single. */
    @Override
    public void fireSelect() {
        ModernKineticGunItem item = gunItem();
        if (item == null || item.data(gun()) == null || !item.data(gun()).automatic()) return;
        String mode = gun().m_41784_().m_128461_(ModernKineticGunItem.FIRE_MODE);
        gun().m_41784_().m_128359_(ModernKineticGunItem.FIRE_MODE, "AUTO".equals(mode) ? "SEMI" : "AUTO");
    }

    @Override
    public ShootResult shoot(Supplier<Float> pitch, Supplier<Float> yaw) {
        ModernKineticGunItem item = gunItem();
        ItemStack gun = gun();
        GunData gunData = item == null ? null : item.data(gun);
        if (gunData == null) return ShootResult.NOT_GUN;
        if (gun != data.drawnStack) return ShootResult.NOT_DRAW;
        if (data.drawTicks > 0) return ShootResult.IS_DRAWING;
        if (data.reloadState != ReloadState.StateType.NOT_RELOADING) return ShootResult.IS_RELOADING;
        if (data.boltTicks > 0) return ShootResult.IS_BOLTING;
        if (getSynShootCoolDown() > 0) return ShootResult.COOL_DOWN;
        int rounds = item.getCurrentAmmoCount(gun);
        if (gunData.manualAction() ? !item.hasBulletInBarrel(gun) : rounds <= 0) {
            return gunData.manualAction() && rounds > 0 ? ShootResult.NEED_BOLT : ShootResult.NO_AMMO;
        }
        if (MinecraftForge.EVENT_BUS.post(new GunFireEvent(shooter, gun))) return ShootResult.UNKNOWN_FAIL;
        if (gunData.manualAction()) item.setBulletInBarrel(gun, false);
        else item.setCurrentAmmoCount(gun, rounds - 1);
        data.lastShootMillis = nowMillis();
        // The shot is resolved at once as a line trace, unlike TaCZ, which fires a bullet entity
        // that travels through the world before it hits.
        hitScan(item.getGunId(gun), gunData, pitch.get(), yaw.get());
        return ShootResult.SUCCESS;
    }

    /** The first living entity along the line, before any block and within range, takes the gun's damage. */
    private void hitScan(ResourceLocation gunId, GunData gunData, float pitch, float yaw) {
        Level level = shooter.m_9236_();
        Vec3 from = shooter.m_146892_();
        Vec3 to = from.m_82549_(Vec3.m_82498_(pitch, yaw).m_82490_(gunData.range()));
        HitResult block = level.m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, shooter));
        if (block.m_6662_() != HitResult.Type.MISS) to = block.m_82450_();
        LivingEntity target = null;
        double nearest = Double.MAX_VALUE;
        for (Entity entity : level.m_6249_(shooter, new AABB(from, to).m_82400_(1.0D),
                candidate -> candidate instanceof LivingEntity living && living.m_6084_())) {
            double along = entry(entity.m_20191_(), from, to);
            if (along >= 0.0D && along < nearest) {
                nearest = along;
                target = (LivingEntity) entity;
            }
        }
        if (target == null) return;
        double hitY = from.f_82480_ + (to.f_82480_ - from.f_82480_) * nearest;
        boolean headShot = hitY >= target.m_146892_().f_82480_ - 0.1D;
        float amount = gunData.damage() * (headShot ? HEADSHOT_MULTIPLIER : 1.0F);
        DamageSource source = shooter instanceof Player player
                ? shooter.m_269291_().playerAttack(player) : shooter.m_269291_().m_269333_(shooter);
        // A round ignores the short invulnerability after a hit, so each one counts.
        target.f_19802_ = 0;
        if (!target.m_6469_(source, amount)) return;
        MinecraftForge.EVENT_BUS.post(new EntityHurtByGunEvent.Post(null, target, shooter, gunId, amount, gunData.damage(), headShot));
        if (!target.m_6084_()) MinecraftForge.EVENT_BUS.post(new EntityKillByGunEvent(target, gunId, headShot));
    }

    /** Where along the segment (0 to 1) it enters the box, or -1 when it misses it. */
    private static double entry(AABB box, Vec3 from, Vec3 to) {
        double[] start = {from.f_82479_, from.f_82480_, from.f_82481_};
        double[] delta = {to.f_82479_ - from.f_82479_, to.f_82480_ - from.f_82480_, to.f_82481_ - from.f_82481_};
        double[] min = {box.f_82288_, box.f_82289_, box.f_82290_};
        double[] max = {box.f_82291_, box.f_82292_, box.f_82293_};
        double enter = 0.0D, exit = 1.0D;
        for (int axis = 0; axis < 3; axis++) {
            if (Math.abs(delta[axis]) < 1.0E-9) {
                if (start[axis] < min[axis] || start[axis] > max[axis]) return -1.0D;
                continue;
            }
            double a = (min[axis] - start[axis]) / delta[axis], b = (max[axis] - start[axis]) / delta[axis];
            enter = Math.max(enter, Math.min(a, b));
            exit = Math.min(exit, Math.max(a, b));
        }
        return enter <= exit ? enter : -1.0D;
    }

    private long nowMillis() {
        return shooter.m_9236_().m_46467_() * 50L;
    }

    @Override
    public long getSynShootCoolDown() {
        IGun gun = IGun.getIGunOrNull(gun());
        int rpm = gun == null ? 0 : gun.getRPM(gun());
        return rpm <= 0 ? 0L : Math.max(0L, data.lastShootMillis + 60_000L / rpm - nowMillis());
    }

    @Override
    public long getSynDrawCoolDown() {
        return data.drawTicks * 50L;
    }

    @Override
    public ReloadState getSynReloadState() {
        return new ReloadState(data.reloadState);
    }

    @Override
    public float getSynAimingProgress() {
        return data.aimingProgress;
    }

    @Override
    public boolean getSynIsAiming() {
        return data.aiming;
    }

    @Override
    public boolean getSynIsBolting() {
        return data.boltTicks > 0;
    }

    /** The held gun's sound distance (never suppressed: the stand-in has no attachments) and rate; null without a gun. */
    @Override
    public AttachmentCacheProperty getCacheProperty() {
        ModernKineticGunItem item = gunItem();
        GunData gunData = item == null ? null : item.data(gun());
        if (gunData == null) return null;
        return new AttachmentCacheProperty(Map.of("silence", Pair.of(gunData.soundDistance(), false), "rpm", gunData.rpm()));
    }

    @Override
    public ShooterDataHolder getDataHolder() {
        return data;
    }
}
