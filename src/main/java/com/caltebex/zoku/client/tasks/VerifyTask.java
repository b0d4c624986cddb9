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
 * This class is a {@link Thread} used to verif a card, getting information and
 * linked events.
 */
public class VerifyTask extends Thread {
  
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
   * The key card to verif.
   */
  private String key;
  
  /**
   * Is the user logged in ?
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
   * @param username The username.
   * @param password The password.
   * @param logged   Is the user already logged in ?
   * @param key      The qrcode key of the card to verif.
   * @param next     The {@link Form} where we will put result.
   * @param manager  The {@link com.caltebex.zoku.client.tools.DisplayManager
   *     DisplayManager} switcher.
   */
  public VerifyTask (final String username,
      final String password,
      final boolean logged,
      final String key,
      final Form next,
      final DisplayManager manager) {
    this.username = username;
    this.password = password;
    this.logged = logged;
    
    this.key = key;
    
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
      parameters.add(new JSOAPValue("key", this.key));
      
      // Call the SOAP method.
      client.call("verifyCardByKey", parameters);
      
      if (!client.getFault().isSet()) {
        // parse results
        JSOAPValueIterator it1 = client.getResult().getIterator();
        while (it1.hasNext()) {
          JSOAPValue val = it1.next();
          // Each result value holds named children, and each child is appended as
          // "name:\ncontent\n\n". For example, owner and Alice give "owner:\nAlice\n\n".
          JSOAPValueIterator it2 =
                  val.getValues().getIterator();
          while (it2.hasNext()) {
            // This reuses val for the child. The outer iterator was taken before this, so the
            // outer loop is unaffected.
            val = it2.next();
            
            // Parse the result
            this.next.append(
                    val.getName() +
                    ":\n" +
                    val.getContent() +
                    "\n\n");
            
          }
          
        }
      } else { // get errors
        // A server fault puts the error text in the form in place of the card details.
        this.next.append(client.getError());
      }
      
      // Show the result with the next Form
      this.manager.next(this.next);
      
    } catch (Exception e) {
      this.next.append(
              "Error while connecting server !" +
              "\n\n" +
              e.toString());
      this.manager.next(this.next);
      e.printStackTrace();
    }
  }
  
}
