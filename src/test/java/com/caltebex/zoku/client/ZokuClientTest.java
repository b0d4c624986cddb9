/*
 * Starts the client on empty record stores, checks its main menu, then opens Aide and A propos,
 * each a form with a picture and a Zoku Client text, and leaves each with OK.
 */
package com.caltebex.zoku.client;

import static com.caltebex.zoku.client.Phone.choose;
import static com.caltebex.zoku.client.Phone.press;
import static com.caltebex.zoku.client.Phone.start;
import static com.caltebex.zoku.client.Phone.text;
import static com.caltebex.zoku.client.Phone.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;

public class ZokuClientTest {

	@Test
	public void splashesLeadToTheMainMenuWhoseHelpAndAboutShowTheirPicture() throws Exception {
		start();
		// Phone.text() ends each list entry with a newline, so the expected string ends with one
		// too.
		assertEquals("Vérifier une carte\nEnregistrer une carte\nDécoder un code QR\nOptions\nAide\nA propos\nQuitter\n",
				text());
		// Each pair is the menu entry, then the title of the screen it opens.
		for (String[] entry : new String[][] { { "Aide", "Aide" }, { "A propos", "A propos de Zoku" } }) {
			choose(entry[0]);
			Form form = (Form) waitFor(entry[1]);
			assertNotNull(((ImageItem) form.get(0)).getImage());
			assertTrue(((StringItem) form.get(1)).getText().startsWith("Zoku Client"));
			press("OK");
			waitFor("Zoku Client");
		}
	}
}
