/*
 * Runs a console loop that builds the shared script engine with console output and evaluates each
 * line read from standard input as a separate script. Bindings persist in the one engine, so names
 * defined on one line stay visible on later lines. Input ends at end of stream or at a line
 * exactly equal to exit.
 */
package com.mibevan.appaware.cli;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.script.ScriptEngine;

public class CliMain {

  /**
   * @param args the command line arguments
   */
  public static void main(String[] args) {
    try {
      CliHelper.init(new ConsoleOut(), Logger.getAnonymousLogger());
      CliHelper helper = CliHelper.getInstance();
      ScriptEngine engine = helper.getEngine();

      BufferedReader in =
        new BufferedReader(new InputStreamReader(System.in));
      System.out.println("Ready");
      String line = in.readLine();
      while (line != null && !"exit".equals(line)) {
        try {
          engine.eval(line);
        } catch (Throwable t) {
          // A failing line prints only its message, and the loop goes on to the next line.
          System.err.println(t.getMessage());
        }
        line = in.readLine();
      }
    } catch (Exception ex) {
      // Reached when setup fails or reading standard input throws, which ends the loop.
      Logger.getLogger(CliMain.class.getName()).log(Level.SEVERE, "Initi Error", ex);
    }
  }

}
