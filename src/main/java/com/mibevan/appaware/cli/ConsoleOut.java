/*
 * Writes each call as one line to standard output or standard error, joining the arguments with no
 * separator. Numbers go through the default locale's number format, so 1234567 prints as 1,234,567
 * in an English locale.
 */
package com.mibevan.appaware.cli;

import java.text.NumberFormat;

public class ConsoleOut implements CliOutput {

  NumberFormat numFormatter = NumberFormat.getNumberInstance();

  public void err(Object... args) {
    for (Object o : args) {
      String s = getString(o);
      System.err.print(s);
    }
    System.err.println("");
  }

  public void out(Object... args) {
    for (Object o : args) {
      String s = getString(o);
      System.out.print(s);
    }
    System.out.println("");
  }

  private String getString(Object x) {
    String ret;
    if (x instanceof Number) {
      ret = numFormatter.format(x);
    } else {
      ret = x.toString();
    }
    return ret;
  }
}
