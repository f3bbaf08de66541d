/*
 * Wraps an InputStream with a 64 KB read-ahead buffer that is filled on construction and refilled
 * after reads. start and count mark the unread window, and pos counts bytes returned or skipped.
 * Reads longer than the window drain it and then read straight from the source.
 */
import java.io.IOException;
import java.io.InputStream;

public final class PrefetchInputStream extends InputStream
{
	private InputStream in;
	private int pos;
	private byte[] buffer;
	private int start;
	private int count;

	public PrefetchInputStream(InputStream in)
	{
		super();
		this.in = in;
		pos = 0;
		buffer = new byte[65536];
		start = 0;
		count = 0;
		fill();
	}

	private void fill()
	{
		// Slides the unread bytes to the front so the refill can append after them; a source error
		// just ends the fill.
		if (count > 0 && start > 0)
			System.arraycopy(buffer, start, buffer, 0, count);
		start = 0;
		int i = buffer.length;
		int j;

		try
		{
			for (; count < i && (j = in.read(buffer, count, i - count)) > 0; count += j)
				;
		}
		catch (Exception e)
		{
		}
	}

	public final void close()
	  throws IOException
	{
		buffer = null;
		in.close();
	}

	public final int read(byte[] bs, int off, int len) throws IOException
	{
		int requested = len;
		if (len <= count)
		{

			if (count > len)
			{
				System.arraycopy(buffer, start, bs, off, len);
				start += len;
				count -= len;
				pos += len;
				return len;
			}
			{
                if (count > 0)
				{
					System.arraycopy(buffer, start, bs, off, count);
					len -= count;
					off += count;
					pos += count;
					count = 0;
					start = 0;
				}
				while (len > 0)
				{
					int i = in.read(bs, off, len);
					if (i <= 0)
						break;
					len -= i;
					off += i;
					pos += i;
				}
                fill();
				return requested;
			}
		}
		int i = count;
		if (i > 0)
		{
			System.arraycopy(buffer, start, bs, off, i);
			len -= i;
			off += i;
			count = 0;
			start = 0;
		}
		// Beyond the buffer, the rest comes straight from the source. At its end only the
		// buffered bytes count, and -1 is returned when there were none.
		int direct = in.read(bs, off, len);
		if (direct > 0 || i == 0)
			i += direct;
		pos += i;
		fill();
		return i;
	}

	public final long skip(long n)
	  throws IOException
	{
		if (n <= 0L)
			return 0L;
		if (count >= n)
		{
			start = (int)(start + n);
			count = (int)(count - n);
			pos = (int)(pos + n);
			return n;
		}
		int n1 = pos;
		int n2 = (int)n - count;
		int i = 0;
		// Skipping past the window reads into buffer itself to throw the bytes away, and when the
		// last read overshoots, its tail becomes the new window.
		while (n2 > 0 && (i = in.read(buffer)) > 0)
		{
			n2 -= i;
			pos += i;
		}
		if (n2 < 0)
		{
			// For example, skipping 10 with an empty window and a 16-byte read leaves n2 at -6, so
			// the last 6 bytes of that read stay unread from start 10.
			count = -n2;
			start = i - count;
			pos = n1 + (int)n;
			return n;
		}
		count = 0;
		start = 0;
		fill();
		pos = n1 + (int)n - n2;
		return n - n2;
	}

	public final int read(byte[] bs)
	  throws IOException
	{
		return read(bs, 0, bs.length);
	}

	public final int read()
	{
		if (count <= 0)
			fill();
		pos += 1;
		count -= 1;
		return buffer[start++];
	}

}
