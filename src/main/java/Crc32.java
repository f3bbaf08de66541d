/**
 * Keeps a running CRC-32 of byte ranges: the first constructor call builds a 256-entry table that
 * all instances share, update folds bytes in through it, getValue reads the value unsigned, and
 * reset starts over.
 */
public final class Crc32 
{
    private int crc;
    
    private static int[] buildTable() 
    {
        int[] table = new int[256];

        for (int n = 0; n < 256; n++) 
        {
            int c = n;
            int k = 8;
            while (--k >= 0) 
            {
                if ((c & 1) != 0) 
                    c = 0xedb88320 ^ (c >>> 1);
                else
                    c = c >>> 1;
            }
            table[n] = c;
        }

        return table;
    }

    /**
     * Shared CRC-32 lookup table, built on first use.
     */
    private static int[] table;

    public Crc32() 
    {
        crc = 0;

        if (table == null)
            table = buildTable();
    }

    public final long getValue() 
    {
        return crc & 0xffffffffL;
    }

    public final void reset() 
    {
        crc = 0;
    }

    public final void update(byte[] buf, int off, int len) 
    {
        // Complementing before and after makes a stored zero act as an all-ones register, and the
        // stored result is complemented back.
        int c = ~crc;
        while (--len >= 0)
            c = table[(c ^ buf[off++]) & 0xff] ^ (c >>> 8);
        crc = ~c;
    }
}
