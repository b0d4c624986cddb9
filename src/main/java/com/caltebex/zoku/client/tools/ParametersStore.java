package com.caltebex.zoku.client.tools;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Garde une liste de chaînes dans un RecordStore MIDP.
 * Les positions commencent à 1 et ne comptent que les entrées présentes.
 *
 */
public class ParametersStore
{
	private RecordStore store;

	/**
	 * Construction, ouvre le store (créé s'il n'existe pas).
	 * Pré condition : --
	 * Post condition : le store est ouvert.
	 * @param name Le nom du store.
	 */
	public ParametersStore(String name)
	{
		try
		{
			// true creates the store if it does not exist yet.
			store = RecordStore.openRecordStore(name, true);
		}
		catch(RecordStoreException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Retourne l'identifiant du record à une position.
	 * Pré condition : le store est ouvert.
	 * Post condition : l'identifiant est retourné, ou -1 si rien n'est à cette position.
	 * @param position La position (à partir de 1).
	 * @return L'identifiant du record.
	 */
	private int getRecordID(int position) throws RecordStoreException
	{
		int count = 0;
		// MIDP record IDs start at 1 and are not reused, so deleted records leave holes. Positions
		// count only the IDs still present; with IDs 1, 2 and 4 present, position 3 is ID 4.
		int next = store.getNextRecordID();
		// A position of 0 or less finds nothing and returns -1.
		for (int id = 1; id < next && position > 0; id++)
		{
			try
			{
				// Used only as an existence test: it throws for a deleted ID, which is then
				// skipped.
				store.getRecordSize(id);
				if (++count == position)
					return id;
			}
			catch(InvalidRecordIDException e) { }  // record supprimé
		}
		return -1;
	}

	/**
	 * Obtient la valeur à une position.
	 * Pré condition : le store est ouvert.
	 * Post condition : la valeur est retournée.
	 * @param position La position (à partir de 1).
	 * @return La valeur, ou null s'il n'y en a pas.
	 */
	public String get(int position)
	{
		try
		{
			int id = getRecordID(position);
			if (id != -1)
				return new String(store.getRecord(id), "UTF-8");
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Remplace la valeur à une position, ou l'ajoute si le store est plus court.
	 * Pré condition : le store est ouvert.
	 * Post condition : la valeur est enregistrée.
	 * @param position La position (à partir de 1).
	 * @param value La valeur.
	 */
	public void set(int position, String value)
	{
		try
		{
			int id = getRecordID(position);
			// A null value throws here and is only logged.
			byte[] data = value.getBytes("UTF-8");
			// Past the end, the value is appended at size()+1 whatever position was asked: set(10,
			// v) on 3 entries lands at position 4.
			if (id != -1)
				store.setRecord(id, data, 0, data.length);
			else
				store.addRecord(data, 0, data.length);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Ajoute une valeur à la fin du store.
	 * Pré condition : le store est ouvert.
	 * Post condition : la valeur est enregistrée à la position size().
	 * @param value La valeur.
	 */
	public void add(String value)
	{
		set(size() + 1, value);
	}

	/**
	 * Supprime la valeur à une position ; les suivantes remontent d'une position.
	 * Pré condition : le store est ouvert.
	 * Post condition : si une valeur était à cette position, elle est supprimée.
	 * @param position La position (à partir de 1).
	 */
	public void delete(int position)
	{
		try
		{
			int id = getRecordID(position);
			// Since positions count only existing IDs, later entries move up one position after
			// this delete.
			if (id != -1)
				store.deleteRecord(id);
		}
		catch(RecordStoreException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Obtient le nombre de valeurs du store.
	 * Pré condition : le store est ouvert.
	 * Post condition : le nombre de valeurs est retourné.
	 * @return Le nombre de valeurs.
	 */
	public int size()
	{
		try
		{
			// Counts present records only, which matches positions 1 to size().
			return store.getNumRecords();
		}
		catch(RecordStoreException e)
		{
			e.printStackTrace();
			// A failure reads as an empty store, so add then appends at position 1.
			return 0;
		}
	}

	/**
	 * Ferme le store.
	 * Pré condition : --
	 * Post condition : le store est fermé.
	 */
	public void close()
	{
		try
		{
			store.closeRecordStore();
		}
		catch(RecordStoreException e)
		{
			e.printStackTrace();
		}
	}
}
