// Stand-in for the host's net.minecraft.world.entity.Mob: a plain stand-in, not the real class.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

/** A living entity driven by goals: target, navigation, look and move controls, persistence, drops. */
public class Mob extends LivingEntity {
    public final GoalSelector f_21345_ = new GoalSelector();
    public final GoalSelector f_21346_ = new GoalSelector();
    protected int f_21364_;
    private final PathNavigation navigation;
    private final LookControl lookControl;
    private final MoveControl moveControl;
    private final Map<EquipmentSlot, Float> dropChances = new EnumMap<>(EquipmentSlot.class);
    @Nullable private LivingEntity target;
    private boolean aggressive;
    private boolean persistenceRequired;
    private boolean canPickUpLoot;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        // Real Mob builds its navigation through an overridable factory; this stub always uses
        // ground navigation.
        this.navigation = new GroundPathNavigation(this, level);
        this.lookControl = new LookControl(this);
        this.moveControl = new MoveControl(this);
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            dropChances.put(slot, 0.085F);
        }
        if (level != null && !level.f_46443_) {
            this.m_8099_();
        }
    }

    /** Living attributes plus follow range. */
    public static AttributeSupplier.Builder m_21552_() {
        return LivingEntity.createLivingAttributes().m_22268_(Attributes.f_22277_, 16.0D);
    }

    protected void m_8099_() {
    }

    // ---- target ----

    @Nullable
    public LivingEntity m_5448_() {
        return target;
    }

    public void m_6710_(@Nullable LivingEntity target) {
        this.target = target;
    }

    public boolean m_5912_() {
        return aggressive;
    }

    public void m_21561_(boolean aggressive) {
        this.aggressive = aggressive;
    }

    /** Attacks with the attack damage attribute; the held item's hurtEnemy runs on a hit. */
    public boolean m_7327_(Entity entity) {
        // Unlike the real attack, this stub applies no enchantment damage, knockback or fire
        // aspect.
        float damage = (float) m_21133_(Attributes.f_22281_);
        boolean hurt = entity.m_6469_(m_269291_().m_269333_(this), damage);
        if (hurt && entity instanceof LivingEntity living && !m_21205_().m_41619_()) {
            m_21205_().m_41720_().m_7579_(m_21205_(), living, this);
        }
        return hurt;
    }

    // ---- controls ----

    public PathNavigation m_21573_() {
        return navigation;
    }

    public LookControl m_21563_() {
        return lookControl;
    }

    public MoveControl m_21566_() {
        return moveControl;
    }

    @Override
    protected void serverAiStep() {
        // The real step also ticks sensing and the jump control, which are absent here.
        f_21346_.tick();
        f_21345_.tick();
        navigation.tick();
        moveControl.tick();
        lookControl.tick();
    }

    // ---- spawning and persistence ----

    @Nullable
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType spawnType,
                                  @Nullable SpawnGroupData spawnData, @Nullable CompoundTag spawnTag) {
        // The real method adds a random follow range bonus and may make the mob left-handed; this
        // stub changes nothing.
        return spawnData;
    }

    public void m_21530_() {
        this.persistenceRequired = true;
    }

    public boolean isPersistenceRequired() {
        return persistenceRequired;
    }

    public void m_21553_(boolean canPickUpLoot) {
        this.canPickUpLoot = canPickUpLoot;
    }

    public boolean canPickUpLoot() {
        return canPickUpLoot;
    }

    public void m_6863_(boolean baby) {
    }

    // ---- equipment drops ----

    public void m_21409_(EquipmentSlot slot, float chance) {
        dropChances.put(slot, chance);
    }

    /** Armor goes to its armor slot, everything else to the main hand. */
    public static EquipmentSlot m_147233_(ItemStack stack) {
        // In the real class, shields go to the off hand and other equipable items go to their own
        // slots.
        if (stack.m_41720_() instanceof ArmorItem armor) {
            return switch (armor.m_266204_().name()) {
                case "HELMET" -> EquipmentSlot.HEAD;
                case "CHESTPLATE" -> EquipmentSlot.CHEST;
                case "LEGGINGS" -> EquipmentSlot.LEGS;
                default -> EquipmentSlot.FEET;
            };
        }
        return EquipmentSlot.MAINHAND;
    }

    /** Drops each equipped item whose drop chance comes up (a chance above 1 always drops). */
    @Override
    protected void m_7472_(DamageSource source, int looting, boolean recentlyHit) {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack stack = m_6844_(slot);
            float chance = dropChances.get(slot);
            // Real drops also weigh looting, skip items with the vanishing curse and may damage
            // drops that are not guaranteed; this stub ignores looting.
            if (!stack.m_41619_() && (chance > 1.0F || (recentlyHit && m_217043_().m_188501_() < chance))) {
                m_19983_(stack);
                m_8061_(slot, ItemStack.f_41583_);
            }
        }
    }

    @Nullable
    protected SoundEvent m_7515_() {
        return null;
    }

    // ---- interaction ----

    @Override
    public InteractionResult interact(Player player, InteractionHand hand) {
        // The real interact handles leads before it reaches this call.
        return m_6071_(player, hand);
    }

    protected InteractionResult m_6071_(Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    // ---- saved data ----

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128379_("PersistenceRequired", persistenceRequired);
        tag.m_128379_("CanPickUpLoot", canPickUpLoot);
        ListTag equipment = new ListTag();
        for (EquipmentSlot slot : EquipmentSlot.values()) equipment.add(m_6844_(slot).save(new CompoundTag()));
        tag.m_128365_("Equipment", equipment);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        persistenceRequired = tag.m_128471_("PersistenceRequired");
        canPickUpLoot = tag.m_128471_("CanPickUpLoot");
        ListTag equipment = tag.m_128437_("Equipment", 10);
        for (int i = 0; i < equipment.size() && i < EquipmentSlot.values().length; i++) m_8061_(EquipmentSlot.values()[i], ItemStack.of(equipment.m_128728_(i)));
    }
}
