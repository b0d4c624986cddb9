package com.caltebex.zoku.client.tools;

import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;

/**
 * Implémente un browser de fichiers via FS API (JSR-75). Permet de sélectionner un fichier.
 * 
 */
public class OpenDialog implements CommandListener, Runnable {

	private Display display;

	private volatile boolean isDone;
	private List list;
	private Command back;
	private Command next;
	private int operation;
	private String filename;
	private boolean isFileSelected;

	private final int OP_INIT = 0;
	private final int OP_CONTINUE = 1;

	/*
	 * Construction, prend un paramètre MIDP display : l'objet MIDP qui
	 * s'occupera de l'affichage graphique. Le defaultpath indique le
	 * chemin d'où l'on doit démarrer.
	 */
	public OpenDialog(Display display, String defaultpath) {
		this.display = display;
		this.filename = defaultpath;

		isDone = false;
		isFileSelected = false;

		back = new Command("Retour", Command.BACK, 0);
		next = new Command("Sélectionner", Command.ITEM, 0);

		list = new List("Sélectionner un fichier", List.IMPLICIT);
		list.addCommand(back);
		list.addCommand(next);
		list.setCommandListener(this);
		// Selecting an item fires next directly as well.
		list.setSelectCommand(next);

		// Browsing starts on its own thread at once. A null path starts from the roots.
		if (filename == null) {
			filename = "";
			Start(OP_INIT);
		} else
			Start(OP_CONTINUE);
	}

	/*
	 * Construit la liste des racines du système de fichiers. Réessaye trois
	 * fois en cas d'erreur, sinon termine la procédure.
	 */
	private void Init() {
		boolean isOK = false;
		int isOKCounter = 0;

		// Up to three attempts. If all fail, isDone is set with no file selected, so getFileName
		// returns null.
		while (!isOK && isOKCounter < 3) {
			display.setCurrent(new Form("..."));
			list.deleteAll();
			list.setTitle(".");

			try {
				Enumeration roots = FileSystemRegistry.listRoots();
				while (roots.hasMoreElements())
					list.append("/" + roots.nextElement(), null);

				isOK = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
			display.setCurrent(list);
			isOKCounter++;
		}
		if (!isOK)
			isDone = true;
	}

	/*
	 * Ouvre le chemin courant : si c'est un répertoire, affiche son contenu ;
	 * sinon le fichier est sélectionné et la procédure se termine. Réessaye
	 * trois fois en cas d'erreur, sinon termine la procédure.
	 */
	private void Continue() {
		boolean isOK = false;
		int isOKCounter = 0;

		while (!isOK && isOKCounter < 3) {
			display.setCurrent(new Form("..."));
			list.deleteAll();

			FileConnection fc = null;
			try {
				fc = (FileConnection) Connector.open("file://" + filename,
						Connector.READ);
				if (fc.isDirectory()) {
					list.deleteAll();
					list.setTitle(filename);
					// true includes hidden entries. JSR-75 directory names end with '/', so
					// filename plus a name is again a path.
					Enumeration files = fc.list("*", true);
					while (files.hasMoreElements()) {
						list.append((String) files.nextElement(), null);
					}
					display.setCurrent(list);
				} else {
					isDone = true;
					isFileSelected = true;
				}
				isOK = true;
			} catch (Exception e) { 
				e.printStackTrace();
			} finally {
				try {
					if (fc != null)
						fc.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			isOKCounter++;
		}
		if (!isOK)
			isDone = true;
	}

	/*
	 * Gestion des hauts et bas utilisateurs. Le bouton back remonte d'un cran
	 * la hiérarchie ; Le bouton next descend dans l'arborescence décrite par le
	 * FS API. Le bouton back sur rootlist sort de la procédure.
	 */
	public void commandAction(Command command, Displayable display) {
		try {
			if (command == next) {
				// Example: "/root1/" plus "dir/" gives "/root1/dir/", which Continue lists as a
				// directory or returns as the selected file.
				filename = filename + list.getString(list.getSelectedIndex());
				Start(OP_CONTINUE);
			}

			if (command == back) {
				// At the roots ("" or "/"), back ends the dialog with no file selected.
				if (!filename.equals("/") && filename.length() > 0) {
					try {
						if (filename.endsWith("/"))
							filename = filename.substring(0,
									filename.length() - 1);

						// Example: "/root1/dir/" becomes "/root1/dir", then "/root1/". From
						// "/root1/" it becomes "/", which returns to the roots.
						filename = filename.substring(0, filename
								.lastIndexOf('/') + 1);

						if (!filename.equals("/") && filename.length() > 0)
							Start(OP_CONTINUE);
						else {
							filename = "";
							Start(OP_INIT);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				} else
					isDone = true;

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * Redirections : init prend le FS, continue navigue dans l'arborescence.
	 */
	public void run() { 
		switch (operation) {
		case OP_INIT:
			Init();
			break;
		case OP_CONTINUE:
			Continue();
			break;
		default:
			break;
		}
	}

	/*
	 * Retourne l'état de fin de la procédure d'ouverture; état de this objet
	 * même.
	 */
	public boolean isDone() {
		return isDone;
	}

	/*
	 * Patiente jusqu'à la fin de la procédure de sélection.
	 */
	public void waitUntilFinished() {
		while (!isDone)
			Thread.yield();
	}

	/*
	 * Lance l'opération demandée (OP_INIT ou OP_CONTINUE) dans un nouveau
	 * Thread.
	 */
	private void Start(int operation) {
		// Stored before start, and the new thread reads it in run.
		this.operation = operation;
		Thread t = new Thread(this);
		t.start();
	}

	/*
	 * Retourne le chemin du fichier sélectionné, ou null si aucun fichier n'a
	 * été sélectionné.
	 */
	public String getFileName() {
		if (isFileSelected)
			return filename;
		else
			return null;
	}

	public boolean isFileSelected() {
		return isFileSelected;
	}
	
}
