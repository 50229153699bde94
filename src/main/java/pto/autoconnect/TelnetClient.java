/*
 * Drives a device over telnet and FTP through one shared TelnetWrapper whose prompt is "#".
 * connect opens the telnet session on port 23 and records the address, which sendFile later reuses
 * as the host for an anonymous FTP upload. Most command methods act only while isConnected is
 * true, so connect must succeed first; copyFile and sendFile do not check it. The text each send
 * returns is split on newlines to pick out results. installScript chains uploads, each verified by
 * comparing a local MD5 with md5sum output over telnet, before running install.sh; the other
 * methods run or probe scripts and config files in INSTALL_PATH.
 */
package pto.autoconnect;

import de.mud.telnet.TelnetWrapper;

import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

public class TelnetClient
{
  
  
  private final static String SCRIPT_NAME = "ARAutoConnect.sh";
  /**
   * Working directory for getConfig, setConfig, runAutoConnect and uninstallScript, and the
   * location checkInstall tests for SCRIPT_NAME.
   */
  private final static String INSTALL_PATH = "/home/default/ARAutoConnect";
  /**
   * sendFile verifies uploads under /data/video/ plus the remote name, so a remote name such as
   * "ARAutoConnect/install.sh" is checked at DOWNLOAD_PATH/install.sh, where installScript later
   * runs it.
   */
  private final static String DOWNLOAD_PATH = "/data/video/ARAutoConnect";
  private final static int PORT = 23;
  TelnetWrapper telnetWrapper = new TelnetWrapper();
  /**
   * Set true by connect as soon as the socket opens, and back to false only by a failed open or a
   * successful disconnect.
   */
  Boolean isConnected;
  /**
   * Last address given to connect, which sendFile uses as the FTP host; null until connect reaches
   * the point where it is stored.
   */
  String ip;

  
  
  
  public TelnetClient()
  {
    // Because the wrapper reads up to this prompt, each send result holds the echoed command line
    // followed by the command's output.
    telnetWrapper.setPrompt("#");
    isConnected = false;

  }
  
    /**
     * Returns false if the socket cannot open or if waiting for the first "#" fails; in the second
     * case isConnected and ip are already set.
     */
    public boolean connect(String ip)
    {
       
      try {
        telnetWrapper.connect(ip, PORT);
      } catch (IOException e) {
        System.out.println("Connection Problem");
        isConnected = false;
        return false;
      }
      // Set before waiting for the prompt, so a later failure still leaves the session marked
      // connected.
      isConnected = true;
      this.ip = ip;
      
      try
      {
        // Prints the login banner read up to the first prompt, which also leaves the stream ready
        // for the next send.
        String connectMsg = telnetWrapper.waitfor ("#");
        System.out.println(connectMsg);
        return true;
      } catch (IOException e)
      {
        e.printStackTrace();
        return false;
      }
    }
    
    public void disconnect()
    {
      try
      {
        telnetWrapper.disconnect();
        isConnected = false;
      } catch (IOException e)
      {

      }
    }
    
    
    
    /**
     * Returns the second line of the cat reply, meaning the file's first line; for example, the
     * reply "cat 'x'\nvalue" yields "value". It returns "" when not connected, when cat cannot
     * open the file, or on an IO error.
     */
    public String getConfig(String configFile)
    {
      String ret;
      if (isConnected)
      {
        try
        {
          ret = telnetWrapper.send("cd "+INSTALL_PATH);
          ret = telnetWrapper.send("cat "+shellQuote(configFile));
          // BusyBox-style cat prints this text when the file is missing, which would otherwise be
          // returned as the value.
          if(ret.contains("cat: can't open "))
          {
            ret = "";
          }
          else
          {
            StringTokenizer st = new StringTokenizer(ret,"\n");
            // Skips the echoed command line.
            st.nextToken();
            ret = st.nextToken();
            
          }

        } catch (IOException e)
        {
          ret = "";
          e.printStackTrace();
        }
      }
      else
        ret = "";
      
      return ret;
      
      
      
    }
    
