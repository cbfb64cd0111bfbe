/*
 * Offers the same script engine in a Swing window: the script is typed into the upper text area,
 * and results are appended as HTML to the lower pane. The constructor registers the inner TextIO
 * as the engine's output, so ArrayManager messages land in the pane; because the helper is built
 * only once, this holds only if no earlier init ran in the process. The Run action evaluates the
 * selection, or the whole input when nothing is selected, and writes script errors in red.
 */
package com.mibevan.appaware.cli;

import java.awt.BorderLayout;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.lang.reflect.InvocationTargetException;
import java.text.NumberFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.script.ScriptException;
import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

public class GuiCli extends JFrame {

    JTextArea inputField = new JTextArea();
    /**
     * Read-only HTML pane that TextIO rebuilds in full on every write.
     */
    JEditorPane outputField = new JEditorPane("text/html", "");
    JButton runButton = new JButton(new RunAction());
    final TextIO ioHandler = new TextIO();

    public GuiCli() throws HeadlessException {
        super("San Model CLI");
        setDefaultCloseOperation(EXIT_ON_CLOSE);
        outputField.setEditable(false);

        int height = 600;
        setSize(800, height);
        getContentPane().setLayout(new BorderLayout());
        JToolBar toolBar = new JToolBar();
        toolBar.add(new RunAction());
        toolBar.add(new ClearInputAction());
        toolBar.add(new ClearOutputAction());
        getContentPane().add(toolBar, BorderLayout.PAGE_START);

        JSplitPane splitter = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
        splitter.setTopComponent(new JScrollPane(inputField));
        splitter.setBottomComponent(new JScrollPane(outputField));
        // Splits the 600-pixel height evenly, so the divider starts at 300.
        splitter.setDividerLocation(height / 2);
        getContentPane().add(splitter, BorderLayout.CENTER);
        try {
            // On failure the app shows the message, logs it and exits with status -1, since no
            // engine is available.
            CliHelper.init(ioHandler, Logger.getAnonymousLogger());
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(this, ex.getMessage(), "Starting App", JOptionPane.ERROR_MESSAGE);
            Logger.getLogger(GuiCli.class.getName()).log(Level.SEVERE, null, ex);
            System.exit(-1);
        }
    }

    class RunAction extends AbstractAction {

        public RunAction() {
            super("Run");
        }

        public void actionPerformed(ActionEvent e) {
            try {
                // getSelectedText returns null when nothing is selected; an empty selection is
                // treated the same way.
                String s = inputField.getSelectedText();
                if (s == null || s.length() == 0) {
                    s = inputField.getText();
                }

                // Runs on the event dispatch thread, so output written by the script updates the
                // pane directly.
                CliHelper.getInstance().getEngine().eval(s);
            } catch (ScriptException ex) {
                // Line and column refer to the evaluated text, so they count from the selection
                // start when only a selection was run.
                ioHandler.err("Line: ", ex.getLineNumber(), " Column: ", ex.getColumnNumber(), " ", ex.getMessage());
            } catch (RuntimeException ex) {
                // The engine passes exceptions of the called Java methods through unwrapped.
                ioHandler.err(ex.getMessage());
            }
        }
    }

    class ClearOutputAction extends AbstractAction {

        public ClearOutputAction() {
            super("Clear Output");
        }

        public void actionPerformed(ActionEvent e) {
            outputField.setText("");
        }
    }

    class ClearInputAction extends AbstractAction {

        public ClearInputAction() {
            super("Clear Input");
        }

        public void actionPerformed(ActionEvent e) {
            inputField.setText("");
        }
    }

    /**
     * Appends output by rewriting the whole HTML document. The current text is cut just before the
     * closing body tag, then the new content and the closing tags are added. This relies on the
     * pane's text containing that tag, which the HTML editor kit writes when it serialises the
     * document.
     */
    class TextIO implements CliOutput {

        NumberFormat numFormatter = NumberFormat.getNumberInstance();

        public void err(Object... args) {
            String s = outputField.getText();
            int index = s.indexOf("</body>");
            s = s.substring(0, index);

            final StringBuilder buf = new StringBuilder(s);
            // Error text is wrapped in a red font element.
            buf.append("<font color=red>");
            for (Object o : args) {
                String x = getString(o);
                buf.append(x);
            }
            buf.append("</font> </body></html>");

            Runnable run = new Runnable() {
                public void run() {
                    outputField.setText(buf.toString());
                }
            };
            // Swing components are updated on the event dispatch thread. A call already on it
            // updates in place; any other call waits in invokeAndWait until the pane has changed,
            // so output keeps the order of the calls.
            if (SwingUtilities.isEventDispatchThread()) {
                run.run();
            } else {
                try {
                    SwingUtilities.invokeAndWait(run);
                } catch (Exception ex) {
                }
            }
        }

        public void out(Object... args) {
            String s = outputField.getText();
            int index = s.indexOf("</body>");
            s = s.substring(0, index);

            // No separator or line break is added between calls.
            final StringBuilder buf = new StringBuilder(s);
            for (Object o : args) {
                String x = getString(o);
                buf.append(x);
            }
            buf.append("</body></html>");

            Runnable run = new Runnable() {
                public void run() {
                    outputField.setText(buf.toString());
                }
            };
            // Same thread handling as in err.
            if (SwingUtilities.isEventDispatchThread()) {
                run.run();
            } else {
                try {
                    SwingUtilities.invokeAndWait(run);
                } catch (Exception ex) {
                }
            }
        }

        /**
         * Same formatting as ConsoleOut: numbers through the locale number format, everything else
         * through toString.
         */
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

    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) {

        Runnable run = new Runnable() {
            public void run() {
                GuiCli app = new GuiCli();
                app.setSize(800, 600);
                app.setVisible(true);
            }
        };

        try {
            // The frame is built and shown on the event dispatch thread, and main blocks until
            // that finishes. The two logged cases are an interrupted wait and an exception thrown
            // by the constructor.
            javax.swing.SwingUtilities.invokeAndWait(run);
        } catch (InterruptedException ex) {
            Logger.getLogger(GuiCli.class.getName()).log(Level.SEVERE, null, ex);
        } catch (InvocationTargetException ex) {
            Logger.getLogger(GuiCli.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
}
