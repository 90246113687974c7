// Stand-in for the host's net.minecraft.core.Holder: a plain stand-in, not the real class.
package net.minecraft.core;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

import javax.annotation.Nullable;

public interface Holder<T> {
    /** The held value. */
    T m_203334_();

    /** Whether the held value is in the tag (read from the tag's data JSON). */
    boolean m_203656_(TagKey<T> tag);

    /** Plain helper: a holder for a value with its id (id may be null for an unnamed value). */
    static <T> Holder<T> direct(@Nullable ResourceLocation id, T value) {
        // Unlike the host's direct holders, which are in no tag, this one checks tags by its id.
        return new Reference<>(id, value);
    }

    /** A value together with its registry id. */
    final class Reference<T> implements Holder<T> {
        @Nullable
        private final ResourceLocation id;
        private final T value;

        public Reference(@Nullable ResourceLocation id, T value) {
            this.id = id;
            this.value = value;
        }

        @Override
        public T m_203334_() {
            return value;
        }

        /** The held value. */
        public T get() {
            return value;
        }

        @Override
        public boolean m_203656_(TagKey<T> tag) {
            return id != null && tag.contains(id);
        }

        /** Plain helper: the registry id of the value, or null. */
        @Nullable
        public ResourceLocation id() {
            return id;
        }

        @Override
        public String toString() {
            return "Holder{" + id + "=" + value + "}";
        }
    }
}
