package com.seldedex.android.support.util;

import android.content.Context;

import com.seldedex.android.support.db.ULDbOperation;
import com.seldedex.android.support.db.ULDbRow;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.Iterator;
import java.util.List;

public class ULLegacyImporter {
    private static final String TAG = ULLegacyImporter.class.getSimpleName();

	private static final String DEFAULT_LOG_FILENAME = "logQueue.data";

	public static void tryImport(Context context, ULFlusher dbFlusher) {

		File dir = context.getFilesDir();
		File file = new File(dir, DEFAULT_LOG_FILENAME);

		// Check if file exists
		if (file.exists()) {


			// Only the file's existence is checked here. Reading and parsing happen off the
			// calling thread.
			new Thread(new ImportLegacyULFileTask(context, dbFlusher)).start();
		}
	}

	public static class ImportLegacyULFileTask implements Runnable {

		final Context context;
		final ULFlusher dbFlusher;

		public ImportLegacyULFileTask(Context context, ULFlusher dbFlusher) {
			super();
			this.context = context;
			this.dbFlusher = dbFlusher;
		}

		@SuppressWarnings("unchecked")
		@Override
		public void run() {
			boolean found = false;
			android.os.Process
					.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

			// Load file
			// Open stream

			FileInputStream logQueueInput = null;
			try {
				logQueueInput = context
						.openFileInput(DEFAULT_LOG_FILENAME);

				ObjectInputStream inputStream = new ObjectInputStream(
						logQueueInput);

				// load the queued log entries from the file
				List<Object> logs = (List<Object>) inputStream.readObject();

                // now that we have loaded the file, parse data and add to db
				Iterator<Object> it = logs.iterator();
				while (it.hasNext()) {
					Object o = it.next();
					if (o == null) {
						continue; // nothing was logged in this entry
					}
					// Each stored object becomes a row holding its toString text.
					ULDbRow row = new ULDbRow(-1, o.toString(), 0, 0);
					ULDbOperation.getInstance(context).add(row, dbFlusher);
				}

				// Set only after every entry is added. If the import fails partway, the file is
				// kept, and the next import adds the earlier entries again.
				found = true;

			} catch (Exception e) {
				// keep the file when it could not be imported
			} finally {
				FileUtils.closeQuietly(logQueueInput);
			}

			if (found) {

				// The file is deleted only after a complete import.
				context.deleteFile(DEFAULT_LOG_FILENAME);
			}
		}
	}
}
