package pto.autoconnect;

import de.mud.telnet.TelnetWrapper;

import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

/**
 * Runs commands on the device's shell over telnet, with each reply read up to the "#" prompt.
 * Files are uploaded over FTP and then verified with md5sum over telnet.
 */
public class TelnetClient {
    private final static String SCRIPT_NAME = "ARAutoConnect.sh";
    private final static String INSTALL_PATH = "/home/default/ARAutoConnect";
    private final static String DOWNLOAD_PATH = "/data/video/ARAutoConnect";
    private final static int PORT = 23;

    TelnetWrapper telnetWrapper = new TelnetWrapper();
    Boolean isConnected;
    String ip;

    public TelnetClient() {
        // Replies from send are read up to this prompt, so every command result ends where the
        // shell next prints "#".
        telnetWrapper.setPrompt("#");
        isConnected = false;
    }

    public boolean connect(String ip) {
        try {
            telnetWrapper.connect(ip,PORT);
        } catch (IOException e) {
            System.out.println("Connection Problem");
            isConnected = false;
            return false;
        }
        // This is set before the prompt waits below, so if those waits fail it stays true even
        // though connect returns false.
        isConnected = true;

        try {
            // Two prompt-terminated chunks are consumed so that leftover greeting text does not
            // end up in the first send reply.
            String connectMsg = telnetWrapper.waitfor("#");
            System.out.println(connectMsg);
            connectMsg = telnetWrapper.waitfor("#");
            System.out.println(connectMsg);
            return true;
        } catch(IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public void disconnect() {
        try {
            telnetWrapper.disconnect();
            isConnected = false;
        } catch(IOException e) { }
    }

    /**
     * Returns the first line of the file inside INSTALL_PATH. It returns an empty string when not
     * connected, when the file is missing, or on I/O failure.
     */
    public String getConfig(String configFile) {
        String ret;

        if(isConnected) {
            try {
                ret = telnetWrapper.send("cd " + INSTALL_PATH);
                ret = telnetWrapper.send("cat " + configFile);
                // A missing file is recognised by the shell's error text and yields an empty
                // result.
                if(ret.contains("cat: can't open ")) {
                    ret = "";
                } else {

                    // The first line of the reply is the echoed command, so the second token is
                    // the file's first line.
                    StringTokenizer st = new StringTokenizer(ret, "\n");
                    st.nextToken();
                    ret = st.nextToken(); 
                }
            } catch(IOException e) {
                ret = "";
                e.printStackTrace();
            }
        } else ret = "";

        return ret;
    }

    /**
     * Overwrites configFile in INSTALL_PATH so that setting is its only line. The value goes
     * unquoted into echo, which is why Window strips it to a small character set first.
     */
    public Boolean setConfig(String configFile, String setting) {
        if(isConnected) {
            try {
                telnetWrapper.send("cd " + INSTALL_PATH);
                telnetWrapper.send("echo " + setting + " > " + configFile);
                telnetWrapper.send("sync"); // ensure disk operation done
            } catch(IOException e) {
                return false;
            }
        } else {
            return false;
        }

        return true;
    }

    /**
     * Creates the upload directory, then sends three scripts, each checked by MD5. Only then does
     * it run install.sh. A failed transfer stops before anything runs, but a failed mkdir only
     * shows a dialog and carries on.
     */
    public void installScript() {
        if(isConnected) {
            try {
                // Create the directory the scripts are uploaded to
                telnetWrapper.send("mkdir " + DOWNLOAD_PATH);
            } catch(IOException e) {
                JOptionPane.showMessageDialog(null, "Couldn't create directory to store the script. Nothing has been modified, just check the connection and try again", "Error", JOptionPane.ERROR_MESSAGE);
            }

            // The remote name is relative to the FTP root, and sendFile looks for it under
            // /data/video, the parent of DOWNLOAD_PATH.
            if(! sendFile("../data/ARAutoConnect.sh", "ARAutoConnect/ARAutoConnect.sh")) {
                JOptionPane.showMessageDialog(null, "Error while transferring script to drone, operation aborted (nothing has been modified).", "Error", JOptionPane.ERROR_MESSAGE);
                return;
            }

            if(! sendFile("../data/install.sh", "ARAutoConnect/install.sh")) {
                JOptionPane.showMessageDialog(null, "Error while transferring install script to drone, operation aborted (nothing has been modified).", "Error", JOptionPane.ERROR_MESSAGE);
                return;
            }

            if(!sendFile("../data/uninstall.sh", "ARAutoConnect/uninstall.sh")) {
                JOptionPane.showMessageDialog(null, "Error while transferring uninstall script to drone, operation aborted (nothing has been modified).", "Error", JOptionPane.ERROR_MESSAGE);
                return;
            }

            if(isConnected) {
                try {
                    // Run install script
                    telnetWrapper.send("cd " + DOWNLOAD_PATH);
                    telnetWrapper.send("chmod a+x *.sh");

                    String message = telnetWrapper.send("./install.sh");

                    StringTokenizer st = new StringTokenizer(message, "\n");

                    // Success means the reply has exactly two lines. Any other count shows the
                    // whole reply as the error.
                    if(st.countTokens() == 2) {
                        JOptionPane.showMessageDialog(null, "Install successfull ! Enter the desired settings and restart your drone.", "Install complete", JOptionPane.INFORMATION_MESSAGE);
                    } else {
                        JOptionPane.showMessageDialog(null, "Install script failed with message :" + message, "Problem during install", JOptionPane.ERROR_MESSAGE);
                    }
                } catch(IOException e) {
                    JOptionPane.showMessageDialog(null, "Error while launching the install script. Nothing has been broken, just check the connection and try again", "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        }
    }

    /**
     * Runs the installed script from INSTALL_PATH and judges the result by the same two-line rule
     * as install.
     */
    public void runAutoConnect() {
        if(isConnected) {
            try {
                telnetWrapper.send("cd " + INSTALL_PATH);

                String message = telnetWrapper.send("./ARAutoConnect.sh");

                StringTokenizer st = new StringTokenizer(message, "\n");

                if(st.countTokens() == 2) {
                    JOptionPane.showMessageDialog(null, "Uninstall successfull ! Restart your drone.", "complete", JOptionPane.INFORMATION_MESSAGE);
                } else {
                    JOptionPane.showMessageDialog(null, "Uninstall script failed with message :" + message, "Problem during ", JOptionPane.ERROR_MESSAGE);
                }
            } catch(IOException e) {
                System.out.println("Connection problem, try again later");
            }
        }
    }

    /**
     * Runs uninstall.sh from INSTALL_PATH. Success again means exactly two reply lines.
     */
    public void uninstallScript() {
        if(isConnected) {
            try {
                telnetWrapper.send("cd " + INSTALL_PATH);

                String message = telnetWrapper.send("./uninstall.sh");

                StringTokenizer st = new StringTokenizer(message, "\n");

                if(st.countTokens() == 2) {
                    JOptionPane.showMessageDialog(null, "Uninstall successfull ! Restart your drone.", "Uninstall complete", JOptionPane.INFORMATION_MESSAGE);
                } else {
                    JOptionPane.showMessageDialog(null, "Uninstall script failed with message :" + message, "Problem during uninstall", JOptionPane.ERROR_MESSAGE);
                }
            } catch(IOException e) {
                System.out.println("Connection problem, try again later");
            }
        }
    }

    /**
     * Returns true only when both the installed script and wifi_setup.sh.bak exist and are
     * non-empty. It returns false when not connected or on I/O failure.
     */
    public boolean checkInstall() {
        boolean result = false;
        if(isConnected) {
            try {
                String message1 = telnetWrapper.send("if [ -s /home/default/ARAutoConnect/ARAutoConnect.sh ] ; then echo \"OK\" \n else echo \"Nenainstalovano\" ; fi");
                String message2 = telnetWrapper.send("if [ -s /bin/wifi_setup.sh.bak ] ; then echo \"OK\" \n else echo \"Nenalezena zaloha\" ; fi");
                StringTokenizer st1 = new StringTokenizer(message1, "\n");
                StringTokenizer st2 = new StringTokenizer(message2, "\n");

                //Zbavime se zbytečných tokenů
                st1.nextToken(); st1.nextToken();
                // The third line of each reply is taken as the echoed test result.
                message1 = st1.nextToken();

                st2.nextToken(); st2.nextToken();
                message2 = st2.nextToken();

                System.out.println(message1);
                System.out.println(message2);

                if(message1.contains("OK") && message2.contains("OK")) {
                    result = true;
                }

            } catch(IOException e) {
                System.out.println("Connection problem, try again later");
            }
        }
        return result;
    }

    /**
     * Uploads a classpath resource by anonymous FTP, then compares its MD5 with md5sum output from
     * the device. The method returns true only when the device output contains the local checksum.
     * A refused connection does not count as an error, so the checksum step alone decides.
     */
    public boolean sendFile(String localFileName, String remoteFileName) {
        boolean result = false;
        InputStream transferedFile = null;
        FTPClient ftp = new FTPClient();

        boolean error;
        try {
            // The path resolves relative to this class's package. A missing resource gives null
            // rather than an exception.
            transferedFile = getClass().getResourceAsStream(localFileName);
            error = false;
        } catch(Exception e) {
            e.printStackTrace();
            return false;
        }

        try {
            ftp.connect("192.168.1.1");
            System.out.println("Connected to drone.");
            System.out.print(ftp.getReplyString());

            // After connection attempt, you should check the reply code to verify
            // success.
            int reply = ftp.getReplyCode();
            if (!FTPReply.isPositiveCompletion(reply)) {
                ftp.disconnect();
                System.err.println("FTP server refused connection.");
            } else {
                System.out.println("login :" + ftp.login("anonymous",""));

                ftp.enterLocalPassiveMode();
                ftp.setFileType(FTP.BINARY_FILE_TYPE);

                // The storeFile result is ignored. The MD5 comparison below is what decides
                // success.
                ftp.storeFile(remoteFileName, transferedFile);

                ftp.logout();
            }
        } catch (IOException e) {
            error = true;
            e.printStackTrace();
        } finally {
            // The FTP session is always dropped. Only an IOException during transfer returns early
            // and skips the checksum step.
            if (ftp.isConnected()) {
                try {
                    ftp.disconnect();
                } catch (IOException ioe) {
                    // do nothing
                }
            }

            if(error) return false;
        }

        try{
            transferedFile.close();
        } catch(IOException e) {
            e.printStackTrace();
        }

        try {
            // The resource is opened again because the first stream was consumed by the upload.
            String originalChecksum = MD5Checksum.getMD5Checksum(getClass().getResourceAsStream(localFileName));
            // The FTP-relative name is looked up under /data/video, so the upload must land there
            // for the checksum to match.
            String remoteChecksum = telnetWrapper.send( "md5sum /data/video/" + remoteFileName );
            System.out.println(remoteChecksum);
            System.out.println(originalChecksum);
            result = remoteChecksum.contains(originalChecksum);
        } catch(URISyntaxException e) {
            e.printStackTrace();
        } catch(Exception e) {
            e.printStackTrace();
        }

        return result;
    }
}
