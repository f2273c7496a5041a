/*
 * Callback contract through which ParticipantIDTask hands back a status label and the collected
 * participant IDs.
 */
package de.daltalix.android.qdslib;

import java.util.ArrayList;

public interface OnAsyncResult {
    void onResultInvitation(String result, ArrayList<String> participantIDList);
    void onResultTester(String result, ArrayList<String> participantIDList);
}
