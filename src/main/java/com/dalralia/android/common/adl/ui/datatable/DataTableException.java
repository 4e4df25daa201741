/*
 * Carries a string code and a reason for a failed DataTable operation, built from a code and
 * reason pair, a server JSON error body, or a wrapped cause.
 */
package com.dalralia.android.common.adl.ui.datatable;

import java.io.IOException;

import org.json.JSONObject;

/**
 * Exception thrown when an error occurs during processing of a DataTable operation.
 */
public class DataTableException extends Exception
{
  private String code;
  private String reason;
  
  public DataTableException(String code, String reason)
  {
    super(code + ": " + reason);
    this.code = code;
    this.reason = reason;
  }
  
  public DataTableException(JSONObject json)
  {
    // A missing "code" becomes "UnknownError" and a missing "reason" an empty string, e.g.
    // {"code":"SessionTimedOut"} gives the message "SessionTimedOut: ".
    super(json.optString("code", "UnknownError") + ": " + json.optString("reason", ""));
    this.code = json.optString("code", "UnknownError");
    this.reason = json.optString("reason", "");
  }

  public DataTableException(Throwable cause)
  {
    super(cause);
    this.reason = cause.getMessage();
    // IO failures get IOError and every other cause InternalError, so callers can branch on
    // getCode.
    if (cause instanceof IOException)
    {
      this.code = "IOError";
    }
    else
    {
      this.code = "InternalError";
    }
  }

  public String getCode()
  {
    return code;
  }
  
  public String getReason()
  {
    return reason;
  }
}
