/*
 * Converts job objects to their ContextObject forms and back: singly, in lists, in string-keyed
 * maps and in maps of maps. Each collection form converts element by element through the
 * single-object methods. It also sorts Ordered sources by their order value.
 */
package com.melrotra.dp.xsb.serviceprovider.recovery.common.context;

import com.melrotra.dp.xsb.serviceprovider.recovery.common.Ordered;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Turns job objects into their context forms and back, one by one, in lists and in maps. A null
 * object, list or map gives null.
 */
public class ContextUtil {

	/**
	 * The context type is created by reflection through its no-argument constructor, then filled
	 * with fromObject. A class without an accessible one fails with an IllegalStateException
	 * naming the type.
	 */
	public static <T, C extends ContextObject<T>> C getContextObject(T object, Class<C> type) {
		if (object == null) {
			return null;
		}
		try {
			C context = type.getDeclaredConstructor().newInstance();
			context.fromObject(object);
			return context;
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(type.getName(), e);
		}
	}

	public static <T> T getObject(ContextObject<T> context) {
		return context == null ? null : context.toObject();
	}

	public static <T, C extends ContextObject<T>> List<C> getContextList(Collection<? extends T> objects, Class<C> type) {
		if (objects == null) {
			return null;
		}
		List<C> list = new ArrayList<C>();
		for (T object : objects) {
			// A null element becomes a null entry rather than being skipped, so the result has the
			// same size and order as the input.
			list.add(getContextObject(object, type));
		}
		return list;
	}

	public static <T> List<T> getObjectList(List<? extends ContextObject<T>> contexts) {
		if (contexts == null) {
			return null;
		}
		List<T> list = new ArrayList<T>();
		for (ContextObject<T> context : contexts) {
			list.add(getObject(context));
		}
		return list;
	}

	public static <T, C extends ContextObject<T>> Map<String, C> getContextMap(Map<String, ? extends T> objects, Class<C> type) {
		if (objects == null) {
			return null;
		}
		// LinkedHashMap keeps the input map's iteration order in the result, and a null value
		// stays null under its key.
		Map<String, C> map = new LinkedHashMap<String, C>();
		for (Map.Entry<String, ? extends T> e : objects.entrySet()) {
			map.put(e.getKey(), getContextObject(e.getValue(), type));
		}
		return map;
	}

	public static <T> Map<String, T> getObjectMap(Map<String, ? extends ContextObject<T>> contexts) {
		if (contexts == null) {
			return null;
		}
		Map<String, T> map = new LinkedHashMap<String, T>();
		for (Map.Entry<String, ? extends ContextObject<T>> e : contexts.entrySet()) {
			map.put(e.getKey(), getObject(e.getValue()));
		}
		return map;
	}

	public static <T, C extends ContextObject<T>> Map<String, Map<String, C>> getContextMapMap(
			Map<String, ? extends Map<String, ? extends T>> objects, Class<C> type) {
		if (objects == null) {
			return null;
		}
		Map<String, Map<String, C>> map = new LinkedHashMap<String, Map<String, C>>();
		for (Map.Entry<String, ? extends Map<String, ? extends T>> e : objects.entrySet()) {
			// A null inner map gives a null inner map under the same key.
			map.put(e.getKey(), getContextMap(e.getValue(), type));
		}
		return map;
	}

	public static <T, C extends ContextObject<T>> Map<String, Map<String, T>> getObjectMapMap(
			Map<String, Map<String, C>> contexts) {
		if (contexts == null) {
			return null;
		}
		Map<String, Map<String, T>> map = new LinkedHashMap<String, Map<String, T>>();
		for (Map.Entry<String, Map<String, C>> e : contexts.entrySet()) {
			map.put(e.getKey(), getObjectMap(e.getValue()));
		}
		return map;
	}

	/**
	 * The sources by their order; those without one come last, in the order given.
	 */
	public static <T extends Ordered> List<T> getSourcesInOrder(Collection<T> sources) {
		// The sort works on a copy, leaving the given collection unchanged.
		List<T> list = new ArrayList<T>(sources);
		// List.sort is stable and null orders sort last. So orders 2, null, 1, null give the
		// order-1 source, the order-2 source, then the two null-order sources in their input
		// order.
		list.sort(Comparator.comparing(Ordered::getOrder, Comparator.nullsLast(Comparator.naturalOrder())));
		return list;
	}
}
