package com.huawei.mateinfo.sdk.common.log.logger;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.apache.logging.log4j.MarkerManager;
import org.slf4j.IMarkerFactory;
import org.slf4j.Marker;

/**
 * slf4j marker factory making {@link Log4jMarker}s over log4j's MarkerManager; a foreign marker is
 * converted by name together with its references.
 */
public class Log4jMarkerFactory implements IMarkerFactory {
    /**
     * Caches one wrapper per name, so repeated lookups return the same instance.
     */
    private final ConcurrentMap<String, Marker> markerMap = new ConcurrentHashMap<>();

    @Override
    public Marker getMarker(final String name) {
        if (name == null) {
            // ConcurrentHashMap rejects null keys, so a clear message is given here instead.
            throw new IllegalArgumentException("Marker name must not be null");
        }
        return markerMap.computeIfAbsent(name, key -> new Log4jMarker(this, MarkerManager.getMarker(key)));
    }

    /**
     * convert any slf4j marker into a {@link Log4jMarker}
     *
     * @param marker marker
     * @return Log4jMarker
     */
    public Marker getMarker(final Marker marker) {
        if (marker instanceof Log4jMarker) {
            return marker;
        }
        // The named marker is shared. The foreign marker's references are added to that cached
        // instance and stay for later lookups.
        final Marker result = getMarker(marker.getName());
        marker.iterator().forEachRemaining(result::add);
        return result;
    }

    @Override
    public boolean exists(final String name) {
        // Checks only names this factory has handed out, not every marker MarkerManager knows.
        return markerMap.containsKey(name);
    }

    @Override
    public boolean detachMarker(final String name) {
        // Markers are never detached, so this is always false.
        return false;
    }

    @Override
    public Marker getDetachedMarker(final String name) {
        // Built outside MarkerManager and the cache, so exists(name) stays false for it.
        return new Log4jMarker(this, new MarkerManager.Log4jMarker(name));
    }
}
