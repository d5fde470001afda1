package com.evromex.util;

/**
 * Base object providing overridable hooks for data read and data modified
 * events.
 */
public class GvBaseObject {

   /**
    * Invoked after data has been read.  No-op by default.
    */
   public void dataRead() {}

   /**
    * Invoked after data has been modified.  No-op by default.
    */
   public void dataModified() {}
}
