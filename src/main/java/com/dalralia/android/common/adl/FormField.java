/*
 * Holds one form input's settings, built from a SAX element's attributes, from five explicit
 * values, or as a copy of another field. The attribute constructor turns string attributes into
 * flags, numbers, a list of choices and an alignment code, and applies defaults for anything
 * missing or unparsable. The other two constructors do no such parsing. Afterwards the object is
 * read mostly through getters. Only type, placeholder, maximum length, list items and visibility
 * have setters.
 */
package com.dalralia.android.common.adl;

import org.xml.sax.Attributes;

public class FormField {

    private String name;
    private String label;
    private String type;
    private String value;
    private boolean required;
    private boolean readonly;
    private String hidden;
    private String disabled;
    private String placeholder;
    private String help;
    private String min;
    private String max;
    private String step;
    private String format;
    private String prefix;
    private String suffix;
    private boolean onSameLine;
    private int maxLength;
    private int size;
    private int rows;
    
    /**
     * Name of an external list, set only when the listitems attribute starts with "@"; listItems
     * is then an empty array.
     */
    private String listSource;
    private String[] listItems;

    /**
     * The attribute and five-argument constructors set this to true and the copy constructor takes
     * it from the other field; isVisible still hides display-only types whatever this flag says.
     */
    private boolean visible;
    // 1 = left, 2 = center, 3 = right
    private int align;
    
    /**
     * Reads every setting from a SAX element's attributes by exact, lowercase attribute name;
     * attributes left out become null strings or the defaults set below.
     */
    public FormField(Attributes attrs) {
        
        this.name = attrs.getValue("name");
        this.label = attrs.getValue("label");
        this.type = attrs.getValue("type");
        this.value = attrs.getValue("value");
        
        // Only the exact string "1" makes the field required; "true", "yes" or a missing attribute
        // all give false.
        String mandatory = attrs.getValue("required");
        this.required = ( mandatory == null || !mandatory.equals("1")) ? false : true;
        
        String ro = attrs.getValue("readonly");
        this.readonly = (ro != null && ro.equals("1"));
        this.hidden = attrs.getValue("hidden");
        this.disabled = attrs.getValue("disabled");
        
        this.placeholder = attrs.getValue("placeholder");

        this.visible = true;
        
        // The hint attribute is used only as a fallback when placeholder is absent; when both are
        // given, placeholder wins.
        if (this.placeholder == null) {
            this.placeholder = attrs.getValue("hint");
        }
        this.help = attrs.getValue("help");

        this.min = attrs.getValue("min");
        this.max = attrs.getValue("max");
        this.step = attrs.getValue("step");
        
        this.format = attrs.getValue("format");
        this.prefix = attrs.getValue("prefix");
        this.suffix = attrs.getValue("suffix");
        
        String sameLine = attrs.getValue("onsameline");
        this.onSameLine = (sameLine != null && sameLine.equals("1"));

        // Integer.MAX_VALUE is the default and stays when maxlength is absent, empty or not a
        // number, e.g. "ten", because the parse error is swallowed.
        this.maxLength = Integer.MAX_VALUE;
        
        String maxLength = attrs.getValue("maxlength");
        if (maxLength != null && !maxLength.equals("")) {
            
            try {
                this.maxLength = Integer.parseInt(maxLength);
            }
            catch (NumberFormatException e) {
                // ignore
            }            
        }
        
        // No default is assigned, so size stays 0 unless the attribute parses as an integer.
        String size = attrs.getValue("size");
        if (size != null && !size.equals("")) {
            
            try {
                this.size = Integer.parseInt(size);
            }
            catch (NumberFormatException e) {
                // ignore
            }            
        }
        
        String rows = attrs.getValue("rows");
        // Rows default to 3 and keep that value when the attribute is missing, empty or
        // unparsable.
        this.rows = 3;
        if (rows != null && !rows.equals("")) {
            
            try {
                this.rows = Integer.parseInt(rows);
            }
            catch (NumberFormatException e) {
                // ignore
            }            
        }        
        
        String listItems = attrs.getValue("listitems");
        if (listItems != null) {
            
            // A value like "@countries" names a list source, stored without the "@", and leaves
            // the inline items empty.
            if (listItems.startsWith("@")) {
                
                this.listSource = listItems.substring(1);
                this.listItems = new String[0];
            }
            else {
                
                // split takes a regular expression, so the pipe is escaped. For example, "Red |
                // Green|Blue" gives three items, trimmed to Red, Green and Blue. Trailing empty
                // entries, as in "a||", are dropped by split.
                this.listItems = listItems.split("\\|");
                
                for (int i = 0; i < this.listItems.length; i++) {
                    
                    this.listItems[i] = this.listItems[i].trim();
                }
            }
        }
        else {
            // An empty array rather than null, so reading its length, as the copy constructor
            // does, works for fields without listitems.
            this.listItems = new String[0];
        }

        String align = attrs.getValue("align");
        // Left (code 1) is the default; a missing or unrecognised value such as "justify" keeps
        // it, and the comparisons ignore case.
        this.align = 1;
        
        if (align != null) {
            
            if (align.equalsIgnoreCase("left")) {
                this.align = 1;
            }
            else if (align.equalsIgnoreCase("center")) {
                this.align = 2;
            }
            else if (align.equalsIgnoreCase("right")) {
                this.align = 3;
            }
        }
    }
    
