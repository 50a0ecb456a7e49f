package com.pelverio.pipmagazine;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
