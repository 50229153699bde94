/*
 * Exercises the window and CopyFile against the drone at DRONE, whose files are read straight from
 * the folder under ROOT. Before each test, a separate TelnetClient puts the drone back to an
 * uninstalled state, and the shared static record in Dialogs is cleared. Tests drive the window by
 * filling its fields and clicking its buttons, then check labels, button states, the last dialog
 * message and the drone's files. The fields conn and window are rebuilt for each test and closed
 * afterwards, so no connection carries over.
 */
package pto.autoconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;

import javax.swing.JOptionPane;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The jobs of the window and of CopyFile, run against the drone stand-in (stubs/drone) at the
 * address of the system property "drone", 127.0.0.1 by default, whose folder DRONE_ROOT names.
 */
public class AutoConnectTest
{
  static final String DRONE = System.getProperty("drone", "127.0.0.1");
  static final String ROOT = System.getenv().getOrDefault("DRONE_ROOT", "/tmp/drone");

  TelnetClient conn = new TelnetClient();
  Window window = new Window(conn);

  @Before
  public void resetDrone() throws Exception
  {
    TelnetClient drone = new TelnetClient();
    assertTrue(drone.connect(DRONE));
    // If an earlier run left a backup, it is restored first, so every test starts from the
    // unpatched wifi setup script.
    drone.telnetWrapper.send("[ -f /bin/wifi_setup.sh.bak ] && mv /bin/wifi_setup.sh.bak /bin/wifi_setup.sh");
    drone.telnetWrapper.send("rm -rf /home/default/ARAutoConnect /data/video/ARAutoConnect /data/video/my /tmp/wifi.log");
    drone.disconnect();
    // Dialogs.messages and Dialogs.answer are static and outlive each test, so they are reset
    // here. Touching Dialogs also runs its static initializer, which registers the listener before
    // any window opens.
    Dialogs.messages.clear();
    Dialogs.answer = JOptionPane.OK_OPTION;
  }

  @After
  public void close()
  {
    // Runs even when a test fails, so the next test's reset connection is not left competing with
    // this one.
    conn.disconnect();
    window.dispose();
  }

  /** Presses Connect with address typed in, and waits until the connect thread is done. */
  void connect(String address) throws InterruptedException
  {
    window.IPtfconn.setText(address);
    window.jbConnect.doClick();
    // Polls every 50 ms for up to 20 s. It waits while the label reads "Connecting", and also
    // while it already ends in "UP" but Install is still disabled. On timeout it returns quietly
    // and the test's own assertions report the state.
    long deadline = System.currentTimeMillis() + 20000;
    while (System.currentTimeMillis() < deadline && (window.jlbConnected.getText().startsWith("Connecting")
        || window.jlbConnected.getText().endsWith("UP") && !window.jbInstall.isEnabled()))
      Thread.sleep(50);
  }

  void connectAndInstall() throws InterruptedException
  {
    connect(DRONE);
    window.jbInstall.doClick();
  }

  /** A file of the drone, read in the stand-in's folder: the shell's replies end at a "#". */
  static String file(String path) throws Exception
  {
    // Drone paths are absolute, so they map directly under ROOT, e.g. "/tmp/wifi.log" becomes ROOT
    // + "/tmp/wifi.log".
    return new String(Files.readAllBytes(new File(ROOT + path).toPath()), "UTF-8");
  }

  static boolean exists(String path)
  {
    return new File(ROOT + path).exists();
  }

  String lastMessage()
  {
    // Throws if no dialog has been shown, so callers use it only after a step that shows one.
    return Dialogs.messages.get(Dialogs.messages.size() - 1);
  }

  @Test
  public void connectShowsUpWithOnlyInstallUsable() throws Exception
  {
    connect(DRONE);
    assertEquals("Connection status : UP", window.jlbConnected.getText());
    assertEquals("Disconnect", window.jbConnect.getText());
    assertEquals("Install", window.jbInstall.getText());
    assertTrue(window.jbInstall.isEnabled());
    assertFalse(window.jbEssid.isEnabled());
    assertFalse(window.jbLaunched.isEnabled());
  }

  @Test
  public void installSendsTheScriptsAndUnlocksTheRows() throws Exception
  {
    connectAndInstall();
    assertTrue(lastMessage(), lastMessage().startsWith("Install successfull"));
    assertEquals("Uninstall", window.jbInstall.getText());
    assertTrue(window.jbEssid.isEnabled());
    assertTrue(window.jbLaunched.isEnabled());
    assertTrue(exists("/home/default/ARAutoConnect/uninstall.sh"));
    // The backup keeps the original script, and the patched copy must end by calling
    // ARAutoConnect.sh just after its " up" line.
    assertTrue(file("/bin/wifi_setup.sh.bak").contains("ifconfig ath0"));
    assertTrue(file("/bin/wifi_setup.sh").endsWith(" up\n/home/default/ARAutoConnect/ARAutoConnect.sh\n"));
  }

