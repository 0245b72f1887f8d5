package com.peldabex.timerecorder.util.pinyinutil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * 按 key 分组的列表：KeySort 把每个值转成 key，同一 key 的值放在一组。
 * 组按加入顺序排列，可用 sortKeyComparator 重新排序。
 *
 * @param <K> 组的 key
 * @param <V> 值
 */
public class HashList<K, V> {

	private KeySort<K, V> keySort;
	// 组的 key，按显示顺序
	private List<K> keyArr = new ArrayList<K>();
	// key -> 该组的值
	private HashMap<K, List<V>> map = new HashMap<K, List<V>>();

	public HashList(KeySort<K, V> keySort) {
		this.keySort = keySort;
	}

	/**
	 * 加入一个值，放进它的 key 所在的组，没有该组时新建
	 */
	public void add(V v) {
		K key = keySort.getKey(v);
		List<V> list = map.get(key);
		if (list == null) {
			list = new ArrayList<V>();
			map.put(key, list);
			keyArr.add(key);
		}
		list.add(v);
	}

	/**
	 * 对组排序
	 */
	public void sortKeyComparator(Comparator<K> comparator) {
		Collections.sort(keyArr, comparator);
	}

	/**
	 * 组数
	 */
	public int size() {
		return keyArr.size();
	}

	/**
	 * 第 index 组的 key
	 */
	public K getKeyIndex(int index) {
		return keyArr.get(index);
	}

	/**
	 * 第 index 组的值列表
	 */
	public List<V> getValueListIndex(int index) {
		return map.get(getKeyIndex(index));
	}

	/**
	 * 第 keyIndex 组的第 valueIndex 个值
	 */
	public V getValueIndex(int keyIndex, int valueIndex) {
		return getValueListIndex(keyIndex).get(valueIndex);
	}

	/**
	 * key 所在组的位置，没有时返回 -1
	 */
	public int indexOfKey(K k) {
		return keyArr.indexOf(k);
	}
}
