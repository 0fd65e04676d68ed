/*
 * Mutable int box in which the dialog click listeners store the answer.
 */
package com.milerel.kclientlibv50;

public class IntHolder {
  int value;

  public IntHolder(int value) {
    this.value = value;
  }
}
