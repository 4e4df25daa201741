/*
 * Pairs a value being parsed with the struct member name, if any, that it will be stored under in
 * its parent.
 */
package com.dalralia.android.common.xmlrpc;

class XmlRpcMember {
    private String name;
    private CmsValue value;

    public XmlRpcMember() {
    }

    public String getName() {
	return name;
    }

    public void setName(String name) {
	this.name = name;
    }

    public CmsValue getValue() {
	return value;
    }

    public void setValue(CmsValue value) {
	this.value = value;
    }
}
