package appmain;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;

/**
 * Named values (strings, char arrays) kept in a file as a serialized map, so each value comes
 * back with its own type on the next run.
 */
class CredentialStore {
	final File file;
	HashMap<String, Object> values = new HashMap<>();

	CredentialStore(File file) {
		this.file = file;
		if(file.exists()) {
			try(ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
				// An unreadable file, or one holding something other than a HashMap, is logged and
				// the store starts empty; the next save replaces the file.
				values = (HashMap<String, Object>) in.readObject();
			} catch(Exception e) {
				Log.error("Failed to read credential store: " + file, e);
			}
		}
	}

	void put(String key, String value) {
		// Only the map changes here; nothing reaches the file until save.
		values.put(key, value);
	}

	void put(String key, char[] value) {
		values.put(key, value);
	}

	/**
	 * The value comes back as a String or a char[], whichever was put; callers check which.
	 */
	Object get(String key) {
		return values.get(key);
	}

	void remove(String key) {
		values.remove(key);
	}

	/**
	 * Writes the whole store to its file at once, so there is nothing left for the flag to flush.
	 */
	void save(boolean flush) {
		try(ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
			out.writeObject(values);
		} catch(Exception e) {
			Log.error("Failed to save credential store: " + file, e);
		}
	}
}
