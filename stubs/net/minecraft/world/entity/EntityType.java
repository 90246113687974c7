// Stand-in for the host's net.minecraft.world.entity.EntityType: a plain stand-in, not the real class.
package net.minecraft.world.entity;

import javax.annotation.Nullable;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

/** A kind of entity: how to create one, its category and its size. */
public class EntityType<T extends Entity> {
    /** The player type; players are created by the server, not by the factory. */
    public static final EntityType<Player> PLAYER = new EntityType<>((type, level) -> null, MobCategory.MISC, 0.6F, 1.8F, "player");
    /** Dropped item stacks, registered as minecraft:item so that they are saved with their chunk. */
    public static final EntityType<ItemEntity> ITEM = BuiltInRegistries.registry(Registries.ENTITY_TYPE).register(
            ResourceLocation.fromNamespaceAndPath("minecraft", "item"), new EntityType<>(ItemEntity::new, MobCategory.MISC, 0.25F, 0.25F, "item"));
    /** The vanilla zombie, registered as minecraft:zombie: the hostile the stand-in's natural spawning makes. */
    public static final EntityType<Zombie> ZOMBIE = BuiltInRegistries.registry(Registries.ENTITY_TYPE).register(
            ResourceLocation.fromNamespaceAndPath("minecraft", "zombie"), new EntityType<>(Zombie::new, MobCategory.MONSTER, 0.6F, 1.95F, "zombie"));

    /**
     * Makes an entity of a type. The type parameter is raw so that a constructor reference with
     * overloads still resolves when the builder's T is left at Entity.
     */
    @SuppressWarnings("rawtypes")
    public interface EntityFactory<T extends Entity> {
        T create(EntityType type, Level level);
    }

    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final float width;
    private final float height;
    private final String id;

    public EntityType(EntityFactory<T> factory, MobCategory category, float width, float height, String id) {
        this.factory = factory;
        this.category = category;
        this.width = width;
        this.height = height;
        this.id = id;
    }

    /** A new entity of this type in the level, not yet added to it. */
    @Nullable
    public T m_20615_(Level level) {
        return factory.create(this, level);
    }

    public MobCategory m_20674_() {
        return category;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public String getId() {
        return id;
    }

    /** Translation key, "entity.<namespace>.<path>" from the registry name (minecraft for the unregistered player). */
    public String getDescriptionId() {
        ResourceLocation key = ForgeRegistries.ENTITY_TYPES.getKey(this);
        return key == null ? "entity.minecraft." + id : "entity." + key.m_135827_() + "." + key.m_135815_();
    }

    @Override
    public String toString() {
        return getDescriptionId();
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private float width = 0.6F;
        private float height = 1.8F;
        private int clientTrackingRange = 5;
        private int updateInterval = 3;

        private Builder(EntityFactory<T> factory, MobCategory category) {
            this.factory = factory;
            this.category = category;
        }

        public static <T extends Entity> Builder<T> m_20704_(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory, category);
        }

        public Builder<T> m_20699_(float width, float height) {
            this.width = width;
            this.height = height;
            return this;
        }

        /** Client tracking range in chunks; only kept, as there is no client tracking. */
        public Builder<T> m_20702_(int range) {
            this.clientTrackingRange = range;
            return this;
        }

        /** Update interval in ticks; only kept, as there is no client tracking. */
        public Builder<T> m_20717_(int interval) {
            this.updateInterval = interval;
            return this;
        }

        /**
         * Builds the type. The result's entity class is taken from the target type, since a
         * constructor reference with overloads leaves T at Entity; the factory still makes that class.
         */
        @SuppressWarnings("unchecked")
        public <U extends T> EntityType<U> m_20712_(String id) {
            return new EntityType<>((EntityFactory<U>) (EntityFactory<?>) factory, category, width, height, id);
        }
    }
}
