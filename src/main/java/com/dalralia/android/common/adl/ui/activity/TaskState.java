/*
 * Task and value retained across configuration changes; the fields are volatile, so writes are
 * visible to every thread.
 */
package com.dalralia.android.common.adl.ui.activity;

class TaskState {
	public volatile AdlTask task;
	public volatile Object value;
}