  @Test
  public void settingsAreWrittenAndShownOnTheNextConnect() throws Exception
  {
    connectAndInstall();
    window.jtfESSID.setText("my net!");
    window.jbEssid.doClick();
    window.jtfIP.setText("10.0.0_5x");
    window.jbIp.doClick();
    window.jtfNetMask.setText("255.255.255.0");
    window.jbNetmask.doClick();
    window.jtfGateway.setText("10.0.0.1");
    window.jbGateway.doClick();
    window.jcbMode.setSelectedItem("Master");
    window.jbMode.doClick();
    // Each value is filtered as the window filters it; the IP field keeps its underscore.
    assertEquals("mynet", window.jtfESSID.getText());
    assertEquals("10.0.0_5", window.jtfIP.getText());
    // For "10.0.0_5x", the field shows "10.0.0_5" but the drone's file holds "10.0.05" with a
    // trailing newline.
    assertEquals("10.0.05\n", file("/home/default/ARAutoConnect/ip"));

    // With the window connected, this click disconnects it, so the next connect reads the settings
    // back from the drone.
    window.jbConnect.doClick();
    connect(DRONE);
    assertEquals("mynet", window.jtfESSID.getText().trim());
    assertEquals("10.0.05", window.jtfIP.getText().trim());
    assertEquals("255.255.255.0", window.jtfNetMask.getText().trim());
    assertEquals("10.0.0.1", window.jtfGateway.getText().trim());
    assertEquals("Master", window.jcbMode.getSelectedItem());
  }

  @Test
  public void launchedScriptAppliesTheSettings() throws Exception
  {
    connectAndInstall();
    // The settings are written through the client directly, leaving only the launch to the window.
    conn.setConfig("essid", "mynet");
    conn.setConfig("ip", "10.0.0.5");
    conn.setConfig("netmask", "255.255.255.0");
    conn.setConfig("gateway", "10.0.0.1");
    conn.setConfig("mode", "Infrastructure");
    window.jbLaunched.doClick();
    assertTrue(lastMessage(), lastMessage().startsWith("Script launched successfull"));
    String log = file("/tmp/wifi.log");
    assertTrue(log, log.contains("iwconfig ath0 mode Managed essid mynet"));
    assertTrue(log, log.contains("ifconfig ath0 10.0.0.5 netmask 255.255.255.0 up"));
    assertTrue(log, log.contains("route add default gw 10.0.0.1"));
  }

  @Test
  public void uninstallPutsTheWifiSetupBack() throws Exception
  {
    // Read before installing, so uninstall can be checked against the exact original text.
    String wifiSetup = file("/bin/wifi_setup.sh");
    connectAndInstall();
    window.jbInstall.doClick();
    assertTrue(lastMessage(), lastMessage().startsWith("Uninstall successfull"));
    assertEquals("Install", window.jbInstall.getText());
    assertFalse(window.jbEssid.isEnabled());
    assertEquals(wifiSetup, file("/bin/wifi_setup.sh"));
    assertFalse(exists("/bin/wifi_setup.sh.bak") || exists("/home/default/ARAutoConnect")
        || exists("/data/video/ARAutoConnect"));
  }

  @Test
  public void copyFileSendsInstallShIntoMy() throws Exception
  {
    // The target folder must exist for the copy to succeed; the next test leaves it out to get the
    // error.
    new File(ROOT + "/data/video/my").mkdir();
    CopyFile.main(new String[] { DRONE });
    assertTrue(Dialogs.messages.isEmpty());
    // The installed copy must match, by MD5, the install.sh resource bundled beside TelnetClient.
    assertEquals(MD5Checksum.getMD5Checksum(TelnetClient.class.getResourceAsStream("../data/install.sh")),
        MD5Checksum.getMD5Checksum(new FileInputStream(ROOT + "/data/video/my/install.sh")));
  }

  @Test
  public void copyFileWithoutMyFolderShowsItsError() throws Exception
  {
    CopyFile.main(new String[] { DRONE });
    assertTrue(lastMessage().startsWith("Error while transferring script"));
  }

  @Test
  public void connectWhereNothingListensEndsDown() throws Exception
  {
    // The test relies on nothing listening at this address, so a direct connect fails before the
    // window tries it.
    assertFalse(new TelnetClient().connect("127.0.0.2"));
    connect("127.0.0.2");
    assertEquals("Connection status : DOWN", window.jlbConnected.getText());
    assertEquals("Connect", window.jbConnect.getText());
  }

  @Test
  public void withoutConnectionOrFileTheClientGivesNothing() throws Exception
  {
    // Before any connect, both calls return false instead of throwing.
    assertFalse(conn.setConfig("essid", "mynet"));
    assertFalse(conn.checkInstall());
    assertTrue(conn.connect(DRONE));
    // With no settings file on the drone yet, the read gives an empty string.
    assertEquals("", conn.getConfig("essid"));
  }

  @Test
  public void quotedValueComesBackAsItWent() throws Exception
  {
    assertTrue(conn.connect(DRONE));
    // The settings folder is created by hand because install is skipped here.
    new File(ROOT + "/home/default/ARAutoConnect").mkdir();
    assertTrue(conn.setConfig("essid", "it's a \"net\""));
    assertEquals("it's a \"net\"", conn.getConfig("essid").trim());
  }

  @Test
  public void cancelledDisclaimerInstallsNothing() throws Exception
  {
    // The first dialog is answered with Cancel, so exactly one message is recorded and nothing is
    // copied.
    Dialogs.answer = JOptionPane.CANCEL_OPTION;
    connectAndInstall();
    assertEquals(1, Dialogs.messages.size());
    assertEquals("Install", window.jbInstall.getText());
    assertFalse(exists("/data/video/ARAutoConnect"));
  }
}
