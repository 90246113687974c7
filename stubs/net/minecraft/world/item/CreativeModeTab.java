// Stand-in for the host's net.minecraft.world.item.CreativeModeTab: a plain stand-in, not the real class.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;

/** A creative inventory tab: title, icon and the listed stacks. */
public class CreativeModeTab {
    private final Component title;
    private final Supplier<ItemStack> icon;
    private final DisplayItemsGenerator displayItems;

    private CreativeModeTab(Builder builder) {
        this.title = builder.title;
        this.icon = builder.icon;
        this.displayItems = builder.displayItems;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Component getTitle() {
        return title;
    }

    public ItemStack getIconItem() {
        return icon.get();
    }

    /** Runs the tab's generator and returns the stacks it listed, in order. */
    public List<ItemStack> buildContents() {
        List<ItemStack> stacks = new ArrayList<>();
        Output output = new Output() {
            @Override
            public void m_246326_(Item item) {
                stacks.add(new ItemStack(item));
            }

            @Override
            public void m_246342_(ItemStack stack) {
                // Any count and repeats are kept here; the real tab rejects stacks of other than
                // one and duplicates.
                stacks.add(stack);
            }
        };
        displayItems.accept(new ItemDisplayParameters(), output);
        return stacks;
    }

    public static class Builder {
        private Component title = Component.m_237119_();
        private Supplier<ItemStack> icon = () -> ItemStack.f_41583_;
        private DisplayItemsGenerator displayItems = (params, output) -> { };

        /** Title. */
        public Builder m_257941_(Component title) {
            this.title = title;
            return this;
        }

        /** Icon. */
        public Builder m_257737_(Supplier<ItemStack> icon) {
            this.icon = icon;
            return this;
        }

        /** What the tab lists. */
        public Builder m_257501_(DisplayItemsGenerator displayItems) {
            this.displayItems = displayItems;
            return this;
        }

        public CreativeModeTab m_257652_() {
            return new CreativeModeTab(this);
        }
    }

    /** Context a tab's contents are built in (nothing is modelled). */
    public static class ItemDisplayParameters {
    }

    @FunctionalInterface
    public interface DisplayItemsGenerator {
        void accept(ItemDisplayParameters params, Output output);
    }

    public interface Output {
        /** Lists one of the item. */
        void m_246326_(Item item);

        /** Lists the stack as given. */
        void m_246342_(ItemStack stack);
    }
}
