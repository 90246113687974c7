// Stand-in for the host's net.minecraft.world.entity.player.Player: a plain stand-in, not the real class.
package net.minecraft.world.entity.player;

import javax.annotation.Nullable;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.stats.Stat;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** A player: profile, inventory (which holds the equipment), abilities, cooldowns and game mode. */
public class Player extends LivingEntity {
    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    public AbstractContainerMenu f_36096_ = new AbstractContainerMenu();
    private boolean creative;
    private boolean spectator;

    public Player(Level level, BlockPos pos, float yRot, GameProfile gameProfile) {
        super(EntityType.PLAYER, level);
        this.gameProfile = gameProfile;
        m_20084_(gameProfile.getId());
        m_7678_(pos.m_123341_() + 0.5D, pos.m_123342_(), pos.m_123343_() + 0.5D, yRot, 0.0F);
    }

    /** Living attributes plus attack damage 1, speed 0.1 and attack speed. */
    public static AttributeSupplier.Builder createAttributes() {
        return LivingEntity.createLivingAttributes()
                .m_22268_(Attributes.f_22281_, 1.0D)
                .m_22268_(Attributes.f_22279_, 0.1D)
                .add(Attributes.f_22283_);
    }

    public GameProfile m_36316_() {
        return gameProfile;
    }

    public Inventory m_150109_() {
        return inventory;
    }

    public Abilities m_150110_() {
        return abilities;
    }

    public ItemCooldowns m_36335_() {
        return cooldowns;
    }

    @Override
    public Component m_7755_() {
        return Component.m_237113_(gameProfile.getName());
    }

    // ---- game mode ----

    public boolean m_7500_() {
        return creative;
    }

    @Override
    public boolean m_5833_() {
        return spectator;
    }

    /** Sets survival (both false), creative or spectator, with the matching abilities. */
    public void setGameMode(boolean creative, boolean spectator) {
        this.creative = creative;
        this.spectator = spectator;
        abilities.f_35937_ = creative;
        abilities.invulnerable = creative || spectator;
        // Flying is kept; the host sets it on for spectators and off in survival.
        abilities.mayfly = creative || spectator;
        abilities.mayBuild = !spectator;
    }

    @Override
    protected boolean isInvulnerableTo(DamageSource source) {
        // Ignores the source; the host lets damage that bypasses invulnerability, such as the
        // void, hurt even creative players.
        return abilities.invulnerable;
    }

    /** Each worn armour piece takes a quarter of the damage as wear, at least 1; a piece worn out leaves its slot. */
    @Override
    protected void hurtArmor(DamageSource source, float amount) {
        int wear = Math.max(1, (int) (amount / 4.0F));
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack piece = m_6844_(slot);
            if (!slot.isArmor() || !(piece.m_41720_() instanceof ArmorItem)) continue;
            piece.m_41622_(wear, this, player -> {
                player.m_21166_(slot);
                player.m_8061_(slot, ItemStack.f_41583_);
            });
        }
    }

    // ---- equipment lives in the inventory ----

    @Override
    public ItemStack m_6844_(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> inventory.getSelected();
            case OFFHAND -> inventory.offhand.get(0);
            case FEET -> inventory.armor.get(0);
            case LEGS -> inventory.armor.get(1);
            case CHEST -> inventory.armor.get(2);
            case HEAD -> inventory.armor.get(3);
        };
    }

    @Override
    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        switch (slot) {
            case MAINHAND -> inventory.items.set(inventory.selected, stack);
            case OFFHAND -> inventory.offhand.set(0, stack);
            case FEET -> inventory.armor.set(0, stack);
            case LEGS -> inventory.armor.set(1, stack);
            case CHEST -> inventory.armor.set(2, stack);
            case HEAD -> inventory.armor.set(3, stack);
        }
        detectEquipmentUpdates();
    }

    // ---- saved data: the inventory slot by slot and the selected hotbar slot ----

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        ListTag items = new ListTag();
        // One entry per slot by list position; the host saves only non-empty stacks, each tagged
        // with its slot.
        for (int slot = 0; slot < inventory.m_6643_(); slot++) items.add(inventory.m_8020_(slot).save(new CompoundTag()));
        tag.m_128365_("Inventory", items);
        tag.m_128405_("SelectedItemSlot", inventory.selected);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        ListTag items = tag.m_128437_("Inventory", 10);
        for (int slot = 0; slot < items.size(); slot++) inventory.setItem(slot, ItemStack.of(items.m_128728_(slot)));
        inventory.selected = tag.m_128451_("SelectedItemSlot");
        detectEquipmentUpdates();
    }

    // ---- actions ----

    /** Drops a stack in front of the player; null when the stack is empty. */
    @Nullable
    public ItemEntity m_36176_(ItemStack stack, boolean includeThrowerName) {
        if (stack.m_41619_()) {
            return null;
        }
        ItemEntity item = new ItemEntity(m_9236_(), m_20185_(), m_20188_() - 0.3D, m_20189_(), stack);
        item.setPickUpDelay(40);
        if (includeThrowerName) {
            item.setThrower(m_20148_());
        }
        item.m_20256_(m_20154_().m_82490_(0.3D));
        m_9236_().m_7967_(item);
        return item;
    }

    public void m_5661_(Component message, boolean actionBar) {
        System.out.println("[" + gameProfile.getName() + "] " + message.getString());
    }

    public void m_36246_(Stat<?> stat) {
        // Statistics are only shown on the client's statistics screen; nothing reads them back.
    }

    /** Hits the entity with the main hand: attack damage attribute, then the item's hurtEnemy. */
    public boolean attack(Entity target) {
        // Base attack damage only; the host also scales it by attack cooldown and adds crits,
        // knockback, sweeps and enchantments.
        float damage = (float) m_21133_(Attributes.f_22281_);
        boolean hurt = target.m_6469_(m_269291_().playerAttack(this), damage);
        ItemStack held = m_21205_();
        if (hurt && target instanceof LivingEntity living && !held.m_41619_()) {
            held.m_41720_().m_7579_(held, living, this);
        }
        return hurt;
    }

    /** Right-clicks the entity with the given hand. */
    public InteractionResult interactOn(Entity target, InteractionHand hand) {
        return target.interact(this, hand);
    }

    // ---- tick ----

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (!m_9236_().f_46443_) {
            cooldowns.tick();
            inventory.tick();
        }
    }

    @Override
    protected void tickDeath() {
        // A dead player stays until the server respawns it.
        f_20919_++;
    }
}
