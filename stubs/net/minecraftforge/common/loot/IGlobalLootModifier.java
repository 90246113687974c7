// Stand-in for the host's net.minecraftforge.common.loot.IGlobalLootModifier: a plain stand-in, not the real class.
package net.minecraftforge.common.loot;

/** A loot-table modifier; the mod only names its codec type when registering serializers. */
public interface IGlobalLootModifier {
}
