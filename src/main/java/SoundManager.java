/*
 * Plays game sounds through the Mobile Media API. A fixed table describes each sound, and the
 * constructor builds and prefetches a player for each preloaded row from bundled resources.
 * Players sit in an array parallel to the table, indexed by row. play stops every sound before
 * starting the requested one, and activeIndex records the last row that actually started.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public class SoundManager {

    /**
     * One row per sound, with columns named by the constants at the end of the class: ID, PATH
     * (the file name number), PRELOADED, CACHED, TYPE and LOOP (the extra repeats). A LOOP of 4
     * gives a loop count of 5 plays.
     */
    private byte[][] entries = new byte[][]{
        {0, 0, 1, 1, MIDI_SOUND, 0, 0, 0, 0},
        {1, 1, 1, 1, AMR_SOUND, 0, 0, 0, 0},
        {2, 3, 1, 1, AMR_SOUND, 0, 0, 0, 0},
        {3, 4, 1, 1, AMR_SOUND, 0, 0, 0, 0},
        {4, 5, 1, 1, AMR_SOUND, 0, 0, 0, 0},
        {5, 6, 1, 1, AMR_SOUND, 0, 0, 0, 0},
        {6, 7, 1, 1, AMR_SOUND, 0, 0, 0, 0},
        {7, 8, 1, 1, AMR_SOUND, 0, 0, 0, 0},
        {8, 9, 1, 1, AMR_SOUND, 0, 0, 0, 0},
        {9, 10, 1, 1, MIDI_SOUND, 0, 0, 0, 0},
        {10, 12, 1, 1, AMR_SOUND, 0, 0, 0, 4},
        {11, 13, 1, 1, AMR_SOUND, 0, 0, 0, 4},
        {12, 14, 1, 1, AMR_SOUND, 0, 0, 0, 4},
        {13, 15, 1, 1, AMR_SOUND, 0, 0, 0, 4},
        {14, 16, 1, 1, MIDI_SOUND, 0, 0, 0, 0},
        {15, 17, 1, 1, MIDI_SOUND, 0, 0, 0, 0},
        {16, 18, 1, 1, MIDI_SOUND, 0, 0, 0, 0},
        {17, 19, 1, 1, MIDI_SOUND, 0, 0, 0, 0},
        {18, 20, 1, 1, MIDI_SOUND, 0, 0, 0, 0},
    };

    /**
     * Parallel to entries, so slot i holds the Player for row i, or null if none was created or it
     * was released.
     */
    Object[] players;
    private int currentIndex;
    private int activeIndex;

    public SoundManager() {
        preload();
    }

    public void preload() {
        // A fresh array replaces any earlier players, so calling preload again rebuilds every
        // preloaded row.
        players = new Object[entries.length];

        for (int i = 0; i < entries.length; ++i) {
            if (entries[i][PRELOADED] == 1) {
                createPlayer(i);
            }
        }
    }

    public void play(int soundId) {
        // currentIndex is stored even when the options check below returns without playing.
        currentIndex = indexOf(soundId);
        if (currentIndex < 0) {
            return;
        }

        // The first option acts as the sound on/off switch; when it is false nothing is stopped or
        // started.
        if (PiratesAhoy.options[0] == false) {
            return;
        }

        // Each index is passed to stop as a sound id, which stop maps back to a row through
        // indexOf.
        for (int i = 0; i < players.length; ++i) {
            stop(i);
        }

        if (entries[currentIndex][PRELOADED] == 1) {
            startPlayer(currentIndex);
        } else {
            createPlayer(currentIndex);
            startPlayer(currentIndex);
        }
    }

    public void stop(int soundId) {
        // Unknown ids are ignored rather than reported.
        int playerIndex = indexOf(soundId);
        if (playerIndex < 0) {
            return;
        }
        stopPlayer(playerIndex);
    }

    public void stopAll() {
        int i = entries.length;
        while (--i >= 0) {
            stopPlayer(i);
        }
    }

    private void stopPlayer(int index) {
        switch (entries[index][TYPE]) {
            case MIDI_SOUND:
            case IMELODY_SOUND:
            case AMR_SOUND:
                if (players[index] == null) {
                    return;
                }
                Player p = (Player) players[index];
                try {
                    // On a started player, stop leaves it in the PREFETCHED state, which
                    // startPlayer requires before it can restart. Any exception is ignored.
                    p.stop();
                } catch (Exception e) {
                }
                break;
        }
    }

    private void createPlayer(int index) {
        // An existing player is kept, so repeated calls never open the same resource twice.
        if(players[index] != null) {
            return;
        }

        String ext = null, type = null;

        switch (entries[index][TYPE]) {
            case MIDI_SOUND:
                ext = ".mid";
                type = MIDI_TYPE;
                break;
            case IMELODY_SOUND:
                ext = ".iml";
                type = IML_TYPE;
                break;
            case AMR_SOUND:
                ext = ".amr";
                type = AMR_TYPE;
                break;
        }

        // A TYPE with no matching case leaves ext and type null, and no player is made.
        if(players[index] != null || ext == null || type == null) {
            return;
        }
        // The byte is concatenated as a decimal number, so PATH 3 with type AMR opens
        // "/sounds/3.amr".
        InputStream is = getClass().getResourceAsStream("/sounds/" + entries[index][PATH] + ext);
        try{
            // If the stream is missing or the format is rejected, the exception is swallowed and
            // the slot stays null.
            players[index] = Manager.createPlayer(is, type);
            if(players[index] != null)
                ((Player)players[index]).prefetch();
        } catch (Exception e) {
        }
    }

    private void startPlayer(int index) {
        switch (entries[index][TYPE]) {
            case MIDI_SOUND:
            case IMELODY_SOUND:
            case AMR_SOUND:
                Player p;
                if (players[index] == null) {
                    return;
                }

                boolean loop = true;
                // Repeats stop until the player no longer reports STARTED.
                while (loop) {
                    p = (Player) players[index];
                    for(int i = 0; i < players.length; ++i) {
                        try {
                            p.stop();
                        } catch (Exception e) {
                        }
                    }
                    loop = false;
                    for(int i = 0; i < players.length; ++i) {
                        if (p.getState() == Player.STARTED) {
                            loop = true;
                        }
                    }
                }
                p = (Player) players[index];
                // Only a prefetched player is started; any other state skips playback silently.
                if (p.getState() != Player.PREFETCHED) {
                    return;
                }
                // While the last started player is still running, the new sound is not started.
                if(players[activeIndex] != null && ((Player)players[activeIndex]).getState() == Player.STARTED) {
                    return;
                }
                if(entries[index][LOOP] < 0)
                    p.setLoopCount(-1);
                else p.setLoopCount(entries[index][LOOP]+1);
                try{
                    try {
                        // Rewinds to the beginning so a replayed sound starts from the top.
                        // Devices that refuse the seek still play.
                        p.setMediaTime(0);
                    } catch (Exception e) {
                    }
                    p.start();
                    activeIndex = index;
                } catch (Exception e) {
                }
                // An uncached player is released after starting.
                if (entries[index][CACHED] == 0) {
                    players[index] = null;
                }
                break;
        }
    }

    private int indexOf(int soundId) {
        for (int i = 0; i < entries.length; ++i) {
            if (entries[i][ID] == soundId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Column indexes into each entries row.
     */
    private static final int ID = 0;
    private static final int PATH = 1;
    private static final int PRELOADED = 2;
    private static final int CACHED = 3;
    private static final int TYPE = 4;
    private static final int LOOP = 8;

    private static final int MIDI_SOUND = 6;
    private static final int IMELODY_SOUND = 7;
    private static final int AMR_SOUND = 10;

    private static final String MIDI_TYPE = "audio/midi";
    private static final String IML_TYPE = "audio/imelody";
    private static final String AMR_TYPE = "audio/amr";
}
