// Stand-in for TaCZ's com.tacz.guns.api.entity.ReloadState: a plain stand-in, not the real class.
package com.tacz.guns.api.entity;

/** A shooter's reload phase. */
public final class ReloadState {
    public enum StateType {
        NOT_RELOADING,
        EMPTY_RELOAD_FEEDING,
        EMPTY_RELOAD_FINISHING,
        TACTICAL_RELOAD_FEEDING,
        TACTICAL_RELOAD_FINISHING
    }

    private final StateType stateType;

    public ReloadState(StateType stateType) {
        this.stateType = stateType;
    }

    public StateType getStateType() {
        return stateType;
    }
}
