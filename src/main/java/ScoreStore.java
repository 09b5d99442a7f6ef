import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * The best score of each level, kept in a record store so that it survives a restart. Record
 * level + 1 holds the level's best score and the name given with it.
 */
public final class ScoreStore {
	private static final String STORE_NAME = "BowGameScores";

	public static synchronized void saveScore(int level, int score, String name) {
		if (score <= getBestScore(level)) {
			return;
		}
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeInt(score);
			out.writeUTF(name);
			byte[] record = bytes.toByteArray();
			RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
			// records are numbered from 1 and never deleted, so empty ones fill the levels below
			while (store.getNumRecords() <= level) {
				store.addRecord(null, 0, 0);
			}
			store.setRecord(level + 1, record, 0, record.length);
			store.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static synchronized int getBestScore(int level) {
		int best = 0;
		try {
			RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
			if (store.getNumRecords() > level) {
				byte[] record = store.getRecord(level + 1);
				if (record != null) {
					best = new DataInputStream(new ByteArrayInputStream(record)).readInt();
				}
			}
			store.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return best;
	}
}
