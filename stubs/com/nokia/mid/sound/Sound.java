/*
 * Stand-in for Nokia's Sound API (com.nokia.mid.sound), which no registry serves; written from this game's calls.
 * The phone's speaker is a device: this plays nothing and only keeps the state Game.playSound reads.
 */
package com.nokia.mid.sound;

public class Sound {

    public static final int SOUND_PLAYING = 0;
    public static final int SOUND_STOPPED = 1;

    private int state = SOUND_STOPPED;

    public Sound(byte[] data, int type) {
    }

    public void play(int loop) {
        state = SOUND_PLAYING;
    }

    public void stop() {
        state = SOUND_STOPPED;
    }

    public int getState() {
        return state;
    }
}
