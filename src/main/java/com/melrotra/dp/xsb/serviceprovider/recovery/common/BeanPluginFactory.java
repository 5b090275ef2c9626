package com.melrotra.dp.xsb.serviceprovider.recovery.common;

/**
 * Gives the beans that plug-ins of a recovery add (the snapshotters of an application around a
 * temporary snapshot); without one, a recovery takes the beans of its own context.
 */
public interface BeanPluginFactory {

	/** The bean of that name and type, of the plug-in named (any when null). */
	Object getBean(String plugin, String name, Class<?> type);
}
