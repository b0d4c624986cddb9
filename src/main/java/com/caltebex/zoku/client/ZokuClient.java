/*
 * Runs a MIDlet that checks, registers or just decodes QR-coded cards, and one commandAction
 * method handles the commands of every screen. startApp creates the shared commands and screens,
 * plays three splash images on a background thread, and restores the internet, login and
 * credential settings from the "Zoku_Config" store. commandAction branches on the screen that
 * raised the command. The acquisition threads read the main list's selected index again later, to
 * decide whether a decoded result is verified, registered or shown raw. Work that waits on camera,
 * file or network tasks runs on new threads, and settings are written back after each options
 * choice and on destroy.
 */
package com.caltebex.zoku.client;

import com.caltebex.zoku.client.tasks.ConnectTask;
import com.caltebex.zoku.client.tasks.FileTask;
import com.caltebex.zoku.client.tasks.GetEventsTask;
import com.caltebex.zoku.client.tasks.PhotoTask;
import com.caltebex.zoku.client.tasks.RegisterTask;
import com.caltebex.zoku.client.tasks.VerifyTask;
import com.caltebex.zoku.client.tools.CodeAnalyzer;
import com.caltebex.zoku.client.tools.ContentAnalyzer;
import com.caltebex.zoku.client.tools.DisplayManager;
import com.caltebex.zoku.client.tools.KeyStoric;
import com.caltebex.zoku.client.tools.ParametersStore;
import com.caltebex.zoku.client.tools.Splash;
import com.twmacinta.util.MD5;