    /**
     * Overwrites configFile in INSTALL_PATH so that setting is its only line. Both go quoted into
     * echo, while Window still strips the value to a small character set first.
     */
    public Boolean setConfig(String configFile, String setting)
    {
      if (isConnected)
      {
        try
        {
          telnetWrapper.send("cd "+INSTALL_PATH);
          // The ">" redirect truncates the file, and echo adds a newline, so getConfig reads the
          // setting back as the first line.
          telnetWrapper.send("echo "+shellQuote(setting)+" > "+shellQuote(configFile));
          // Flushes the write to storage so it survives the restart the user is told to do.
          telnetWrapper.send("sync");
        }catch (IOException e)
        {
          return false;
        }
      }
      else
        return false;
      
      // True means only that all three sends completed; the shell's output is not inspected.
      return true;
      
      
      
    }
    
    /**
     * Wraps the value in single quotes and turns each embedded quote into '\'' (close, escaped
     * quote, reopen); for example, it's becomes 'it'\''s'.
     */
    private static String shellQuote(String value)
    {
      return "'" + value.replace("'", "'\\''") + "'";
    }
    
    /**
     * Uploads ../data/name to my/name, which sendFile then verifies at /data/video/my/name; the cd
     * and ls replies are discarded.
     */
    public void copyFile(String name)
    {
      try {
        telnetWrapper.send("cd /home/default/");
        telnetWrapper.send("ls");
      } catch (IOException ex) {
        Logger.getLogger(TelnetClient.class.getName()).log(Level.SEVERE, null, ex);
      }
      if(!sendFile("../data/"+name,"my/"+name))
      {
        JOptionPane.showMessageDialog(null, "Error while transferring script to drone, "
              + "operation aborted (nothing has been modified).", "Error", 
              JOptionPane.ERROR_MESSAGE);
        return;
      }
    }
    

    
    /**
     * Creates the upload directory, then sends five files, each checked by MD5. Only then does
     * it run install.sh. A failed transfer stops before anything runs, but a failed mkdir only
     * shows a dialog and carries on.
     */
    public void installScript()
    {
      if (isConnected)
      {
        try
        {
          // A failed mkdir only shows a dialog, so the uploads below are still attempted.
          telnetWrapper.send("mkdir "+DOWNLOAD_PATH); //create folder on the drone
        }catch (IOException e)
        {
          JOptionPane.showMessageDialog(null, "Couldn't create directory to store the script. Nothing has been modified,"
              + " just check the connection and try again", "Error", 
              JOptionPane.ERROR_MESSAGE);
        }
        // Each upload stops the install on failure, so install.sh never runs unless every earlier
        // file passed its checksum.
        if(!sendFile("../data/ARAutoConnect.sh","ARAutoConnect/ARAutoConnect.sh"))
        {
          JOptionPane.showMessageDialog(null, "Error while transferring script to drone, "
              + "operation aborted (nothing has been modified).", "Error", 
              JOptionPane.ERROR_MESSAGE);
          return;
        }
        if(!sendFile("../data/install.sh","ARAutoConnect/install.sh"))
        {
          JOptionPane.showMessageDialog(null, "Error while transferring install script to drone, "
              + "operation aborted (nothing has been modified).", "Error", 
              JOptionPane.ERROR_MESSAGE);
          return;
        }
        if(!sendFile("../data/uninstall.sh","ARAutoConnect/uninstall.sh"))
        {
          JOptionPane.showMessageDialog(null, "Error while transferring uninstall script to drone, "
              + "operation aborted (nothing has been modified).", "Error", 
              JOptionPane.ERROR_MESSAGE);
          return;
        }
        if(!sendFile("../data/uninstall.sh","ARAutoConnect/netcat"))
        {
          JOptionPane.showMessageDialog(null, "Error while transferring uninstall script to drone, "
              + "operation aborted (nothing has been modified).", "Error", 
              JOptionPane.ERROR_MESSAGE);
          return;
        }
        if(!sendFile("../data/uninstall.sh","ARAutoConnect/sendip"))
        {
          JOptionPane.showMessageDialog(null, "Error while transferring uninstall script to drone, "
              + "operation aborted (nothing has been modified).", "Error", 
              JOptionPane.ERROR_MESSAGE);
          return;
        }

          
        if(isConnected)
        {
          try {
            telnetWrapper.send("cd "+DOWNLOAD_PATH);
            // Only .sh files are made executable.
            telnetWrapper.send("chmod a+x *.sh");
            String message = telnetWrapper.send("./install.sh");
            StringTokenizer st = new StringTokenizer(message,"\n");
            // Success means the reply splits into exactly two non-empty lines; any further line,
            // such as text the script prints, is reported as a failure together with the full
            // reply.
            if(st.countTokens() == 2)
            {
              JOptionPane.showMessageDialog(null, "Install successfull ! "
                  + "Enter the desired settings and restart your drone.", "Install complete",
              JOptionPane.INFORMATION_MESSAGE);
            }
            else
            {
              JOptionPane.showMessageDialog(null, "Install script failed with message :"+message, 
                  "Problem during install",
                  JOptionPane.ERROR_MESSAGE);
            }
            
          } catch (IOException e) {
            JOptionPane.showMessageDialog(null, "Error while launching the install script. "
                + "Nothing has been broken, just check the connection and try again", "Error",
                JOptionPane.ERROR_MESSAGE);
          }
        }
        
      }

    }
    public void runAutoConnect()
    {
      if (isConnected)
      {
        try
        {
          telnetWrapper.send("cd "+INSTALL_PATH);
          // Runs the installed script from INSTALL_PATH and judges it by the same two-line rule as
          // installScript.
          String message = telnetWrapper.send("./"+SCRIPT_NAME);
          StringTokenizer st = new StringTokenizer(message,"\n");
          if(st.countTokens() == 2)
          {
            JOptionPane.showMessageDialog(null, "Script launched successfull ! "
                + "The settings are applied.", "complete",
            JOptionPane.INFORMATION_MESSAGE);
          }
          else
          {
            JOptionPane.showMessageDialog(null, "Launched script failed with message :"+message, 
                "Problem during ",
                JOptionPane.ERROR_MESSAGE);
          }
        }catch (IOException e)
        {
          System.out.println("Connection problem, try again later");
        }
      }
    }
    
