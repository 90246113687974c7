// Stand-in for the host's net.minecraft.world.item.ItemStack: a plain stand-in, not the real class.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

public final class ItemStack {
    /** The empty stack. */
    public static final ItemStack f_41583_ = new ItemStack((Item) null, 0);

    @Nullable
    private final Item item;
    private int count;
    private int damage;
    @Nullable
    private CompoundTag tag;

    public ItemStack(Item item) {
        this(item, 1);
    }

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    /** Whether this stack holds nothing. */
    public boolean m_41619_() {
        return this == f_41583_ || item == null || item == Items.f_41852_ || count <= 0;
    }

    /** The item, air when empty. */
    public Item m_41720_() {
        return m_41619_() ? Items.f_41852_ : item;
    }

    public int m_41613_() {
        return m_41619_() ? 0 : count;
    }

    /** Sets the count. */
    public void m_41764_(int count) {
        if (this != f_41583_) this.count = count;
    }

    /** Removes amount from the count. */
    public void m_41774_(int amount) {
        m_41764_(count - amount);
    }

    public int m_41741_() {
        return m_41720_().m_41459_();
    }

    /** An independent copy. */
    public ItemStack m_41777_() {
        return m_255036_(m_41613_());
    }

    /** An independent copy with the given count. */
    public ItemStack m_255036_(int count) {
        if (m_41619_()) return f_41583_;
        ItemStack copy = new ItemStack(item, count);
        copy.damage = damage;
        copy.tag = tag == null ? null : tag.m_6426_();
        return copy;
    }

    /** Same item and equal tags (damage included). */
    public static boolean m_150942_(ItemStack a, ItemStack b) {
        return a.m_41720_() == b.m_41720_() && a.damage == b.damage && Objects.equals(a.tag, b.tag);
    }

    /** Whether this stack is of the item. */
    public boolean m_150930_(Item other) {
        return m_41720_() == other;
    }

    /** Whether the item is in the item tag. */
    public boolean m_204117_(TagKey<Item> tagKey) {
        return tagKey.contains(ForgeRegistries.ITEMS.getKey(m_41720_()));
    }

    public boolean m_41614_() {
        return m_41720_().isEdible();
    }

    public int m_41776_() {
        return m_41720_().getMaxDamage();
    }

    /** Whether this stack has durability. */
    public boolean m_41763_() {
        return !m_41619_() && m_41776_() > 0;
    }

    public boolean m_41768_() {
        return m_41763_() && damage > 0;
    }

    public int m_41773_() {
        return damage;
    }

    public void m_41721_(int damage) {
        this.damage = Math.max(0, damage);
    }

    /**
     * Adds wear; when the stack runs out of durability onBroken runs and one item is used up.
     * Players with instant build take no wear.
     */
    public <T extends LivingEntity> void m_41622_(int amount, T entity, Consumer<T> onBroken) {
        // Unlike Minecraft, wear applies on the client too and Unbreaking never lowers it.
        if (!m_41763_() || amount <= 0) return;
        if (entity instanceof Player player && player.m_150110_().f_35937_) return;
        damage += amount;
        if (damage >= m_41776_()) {
            onBroken.accept(entity);
            m_41774_(1);
            damage = 0;
        }
    }

    /** The item's name as a translatable component. */
    public Component m_41786_() {
        // A custom name in the tag is ignored here; Minecraft shows it.
        return Component.m_237115_(m_41720_().getDescriptionId());
    }

    /** Name line followed by the item's own tooltip lines. */
    public List<Component> getTooltipLines(@Nullable Level level, TooltipFlag flag) {
        List<Component> lines = new ArrayList<>();
        lines.add(m_41786_());
        m_41720_().m_7373_(this, level, lines, flag);
        return lines;
    }

    /** The tag, or null when there is none. */
    @Nullable
    public CompoundTag m_41783_() {
        // Damage is not in this tag, as it is in Minecraft; it is kept apart.
        return tag;
    }

    public boolean hasTag() {
        return tag != null;
    }

    public void setTag(@Nullable CompoundTag tag) {
        this.tag = tag;
    }

    /** The tag, created empty when missing. */
    public CompoundTag m_41784_() {
        if (tag == null) tag = new CompoundTag();
        return tag;
    }

    /** The compound under key in the tag, created when missing. */
    public CompoundTag m_41698_(String key) {
        CompoundTag root = m_41784_();
        if (root.m_128425_(key, 10)) return root.m_128469_(key);
        CompoundTag element = new CompoundTag();
        root.m_128365_(key, element);
        return element;
    }

    /** Writes id, count, damage and tag into out. */
    public CompoundTag save(CompoundTag out) {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(m_41720_());
        out.m_128359_("id", id == null ? "minecraft:air" : id.toString());
        // Count is written as an int and Damage beside tag; Minecraft writes a byte Count and
        // keeps Damage inside tag.
        out.m_128405_("Count", m_41613_());
        if (damage > 0) out.m_128405_("Damage", damage);
        if (tag != null) out.m_128365_("tag", tag.m_6426_());
        return out;
    }

    /** Reads a stack written by save; unknown items give the empty stack. */
    public static ItemStack of(CompoundTag in) {
        ResourceLocation id = ResourceLocation.m_135820_(in.m_128461_("id"));
        Item item = id == null ? null : ForgeRegistries.ITEMS.getValue(id);
        if (item == null || item == Items.f_41852_) return f_41583_;
        ItemStack stack = new ItemStack(item, in.m_128451_("Count"));
        stack.damage = in.m_128451_("Damage");
        if (in.m_128425_("tag", 10)) stack.tag = in.m_128469_("tag").m_6426_();
        return stack;
    }

    @Override
    public String toString() {
        return m_41613_() + " " + m_41720_();
    }
}
