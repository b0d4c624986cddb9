package com.caltebex.zoku.client.tools;

import com.twmacinta.util.MD5;

/**
 *  Analyse le contenu d'un fichier reçu, et indique si le code contenu est valide.
 *
 */

public class ContentAnalyzer extends Thread{

	private volatile boolean isDone;
	private boolean isValid;
	private String content;
	private String key;
	private String firstName;
	private String lastName;
	private String birthDate;
	private String type;
	private String hash;
	private String testHash;

	/**
	 *  Construction.
	 *  Pré condition : --
	 *  Post condition : Un objet ContentAnalyzer est crée. Tous les paramètres sont initialisés ;  
	 *  l'état du flag de fin de procédure et de validité sont renseignées comme égales à false.
	 *  @param content Contenu devant être analysé.
	 */
	public ContentAnalyzer(String content)
	{
		this.content = content;
		isDone = false;
		isValid = false;

		key = null;
		firstName = null;
		birthDate = null;
		type = null;
		hash = null;
		testHash = null;
	}

	/**
	 *  Retourne l'état du flag de fin de la procédure de test.
	 *  Pré condition : --
	 *  Post condition : l'état du flag est retourné.
	 *  @return l'état du flag de fin (true si la procédure est finie, false sinon)
	 */
	public boolean isDone()
	{
		return isDone;
	}

	/**
	 *  Retourne l'état du flag de validité du dernier test.
	 *  Pré condition : la procédure de validité doit avoir été effectuée avant.
	 *  Post condition : l'état du flag de validité est retourné.
	 *  @return L'état du flag (true si le code est valide, false sinon).
	 */
	public boolean isValid()
	{
		return isValid;
	}

	/**
	 *  Obtient le contenu qui va être analysé.
	 *  Pré condition : --
	 *  Post condition : le contenu est retourné.
	 *  @return Le contenu qui va ou a été analysé.
	 */
	public String getContent()
	{
		return content;
	}
	
	/**
	 *  Définit le contenu à analyser.
	 *  Pré condition : --
	 *  Post condition : "Le contenu à analyser" obtient la valeur de content.
	 *  @param content Le nouveau contenu à analyser.
	 */
	public void setContent(String content)
	{
		this.content = content;
	}

	/**
	 *  Obtient la clé de la dernière procédure de test.
	 *  Pré condition : la procédure de test doit avoir été lancée.
	 *  Post condition : le contenu de la clé est retourné.
	 *  @return la clé.
	 */
	public String getKey()
	{
		return key;
	}
	
	/**
	 *  Définit la clé qui doit être utilisée pour la prochaine procédure de test.
	 *  Pré condition : --
	 *  Post condition : la nouvelle clé remplace l'ancienne clé.
	 *  @param key La clé à utiliser pour les tests successifs.
	 */
	public void setKey(String key)
	{
		this.key = key;
	}

	/**
	 *  Obtient le prénom contenu dans le dernier contenu analysé.
	 *  Pré condition : le test doit avoir été lancé.
	 *  Post condition : le prénom est retourné.
	 *  @return Le prénom contenu dans le dernier fichier testé.
	 */
	public String getFirstName()
	{
		return firstName;
	}
	
	/**
	 *  Définit le prénom à analyser via la prochaine procédure de test.
	 *  Pré condition : --
	 *  Post condition : le nouveau prénom est enregistré.
	 *  @param firstName Le nouveau prénom à analyser.
	 */
	public void setFirstName(String firstName)
	{
		this.firstName = firstName;
	}
	
	/**
	 *  Obtient le nom contenu dans le dernier contenu analysé.
	 *  Pré condition : le test doit avoir été lancé.
	 *  Post condition : le nom est retourné.
	 *  @return Le nom contenu dans le dernier fichier testé.
	 */
	public String getLastName()
	{
		return lastName;
	}

	/**
	 *  Définit le nom à analyser via la prochaine procédure de test.
	 *  Pré condition : --
	 *  Post condition : le nouveau nom est enregistré.
	 *  @param lastName Le nouveau nom à analyser.
	 */
	public void setLastName(String lastName)
	{
		this.lastName = lastName;
	}
	
	/**
	 *  Obtient la date de naissance contenue dans le dernier contenu analysé.
	 *  Pré condition : le test doit avoir été lancé.
	 *  Post condition : la date de naissance est retournée.
	 *  @return La date de naissance contenue dans le dernier fichier testé.
	 */
	public String getBirthDate()
	{
		return birthDate;
	}
	
	/**
	 *  Définit la date de naissance à analyser via la prochaine procédure de test.
	 *  Pré condition : --
	 *  Post condition : la nouvelle date de naissance est enregistrée.
	 *  @param birthDate La nouvelle date de naissance à analyser.
	 */
	public void setBirthDate(String birthDate)
	{
		this.birthDate = birthDate;
	}
	
	
	/**
	 *  Obtient le type contenu dans le dernier contenu analysé.
	 *  Pré condition : le test doit avoir été lancé.
	 *  Post condition : le type est retourné.
	 *  @return Le type contenu dans le dernier fichier testé.
	 */
	public String getType()
	{
		return type;
	}
	
