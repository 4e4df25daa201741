package com.dalralia.android.common.xmlrpc;

import java.util.Map;

/**
 * Exception thrown by RpcClient when an XML-RPC fault occurs when invoking a
 * remote XML-RPC procedure. For more information on preforming an XML-RPC
 * invocation, please see the RpcClient class.
 * 
 * @see RpcClient
 */
public class XmlRpcFaultException extends Exception {
    private int faultCode;
    private String faultString;

    /**
     * Constructs a XmlRpcFaultException from a map containing the two fields of
     * an XML-RPC fault exception that are associated with
     * "faultCode" and "faultString".
     * 
     * @param faultData
     *            a map containing fields faultCode and faultString, which
     *            represent details about the XML-RPC fault exception that has
     *            occured.
     */
    public XmlRpcFaultException(Map faultData) {
	// super must run first, so the message reads the map before the fields are set. Both keys must
	// map to CmsValue objects, or a NullPointerException is thrown.
	super(buildMessage(faultData));
	// getInt also accepts a string holding digits, so a fault code of "42" gives 42.
	faultCode = ((CmsValue) faultData.get("faultCode")).getInt();
	faultString = ((CmsValue) faultData.get("faultString")).getString();
    }

    /**
     * Creates a textual message describing a fault using the fault code and
     * fault string that are extracted from a fault map.
     * 
     * @param faultData
     *            a map containing fields faultCode and faultString, which
     *            represent details about the XML-RPC fault exception that has
     *            occured.
     */
    private static String buildMessage(Map faultData) {
	int faultCode = ((CmsValue) faultData.get("faultCode")).getInt();
	String faultString = ((CmsValue) faultData.get("faultString"))
		.getString();
	return faultCode + ": " + faultString;
    }
}
