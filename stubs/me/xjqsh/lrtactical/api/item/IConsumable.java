// Stand-in for LR Tactical's IConsumable: a plain stand-in, not the real mod.
package me.xjqsh.lrtactical.api.item;

/** An item whose held use finishes by posting ConsumableUseEvent. */
public interface IConsumable {
}
