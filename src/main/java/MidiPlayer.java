import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MidiPlayer
{
    // For measuring time in the program
    private static long    startTime;
    // Random numbers
    private static int     randomSeed = (int)System.currentTimeMillis();
    // Is sound currently being played
    public static boolean  soundEnabled = true;
    // Music player
    private static Player  player = null;
    // Cached midi files
    private static String[] cachedNames = new String[32];
    private static byte[][] cachedData = new byte[32][];

    // Open resource from jar file
    public static final DataInputStream openResource(String name)
    {
        return new DataInputStream(AppLink.instance.getClass().getResourceAsStream("/" + name));
    }

    // Start a timer
    public static final void resetTimer()
    {
        startTime = System.currentTimeMillis();
    }

    // Get time elapsed since timer started
    public static final int elapsedTime()
    {
        return (int)(System.currentTimeMillis() - startTime);
    }

    // Sleep until n milliseconds have elapsed
    public static final void sleepUntil(int millis)
    {
        sleepFor(millis - elapsedTime());
    }

    // Sleep for n milliseconds
    public static final void sleepFor(long ms)
    {
        if (ms > 0L)
        {
            try
            {
                Thread.sleep(ms);
            }
            catch (Exception x) {}
        }
    }

    // Get the next random number
    public static final int nextRandom()
    {
        // A linear congruential step. Java's % keeps the sign of the left operand, and the
        // multiply can overflow int, so the result can be negative.
        return (randomSeed = (214014 * randomSeed + 2531011) % 0x29cc1231);
    }

    // Get the next random number, max is inclusive
    public static final int randomInRange(int min, int max)
    {
        int randNo;
        // A negative remainder is mirrored with min - randNo, so the result stays within min..max.
        // For min 1 and max 6 with a remainder of -3, the result is 4.
        if ((randNo = nextRandom() % (max - min + 1)) < 0)
        {
            return min - randNo;
        }
        return min + randNo;
    }

    // Should sound be enabled
    public static final void setSoundEnabled(boolean enabled)
    {
        // Switch the state
        if (!enabled)
        {
            // Music is stopped before the flag changes so no player is left running while sound is
            // off.
            stopMusic();
        }
        soundEnabled = enabled;
    }

    // Cache the file if we have enough space
    public static final void cacheMidi(String name)
    {
        // Only cache when sound is enabled
        if (soundEnabled)
        {
            // Only cache if have space
            int freeSlot = -1;
            // With 32 slots and no eviction, once all slots are full new names play straight from
            // the resource each time.
            for (int i = 0; i < cachedNames.length; i++)
            {
                if (cachedNames[i] == null)
                {
                    freeSlot = i;
                    break;
                }
            }

            // If we have a free slot, then cache
            if (freeSlot >= 0)
            {
                try
                {
                    // Allocate the buffer
                    ByteArrayOutputStream buffer;
                    buffer = new ByteArrayOutputStream();

                    // Load the music and add it to the buffer
                    DataInputStream input;
                    input = openResource(name + ".mid");
                    int   nextByte;
                    // Copies one byte at a time so the whole file is in memory before it is
                    // cached; an empty or failed read caches nothing.
                    while ((nextByte = input.read()) != -1)
                    {
                        buffer.write(nextByte);
                    }
                    input.close();

                    // If we have any bytes, then cache the file
                    if (buffer.size() > 0)
                    {
                        cachedData[freeSlot] = buffer.toByteArray();
                        // The name is stored only after the data, so a name is never found in the
                        // cache without its bytes.
                        cachedNames[freeSlot] = name;
                    }
                }
                catch (Exception x) {}
            }
        }
    }

    // Play a midi file if sound is enabled
    public static final void playMidi(String name, boolean looping)
    {
        // Caching comes first, so a file that is cached here is found by the lookup below on this
        // same call.
        cacheMidi(name);

        // Stop playing music
        if (soundEnabled)
        {
            // The current player is released before a new one is created, because startPlayer
            // overwrites the player reference.
            stopMusic();

            // See if we have this music
            int cachedIndex = -1;
            for (int i = 0; i < cachedNames.length; i++)
            {
                if (name.equals(cachedNames[i]))
                {
                    cachedIndex = i;
                    break;
                }
            }

            // If the midi file was cached
            if (cachedIndex >= 0)
            {
                startPlayer(name, new ByteArrayInputStream(cachedData[cachedIndex]), looping);
            }
            else
            {
                // Assume that the file exists and that it is a MIDI
                startPlayer(name, openResource(name + ".mid"), looping);
            }
        }
    }

    private static void startPlayer(String name, InputStream input, boolean looping)
    {
        try
        {
            // Create the player
            player = Manager.createPlayer(input, "audio/midi");
            if (looping)
            {
                // A loop count of -1 makes the MMAPI player repeat without end.
                player.setLoopCount(-1);
            }

            // Realise the player
            player.realize();
            player.prefetch();
            try
            {
                // Set volume to half
                VolumeControl control;
                // Not every device offers VolumeControl; when it is missing, the music plays at
                // the device's default volume.
                if ((control = (VolumeControl)player.getControl("VolumeControl")) != null)
                {
                    control.setLevel(50);
                }
            }
            catch (Exception x) {}

            // Start playing
            player.start();
        }
        catch (Exception x) {}
    }

    // Stop any midi that is currently playing
    public static final void stopMusic()
    {
        if (player != null)
        {
            try
            {
                player.stop();
                player.deallocate();
                player.close();
                // player is cleared only if stop, deallocate and close all succeed; if one of them
                // throws, the reference is kept.
                player = null;
            }
            catch (Exception x) {}
        }
    }
}
