// Stand-in for the host's net.minecraft.client.model.ZombieModel: a plain stand-in, not the real class.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.monster.Zombie;

public class ZombieModel<T extends Zombie> extends HumanoidModel<T> {
    /**
     * Arms swing as for any humanoid here, while the game's zombie model holds them forward.
     */
    public ZombieModel(ModelPart root) {
        super(root);
    }
}
