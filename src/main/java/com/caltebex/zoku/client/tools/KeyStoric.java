package com.caltebex.zoku.client.tools;

import com.caltebex.zoku.client.tasks.RegisterTask;
import com.caltebex.zoku.client.tasks.VerifyTask;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * Gère l'affichage des codes enregistrés dans le store, gere la vérification et
 * l'enregistrement.
 * 
 */

public class KeyStoric extends Thread implements CommandListener {
	private volatile boolean isDone;

	private Display display;

	private Command back;
	private Command verify;
	private Command register;
	private Command delete;
	private Command deleteAll;
	private Command copy;
	private Command copyAll;
	private Command ok;

	private List keys;
	private ParametersStore keyStore;
	private DisplayManager manager;
	private String username;
	private String password;
	private boolean logged;
	private String eventName;
	private int eventID;

	/**
	 * Construction.
	 * Pré condition : --
	 * Post condition : L'objet keystoric est crée mais pas lancé. Le store est ouvert.
	 * @param display Le Display MIDP à utiliser.
	 * @param storeName Le nom du store.
	 */
	public KeyStoric(Display display, String storeName, String username, String password, boolean logged, String eventName, int eventID) {
		this.display = display;
		this.manager = new DisplayManager(this.display);  // gère les backs, nexts
		this.username = username;
		this.password = password;
		this.logged = logged;
		this.eventID = eventID;
		this.eventName = eventName;

		back = new Command("Retour", Command.EXIT, 0);
		verify = new Command("Vérifier", Command.ITEM, 0);
		register = new Command("Enregistrer", Command.ITEM, 0);
		copy = new Command("Copier", Command.ITEM, 0);
		copyAll = new Command("Copier tout", Command.ITEM, 0);
		delete = new Command("Supprimer", Command.ITEM, 0);
		deleteAll = new Command("Supprimer tout", Command.ITEM, 0);
		ok = new Command("OK", Command.OK, 0);

		keyStore = new ParametersStore(storeName);

		isDone = false;

	}

	/**
	 * Construit la liste des codes contenus dans le store.
	 * Pré condition : --
	 * Post condition : Une liste contenant tous les codes du store, avec ses commandes, a été créée.
	 * @return Une liste diplayable à afficher.
	 */
	public List getKeysList() {
		List list = new List("Historique", List.IMPLICIT);

		int l = keyStore.size();
		// Store positions run from 1 to size while list positions start at 0, so list item i is
		// store entry i + 1.
		for (int i = 1; i <= l; i++)
			list.append(keyStore.get(i), null);

		// appose les commandes au keylist
		list.addCommand(back);
		list.addCommand(verify);
		list.addCommand(register);
		list.addCommand(copy);
		list.addCommand(copyAll);
		list.addCommand(delete);
		list.addCommand(deleteAll);
		list.setCommandListener(this);

		return list;
	}

	/**
	 * Lance l'interface graphique du store (keylist).
	 * Pré condition : --
	 * Post condition : En background, le keystoric jouit de comportements afin d'assurer son
	 * affichage / gestion.
	 */
	public void run() {
		isDone = false;
		keys = getKeysList();
		manager.setFirst(keys);
		// run only builds and shows the list. The session ends when back calls terminate, which is
		// what waitUntilFinished waits for.
		display.setCurrent(keys);
	}

