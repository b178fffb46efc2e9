/**
 * Maps int keys to objects in an open-addressed table with linear probing. get and put both start
 * at the key's slot and walk forward, wrapping, past freed slots and other keys until they reach
 * the key or an empty slot. put doubles the table once size reaches three quarters of capacity.
 * Keys must differ from the two slot markers.
 */
public final class IntObjectMap {
    // Integer.MIN_VALUE + 1 marks an empty slot, Integer.MIN_VALUE a freed one.
    int[] keys;
    Object[] values;
    int size;
    private int threshold;
    
    IntObjectMap() {
        keys = new int[128];
        values = new Object[128];
        for(int i = 0; i < 128; i++)
        {
            keys[i] = Integer.MIN_VALUE + 1;
        }
        threshold = 96;
        size = 0;
    }

    public final Object get(int k)
    {
        // Clearing the sign bit keeps the index non-negative, so key -1 lands in slot 127 of 128.
        int index = (k & Integer.MAX_VALUE) % keys.length;
        // stop holds the first slot probed, so a full wrap ends the search.
        int stop = -1;
        while (index != stop && (keys[index] == Integer.MIN_VALUE || (keys[index] != Integer.MIN_VALUE + 1 && keys[index] != k)))
        {
            if (stop == -1)
            {
                stop = index;
            }
            index++;
            index %= keys.length;
        }
        if (keys[index] == Integer.MIN_VALUE + 1 || index == stop)
        {
            return null;
        }
        else
        {
            return values[index];
        }
    }

    public final void put(int k, Object obj)
    {
        int i = (k & Integer.MAX_VALUE) % keys.length;
        int stop = -1;
        // Keeps the last freed slot passed, which is reused when the key is absent.
        int placeholder = -1;
        while (i != stop && (keys[i] == Integer.MIN_VALUE || (keys[i] != Integer.MIN_VALUE + 1 && keys[i] != k)))
        {
            if (stop == -1)
                stop = i;
            if (keys[i] == Integer.MIN_VALUE)
                placeholder = i;
            i++;
            i %= keys.length;
        }
        if ((keys[i] == Integer.MIN_VALUE + 1 || i == stop) && placeholder != -1)
        {
            keys[placeholder] = k;
            values[placeholder] = obj;
            size++;
        }
        else
        {
            if (stop != i)
                if (keys[i] == Integer.MIN_VALUE || keys[i] == Integer.MIN_VALUE + 1 || keys[i] != k)
                {
                    keys[i] = k;
                    values[i] = obj;
                    size++;
                }
                else
                {
                    values[i] = obj;
                }
        }
        // Grow and rehash once the load factor reaches 75%.
        if (size >= threshold)
        {
            int[] prevKeys = keys;
            Object[] prevVals = values;
            int newCap = keys.length * 2;
            threshold = newCap * 75 / 100;
            keys = new int[newCap];
            values = new Object[newCap];
            for(int j = 0; j < newCap; j++)
            {
                keys[j] = Integer.MIN_VALUE + 1;
            }

            // put recounts size while reinserting the live entries and stays below the new
            // threshold. At 128 slots the 96th entry grows the table to 256 with threshold 192,
            // and freed slots are dropped.
            size = 0;
            for(int j = 0; j < prevKeys.length; j++)
            {
                if (prevKeys[j] != Integer.MIN_VALUE + 1 && prevKeys[j] != Integer.MIN_VALUE)
                {
                    put(prevKeys[j], prevVals[j]);
                }
            }
        }
    }
}
