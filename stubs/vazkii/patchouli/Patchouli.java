// Stand-in for the Patchouli mod's main class: a plain stand-in, not the real mod.
package vazkii.patchouli;

import net.minecraft.world.item.Item;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;

/** Registers patchouli:guide_book, the one item that holds any book (named by its patchouli:book tag). */
@Mod("patchouli")
public final class Patchouli {
    private static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "patchouli");

    static {
        ITEMS.register("guide_book", () -> new Item(new Item.Properties().m_41487_(1)));
    }

    public Patchouli() {
        ITEMS.register(FMLJavaModLoadingContext.get().getModEventBus());
    }
}
