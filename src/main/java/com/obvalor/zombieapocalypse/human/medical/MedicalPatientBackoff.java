/*
 * Keeps up to six patient ids, each for 300 ticks, so callers can skip them. tick counts every
 * live entry down and clears its id at zero. contains reports only ids whose timer is still
 * running. remember either refreshes an id already held or writes a new one into the next slot in
 * round-robin order.
 */
package com.obvalor.zombieapocalypse.human.medical;

import java.util.UUID;

/** Bounded, time-limited memory of patients to skip. */
public final class MedicalPatientBackoff {
    public static final int CAPACITY = 6;

    private final UUID[] patientIds = new UUID[CAPACITY];
    private final int[] remainingTicks = new int[CAPACITY];
    private int nextSlot;

    public void tick() {
        for (int i = 0; i < CAPACITY; i++) {
            if (remainingTicks[i] <= 0) continue;
            remainingTicks[i]--;
            if (remainingTicks[i] == 0) patientIds[i] = null;
        }
    }

    public boolean contains(UUID patientId) {
        if (patientId == null) return false;
        for (int i = 0; i < CAPACITY; i++) {
            if (remainingTicks[i] > 0 && patientId.equals(patientIds[i])) return true;
        }
        return false;
    }

    /** Adds or refreshes a patient; new entries overwrite slots in rotation. */
    public void remember(UUID patientId) {
        if (patientId == null) return;
        for (int i = 0; i < CAPACITY; i++) {
            if (!patientId.equals(patientIds[i])) continue;
            // A repeat id only has its timer reset to 300; it keeps its slot and nextSlot does not
            // move.
            remainingTicks[i] = 300;
            return;
        }
        // The slot at nextSlot is overwritten whether or not it has expired, so a seventh distinct
        // id replaces slot 0.
        patientIds[nextSlot] = patientId;
        remainingTicks[nextSlot] = 300;
        nextSlot = (nextSlot + 1) % CAPACITY;
    }

    public int size() {
        int size = 0;
        for (int ttl : remainingTicks) {
            if (ttl > 0) size++;
        }
        return size;
    }
}
