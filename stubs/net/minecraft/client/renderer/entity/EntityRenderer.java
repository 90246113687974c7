// Stand-in for the host's net.minecraft.client.renderer.entity.EntityRenderer: a plain stand-in, not the real class.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

public abstract class EntityRenderer<T extends Entity> {
    protected final EntityRenderDispatcher f_114476_;
    private final Font font;
    protected float shadowRadius;

    protected EntityRenderer(EntityRendererProvider.Context context) {
        this.f_114476_ = context.dispatcher();
        this.font = context.font();
    }

    public abstract ResourceLocation m_5478_(T entity);

    /**
     * Empty here, while the real render can draw the entity's name tag.
     */
    public void m_7392_(T entity, float yaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffers,
                        int packedLight) {
        // Rendering is not rebuilt: nothing is drawn.
    }

    public Font m_114481_() {
        return font;
    }
}
