package com.obbetra.pdfa.conversion;

/** 
 Valid value list for converter event category. 
 */
public enum  EventCategory {
    /**  Visual differences due to image or text formatting  */
    VISUAL_DIFFERENCES(0x0001),
    
    /**  Corruption in the input PDF has been repaired  */
    REPAIRED_CORRUPTION(0x0002),
    
    /**  Managed colors, e.g. a unmanaged alternate color space  */
    MANAGED_COLORS(0x0004),
    
    /**  Change of a colorant value, e.g. changing separation to process color  */
    CHANGED_COLORANT(0x0008),
    
    /**  Removed content that has external references to other PDF fragments  */
    REMOVED_EXTERNAL_CONTENT(0x0010),
    
    /** 
    Converted font. 
    */
    CONVERTED_FONT(0x0020),
    
    /** 
    Substituted font. 
    */
    SUBSTITUTED_FONT(0x0040),
    
    /** 
    Removed transparency. 
    */
    REMOVED_TRANSPARENCY(0x0080),
    
    /**  Removed annotation dictionary entry  */
    REMOVED_ANNOTATION(0x0100),
    
    /**  Removed multimedia feature  */
    REMOVED_MULTIMEDIA(0x0200),
    
    /**  Removed actions from OpenAction or annotations  */
    REMOVED_ACTION(0x0400),
    
    /**  Removed document metadata  */
    REMOVED_METADATA(0x0800),
    
    /**  Removed structure tree  */
    REMOVED_STRUCTURE(0x1000),
    
    /**  Layers are flattened  */
    REMOVED_OPTIONAL_CONTENT(0x2000),
    
    /**  Converted embedded file  */
    CONVERTED_EMBEDDED_FILE(0x4000),
    
    /**  Removed embedded file  */
    REMOVED_EMBEDDED_FILE(0x8000),
    
    /**  Removed signature  */
    REMOVED_SIGNATURE(0x10000),
    
/**
 * Each value is a distinct single bit, so categories can be combined as flags in a mask. For
 * example, 0x0020 | 0x0040 means a font was both converted and substituted.
 */
;

    private int value;

    private EventCategory(int value) {
        this.value = value;
    }

    public static EventCategory fromValue(int value) {
        // This maps single values only. Combined masks such as 0x0003 match no case and throw.
        switch (value) {
            case 0x0001 : return EventCategory.VISUAL_DIFFERENCES;
            case 0x0002 : return EventCategory.REPAIRED_CORRUPTION;
            case 0x0004 : return EventCategory.MANAGED_COLORS;
            case 0x0008 : return EventCategory.CHANGED_COLORANT;
            case 0x0010 : return EventCategory.REMOVED_EXTERNAL_CONTENT;
            case 0x0020 : return EventCategory.CONVERTED_FONT;
            case 0x0040 : return EventCategory.SUBSTITUTED_FONT;
            case 0x0080 : return EventCategory.REMOVED_TRANSPARENCY;
            case 0x0100 : return EventCategory.REMOVED_ANNOTATION;
            case 0x0200 : return EventCategory.REMOVED_MULTIMEDIA;
            case 0x0400 : return EventCategory.REMOVED_ACTION;
            case 0x0800 : return EventCategory.REMOVED_METADATA;
            case 0x1000 : return EventCategory.REMOVED_STRUCTURE;
            case 0x2000 : return EventCategory.REMOVED_OPTIONAL_CONTENT;
            case 0x4000 : return EventCategory.CONVERTED_EMBEDDED_FILE;
            case 0x8000 : return EventCategory.REMOVED_EMBEDDED_FILE;
            case 0x10000 : return EventCategory.REMOVED_SIGNATURE;
        }
        // Any unknown value fails loudly rather than returning null, so native values and this
        // enum must be kept in step.
        throw new IllegalArgumentException("Unknown value for EventCategory: " + value);
    }

    public int getValue() {
    
        return this.value;
    
    }
}
