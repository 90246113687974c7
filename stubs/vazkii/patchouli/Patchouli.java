// Stand-in for the Patchouli mod's main class: a plain stand-in, not the real mod.
package vazkii.patchouli;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import vazkii.patchouli.api.PatchouliAPI;

/** Registers patchouli:guide_book, the one item that holds any book (named by its patchouli:book tag). */
@Mod("patchouli")
public final class Patchouli {
    private static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "patchouli");

    static {
        ITEMS.register("guide_book", () -> new GuideBookItem(new Item.Properties().m_41487_(1)));
    }

    public Patchouli() {
        ITEMS.register(FMLJavaModLoadingContext.get().getModEventBus());
    }

    /** Right-clicking opens the book that the stack's tag names; a stack naming none does nothing. */
    static final class GuideBookItem extends Item {
        GuideBookItem(Properties properties) {
            super(properties);
        }

        @Override
        public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
            ItemStack stack = player.m_21120_(hand);
            String book = stack.m_41783_() == null ? "" : stack.m_41783_().m_128461_("patchouli:book");
            if (book.isEmpty()) {
                return InteractionResultHolder.m_19100_(stack);
            }
            // Any named id is opened here. Patchouli's book item first looks it up among loaded
            // books.
            if (player instanceof ServerPlayer serverPlayer) {
                PatchouliAPI.get().openBookGUI(serverPlayer, ResourceLocation.m_135820_(book));
            }
            return InteractionResultHolder.m_19092_(stack, level.f_46443_);
        }
    }
}
