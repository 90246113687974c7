/*
 * Places a catalogued structure template in front of a player on request. Each step can refuse,
 * and each refusal sends the player a translated message: unknown id or no permission, active
 * selector cooldown, missing template, a size that differs from the catalog, or a footprint
 * outside the level. The template is rotated to match the player's facing, and its rotated
 * bounding box is centred a fixed distance ahead. After a successful placement, loot binding and
 * population are queued for that same box when the loot binder has a definition for the template.
 */
package com.obvalor.zombieapocalypse.structure.test;

import com.obvalor.zombieapocalypse.core.ModItems;
import com.obvalor.zombieapocalypse.structure.loot.StructureLootBinder;
import com.obvalor.zombieapocalypse.structure.population.StructurePopulationManager;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Vec3i;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

/** Places authored structure copies from the development selector in front of the player. */
public final class StructureTestPlacer {
    private StructureTestPlacer() {}

    public static boolean mayUse(ServerPlayer player) {
        // Both conditions must hold: one of the two permission checks, and the selector item
        // matching either of the two stacks that hasSelector tests.
        return (player.m_20310_(2) || player.m_150110_().f_35937_) && hasSelector(player);
    }

    private static boolean hasSelector(ServerPlayer player) {
        return player.m_21205_().m_150930_(ModItems.TEST_STRUCTURE_SELECTOR.get())
                || player.m_21206_().m_150930_(ModItems.TEST_STRUCTURE_SELECTOR.get());
    }

