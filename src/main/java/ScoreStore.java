/*
 * Keeps the game's saved data as one record in a MIDP record store: five name and score pairs, the
 * level reached, then a flag and optional player details. The constructor loads record 1 once; if
 * the store is missing or a read fails, fields not yet read keep their defaults. save() writes the
 * same fields in the same order, so both must change together.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

// The game's saved data, kept in the phone's record store: the top five, the level reached and
// the player's details ("name::email::country::").
public class ScoreStore
{
	private static final String STORE_NAME = "SharkAttack";

	String[] names = new String[]{"---","---","---","---","---"};
	int[] scores = new int[5];
	int levelReached;
	String playerDetails;

	ScoreStore()
	{
		try{
			RecordStore store = RecordStore.openRecordStore(STORE_NAME, false);
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
			// getRecord returns the bytes as an array, so the store can close before parsing.
			store.closeRecordStore();
			for(int i = 0; i < 5; i++){
				names[i] = in.readUTF();
				scores[i] = in.readInt();
			}
			levelReached = in.readInt();
			// The flag written by save() marks whether details follow; null details store false.
			if(in.readBoolean()) playerDetails = in.readUTF();
		}catch(Exception nothingSaved){}
	}

	void save()
	{
		try{
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			for(int i = 0; i < 5; i++){
				out.writeUTF(names[i]);
				out.writeInt(scores[i]);
			}
			out.writeInt(levelReached);
			out.writeBoolean(playerDetails != null);
			if(playerDetails != null) out.writeUTF(playerDetails);
			byte[] data = bytes.toByteArray();
			RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
			// A new store has no records, so the first save adds one, which gets id 1 in a fresh
			// store.
			if(store.getNumRecords() == 0) store.addRecord(data, 0, data.length);
			else store.setRecord(1, data, 0, data.length);
			store.closeRecordStore();
		}catch(Exception e){e.printStackTrace();}
	}
}
