/**
 * The game's main class, reduced to what SoundManager reads: the game's options, where
 * options[0] is the sound option. The rest of the game is not part of this component.
 */
public class PiratesAhoy {

    public static boolean[] options = new boolean[]{true};
}