    /**
     * Builds a field in code. Settings not passed keep Java defaults: listItems is null, rows,
     * maxLength and align are 0, and the remaining strings are null.
     */
    public FormField(String name, String label, String type, String value, boolean required) {
        
        this.name = name;
        this.label = label;
        this.type = type;
        this.value = value;
        this.required = required;
        this.visible = true;
    }

    /**
     * Copies every setting of another field. other.listItems must not be null. That holds for
     * fields from the attribute constructor, but not for five-argument ones unless setListItems
     * was called.
     */
    public FormField(FormField other) {
        this.name = other.name;
        this.label = other.label;
        this.type = other.type;
        this.value = other.value;
        this.required = other.required;
        this.readonly = other.readonly;
        this.hidden = other.hidden;
        this.disabled = other.disabled;
        this.placeholder = other.placeholder;
        this.help = other.help;
        this.min = other.min;
        this.max = other.max;
        this.step = other.step;
        this.format = other.format;
        this.prefix = other.prefix;
        this.suffix = other.suffix;
        this.onSameLine = other.onSameLine;
        this.maxLength = other.maxLength;
        this.size = other.size;
        this.rows = other.rows;
        this.listSource = other.listSource;
        this.visible = other.visible;
        this.align = other.align;
        
        // A new array is filled, so replacing an entry in the copy leaves the original's list
        // unchanged; the strings themselves are shared.
        this.listItems = new String[other.listItems.length];
        
        for (int i = 0; i < this.listItems.length; i++) {
            
            this.listItems[i] = other.listItems[i];
        }
    }

    public String getName() {
        return name;
    }
    
    public String getLabel() {
        return label;
    }
    
    public String getType() {
        return type;
    }
    
    public void setType(String type) {
        this.type = type;
    }
    
    public String getValue() {
        return value;
    }    

    public boolean isRequired() {
        return required;
    }
    
    /**
     * True either through the readonly attribute or when the type itself is "readonly", compared
     * without case.
     */
    public boolean isReadonly() {
        return readonly || (type != null && type.equalsIgnoreCase("readonly"));
    }
    
    public String getHidden() {
        return hidden;
    }

    public String getDisabled() {
        return disabled;
    }

    public String getPlaceholder() {
        return placeholder;
    }

    public void setPlaceholder(String placeholder) {
        this.placeholder = placeholder;
    }

    public String getHelp() {
        return help;
    }
    
    public int getMaxLength() {
        return maxLength;
    }
    
    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public String getMin() {
        return min;
    }

    public String getMax() {
        return max;
    }

    public String getStep() {
        return step;
    }
    
    public int getSize() {
        return size;
    }
    
    public int getRows() {
        return rows;
    }
    
    public String[] getListItems() {
        return listItems;
    }    
    
    public void setListItems(String[] listItems) {
        this.listItems = listItems;
    }
    
    public String getListSource() {
        return listSource;
    }
    
    public String getFormat() {
        return format;
    }
    
    public String getPrefix() {
        return prefix;
    }
    
    public String getSuffix() {
        return suffix;
    }
    
    public boolean isOnSameLine() {
        return onSameLine;
    }
    
    /**
     * Combines the flag with the type: section headers, header1, header2, info, section references
     * and images report false even when the flag is true. type must be non-null here.
     */
    public boolean isVisible() {
        
        return visible && 
                !(type.equalsIgnoreCase("sectionheader") || 
                        type.equalsIgnoreCase("header1") || 
                        type.equalsIgnoreCase("header2") || 
                        type.equalsIgnoreCase("info") ||
                        type.equalsIgnoreCase("sectionref") ||
                        type.equalsIgnoreCase("image"));
    }
    
    public void setVisible(boolean visible) {
        
        this.visible = visible;
    }    
    
    public int getAlign() {
        return align;
    }
}
