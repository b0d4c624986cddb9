package com.caltebex.zoku.client;

import static org.junit.Assert.fail;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.imageio.ImageIO;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import server.ZokuServer;

/**
 * Test helper: starts ZokuClient in MicroEmulator's Headless launcher, as its users start it, and
 * works its screens through the emulator's own DisplayAccess.
 */
public final class Phone {

	/**
	 * Shared by every test in the JVM and null until startServer() first runs.
	 */
	private static HttpServer server;

	/** The method and URI of each request that the server stand-in received. */
	public static final List<String> requests = new CopyOnWriteArrayList<>();

	private Phone() {
	}

	/** Starts the server stand-in once, on a free port, records its requests, and points the JVM's HTTP proxy at it. */
	public static void startServer() throws Exception {
		// Later calls reuse the first server and its data file, so registrations made by one test
		// stay visible to the next.
		if (server == null) {
			ZokuServer zoku = new ZokuServer("stubs/zoku-server.txt");
			// Port 0 lets the system pick a free port, which is read back below for the proxy
			// setting.
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.createContext(ZokuServer.PATH, exchange -> {
				requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
				zoku.handle(exchange);
			});
			server.start();
			// These must be set before the client opens a connection: they send its HTTP requests
			// to this server, whatever host they name.
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		}
	}

	/** Ends the MIDlet shown, as Quitter does, then starts it on empty record stores. */
	public static void start() throws Exception {
		// The running MIDlet is ended before its record store files are deleted.
		quit();
		// listFiles() gives null when the folder does not exist yet, which is treated here as no
		// suites.
		File[] suites = new File(System.getProperty("user.home"), ".microemulator").listFiles();
		for (File suite : suites == null ? new File[0] : suites) {
			if (suite.getName().startsWith("suite-")) {
				for (File store : suite.listFiles()) {
					store.delete();
				}
			}
		}
		restart();
	}

	/** Ends the MIDlet shown, then starts it again on the record stores it had, and waits for its main menu. */
	public static void restart() throws Exception {
		quit();
		// With --rms file the record stores stay on disk between runs, which is what start()
		// clears and restart() keeps.
		Headless.main(new String[] { "--rms", "file", "--impl", "org.microemu.cldc.file.FileSystem",
				ZokuClient.class.getName() });
		waitFor("Zoku Client");
	}

	private static void quit() {
		MIDlet midlet = MIDletBridge.getCurrentMIDlet();
		if (midlet != null) {
			MIDletBridge.getMicroEmulator().notifyDestroyed(MIDletBridge.getMIDletContext(midlet));
		}
	}

