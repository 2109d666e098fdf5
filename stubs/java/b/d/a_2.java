/*
 * Stand-in for the support library's ArrayMap (shrinker name b.d.a_2): a Map.
 */
package b.d;

import java.util.HashMap;

/**
 * HashMap storage, so iteration order differs from ArrayMap's.
 */
public class a_2<K, V> extends HashMap<K, V> {
}
