package pto.autoconnect;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public class AutoConnect
{
  private static Window frame = null;
  public static TelnetClient conn = null;
  
  public static void main(String[] args)
  {
    conn = new TelnetClient();
    // Window and client are built on the main thread; only showing the frame is deferred to the
    // Swing event thread.
    frame = new Window(conn);
    JFrame.setDefaultLookAndFeelDecorated(false);
    frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    SwingUtilities.invokeLater(new Runnable()
    {
      public void run()
      {
        frame.setVisible(true);
        frame.pack();
      }
    });
  }
}
