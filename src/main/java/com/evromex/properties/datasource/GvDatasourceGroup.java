package com.evromex.properties.datasource;

import java.util.Hashtable;
import java.util.Map;

/**
 * Lightweight POJO that serves as a basic datasource storage facility.
 * Manages "changed" state within the datasource group.
 */
public class GvDatasourceGroup {
   protected Object[] datasources;
   /**
    * Holds only datasources marked changed; a missing entry means unchanged. It is null until
    * first use.
    */
   protected Map changed;


   public GvDatasourceGroup() {
      super();
   }

   public GvDatasourceGroup(Object[] datasources) {
      super();
      this.datasources = datasources;
   }

   /**
    * Clears state of all datasources.
    */
   public void clearChanged() {
      // Dropping the map clears every mark at once. getChanged recreates it on demand.
      changed = null;
   }

   public Object getDatasource(int index) {
      return(datasources[index]);
   }

   protected Map getChanged() {
      if (changed == null) {
         changed = new Hashtable();
      }
      return(changed);
   }


   public boolean getChanged(Object datasource) {
      // Hashtable rejects a null key, so a null datasource throws NullPointerException here and in
      // setChanged.
      return(getChanged().get(datasource) != null);
   }

   public void setChanged(Object datasource, boolean bChanged) {

      if (bChanged) {
         getChanged().put(datasource, Boolean.TRUE);
      } else {
         getChanged().remove(datasource);
      }

   }

   public int size() {
      return(datasources.length);
   }

}
