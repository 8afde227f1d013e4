package com.obbetra.pdf2image;

/**
* Specifies the options for annotations in the PDF file.<br>
* <br>
* &#x31;<br>
* AnnotationOptions.SHOW_ANNOTATIONS<br>
* Draw the "normal" annotations into the image.<br>
* <br>
* &#x32;<br>
* AnnotationOptions.SHOW_ANNOTATIONS_AND_POPUPS<br>
* Draw the "normal" annotations and popups into the image.<br>
* <br>
* <br>
*/
public enum AnnotationOptions {
    /** Draw the "normal" annotations into the image. */
    SHOW_ANNOTATIONS(1),
    /** Draw the "normal" annotations and popups into the image. */
    SHOW_ANNOTATIONS_AND_POPUPS(2);

    /**
     * Integer code exchanged with native code; fromValue must map each code back to the same
     * constant.
     */
    private int value;

    AnnotationOptions(int value) {
        this.value = value;
    }

    /**
     * Returns the AnnotationOptions from the specified integer value.
     *
     * @param value  the integer value to be converted
     *
     * @return  the AnnotationOptions that was created from the value
     */
    public static AnnotationOptions fromValue(int value) {
        switch (value) {
            case 1: return SHOW_ANNOTATIONS;
            case 2: return SHOW_ANNOTATIONS_AND_POPUPS;
            // Only 1 and 2 are accepted, so a new constant also needs its own case here or its
            // code will throw.
            default: throw new IllegalArgumentException("Unknown value for AnnotationOptions: " + value);
        }
    }

    /**
     * Returns the value of the object. 
     *
     * @return  the value of the object
     */
    public int getValue() {
        return value;
    }
}