	/**
	 *  Définit le type à analyser via la prochaine procédure de test.
	 *  Pré condition : --
	 *  Post condition : le nouveau type est enregistré.
	 *  @param type Le nouveau type à analyser.
	 */
	public void setType(String type)
	{
		this.type = type;
	}
	
	/**
	 *  Obtient le hashcode contenu dans le dernier contenu analysé.
	 *  Pré condition : le test doit avoir été lancé.
	 *  Post condition : le hashcode est retourné.
	 *  @return Le hashcode contenu dans le dernier fichier testé.
	 */
	public String getHash()
	{
		return hash;
	}

	/**
	 *  Permet de changer le hashcode à analyser dans la prochaine procédure de test.
	 *  Pré condition : --
	 *  Post condition : la nouvelle valeur de hashcode est enregistrée.
	 *  @param hash La nouvelle valeur de hashcode (MD5)
	 */
	public void setHash(String hash)
	{
		this.hash = hash;
	}

	
	/**
	 *  Patiente jusqu'à la fin de la dernière procédure de test.
	 *  Pré condition : la procédure de test doit avoir été lancée.
	 *  Post condition : les résultats du test sont disponibles si la procédure est finie.
	 */
	public void waitUntilFinished()
	{
		while(!isDone)
			yield();
	}

	/**
	 *  Découpe content ligne par ligne : clé, prénom, nom, date de naissance, type puis hash.
	 *  Pré condition : --
	 *  Post condition : les attributs ont été initialisés en fonction de content
	 */
	public void initAnalyze()
	{
		int first, last;
		
		if (content != null)
		{
			try
			{
				// Fields are separated by '\n' only. Example: "K\nA\nB\nD\nT\nH" gives key "K",
				// first name "A", last name "B", birth date "D", type "T" and hash "H". The hash
				// is everything after the fifth newline, including any trailing characters. With
				// fewer than five newlines, indexOf returns -1 and substring throws. The exception
				// is caught here, so the fields not yet read keep what they held, and run then
				// rejects the content if any of them is null.
				first = 0;
				last = 0;
				last = content.indexOf("\n", first);
				key = content.substring(first, last);
				first = last + 1;
				last = content.indexOf("\n", first);
				firstName = content.substring(first, last);
				first = last + 1;
				last = content.indexOf("\n", first);
				lastName = content.substring(first, last);
				first = last + 1;
				last = content.indexOf("\n", first);
				birthDate = content.substring(first, last);
				first = last + 1;
				last = content.indexOf("\n", first);
				type = content.substring(first, last);
				first = last + 1;
				hash = content.substring(first);
			}
			catch (Exception e) {e.printStackTrace();}
		}
	}
	
	/**
	 *  Lance la procédure de test en mode détaché (en mode thread).
	 *  Pré condition : --
	 *  Post condition : La procédure de test a été lancée.
	 */
	public void startAnalyze()
	{
		isDone = false;
		new Thread(this).start();
	}

	public void run()
	{
		StringBuffer tmp;
		MD5 md5;
		
		isDone = false;
		isValid = false;
		
		// Parsing happens only when a field is missing, so fields given through the setters take
		// precedence. Once all six are set, a later setContent is not parsed again.
		if (key == null || firstName == null|| lastName == null|| birthDate == null|| type == null|| hash == null)
			initAnalyze();
		if (key != null && firstName != null&& lastName != null && birthDate != null && type != null && hash != null)
		// on renseigne testHash comme étant le digest de la ligne testée
		{
			tmp = new StringBuffer("<Zoku>");
			// For key "K", names "A" and "B", date "D" and type "T", the digest input is
			// "<Zoku>K|A|B|D|T|</Zoku>". The '|' before the closing tag belongs to it, and the
			// hash itself is not included.
			tmp.append(key).append('|').append(firstName).append('|').append(lastName).append('|').append(birthDate).append('|').append(type).append("|</Zoku>");

			// getBytes() uses the platform default encoding, so accented names are hashed as the
			// bytes of that encoding.
			md5 = new MD5(tmp.toString().getBytes());
			testHash = MD5.toHex(md5.doFinal());
			// on obtient le résultat de la procédure de validation
			if (testHash.equalsIgnoreCase(hash))
				isValid = true;
		}
		// Set even when a field is missing, so waitUntilFinished returns with isValid false.
		// Written last, so a reader that sees true sees the other results.
		isDone = true;
	}
	
	/**
	 * The hash is not included in this text.
	 */
	public String toString()
	{
		StringBuffer tmp = new StringBuffer();
		
		tmp.append("Clé :\n").append(key);
		tmp.append("\nPrénom :\n").append(firstName);
		tmp.append("\nNom :\n").append(lastName);
		tmp.append("\nDate de naissance :\n").append(birthDate);
		tmp.append("\nType :\n").append(type);
		return tmp.toString();
	}
	
	/** 
	 *  Retourne le testHash généré lors du dernier test.
	 *  @return Le hashcode calculé sur base des champs de content.
	 */
	public String getTestHash()
	{
		// Keeps the value from an earlier run if the latest run lacked a field. It is null until
		// some run had all six.
		return testHash;
	}
}
