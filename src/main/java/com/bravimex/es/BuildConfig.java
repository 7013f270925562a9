package com.bravimex.es;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
