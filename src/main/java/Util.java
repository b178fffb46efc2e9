/*
 * Static helpers for fixed-point numbers with six decimal digits (scaled by 1,000,000), random
 * picks, grid snapping, identity search and reordering in arrays, reading lines from a character
 * stream, and splitting, filling and width-based wrapping of strings. Only the shared Random and
 * the scale divisor set in the static block hold state.
 */
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Random;
import java.util.Vector;

public final class Util {

    private static Random random = new Random();
    /**
     * Becomes 100000, and divideFixed shrinks large operands by it before multiplying by
     * 1,000,000.
     */
    private static int scale;

    public Util() {
    }

    /**
     * Rounds to the nearest multiple of 20, with ties going away from zero: 33 gives 40, 27 gives
     * 20, 30 gives 40, and -30 gives -40.
     */
    public static int snapToGrid(int i)
    {
        int j = i % 20;
        if(j == 0)
            return i;
        if(j > 0)
        {
            if(j < 10)
                i -= j;
            else
                i = ((20 - j) + i) - 0;
            return i;
        }
        if(Math.abs(j) < 10)
        {
            i -= j;
            return i;
        } else
        {
            i -= 0 + 20 + j;
        }
        return i;
    }

    public static int compare(int i, int j)
    {
        // Equal and smaller inputs both give 0.
        return i > j ? 1 : 0;
    }

    public static int clamp(int i, int j, int k)
    {
        if(i < j)
            return j;
        if(i > k)
            return k;
        return i;
    }

    public static int fixedToInt(long l)
    {
        return (int)(l / 0xf4240L);
    }

    public static int randomElement(int ai[])
    {
        return ai[randomRange(ai.length - 1, 0)];
    }

    public static boolean isBefore(Object aobj[], int i, int j, Object obj, Object obj1)
    {
        // Search is by identity in the j elements starting at index i. An absent element gets -1
        // and so counts as earlier.
        return indexOf2(aobj, i, j, obj) < indexOf2(aobj, i, j, obj1);
    }

    private static int indexOf2(Object aobj[], int i, int j, Object obj)
    {
        for(int k = i; k < i + j; k++)
            if(aobj[k] == obj)
                return k;

        return -1;
    }

    public static long divideFixed(long l, long l1)
    {
        if(l1 == 0xf4240L)
        {
            return l;
        }
        // Whole operands lose their scale with the ratio kept, so 3.0/2.0 becomes 3/2 and returns
        // 1,500,000, i.e. 1.5. A zero divisor throws ArithmeticException.
        if(fractionPart(l) == 0 && fractionPart(l1) == 0)
        {
            l /= 1000000L;
            l1 /= 1000000L;
        } else
        {
            // Dropping common trailing zeros, then dividing both operands by 100000 or 1000 for
            // large dividends, keeps the ratio while shrinking l before the multiply.
            for(; l % 10L == 0L && l1 % 10L == 0L; l1 /= 10L)
                l /= 10L;

            if(Math.abs((int)(l / 1000000L)) > 100000 && Math.abs((int)(l1 / 1000000L)) > 100)
            {
                l /= scale;
                l1 /= scale;
            } else
            if(Math.abs((int)(l / 1000000L)) > 100000 && Math.abs((int)(l1 / 1000000L)) > 1)
            {
                l /= scale / 100;
                l1 /= scale / 100;
            } else
            {
                Math.abs(Math.abs(l) - Math.abs(l1));
            }
        }
        return ((long)(l * 1000000L) / l1);
    }

    static
    {
        scale = 1;
        for(int i = 0; i < 5; i++)
        {
            scale *= 10;
        }

    }
    public static int randomRange(int i, int j)
    {
        // The range is j..i inclusive with the upper bound first, so randomRange(5, 2) gives 2 to
        // 5.
        return (Math.abs(random.nextInt()) % (i - j + 1)) + j;
    }

    public static int toFixed(int i)
    {
        // Only inputs within about ±2147 fit the int result.
        return (int)(i * 0xf4240L);
    }

    public static long multiplyFixed(long l, long l1)
    {
        int i = (int)(l1 / 0xf4240L);
        long l2 = 0L;
        // l3 holds l1's fractional digits as a positive number, and the sign comes from l1 alone.
        // For l = 2,000,000 and l1 = 16000 (0.016), the loop leaves l2 = 32000, truncating at each
        // step.
        long l3 = (int)Math.abs(l1 - (long)i * 1000000L);
        boolean flag = l1 < 0L;
        // Multiply by the six fractional digits one at a time.
        if(l3 != 0L)
        {
            int j = 1;
            for(int k = 1; k < 7; k++)
            {
                int i1 = (int)(l3 / j % 10L);
                j *= 10;
                l2 += (long)i1 * l;
                l2 /= 10L;
            }

        }
        l2 = (l * Math.abs(i)) + l2;
        return flag ? -l2 : l2;
    }

    private static int fractionPart(long l)
    {
        return (int)Math.abs(l - (long)(int)(l / 0xf4240L) * 1000000L);
    }

