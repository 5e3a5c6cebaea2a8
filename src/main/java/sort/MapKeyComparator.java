package sort;

import java.util.Comparator;
import java.util.Map;

/**
 * Orders the keys of a map by their Integer values, ascending.
 */
public final class MapKeyComparator implements Comparator {
    public final int kind;
    public final Map map;

    public MapKeyComparator(int kind, Map map) {
        this.kind = kind;
        this.map = map;
    }

    @Override
    public final int compare(Object key, Object key2) {
        // Both keys must map to an Integer; a key missing from the map gives null and the call
        // throws.
        return ((Integer) this.map.get(key)).compareTo((Integer) this.map.get(key2));
    }
}
