// Stand-in for Fabric Loader's global property service for Mixin (not Fabric's code): a map of named values.
package net.fabricmc.loader.impl.launch;

import java.util.HashMap;
import java.util.Map;

import org.spongepowered.asm.service.IGlobalPropertyService;
import org.spongepowered.asm.service.IPropertyKey;

public final class GlobalProperties implements IGlobalPropertyService {
    private record Key(String name) implements IPropertyKey {}
    private final Map<String, Object> values = new HashMap<>();

    @Override public IPropertyKey resolveKey(String name) { return new Key(name); }
    @SuppressWarnings("unchecked")
    @Override public synchronized <T> T getProperty(IPropertyKey key) { return (T) values.get(((Key) key).name()); }
    @Override public synchronized void setProperty(IPropertyKey key, Object value) { values.put(((Key) key).name(), value); }
    @SuppressWarnings("unchecked")
    @Override public synchronized <T> T getProperty(IPropertyKey key, T fallback) {
        return (T) values.getOrDefault(((Key) key).name(), fallback);
    }
    @Override public synchronized String getPropertyString(IPropertyKey key, String fallback) {
        Object value = values.get(((Key) key).name());
        return value == null ? fallback : value.toString();
    }
}
