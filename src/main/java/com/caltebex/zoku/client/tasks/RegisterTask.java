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

/**
 * This class is a {@link Thread} used to register a card into an event.
 */
public class RegisterTask extends Thread {
  
  /**
   * The username.
   */
  private String username;
  
  /**
   * The password.
   */
  private String password;
  
  /**
   * The {@link Form} used into which we will put the result.
   */
  private Form next;
  
  /**
   * The key card to register.
   */
  private String key;
  
  /**
   * The event id to which we will associate the card.
   */
  private String id;
  
  /**
   * The name of the event we want to add to to give the card.
   */
  private String name;
  
  /**
   * Is the user already logged in ?
   */
  private boolean logged;
  
  /**
   * The {@link com.caltebex.zoku.client.tools.DisplayManager DisplayManager}
   * switcher.
   */
  private DisplayManager manager;
  
  
  /**
   * Simple constructor.
   * 
   * @param username The username to use for login.
   * @param password The password to use for login.
   * @param logged   True if user is already logged in, false otherwise.
   * @param key      The qrcode key to associate.
   * @param id       The id of the event we want to add the card to.
   * @param name     The name of the event (for user information).
   * @param next     The {@link com.caltebex.zoku.client.tools.DisplayManager
   *     DisplayManager} next {@link javax.microedition.lcdui.Form Form}.
   * @param manager  The {@link com.caltebex.zoku.client.tools.DisplayManager
   *     DisplayManager} switcher.
   */
  public RegisterTask (final String username,
      final String password,
      final boolean logged,
      final String key,
      final String id,
      final String name,
      final Form next,
      final DisplayManager manager) {
    this.username = username;
    this.password = password;
    this.logged = logged;
    
    this.key = key;
    this.id = id;
    this.name = name;
    
    this.next = next;
    this.manager = manager;
  }
  
  
  @Override
  public void run () {
    // Then it tries to connect the user (if he is not already)
    try {
      // Create the client according the type choosen
      JSOAPClient client = null;
      if (ZokuClient.ZOKU_CONNECT.equals("HTTP/POST")) {
        client = new JSOAPPOSTClient(ZokuClient.ZOKU_SERVER);
      } else if (ZokuClient.ZOKU_CONNECT.equals("HTTP/GET")) {
        client = new JSOAPGETClient(ZokuClient.ZOKU_SERVER, "soap");
      }
      
      // Add the headers, as a session as it's a login.
      if (this.logged) {
        JSOAPValue session = new JSOAPValue("session");
        session.getValues()
                .add(new JSOAPValue("username", this.username));
        session.getValues()
                .add(new JSOAPValue("password", this.password));
        session.setValues(session.getValues());
        client.setHeaders(session.toString());
      }
      
      // Set parameters to call
      JSOAPValues parameters = new JSOAPValues();
      // The parameters are added in this order, key then id, to build the call.
      parameters.add(new JSOAPValue("key", this.key));
      parameters.add(new JSOAPValue("id", this.id));
      
      // Call the SOAP method.
      client.call("registerCardIntoEvent", parameters);
      
      if (!client.getFault().isSet()) {
        // parse results
        JSOAPValueIterator it1 = client.getResult().getIterator();
        while (it1.hasNext()) {
          JSOAPValue val = it1.next();
          
          // Parse the result
          if (val.getContent().equals("TRUE")) {
            this.next.append(
                    "La carte (" +
                    this.key +
                    ") a correctement été ajoutée à l'événement \"" +
                    this.name +
                    "\"");
          }
          
        }
      } else { // get errors
        // A server fault puts the server's error text in the form instead of the success message.
        this.next.append(client.getError());
      }
      
      // Show the result with the next Form
      this.manager.next(this.next);
      
    } catch (Exception e) {
      this.next.append(
              "Error while connecting server !" +
              "\n\n" +
              e.toString());
      // This is shown after an exception as well, so the error text is visible and the user is not
      // left on the previous screen.
      this.manager.next(this.next);
      e.printStackTrace();
    }
  }
  
}
