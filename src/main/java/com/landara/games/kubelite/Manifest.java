/*
 * Exposes one permission name as a compile-time string constant.
 */
package com.landara.games.kubelite;

public final class Manifest {

  public static final class permission {
    public static final String C2D_MESSAGE = "com.parse.parseunitypushsample.permission.C2D_MESSAGE";
  }

}
