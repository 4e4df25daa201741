/*
 * Starts the thread at construction and exposes only whether it has finished; InitActivity reads
 * the thread field directly for the error and the op.
 */
package com.dalralia.android.common.adl.ui.init;

/**
 * Runs the init chain (InitThread) for InitActivity, which polls getValue() until it is done.
 */
class InitTask {
	final InitThread thread;

	InitTask(int op, boolean flush) {
		thread = new InitThread(op, flush);
		thread.start();
	}

	/**
	 * True once the chain has stopped, at a screen to open or at an error.
	 */
	boolean getValue() {
		return thread.isFinished();
	}
}