    public static String readLine(InputStreamReader inputstreamreader)
        throws IOException
    {
        String s = null;
        // Returns null only if the stream ends before any character. An empty line gives an empty
        // string, and CR is dropped so CRLF lines read the same.
        int i = inputstreamreader.read();
        if(i == -1)
        {
            s = null;
        } else
        {
            StringBuffer stringbuffer = new StringBuffer("");
            while(i != -1 && i != 10) 
            {
                if(i != 13)
                    stringbuffer.append((char)i);
                i = inputstreamreader.read();
            }
            s = stringbuffer.toString();
        }
        return s;
    }

    public static String valueAfterEquals(String s)
    {
        int i = s.indexOf("=");
        return s.substring(i + 1);
    }

    public static String format(String s, Object aobj[])
    {
        String s1 = s;
        if(aobj != null)
            for(int i = 0; i < aobj.length; i++)
            {
                // Placeholders are %0U, %1U and so on, each replaced wherever it occurs: "%0U of
                // %1U" with 3 and 5 gives "3 of 5".
                String s2 = new StringBuffer().append("%").append(i).append("U").toString();
                String s3 = aobj[i].toString();
                boolean flag;
                do
                {
                    int j = s1.indexOf(s2);
                    flag = false;
                    if(j >= 0)
                    {
                        flag = true;
                        s1 = new StringBuffer().append(s1.substring(0, j)).append(s3).append(s1.substring(j + s2.length())).toString();
                    }
                } while(flag);
            }

        return s1;
    }

    public static void moveElement(Object aobj[], int i, int j, Object obj, Object obj1)
    {
        // Expects obj to come after obj1. The items between shift right and obj takes obj1's slot,
        // so moving D before B in [A,B,C,D] gives [A,D,B,C].
        int k = indexOf2(aobj, i, j, obj);
        int l = indexOf2(aobj, i, j, obj1);
        for(; k > l; k--)
            aobj[k] = aobj[k - 1];

        aobj[l] = obj;
    }

    public static boolean inRect(int i, int j, int ai[])
    {
        int k = ai[0];
        int l = ai[1];
        int i1 = ai[2];
        int j1 = ai[3];
        // The rectangle is {x, y, width, height}, with all edges inclusive.
        return i >= k && i <= k + i1 && j >= l && j <= l + j1;
    }

    public static String[] split(String s)
    {
        // Only the space character separates words, and runs of spaces yield no empty words, so
        // newlines stay inside words for wrapText. An empty string gives one empty word.
        String s1 = s.trim();
        Vector vector = new Vector();
        int i = 0;
        int j = 0;
        while(i >= 0)
        {
            i = s1.indexOf(' ', j);
            if(i == -1)
            {
                vector.addElement(s1.substring(j, s1.length()));
            } else
            if(j + 1 <= i)
            {
                vector.addElement(s1.substring(j, i));
                j = i + 1;
            } else
            {
                j = i + 1;
            }
        }

        String as[] = new String[vector.size()];
        for(int k = 0; k < vector.size(); k++)
            as[k] = (String)vector.elementAt(k);

        return as;
    }

    public static String[] wrapText(String s, int i, BitmapFont font)
    {
        // The text must wrap to at most 300 lines.
        String as[] = new String[300];
        String as1[] = split(s);
        int j = 1;
        for(int k = 0; k < as1.length; k++)
        {
            if(as[j - 1] == null || as[j - 1].length() == 0)
            {
                as[j - 1] = as1[k];
            } else
            {
                // A word joins the line only while the joined width stays strictly under i, and a
                // word wider than i still gets a line of its own.
                if(font.stringWidth(new StringBuffer().append(as[j - 1]).append(" ").append(as1[k]).toString()) < i){
                	as[j - 1] = new StringBuffer().append(as[j - 1]).append(" ").append(as1[k]).toString();
                }
                else
                {
                    j++;
                    as[j - 1] = as1[k];
                }
            }
            // A word starting with a newline leaves a line holding just "\n". A newline inside or
            // at the end of a word breaks the line there, and an empty new line takes the next word.
            for(int l = as[j - 1].indexOf('\n'); l != -1; l = as[j - 1].indexOf('\n'))
                if(l == 0)
                {
                    as[j] = as[j - 1].substring(1);
                    as[j - 1] = "\n";
                    j++;
                } else
                {
                    as[j] = as[j - 1].substring(l + 1);
                    as[j - 1] = as[j - 1].substring(0, l);
                    j++;
                }

        }

        String as2[] = new String[j];
        for(int i1 = 0; i1 < as2.length; i1++)
            as2[i1] = as[i1];

        return as2;
    }

    public static String[] splitOn(String s, String s1)
    {
        // There is room for two separators, and unused slots stay null, so "a,b" split on ","
        // gives [a, b, null].
        String as[] = new String[3];
        int i = s.indexOf(s1);
        String s2 = s;
        int j = 0;
	    while(i >= 0)
	    {
	        as[j] = s2.substring(0, i);
	        s2 = s2.substring(i + s1.length());
	        i = s2.indexOf(s1);
	        j++;
	    }
        as[j] = s2;
        return as;
    }

}
