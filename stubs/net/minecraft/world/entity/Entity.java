// Stand-in for the host's net.minecraft.world.entity.Entity: a plain stand-in, not the real class.
package net.minecraft.world.entity;

import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.util.LazyOptional;

/** A thing in a level: position, motion, box from its type's size, rotation, ids, removal, saved data. */
public class Entity {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();
    private static final DamageSources DAMAGE_SOURCES = new DamageSources();

    public enum RemovalReason {
        KILLED(true),
        DISCARDED(true),
        UNLOADED_TO_CHUNK(false),
        UNLOADED_WITH_PLAYER(false),
        CHANGED_DIMENSION(false);

        private final boolean destroy;

        RemovalReason(boolean destroy) {
            this.destroy = destroy;
        }

        /** Whether the entity is gone for good (killed or discarded) rather than unloaded or moved. */
        public boolean m_146965_() {
            return destroy;
        }
    }

    private final EntityType<?> type;
    private Level level;
    private int id = NEXT_ID.incrementAndGet();
    private UUID uuid = UUID.randomUUID();
    private double x;
    private double y;
    private double z;
    private Vec3 deltaMovement = new Vec3(0.0D, 0.0D, 0.0D);
    private float yRot;
    private float xRot;
    private boolean onGround;
    private boolean noGravity;
    private boolean sprinting;
    private boolean shiftKeyDown;
    private Pose pose = Pose.STANDING;
    @Nullable private RemovalReason removalReason;
    @Nullable private Component customName;
    private boolean customNameVisible;
    private CompoundTag persistentData;

