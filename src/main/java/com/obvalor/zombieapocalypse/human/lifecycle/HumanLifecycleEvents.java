/*
 * Static entry points that connect a human NPC's hurt and death events to its lifecycle controller
 * and, on death, can replace the NPC with a walker. onHurt only delegates. onDeath spawns a walker
 * only on a ServerLevel, and only when the controller says the NPC should convert. forceConversion
 * records a conversion request first and then calls m_6074_ on the NPC, so any
 * shouldConvertOnDeath check that runs after that call sees the request.
 */
package com.obvalor.zombieapocalypse.human.lifecycle;

import com.obvalor.zombieapocalypse.core.ModEntities;
import com.obvalor.zombieapocalypse.director.InfectedPopulationTracker;
import com.obvalor.zombieapocalypse.entity.WalkerEntity;
import com.obvalor.zombieapocalypse.human.HumanNpcEntity;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

public final class HumanLifecycleEvents {
  private HumanLifecycleEvents() {}

  public static void onHurt(HumanNpcEntity npc, DamageSource source, float amount) {
    npc.lifecycleController().onHurt(npc, source, amount);
  }

  public static void onDeath(HumanNpcEntity npc, DamageSource source) {
    if (!(npc.m_9236_() instanceof ServerLevel level) || !npc.lifecycleController().shouldConvertOnDeath()) return;
    spawnFormerHumanInfected(level, npc);
  }

  public static boolean forceConversion(HumanNpcEntity npc) {
    // Outside a ServerLevel it returns false without requesting conversion or calling m_6074_.
    if (!(npc.m_9236_() instanceof ServerLevel)) return false;
    npc.lifecycleController().requestConversion();
    npc.m_6074_();
    return true;
  }

  private static void spawnFormerHumanInfected(ServerLevel level, HumanNpcEntity npc) {
    WalkerEntity walker = ModEntities.WALKER.get().m_20615_(level);
    // If the entity type yields no walker, nothing is spawned and no state changes.
    if (walker == null) return;
    walker.m_7678_(npc.m_20185_(), npc.m_20186_(), npc.m_20189_(), npc.m_146908_(), npc.m_146909_());
    walker.m_6863_(false);
    // When m_7770_ is null the name falls back to "Survivor", so the walker's marker and
    // translated name always get a string.
    String displayName = npc.m_7770_() == null ? "Survivor" : npc.m_7770_().getString();
    walker.markFormerHumanNpc(npc.m_20148_(), displayName, npc.factionId(), npc.appearanceVariant());
    walker.m_6593_(Component.m_237110_("entity.zombieapocalypse.former_human", displayName));
    walker.m_20340_(true);
    walker.m_21553_(false);

    // Copies the NPC's stack from every equipment slot onto the walker and skips stacks that
    // m_41619_ reports, setting each copied slot's value to 0.0F.
    for (EquipmentSlot slot : EquipmentSlot.values()) {
      ItemStack copy = npc.m_6844_(slot).m_41777_();
      if (copy.m_41619_()) continue;
      walker.m_8061_(slot, copy);
      walker.m_21409_(slot, 0.0F);
    }
    ItemStack stowedWeapon = npc.survivorInventory().stowedWeapon().m_41777_();
    // The stowed weapon goes to OFFHAND only when it is non-empty and walker.m_21206_() reports
    // empty.
    if (!stowedWeapon.m_41619_() && walker.m_21206_().m_41619_()) {
      walker.m_8061_(EquipmentSlot.OFFHAND, stowedWeapon);
      walker.m_21409_(EquipmentSlot.OFFHAND, 0.0F);
    }

    // A sound plays only if m_7967_ accepts the walker. Otherwise the walker is reported to
    // InfectedPopulationTracker.left under the level's m_46472_ key.
    if (level.m_7967_(walker)) {
      level.m_5594_(null, walker.m_20183_(), SoundEvents.f_12609_, SoundSource.HOSTILE, 1.0F, 0.72F);
    } else {
      InfectedPopulationTracker.left(walker, level.m_46472_());
    }
  }
}
