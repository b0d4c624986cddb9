package com.caltebex.zoku.client.tasks;

import com.caltebex.jsoap.mobile.JSOAPClient;
import com.caltebex.jsoap.mobile.JSOAPGETClient;
import com.caltebex.jsoap.mobile.JSOAPPOSTClient;
import com.caltebex.jsoap.mobile.JSOAPValue;
import com.caltebex.jsoap.mobile.JSOAPValueIterator;
import com.caltebex.jsoap.mobile.JSOAPValues;
import com.caltebex.zoku.client.ZokuClient;
import com.caltebex.zoku.client.tools.DisplayManager;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;

/**
 * This class is a {@link Thread}, and make the connection to the server.
 */
public class ConnectTask extends Thread {
  
  /**
   * The username.
   */
  private String username;
  
  /**
   * The password.
   */
  private String password;
  
  /**
   * The {@link com.caltebex.zoku.client.tools.DisplayManager} next {@link List}.
   */
  private List next;
  
  /**
   * The {@link Form} context.
   */
  private Form context;
  
  /**
   * If the user is logged.
   */
  private boolean logged;
  
  /**
   * The {@link com.caltebex.zoku.client.tools.DisplayManager DisplayManager}
   * switcher.
   */
  private DisplayManager manager;
  
  /**
   * Used to know if task is done.
   */
  private volatile boolean isDone;
  
  
  /**
   * Constructs the {@link Thread} using values.
   * 
   * @param username The username to use for the connection.
   * @param password The password to use for the connection.
   * @param context  The {@link javax.microedition.lcdui.Form Form} context into
   *     which we will show the result.
   * @param next     The {@link javax.microedition.lcdui.List List} to show
   *     after the work is done.
   * @param manager  The {@link com.caltebex.zoku.client.tools.DisplayManager
   *     DisplayManager} used to switch bewteen
   *     {@link javax.microedition.lcdui.Displayable Displayable}.
   */
  public ConnectTask (final String username,
      final String password,
      final Form context,
      final List next,
      final DisplayManager manager) {
    // Username and password start as the values given, but run replaces them with whatever the
    // server returns under the same names.
    this.username = username;
    this.password = password;
    // Stays false unless a successful reply carries logged = "TRUE", so a fault or exception
    // always leaves the user logged out.
    this.logged = false;
    
    this.context = context;
    this.next = next;
    
    this.manager = manager;
    
    // Volatile so a thread polling isDone or waitUntilFinished sees the write made at the end of
    // run.
    this.isDone = false;
  }
  
  @Override
  public void run () {
    // Then it tries to connect the user
    try {
      // Create the client according the type choosen
      JSOAPClient client = null;
      if (ZokuClient.ZOKU_CONNECT.equals("HTTP/POST")) {
        client = new JSOAPPOSTClient(ZokuClient.ZOKU_SERVER);
      } else if (ZokuClient.ZOKU_CONNECT.equals("HTTP/GET")) {
        client = new JSOAPGETClient(ZokuClient.ZOKU_SERVER, "soap");
      }
      
      // Add the headers, as a session as it's a login.
      JSOAPValue session = new JSOAPValue("session");
      session.getValues()
              .add(new JSOAPValue("username", this.username));
      session.getValues()
              .add(new JSOAPValue("password", this.password));
      session.setValues(session.getValues());
      client.setHeaders(session.toString());
      
      // Then call the login method
      client.call("debugLogin", new JSOAPValues());
      
      // If there is no errors, parse the returned elements
      if (!client.getFault().isSet()) {
        // The reply has two levels: each top-level value holds named children, and only username,
        // password and logged are read. Other names are ignored.
        JSOAPValueIterator it1 = client.getResult().getIterator();
        while (it1.hasNext()) { // Loop on result values
          JSOAPValue value1 = it1.next();
          // Now loop on values in the result value
          JSOAPValueIterator it2 =
                  value1.getValues().getIterator();
          while (it2.hasNext()) {
            JSOAPValue value2 = it2.next();
            if (value2.getName().equals("username")) {
              this.username = value2.getContent();
            } else if (value2.getName().equals("password")) {
              this.password = value2.getContent();
            } else if (value2.getName().equals("logged")) {
              // This is an exact, case-sensitive match: "true" or "True" leaves the user logged
              // out.
              this.logged = value2.getContent().equals("TRUE");
            }
          }
        }
      }
      
      // If the server accepted us, go next
      if (this.logged) {
        // Logged is tested before the fault, so a successful login always moves on. The context
        // form only receives text when the login failed.
        this.manager.next(this.next);
      } else if (client.getFault().isSet()) {
        this.context.append(client.getError());
      } else {
        // This covers a reply with no fault but without logged = "TRUE", meaning the server turned
        // the credentials down.
        this.context.append(
                "Mauvais nom d'utilisateur ou mot de passe.\n" +
        		    "Veuillez réessayer.");
      }
      
    } catch (Exception e) {
      this.context.append(
              "Error while connecting server !" +
              "\n\n" +
              e.toString());
      e.printStackTrace();
    }
    
    // This is written last so that a caller who sees isDone true, through the volatile write, also
    // sees the username, password and logged set above. It is reached after both success and a
    // caught exception.
    this.isDone = true;
  }
  
  /**
   * Gets the {@link String} username used to connect.
   * 
   * @return The {@link String} username used to connect.
   */
  public String getUsername () {
    return this.username;
  }
  
  /**
   * Gets the {@link String} password used to connect.
   * 
   * @return The {@link String} password used to connect.
   */
  public String getPassword () {
    return this.password;
  }
  
  /**
   * Tells if user has been logged in.
   * 
   * @return True if user has been logged in with success, false otherwise.
   */
  public boolean isLogged () {
    return this.logged;
  }
  
  /**
   * Tells if the {@link Thread} has ended all its operations.
   * 
   * @return True if {@link Thread} has ended all its operations, false
   *     otheriwse.
   */
  public boolean isDone () {
    return this.isDone;
  }
  
  /**
   * Blocks until the {@link Thread} has ended all its operations.
   */
  public void waitUntilFinished () {
    // This spins with yield instead of sleeping, and returns only once run has finished. It never
    // returns if the thread was not started.
    while (!this.isDone) {
      Thread.yield();
    }
  }
  
}
