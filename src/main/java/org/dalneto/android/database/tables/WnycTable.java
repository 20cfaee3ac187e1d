/*
 * Contract for a table definition: its name, path and column names.
 */
package org.dalneto.android.database.tables;

public interface WnycTable {

  public String getName();
  
  public String getPath();
  
  public String[] getColumns();
  
}
