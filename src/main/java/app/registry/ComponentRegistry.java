/*
 * Collects providers keyed by component class from a set of Entry objects.
 */
package app.registry;

import com.google.firebase.inject.Provider;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ComponentRegistry {
    // maps each entry's type to its provider
    private final Map registry = new HashMap();

    /**
     * The set must hold only Entry elements, because of the cast. When two entries share a type,
     * the one iterated later overwrites the earlier in the map.
     */
    public ComponentRegistry(Set set) {
        for (ComponentRegistry.Entry entry : (Set<ComponentRegistry.Entry>) set) {
            this.registry.put(entry.getType(), entry.getProvider());
        }

    }

    public static class Entry {
        private final Class type;
        private final Provider provider;

        public Entry(Class type, Provider provider) {
            this.type = type;
            this.provider = provider;
        }

        final Provider getProvider() {
            return this.provider;
        }
        final Class getType() {
            return this.type;
        }
    }
}
