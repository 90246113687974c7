/*
 * Gives each infection stage a fixed integer id and looks a stage up by its id.
 */
package com.obvalor.zombieapocalypse.infection;

public enum InfectionStage {
    STAGE_0(0), STAGE_1(1), STAGE_2(2), STAGE_3(3);

    private final int id;

    InfectionStage(int id) {
        this.id = id;
    }

    public int id() {
        return id;
    }

    public static InfectionStage byId(int id) {
        for (InfectionStage stage : values()) {
            if (stage.id == id) {
                return stage;
            }
        }
        // An out-of-range id clamps to the nearest end, so -2 gives STAGE_0 and 9 gives STAGE_3.
        return id < 0 ? STAGE_0 : STAGE_3;
    }
}