	/**
	 * Gère les "clicks" de l'utilisateur.
	 * Pré condition : --
	 * Post condition : La gestion des clicks de l'utilisateur a été faite.
	 * @param command L'identifiant du bouton sur lequel l'utilisateur a cliqué.
	 * @param displayable Le Displayable dans lequel il l'a fait.
	 */
	public void commandAction(Command command, Displayable displayable)
	{
		CodeAnalyzer codeAnalyzer;
		StringBuffer tmp;
		
		if(displayable == keys) {
			// Reset on every command from the list, so the history never holds more than the list
			// beneath a result screen.
			manager.clearHistory();
			manager.setFirst(keys);
			// Back ends the session. All other commands except copyAll and deleteAll need a
			// selected item, and getSelectedIndex is -1 when the list is empty.
			if (command == back)
				terminate();
			else if (keys.getSelectedIndex() == -1 && command != copyAll && command != deleteAll)
				return;  // historique vide : aucun code à traiter
			else if (command == verify) {
				// The check runs on its own thread but this handler waits for it. A code that
				// fails the check starts no task and shows nothing.
				codeAnalyzer = new CodeAnalyzer(keys.getString(keys
						.getSelectedIndex()));
				codeAnalyzer.startAnalyze();
				codeAnalyzer.waitUntilFinished();
				if (codeAnalyzer.isValid()) {
					try {
						// The result form sends its ok command back to this listener, which
						// returns to the list.
						Thread verifytask = new VerifyTask(username, password,
								logged, codeAnalyzer.getCode(),
								getResultForm("Résultat de la vérification"),
								manager);
						verifytask.start();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else if (command == register) {
				codeAnalyzer = new CodeAnalyzer(keys.getString(keys
						.getSelectedIndex()));
				codeAnalyzer.startAnalyze();
				codeAnalyzer.waitUntilFinished();
				if (codeAnalyzer.isValid()) {
					try {
						Thread registertask = new RegisterTask(username,
								password, logged, codeAnalyzer.getCode(),
								String.valueOf(eventID), eventName,
								getResultForm("Résultat de l'enregistrement"),
								manager);
						registertask.start();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else if (command == copy)
				manager.next(getResultBox("Clé", keys.getString(keys
						.getSelectedIndex())));

			else if (command == copyAll) {
				tmp = new StringBuffer();
				int l = keys.size();
				for (int i = 0; i < l; i++)
					tmp.append(keys.getString(i)).append("\n");
				manager.next(getResultBox("Clés", tmp.toString()));
			}

			else if (command == delete) {
				// The store entry is removed first, while the selected index still points at the
				// item. The list item is removed after it.
				keyStore.delete(keys.getSelectedIndex() + 1);
				keys.delete(keys.getSelectedIndex());
			} else if (command == deleteAll) {
				int l = keyStore.size();
				// Deleting from the highest position down keeps lower positions in place, even if
				// the store renumbers entries after a delete.
				for (int i = l; i > 0; i--)
					keyStore.delete(i);
				// A new List replaces keys, so the history is reset around it, and later commands
				// are compared against the new list.
				keys = getKeysList();
				display.setCurrent(keys);
				manager.clearHistory();
				manager.setFirst(keys);
			}
		}
		
		// ok is only added to result boxes and forms, never to the list, so this branch handles
		// returning from them.
		if (command == ok)
			manager.next(keys);
	}

	/**
	 * Retourne une Textbox donc le titre est "title", le champ "content".
	 * Pré condition : --
	 * Post condition : Une Textbox est crée et retournée. L'objet est configuré : 
	 * son commandListener vers KeyStoric.this; ok vers cet objet également.
	 * @param title Le titre de la box.
	 * @param content Le champ contenu.
	 * @return Une Textbox (cf. ci dessus).
	 */
	private TextBox getResultBox(String title, String content) {
		// A TextBox rejects a maximum size of 0 and content longer than its maximum, hence a size
		// of at least 1 and at least the content length.
		TextBox resultBox = new TextBox(title, content, Math.max(content.length(), 1),
				TextField.ANY);
		resultBox.setCommandListener(this);
		resultBox.addCommand(ok);
		return resultBox;
	}

	/**
	 * Retourne un Form.
	 * Pré condition : --.
	 * Post condition : Retourne un Form dont le titre est "title", le 
	 * command listener est setté vers cet objet et "ok" est un bouton.
	 * @param title Le titre du form.
	 * @return Le form (cf. ci-dessus).
	 */
	private Form getResultForm(String title) {
		Form form = new Form(title);
		form.setCommandListener(this);
		form.addCommand(ok);
		return form;
	}

	/**
	 * Retourne l'état de fin : l'utilisateur a décidé de quitter.
	 * Pré condition : --
	 * Post condition : isDone a été évalué et retourné.
	 * @return L'état de l'objet this.
	 */
	public boolean isDone() {
		return isDone;
	}

	/**
	 * Attend que l'utilisateur ait terminé.
	 * Pré condition : --
	 * Post condition : La procédure se termine (stoppée par une action de 
	 * l'utilisateur) mais l'agent appellant a été "englué".
	 */
	public void waitUntilFinished() {
		while (!isDone)
			yield();
	}

	/**
	 * Ferme le store et termine la procédure.
	 * Pré condition : --
	 * Post condition : Le keystore a été fermé et isDone vaut true.
	 */
	public void terminate() {
		keyStore.close();
		isDone = true;
	}
}
