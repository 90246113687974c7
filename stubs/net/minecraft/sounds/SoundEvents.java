// Stand-in for the host's net.minecraft.sounds.SoundEvents: a plain stand-in, not the real class.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

/** The built-in sounds the mod names; each id is inferred from where the mod plays it. */
public class SoundEvents {
    // armour equip sounds (cloth, plate, heavy plate)
    public static final SoundEvent f_11678_ = register("item.armor.equip_cloth");
    public static final SoundEvent f_11677_ = register("item.armor.equip_plate");
    public static final SoundEvent f_11679_ = register("item.armor.equip_heavy");
    // block work: fortifying, a fortification damaged, a fortification broken
    public static final SoundEvent f_11671_ = register("block.fortify");
    public static final SoundEvent f_12058_ = register("block.hit");
    public static final SoundEvent f_12055_ = register("block.break");
    // items used by the player
    public static final SoundEvent f_11713_ = register("item.book.page_turn");
    public static final SoundEvent f_11937_ = register("item.spray");
    public static final SoundEvent f_12473_ = register("entity.item.throw");
    public static final SoundEvent f_12088_ = register("entity.noise_maker.land");
    public static final SoundEvent f_12470_ = register("entity.bait.land");
    public static final SoundEvent f_12642_ = register("item.bandage.apply");
    // a radio / noise maker tone, held as a registry reference
    public static final Holder.Reference<SoundEvent> f_12215_ =
            new Holder.Reference<>(new ResourceLocation("minecraft", "block.note_block.tone"), register("block.note_block.tone"));
    // humans and players: hurt, death
    public static final SoundEvent f_12323_ = register("entity.player.hurt");
    public static final SoundEvent f_12322_ = register("entity.player.death");
    // infected: common ambient, attack, hurt, death, infection/conversion
    public static final SoundEvent f_12598_ = register("entity.zombie.ambient");
    public static final SoundEvent f_12599_ = register("entity.zombie.attack");
    public static final SoundEvent f_12608_ = register("entity.zombie.hurt");
    public static final SoundEvent f_12603_ = register("entity.zombie.death");
    public static final SoundEvent f_12609_ = register("entity.zombie.infect");
    // runner-type infected: ambient, hurt, death
    public static final SoundEvent f_12043_ = register("entity.runner.ambient");
    public static final SoundEvent f_12046_ = register("entity.runner.hurt");
    public static final SoundEvent f_12045_ = register("entity.runner.death");
    // lurker/screamer-type infected: ambient, hurt, death
    public static final SoundEvent f_12615_ = register("entity.screamer.ambient");
    public static final SoundEvent f_12646_ = register("entity.screamer.hurt");
    public static final SoundEvent f_12645_ = register("entity.screamer.death");
    // brute slam
    public static final SoundEvent f_12363_ = register("entity.brute.slam");

    private SoundEvents() {
    }

    /**
     * Only builds the event here; Minecraft also registers it in the sound event registry.
     */
    private static SoundEvent register(String path) {
        return SoundEvent.m_262824_(new ResourceLocation("minecraft", path));
    }
}
