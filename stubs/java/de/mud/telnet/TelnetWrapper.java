/*
 * Stand-in for the telnet wrapper library that TelnetClient was written against, which no
 * registry serves. Only the members TelnetClient calls; the telnet protocol itself is handed on
 * to the telnet client of commons-net.
 */
package de.mud.telnet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TelnetWrapper
{
  private org.apache.commons.net.telnet.TelnetClient client;
  private InputStream input;
  private OutputStream output;
  private String prompt;

  public void setPrompt(String prompt)
  {
    this.prompt = prompt;
  }

  public void connect(String host, int port) throws IOException
  {
    if (host == null)
      throw new IOException("No host to connect to");
    client = new org.apache.commons.net.telnet.TelnetClient();
    client.connect(host, port);
    input = client.getInputStream();
    output = client.getOutputStream();
  }

  /**
   * Reads until the text read so far contains match, and returns all of it, match included.
   */
  public String waitfor(String match) throws IOException
  {
    StringBuilder read = new StringBuilder();
    while (read.indexOf(match) < 0)
    {
      int c = input.read();
      if (c == -1)
        throw new IOException("Connection closed before \"" + match + "\"");
      read.append((char) c);
    }
    return read.toString();
  }

  /**
   * Sends the command and a newline, and returns the reply up to the prompt.
   */
  public String send(String command) throws IOException
  {
    output.write((command + "\n").getBytes());
    output.flush();
    return waitfor(prompt);
  }

  public void disconnect() throws IOException
  {
    if (client != null)
      client.disconnect();
  }
}
