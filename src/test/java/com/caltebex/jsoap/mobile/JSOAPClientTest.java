/*
 * Exercises the SOAP library end to end over HTTP, plus value serialisation and parsing without
 * the network. One server is started for the whole class on a port picked at start-up and stopped
 * after the last test. The call tests go through the JSOAPClient interface with both the GET and
 * POST clients, checking results, faults, and that a refused connection raises an IOException.
 */
package com.caltebex.jsoap.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import server.ZokuServer;

/**
 * The library's calls against the server stand-in, through both clients.
 */
public class JSOAPClientTest {

	/**
	 * Shared by all tests in the class; each call opens its own connection to target.
	 */
	private static HttpServer server;
	private static String target;

	@BeforeClass
	public static void startServer() throws Exception {
		// Port 0 is passed and the bound port is read back on the next line, so the test needs no
		// fixed free port.
		server = ZokuServer.start(0, "stubs/zoku-server.txt");
		target = "http://127.0.0.1:" + server.getAddress().getPort() + ZokuServer.PATH;
	}

	@AfterClass
	public static void stopServer() {
		server.stop(0);
	}

	/**
	 * Builds the one-parameter list, named "key", that verifyCardByKey takes.
	 */
	private static JSOAPValues key(String key) {
		JSOAPValues values = new JSOAPValues();
		values.add(new JSOAPValue("key", key));
		return values;
	}

	@Test
	public void aGetCallReadsTheNestedEventsOfTheSessionsGroup() throws Exception {
		JSOAPValue session = new JSOAPValue("session");
		session.getValues().add(new JSOAPValue("username", "bruno"));
		session.getValues().add(new JSOAPValue("password", "abd706aa384dca655ece72b256cccf57"));
		session.setValues(session.getValues());
		JSOAPClient client = new JSOAPGETClient(target, "soap");
		client.setHeaders(session.toString());
		// An empty JSOAPValues sends the operation with no parameters.
		client.call("getEventsOfMyGroup", new JSOAPValues());
		assertFalse(client.getFault().isSet());
		// The first result value holds the events; each event's first child is its number and its
		// second its title.
		JSOAPValue event = client.getResult().get(0).getValues().get(0);
		assertEquals("21", event.getValues().get(0).getContent());
		assertEquals("Assemblée générale", event.getValues().get(1).getContent());
	}

	@Test
	public void aPostCallReadsTheCardAndAnUnknownKeyAnswersAFault() throws Exception {
		JSOAPClient client = new JSOAPPOSTClient(target);
		client.call("verifyCardByKey", key("ZK20260000023S"));
		assertFalse(client.isFault());
		JSOAPValues card = client.getResult().get(0).getValues();
		assertEquals("prenom", card.get(1).getName());
		assertEquals("Marie", card.get(1).getContent());
		// The same client is reused, so this call must replace the earlier answer for the fault to
		// show.
		client.call("verifyCardByKey", key("ZK00000000000A"));
		assertTrue(client.getFault().isSet());
		assertEquals("Carte inconnue : ZK00000000000A", client.getError());
	}

	@Test
	public void aCallToAPortWhereNothingListensThrows() throws Exception {
		// A free loopback port is bound and then closed, so nothing listens there and the
		// connection is refused.
		ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		socket.close();
		try {
			new JSOAPPOSTClient("http://127.0.0.1:" + socket.getLocalPort() + ZokuServer.PATH).call("debugLogin",
					new JSOAPValues());
			fail("no exception");
		} catch (IOException e) {
			// nothing could be sent
		}
	}

	@Test
	public void aTypedValueKeepsItsTypeAndValuesAreCounted() {
		assertEquals("<id xsi:type=\"xsd:int\">12</id>", new JSOAPValue("id", "12", "int").toString());
		// An empty type writes no xsi:type attribute at all.
		assertEquals("<id>12</id>", new JSOAPValue("id", "12", "").toString());
		JSOAPValues values = key("A");
		values.add(new JSOAPValue("b", "B"));
		values.add(new JSOAPValue("c", "C"));
		// Three: the value from key plus the two added.
		assertEquals(3, values.computeSize());
	}

	@Test
	public void indentedChildrenAreReadAsValues() {
		JSOAPValue card = new JSOAPValue();
		// The newlines and indentation between children must not become values or shift indexes,
		// so index 1 is still the second child.
		card.setFromString("<return>\n  <cle>ZK20260000023S</cle>\n  <prenom>Marie</prenom>\n</return>");
		assertEquals("prenom", card.getValues().get(1).getName());
		assertEquals("Marie", card.getValues().get(1).getContent());
	}
}
