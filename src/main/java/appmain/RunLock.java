package appmain;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

/**
 * A lock held across processes: a file lock on "&lt;key&gt;.lock" in java.io.tmpdir, kept until
 * release() or the end of the process.
 */
class RunLock {
	private final File file;
	private FileChannel channel;
	private FileLock lock;

	private RunLock(File file) {
		this.file = file;
	}

	static RunLock create(String key) {
		return new RunLock(new File(System.getProperty("java.io.tmpdir"), key + ".lock"));
	}

	/**
	 * True when this process now holds the lock; never waits for another holder.
	 */
	boolean tryLock() {
		try {
			channel = new RandomAccessFile(file, "rw").getChannel();
			// tryLock returns null rather than waiting when another process holds the lock.
			lock = channel.tryLock();
		} catch (IOException e) {
			Log.error("Failed to take run lock: " + file, e);
		}
		// A channel opened without a lock is closed, so the file handle is not kept.
		if (lock == null && channel != null) {
			release();
		}
		return lock != null;
	}

	void release() {
		try {
			if (lock != null) {
				lock.release();
			}
			if (channel != null) {
				channel.close();
			}
		} catch (IOException e) {
			Log.error("Failed to release run lock: " + file, e);
		}
		// Cleared even when releasing failed, so release can run twice and a later tryLock starts
		// fresh.
		lock = null;
		channel = null;
	}
}
