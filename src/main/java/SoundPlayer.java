/*
 * Plays one of six bundled sound resources chosen by index, as MIDI for 0, 4 and 5 and as WAV for
 * 1 to 3. play() builds and prefetches a player without starting it, resume() starts it, and
 * release() stops and closes it. The static currentTrack records the last track prepared, and the
 * isPlaying flag, driven by player events, stops resume() from starting a player again.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer
    implements PlayerListener
{
    public static byte currentTrack;
    
    private static String[] trackPaths;
    public Player player;
    public byte loopCount;
    public boolean isPlaying;
    /**
     * Volume step; play() sets the VolumeControl level to this times 20, so 2 gives 40 on its 0 to
     * 100 scale.
     */
    public int volumeLevel;
    
    public SoundPlayer()
    {
        this.volumeLevel = 2;
        trackPaths = new String[] { "/mid/main.mid", "/mid/emenyDie.wav", "/mid/bhit.wav", "/mid/shoot.wav", "/mid/temper.mid", "/mid/end.mid" };

        currentTrack = -1;
        this.loopCount = -1;
    }

    public final void play(int trackIdx, byte loops) {
        try {
            // Cleared first, so an index outside 0 to 5 or a failed create leaves player null and
            // currentTrack unchanged; the exception is swallowed.
            this.player = null;
            InputStream is = getClass().getResourceAsStream(
                    trackPaths[trackIdx]);
            if ((trackIdx == 0) || (trackIdx == 4) || (trackIdx == 5))
            {
                this.player = Manager.createPlayer(is, "audio/midi");
            } else if ((trackIdx == 1) || (trackIdx == 3) || (trackIdx == 2)) {
                this.player = Manager.createPlayer(is, "audio/X-wav");
            }
            this.player.addPlayerListener(this);
            // Under the Mobile Media API, a loop count of -1 repeats without end.
            this.player.setLoopCount(loops);
            this.player.prefetch();
            currentTrack = (byte) trackIdx;
            this.loopCount = loops;
            setVolume((byte) (this.volumeLevel * 20));
        } catch (Exception e) {
        }
    }

    public final void resume()
    {
        // No start while the listener reports the player as playing.
        if (this.isPlaying)
            return;
        try
        {
            this.player.start();
        } catch (Exception e) {
            System.out.println(e);
        }
    }

    public final void pause() {
        try {
            if (this.player != null)
                this.player.stop();
        } catch (Exception e) {
            System.out.println(e);
        }
    }

    public final void release()
    {
        try {
            if (this.player != null) {
                this.player.stop();
                this.player.close();
                this.player = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void setVolume(byte volume) {
        ((VolumeControl) this.player.getControl("VolumeControl")).setLevel(volume);
    }

    public final void playerUpdate(Player player, String event, Object obj)
    {
        // End of media clears the flag only for a track played once, so looping players keep it
        // set; STARTED is the only event that sets it.
        if ((PlayerListener.END_OF_MEDIA == event) && (this.loopCount == 1)) {
            this.isPlaying = false;
        }
        else if (PlayerListener.STOPPED == event) {
            this.isPlaying = false;
        }
        else if (PlayerListener.CLOSED == event) {
            this.isPlaying = false;
        }
        else if (PlayerListener.STARTED == event) {
            this.isPlaying = true;
        }
        else if (PlayerListener.DEVICE_AVAILABLE == event) {
            this.isPlaying = false;
        }
        else if (PlayerListener.DEVICE_UNAVAILABLE != event)
        {
            if (PlayerListener.VOLUME_CHANGED == event)
                this.isPlaying = false;
        }
    }
}
