/*
 * Contract for XML-built objects that read data-feed attributes, report their separators and
 * collect links.
 */
package com.dalralia.android.common.adl;

import org.xml.sax.Attributes;

public interface DataSource {

    public String getRecordSeparator();

    public String getFieldSeparator();
    
    public void parseData(Attributes attrs);
    
    public void addLink(Link link);
}
