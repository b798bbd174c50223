package com.example.jiegehelper;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
