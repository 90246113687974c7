/*
 * Stateless morale arithmetic keyed on temperament and squad role. It produces a 0 to 100 score,
 * adjusted retreat and surrender thresholds, a surrender eligibility test, and durations for
 * surrender, rout and ally-loss shock. A null temperament counts as CALM.
 */
package com.obvalor.zombieapocalypse.human.morale;

import com.obvalor.zombieapocalypse.human.social.HumanTemperament;
import com.obvalor.zombieapocalypse.human.squad.SquadRole;

public final class HumanMoralePolicy {private HumanMoralePolicy(){}
 /**
  * Health sets a base of 32 to 84. For example, a CALM rifleman at full health with no wounds,
  * stress or anger, 1 ally and no hostiles scores 58 + 26 + 5 + 5 + 4 = 98. Each hostile beyond
  * the allies costs 9, capped at 32.
  */
 public static int score(HumanTemperament t,SquadRole role,double health,int bleeding,int trauma,int stress,int anger,int allies,int hostiles,boolean grief,boolean ammoShock){double h=clamp(health,0,1);int m=58+(int)Math.round((h-.5)*52);m-=clamp(bleeding,0,3)*8+clamp(trauma,0,2)*7+(int)Math.round(clamp(stress,0,100)*.24);m+=angerCourage(t,anger)+Math.min(18,Math.max(0,allies)*5)-Math.min(32,Math.max(0,hostiles-allies)*9);if(grief)m-=lossPenalty(t);if(ammoShock)m-=14;m+=temperamentBaseline(t)+roleBaseline(role);return clamp(m,0,100);}
 /**
  * The result is clamped to 10 to 70, so a configured 30 becomes 40 for CAUTIOUS.
  */
 public static int retreatThreshold(HumanTemperament t,int configured){int adj=switch(safe(t)){case CAUTIOUS->10;case CALM->2;case LOYAL->-2;case BRAVE->-8;case AGGRESSIVE->-10;};return clamp(configured+adj,10,70);}
 /**
  * A LOYAL NPC with any ally nearby gets -10, which makes surrender harder. The range is 2 to 45.
  */
 public static int surrenderThreshold(HumanTemperament t,int configured,int allies){int adj=switch(safe(t)){case CAUTIOUS->8;case CALM->2;case LOYAL->allies>0?-10:-2;case BRAVE->-8;case AGGRESSIVE->-10;};return clamp(configured+adj,2,45);}
 /**
  * Requires health of at most 0.46 and hostiles outnumbering allies. One ally needs two hostiles,
  * and a lone NPC still needs one.
  */
 public static boolean surrenderEligible(boolean realPlayer,boolean visible,double healthFraction,int morale,int threshold,int allies,int hostiles){return realPlayer&&visible&&!(healthFraction>.46)&&morale<=threshold&&hostiles>=Math.max(1,allies+1);}
 public static int surrenderTicks(HumanTemperament t){return switch(safe(t)){case CAUTIOUS->320;case CALM->260;case LOYAL->220;case BRAVE->160;case AGGRESSIVE->140;};}
 public static int routShockTicks(HumanTemperament t){return switch(safe(t)){case CAUTIOUS->240;case CALM->180;case LOYAL->160;case BRAVE->120;case AGGRESSIVE->100;};}
 public static int allyLossShockTicks(HumanTemperament t){return switch(safe(t)){case CAUTIOUS->160;case CALM->100;case LOYAL->140;case BRAVE->80;case AGGRESSIVE->60;};}
 private static int temperamentBaseline(HumanTemperament t){return switch(safe(t)){case CAUTIOUS->-8;case CALM->5;case LOYAL->6;case BRAVE->11;case AGGRESSIVE->9;};}
 private static int roleBaseline(SquadRole r){if(r==null)return 0;return switch(r){case LEADER->8;case RIFLEMAN,SUPPORT,MARKSMAN,SHOTGUNNER->4;case MEDIC->-1;case SCAVENGER->-4;};}
 private static int lossPenalty(HumanTemperament t){return switch(safe(t)){case CAUTIOUS->15;case CALM->7;case LOYAL->10;case BRAVE->5;case AGGRESSIVE->3;};}
 /**
  * Anger 50 for AGGRESSIVE adds round(4.5) = 5.
  */
 private static int angerCourage(HumanTemperament t,int anger){double k=switch(safe(t)){case CAUTIOUS->0;case CALM->.02;case LOYAL->.06;case BRAVE->.05;case AGGRESSIVE->.09;};return(int)Math.round(clamp(anger,0,100)*k);}
 private static HumanTemperament safe(HumanTemperament t){return t==null?HumanTemperament.CALM:t;}private static int clamp(int v,int a,int b){return Math.max(a,Math.min(b,v));}private static double clamp(double v,double a,double b){return Math.max(a,Math.min(b,v));}
}
