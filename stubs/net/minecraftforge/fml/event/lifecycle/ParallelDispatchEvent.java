// Stand-in for the host's net.minecraftforge.fml.event.lifecycle.ParallelDispatchEvent: a plain stand-in, not the real class.
package net.minecraftforge.fml.event.lifecycle;

import java.util.concurrent.CompletableFuture;

import net.minecraftforge.eventbus.api.Event;

public class ParallelDispatchEvent extends Event {
    /** Setup runs on the one main thread here, so the work runs at once. */
    public CompletableFuture<Void> enqueueWork(Runnable work) {
        // Forge queues this for the main thread; here it runs at once.
        work.run();
        return CompletableFuture.completedFuture(null);
    }
}
