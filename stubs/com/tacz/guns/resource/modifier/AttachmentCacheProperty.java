// Stand-in for TaCZ's com.tacz.guns.resource.modifier.AttachmentCacheProperty: a plain stand-in, not the real class.
package com.tacz.guns.resource.modifier;

import java.util.Map;

/** The gun's properties after its attachments; the stand-in's guns carry none, so these are the gun's own. */
public final class AttachmentCacheProperty {
    private final Map<String, Object> cache;

    public AttachmentCacheProperty(Map<String, Object> cache) {
        this.cache = Map.copyOf(cache);
    }

    /** The cached value of a property ("silence": a pair of the sound distance and whether it is suppressed; "rpm"), or null. */
    @SuppressWarnings("unchecked")
    public <T> T getCache(String property) {
        return (T) cache.get(property);
    }
}
