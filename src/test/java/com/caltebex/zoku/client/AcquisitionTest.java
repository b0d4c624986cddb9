/*
 * Drives the emulated phone through the QR-code acquisition screens. Pictures are written as PNG
 * files and either shown to the camera through the camera.picture system property or placed in the
 * emulator's file system for the file browser. Every helper follows the same path from the main
 * menu: the job, then the acquisition method, then a snapshot or a file choice. The tests check
 * decoded text, card details with Internet off and on, the refusal of an altered card, and
 * registration to the chosen event.
 */
package com.caltebex.zoku.client;

import static com.caltebex.zoku.client.Phone.card;
import static com.caltebex.zoku.client.Phone.choose;
import static com.caltebex.zoku.client.Phone.current;
import static com.caltebex.zoku.client.Phone.logInAndChooseEvent;
import static com.caltebex.zoku.client.Phone.press;
import static com.caltebex.zoku.client.Phone.qr;
import static com.caltebex.zoku.client.Phone.start;
import static com.caltebex.zoku.client.Phone.startServer;
import static com.caltebex.zoku.client.Phone.text;
import static com.caltebex.zoku.client.Phone.waitFor;
import static com.caltebex.zoku.client.Phone.waitForText;
import static com.caltebex.zoku.client.Phone.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * QR codes read through the camera stand-in and from a picture on MicroEmulator's file system.
 */
public class AcquisitionTest {

	/**
	 * Server and phone are started afresh before each test.
	 */
	@Before
	public void startPhone() throws Exception {
		startServer();
		start();
	}

	/** Shows this picture to the camera of the job, and takes a snapshot with the fire key. */
	private static void camera(String job, File picture) throws Exception {
		// Set before the camera opens so that the snapshot reads this picture.
		System.setProperty("camera.picture", picture.getAbsolutePath());
		waitFor("Zoku Client");
		choose(job);
		waitFor("Choisir un moyen d'acquisition");
		choose("Via l'appareil photo");
		// The fire key is sent only once the camera canvas is current; sent earlier, it would
		// reach the previous screen.
		waitUntil(() -> current() instanceof Canvas, () -> "no camera");
		snapshot();
	}

	private static void snapshot() {
		// The key goes to whatever the current MIDlet shows, which after camera() is the camera
		// canvas.
		MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet()).getDisplayAccess().keyPressed(-5);
	}

	/** Puts the picture in the file system's root c/, and opens it for the job. */
	private static void file(String job, String text) throws Exception {
		// Always the same name, card.png, so the browser steps below can pick it, and each call
		// overwrites the previous picture.
		qr(text, new File(System.getProperty("user.home"), ".microemulator/filesystem/c/card.png"));
		waitFor("Zoku Client");
		choose(job);
		waitFor("Choisir un moyen d'acquisition");
		choose("Via une photo déjà prise");
		// Each choice waits for its entry first, because the browser lists a directory only after
		// loading it.
		waitForText("/c/");
		choose("/c/");
		waitForText("card.png");
		choose("card.png");
	}

	/**
	 * Flips the setting on each call, so two calls put it back as it was.
	 */
	private static void toggleInternet() throws Exception {
		waitFor("Zoku Client");
		choose("Options");
		waitFor("Options");
		choose("Utiliser Internet");
		press("Retour");
	}

	/**
	 * A new temporary file each time, so pictures from one test never overwrite each other.
	 */
	private static File picture(String text) throws Exception {
		return qr(text, File.createTempFile("camera", ".png"));
	}

	@Test
	public void decodingShowsTheTextFromTheCameraAndFromAFile() throws Exception {
		camera("Décoder", picture("Bonjour Zoku"));
		waitFor("Contenu du code QR");
		assertEquals("Bonjour Zoku", text());
		press("OK");
		file("Décoder", "Depuis un fichier");
		waitFor("Contenu du code QR");
		assertEquals("Depuis un fichier", text());
	}

	@Test
	public void aPictureWithNoCodeLeavesTheCameraOnAndRetourReturnsToTheMainMenu() throws Exception {
		File blank = File.createTempFile("camera", ".png");
		// A new BufferedImage is all black, so it holds no code to decode.
		ImageIO.write(new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB), "png", blank);
		camera("Décoder", blank);
		// Gives the snapshot thread time to try and fail; the camera must still be the current
		// screen.
		Thread.sleep(500);
		assertTrue(current() instanceof Canvas);
		// The property changes while the camera stays open, so the next snapshot reads the new
		// picture in the same session.
		System.setProperty("camera.picture", picture("Second essai").getAbsolutePath());
		snapshot();
		waitFor("Contenu du code QR");
		assertEquals("Second essai", text());
		press("OK");
		camera("Décoder", blank);
		// Leaving the camera with Retour must go back to the main menu.
		press("Retour");
		waitFor("Zoku Client");
	}

	@Test
	public void verifyingACardShowsItsDetailsOfflineAndTheServersAnswerOnline() throws Exception {
		// Internet is turned off first, so the details shown come from the card's own text; it is
		// turned back on before the file read to get the server's answer.
		toggleInternet();
		camera("Vérifier", picture(card("ZK20260000013R", "Jean", "Dupont")));
		waitFor("Informations du membre");
		assertEquals("Clé :\nZK20260000013R\nPrénom :\nJean\nNom :\nDupont\nDate de naissance :\n12/03/1990\nType :\nMembre",
				text());
		press("OK");
		toggleInternet();
		file("Vérifier", card("ZK20260000013R", "Jean", "Dupont"));
		waitFor("Résultat de la vérification");
		waitForText("prenom:\nJean");
	}

	@Test
	public void aCardWhoseMd5LineDoesNotMatchIsInvalid() throws Exception {
		// The first name is changed after the card text is built, so its md5 line no longer
		// matches.
		camera("Vérifier", picture(card("ZK20260000013R", "Jean", "Dupont").replace("Jean", "Jeanne")));
		waitFor("Informations Invalides");
		assertTrue(text(), text().startsWith("Le code à barres est invalide."));
	}

	@Test
	public void registeringACardThroughTheCameraAddsItToTheChosenEvent() throws Exception {
		// Registering needs a login and a chosen event, which it adds the card to.
		logInAndChooseEvent();
		camera("Enregistrer", picture(card("ZK20260000013R", "Jean", "Dupont")));
		waitFor("Résultat de l'enregistrement");
		waitForText("La carte (ZK20260000013R) a correctement été ajoutée à l'événement \"Gala de printemps\"");
	}
}
