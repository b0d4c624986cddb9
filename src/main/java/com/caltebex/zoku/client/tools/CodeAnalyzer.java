package com.caltebex.zoku.client.tools;

/**
 *  Analyse un code et affirme s'il est valide ou non ;
 *  Implements the basic operations to verify a code.
 *
 */

public class CodeAnalyzer extends Thread{

	/**
	 * A character's position in this string is its value, 0 to 35. Any other character has index
	 * -1, and the code is then invalid.
	 */
	public final static String allowedChars = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";

	private String code;
	private volatile boolean isDone;
	private boolean isValid;

	/**
	 *  Construction.
	 *  Pré condition : code contient le code à tester (exactement 14 chars pour être valide).
	 *  Convertis le code en upper case.
	 *  Post condition : La procédure de test n'est pas lancée.
	 *  @param code Le code qui devra être testé.
	 */
	public CodeAnalyzer(String code)
	{
		// Upper-casing lets lower-case letters match allowedChars. A null code throws
		// NullPointerException here.
		this.code = code.toUpperCase();
		isDone = false;
		isValid = false;
	}

	/**
	 *  Lance la procédure de test en mode détaché (en mode thread)
	 *  Pré condition : --
	 *  Post condition : la procédure de test démarre et s'éxécute en backgrond. Un appel de
	 *  waitUntillFinished n'a d'incidence (synchronisation) que si un appel de cette méthode a été
	 *  effectué.
	 */
	public void startAnalyze()
	{
		// Cleared before the thread starts, so a waitUntilFinished right after this call cannot
		// return on the true left by an earlier run.
		isDone = false;
		new Thread(this).start();
	}

	/**
	 *  Lance la procédure de test.
	 *  Pré condition : --
	 *  Post condition : Dès que la procédure de test est finie, isDone prend la valeur true. Le
	 *  résultat de la procédure de test peut-être remonté via isValid.
	 */
	public void run()
	{
		int check1;
		int check2;
		
		isDone = false;
		isValid = false;
		
		// Characters 0 to 11 carry the code. Characters 12 and 13 are its two check characters.
		if (code.length() == 14)  // on contrôle le nombre de chiffres du code testé.
		{
			check1 = 0;
			check2 = 0;
			for (int i = 0; i < 12; i += 2)  // on calcule le checksum des positions paires
			{
				check1 += allowedChars.indexOf(code.charAt(i));
			}
			for (int i = 1; i < 12; i += 2)  // on calcule le checksum des positions impaires
			{
				check2 += allowedChars.indexOf(code.charAt(i));
			}
			// Example: in "123456789ABC" the even positions sum to 36, giving '0', and the odd
			// positions sum to 42, giving '6'. So "123456789ABC06" is valid.
			check1 %= 36;  // (cf. algo)
			check2 %= 36;
			// Runs after the modulo, so a -1 index that made a sum negative still ends in
			// rejection. The >= 0 tests below keep charAt from getting a negative index.
			for (int i = 0; i < 12; i++)  // un char non autorisé rend le code invalide
				if (allowedChars.indexOf(code.charAt(i)) < 0)
					check1 = -1;
			// on décide dès lors si le code testé est valide ; un checksum négatif signale des chars non autorisés
			if (check1 >= 0 && check2 >= 0 && code.charAt(12) == allowedChars.charAt(check1) && code.charAt(13) == allowedChars.charAt(check2))
				isValid = true;
			
		}
		// Written last, so a thread that sees isDone true reads the final isValid.
		isDone = true;
	}


	/**
	 *  Patiente jusqu'à la fin de la procédure de test.
	 *  Pré condition : l'objet doit avoir été lancé par la méthode startAnalyze.
	 *  Post condition : si la méthode startAnalyze a été appelée, la procédure de test est finie.
	 */
	public void waitUntilFinished()
	{
		// Busy-waits. It never returns if startAnalyze was not called first, because isDone starts
		// false.
		while(!isDone)
		{
			yield();   // a la fin du while, l'algorithme doit être terminé (!isDone)
		}
	}

	
	/**
	 * Retourne le flag de fin de procédure de test.
	 * Pré condition : --.
	 * Post condition : la valeur de isDone est retournée.
	 * @return Flag de fin de la procédure de test.
	 */
	public boolean isDone()
	{
		return isDone;
	}

	
	/**
	 *  Obtient le code qui doit/a été testé
	 *  Pré condition : --
	 *  Post condition : Contenu de code retourné
	 *  @return Le code tel que soumis à l'ouverture ou à travers setCode.
	 */
	public String getCode()
	{
		return code;
	}

	
	/**
	 *  Change le code qui doit être testé.
	 *  Pré condition : code contient le code à tester (exactement 14 chars pour être valide).
	 *  Convertis le code en upper case.
	 *  Post condition : code a été affecté au paramètre "le code qui va être analysé".
	 *  @param code Le code à tester.
	 */
	public void setCode(String code)
	{
		this.code = code.toUpperCase();
		isValid = false;
	}

	
	/**
	 *  Obtient l'état (valide/non valide) du dernier test effectué.
	 *  Pré condition : le test doit avoir été effectué (startAnalyze et waitUntilFinished).
	 *  Post condition : le résultat de la dernière procédure de test. 
	 *  @return true si le code a été affirmé valide, false sinon
	 */
	public boolean isValid()
	{
		return isValid;
	}
}