    public void uninstallScript()
    {
      if (isConnected)
      {
        try
        {
          telnetWrapper.send("cd "+INSTALL_PATH);
          // Runs the copy of uninstall.sh in INSTALL_PATH, not the one in DOWNLOAD_PATH.
          String message = telnetWrapper.send("./uninstall.sh");
          StringTokenizer st = new StringTokenizer(message,"\n");
          if(st.countTokens() == 2)
          {
            JOptionPane.showMessageDialog(null, "Uninstall successfull ! "
                + "Restart your drone.", "Uninstall complete",
            JOptionPane.INFORMATION_MESSAGE);
          }
          else
          {
            JOptionPane.showMessageDialog(null, "Uninstall script failed with message :"+message, 
                "Problem during uninstall",
                JOptionPane.ERROR_MESSAGE);
          }
        }catch (IOException e)
        {
          System.out.println("Connection problem, try again later");
        }
      }
    }
    
    /**
     * True only when connected and both SCRIPT_NAME in INSTALL_PATH and the wifi_setup backup
     * exist with non-zero size ("-s"); any IO error leaves it false.
     */
    public boolean checkInstall()
    {
      boolean result = false;
      if (isConnected)
      {
        try
        {

          // The embedded newline sends each test as two shell lines, and both are echoed back
          // before the answer.
          String message1 = telnetWrapper.send("if [ -s "+INSTALL_PATH+"/"+SCRIPT_NAME+" ] ; then echo \"OK\" \n"
              + " else echo \"Nenainstalovano\" ; fi");
          String message2 = telnetWrapper.send("if [ -s /bin/wifi_setup.sh.bak ] ; then echo \"OK\" \n"
              + " else echo \"Nenalezena zaloha\" ; fi");

          // the first two lines are the echoed two-line command
          StringTokenizer st1 = new StringTokenizer(message1,"\n");
          StringTokenizer st2 = new StringTokenizer(message2,"\n");
          st1.nextToken();
          st1.nextToken();
          // Third line is the echo's output, "OK" or the failure text.
          message1 = st1.nextToken();
          
          st2.nextToken();
          st2.nextToken();
          
          message2 = st2.nextToken();
          
          System.out.println(message1);
          System.out.println(message2);
          
          // Both probes must print OK.
          if ( message1.contains("OK") && message2.contains("OK")) result = true;
          
        } catch (IOException e)
        {
          System.out.println("Connection problem, try again later");
        }
      }
      return result;
      
    }
    
