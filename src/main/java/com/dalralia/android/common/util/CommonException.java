/*
 * Checked exception that carries only a message, with no cause.
 */
package com.dalralia.android.common.util;

public class CommonException extends Exception
{
	public CommonException(String message)
	{
		super(message);
	}
}
