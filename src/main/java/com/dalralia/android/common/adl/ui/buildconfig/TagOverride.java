/*
 * Pairs a synchronizing spec container with its comma-separated item ids.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import com.dalralia.android.common.config.Container;

/** Private helper class */
class TagOverride {
	public Container container;
	public String value;
}
