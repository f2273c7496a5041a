/*
 * Collects participant IDs off the UI thread. doInBackground copies every value of RequestData's
 * clientUUIDs map into a list. It then reports that list through the listener's invitation or
 * tester method, chosen by the flag passed to the constructor. If no listener was set before
 * execution, nothing is read and an empty list is returned.
 */
package de.daltalix.android.qdslib;

import android.content.Context;
import android.os.AsyncTask;

import de.daltalix.android.idhashlib.IRLogger;
import de.daltalix.android.idhashlib.RequestData;

import java.util.ArrayList;

public class ParticipantIDTask extends AsyncTask<Void, ArrayList<String>, ArrayList<String>> {
    private static final String TAG = ParticipantIDTask.class.getName();
    private ArrayList<String> participantIDList = new ArrayList<>();
    private Context context;
    OnAsyncResult onAsyncResult;
    private Boolean checkInvitationStatus;

    public ParticipantIDTask(Context context, Boolean checkInvitationStatus) {
        this.context = context;
        this.checkInvitationStatus = checkInvitationStatus;
    }

    public void setOnResultListener(OnAsyncResult onAsyncResult) {
        if (onAsyncResult != null)
            this.onAsyncResult = onAsyncResult;
    }

    @Override
    protected ArrayList<String> doInBackground(Void... params) {
        if (onAsyncResult != null) {
            try {
                RequestData rd = new RequestData(context);
                for (String value : rd.clientUUIDs.values()) {
                    participantIDList.add(value);
                }
            } catch (Exception e) {
                IRLogger.logErrorMessage(TAG, e.getMessage());
            }
            // The listener is called from doInBackground, so it runs on the worker thread. If
            // reading the IDs fails, the error is only logged, and the listener still receives
            // whatever IDs were added before the failure.
            if (checkInvitationStatus)
                onAsyncResult.onResultInvitation("invitationStatus", participantIDList);
            else
                onAsyncResult.onResultTester("testerStatus", participantIDList);
        }

        return participantIDList;
    }
}
