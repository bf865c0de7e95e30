import javax.microedition.media.Player;

/**
 * Plays each sound id given on the command line as the game does, and prints after each the
 * sounds whose players are STARTED. Row indices are the sound ids in SoundManager's table.
 */
public class PlaySounds {

    public static void main(String[] args) throws InterruptedException {
        SoundManager sounds = new SoundManager();
        for (int i = 0; i < args.length; ++i) {
            int id = Integer.parseInt(args[i]);
            sounds.play(id);
            Thread.sleep(200);
            StringBuffer started = new StringBuffer();
            for (int j = 0; j < sounds.players.length; ++j) {
                Player p = (Player) sounds.players[j];
                if (p != null && p.getState() == Player.STARTED) {
                    started.append(' ').append(j);
                }
            }
            System.out.println("play " + id + ": started" + started);
        }
        sounds.stopAll();
        System.exit(0);
    }
}
