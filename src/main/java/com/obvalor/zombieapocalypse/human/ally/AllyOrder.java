/*
 * Standing orders an ally can hold, where NONE means no order.
 */
package com.obvalor.zombieapocalypse.human.ally;

public enum AllyOrder {
    NONE,
    FOLLOW,
    STAY,
    GUARD,
    PATROL
}
