package com.garlaren.appsdrop;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
