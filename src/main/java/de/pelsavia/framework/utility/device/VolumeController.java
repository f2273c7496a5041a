/*
 * Keeps one VolumeController per process, created lazily by the first getInstance call, and stores
 * whatever AudioManager is handed to setAudioManager for callers to use later.
 */
package de.pelsavia.framework.utility.device;

import android.media.AudioManager;

/**
 * Hält den AudioManager der App.
 */
public class VolumeController {

    private static VolumeController instance;

    private AudioManager audioManager;

    public static VolumeController getInstance() {
        if (instance == null) {
            instance = new VolumeController();
        }
        return instance;
    }

    public void setAudioManager(AudioManager audioManager) {
        this.audioManager = audioManager;
    }
}
