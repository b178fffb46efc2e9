/*
 * Serves resource streams by asking the given class for them, so names resolve against that
 * class's own loader.
 */
package com.me4android.me4android;

import java.io.InputStream;

/**
 * Stand-in for the Me4Android porting library, which is not served by any registry. The game
 * only asks it for resource streams, which the class's own loader gives here.
 */
public final class Me4Android
{
    private Me4Android()
    {
    }

    public static InputStream getResourceAsStream(Class owner, String name)
    {
        return owner.getResourceAsStream(name);
    }
}
