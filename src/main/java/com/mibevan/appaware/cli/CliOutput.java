/*
 * Sink for script output: out for normal lines, err for errors.
 */
package com.mibevan.appaware.cli;

public interface CliOutput {

  void out(Object... args);

  void err(Object... args);
}
