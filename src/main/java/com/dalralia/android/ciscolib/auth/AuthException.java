/*
 * Checked exception carrying a short error code and a message; the superclass message joins them
 * as "code: message", for example "ERROR_02: Authentication failed".
 */
package com.dalralia.android.ciscolib.auth;

public class AuthException extends Exception
{
	private String errorCode;
	private String errorMessage;
	
	public AuthException(String errCode, String errMsg)	
	{
		super(errCode + ": " + errMsg);
		this.errorCode = errCode;
		this.errorMessage = errMsg;
	}

	public AuthException(String errCode, String errMsg, Throwable cause)	
	{
		super(errCode + ": " + errMsg, cause);
		this.errorCode = errCode;
		this.errorMessage = errMsg;
	}
	
	public String getErrorMessage()
	{
		return errorMessage;
	}
}
