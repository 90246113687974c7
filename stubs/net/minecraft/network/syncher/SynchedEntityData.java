// Stand-in for the host's net.minecraft.network.syncher.SynchedEntityData: a plain stand-in, not the real class.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.Entity;

/** An entity's synched values: defined once with a default, then read and written by accessor. */
public class SynchedEntityData {
    private static final Map<Class<?>, Integer> LAST_ID_BY_CLASS = new HashMap<>();

    private final Entity entity;
    private final Map<Integer, Object> values = new HashMap<>();

    public SynchedEntityData(Entity entity) {
        this.entity = entity;
    }

    /** defineId: a new accessor whose id follows the last one defined for the class or its superclasses. */
    public static <T> EntityDataAccessor<T> m_135353_(Class<?> owner, EntityDataSerializer<T> serializer) {
        synchronized (LAST_ID_BY_CLASS) {
            int id;
            if (LAST_ID_BY_CLASS.containsKey(owner)) {
                id = LAST_ID_BY_CLASS.get(owner) + 1;
            } else {
                int base = -1;
                for (Class<?> c = owner.getSuperclass(); c != null; c = c.getSuperclass()) {
                    if (LAST_ID_BY_CLASS.containsKey(c)) {
                        base = LAST_ID_BY_CLASS.get(c);
                        break;
                    }
                }
                // Ids have no ceiling here. The public defineId rejects any id above 254.
                id = base + 1;
            }
            LAST_ID_BY_CLASS.put(owner, id);
            return new EntityDataAccessor<>(id, serializer);
        }
    }

    /** define: registers the entry with its default value; each id may be defined once. */
    public <T> void m_135372_(EntityDataAccessor<T> accessor, T value) {
        if (values.containsKey(accessor.getId())) {
            throw new IllegalArgumentException("Duplicate id value for " + accessor.getId() + "!");
        }
        values.put(accessor.getId(), value);
    }

    /** get. */
    @SuppressWarnings("unchecked")
    public <T> T m_135370_(EntityDataAccessor<T> accessor) {
        if (!values.containsKey(accessor.getId())) {
            throw new IllegalArgumentException("Unknown data id " + accessor.getId() + " for " + entity);
        }
        return (T) values.get(accessor.getId());
    }

    /** set: a changed value is reported to the entity. */
    public <T> void m_135381_(EntityDataAccessor<T> accessor, T value) {
        if (!java.util.Objects.equals(m_135370_(accessor), value)) {
            values.put(accessor.getId(), value);
            entity.m_7350_(accessor);
        }
    }
}
