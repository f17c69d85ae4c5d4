/*
 * Chains put calls on a HashMap. getMap returns that same map, so later puts still change it.
 */
package au.com.ds.oakleaf.util;

import java.util.HashMap;
import java.util.Map;

public class MapBuilder<K,V> {

    private Map<K, V> map = new HashMap<K, V>();

    public MapBuilder<K, V> put(K key, V value) {
        map.put(key, value);
        return this;
    }

    public Map<K,V> getMap() {
        return map;
    }
}