    public int f_19797_;
    public int f_19802_;
    public boolean f_19812_;
    protected final RandomSource f_19796_ = RandomSource.m_216335_(ThreadLocalRandom.current().nextLong());
    protected final SynchedEntityData f_19804_;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.f_19804_ = new SynchedEntityData(this);
        this.m_8097_();
    }

    protected void m_8097_() {
    }

    /** onSyncedDataUpdated: called after a synched value changes. */
    public void m_7350_(net.minecraft.network.syncher.EntityDataAccessor<?> key) {
    }

    // ---- level, identity ----

    public Level m_9236_() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public EntityType<?> m_6095_() {
        return type;
    }

    public int m_19879_() {
        return id;
    }

    public UUID m_20148_() {
        return uuid;
    }

    public void m_20084_(UUID uuid) {
        this.uuid = uuid;
    }

    public RandomSource m_217043_() {
        return f_19796_;
    }

    @Nullable
    public MinecraftServer m_20194_() {
        return level instanceof ServerLevel serverLevel ? serverLevel.m_7654_() : null;
    }

    public DamageSources m_269291_() {
        return DAMAGE_SOURCES;
    }

    // ---- position ----

    public double m_20185_() {
        return x;
    }

    public double m_20186_() {
        return y;
    }

    public double m_20189_() {
        return z;
    }

    public Vec3 m_20182_() {
        return new Vec3(x, y, z);
    }

    public BlockPos m_20183_() {
        return BlockPos.m_274561_(x, y, z);
    }

    public int m_146904_() {
        return (int) Math.floor(y);
    }

    public void m_6034_(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void m_7678_(double x, double y, double z, float yRot, float xRot) {
        m_6034_(x, y, z);
        m_146922_(yRot);
        m_146926_(xRot);
    }

    public float m_20192_() {
        return m_20206_() * 0.85F;
    }

    public double m_20188_() {
        return y + m_20192_();
    }

    public Vec3 m_146892_() {
        return new Vec3(x, m_20188_(), z);
    }

    public float m_20205_() {
        return type.getWidth();
    }

    public float m_20206_() {
        return type.getHeight();
    }

    public AABB m_20191_() {
        double half = m_20205_() / 2.0D;
        return new AABB(x - half, y, z - half, x + half, y + m_20206_(), z + half);
    }

    /** Name tag height above the feet, as the renderer places it. */
    public float m_278726_() {
        return m_20206_() + 0.5F;
    }

    // ---- motion ----

    public Vec3 m_20184_() {
        return deltaMovement;
    }

    public void m_20256_(Vec3 motion) {
        this.deltaMovement = motion;
    }

    public void m_20334_(double x, double y, double z) {
        m_20256_(new Vec3(x, y, z));
    }

    public void m_5997_(double x, double y, double z) {
        m_20334_(deltaMovement.f_82479_ + x, deltaMovement.f_82480_ + y, deltaMovement.f_82481_ + z);
        this.f_19812_ = true;
    }

    public boolean m_20096_() {
        return onGround;
    }

    public void setOnGround(boolean onGround) {
        this.onGround = onGround;
    }

    public void m_20242_(boolean noGravity) {
        this.noGravity = noGravity;
    }

    public boolean isNoGravity() {
        return noGravity;
    }

    /** Adds the motion to the position. */
    protected void moveByDeltaMovement() {
        m_6034_(x + deltaMovement.f_82479_, y + deltaMovement.f_82480_, z + deltaMovement.f_82481_);
    }

    // ---- rotation ----

    public float m_146908_() {
        return yRot;
    }

    public float m_146909_() {
        return xRot;
    }

    public void m_146922_(float yRot) {
        this.yRot = yRot;
    }

    public void m_146926_(float xRot) {
        this.xRot = xRot;
    }

    public float m_6080_() {
        return 0.0F;
    }

    public void m_5616_(float yHeadRot) {
    }

    public Vec3 m_20154_() {
        return Vec3.m_82498_(xRot, yRot);
    }

    /** The horizontal direction the entity faces. */
    public Direction m_6350_() {
        int quarter = Math.floorMod((int) Math.floor(yRot / 90.0D + 0.5D), 4);
        return switch (quarter) {
            case 0 -> Direction.SOUTH;
            case 1 -> Direction.WEST;
            case 2 -> Direction.NORTH;
            default -> Direction.EAST;
        };
    }

    // ---- distances ----

    public double m_20275_(double x, double y, double z) {
        double dx = this.x - x;
        double dy = this.y - y;
        double dz = this.z - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public double m_20238_(Vec3 point) {
        return m_20275_(point.f_82479_, point.f_82480_, point.f_82481_);
    }

    public double m_20280_(Entity other) {
        return m_20275_(other.x, other.y, other.z);
    }

    public float m_20270_(Entity other) {
        return (float) Math.sqrt(m_20280_(other));
    }

    // ---- state flags ----

    public boolean m_20142_() {
        return sprinting;
    }

    public void m_6858_(boolean sprinting) {
        this.sprinting = sprinting;
    }

    public boolean m_6144_() {
        return shiftKeyDown;
    }

    public void m_20260_(boolean shiftKeyDown) {
        this.shiftKeyDown = shiftKeyDown;
    }

    public boolean m_6047_() {
        return pose == Pose.CROUCHING;
    }

    public Pose m_20089_() {
        return pose;
    }

    public void m_20124_(Pose pose) {
        this.pose = pose;
    }

    public boolean m_20159_() {
        // Riding is not part of the stand-in.
        return false;
    }

    public boolean m_20072_() {
        // The flat world has no water.
        return false;
    }

    public boolean m_20069_() {
        // The flat world has no water and no weather reaching the entity.
        return false;
    }

    public boolean m_20077_() {
        // The flat world has no lava.
        return false;
    }

    public boolean m_5833_() {
        return false;
    }

    public boolean m_20310_(int permissionLevel) {
        return false;
    }

    // ---- names ----

    @Nullable
    public Component m_7770_() {
        return customName;
    }

    public void m_6593_(@Nullable Component name) {
        this.customName = name;
    }

    public void m_20340_(boolean visible) {
        this.customNameVisible = visible;
    }

    public boolean isCustomNameVisible() {
        return customNameVisible;
    }

    public Component m_7755_() {
        return customName != null ? customName : Component.m_237115_(type.getDescriptionId());
    }

    // ---- life and removal ----

    public boolean m_6084_() {
        return removalReason == null;
    }

    public boolean m_213877_() {
        return removalReason != null;
    }

    @Nullable
    public RemovalReason m_146911_() {
        return removalReason;
    }

    /** Marks the entity removed; its level drops it at once, posting EntityLeaveLevelEvent. */
    public void m_142687_(RemovalReason reason) {
        if (removalReason != null) {
            return;
        }
        this.removalReason = reason;
        invalidateCaps();
        if (level != null) {
            level.entityRemoved(this);
        }
    }

    public void m_146870_() {
        m_142687_(RemovalReason.DISCARDED);
    }

    public void m_6074_() {
        m_142687_(RemovalReason.KILLED);
    }

    public boolean m_6469_(DamageSource source, float amount) {
        return false;
    }

    /** Right-click by a player; nothing by default. */
    public InteractionResult interact(Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    // ---- tick ----

    public void m_8119_() {
        baseTick();
        // Minecraft's Entity.tick only runs baseTick. Here a plain entity also moves by its whole
        // motion every tick, with no collision, gravity or friction.
        moveByDeltaMovement();
    }

    protected void baseTick() {
        f_19797_++;
        if (f_19802_ > 0) {
            f_19802_--;
        }
    }

    // ---- drops ----

    @Nullable
    public ItemEntity m_19983_(ItemStack stack) {
        if (stack.m_41619_() || level.f_46443_) {
            return null;
        }
        ItemEntity item = new ItemEntity(level, x, y, z, stack);
        level.m_7967_(item);
        return item;
    }

    // ---- saved data ----

    public CompoundTag getPersistentData() {
        if (persistentData == null) {
            persistentData = new CompoundTag();
        }
        return persistentData;
    }

    public CompoundTag m_20240_(CompoundTag tag) {
        // Minecraft writes position, motion and rotation as the lists Pos, Motion and Rotation,
        // and the custom name as JSON text. This stub uses one key per value and the plain name
        // string, so its tags do not match vanilla saved data.
        tag.m_128347_("PosX", x);
        tag.m_128347_("PosY", y);
        tag.m_128347_("PosZ", z);
        tag.m_128347_("MotionX", deltaMovement.f_82479_);
        tag.m_128347_("MotionY", deltaMovement.f_82480_);
        tag.m_128347_("MotionZ", deltaMovement.f_82481_);
        tag.m_128350_("YRot", yRot);
        tag.m_128350_("XRot", xRot);
        tag.m_128379_("OnGround", onGround);
        tag.m_128379_("NoGravity", noGravity);
        tag.m_128405_("Age", f_19797_);
        tag.m_128362_("UUID", uuid);
        if (customName != null) {
            tag.m_128359_("CustomName", customName.getString());
        }
        tag.m_128379_("CustomNameVisible", customNameVisible);
        if (persistentData != null) {
            tag.m_128365_("ForgeData", persistentData.m_6426_());
        }
        m_7380_(tag);
        return tag;
    }

    public void m_20258_(CompoundTag tag) {
        // Reads back only this stub's own keys, not Minecraft's Pos, Motion and Rotation lists.
        m_6034_(tag.m_128459_("PosX"), tag.m_128459_("PosY"), tag.m_128459_("PosZ"));
        m_20334_(tag.m_128459_("MotionX"), tag.m_128459_("MotionY"), tag.m_128459_("MotionZ"));
        yRot = tag.m_128457_("YRot");
        xRot = tag.m_128457_("XRot");
        onGround = tag.m_128471_("OnGround");
        noGravity = tag.m_128471_("NoGravity");
        f_19797_ = tag.m_128451_("Age");
        if (tag.m_128403_("UUID")) {
            uuid = tag.m_128342_("UUID");
        }
        if (tag.m_128441_("CustomName")) {
            customName = Component.m_237113_(tag.m_128461_("CustomName"));
        }
        customNameVisible = tag.m_128471_("CustomNameVisible");
        if (tag.m_128441_("ForgeData")) {
            persistentData = tag.m_128469_("ForgeData");
        }
        m_7378_(tag);
    }

    public void m_7380_(CompoundTag tag) {
    }

    public void m_7378_(CompoundTag tag) {
    }

    // ---- Forge capabilities ----

    public <T> LazyOptional<T> getCapability(Capability<T> capability, @Nullable Direction side) {
        // Always empty in this stub. Forge entities answer from the capabilities attached to them.
        return LazyOptional.empty();
    }

    /**
     * This method and reviveCaps do nothing here. In Forge they invalidate and revive the entity's
     * attached capabilities.
     */
    public void invalidateCaps() {
    }

    public void reviveCaps() {
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "['" + m_7755_().getString() + "'/" + id + ", x=" + x + ", y=" + y + ", z=" + z + "]";
    }
}
