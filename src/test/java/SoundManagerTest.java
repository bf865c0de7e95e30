/*
 * Tests SoundManager through its public players table and the static sound option
 * PiratesAhoy.options[0]. JUnit gives each test method a fresh SoundManager. A test plays ids,
 * then started() reads which players are in the STARTED state. The shared option is switched back
 * on after each test, so one test's setting cannot reach the next.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.media.Player;

import org.junit.After;
import org.junit.Test;

public class SoundManagerTest {

    /**
     * These ids must hold a player that is already PREFETCHED once the SoundManager is built.
     */
    private static final int[] MIDI_IDS = {0, 9, 14, 15, 16, 17, 18};

    private final SoundManager sounds = new SoundManager();

    @After
    public void soundOn() {
        // options is static, so without this reset a test that turns sound off would silence every
        // later test.
        PiratesAhoy.options[0] = true;
    }

    /** The ids whose players are STARTED, as "[0, 9]". */
    private String started() {
        StringBuffer ids = new StringBuffer();
        for (int i = 0; i < sounds.players.length; ++i) {
            Player p = (Player) sounds.players[i];
            if (p != null && p.getState() == Player.STARTED) {
                // A separator goes only before the second and later ids, so ids 0 and 9 give "[0,
                // 9]".
                ids.append(ids.length() == 0 ? "" : ", ").append(i);
            }
        }
        return "[" + ids + "]";
    }

    @Test
    public void preloadPrefetchesEveryMidiSound() {
        for (int i = 0; i < MIDI_IDS.length; ++i) {
            Player p = (Player) sounds.players[MIDI_IDS[i]];
            assertNotNull("sound " + MIDI_IDS[i], p);
            assertEquals(Player.PREFETCHED, p.getState());
        }
    }

    @Test
    public void playStartsTheSoundAndStopsTheOneBefore() {
        // Only the newest sound may stay STARTED, and replaying 9 after it was stopped must start
        // it again.
        sounds.play(9);
        assertEquals("[9]", started());
        sounds.play(14);
        assertEquals("[14]", started());
        sounds.play(9);
        assertEquals("[9]", started());
    }

    @Test
    public void unknownIdOrSoundOffStartsNothing() {
        sounds.play(42);
        assertEquals("[]", started());
        PiratesAhoy.options[0] = false;
        sounds.play(9);
        assertEquals("[]", started());
    }

    @Test
    public void playOfASoundWithoutAPlayerStartsNothing() {
        for (int i = 0; i < sounds.players.length; ++i) {
            if (sounds.players[i] == null) {
                sounds.play(i);
                assertEquals("sound " + i, "[]", started());
            }
        }
    }

    @Test
    public void playRepeatsASoundAsItsRowSays() {
        // Rows 10 to 13 repeat 4 times. They are AMR sounds, which get no player here, so a
        // player that records its loop count stands in for one.
        final int[] loopCount = {0};
        sounds.players[10] = Proxy.newProxyInstance(Player.class.getClassLoader(),
                new Class[]{Player.class}, new InvocationHandler() {
            public Object invoke(Object proxy, Method method, Object[] args) {
                if (method.getName().equals("setLoopCount")) {
                    loopCount[0] = ((Integer) args[0]).intValue();
                }
                return method.getName().equals("getState") ? Integer.valueOf(Player.PREFETCHED) : null;
            }
        });
        sounds.play(10);
        // Five is the first play plus four repeats, since a Player's loop count is its total
        // number of plays.
        assertEquals(5, loopCount[0]);
    }

    @Test
    public void stopAndStopAllStopTheStartedSound() {
        sounds.play(0);
        sounds.stop(0);
        assertEquals("[]", started());
        sounds.play(16);
        sounds.stopAll();
        assertEquals("[]", started());
    }
}
