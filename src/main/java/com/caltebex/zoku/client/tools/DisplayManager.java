package com.caltebex.zoku.client.tools;

import java.util.Stack;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/**
 * Manager un historique d'affichage avec les méthodes NEXT / BACK.
 *
 */
public class DisplayManager
{
	private Stack stack;
	private Display display;
	private Displayable current;
	
	/**
	 * Construction, prend un paramètre MIDP display.
	 * Pré condition : display n'est pas null.
	 * Post condition : Un historique d'affichage est créé pour le display passé en argument.
	 * @param display Le display MIDP à gérer.
	 * @throws IllegalArgumentException Si display est null.
	 */
	public DisplayManager(Display display)
	{
		if (display == null)
			throw new IllegalArgumentException("Display can not be null.");
		this.display = display;
		stack = new Stack();
	}
	
	/**
	 * Place un displayable au bas de l'historique.
	 * Pré condition : -- 
	 * Post condition : Si first n'est pas null, il a été ajouté à l'historique (sans être affiché).
	 * @param first Le premier affichage de l'historique.
	 */
	public void setFirst(Displayable first)
	{
		if (first != null)
			stack.push(first);
	}
	
	/**
	 * Définit un displayable comme prochain affichage.
	 * Pré condition : -- 
	 * Post condition : L'état (le display précédent) avant cette opération a été sauvé. Le
	 * displayable passé en argument a été affiché.
	 * @param next Le prochain affichage.
	 */
	public void next(Displayable next)
	{
		// Showing the current displayable again would push it under itself, and back would then
		// land on the same screen.
		if (current == next)
			return;

		// Nothing is pushed on the first next, so the bottom is whatever setFirst put there.
		// Example: setFirst(A), next(B), next(C) leaves [A, B]. Back then shows B, a second back
		// shows A, and a third does nothing.
		if (current != null)
			stack.push(current);
		current = next;
		display.setCurrent(current);
	}
	
	/**
	 * Recharge l'état précédent dans le Display. Attention : l'état actuel est perdu (le current
	 * après un back doit être explicitement sauvé si besoin). (back() ne présente pas d'exception)
	 * Pré condition : --
	 * Post condition : Si un NEXT a été effectué avant, le current est "overwritten" par l'état
	 * antérieur. Sinon, rien ne se passe.
	 */
	public void back()
	{
		if (stack.size() >0)
		{
			// The screen being left is not pushed, so back cannot return to it.
			current = (Displayable)stack.pop();
			display.setCurrent(current);
		}
	}

	/**
	 * Vide l'historique d'affichage (from scratch).
	 * Pré condition : --
	 * Post condition : L'historique d'affichage est vide.
	 */
	public void clearHistory()
	{
		// current is kept, so the next call to next pushes it onto the new, empty stack.
		stack = new Stack();
	}
}