import java.io.IOException;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class ZokuClient extends MIDlet implements CommandListener
{
	/**
	 * Bound to this MIDlet when the instance is created; the splash thread, the task constructors
	 * and the logout branch all switch screens through it.
	 */
	Display display = Display.getDisplay(this);
	
	/**
	 * All navigation goes through this manager via next, back, clearHistory and setFirst; main is
	 * made its first screen again whenever the main list raises a command.
	 */
	DisplayManager manager = new DisplayManager(display);
	
	/**
	 * Its selected index (0 verify, 1 register, 2 decode) is read again inside the acquisition
	 * threads, so the list must not be rebuilt while a task is running.
	 */
	List main;
	
	/**
	 * Items 0 and 1 are the username and password fields; any item after index 1 is message text,
	 * removed before each new attempt.
	 */
	Form connect;
	
	/**
	 * Rebuilt on every main-list choice: three entries, or two when decoding, because the
	 * manual-key entry is left out.
	 */
	private List method;
	
	/**
	 * Item 0 is the key field; later items are error messages appended by the key handler and
	 * cleared on the next submit.
	 */
	private Form getkey;
	
	/**
	 * Filled by GetEventsTask; the event handler parses each entry as "id: name".
	 */
	private List events;
	
	private List options;
	
	private Command back;
	
	private Command next;
	
	private Command ok;

	/**
	 * After a connect attempt, password holds the hex MD5 of the typed password, and that hash is
	 * what gets stored and passed to every task.
	 */
	String username;
	String password;
	
	boolean logged = false;
	
	/**
	 * When false, a valid card shows the locally decoded information instead of starting a server
	 * task.
	 */
	boolean useInternet = true;
	
	/**
	 * Opened only for a load or a save, then closed and set back to null.
	 */
	private ParametersStore parameters;
	
	/**
	 * eventID 0 together with eventName null means no event has been chosen; both are set together
	 * from the events list.
	 */
	int eventID = 0;
	String eventName = null;
	
	public static final String ZOKU_SERVER = "http://server.example/zoku/Zoku_Server/server.php";
	
	public static final String ZOKU_CONNECT = "HTTP/POST";
	
	
	/**
	 * The commands must exist before any screen builder runs, because every builder adds them and
	 * List.addCommand rejects a null command with NullPointerException.
	 */
	protected void startApp() throws MIDletStateChangeException
	{	
		back = new Command("Retour", Command.EXIT, 0);
		next = new Command("Valider", Command.ITEM, 0);
		ok = new Command("OK", Command.ITEM, 0);
		main = getMainScreen();
		
		// main is registered first, so navigation already has its base screen while the splash
		// thread is still showing images.
		manager.setFirst(main);
		
		// Each show call is given the screen to display after it. The loop spins on isSplashing so
		// the next splash starts only once the previous one is done. The durations passed are
		// 2000, 2000 and 1000, and the chain ends on main.
		Thread displaysplashs = new Thread()
		{
			public void run()
			{
				Splash splash1 = new Splash("/Logo_Zoku_WhiteAndBlue_ss.png", 0xffffff);
				Splash splash2 = new Splash("/splashscreen.png", 0xffffff);
				
				splash1.show(display, splash2, 2000);
				Splash splash3 = new Splash("/mylogo.png", 0xffffff);
				while(splash1.isSplashing());
				splash2.show(display, splash3, 2000);
				splash1 = null;
				while(splash2.isSplashing());
				splash3.show(display, main, 1000);
				splash2 = null;
			}
		};
		
		displaysplashs.start();
		
		// Slots 1 to 4 hold useInternet, logged, username and password. A null slot keeps the
		// field's default, and a flag is true only for the exact string "TRUE".
		parameters = new ParametersStore("Zoku_Config");
		String tmp;
		if((tmp = parameters.get(1)) != null)
		{
			useInternet = tmp.equals("TRUE");
		}
		if((tmp = parameters.get(2)) != null)
		{
			logged = tmp.equals("TRUE");
		}
		if((tmp = parameters.get(3)) != null)
		{
			username = tmp;
		}
		if((tmp = parameters.get(4)) != null)
		{
			password = tmp;
		}
		// The store is released here; saveParameters opens a fresh one each time it runs.
		parameters.close();
		parameters = null;
		
		// These screens are built after the settings load, so the options list labels reflect the
		// restored logged and useInternet values.
		connect = getConnectForm();
		method = getMethodsList();
		getkey = getVerifyCardFromKeyForm();
		options = getOptionList();
	}

	/**
	 * The order of these entries must match the switch in commandAction (0 verify to 6 quit).
	 * Setting next as the select command makes a plain select press take the same path.
	 */
	private List getMainScreen()
	{
		List list = new List("Zoku Client", Choice.IMPLICIT);
		list.append("Vérifier une carte", null);
		list.append("Enregistrer une carte", null);
		list.append("Décoder un code QR", null);
		list.append("Options", null);
		list.append("Aide", null);
		list.append("A propos", null);
		list.append("Quitter", null);
		list.setCommandListener(this);
		list.addCommand(back);
		list.addCommand(next);
		list.setSelectCommand(next);
		return list;
	}
	
	/**
	 * The connect handler reads its fields by position (0 username, 1 password); each field
	 * accepts at most 60 characters.
	 */
	private Form getConnectForm()
	{
		Form form = new Form("Connection au serveur Zoku");
		form.append(new TextField("Nom d'utilisateur :", null, 60, TextField.SENSITIVE | TextField.NON_PREDICTIVE));
		form.append(new TextField("Mot de passe :", null, 60, TextField.PASSWORD | TextField.SENSITIVE | TextField.NON_PREDICTIVE));
		form.setCommandListener(this);
		form.addCommand(back);
		form.addCommand(next);
		return form;
	}
	
	private Form getVerifyCardFromKeyForm()
	{
		Form form = new Form("Saissez manuellement la clé de la carte");
		form.append(new TextField("Clé de la carte :", null, 60, TextField.NON_PREDICTIVE));
		form.setCommandListener(this);
		form.addCommand(back);
		form.addCommand(next);
		return form;
	}
	
	/**
	 * The form starts empty with only OK, which returns to main; the VerifyTask or RegisterTask
	 * that receives it fills it in.
	 */
	final Form getResultForm(String title)
	{
		final Form form = new Form(title);
		form.setCommandListener(this);
		form.addCommand(ok);
		return form;
	}

	private List getMethodsList()
	{
		return getMethodsList(true);
	}
	
	/**
	 * With manualAllowed false the list has no index 2, so the decode action cannot reach manual
	 * key entry; the handler also guards on main's index.
	 */
	private List getMethodsList(boolean manualAllowed)
	{
		List list = new List("Choisir un moyen d'acquisition", Choice.IMPLICIT);
		list.append("Via l'appareil photo", null);
		list.append("Via une photo déjà prise", null);
		if(manualAllowed)
		{
			list.append("Manuellement, via la clé", null);
		}
		list.setCommandListener(this);
		list.addCommand(back);
		list.addCommand(next);
		list.setSelectCommand(next);
		return list;
	}
	
	private List getSelectEventList()
	{
		List list = new List("Sélectionner un évènement", Choice.IMPLICIT);
		list.setCommandListener(this);
		list.addCommand(back);
		list.addCommand(next);
		list.setSelectCommand(next);
		return list;
	}
	
	/**
	 * The maximum size is the content length, so the text fits exactly. The content must be
	 * non-empty, because TextBox rejects a zero maximum size with IllegalArgumentException.
	 */
	final TextBox getResultBox(String title, String content)
	{
		final TextBox resultBox = new TextBox(title, content, content.length(), TextField.ANY);
		resultBox.setCommandListener(this);
		resultBox.addCommand(ok);
		return resultBox;
	}
	
	/**
	 * A logged-in user gets five entries (history, change account, internet, event, logout),
	 * otherwise three. Index 2 is the internet toggle in both cases, and commandAction updates it
	 * in place. For example, with eventID 7 and eventName "Gala", the label reads "Changer
	 * d'évènement (Gala)".
	 */
	private List getOptionList()
	{
		List list = new List("Options", Choice.IMPLICIT);
		list.append("Historique", null);
		if(logged) list.append("Changer de compte", null);
		else list.append("Se connecter", null);
		String internet = "Non";
		if(useInternet) internet = "Oui";
		list.append("Utiliser Internet : " + internet, null);
		if(logged)
		{
			if(eventID != 0 || eventName != null)list.append("Changer d'évènement (" + eventName + ")", null);
			else if(eventID == 0 && eventName == null)list.append("Choisir un évènement", null);
			list.append("Se déconnecter (" + username + ")", null);
		}
		list.setCommandListener(this);
		list.addCommand(back);
		list.addCommand(next);
		list.setSelectCommand(next);
		return list;
	}
	
	/**
	 * If the logo cannot be loaded, the exception message is shown where the image would be and
	 * the rest of the text is still added.
	 */
	private Form getHelpForm()
	{
		Form form = new Form("Aide");
		try
		{
			form.append(new ImageItem(null, Image.createImage("/Logo_Zoku_120px.png"), ImageItem.LAYOUT_CENTER, "Zoku Logo", ImageItem.PLAIN));
		}
		catch(IOException e)
		{
			form.append(e.getMessage());
		}
		form.append("Zoku Client permet de vérifier des cartes munies de codes QR.");
		form.append("Pour vérifier si une carte est valide, et afficher des informations supplémentaires, choisissez l'option \"Vérifier une carte\", puis un mode d'acquisition.");
		form.append("Via l'appareil photo, il vous suffit d'approcher le code à barres 2D QR de l'appareil photo de votre mobile et de capturer la photo lorsqu'elle est bien cadrée. En chargeant manuellement une image, vous pouvez lire un code que vous avez au préalable photographié. Ou bien vous pouvez saisir manuellement la clé inscrite sur la carte.");
		form.append("Vous pouvez également enregistrer des cartes lors d'une participation à un évènement, pour cela vous devez d'abord établir une session, puis choisir un évènement, et choisir l'option appropriée pour enregistrer les cartes.");
		form.append("Zoku Client permet également d'afficher le contenu des codes QR que vous trouverez un peu partout à l'aide de l'option \"Décoder un code QR\".");
		form.append("Bonne utilisation !");
		form.setCommandListener(this);
		form.addCommand(ok);
		return form;
	}
	
	/**
	 * Uses the same image fallback as the help form; the remaining items are static text.
	 */
	private Form getAboutForm()
	{
		Form form = new Form("A propos de Zoku");
		try
		{
			form.append(new ImageItem(null, Image.createImage("/Logo_Zoku_120px.png"), ImageItem.LAYOUT_CENTER, "Zoku Logo", ImageItem.PLAIN));
		}
		catch(IOException e)
		{
			form.append(e.getMessage());
		}
		form.append("Zoku Client, version 1.0");
		form.append("Zoku Client est un projet open source.\nIl est distribué gratuitement sous license GNU GPL v3.");
		form.append("Zoku Client utilise le projet open source ZXing, distribué sous license Apache 2.0.");
		form.append("Zoku Client a été développé par :\nDUPONT Alain (alain@dev.example)\nMARTIN Claire (claire@dev.example)\nDans le cadre d'un projet de l'Institut Exemple, pour l'Association Exemple.");
		form.append("\"QR Code\" est une marque déposée de Denso Wave, Inc.");
		form.append("\nZoku sur Source Forge :\nhttps://sourceforge.net/projects/zoku/");
		form.setCommandListener(this);
		form.addCommand(ok);
		return form;
	}

	/**
	 * Commands and screens are compared by reference to the fields set up in startApp. Any
	 * exception escaping a branch is only printed, and the current screen stays.
	 */
	public void commandAction(Command command, Displayable displayable)
	{
		try
		{
			// Any command on the main list resets the navigation history, so it becomes the base
			// screen again.
			if(displayable == main)
			{
				manager.clearHistory();
				manager.setFirst(main);
			}
			// Only next, or back on main, enters the dispatcher. Back on any other screen falls
			// through to manager.back below, and OK falls through to showing main.
			if(command == next || (command == back && displayable == main))
			{
				if(displayable == main)
				{
					if(command == next && main.getSelectedIndex() != -1)
					{
						switch(main.getSelectedIndex())
						{
							case 0:
								method = getMethodsList();
								manager.next(method);
								break;
							case 1:
								// Registration opens only when logged in with an event chosen;
								// otherwise the choice does nothing and the user stays on main.
								if(logged)if(eventName != null)
								{
									method = getMethodsList();
									manager.next(method);
								}
								break;
							case 2:
								method = getMethodsList(false);
								manager.next(method);
								break;
							case 3:
								options = getOptionList();
								manager.next(options);
								break;
							case 4:
								manager.next(getHelpForm());
								break;
							case 5:
								manager.next(getAboutForm());
								break;
							case 6:
								// Quit reuses the exit path by rewriting command to back, which
								// the check just below then handles.
								command = back;
								break;
						}
					}
					if(command == back)
					{
						try
						{
							// destroyApp saves the settings. notifyDestroyed sits in finally, so
							// the MIDlet still ends if destroyApp throws.
							destroyApp(true);
						}
						catch(MIDletStateChangeException e)
						{
							e.printStackTrace();
						}
						finally
						{
							notifyDestroyed();
						}
					}
				}
				else if(displayable == connect)
				{
					// Drops messages left by earlier attempts while keeping the two input fields.
					while(connect.size() > 2)
					{
						connect.delete(2);
					}
					try
					{
						// ConnectTask is waited on until it finishes, so the wait runs on its own
						// thread rather than the event thread that delivers commands.
						Thread t = new Thread()
						{
							public void run()
							{
								username = ((TextField)connect.get(0)).getString();
								password = ((TextField)connect.get(1)).getString();
								// The typed password is replaced by its hex MD5 before it is sent,
								// so every attempt hashes the current field text. The new logged
								// value is only saved by the next saveParameters call.
								MD5 md5 = new MD5(password.getBytes());
								password = MD5.toHex(md5.doFinal());
								ConnectTask connecttask = new ConnectTask(username, password, connect, main, manager);
								connecttask.start();
								connecttask.waitUntilFinished();
								if(connecttask.isLogged())
								{	
									logged = true;
								}
								else
								{
									logged = false;
								}
							}
						};
						t.start();
					}
					catch(Exception e)
					{
						// This catch covers only starting the thread; failures inside run are not
						// reported on the form.
						connect.append("Error during connection !\n\n" + e.toString());
						e.printStackTrace();
					}
				}
				else if(displayable == method)
				{
					// Index 0 is the camera, 1 a stored file and 2 manual key entry.
					switch(method.getSelectedIndex())
					{
						case 0: // photo
							try
							{
								Thread t = new Thread()
								{
									public void run()
									{
										PhotoTask phototask = new PhotoTask(display);
										phototask.start();
										phototask.waitUntilFinished();
										// A null result sends the user back to main without any
										// analysis.
										if(phototask.getResult() != null)
										{
											switch(main.getSelectedIndex())
											{
												case 0: // Vérifier une carte
													try
													{
														// Validation has two stages: ContentAnalyzer checks
														// the decoded text, then CodeAnalyzer checks the key
														// taken from it. Only when both pass is the key's
														// code added to the history and the card checked
														// online or shown offline.
														ContentAnalyzer contentAnalyzer = new ContentAnalyzer(phototask.getResult());
														contentAnalyzer.startAnalyze();
														contentAnalyzer.waitUntilFinished();
														if(contentAnalyzer.isValid())
														{
															CodeAnalyzer codeAnalyzer = new CodeAnalyzer(contentAnalyzer.getKey());
															codeAnalyzer.startAnalyze();
															codeAnalyzer.waitUntilFinished();
															if(codeAnalyzer.isValid())
															{
																saveKeyStoric(codeAnalyzer.getCode());
																if(useInternet)
																{
																	// The result form and manager are passed so the task
																	// can show its own outcome when the server answers.
																	Thread verifytask = new VerifyTask(username, password, logged, contentAnalyzer.getKey(), getResultForm("Résultat de la vérification"), manager);
																	verifytask.start();
																}
																else
																{
																	manager.next(getResultBox("Informations du membre", contentAnalyzer.toString()));
																}
															}
															else
															{
																manager.next(getResultBox("Informations Invalides", "La clé est invalide."));
															}
														}
														else
														{
															// Invalid content is shown with the raw text, the
															// analyzer's description and both the computed and
															// stored hashes, for side-by-side inspection.
															manager.next(getResultBox("Informations Invalides", "Le code à barres est invalide.\n\n" + contentAnalyzer.getContent() + "\n\n" + contentAnalyzer.toString() + "\n\n" + contentAnalyzer.getTestHash() + "\n" + contentAnalyzer.getHash()));
														}
													}
													catch(Exception e)
													{
														e.printStackTrace();
													}
													break;
												case 1: // Enregistrer une carte
													try
													{
														ContentAnalyzer contentAnalyzer = new ContentAnalyzer(phototask.getResult());
														contentAnalyzer.startAnalyze();
														contentAnalyzer.waitUntilFinished();
														if(contentAnalyzer.isValid())
														{
															CodeAnalyzer codeAnalyzer = new CodeAnalyzer(contentAnalyzer.getKey());
															codeAnalyzer.startAnalyze();
															codeAnalyzer.waitUntilFinished();
															if(codeAnalyzer.isValid())
															{
																saveKeyStoric(codeAnalyzer.getCode());
																if(useInternet)
																{
																	// The event is sent as its id in string form plus
																	// its name, taken from the fields at the moment of
																	// the scan.
																	Thread registertask = new RegisterTask(username, password, logged, contentAnalyzer.getKey(), String.valueOf(eventID), eventName, getResultForm("Résultat de l'enregistrement"), manager);
																	registertask.start();
																}
																else
																{
																	manager.next(getResultBox("Informations du membre", contentAnalyzer.toString()));
																}
															}
															else
															{
																manager.next(getResultBox("Informations Invalides", "La clé est invalide."));
															}
														}
														else
														{
															manager.next(getResultBox("Informations Invalides", "Le code à barres est invalide.\n\n" + contentAnalyzer.getContent() + "\n\n" + contentAnalyzer.toString() + "\n\n" + contentAnalyzer.getTestHash() + "\n" + contentAnalyzer.getHash()));
														}
													}
													catch(Exception e)
													{
														e.printStackTrace();
													}
													break;
												case 2: // Décoder un code QR
													// Decode mode shows the scanned text as it is, with
													// no validation and no history entry.
													manager.next(getResultBox("Contenu du code QR", phototask.getResult()));
													break;
											}
										}
										else
										{
											manager.next(main);
										}
									}
								};
								t.start();
							}
							catch(Exception e)
							{
								e.printStackTrace();
							}
							break;
						// Follows the camera path step for step, with FileTask supplying the
						// decoded text.
						case 1: // fichier
							try
							{
								Thread t = new Thread()
								{
									public void run()
									{
										FileTask filetask = new FileTask(display);
										filetask.start();
										filetask.waitUntilFinished();
										if(filetask.getResult() != null)
										{
											switch(main.getSelectedIndex())
											{
												case 0: // Vérifier une carte
													try
													{
														ContentAnalyzer contentAnalyzer = new ContentAnalyzer(filetask.getResult());
														contentAnalyzer.startAnalyze();
														contentAnalyzer.waitUntilFinished();
														if(contentAnalyzer.isValid())
														{
															CodeAnalyzer codeAnalyzer = new CodeAnalyzer(contentAnalyzer.getKey());
															codeAnalyzer.startAnalyze();
															codeAnalyzer.waitUntilFinished();
															if(codeAnalyzer.isValid())
															{
																saveKeyStoric(codeAnalyzer.getCode());
																if(useInternet)
																{
																	Thread verifytask = new VerifyTask(username, password, logged, contentAnalyzer.getKey(), getResultForm("Résultat de la vérification"), manager);
																	verifytask.start();
																}
																else
																{
																	manager.next(getResultBox("Informations du membre", contentAnalyzer.toString()));
																}
															}
															else
															{
																manager.next(getResultBox("Informations Invalides", "La clé est invalide."));
															}
														}
														else
														{
															manager.next(getResultBox("Informations Invalides", "Le code à barres est invalide.\n\n" + contentAnalyzer.getContent() + "\n\n" + contentAnalyzer.toString() + "\n\n" + contentAnalyzer.getTestHash() + "\n" + contentAnalyzer.getHash()));
														}
													}
													catch(Exception e)
													{
														e.printStackTrace();
													}
													break;
												case 1: // Enregistrer une carte
													try
													{
														ContentAnalyzer contentAnalyzer = new ContentAnalyzer(filetask.getResult());
														contentAnalyzer.startAnalyze();
														contentAnalyzer.waitUntilFinished();
														if(contentAnalyzer.isValid())
														{
															CodeAnalyzer codeAnalyzer = new CodeAnalyzer(contentAnalyzer.getKey());
															codeAnalyzer.startAnalyze();
															codeAnalyzer.waitUntilFinished();
															if(codeAnalyzer.isValid())
															{
																saveKeyStoric(codeAnalyzer.getCode());
																if(useInternet)
																{
																	Thread registertask = new RegisterTask(username, password, logged, contentAnalyzer.getKey(), String.valueOf(eventID), eventName, getResultForm("Résultat de l'enregistrement"), manager);
																	registertask.start();
																}
																else
																{
																	manager.next(getResultBox("Informations du membre", contentAnalyzer.toString()));
																}
															}
															else
															{
																manager.next(getResultBox("Informations Invalides", "La clé est invalide."));
															}
														}
														else
														{
															manager.next(getResultBox("Informations Invalides", "Le code à barres est invalide.\n\n" + contentAnalyzer.getContent() + "\n\n" + contentAnalyzer.toString() + "\n\n" + contentAnalyzer.getTestHash() + "\n" + contentAnalyzer.getHash()));
														}
													}
													catch(Exception e)
													{
														e.printStackTrace();
													}
													break;
												case 2: // Décoder un code QR
													manager.next(getResultBox("Contenu du code QR", filetask.getResult()));
													break;
											}
										}
										else
										{
											manager.next(main);
										}
									}
								};
								t.start();
							}
							catch(Exception e)
							{
								e.printStackTrace();
							}
							break;
						case 2: // Manuellement, via la clé
							// Manual entry opens only for verify (0) or register (1).
							if(main.getSelectedIndex() < 2)
							manager.next(getkey);
							break;
					}
				}
				
				else if(displayable == getkey)
				{
					// Clears error text from the previous submit while keeping the key field.
					while(getkey.size() > 1)
					{
						getkey.delete(1);
					}
					// Unlike the camera and file paths, this check runs and waits on the thread
					// that delivered the command.
					CodeAnalyzer codeAnalyzer = new CodeAnalyzer(((TextField)getkey.get(0)).getString());
					codeAnalyzer.startAnalyze();
					codeAnalyzer.waitUntilFinished();
					if(!codeAnalyzer.isValid())
					{	
						getkey.append("La clé saisie n'est pas valide ou a été mal saisie.");
					}
					else
					{
						saveKeyStoric(codeAnalyzer.getCode());
						// The history gets the analyzer's code, while the tasks below receive the
						// key text exactly as typed.
						switch(main.getSelectedIndex())
						{
							case 0: // vérifier une clé
								try
								{
									Thread verifytask = new VerifyTask(username, password, logged, ((TextField)getkey.get(0)).getString(), getResultForm("Résultat de la vérification"), manager);
									verifytask.start();
								}
								catch(Exception e)
								{
									getkey.append("Error during connection !\n\n" + e.toString());
									e.printStackTrace();
								}
								break;
							case 1: // enregistrer une clé
								try
								{
									Thread registertask = new RegisterTask(username, password, logged, ((TextField)getkey.get(0)).getString(), String.valueOf(eventID), eventName, getResultForm("Résultat de l'enregistrement"), manager);
									registertask.start();
								}
								catch(Exception e)
								{
									getkey.append("Error during connection !\n\n" + e.toString());
									e.printStackTrace();
								}
								break;
						}
					}
				}
				else if(displayable == options)
				{
					// What each index means depends on logged; when logged out the list stops at
					// index 2.
					switch(options.getSelectedIndex())
					{
						case 0: // Historique
							try
							{
								Thread t = new Thread()
								{
									public void run()
									{
										// Reads the same "Zoku_History" store that saveKeyStoric
										// appends to, and returns to main once the task finishes.
										KeyStoric historytask = new KeyStoric(display, "Zoku_History", username, password, logged, eventName, eventID);
										historytask.start();
										historytask.waitUntilFinished();
										manager.next(main);
									}
								};
								t.start();
							}
							catch(Exception e)
							{
								e.printStackTrace();
							}
							break;
						case 1: // logged ? Changer de compte : Se connecter
							manager.next(connect);
							break;
						case 2:
							// The flag is toggled and the label at index 2 rewritten without
							// rebuilding the list; saveParameters below stores the new value.
							useInternet = !useInternet;
							if(useInternet)options.set(2, "Utiliser Internet : Oui", null);
							else options.set(2, "Utiliser Internet : Non", null);
							break;
						case 3: // choisir évènement
							if(logged)
							{
								// The empty list is shown at once while GetEventsTask fills it in
								// the background.
								events = getSelectEventList();
								try
								{
									Thread eventtask = new GetEventsTask(username, password, events);
									eventtask.start();
								}
								catch(Exception e)
								{
									e.printStackTrace();
								}
								manager.next(events);
							}
							break;
						case 4: // Se déconnecter
							// The list is rebuilt to its three logged-out entries and set directly
							// on the display. Because saveParameters writes slots 3 and 4 only
							// when logged, the stored credentials are left as they were.
							logged = false;
							options = getOptionList();
							display.setCurrent(options);
							break;
					}
					// Runs after every options choice, including ones that changed nothing.
					saveParameters();
				}
				else if(displayable == events)
				{
					try
					{
						// For "12: Gala", pos is 2, so eventID becomes 12 and eventName, from pos
						// + 2, skips the colon and space to give "Gala". An entry with no colon
						// makes substring throw; this is caught and the user stays on the list.
						String tmp = events.getString(events.getSelectedIndex());
						
						int pos = tmp.indexOf(':');
						eventID = Integer.parseInt(tmp.substring(0, pos));
						eventName = tmp.substring(pos + 2);
						
						manager.next(main);
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
			}
			// Back from any screen other than main returns to the previous one, and OK from a
			// result, help or about screen returns to main.
			if(command == back)
			{
				manager.back();
			}
			if(command == ok)
			{
				manager.next(main);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * The only shutdown work is saving settings; commandAction's quit path calls this before
	 * notifyDestroyed.
	 */
	protected void destroyApp(boolean unconditional) throws MIDletStateChangeException
	{
		saveParameters();
	}

	protected void pauseApp()
	{	
	
	}
	
	/**
	 * Slots 1 and 2 are always written. The username and password slots are written only while
	 * logged, so logging out leaves the last saved credentials in place.
	 */
	protected void saveParameters()
	{
		parameters = new ParametersStore("Zoku_Config");
		parameters.set(1, useInternet ? "TRUE" : "FALSE");
		parameters.set(2, logged ? "TRUE" : "FALSE");
		if(logged)
		{
			parameters.set(3, username);
			parameters.set(4, password);
		}
		parameters.close();
		parameters = null;
	}
	
	/**
	 * Each validated key's code is appended to the history store, which is opened and closed on
	 * every call.
	 */
	protected void saveKeyStoric(String key)
	{
		ParametersStore keys = new ParametersStore("Zoku_History");
		keys.add(key);
		keys.close();
	}

}
