/*
 * Feeds a script to CliMain.main through a replaced standard input and captures standard output
 * and error in byte buffers, then checks the captured text. The script logs in to the simulated
 * array, creates volumes singly and in bulk, lists them, and repeats one creation to get an error
 * on standard error. It then ends with exit and a line after it that must never run, so reading
 * stops at exit.
 */
package com.mibevan.appaware.cli;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

import simarray.SimArrays;

/**
 * CliMain reading script lines from standard input against a simulated array.
 */
public class CliMainTest {

    @Test
    public void scriptLinesReachTheArray() throws Exception {
        // simarray.dir sends the simulated arrays to a fresh temporary directory, and it is set
        // before SimArrays.read opens the array at this address.
        System.setProperty("simarray.dir", Files.createTempDirectory("cli").toString());
        // The ref of the array's first volume group becomes the pool argument of every creation
        // line in the script.
        String pool = SimArrays.read("127.0.0.20", a -> a.groups.get(0).ref);
        String script = String.join("\n",
                "mgr.login(\"127.0.0.20\", \"127.0.0.20\")",
                "mgr.printPools()",
                "mgr.makeVolume(\"" + pool + "\", \"cli1\", \"5\")",
                "mgr.bulkMakeVolumes(2, \"" + pool + "\", \"bulk\", \"1\")",
                "mgr.printVolumes()",
                "mgr.makeVolume(\"" + pool + "\", \"cli1\", \"5\")",
                "print('still reading')",
                "exit",
                "print('after exit')", "");
        // The original streams are kept so the finally block can restore them even when main
        // throws; otherwise later tests in the same JVM would write into these buffers.
        InputStream in = System.in;
        PrintStream out = System.out, err = System.err;
        ByteArrayOutputStream o = new ByteArrayOutputStream(), e = new ByteArrayOutputStream();
        try {
            System.setIn(new ByteArrayInputStream(script.getBytes(StandardCharsets.UTF_8)));
            // Autoflush is on, so each println reaches the buffer before main returns.
            System.setOut(new PrintStream(o, true));
            System.setErr(new PrintStream(e, true));
            CliMain.main(new String[0]);
        } finally {
            System.setIn(in);
            System.setOut(out);
            System.setErr(err);
        }
        String stdout = o.toString(), stderr = e.toString();
        assertTrue(stdout, stdout.startsWith("Ready"));
        assertTrue(stdout, stdout.contains("Logged in"));
        assertTrue(stdout, stdout.contains(pool + ",vg1,"));
        assertTrue(stdout, stdout.contains("Volume Created cli1"));
        assertTrue(stdout, stdout.contains("Done with bulk"));
        assertTrue(stdout, stdout.contains("bulk_1 60000E50" + SimArrays.tag("127.0.0.20") + "0000000000000006"));
        // The second makeVolume reuses the name cli1, so its error goes to standard error, and the
        // next assertions show that reading goes on afterwards.
        assertTrue(stderr, stderr.contains("duplicate"));
        assertTrue(stdout, stdout.contains("still reading"));
        assertFalse(stdout, stdout.contains("after exit"));
    }
}
