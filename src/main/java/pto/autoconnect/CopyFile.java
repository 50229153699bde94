package pto.autoconnect;

public class CopyFile
{
  public static TelnetClient conn = null;
  
  public static void main(String[] args)
  {
    
    conn = new TelnetClient();
    conn.connect(null);
    boolean result = conn.connect(args.length > 0 ? args[0] : "192.168.1.1");
    if(result)
    {
      System.out.println("připojeno");
    }
    else
    {
      System.out.println("nepřipojeno");
    }
    // The copy is attempted whether or not the connection succeeded.
    conn.copyFile("install.sh");
    
    
  }
  
}
