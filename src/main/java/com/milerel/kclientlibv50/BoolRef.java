package com.milerel.kclientlibv50;

/**
 * Mutable boolean box that a call can write a result into.
 */
public class BoolRef {
  /**
   * The caller reads this after the call it was passed to returns.
   */
  boolean value;

  public BoolRef(boolean value) {
    this.value = value;
  }
}
