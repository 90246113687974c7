/*
 * The five territory classes; TerritorialDynamicsManager tests them in reverse of this order.
 */
package com.obvalor.zombieapocalypse.territory;

public enum TerritoryState {
    QUIET,
    DEPLETED,
    CORRIDOR,
    STAGING,
    HOT_ZONE
}