    /**
     * Uploads a classpath resource by anonymous passive-mode FTP, then returns true only if md5sum
     * on the device reports the local file's hash. An IOException during upload returns false
     * before the checksum step.
     */
    public boolean sendFile(String localFileName, String remoteFileName)
    {

      boolean result = false;
      InputStream transferedFile = null;
      FTPClient ftp;
      ftp = new FTPClient();
      boolean error = false;


      try
      {
        // A relative name resolves against this class's package, so "../data/install.sh" becomes
        // pto/data/install.sh on the classpath.
        transferedFile = this.getClass().getResourceAsStream(localFileName);

      } catch (Exception e)
      {
        e.printStackTrace();
        return false;
      }
      try
      {
        int reply;
        String server = ip;
        ftp.connect(server);
        System.out.println("Connected to drone.");
        System.out.print(ftp.getReplyString());
        reply = ftp.getReplyCode();
        // error stays false on refusal, so the checksum step still runs and its comparison decides
        // the result.
        if (!FTPReply.isPositiveCompletion(reply))
        {
          ftp.disconnect();
          System.err.println("FTP server refused connection.");
        }
        else
        {
          System.out.println("login :" + ftp.login("anonymous", ""));
          ftp.enterLocalPassiveMode();
          // Binary mode keeps the bytes unchanged, which the MD5 comparison below depends on.
          ftp.setFileType(FTP.BINARY_FILE_TYPE);
          ftp.storeFile(remoteFileName, transferedFile);
          ftp.logout();
        }

      } catch (IOException e)
      {
        error = true;
        e.printStackTrace();
        
      }
      finally
      {
        // Runs on every path, closing the FTP link and the resource stream before the checksum
        // step.
        if (ftp.isConnected())
        {
          try
          {
            ftp.disconnect();
          } catch (IOException ioe)
          {
            // do nothing
          }
        }
        try
        {
          transferedFile.close();
        } catch (IOException e1)
        {
          e1.printStackTrace();
        }
        if (error)
          return false;
        
      }

      try {
        // Reopens the resource because the first stream was consumed by the upload and closed
        // above.
        String originalChecksum = MD5Checksum.getMD5Checksum(this.getClass().getResourceAsStream(localFileName));
        // Remote names are relative to the FTP root, which this path assumes is /data/video/.
        String remoteChecksum = telnetWrapper.send("md5sum /data/video/"+remoteFileName);
        System.out.println(remoteChecksum);
        System.out.println(originalChecksum);
        // Substring match, since md5sum prints the hash followed by the file name and the reply
        // also holds the echoed command.
        result = (remoteChecksum.contains(originalChecksum));
      }catch (URISyntaxException e)
      {
        e.printStackTrace();
      } catch (Exception e) {
        e.printStackTrace();
      }



      return result;
    }

    
  
  
  
}
