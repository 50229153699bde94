/*
 * Starts the program: it creates one TelnetClient, hands it to the main Window, and shows that
 * window on the Swing event thread.
 */
package pto.autoconnect;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public class AutoConnect {
    private static Window frame = null;
    /**
     * Public and static, so this one connection object is the one the Window receives and drives.
     */
    public static TelnetClient conn = null;

    public static void main(String[] args) {
        System.out.println("jo");
        conn = new TelnetClient();

        frame = new Window( conn );
        JFrame.setDefaultLookAndFeelDecorated(false);
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        // The frame is built on the main thread but shown later on the event thread; pack then
        // replaces the 400x120 size set in the Window constructor with the layout's preferred
        // size.
        SwingUtilities.invokeLater( new Runnable()
        {
            public void run()
            {
                frame.setVisible(true);
                frame.pack();
            }
        } );
    }
}
