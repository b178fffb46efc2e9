/*
 * Plays MIDI sounds through a fixed table of 16 player slots; players, resourceIds, loopCounts and
 * priorities are parallel arrays indexed by slot. acquirePlayer binds a resource id to a slot, and
 * loadPlayer creates that slot's player. loadPlayer finds the file through ResourceLoader's tables
 * for the current language, then prefetches it after evicting the lowest-priority ready player.
 * startPlayback lets a sound take over only when no started player outranks it, then applies the
 * loop count and volume before starting. State 400 in the code is Player.STARTED.
 */
import com.me4android.me4android.Me4Android;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class SoundManager implements PlayerListener
{
    /**
     * getInstance returns this field; the constructor does not set it.
     */
    static SoundManager instance = null;
    private ResourceLoader resources;
    /**
     * Level applied through VolumeControl to players already started and to each player that
     * startPlayback starts.
     */
    public int volume = 100;
    /**
     * A slot is free while its player is null. releasePlayer deallocates but keeps the reference,
     * so the slot stays bound to its resource id.
     */
    public Player[] players = new Player[16];
    public int[] resourceIds = new int[16];
    /**
     * Loop count passed to setLoopCount; -1 means loop forever, and 0 marks a count that
     * stopPlayer cleared.
     */
    private int[] loopCounts = new int[16];
    /**
     * Priority stored when a slot is started; both eviction passes compare it.
     */
    private int[] priorities = new int[16];
    
    public SoundManager(ResourceLoader resources) {
        this.resources = resources;
    }
    
    public static SoundManager getInstance() {
        return SoundManager.instance;
    }
    
    /**
     * Ready means prefetched or started, the two states that hold playback resources.
     */
    private static boolean isReadyState(int state) {
        return state == Player.PREFETCHED || state == Player.STARTED;
    }
    
    /**
     * Returns the first slot holding this id and a player, or -1. Unused slots also hold id 0, so
     * the null check keeps id 0 from matching an empty slot.
     */
    private int findPlayerIndex(final int resId) {
        for (int i = 0; i < 16; ++i) {
            if (resourceIds[i] == resId) {
                if (players[i] == null) continue;
                return i;
            }
        }
        return -1;
    }
    
    private void stopPlayer(final int playerIndex) {
        if (players[playerIndex] != null) {
            try {
                // Clearing the loop count lets a later resumed startPlayback take the new
                // loopCount; errors from stop are ignored.
                loopCounts[playerIndex] = 0;
                players[playerIndex].stop();
            }
            catch (Exception ex) {}
        }
    }
    
    /**
     * Does nothing if the slot already has a player. Any exception, including the unknown-type
     * errors below, is swallowed, so the slot can be left with a null player even though
     * acquirePlayer still returns it.
     */
    private void loadPlayer(final int playerIndex) {
        if (players[playerIndex] != null) {
            return;
        }
        try {
            final ResourceLoader res = this.resources;
            final int resId = resourceIds[playerIndex];
            int lang = QbloxCanvas.getInstance().getLanguage();
            // Table row for the current language; a null row falls back to language column 5.
            int[] array = res.resourceTable[resId][lang];
            if (array == null) {
                array = res.resourceTable[resId][5];
                lang = 5;
            }
            final int resType = array[0];
            String string;
            switch (resType) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 5: {
                    // For these types, array[1] indexes resourceNames.
                    string = res.resourceNames[array[1]];
                    break;
                }
                case 4: {
                    // Type 4 carries a subtype in array[1]: 0 means no file and a null stream, and
                    // 1 takes the name from array[2].
                    switch (array[1]) {
                        case 0x0: {
                            string = null;
                            break;
                        }
                        case 0x1: {
                            string = res.resourceNames[array[2]];
                            break;
                        }
                        default: {
                            throw new RuntimeException("Unknown font type. fontType=" + array[1]);
                        }
                    }
                    break;
                }
                default: {
                    throw new RuntimeException("Unknown resource type. resId=" + resId + ", languageId=" + lang + ", resType=" + resType);
                }
            }
            final InputStream stream = string == null ? null : Me4Android.getResourceAsStream(res.getClass(), string);
            // Every resource is opened with the MIDI content type.
            players[playerIndex] = Manager.createPlayer(stream, "audio/midi");
            players[playerIndex].addPlayerListener(this);
            if (!isReadyState(players[playerIndex].getState())) {
                // Make room by releasing the lowest-priority loaded player before prefetching.
                int readyCount = 0;
                int lowestIndex = -1;
                int lowestPriority = Integer.MAX_VALUE;
                for (int i = 0; i < 16; ++i) {
                    if (players[i] != null && isReadyState(players[i].getState())) {
                        ++readyCount;
                        if (lowestPriority > priorities[i]) {
                            lowestPriority = priorities[i];
                            lowestIndex = i;
                        }
                    }
                }
                boolean canPrefetch;
                // With no ready player, the new one is prefetched directly; otherwise the ready
                // player with the lowest priority is stopped and deallocated first. Example: ready
                // priorities 2 and 5 evict the one at 2. lowestIndex stays -1 only if every ready
                // priority is Integer.MAX_VALUE, and then the new player is deallocated instead.
                if (readyCount <= 0) {
                    canPrefetch = true;
                } else if (lowestIndex != -1) {
                    stopPlayer(lowestIndex);
                    releasePlayer(lowestIndex);
                    canPrefetch = true;
                } else {
                    canPrefetch = false;
                }
                if (canPrefetch) {
                    players[playerIndex].prefetch();
                } else {
                    releasePlayer(playerIndex);
                }
            }
        }
        catch (Exception ex) {}
    }
    
    public final int getVolume() {
        return this.volume;
    }
    
    /**
     * Negative ids get -1. An id already bound to a slot reuses that slot; otherwise the first
     * slot with no player is bound and loaded. Returns -1 when all 16 slots hold a player.
     */
    public final int acquirePlayer(final int id) {
        if (id < 0) {
            return -1;
        }
        final int playerIndex = findPlayerIndex(id);
        if (playerIndex != -1) {
            return playerIndex;
        }
        for (int i = 0; i < 16; ++i) {
            if (players[i] == null) {
                resourceIds[i] = id;
                loadPlayer(i);
                return i;
            }
        }
        return -1;
    }
    
    public final void setVolume(final int level) {
        // Leaves level unchanged unless 100 * level overflows int. For example, 70 stays 70.
        this.volume = 100 * level / 100;
        for (int i = 0; i < 16; ++i) {
            // Only started players are updated here; others get the level when startPlayback
            // starts them.
            if (this.players[i] != null && this.players[i].getState() == 400) {
                try {
                    final VolumeControl volumeControl = (VolumeControl)this.players[i].getControl("VolumeControl");
                    if (volumeControl != null) {
                        volumeControl.setLevel(this.volume);
                    }
                }
                catch (Exception ex) {}
            }
        }
    }
    
    public final void play(final int id, final int priority, final int loopCount) {
        startPlayback(id, priority, loopCount, false);
    }
    
    /**
     * When resume is true, the stored priority and loop count are reused and the priority given is
     * ignored. loopCount is then used only if stopPlayer has cleared the stored loop count, which
     * setLoopCount refuses.
     */
    final boolean startPlayback(final int id, int priority, final int loopCount, final boolean resume) {
        if (id < 0) {
            return false;
        }
        if (resume) {
            final int playerIndex = findPlayerIndex(id);
            if (playerIndex == -1) {
                return false;
            }
            // A resume needs the id to be in a slot already, and it keeps that slot's stored
            // priority.
            priority = this.priorities[playerIndex];
        }
        int startedCount = 0;
        int lowest = -1;
        // Starting at priority + 1 makes only started players with a priority no higher than it
        // candidates. Example: priority 3 with started priorities 5 and 2 selects the one at 2.
        int lowestPriority = priority + 1;
        for (int i = 0; i < 16; ++i) {
            if (this.players[i] != null && this.players[i].getState() == 400) {
                ++startedCount;
                if (lowestPriority > this.priorities[i]) {
                    lowestPriority = this.priorities[i];
                    lowest = i;
                }
            }
        }
        // The slot is acquired and loaded before the priority check below, so a refused sound can
        // still take a slot.
        final int slot = acquirePlayer(id);
        if (slot == -1) {
            // With no free slot nothing plays, but true is still returned.
            return true;
        }
        if (startedCount > 0) {
            // If every started player outranks this sound, it is refused. Otherwise one started
            // player is stopped to make room, and that player may be this same sound.
            if (lowest == -1) {
                return false;
            }
            stopPlayer(lowest);
        }
        loadPlayer(slot);
        this.priorities[slot] = priority;
        if (!resume || this.loopCounts[slot] == 0) {
            // setLoopCount rejects 0, so 0 becomes -1, which loops forever.
            this.loopCounts[slot] = ((loopCount != 0) ? loopCount : -1);
        }
        try {
            if (this.players[slot].getState() == 400 && this.players[slot] != null) {
                // setLoopCount throws on a started player, so the player is stopped before the
                // count is set.
                this.players[slot].stop();
            }
            if (this.players[slot] != null) {
                this.players[slot].setLoopCount(this.loopCounts[slot]);
            }
            if (this.players[slot] != null) {
                try {
                    final VolumeControl volumeControl = (VolumeControl)this.players[slot].getControl("VolumeControl");
                    if (volumeControl != null) {
                        volumeControl.setLevel(this.volume);
                    }
                }
                catch (Exception ex) {}
            }
            if (this.players[slot] != null) {
                this.players[slot].start();
            }
        }
        catch (Exception ex2) {}
        // Errors while starting are ignored, and the call still reports true.
        return true;
    }
    
    /**
     * Stops, without deallocating, every loaded slot bound to id, and clears its loop count.
     */
    public final void stopSound(final int id) {
        for (int i = 0; i < 16; ++i) {
            if (this.players[i] != null) {
                if (this.resourceIds[i] != id) {
                    continue;
                }
                this.stopPlayer(i);
            }
        }
    }
    
    final void releasePlayer(final int slot) {
        if (this.players[slot] != null) {
            this.players[slot].deallocate();
        }
    }
    
    @Override
    public final void playerUpdate(final Player player, final String s, final Object o) {
    }
}
