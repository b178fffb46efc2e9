/*
 * Loads and frees game resources described by a table of integer specs, handling one entry per
 * loadNext call so a caller can spread the work over frames and poll getProgress or isFinished.
 * startLoad must come first: it sets the order array and the slot that picks which spec of each
 * resource is used, with the spec at index 5 used whenever the slot's own spec is null. Each
 * resource keeps a byte reference count, so only its first request loads it, and releaseIds frees
 * it once the count falls back to zero. Sound entries are held in SoundManager player slots
 * instead of the resources array.
 */
import com.me4android.me4android.Me4Android;

import java.io.InputStream;
import java.io.InputStreamReader;

import javax.microedition.lcdui.Image;

public final class ResourceLoader {

    static ResourceLoader instance;

    private int loadIndex;

    private int loadSlot;

    boolean finished;

    private int[] loadOrder;

    int[][][] resourceTable;

    String[] resourceNames;

    Object[] resources;

    private byte[] refCounts;

    /**
     * The resources and refCounts arrays are sized by the table's first dimension, so resource
     * indices run from 0 to table.length - 1.
     */
    public ResourceLoader(int[][][] table, String[] names) {
        resourceTable = table;
        resourceNames = names;
        int count = table.length;
        resources = new Object[count];
        refCounts = new byte[count];
    }

    public static ResourceLoader getInstance() {
        return instance;
    }

    /**
     * Frees one resource whatever its reference count; callers reset or decrement the count
     * themselves. For a sound spec, each of the 16 SoundManager player slots holding this index is
     * released, marked free with -1, and its player closed. An index of -1 means no resource and
     * is ignored.
     */
    private void releaseResource(int resourceIndex, int slot) {
        if (resourceIndex != -1) {
            int[] spec = resourceTable[resourceIndex][slot];
            if (spec == null) {
                spec = resourceTable[resourceIndex][5];
            }
            switch (spec[0]) {
                case 2: // sound
                    SoundManager sm = SoundManager.instance;
                    for (int p = 0; p < 16; p++) {
                        if (sm.resourceIds[p] == resourceIndex) {
                            sm.releasePlayer(p);
                            sm.resourceIds[p] = -1;
                            if (sm.players[p] != null) {
                                sm.players[p].close();
                                sm.players[p] = null;
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
            resources[resourceIndex] = null;
        }
    }

    /**
     * Integer percentage of the order array consumed: 3 of 12 entries gives 3 * 100 / 12 = 25.
     * Entries of -1 are skipped but still count toward progress.
     */
    public final int getProgress() {
        return loadIndex * 100 / loadOrder.length;
    }

    public final BitmapFont getFont(int index) {
        return index == -1 ? null : (BitmapFont) resources[index];
    }

    public final Image getImage(int index) {
        return index == -1 ? null : (Image) resources[index];
    }

    public final AnimationData getSprite(int index) {
        return index == -1 ? null : (AnimationData) resources[index];
    }

    /**
     * A resource whose count is already above zero is not reloaded, only counted again. Any
     * exception while loading stores null for that resource but still raises its count, so the
     * getters return null for a failed load.
     */
    public final void loadNext() {
        if (!finished) {
            int resIndex = loadOrder[loadIndex];
            int slot = loadSlot;
            if (resIndex != -1) {
                if (refCounts[resIndex] == 0) {
                    int[] spec = resourceTable[resIndex][slot];
                    if (spec == null) {
                        spec = resourceTable[resIndex][5];
                    }
                    Object loaded = null;
                    try {
                        switch (spec[0]) {
                            case 5: // text file
                                {
                                    int nameIdx = spec[1];
                                    // The array length comes from the spec; a file with more lines
                                    // than that throws, and the catch below turns this into a null
                                    // resource.
                                    String[] lines = new String[spec[2]];
                                    loaded = lines;
                                    InputStreamReader reader = new InputStreamReader(
                                        Me4Android.getResourceAsStream(this.getClass(), resourceNames[nameIdx]), "UTF-8");
                                    int i = 0;
                                    String line;
                                    while ((line = Util.readLine(reader)) != null) {
                                        lines[i++] = Util.valueAfterEquals(line);
                                    }
                                    reader.close();
                                }
                                break;
                            case 3: // font
                                {
                                    int nameIdx = spec[1];
                                    int glyphCount = spec[2];
                                    loaded = BitmapFont.loadFont(resourceNames[nameIdx], glyphCount);
                                }
                                break;
                            case 1: // image
                                {
                                    int nameIdx = spec[1];
                                    loaded = Image.createImage(resourceNames[nameIdx]);
                                }
                                break;
                            case 4: // stream-based resource
                                switch (spec[1]) {
                                    case 1: // font read from a stream
                                        {
                                            int nameIdx = spec[2];
                                            int glyphCount = spec[3];
                                            InputStream is = Me4Android.getResourceAsStream(
                                                this.getClass(), resourceNames[nameIdx]);
                                            loaded = new BitmapFont(is, glyphCount);
                                        }
                                        break;
                                    case 0:
                                        break;
                                }
                                break;
                            case 2: // sound player
                                // loaded stays null for sounds; the player is held by SoundManager
                                // under this index, which releaseResource later matches.
                                SoundManager.instance.acquirePlayer(resIndex);
                                break;
                        }
                    } catch (Exception ex) {
                        loaded = null;
                    }
                    resources[resIndex] = loaded;
                }
                refCounts[resIndex]++;
            }
            loadIndex++;
            // After the last entry, further calls do nothing until startLoad is called again.
            finished = loadIndex >= loadOrder.length;
        }
    }

    /**
     * Resets progress only; reference counts persist, so an order that repeats earlier indices
     * just raises their counts.
     */
    public final void startLoad(int[] order, int slot) {
        finished = false;
        loadIndex = 0;
        loadOrder = order;
        loadSlot = slot;
    }

    public final boolean isFinished() {
        return finished;
    }

    /**
     * Unloads everything regardless of counts: each resource is released once per slot except the
     * table's last column, then its count is zeroed. System.gc asks the VM to reclaim the freed
     * objects.
     */
    public final void releaseAll() {
        for (int i = 0; i < resourceTable.length; i++) {
            for (int j = 0; j < resourceTable[i].length - 1; j++) {
                releaseResource(i, j);
            }
            refCounts[i] = 0;
        }
        System.gc();
    }

    /**
     * Reverses loadNext for the given indices: counts are decremented and clamped at zero, and a
     * resource is freed only when its count reaches zero. An index loaded twice survives the first
     * release and is freed on the second. The slot picks which spec releaseResource inspects, as
     * in loadNext.
     */
    public final void releaseIds(int[] ids, int slot) {
        for (int i = 0; i < ids.length; i++) {
            int resIndex = ids[i];
            if (resIndex != -1) {
                refCounts[resIndex]--;
                if (refCounts[resIndex] < 0) {
                    refCounts[resIndex] = 0;
                }
                if (refCounts[resIndex] == 0) {
                    releaseResource(resIndex, slot);
                }
            }
        }
        System.gc();
    }

}
