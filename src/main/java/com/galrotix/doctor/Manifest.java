package com.galrotix.doctor;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  /**
   * Permission name for JPush messages, scoped to this application package.
   */
  public static final class permission {
    public static final String JPUSH_MESSAGE = "com.galrotix.doctor.permission.JPUSH_MESSAGE";
  }
}
