/*
 * Runs the options and history screens across whole restarts of the phone. Within one test,
 * restart() shows that a setting written before still reads back afterwards. The history test
 * first verifies three keys to fill the list, then runs each command on a chosen entry, then
 * deletes everything and runs the copy commands on the empty list.
 */
package com.caltebex.zoku.client;

import static com.caltebex.zoku.client.OnlineTest.enterKey;
import static com.caltebex.zoku.client.Phone.choose;
import static com.caltebex.zoku.client.Phone.current;
import static com.caltebex.zoku.client.Phone.logInAndChooseEvent;
import static com.caltebex.zoku.client.Phone.press;
import static com.caltebex.zoku.client.Phone.restart;
import static com.caltebex.zoku.client.Phone.start;
import static com.caltebex.zoku.client.Phone.startServer;
import static com.caltebex.zoku.client.Phone.text;
import static com.caltebex.zoku.client.Phone.waitFor;
import static com.caltebex.zoku.client.Phone.waitForText;
import static com.caltebex.zoku.client.Phone.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.List;

import org.junit.Before;
import org.junit.Test;

/**
 * The settings kept in the record stores across restarts, and Options › Historique.
 */
public class HistoryTest {

	/**
	 * Each test starts from a fresh server and phone.
	 */
	@Before
	public void startPhone() throws Exception {
		startServer();
		start();
	}

	private static void openOptions() throws Exception {
		waitFor("Zoku Client");
		choose("Options");
		waitFor("Options");
	}

	@Test
	public void internetUseAndLoginOutlastARestartAndSoDoesLoggingOut() throws Exception {
		openOptions();
		choose("Utiliser Internet");
		waitForText("Utiliser Internet : Non");
		press("Retour");
		logInAndChooseEvent();
		// Quitting goes back to the launcher, and restart then launches the client again, so the
		// options come from storage.
		choose("Quitter");
		waitFor("Launcher");
		restart();
		openOptions();
		// The trailing newline makes sure "Non" is the whole item and not a prefix.
		assertTrue(text(), text().contains("Utiliser Internet : Non\n"));
		choose("Se déconnecter (alice)");
		waitForText("Se connecter");
		restart();
		openOptions();
		// Exact equality shows that after logging out there are three items only, with no event
		// entry left.
		assertEquals("Historique\nSe connecter\nUtiliser Internet : Non\n", text());
	}

	private static List openHistory() throws Exception {
		openOptions();
		choose("Historique");
		// Choosing Historique must not lead to the login form.
		assertNotEquals("Connection au serveur Zoku", current().getTitle());
		return (List) waitFor("Historique");
	}

	@Test
	public void historyListsAcceptedKeysAndCopiesVerifiesRegistersAndDeletesThem() throws Exception {
		logInAndChooseEvent();
		// The keys are verified in this order, and the list shows them in the same order.
		for (String key : new String[] { "ZK20260000013R", "ZK20260000023S", "ZK20260000033T" }) {
			enterKey("Vérifier", key);
			waitFor("Résultat de la vérification");
			press("OK");
		}
		List history = openHistory();
		assertEquals("ZK20260000013R\nZK20260000023S\nZK20260000033T\n", text());
		// The second entry is selected, so Copier, Vérifier, Enregistrer and Supprimer all act on
		// the second key.
		history.setSelectedIndex(1, true);
		press("Copier");
		waitFor("Clé");
		assertEquals("ZK20260000023S", text());
		press("OK");
		waitFor("Historique");
		press("Copier tout");
		waitFor("Clés");
		assertEquals("ZK20260000013R\nZK20260000023S\nZK20260000033T\n", text());
		press("OK");
		waitFor("Historique");
		press("Vérifier");
		waitFor("Résultat de la vérification");
		waitForText("prenom:\nMarie");
		press("OK");
		waitFor("Historique");
		press("Enregistrer");
		waitFor("Résultat de l'enregistrement");
		waitForText("La carte (ZK20260000023S) a correctement été ajoutée");
		press("OK");
		waitFor("Historique");
		press("Supprimer");
		// The list updates at once, and the remaining keys keep their order.
		assertEquals("ZK20260000013R\nZK20260000033T\n", text());
		press("Retour");
		// Reopening shows the deletion was stored and not only shown.
		List remaining = openHistory();
		assertEquals("ZK20260000013R\nZK20260000033T\n", text());
		press("Supprimer tout");
		// Supprimer tout replaces the list with a new screen, so the test waits until the old list
		// object is no longer current.
		waitUntil(() -> current() != remaining, () -> "the list stays");
		assertEquals("", text());
		press("Retour");
		List empty = openHistory();
		assertEquals("", text());
		press("Copier");
		// With no entry to copy, Copier stays on the list, while Copier tout still opens an empty
		// Clés screen.
		assertEquals(empty, current());
		press("Copier tout");
		waitFor("Clés");
		assertEquals("", text());
		press("OK");
		waitFor("Historique");
		press("Retour");
		waitFor("Zoku Client");
	}
}
