// Stand-in for the IOL/SZM tracking SDK: the kinds of measurement session.
package de.daltalix.lib;

public enum IOLSessionType {
    SZM,
    OEWA
}
