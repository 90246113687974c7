/*
 * Runs a bridge's presence check and activation inside one try block and reports ABSENT, ACTIVE or
 * FAILED. A runtime or linkage error from either step becomes a FAILED result holding the error
 * instead of propagating.
 */
package com.obvalor.zombieapocalypse.integration;

import java.util.Objects;
import java.util.function.BooleanSupplier;

/** Isolates optional bridge registration from failures thrown by dependency APIs. */
public final class IntegrationStartupProbe {
    private IntegrationStartupProbe() {}

    public enum Status { ABSENT, ACTIVE, FAILED }
    public record Result(Status status, Throwable failure) {
        public Result {
            Objects.requireNonNull(status);
            // Enforces that failure is non-null exactly when status is FAILED, so callers can read
            // failure() on FAILED without a null check.
            if (status == Status.FAILED != (failure != null)) throw new IllegalArgumentException("failure must exist iff status is FAILED");
        }
    }

    public static Result tryActivate(BooleanSupplier present, Runnable activate) {
        Objects.requireNonNull(present);
        Objects.requireNonNull(activate);
        try {
            // activate is never run when the dependency is absent.
            if (!present.getAsBoolean()) return new Result(Status.ABSENT, null);
            activate.run();
            return new Result(Status.ACTIVE, null);
        } catch (RuntimeException | LinkageError error) {
            return new Result(Status.FAILED, error);
        }
    }
}
