/*
 * Runs one NPC's morale state machine. Every call counts down the shock, ammo-shock, rout and
 * surrender timers. At spaced-out decision points it recounts nearby allies and hostiles, scores
 * morale through HumanMoralePolicy, and chooses surrender, rout, shaken or steady. The damage,
 * ally-loss and ammo callbacks feed those timers between decisions. A surrendered NPC stays
 * passive until its timer ends or it is hurt, then it routs.
 */
package com.obvalor.zombieapocalypse.human.morale;

import com.obvalor.zombieapocalypse.config.ApocalypseConfig;
import com.obvalor.zombieapocalypse.entity.AbstractInfected;
import com.obvalor.zombieapocalypse.human.HumanNpcEntity;
import com.obvalor.zombieapocalypse.human.faction.HumanFactionService;
import com.obvalor.zombieapocalypse.human.performance.HumanAiPerformanceManager;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;

public final class HumanMoraleController {
    private HumanMoraleState state = HumanMoraleState.STEADY; private int morale=70, decisionTicks, routTicks, surrenderTicks, shockTicks, ammoShockTicks, nearbyAllies, nearbyHostiles;
    private float lastHealth=-1; private String detail="steady";
    public void tick(HumanNpcEntity npc){
        if(npc==null||!npc.m_6084_())return;
        if(!ApocalypseConfig.VALUES.humanMoraleEnabled.get()){routTicks=0;surrenderTicks=0;transition(npc,HumanMoraleState.STEADY,"morale disabled");return;}
        if(shockTicks>0)shockTicks--; if(ammoShockTicks>0)ammoShockTicks--; if(routTicks>0)routTicks--; if(surrenderTicks>0)surrenderTicks--;
        // lastHealth starts at -1, so the first call only records health. After that, any drop of
        // more than 0.01 since the previous call counts as damage.
        if(lastHealth<0)lastHealth=npc.m_21223_(); boolean damaged=npc.m_21223_()+0.01F<lastHealth; lastHealth=npc.m_21223_();
        if(state==HumanMoraleState.SURRENDERED){
            if(damaged){ surrenderTicks=0; routTicks=Math.max(routTicks,HumanMoralePolicy.routShockTicks(npc.temperament())); transition(npc,HumanMoraleState.ROUTED,"surrender broken by damage"); }
            else{ if(surrenderTicks>0){ npc.m_6710_(null); npc.m_21573_().m_26573_(); detail="yielding "+surrenderTicks+"t"; return; } routTicks=Math.max(routTicks,HumanMoralePolicy.routShockTicks(npc.temperament())); transition(npc,HumanMoraleState.ROUTED,"surrender expired; withdrawing"); }
        }
        // Between decisions only the timers run. A rout whose timer has reached zero eases to
        // SHAKEN here rather than waiting for the next assessment.
        if(decisionTicks>0){decisionTicks--; if(state==HumanMoraleState.ROUTED&&routTicks<=0)transition(npc,HumanMoraleState.SHAKEN,"rout shock fading");return;}
        if(!HumanAiPerformanceManager.allowScheduled(npc,HumanAiPerformanceManager.WorkType.TACTICS,1))return;
        // The jitter spreads decisions across NPCs. With a base of 40 and id 57 the wait is 40 +
        // floorMod(57, 20) = 57 ticks. The base is never below 6.
        int base=Math.max(6,ApocalypseConfig.VALUES.humanMoraleDecisionIntervalTicks.get());decisionTicks=base+Math.floorMod(npc.m_19879_(),Math.max(1,base/2));
        assessLocalBalance(npc);
        double health=npc.m_21223_()/Math.max(1,npc.m_21233_());
        boolean grief=shockTicks>0||npc.socialMemoryController().grieving();
        morale=HumanMoralePolicy.score(npc.temperament(),npc.squadRole(),health,npc.lifecycleController().bleedingSeverity(),npc.lifecycleController().traumaLevel(),npc.socialMemoryController().stress(),npc.socialMemoryController().anger(),nearbyAllies,nearbyHostiles,grief,ammoShockTicks>0);
        var target=npc.m_5448_(); boolean targetVisible=target!=null&&target.m_6084_()&&npc.m_142582_(target); boolean realPlayer=target instanceof ServerPlayer||target instanceof HumanNpcEntity;
        int surrenderThreshold=HumanMoralePolicy.surrenderThreshold(npc.temperament(),ApocalypseConfig.VALUES.humanMoraleSurrenderThreshold.get(),nearbyAllies);
        // Surrender is checked before retreat. It only applies when the target is a ServerPlayer
        // or HumanNpcEntity and passes the liveness and m_142582_ checks. Surrendering clears any
        // rout timer.
        if(ApocalypseConfig.VALUES.humanMoraleSurrenderEnabled.get()&&HumanMoralePolicy.surrenderEligible(realPlayer,targetVisible,health,morale,surrenderThreshold,nearbyAllies,nearbyHostiles)){
            surrenderTicks=HumanMoralePolicy.surrenderTicks(npc.temperament());routTicks=0;transition(npc,HumanMoraleState.SURRENDERED,"overmatched by visible human threat");npc.m_6710_(null);npc.m_21573_().m_26573_();return;
        }
        int retreatThreshold=HumanMoralePolicy.retreatThreshold(npc.temperament(),ApocalypseConfig.VALUES.humanMoraleRetreatThreshold.get());
        // A running rout timer keeps the NPC routed even after morale recovers, and a new timer
        // starts only if none is running. Morale up to 18 above the threshold means SHAKEN, so a
        // threshold of 30 gives SHAKEN for 31 to 48.
        if(morale<=retreatThreshold||routTicks>0){ if(routTicks<=0)routTicks=HumanMoralePolicy.routShockTicks(npc.temperament()); transition(npc,HumanMoraleState.ROUTED,"morale collapse "+morale); }
        else if(morale<=retreatThreshold+18)transition(npc,HumanMoraleState.SHAKEN,"shaken "+morale); else if(state!=HumanMoraleState.STEADY&&routTicks<=0)transition(npc,HumanMoraleState.STEADY,"morale recovered "+morale); else detail=state.name().toLowerCase()+" morale="+morale;
    }
    /**
     * Counts other live entities within the assessment range, which is at least 8. Human NPCs are
     * tested for friendliness before hostility, and players the other way round. Infected always
     * count as hostile. The totals are capped at 8 allies and 10 hostiles, and the scan stops once
     * both caps are reached.
     */
    private void assessLocalBalance(HumanNpcEntity npc){int allies=0,hostiles=0;double radius=Math.max(8,ApocalypseConfig.VALUES.humanMoraleAssessmentRange.get());AABB box=npc.m_20191_().m_82400_(radius);for(var e:npc.m_9236_().m_6443_(LivingEntity.class,box,living->living!=npc&&living.m_6084_())){if(e instanceof HumanNpcEntity h){if(npc.inSameSquad(h)||HumanFactionService.friendly(npc,h))allies++;else if(HumanFactionService.validCombatTarget(npc,h))hostiles++;}else if(e instanceof ServerPlayer p){if(HumanFactionService.validCombatTarget(npc,p))hostiles++;else if(HumanFactionService.friendly(npc,p))allies++;}else if(e instanceof AbstractInfected||HumanFactionService.validCombatTarget(npc,e))hostiles++;if(allies>=8&&hostiles>=10)break;}nearbyAllies=Math.min(8,allies);nearbyHostiles=Math.min(10,hostiles);}
    /**
     * Shock lasts 20 ticks plus 7 per damage point, capped at 160, so 4 damage gives 48 ticks. For
     * a surrendered NPC this also ends the surrender and queues a rout.
     */
    public void onHurt(HumanNpcEntity npc,float amount){if(amount<=0)return;shockTicks=Math.max(shockTicks,Math.min(160,20+Math.round(amount*7)));if(state==HumanMoraleState.SURRENDERED){surrenderTicks=0;routTicks=Math.max(routTicks,HumanMoralePolicy.routShockTicks(npc.temperament()));}}
    /**
     * Ally loss can only lengthen shock, and shock counts as grief in the next score.
     */
    public void onAllyDown(HumanNpcEntity npc){shockTicks=Math.max(shockTicks,HumanMoralePolicy.allyLossShockTicks(npc.temperament()));}
    /** Running dry adds ammo shock; already stressed NPCs also get a shortened rout. */
    public void onOutOfAmmo(HumanNpcEntity npc){
        ammoShockTicks=Math.max(ammoShockTicks,140);
        if(npc!=null&&npc.socialMemoryController().stress()>=55)routTicks=Math.max(routTicks,HumanMoralePolicy.routShockTicks(npc.temperament())/2);
    }
    /**
     * A null state falls back to STEADY. detail is updated on every call, but the social
     * controller hears only real changes.
     */
    private void transition(HumanNpcEntity npc,HumanMoraleState next,String reason){if(next==null)next=HumanMoraleState.STEADY;HumanMoraleState old=state;state=next;detail=reason;if(old!=next&&npc!=null)npc.socialController().onMoraleTransition(npc,old,next);}
    /**
     * surrendered also needs the surrender timer to be running. shouldRetreat stays true in any
     * state while a rout timer runs.
     */
    public HumanMoraleState state(){return state;}public int morale(){return morale;}public int nearbyAllies(){return nearbyAllies;}public int nearbyHostiles(){return nearbyHostiles;}public boolean surrendered(){return state==HumanMoraleState.SURRENDERED&&surrenderTicks>0;}public boolean shouldRetreat(){return state==HumanMoraleState.ROUTED||routTicks>0;}
    public String debugSummary(){return "state="+state.name().toLowerCase()+" morale="+morale+" balance="+nearbyAllies+"a/"+nearbyHostiles+"h shock="+shockTicks+" rout="+routTicks+" surrender="+surrenderTicks+" ammoShock="+ammoShockTicks+" detail="+detail;}
}
