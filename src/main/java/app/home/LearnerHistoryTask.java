/*
 * Runnable work for an HvacLearner. One kind flushes a pending save. The other kind loads
 * hvac-learning.json from the app's files directory on the calling thread and hands the parsed
 * history back through the learner's handler, so the result arrives on that handler's thread.
 */
package app.home;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Kind 0 clears the save flag and saves. Other kinds read the saved history and post it, or null,
 * through the learner's handler.
 */
public final class LearnerHistoryTask implements Runnable {

    public final int kind;
    public final HvacLearner learner;

    public LearnerHistoryTask(HvacLearner learner, int kind) {
        this.kind = kind;
        this.learner = learner;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (kind) {
            case 0:
                this.learner.saveScheduled = false;
                this.learner.saveToFile();
                return;
            default:
                File file = new File(learner.context.getFilesDir(), "hvac-learning.json");
                JSONObject history = null;
                // Checks the size up front and keeps a running total in the loop, because the file
                // can grow between the check and the read. Going past 350,000 bytes throws, and
                // history stays null.
                if (file.isFile() && file.length() <= 350_000L) {
                    // try-with-resources closes the stream on both the normal path and the failing
                    // path.
                    try (FileInputStream in = new FileInputStream(file)) {
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        byte[] buffer = new byte[4096];
                        while (true) {
                            int read = in.read(buffer);
                            if (read == -1) {
                                break;
                            } else if (out.size() + read <= 350_000) {
                                // A chunk is written only while the total stays within 350,000
                                // bytes. For example, with 348,000 bytes held, a further 4096-byte
                                // read makes 352,096, so the read throws instead.
                                out.write(buffer, 0, read);
                            } else {
                                throw new IOException("History too large");
                            }
                        }
                        // The bytes are decoded as UTF-8, and the JSONObject constructor throws
                        // JSONException unless the text is a JSON object.
                        JSONObject parsed = new JSONObject(out.toString("UTF-8"));
                        // history and parsed are one object, so the two flags set just below are
                        // part of what gets posted.
                        history = parsed;
                        // A loaded history always comes back with fresh and listening set to
                        // false.
                        parsed.put("fresh", false).put("listening", false);
                    } catch (IOException | JSONException unused) {
                    }
                }
                // history is null when the file is missing, too large, unreadable or not valid
                // JSON. The posted TwoArgTask receives that null.
                learner.handler.post(new TwoArgTask(learner, history, 9));
                return;
        }
    }
}
