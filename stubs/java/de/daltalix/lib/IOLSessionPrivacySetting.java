// Stand-in for the IOL/SZM tracking SDK: the privacy setting a session is opened with.
package de.daltalix.lib;

public enum IOLSessionPrivacySetting {
    LIN
}
