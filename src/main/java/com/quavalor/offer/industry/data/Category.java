package com.quavalor.offer.industry.data;

import java.io.Serializable;

/**
 * Plain serializable record with public fields read and written directly; type holds ITEM or
 * SECTION.
 */
public class Category implements Serializable {
    /** Constant representing an item */
    public static final int ITEM = 0;
    /** Constant representing a section */
    public static final int SECTION = 1;
    private static final long serialVersionUID = 1L;
    public String CodeCategory, CodeID, CodeValue,
            ParentType;
    /** The type of this item, either {@link #SECTION} or {@link #ITEM} */
    public int type;
}
