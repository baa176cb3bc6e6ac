/*
 * Minimal map-like contract: put stores a value under a key and get looks it up.
 */
package app.ui;

interface KeyValueStore<K, V> {
    void put(K key, V value);
    V get(K key);
}
