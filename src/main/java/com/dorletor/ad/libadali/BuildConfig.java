package com.dorletor.ad.libadali;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
