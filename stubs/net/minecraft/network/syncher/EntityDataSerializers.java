// Stand-in for the host's net.minecraft.network.syncher.EntityDataSerializers: a plain stand-in, not the real class.
package net.minecraft.network.syncher;

import net.minecraft.network.chat.Component;

/**
 * Bare markers here. The public serializers also write, read and copy their values.
 */
public class EntityDataSerializers {
    /** INT. */
    public static final EntityDataSerializer<Integer> f_135028_ = new EntityDataSerializer<>() {};
    /** FLOAT. */
    public static final EntityDataSerializer<Float> f_135029_ = new EntityDataSerializer<>() {};
    /** STRING. */
    public static final EntityDataSerializer<String> f_135030_ = new EntityDataSerializer<>() {};
    /** COMPONENT. */
    public static final EntityDataSerializer<Component> f_135031_ = new EntityDataSerializer<>() {};
    /** BOOLEAN. */
    public static final EntityDataSerializer<Boolean> f_135035_ = new EntityDataSerializer<>() {};
    /** LONG. */
    public static final EntityDataSerializer<Long> f_244073_ = new EntityDataSerializer<>() {};

    private EntityDataSerializers() {
    }
}
