/*
 * Worker-thread runnable that deletes each given alarm id through the content resolver. It reports
 * progress as percentages to the callback's progressHandler and ends with a done message.
 */
package de.galvedex.smsflatrate.smsalert;

import android.content.ContentUris;
import android.os.Message;

class DeleteAlarmsTask implements Runnable {
    final AlarmListActionModeCallback callback;
    private final long[] itemIds;

    DeleteAlarmsTask(AlarmListActionModeCallback alarmListActionModeCallback, long[] itemIds) {
        this.callback = alarmListActionModeCallback;
        this.itemIds = itemIds;
    }

    private void sendDone() {
        // An arg1 of -1 is the done marker that ProgressHandler checks for.
        Message message = callback.progressHandler.obtainMessage(this.callback.messageWhat, -1, 0);
        callback.progressHandler.sendMessage(message);
    }

    private void sendProgress(float value) {
        Message message = callback.progressHandler.obtainMessage(this.callback.messageWhat, (int) (100.0f * value), 0);
        callback.progressHandler.sendMessage(message);
    }

    public void run() {
        int index = 0;
        while (index < this.itemIds.length) {
            callback.fragment.getActivity().getContentResolver().delete(ContentUris.withAppendedId(AlarmContract.CONTENT_URI, this.itemIds[index]), null, null);
            // Progress is sent after each delete and is computed from the index before it, so four
            // ids give 0, 25, 50 and 75 before the done message.
            sendProgress(((float) index) / ((float) this.itemIds.length));
            index++;
        }
        sendDone();
    }
}
