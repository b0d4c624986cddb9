package com.caltebex.zoku.client.tasks;

import com.caltebex.jsoap.mobile.JSOAPClient;
import com.caltebex.jsoap.mobile.JSOAPGETClient;
import com.caltebex.jsoap.mobile.JSOAPPOSTClient;
import com.caltebex.jsoap.mobile.JSOAPValue;
import com.caltebex.jsoap.mobile.JSOAPValueIterator;
import com.caltebex.jsoap.mobile.JSOAPValues;
import com.caltebex.zoku.client.ZokuClient;

import java.util.Vector;

import javax.microedition.lcdui.List;

/**
 * This class is a {@link Thread} which get events from the server.
 */
public class GetEventsTask extends Thread {
  
  /**
   * The username.
   */
  private String username;
  
  /**
   * The password.
   */
  private String password;
  
  /**
   * The {@link List} context.
   */
  private List context;
  
  
  /**
   * Constructs the {@link Thread} using values.
   * 
   * @param username The username to use for the connection.
   * @param password The password to use for the connection.
   * @param context  The {@link List} context into which we will show the
   *     result.
   */
  public GetEventsTask (
      final String username,
      final String password,
      final List context) {
    this.username = username;
    this.password = password;
    
    this.context = context;
  }
  
  @Override
  public void run () {
    // Any exception, including network failures, is reported as an item in the context list, not
    // rethrown.
    try {
      // Create the SOAP client.
      JSOAPClient client = null;
      if (ZokuClient.ZOKU_CONNECT.equals("HTTP/POST")) {
        client = new JSOAPPOSTClient(ZokuClient.ZOKU_SERVER);
      } else if (ZokuClient.ZOKU_CONNECT.equals("HTTP/GET")) {
        client = new JSOAPGETClient(ZokuClient.ZOKU_SERVER, "soap");
      }
      
      // Set headers
      JSOAPValue session = new JSOAPValue("session");
      // Every call sends the username and password in a session header. No login state is kept
      // between calls.
      session.getValues()
              .add(new JSOAPValue("username", this.username));
      session.getValues()
              .add(new JSOAPValue("password", this.password));
      session.setValues(session.getValues());
      client.setHeaders(session.toString());
      
      // Call the SOAP method
      client.call("getEventsOfMyGroup", new JSOAPValues());
      
      if (!client.getFault().isSet()) {
        JSOAPValueIterator it1 = client.getResult().getIterator();
        while (it1.hasNext()) {
          // The reply has three levels: a result value, then its events, then each event's fields.
          JSOAPValue value1 = it1.next();
          JSOAPValueIterator it2 =
                  value1.getValues().getIterator();
          while (it2.hasNext()) {
            JSOAPValue value2 = it2.next();
            JSOAPValueIterator it3 =
                    value2.getValues().getIterator();
            
            // Sized for the two fields an event is expected to have. It grows if the server sends
            // more.
            Vector<String> event = new Vector<String>(2);
            
            while (it3.hasNext()) {
              JSOAPValue value3 = it3.next();
              
              event.addElement(value3.getContent());
            }
            
            // Only events with exactly two fields are listed, as "first: second", for example "12:
            // Concert". Events with any other field count are skipped silently.
            if (event.size() == 2) {
              this.context.append(
                      event.elementAt(0) +
                      ": " +
                      event.elementAt(1),
                      null
              );
            }
            
          }
        }
      } else {
        // A server fault becomes a single list item, with no image.
        this.context.append(client.getError(), null);
      }
      
    } catch (Exception e) {
      this.context.append(
              "Error while connecting server !" +
              "\n\n" +
              e.toString(),
              null
      );
      e.printStackTrace();
    }
  }
  
}
