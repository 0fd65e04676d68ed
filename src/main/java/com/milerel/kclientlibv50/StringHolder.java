package com.milerel.kclientlibv50;

/**
 * Mutable String box that a call can write a result into.
 */
public class StringHolder {
  /**
   * May hold null; the constructor stores whatever it is given.
   */
  String value;

  public StringHolder(String value) {
    this.value = value;
  }
}