    public static void place(ServerPlayer player, String id) {
        StructureTestCatalog.Entry chosen = StructureTestCatalog.find(id);
        if (chosen == null || !mayUse(player)) {
            inform(player, "message.zombieapocalypse.test_structure.denied");
            return;
        }
        // The cooldown is started further down, before placement is attempted, so a placement that
        // fails still uses up the cooldown.
        if (player.m_36335_().m_41519_(ModItems.TEST_STRUCTURE_SELECTOR.get())) {
            inform(player, "message.zombieapocalypse.test_structure.cooldown");
            return;
        }
        ServerLevel level = player.m_284548_();
        Optional<StructureTemplate> loaded = level.m_215082_().m_230407_(chosen.templateId());
        if (loaded.isEmpty()) {
            inform(player, "message.zombieapocalypse.test_structure.missing");
            return;
        }
        StructureTemplate template = loaded.get();
        Vec3i size = template.m_163801_();
        // The loaded template must match the catalog footprint exactly on all three axes, so a
        // template file that has been edited away from its catalog entry is refused as invalid.
        if (size.m_123341_() != chosen.width() || size.m_123342_() != chosen.height()
                || size.m_123343_() != chosen.depth()) {
            inform(player, "message.zombieapocalypse.test_structure.invalid");
            return;
        }

        Direction facing = player.m_6350_();
        // Facing north, or any other direction not listed, leaves the template unrotated.
        Rotation rotation = switch (facing) {
            case EAST -> Rotation.CLOCKWISE_90;
            case SOUTH -> Rotation.CLOCKWISE_180;
            case WEST -> Rotation.COUNTERCLOCKWISE_90;
            default -> Rotation.NONE;
        };
        // These are the four footprint corners in template-local x/z coordinates. Rotating them
        // gives the rotated bounding box relative to the anchor.
        int[][] corners = {{0, 0}, {size.m_123341_() - 1, 0}, {0, size.m_123343_() - 1},
                {size.m_123341_() - 1, size.m_123343_() - 1}};
        int minX = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE;
        int minZ = Integer.MAX_VALUE;
        int maxZ = Integer.MIN_VALUE;
        for (int[] corner : corners) {
            int x = corner[0];
            int z = corner[1];
            // Rotates each corner about the local origin. For example, a 24 by 20 camp under
            // CLOCKWISE_90 maps (23,0) to (0,23) and (0,19) to (-19,0), which gives minX -19, maxX
            // 0, minZ 0, maxZ 23, so the rotated width is 20 and the depth is 24.
            int rx = switch (rotation) {
                case CLOCKWISE_90 -> -z;
                case CLOCKWISE_180 -> -x;
                case COUNTERCLOCKWISE_90 -> z;
                default -> x;
            };
            int rz = switch (rotation) {
                case CLOCKWISE_90 -> x;
                case CLOCKWISE_180 -> -z;
                case COUNTERCLOCKWISE_90 -> -x;
                default -> z;
            };
            minX = Math.min(minX, rx);
            maxX = Math.max(maxX, rx);
            minZ = Math.min(minZ, rz);
            maxZ = Math.max(maxZ, rz);
        }
        int width = maxX - minX + 1;
        int depth = maxZ - minZ + 1;
        // The extent taken is the one along the facing axis, so the near edge of the footprint
        // stays about 12 blocks ahead. Facing east with a rotated width of 20 gives a distance of
        // 22.
        int forwardExtent = facing.m_122434_() == Direction.Axis.X ? width : depth;
        int distance = 12 + forwardExtent / 2;
        BlockPos playerPos = player.m_20183_();
        int centerX = playerPos.m_123341_() + facing.m_122429_() * distance;
        int centerZ = playerPos.m_123343_() + facing.m_122431_() * distance;
        int originY = playerPos.m_123342_() - 3;
        // Subtracting minX and minZ moves the anchor so that the rotated box, not the template
        // origin, is centred. With minX -19 and width 20, the anchor x is centerX+9 and the world
        // minimum x becomes centerX-10.
        BlockPos anchor = new BlockPos(centerX - width / 2 - minX, originY, centerZ - depth / 2 - minZ);

        int worldMinX = anchor.m_123341_() + minX;
        int worldMaxX = anchor.m_123341_() + maxX;
        int worldMinZ = anchor.m_123343_() + minZ;
        int worldMaxZ = anchor.m_123343_() + maxZ;
        // Only the origin height, the top of the template and the two opposite footprint corners
        // are tested, all at originY.
        if (originY < level.m_141937_() || originY + size.m_123342_() > level.m_151558_()
                || !level.m_6857_().m_61937_(new BlockPos(worldMinX, originY, worldMinZ))
                || !level.m_6857_().m_61937_(new BlockPos(worldMaxX, originY, worldMaxZ))) {
            inform(player, "message.zombieapocalypse.test_structure.out_of_bounds");
            return;
        }

        StructurePlaceSettings settings = new StructurePlaceSettings()
                .m_74377_(Mirror.NONE)
                .m_74379_(rotation)
                .m_74392_(true)
                .m_163782_(false);
        player.m_36335_().m_41524_(ModItems.TEST_STRUCTURE_SELECTOR.get(), 60);
        boolean placed = template.m_230328_(level, anchor, anchor, settings, level.f_46441_, 2);
        if (placed) {
            // The loot box uses inclusive maximum coordinates (originY plus height minus 1), while
            // population is given the origin and the sizes.
            StructureLootBinder.forTemplate(chosen.templateId()).ifPresent(definition -> {
                StructureLootBinder.bind(level, definition, worldMinX, originY, worldMinZ,
                        worldMaxX, originY + size.m_123342_() - 1, worldMaxZ, true, anchor.m_121878_());
                StructurePopulationManager.enqueue(level, definition,
                        worldMinX, originY, worldMinZ, width, size.m_123342_(), depth);
            });
            // The reported dimensions are the rotated ones, so that 24 by 20 camp placed facing
            // east is reported as 20 by 24.
            player.m_5661_(Component.m_237110_(
                    "message.zombieapocalypse.test_structure.placed", Component.m_237115_(chosen.languageKey()),
                    width, size.m_123342_(), depth), false);
        } else {
            inform(player, "message.zombieapocalypse.test_structure.failed");
        }
    }

    private static void inform(ServerPlayer player, String key) {
        player.m_5661_(Component.m_237115_(key), false);
    }
}
