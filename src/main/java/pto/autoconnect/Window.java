/*
 * Swing window that drives a TelnetClient through a connect, install-check and configure cycle.
 * Pressing Connect starts a background thread that calls conn.connect with the sanitized IP. On
 * success connectionCallback asks conn.checkInstall and, if installed, loads the device settings
 * into the fields and enables the setting controls. Each Set button strips unwanted characters
 * from its field and sends the value through conn.setConfig. The Install button installs or
 * uninstalls and then rechecks. The connecting, timeout and scriptInstalled fields plus
 * conn.isConnected decide what each button press means.
 */
package pto.autoconnect;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class Window extends JFrame implements ActionListener
{
  private static final long serialVersionUID = 1L;
  private String ip="192.168.1.1";
    

    public JLabel IPconn = new JLabel("Connect IP");
    public JTextField IPtfconn = new JTextField(ip);

    
    public JLabel jlbConnected = new JLabel("Connection status : DOWN");
    
    public JTextField jtfESSID = new JTextField();
    public JTextField jtfIP = new JTextField();
    public JTextField jtfNetMask = new JTextField();
    public JTextField jtfGateway = new JTextField();
    String[] modes = { "Ad-Hoc", "Infrastructure", "Master" };
    public JComboBox jcbMode = new JComboBox(modes);

    
    public JButton jbInstall = new JButton("Install");
    public JButton jbEssid = new JButton("Set ESSID");
    public JButton jbIp = new JButton("Set Ip");
    public JButton jbNetmask = new JButton("Set NetMask");
    public JButton jbGateway = new JButton("Set Gateway");
    public JButton jbMode = new JButton("Set Mode");
    public JButton jbConnect = new JButton("Connect");
    public JButton jbLaunched = new JButton("Launched Script");
    
    public JLabel logo = new JLabel("");
   
    private TelnetClient conn;
    
    /**
     * Runs the blocking conn.connect off the event thread so the window stays responsive and the
     * Connect button can act as Cancel meanwhile.
     */
    private class TimeoutConnect extends Thread  {
       String ip;   
       
       public TimeoutConnect(String ip) {
           this.ip = ip;
       }
            
       public void run() {
           System.out.println("connecting to: " + ip);
           // On failure the button and status label go back to their idle text and connecting is
           // cleared, so the next press starts a new attempt instead of cancelling.
           boolean result = conn.connect(this.ip);
           if(result) connectionCallback();
           else {
              // Obnov původní nastavení tlačítka
              connecting = false;
              jbConnect.setText("Connect");
              jlbConnected.setText("Connection status : DOWN");
           }
       }
           
       /**
        * Called from actionPerformed when Connect is pressed again while this attempt is still
        * running.
        */
       public void cancel() {
           conn.disconnect();
       }
            
    }

    /**
     * Holds the attempt in progress; it is set when an attempt starts and cleared on cancel.
     */
    private TimeoutConnect timeout = null;
    /**
     * While not connected, this flag decides whether a Connect press starts an attempt (false) or
     * cancels the running one (true).
     */
    private boolean connecting = false;
   
    /**
     * Refreshed from conn.checkInstall after each connect and after each install or uninstall; it
     * picks the Install button label and whether the settings can be edited.
     */
    private boolean scriptInstalled = false;

    
    public Window(TelnetClient telnetClient)
    {
        this.conn = telnetClient;
        addComponents(this.getContentPane());
        setTitle("AR AutoConnect v1.0");
        setSize(400, 120);
        setLocationRelativeTo(null);
        setResizable(false);
    }
        
    public void addComponents(Container contentPane)
    {
        ImageIcon image = null;

        // The relative path is resolved against the working directory. Without the file, the
        // content pane keeps its default layout and only the button panel is shown.
        File f = new File( "../data/logo.png" );
        
        if ( f.exists() )
            image = new ImageIcon("../data/logo.png");
        
        if( image != null )
        {
            logo.setText(null);
            logo.setIcon(image);
            logo.setMinimumSize(new Dimension(image.getIconWidth(), image.getIconHeight()));
            logo.setSize(logo.getMinimumSize());
            logo.setMaximumSize(logo.getMinimumSize());
            logo.setAlignmentY(TOP_ALIGNMENT);
            // GridLayout ignores the BorderLayout constraints passed below, so the logo and the
            // button panel fill two equal rows.
            contentPane.setLayout(new GridLayout(2,1));
            contentPane.add( logo, BorderLayout.PAGE_START );
        }
        
        
        // Eight rows of two cells: IP entry, connect and status, five setting rows, and install
        // beside launch in the last row.
        final int rows=8;
        
        // GridLayout fills cells row by row, left to right, so the order of the add calls below
        // sets each control's position.
        JPanel buttonPanel = new JPanel(new GridLayout(rows,2));
        
        IPconn.setHorizontalAlignment(JLabel.CENTER);
        
        buttonPanel.add(IPconn);
        buttonPanel.add(IPtfconn);
        buttonPanel.add(jbConnect);
        buttonPanel.add(jlbConnected);
        jbConnect.addActionListener(this);
        
        buttonPanel.add(jbEssid);
        buttonPanel.add(jtfESSID);
        jbEssid.addActionListener(this);
        
        buttonPanel.add(jbIp);
        buttonPanel.add(jtfIP);
        jbIp.addActionListener(this);
        
        buttonPanel.add(jbNetmask);
        buttonPanel.add(jtfNetMask);
        jbNetmask.addActionListener(this);
        
        buttonPanel.add(jbGateway);
        buttonPanel.add(jtfGateway);
        jbGateway.addActionListener(this);
        
        buttonPanel.add(jbMode);
        buttonPanel.add(jcbMode);
        jbMode.addActionListener(this);
        
        buttonPanel.add(jbInstall);
        jbInstall.addActionListener(this);
        buttonPanel.add(jbLaunched);
        jbLaunched.addActionListener(this);
        
        // Settings, Install and Launched stay disabled until a connection confirms the script is
        // installed.
        setEnabledPanel(false);
        
        buttonPanel.setAlignmentY(TOP_ALIGNMENT);
        
        contentPane.add(buttonPanel,BorderLayout.PAGE_END);
    }
        
    public void actionPerformed(ActionEvent e)
    {
        Object source = e.getSource();
        

        
        // The button has three meanings: disconnect when connected, cancel while an attempt runs,
        // otherwise start an attempt.
        if(source == jbConnect) {
            if( ! conn.isConnected ) {
               if(connecting) {
                  timeout.cancel();
                  timeout = null;
                  jbConnect.setText("Connect");
                  jlbConnected.setText("Connection status : DOWN");
                  connecting = false;
               } else {
                  ip = IPtfconn.getText().trim().replaceAll("[^0-9_.]", "");
                  timeout = new TimeoutConnect(ip);
                  jlbConnected.setText("Connecting ...");
                  jbConnect.setText("Cancel");
                  connecting = true;
                  // Started last, so a connect that fails at once is not overwritten by this state.
                  timeout.start();
               }
            } else {
                conn.disconnect();
                jlbConnected.setText("Connection status : DOWN");
                jbConnect.setText("Connect");
                // This also disables Install and Launched, which returns the window to its
                // start-up state.
                setEnabledPanel(false);
            }

        } else if(source == jbEssid) {
            // Only letters, digits and underscores are sent, e.g. "my net-1" is sent as "mynet1".
            // The field is then rewritten with that text whether or not the call succeeded.
            if( ! conn.setConfig("essid", jtfESSID.getText().trim().replaceAll("[^A-Za-z0-9_]", "")) ) {
                JOptionPane.showMessageDialog(null,"Error failed to set essid.","Error",JOptionPane.ERROR_MESSAGE);
            }
            jtfESSID.setText(jtfESSID.getText().trim().replaceAll("[^A-Za-z0-9_]", ""));
        } else if(source == jbGateway) {
            if( ! conn.setConfig("gateway", jtfGateway.getText().trim().replaceAll("[^0-9_.]", "")) ) {
                JOptionPane.showMessageDialog(null,"Error failed to set gateway.","Error",JOptionPane.ERROR_MESSAGE);
            }
            jtfGateway.setText(jtfGateway.getText().trim().replaceAll("[^0-9_.]", ""));
        } else if(source == jbMode) {
           // The mode is sent exactly as the combo shows it; while the panel is enabled the combo
           // is editable, so the text may be typed rather than one of the three listed modes.
           if( ! conn.setConfig("mode", jcbMode.getSelectedItem().toString()) ) {
                JOptionPane.showMessageDialog(null,"Error failed to set mode.","Error",JOptionPane.ERROR_MESSAGE);
            }
        } else if(source == jbNetmask) {
          if( ! conn.setConfig("netmask", jtfNetMask.getText().trim().replaceAll("[^0-9_.]", "")) ) {
                JOptionPane.showMessageDialog(null,"Error failed to set netmask.","Error",JOptionPane.ERROR_MESSAGE);
            }
            jtfNetMask.setText(jtfNetMask.getText().trim().replaceAll("[^0-9_.]", ""));
        } else if(source == jbIp) {
            // The value sent keeps only digits and dots.
            if( ! conn.setConfig("ip", jtfIP.getText().trim().replaceAll("[^0-9.]", "")) ) {
                JOptionPane.showMessageDialog(null,"Error failed to set ip address.","Error",JOptionPane.ERROR_MESSAGE);
            }

            jtfIP.setText(jtfIP.getText().trim().replaceAll("[^0-9_.]", ""));
        } else if(source == jbLaunched) {
            conn.runAutoConnect();
            
        }else if(source == jbInstall) {
            // Uninstall runs without confirmation. Install runs only after OK on the disclaimer;
            // cancelling still falls through to the recheck below.
            if(scriptInstalled) {
                jbInstall.setText("Uninstalling ...");
                conn.uninstallScript();
            } else {
                int result = JOptionPane.showConfirmDialog(  
                    this, "By clicking on the OK button you understand that you will void the warranty on your AR.Drone \n and that you perform this procedure entirely at YOUR OWN RISKS !!!!"   ,
                    "DISCLAIMER", JOptionPane.OK_CANCEL_OPTION);
                if (result == JOptionPane.OK_OPTION) {  
                    jbInstall.setText("Installing ...");
                    conn.installScript();                    
                }
            }

            // Recheck everything's installed
            scriptInstalled = conn.checkInstall();
            if(scriptInstalled) {
                jbInstall.setText("Uninstall");
                refreshSettings();
                setEnabledPanel(true);
            } else {
                setEnabledPanel(false);
                jbInstall.setText("Install");
            }
        }
    }

    /**
     * Runs on the TimeoutConnect thread after a successful connect. It clears connecting so a
     * later press of the button means disconnect.
     */
    public void connectionCallback() {
        connecting = false;
        jlbConnected.setText("Connection status : UP");
        jbConnect.setText("Disconnect");
        scriptInstalled = conn.checkInstall();
        System.out.println("scriptInstalled: " + scriptInstalled);

        if(scriptInstalled) {
            refreshSettings();
            setEnabledPanel(true);
            jbInstall.setText("Uninstall");
        } else {
            setEnabledPanel(false);
            jbInstall.setText("Install");
            jbInstall.setEnabled(true);          
        }
        // setEnabledPanel(false) also disables Install, so Install is re-enabled here in both
        // branches; otherwise a device without the script could never get it installed.
        jbInstall.setEnabled(true);
    }

    /**
     * Reads five values from the device and writes them into the fields, replacing any unsent
     * edits.
     */
    public void refreshSettings() {
        String essid = conn.getConfig("essid");
        String netmask = conn.getConfig("netmask");
        String ipAddress = conn.getConfig("ip");
        // Trimmed so the returned text can equal a combo entry such as "Master" and select it.
        String mode = conn.getConfig("mode").trim();
        String gateway = conn.getConfig("gateway");
        
        jtfESSID.setText(essid);
        jtfNetMask.setText(netmask);
        jtfIP.setText(ipAddress);
        jcbMode.setSelectedItem(mode);
        jtfGateway.setText(gateway);

    }

    /**
     * Switches all setting controls plus Install and Launched together; the IP field and the
     * Connect button stay usable in both states.
     */
    private void setEnabledPanel(boolean setEnabled) {
        jtfESSID.setEditable(setEnabled);
        jbEssid.setEnabled(setEnabled);
        jbIp.setEnabled(setEnabled);
        jtfIP.setEditable(setEnabled);
        jbNetmask.setEnabled(setEnabled);
        jtfNetMask.setEditable(setEnabled);
        jbGateway.setEnabled(setEnabled);
        jtfGateway.setEditable(setEnabled);
        jbMode.setEnabled(setEnabled);
        jcbMode.setEnabled(setEnabled);
        jcbMode.setEditable(setEnabled);
        jbInstall.setEnabled(setEnabled);
        jbLaunched.setEnabled(setEnabled);
    }   
}