	private static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet()).getDisplayAccess();
	}

	public static Displayable current() {
		return display().getCurrent();
	}

	/** Waits until the condition holds, ten seconds at most. */
	public static void waitUntil(BooleanSupplier condition, Supplier<String> failure) throws InterruptedException {
		// 200 tries of 50 ms make the ten seconds; the check after the loop lets a condition met
		// during the last sleep pass.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
		}
		if (!condition.getAsBoolean()) {
			fail(failure.get());
		}
	}

	/** Waits until the screen shown has this title, and returns it. */
	public static Displayable waitFor(String title) throws InterruptedException {
		// The MIDlet is checked first because display() reads the current MIDlet, which is null
		// while it starts.
		waitUntil(() -> MIDletBridge.getCurrentMIDlet() != null && current() != null && title.equals(current().getTitle()),
				() -> "no screen '" + title + "', shown: " + (current() == null ? null : current().getTitle()));
		return current();
	}

	/** Waits until the text of the screen shown holds this text. */
	public static void waitForText(String part) throws InterruptedException {
		waitUntil(() -> text().contains(part), () -> "no '" + part + "' in: " + text());
	}

	/** Selects the entry that starts with this text in the list shown, then presses its select command. */
	public static void choose(String entry) throws Exception {
		Choice list = (Choice) current();
		for (int i = 0; i < list.size(); i++) {
			if (list.getString(i).startsWith(entry)) {
				list.setSelectedIndex(i, true);
				// Lists carry either a "Valider" or a "Sélectionner" command; "Valider" wins when
				// both exist.
				press(command("Valider") != null ? "Valider" : "Sélectionner");
				return;
			}
		}
		// Entries match by prefix, and the first match is taken.
		fail("no entry '" + entry + "' in: " + text());
	}

	/** Presses the command with this label on the screen shown. */
	public static void press(String label) throws Exception {
		Command command = command(label);
		if (command == null) {
			fail("no command '" + label + "' on " + current().getTitle());
		}
		display().commandAction(command, current());
	}

	private static Command command(String label) throws Exception {
		// getCommands() is not public in Displayable, so it is reached by reflection.
		Method commands = Displayable.class.getDeclaredMethod("getCommands");
		commands.setAccessible(true);
		for (Object command : (Vector<?>) commands.invoke(current())) {
			if (((Command) command).getLabel().equals(label)) {
				return (Command) command;
			}
		}
		return null;
	}

	/** Types the text into the text fields of the form shown, in their order. */
	public static void type(String... texts) {
		Form form = (Form) current();
		// Text i goes to item i, so each of the first texts.length items must be a TextField.
		for (int i = 0; i < texts.length; i++) {
			((TextField) form.get(i)).setString(texts[i]);
		}
	}

	/** The text of the screen shown: a list's entries, a form's strings, or a text box. */
	public static String text() {
		Displayable shown = current();
		StringBuilder text = new StringBuilder();
		if (shown instanceof Choice) {
			for (int i = 0; i < ((Choice) shown).size(); i++) {
				text.append(((Choice) shown).getString(i)).append('\n');
			}
		} else if (shown instanceof Form) {
			for (int i = 0; i < ((Form) shown).size(); i++) {
				Item item = ((Form) shown).get(i);
				// Items other than StringItem give their label, not their value.
				text.append(item instanceof StringItem ? ((StringItem) item).getText() : item.getLabel()).append('\n');
			}
		} else if (shown instanceof TextBox) {
			text.append(((TextBox) shown).getString());
		}
		return text.toString();
	}

	/** Waits for the main menu that a login shows: ZokuClient marks the user logged in just after. */
	public static void waitForLogin() throws InterruptedException {
		waitFor("Zoku Client");
		// The title shows before the login is recorded; without the pause the next step can run as
		// logged out.
		Thread.sleep(300);
	}

	/** Logs alice in through Options › Se connecter, then picks her event 12 in Options. */
	public static void logInAndChooseEvent() throws Exception {
		waitFor("Zoku Client");
		choose("Options");
		waitFor("Options");
		choose("Se connecter");
		waitFor("Connection au serveur Zoku");
		type("alice", "secret");
		press("Valider");
		waitForLogin();
		choose("Options");
		waitFor("Options");
		choose("Choisir un évènement");
		waitForText("12: ");
		choose("12: ");
		waitFor("Zoku Client");
	}

	/** A card's QR text as ContentAnalyzer reads it: key, names, birth date, type, then the MD5 line. */
	public static String card(String key, String firstName, String lastName) throws Exception {
		// For key K, Ann, Lee this is "K|Ann|Lee|12/03/1990|Membre|", trailing bar included, and
		// the hash is taken over it wrapped in <Zoku> tags.
		String fields = key + "|" + firstName + "|" + lastName + "|12/03/1990|Membre|";
		byte[] hash = MessageDigest.getInstance("MD5").digest(("<Zoku>" + fields + "</Zoku>").getBytes("UTF-8"));
		// The bars become line breaks, and %032x keeps leading zeros so the MD5 line is always 32
		// hex digits.
		return fields.replace('|', '\n') + String.format("%032x", new BigInteger(1, hash));
	}

	/** Writes a picture of the text's QR code, made with ZXing, and returns its file. */
	public static File qr(String text, File file) throws Exception {
		// The matrix is 200 by 200 pixels; x is the column, y the row.
		BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
		BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 200; x++) {
			for (int y = 0; y < 200; y++) {
				image.setRGB(x, y, matrix.get(x, y) ? 0 : 0xffffff);
			}
		}
		// The file must be given with a parent folder, since getParentFile() is null otherwise.
		file.getParentFile().mkdirs();
		ImageIO.write(image, "png", file);
		return file;
	}
}
