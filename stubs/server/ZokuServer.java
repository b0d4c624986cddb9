/*
 * Wraps every answer, faults included, in a SOAP envelope sent with HTTP status 200, whereas the
 * SOAP 1.1 HTTP binding sends a fault with status 500.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Stand-in for the Zoku SOAP server at http://server.example/zoku/Zoku_Server/server.php, which
 * can't be had. It answers the four operations that ZokuClient's tasks call (debugLogin,
 * getEventsOfMyGroup, verifyCardByKey, registerCardIntoEvent) on the users, events and cards of a
 * plain text file, and keeps registrations in memory. It takes GET with ?soap= and POST alike, and
 * answers compact XML in UTF-8. It listens on 127.0.0.1 and takes the absolute request URI that a
 * proxy receives, so that the JVM settings -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT bring
 * the client's requests to it.
 *
 * Usage: java server.ZokuServer PORT [DATA_FILE, by default stubs/zoku-server.txt]
 */
public class ZokuServer implements HttpHandler {

	public static final String PATH = "/zoku/Zoku_Server/server.php";

	/** name: password, group */
	private final Map<String, String[]> users = new HashMap<>();
	/** each: group, id, name */
	private final List<String[]> events = new ArrayList<>();
	/** key: first name, last name, birth date, type */
	private final Map<String, String[]> cards = new HashMap<>();
	/** key: the ids of the events the card is registered into */
	private final Map<String, Set<String>> registrations = new HashMap<>();

	public ZokuServer(String dataFile) throws IOException {
		for (String line : Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8)) {
			String[] f = line.split("\\|");
			if (f[0].equals("user")) {
				users.put(f[1], new String[] { f[2], f[3] });
			} else if (f[0].equals("event")) {
				events.add(new String[] { f[1], f[2], f[3] });
			} else if (f[0].equals("card")) {
				cards.put(f[1], new String[] { f[2], f[3], f[4], f[5] });
			}
		}
	}

	public static HttpServer start(int port, String dataFile) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext(PATH, new ZokuServer(dataFile));
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(Integer.parseInt(args[0]), args.length > 1 ? args[1] : "stubs/zoku-server.txt");
		System.out.println("Zoku server stand-in on 127.0.0.1:" + server.getAddress().getPort());
	}

	public void handle(HttpExchange exchange) throws IOException {
		String answer;
		try {
			answer = answer(request(exchange));
		} catch (Exception e) {
			answer = fault(e.getMessage());
		}
		byte[] bytes = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><SOAP-ENV:Envelope"
				+ " xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\"><SOAP-ENV:Body>" + answer
				+ "</SOAP-ENV:Body></SOAP-ENV:Envelope>").getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(200, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	/** The request's XML: the body of a POST, or the soap parameter of a GET. */
	private static String request(HttpExchange exchange) throws IOException {
		if (exchange.getRequestMethod().equals("POST")) {
			InputStream in = exchange.getRequestBody();
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;) {
				data.write(buffer, 0, n);
			}
			return new String(data.toByteArray(), StandardCharsets.UTF_8);
		}
		String query = exchange.getRequestURI().getRawQuery();
		for (String parameter : (query == null ? "" : query).split("&")) {
			if (parameter.startsWith("soap=")) {
				return URLDecoder.decode(parameter.substring(5), "UTF-8");
			}
		}
		throw new IOException("Requête sans paramètre soap");
	}

	private String answer(String xml) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		Document document = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
		Element operation = skipText(document.getElementsByTagNameNS("*", "Body").item(0).getFirstChild());
		Map<String, String> parameters = new HashMap<>();
		for (Element e = skipText(operation.getFirstChild()); e != null; e = skipText(e.getNextSibling())) {
			parameters.put(e.getLocalName(), e.getTextContent());
		}
		String username = text(document, "username");
		String password = text(document, "password");
		String[] user = users.get(username);
		boolean logged = user != null && md5(user[0]).equals(password);
		String function = operation.getLocalName();
		StringBuilder result = new StringBuilder("<return>");
		if (function.equals("debugLogin")) {
			result.append(element("username", username)).append(element("password", password))
					.append(element("logged", logged ? "TRUE" : "FALSE"));
		} else if (function.equals("getEventsOfMyGroup")) {
			check(logged, "Utilisateur inconnu ou mot de passe incorrect.");
			for (String[] event : events) {
				if (event[0].equals(user[1])) {
					result.append("<evenement>").append(element("id", event[1])).append(element("nom", event[2]))
							.append("</evenement>");
				}
			}
		} else if (function.equals("verifyCardByKey")) {
			String key = key(parameters);
			String[] card = cards.get(key);
			result.append(element("cle", key)).append(element("prenom", card[0])).append(element("nom", card[1]))
					.append(element("naissance", card[2])).append(element("type", card[3]));
			synchronized (registrations) {
				Set<String> ids = registrations.getOrDefault(key, new LinkedHashSet<>());
				for (String[] event : events) {
					if (ids.contains(event[1])) {
						result.append(element("evenement", event[2]));
					}
				}
			}
		} else if (function.equals("registerCardIntoEvent")) {
			check(logged, "Vous devez être connecté pour enregistrer une carte.");
			String key = key(parameters);
			String id = parameters.get("id");
			boolean found = false;
			for (String[] event : events) {
				found |= event[0].equals(user[1]) && event[1].equals(id);
			}
			check(found, "L'évènement " + id + " n'appartient pas à votre groupe.");
			synchronized (registrations) {
				registrations.computeIfAbsent(key, k -> new LinkedHashSet<>()).add(id);
			}
			result.append("TRUE");
		} else {
			throw new Exception("Opération inconnue : " + function);
		}
		return "<ns1:" + function + "Response xmlns:ns1=\"urn:zoku\">" + result.append("</return>") + "</ns1:"
				+ function + "Response>";
	}

	/** The key parameter, upper-cased as CodeAnalyzer reads it; it must name a known card. */
	private String key(Map<String, String> parameters) throws Exception {
		String key = String.valueOf(parameters.get("key")).toUpperCase();
		check(cards.containsKey(key), "Carte inconnue : " + key);
		return key;
	}

	private static void check(boolean condition, String message) throws Exception {
		if (!condition) {
			throw new Exception(message);
		}
	}

	private static String fault(String message) {
		return "<SOAP-ENV:Fault><faultcode>SOAP-ENV:Client</faultcode>" + element("faultstring", message)
				+ "</SOAP-ENV:Fault>";
	}

	private static String element(String name, String content) {
		String text = String.valueOf(content).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		return "<" + name + ">" + text + "</" + name + ">";
	}

	private static String text(Document document, String name) {
		NodeList list = document.getElementsByTagNameNS("*", name);
		return list.getLength() == 0 ? null : list.item(0).getTextContent();
	}

	/** The node itself, or the first element after it. */
	private static Element skipText(Node node) {
		while (node != null && !(node instanceof Element)) {
			node = node.getNextSibling();
		}
		return (Element) node;
	}

	private static String md5(String text) throws Exception {
		byte[] hash = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
		return String.format("%032x", new BigInteger(1, hash));
	}
}
