// Stand-in for the host's net.minecraft.world.entity.LivingEntity: a plain stand-in, not the real class.
package net.minecraft.world.entity;

import java.util.Collection;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import com.google.common.collect.Multimap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.MobEffectEvent;
import net.minecraftforge.registries.ForgeRegistries;

/** An entity with health, attributes, effects and equipment. */
public class LivingEntity extends Entity {
    private final Map<Attribute, AttributeInstance> attributes;
    private final Map<MobEffect, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private final Map<EquipmentSlot, ItemStack> appliedEquipment = new EnumMap<>(EquipmentSlot.class);
    private float health;
    private boolean dead;
    private float lastHurt;
    private boolean jumping;
    @Nullable private LivingEntity lastHurtByMob;
    @Nullable private DamageSource lastDamageSource;
    private ItemStack useItem = ItemStack.f_41583_;
    @Nullable private InteractionHand usedHand;
    private int useItemRemaining;

    public int f_20919_;
    public int f_20916_;
    public float f_20883_;
    public float f_20884_;
    public float f_20885_;
    public float f_20886_;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        AttributeSupplier supplier = DefaultAttributes.getSupplier(type);
        if (supplier == null) {
            throw new IllegalStateException("No attributes registered for entity type " + type);
        }
        this.attributes = supplier.createInstances();
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            equipment.put(slot, ItemStack.f_41583_);
            appliedEquipment.put(slot, ItemStack.f_41583_);
        }
        this.health = m_21233_();
    }

    /** Health, knockback resistance, speed, armor and toughness. */
    public static AttributeSupplier.Builder createLivingAttributes() {
        return new AttributeSupplier.Builder()
                .add(Attributes.f_22276_)
                .add(Attributes.f_22278_)
                .add(Attributes.f_22279_)
                .add(Attributes.f_22284_)
                .add(Attributes.f_22285_);
    }

    // ---- health ----

    public float m_21223_() {
        return health;
    }

    public void m_21153_(float health) {
        this.health = Math.max(0.0F, Math.min(health, m_21233_()));
    }

    public float m_21233_() {
        return (float) m_21133_(Attributes.f_22276_);
    }

    public void m_5634_(float amount) {
        if (m_21223_() > 0.0F) {
            m_21153_(m_21223_() + amount);
        }
    }

    public boolean isDeadOrDying() {
        return health <= 0.0F;
    }

    @Override
    public boolean m_6084_() {
        return !m_213877_() && health > 0.0F;
    }

    @Nullable
    public LivingEntity getLastHurtByMob() {
        return lastHurtByMob;
    }

    @Nullable
    public DamageSource getLastDamageSource() {
        return lastDamageSource;
    }

    /** Damage: hurt events, short invulnerability, armor, then health; death at zero. */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Minecraft does more here than this stub. Forge posts LivingAttackEvent before these
        // checks, and Minecraft lets some damage types skip the cooldown. It also applies shield
        // blocking, the Resistance effect, protection enchantments, absorption and knockback from
        // the attacker. None of that happens here: only the cooldown, LivingHurtEvent, armor and
        // LivingDamageEvent act.
        if (m_9236_().f_46443_ || m_213877_() || isDeadOrDying() || isInvulnerableTo(source)) {
            return false;
        }
        float applied = amount;
        if (f_19802_ > 10) {
            if (amount <= lastHurt) {
                return false;
            }
            applied = amount - lastHurt;
            lastHurt = amount;
        } else {
            lastHurt = amount;
            f_19802_ = 20;
            f_20916_ = 10;
        }
        LivingHurtEvent hurtEvent = new LivingHurtEvent(this, source, applied);
        MinecraftForge.EVENT_BUS.post(hurtEvent);
        if (hurtEvent.isCanceled()) {
            return false;
        }
        applied = hurtEvent.getAmount();
        if (!source.m_269533_(DamageTypeTags.BYPASSES_ARMOR)) {
            hurtArmor(source, applied);
            applied = applyArmor(applied);
        }
        if (applied > 0.0F) {
            LivingDamageEvent damageEvent = new LivingDamageEvent(this, source, applied);
            MinecraftForge.EVENT_BUS.post(damageEvent);
            if (damageEvent.isCanceled()) {
                return false;
            }
            applied = damageEvent.getAmount();
            m_21153_(m_21223_() - applied);
        }
        lastDamageSource = source;
        if (source.m_7639_() instanceof LivingEntity attacker) {
            lastHurtByMob = attacker;
        }
        if (isDeadOrDying()) {
            m_6667_(source);
        }
        return true;
    }

    protected boolean isInvulnerableTo(DamageSource source) {
        return false;
    }

    /** Wear on the worn armour from damage it takes; only a player's armour wears. */
    protected void hurtArmor(DamageSource source, float amount) {
    }

    private float applyArmor(float amount) {
        float armor = m_21230_();
        float toughness = (float) m_21133_(Attributes.f_22285_);
        float reduction = Math.min(20.0F, Math.max(armor / 5.0F, armor - amount / (2.0F + toughness / 4.0F)));
        return amount * (1.0F - reduction / 25.0F);
    }

    public int m_21230_() {
        return (int) Math.floor(m_21133_(Attributes.f_22284_));
    }

    /** Death: LivingDeathEvent (cancelable), then the death drops; the body goes away 20 ticks later. */
    public void m_6667_(DamageSource source) {
        if (dead || m_213877_()) {
            return;
        }
        LivingDeathEvent event = new LivingDeathEvent(this, source);
        MinecraftForge.EVENT_BUS.post(event);
        if (event.isCanceled()) {
            return;
        }
        dead = true;
        if (!m_9236_().f_46443_) {
            // Looting is always 0, and the recent-hit flag only says whether the source has an
            // entity. Minecraft reads the killer's looting level and whether a player hit the
            // entity lately. Here no loot table is rolled and no LivingDropsEvent is posted, so
            // only the type's custom drops run.
            m_7472_(source, 0, source.m_7639_() != null);
        }
    }

    protected void m_7472_(DamageSource source, int looting, boolean recentlyHit) {
    }

    @Override
    public void m_6074_() {
        lastHurt = 0.0F;
        f_19802_ = 0;
        m_21153_(0.0F);
        // Minecraft kills a living entity by hurting it for the largest float, which passes
        // through the hurt events. This stub zeroes health and calls death directly, so only
        // LivingDeathEvent fires.
        m_6667_(m_269291_().m_269264_());
    }

    @Nullable
    protected SoundEvent m_7975_(DamageSource source) {
        return null;
    }

    @Nullable
    protected SoundEvent m_5592_() {
        return null;
    }

    /** Pushes the entity away from (x, z) by the strength, less its knockback resistance. */
    public void m_147240_(double strength, double x, double z) {
        // No LivingKnockBackEvent is posted here, unlike Forge, so listeners cannot change or
        // cancel the push.
        strength *= 1.0D - m_21133_(Attributes.f_22278_);
        if (strength <= 0.0D) {
            return;
        }
        double length = Math.sqrt(x * x + z * z);
        if (length < 1.0E-5D) {
            return;
        }
        Vec3 motion = m_20184_();
        m_20334_(motion.f_82479_ / 2.0D - x / length * strength,
                m_20096_() ? Math.min(0.4D, motion.f_82480_ / 2.0D + strength) : motion.f_82480_,
                motion.f_82481_ / 2.0D - z / length * strength);
        f_19812_ = true;
    }

    // ---- attributes ----

    @Nullable
    public AttributeInstance m_21051_(Attribute attribute) {
        return attributes.get(attribute);
    }

    public double m_21133_(Attribute attribute) {
        AttributeInstance instance = attributes.get(attribute);
        return instance == null ? 0.0D : instance.getValue();
    }

    // ---- effects ----

    public boolean m_7292_(MobEffectInstance effect) {
        // Minecraft merges a new effect with the existing one and keeps a weaker but longer effect
        // to resume later. It first posts MobEffectEvent.Applicable and applies the effect's
        // attribute modifiers. This stub only replaces or refuses.
        MobEffectInstance old = activeEffects.get(effect.m_19544_());
        if (old != null && (effect.getAmplifier() < old.getAmplifier()
                || (effect.getAmplifier() == old.getAmplifier() && effect.getDuration() <= old.getDuration()))) {
            return false;
        }
        MinecraftForge.EVENT_BUS.post(new MobEffectEvent.Added(this, effect));
        activeEffects.put(effect.m_19544_(), effect);
        return true;
    }

    public boolean m_21195_(MobEffect effect) {
        // Forge posts MobEffectEvent.Remove first, and Minecraft drops the effect's attribute
        // modifiers. Here the entry is only taken out of the map.
        return activeEffects.remove(effect) != null;
    }

    public boolean m_21023_(MobEffect effect) {
        return activeEffects.containsKey(effect);
    }

    @Nullable
    public MobEffectInstance m_21124_(MobEffect effect) {
        return activeEffects.get(effect);
    }

    public Collection<MobEffectInstance> getActiveEffects() {
        return activeEffects.values();
    }

    private void tickEffects() {
        Iterator<MobEffectInstance> it = activeEffects.values().iterator();
        while (it.hasNext()) {
            if (!it.next().tick(this)) {
                // An effect that runs out simply disappears here. Forge posts
                // MobEffectEvent.Expired, and Minecraft removes the effect's attribute modifiers.
                it.remove();
            }
        }
    }

    // ---- equipment ----

    public ItemStack m_6844_(EquipmentSlot slot) {
        return equipment.get(slot);
    }

    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack);
        detectEquipmentUpdates();
    }

    public ItemStack m_21205_() {
        return m_6844_(EquipmentSlot.MAINHAND);
    }

    public ItemStack m_21206_() {
        return m_6844_(EquipmentSlot.OFFHAND);
    }

    public ItemStack m_21120_(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? m_21205_() : m_21206_();
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        m_8061_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    /** Moves the attribute modifiers of items that left or entered an equipment slot. */
    protected void detectEquipmentUpdates() {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack before = appliedEquipment.get(slot);
            ItemStack now = m_6844_(slot);
            // Stacks are compared by identity, and no LivingEquipmentChangeEvent is posted.
            // Minecraft compares stack contents, and Forge posts that event for each changed slot.
            if (before == now) {
                continue;
            }
            modifiersOf(before, slot).forEach((attribute, modifier) -> {
                AttributeInstance instance = m_21051_(attribute);
                if (instance != null) instance.removeModifier(modifier.getId());
            });
            modifiersOf(now, slot).forEach((attribute, modifier) -> {
                AttributeInstance instance = m_21051_(attribute);
                if (instance != null && !instance.hasModifier(modifier)) instance.addTransientModifier(modifier);
            });
            appliedEquipment.put(slot, now);
        }
        if (m_21223_() > m_21233_()) {
            m_21153_(m_21233_());
        }
    }

    private static Multimap<Attribute, AttributeModifier> modifiersOf(ItemStack stack, EquipmentSlot slot) {
        return stack.m_41619_() ? com.google.common.collect.ImmutableMultimap.of() : stack.m_41720_().m_7167_(slot);
    }

    public void m_21166_(EquipmentSlot slot) {
        // Break particles and sound are client-side only.
    }

    public void m_21011_(InteractionHand hand, boolean updateSelf) {
        // The arm swing is an animation only.
    }

    public void m_6674_(InteractionHand hand) {
        m_21011_(hand, false);
    }

    // ---- using items ----

    /** Starts using the item in the hand; it finishes after the item's use duration. */
    public void m_6672_(InteractionHand hand) {
        ItemStack stack = m_21120_(hand);
        // Unlike Minecraft with Forge, no LivingEntityUseItemEvent is posted at the start, on each
        // tick or at the finish. The item's per-tick use callback is never called, and the
        // duration is the item's own.
        if (stack.m_41619_() || !useItem.m_41619_()) {
            return;
        }
        useItem = stack;
        usedHand = hand;
        useItemRemaining = stack.m_41720_().m_8105_(stack);
    }

    public boolean isUsingItem() {
        return !useItem.m_41619_();
    }

    public void stopUsingItem() {
        useItem = ItemStack.f_41583_;
        usedHand = null;
        useItemRemaining = 0;
    }

    private void tickUsingItem() {
        if (useItem.m_41619_()) {
            return;
        }
        if (m_21120_(usedHand) != useItem) {
            stopUsingItem();
            return;
        }
        if (--useItemRemaining <= 0) {
            InteractionHand hand = usedHand;
            ItemStack result = useItem.m_41720_().m_5922_(useItem, m_9236_(), this);
            stopUsingItem();
            setItemInHand(hand, result);
        }
    }

    // ---- sight ----

    /** Whether no block stands between this entity's eyes and the other's (up to 128 blocks). */
    public boolean m_142582_(Entity target) {
        if (target.m_9236_() != m_9236_() || target.m_20280_(this) > 128.0D * 128.0D) {
            return false;
        }
        Vec3 from = m_146892_();
        Vec3 to = target.m_146892_();
        return m_9236_().m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this))
                .m_6662_() == HitResult.Type.MISS;
    }

    // ---- rotation, jumping ----

    @Override
    public float m_6080_() {
        return f_20885_;
    }

    @Override
    public void m_5616_(float yHeadRot) {
        this.f_20885_ = yHeadRot;
    }

    public void m_6862_(boolean jumping) {
        this.jumping = jumping;
    }

    // ---- saved data ----

    // Attribute base values (by description id) and registered effects are kept along with health.
    @Override
    public void m_7380_(CompoundTag tag) {
        tag.m_128350_("Health", m_21223_());
        tag.m_128405_("DeathTime", f_20919_);
        ListTag saved = new ListTag();
        for (AttributeInstance instance : attributes.values()) {
            CompoundTag entry = new CompoundTag();
            entry.m_128359_("Name", instance.getAttribute().getDescriptionId());
            entry.m_128347_("Base", instance.m_22115_());
            saved.add(entry);
        }
        tag.m_128365_("Attributes", saved);
        ListTag effects = new ListTag();
        for (MobEffectInstance effect : activeEffects.values()) {
            ResourceLocation id = ForgeRegistries.MOB_EFFECTS.getKey(effect.m_19544_());
            if (id == null) continue;
            CompoundTag entry = new CompoundTag();
            entry.m_128359_("Id", id.toString());
            entry.m_128405_("Duration", effect.getDuration());
            entry.m_128405_("Amplifier", effect.getAmplifier());
            entry.m_128379_("Ambient", effect.m_19571_());
            entry.m_128379_("ShowParticles", effect.m_19572_());
            entry.m_128379_("ShowIcon", effect.showIcon());
            effects.add(entry);
        }
        tag.m_128365_("ActiveEffects", effects);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        ListTag saved = tag.m_128437_("Attributes", 10);
        for (int i = 0; i < saved.size(); i++) {
            for (AttributeInstance instance : attributes.values()) {
                if (instance.getAttribute().getDescriptionId().equals(saved.m_128728_(i).m_128461_("Name"))) instance.m_22100_(saved.m_128728_(i).m_128459_("Base"));
            }
        }
        ListTag effects = tag.m_128437_("ActiveEffects", 10);
        for (int i = 0; i < effects.size(); i++) {
            CompoundTag entry = effects.m_128728_(i);
            MobEffect effect = ForgeRegistries.MOB_EFFECTS.getValue(new ResourceLocation(entry.m_128461_("Id")));
            if (effect != null) activeEffects.put(effect, new MobEffectInstance(effect, entry.m_128451_("Duration"), entry.m_128451_("Amplifier"),
                    entry.m_128471_("Ambient"), entry.m_128471_("ShowParticles"), entry.m_128471_("ShowIcon")));
        }
        if (tag.m_128441_("Health")) {
            m_21153_(tag.m_128457_("Health"));
        }
        f_20919_ = tag.m_128451_("DeathTime");
    }

    // ---- tick ----

    @Override
    public void m_8119_() {
        baseTick();
        f_20884_ = f_20883_;
        f_20886_ = f_20885_;
        if (f_20916_ > 0) {
            f_20916_--;
        }
        if (isDeadOrDying()) {
            tickDeath();
            return;
        }
        if (!m_9236_().f_46443_) {
            tickEffects();
            detectEquipmentUpdates();
            tickUsingItem();
        }
        // Forge posts LivingTickEvent before anything else in the tick. Here effects, equipment
        // and item use have already run, so cancelling the event stops only AI and movement.
        LivingEvent.LivingTickEvent event = new LivingEvent.LivingTickEvent(this);
        MinecraftForge.EVENT_BUS.post(event);
        if (event.isCanceled() || m_213877_()) {
            return;
        }
        m_8107_();
    }

    /** Counts the death time up; the body is removed after 20 ticks. */
    protected void tickDeath() {
        if (++f_20919_ >= 20 && !m_213877_()) {
            m_142687_(RemovalReason.KILLED);
        }
    }

    /** Brings a dead entity back to full health (used for player respawn). */
    public void revive() {
        dead = false;
        f_20919_ = 0;
        m_21153_(m_21233_());
    }

    /** One step of AI then movement. */
    public void m_8107_() {
        if (!m_9236_().f_46443_) {
            serverAiStep();
        }
        travel();
    }

    protected void serverAiStep() {
    }

    /**
     * Moves by the motion with simple physics: gravity, ground friction, and the entity's box meeting the
     * colliding blocks (all full cubes here), up and down first, then along x and z. Only from the ground
     * does it step up onto a block in its way, where its box fits. Real collision shapes are not computed.
     */
    protected void travel() {
        Vec3 motion = m_20184_();
        double vy = motion.f_82480_;
        if (jumping && m_20096_()) {
            vy = 0.42D;
            MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingJumpEvent(this));
        }
        double x = m_20185_();
        double z = m_20189_();
        double y = m_20186_() + vy;
        if (collides(x, y, z)) {
            y = vy > 0.0D ? Math.max(m_20186_(), Math.floor(y + m_20206_()) - m_20206_()) : Math.floor(y) + 1.0D;
        }
        boolean grounded = vy <= 0.0D && collides(x, y - 1.0E-3D, z);
        // A box already inside a block (a block set on it) may walk out of it.
        boolean inside = collides(x, y, z);
        double[] to = slide(x, y, z, motion.f_82479_, motion.f_82481_, inside);
        double stepY = Math.floor(y + 1.0E-6D) + 1.0D;
        if (grounded && !inside && to[2] > 0.0D && !collides(x, stepY, z)) {
            double[] stepped = slide(x, stepY, z, motion.f_82479_, motion.f_82481_, false);
            if (Math.abs(stepped[0] - x) + Math.abs(stepped[1] - z) > Math.abs(to[0] - x) + Math.abs(to[1] - z)) {
                to = stepped;
                y = stepY;
            }
        }
        if (grounded || vy > 0.0D && y < m_20186_() + vy) {
            vy = 0.0D;
        } else if (!isNoGravity()) {
            vy = (vy - 0.08D) * 0.98D;
        }
        m_6034_(to[0], y, to[1]);
        setOnGround(grounded);
        double friction = grounded ? 0.546D : 0.91D;
        m_20334_(motion.f_82479_ * friction, vy, motion.f_82481_ * friction);
    }

    /** Moves along x then z, stopping at the face of a block in the way: the new x and z, and how many axes were stopped. */
    private double[] slide(double x, double y, double z, double dx, double dz, boolean free) {
        double half = m_20205_() / 2.0D;
        int stopped = 0;
        if (dx != 0.0D) {
            double nx = x + dx;
            if (!free && collides(nx, y, z)) {
                nx = dx > 0.0D ? Math.floor(nx + half) - half - 1.0E-7D : Math.floor(nx - half) + 1.0D + half + 1.0E-7D;
                if (collides(nx, y, z) || (nx - x) * dx < 0.0D) nx = x;
                stopped++;
            }
            x = nx;
        }
        if (dz != 0.0D) {
            double nz = z + dz;
            if (!free && collides(x, y, nz)) {
                nz = dz > 0.0D ? Math.floor(nz + half) - half - 1.0E-7D : Math.floor(nz - half) + 1.0D + half + 1.0E-7D;
                if (collides(x, y, nz) || (nz - z) * dz < 0.0D) nz = z;
                stopped++;
            }
            z = nz;
        }
        return new double[] { x, z, stopped };
    }

    /** Whether the entity's box, with its feet at x, y, z, overlaps a colliding block. */
    private boolean collides(double x, double y, double z) {
        double half = m_20205_() / 2.0D;
        return !m_9236_().m_45756_(this, new AABB(x - half, y, z - half, x + half, y + m_20206_(), z + half));
    }
}
