package com.huawei.mateinfo.sdk.common.log.logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.apache.logging.log4j.MarkerManager;
import org.slf4j.Marker;

/**
 * slf4j marker over a log4j marker, made by {@link Log4jMarkerFactory}; {@link LogAware} unwraps it
 * when logging. (log4j-slf4j-impl's own class of this name is not public.)
 */
public class Log4jMarker implements Marker {
    private static final long serialVersionUID = 1L;

    private final transient Log4jMarkerFactory factory;

    private final transient org.apache.logging.log4j.Marker marker;

    public Log4jMarker(final Log4jMarkerFactory factory, final org.apache.logging.log4j.Marker marker) {
        this.factory = factory;
        this.marker = marker;
    }

    public org.apache.logging.log4j.Marker getLog4jMarker() {
        return marker;
    }

    @Override
    public String getName() {
        return marker.getName();
    }

    @Override
    public void add(final Marker reference) {
        // slf4j references become log4j parents. A foreign reference is converted through the
        // factory first, so the cast always sees a Log4jMarker.
        marker.addParents(((Log4jMarker) factory.getMarker(reference)).getLog4jMarker());
    }

    @Override
    public boolean remove(final Marker reference) {
        // Looks the reference up by name in MarkerManager, so any marker with the same name is
        // removed.
        return marker.remove(MarkerManager.getMarker(reference.getName()));
    }

    @Override
    public boolean hasChildren() {
        // slf4j children and references both map onto log4j parents.
        return marker.hasParents();
    }

    @Override
    public boolean hasReferences() {
        return marker.hasParents();
    }

    @Override
    public Iterator<Marker> iterator() {
        // getParents can return null when there are no parents, so the null check gives an empty
        // iterator.
        final org.apache.logging.log4j.Marker[] parents = marker.getParents();
        if (parents == null) {
            return Collections.emptyIterator();
        }
        final List<Marker> list = new ArrayList<>(parents.length);
        for (final org.apache.logging.log4j.Marker parent : parents) {
            // A new wrapper is made on every call. This is fine because equals and hashCode go by
            // the underlying log4j marker.
            list.add(new Log4jMarker(factory, parent));
        }
        return list.iterator();
    }

    @Override
    public boolean contains(final Marker other) {
        // isInstanceOf also matches the marker's own name and every ancestor, not only direct
        // parents.
        return other != null && marker.isInstanceOf(other.getName());
    }

    @Override
    public boolean contains(final String name) {
        return name != null && marker.isInstanceOf(name);
    }

    @Override
    public boolean equals(final Object obj) {
        // Two wrappers are equal when they wrap the same log4j marker, whichever factory made
        // them.
        return obj instanceof Log4jMarker && Objects.equals(marker, ((Log4jMarker) obj).marker);
    }

    @Override
    public int hashCode() {
        return marker.hashCode();
    }

    @Override
    public String toString() {
        return marker.toString();
    }
}
