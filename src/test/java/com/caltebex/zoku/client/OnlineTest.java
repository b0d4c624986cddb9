/*
 * Runs the jobs that call the server: logging in, changing the event, and verifying and
 * registering card keys typed by hand. enterKey is shared with HistoryTest. It must start from the
 * main menu and returns right after Valider, so callers wait for the result screen themselves. The
 * last test points the HTTP proxy port at a port where nothing listens, and puts the old value
 * back in finally so that later tests reach the server again.
 */
package com.caltebex.zoku.client;

import static com.caltebex.zoku.client.Phone.choose;
import static com.caltebex.zoku.client.Phone.logInAndChooseEvent;
import static com.caltebex.zoku.client.Phone.press;
import static com.caltebex.zoku.client.Phone.requests;
import static com.caltebex.zoku.client.Phone.start;
import static com.caltebex.zoku.client.Phone.startServer;
import static com.caltebex.zoku.client.Phone.text;
import static com.caltebex.zoku.client.Phone.type;
import static com.caltebex.zoku.client.Phone.waitFor;
import static com.caltebex.zoku.client.Phone.waitForLogin;
import static com.caltebex.zoku.client.Phone.waitForText;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.Before;
import org.junit.Test;

/**
 * The jobs that talk to the server stand-in, reached through the fixed address and the HTTP proxy.
 */
public class OnlineTest {

	/**
	 * Each test starts from a fresh server and phone.
	 */
	@Before
	public void startPhone() throws Exception {
		startServer();
		start();
	}

	/** Vérifier or Enregistrer une carte › Manuellement, with this key. */
	static void enterKey(String job, String key) throws Exception {
		// Waits for the main menu, so it must be called from there.
		waitFor("Zoku Client");
		choose(job);
		waitFor("Choisir un moyen d'acquisition");
		choose("Manuellement");
		waitFor("Saissez manuellement la clé de la carte");
		type(key);
		press("Valider");
	}

	@Test
	public void logInRefusesAWrongPasswordThenAcceptsTheRightOne() throws Exception {
		choose("Options");
		waitFor("Options");
		choose("Se connecter");
		waitFor("Connection au serveur Zoku");
		type("alice", "wrong");
		press("Valider");
		// A wrong password shows the message and leaves the form open, so the right one is typed
		// into the same form.
		waitForText("Mauvais nom d'utilisateur ou mot de passe.");
		type("alice", "secret");
		press("Valider");
		waitForLogin();
		choose("Options");
		// The logout entry names the user, which shows the login was kept.
		waitForText("Se déconnecter (alice)");
	}

	@Test
	public void theChosenEventShowsInOptionsAndNoAddressCarriesThePassword() throws Exception {
		logInAndChooseEvent();
		choose("Options");
		waitForText("Changer d'évènement (Gala de printemps)");
		choose("Changer d'évènement");
		// Events are listed as "number: title", so choosing the prefix "13: " picks that event.
		waitForText("13: Forum de l'astronomie");
		choose("13: ");
		waitFor("Zoku Client");
		choose("Options");
		waitForText("Changer d'évènement (Forum de l'astronomie)");
		// Every request the server recorded during this test is checked for the word "password".
		for (String request : requests) {
			assertFalse(request, request.contains("password"));
		}
	}

	@Test
	public void verifyingAKeyShowsTheCardOrTheServersFaultOrTheFormsRefusal() throws Exception {
		enterKey("Vérifier", "ZK20260000023S");
		waitFor("Résultat de la vérification");
		// Each field shows as name, colon, newline and value, followed by two blank lines before
		// the next field.
		assertTrue(text(), text().startsWith("cle:\nZK20260000023S\n\n\nprenom:\nMarie\n\n\nnom:\nDurand\n"));
		press("OK");
		enterKey("Vérifier", "ZK20260000043U");
		waitFor("Résultat de la vérification");
		// A well-formed key the server does not know shows the server's fault text.
		waitForText("Carte inconnue : ZK20260000043U");
		press("OK");
		enterKey("Vérifier", "ZK20260000043V");
		// A key differing only in its last character is refused by the form itself; no result
		// screen is awaited.
		waitForText("La clé saisie n'est pas valide ou a été mal saisie.");
	}

	@Test
	public void aRegisteredCardListsItsEvent() throws Exception {
		logInAndChooseEvent();
		enterKey("Enregistrer", "ZK20260000033T");
		waitFor("Résultat de l'enregistrement");
		waitForText("La carte (ZK20260000033T) a correctement été ajoutée à l'événement \"Gala de printemps\"");
		press("OK");
		enterKey("Vérifier", "ZK20260000033T");
		waitFor("Résultat de la vérification");
		// After registering, verifying the same key lists the event it was added to.
		waitForText("evenement:\nGala de printemps\n");
	}

	@Test
	public void anUnreachableServerIsShownByVerifyingAndRegistering() throws Exception {
		logInAndChooseEvent();
		String port = System.getProperty("http.proxyPort");
		// A loopback port is bound and closed at once, so connecting to it is refused.
		ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		closed.close();
		System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		try {
			enterKey("Vérifier", "ZK20260000023S");
			waitFor("Résultat de la vérification");
			waitForText("Error while connecting server !");
			press("OK");
			enterKey("Enregistrer", "ZK20260000023S");
			waitFor("Résultat de l'enregistrement");
			waitForText("Error while connecting server !");
		} finally {
			// Restored even when an assertion fails, so later tests still reach the server.
			System.setProperty("http.proxyPort", port);
		}
	}
}
