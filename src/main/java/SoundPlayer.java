/*
 * Holds the sound players in static fields, so every SoundPlayer instance shares them. The
 * constructor stores the resource names and sets state to 6; loadSound then creates a player for
 * one name, a MIDI file going to musicPlayer and WAV or AMR-WB files to effectPlayer. stopEffect
 * and stopMusic release the matching player according to state: in states 0, 1 and 5 they stop and
 * deallocate it, in states 6 and 7 they also close it, and in any other state they do nothing.
 */
import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

final class SoundPlayer {
    static Player[] players;
    static Player musicPlayer;
    static Player effectPlayer;
    static int state;
    static String[] soundNames;

    SoundPlayer(int soundCount, String[] names) {
        // State 6 selects the branch in the stop methods that also closes the player.
        state = 6;
        soundNames = names;
    }

    final void loadSound(int index) {
        // The extension runs from the last dot and is lower-cased, so "X.MID" matches ".mid"; a
        // name with no dot makes substring(-1) throw, and nothing here catches that.
        String extension = soundNames[index].substring(soundNames[index].lastIndexOf('.')).toLowerCase();

        try {
            if(extension.equals(".mid")) {
                // The new player replaces the field; a player already held there is not stopped or
                // closed here.
                musicPlayer = Manager.createPlayer(this.getClass().getResourceAsStream("/" + soundNames[index]), "audio/midi");
                return;
            }

            if(extension.equals(".wav")) {
                effectPlayer = Manager.createPlayer(this.getClass().getResourceAsStream("/" + soundNames[index]), "audio/x-wav");
                return;
            }

            if(extension.equals(".awb")) {
                effectPlayer = Manager.createPlayer(this.getClass().getResourceAsStream("/" + soundNames[index]), "audio/amr-wb");
                return;
            }

            // Any other extension leaves both player fields unchanged.
            System.out.println("No this type of sound!!");
        } catch (IOException e) {
        } catch (MediaException e) {
        }
    }

    static void stopEffect() {
        switch(state) {
            case 0:
            case 1:
            case 5:
                try {
                    // A null field means nothing is loaded, and the call does nothing.
                    if(effectPlayer != null) {
                        effectPlayer.stop();
                        effectPlayer.deallocate();
                        effectPlayer = null;
                    }
                    // The break inside the try keeps this branch from falling into the closing
                    // branch below.
                    break;
                } catch (MediaException e) {
                    // If stop or deallocate fails, the field is left set.
                    return;
                }
            case 6:
            case 7:
                try {
                    if(effectPlayer != null) {
                        effectPlayer.stop();
                        effectPlayer.deallocate();
                        // In states 6 and 7 the player is also closed, so it cannot be reused.
                        effectPlayer.close();
                        effectPlayer = null;
                    }
                    break;
                } catch (MediaException e) {
                    return;
                }
        }

    }

    static void stopMusic() {
        switch(state) {
            case 0:
            case 1:
            case 5:
                try {
                    // Same rules as stopEffect, applied to the music player.
                    if(musicPlayer != null) {
                        musicPlayer.stop();
                        musicPlayer.deallocate();
                        musicPlayer = null;
                    }
                    break;
                } catch (MediaException e) {
                    return;
                }
            case 6:
            case 7:
                try {
                    if(musicPlayer != null) {
                        musicPlayer.stop();
                        musicPlayer.deallocate();
                        musicPlayer.close();
                        musicPlayer = null;
                    }
                    break;
                } catch (MediaException e) {
                    return;
                }
        }

    }
}
