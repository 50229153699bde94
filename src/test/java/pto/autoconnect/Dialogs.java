package pto.autoconnect;

import java.awt.AWTEvent;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.WindowEvent;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * Closes each option dialog as it opens, keeping its message and answering it with answer.
 */
class Dialogs implements AWTEventListener
{
  static final List<String> messages = new CopyOnWriteArrayList<String>();
  static volatile int answer = JOptionPane.OK_OPTION;

  static
  {
    Toolkit.getDefaultToolkit().addAWTEventListener(new Dialogs(), AWTEvent.WINDOW_EVENT_MASK);
  }

  public void eventDispatched(AWTEvent event)
  {
    if (event.getID() == WindowEvent.WINDOW_OPENED && event.getSource() instanceof JDialog)
    {
      JOptionPane pane = (JOptionPane) ((JDialog) event.getSource()).getContentPane().getComponent(0);
      messages.add(String.valueOf(pane.getMessage()));
      pane.setValue(answer);
    }
  }
}
