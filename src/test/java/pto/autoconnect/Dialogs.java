package pto.autoconnect;

import java.awt.AWTEvent;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.ComponentEvent;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.Timer;

/**
 * Closes each option dialog as it opens, keeping its message and answering it with answer.
 */
class Dialogs implements AWTEventListener
{
  /**
   * Written on the event dispatch thread, read by tests.
   */
  static final List<String> messages = new CopyOnWriteArrayList<String>();
  static volatile int answer = JOptionPane.OK_OPTION;

  static
  {
    // Registered once, on first use of the class; dialogs shown earlier are missed.
    Toolkit.getDefaultToolkit().addAWTEventListener(new Dialogs(), AWTEvent.COMPONENT_EVENT_MASK);
  }

  public void eventDispatched(AWTEvent event)
  {
    if (event.getID() == ComponentEvent.COMPONENT_SHOWN && event.getSource() instanceof JDialog)
    {
      // Any JDialog shown must hold a JOptionPane first, or this cast throws.
      final JOptionPane pane = (JOptionPane) ((JDialog) event.getSource()).getContentPane().getComponent(0);
      messages.add(String.valueOf(pane.getMessage()));
      // Answered a moment later: after the pane resets its value for the shown dialog, and once the
      // thread that showed it waits for it to close.
      Timer timer = new Timer(300, e -> pane.setValue(answer));
      timer.setRepeats(false);
      timer.start();
    }
  }
}
