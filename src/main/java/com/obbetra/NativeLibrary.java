package com.obbetra;

/**
 * Base class of the classes of the older native validator library (PdfValidatorAPI). It adds no
 * members of its own; the subclass loads its library and declares its natives.
 */
public abstract class NativeLibrary {

   /**
    * Protected and empty: only subclasses construct it, and it holds no state.
    */
   protected NativeLibrary() {
   }
}
