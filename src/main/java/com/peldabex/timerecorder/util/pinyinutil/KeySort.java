package com.peldabex.timerecorder.util.pinyinutil;

/**
 *
 * @param <K> Map key的对象
 * @param <V> Map value的对象
 */
public interface KeySort<K, V> {
	/**
	 * 根据指定的实现方式，把v转化成key
	 * @param v
	 * @return key
	 */
	public K getKey(V v);
}
