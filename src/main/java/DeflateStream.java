/*
 * Holds the input and output cursors of a zlib-style compression stream and hands the work to a
 * DeflateState that deflateInit creates. deflate and end need that state and return Z_STREAM_ERROR
 * without it. flushOutput moves bytes the state has queued in pendingBuf into nextOut, advancing
 * the output cursors and shrinking pending.
 */
import com.jcraft.jzlib.JZlib;

public final class DeflateStream
{
  public byte[] nextIn;
  public int nextInIndex;
  public int availIn;
  public long totalIn;
  public byte[] nextOut;
  public int nextOutIndex;
  public int availOut;
  public long totalOut;
  DeflateState state;
  public long adler;
  Adler32Checksum checksum = new Adler32Checksum();

  public final int deflateInit(int level, int bits, boolean noWrap)
  {
    this.state = new DeflateState();
    return this.state.init(this, level, bits);
  }

  public final int deflate(int flush)
  {
    // Z_STREAM_ERROR means there is no state: never initialized or already ended.
    if (this.state == null)
      return JZlib.Z_STREAM_ERROR;
    return this.state.deflate(this, flush);
  }

  public final int end()
  {
    if (this.state == null)
      return JZlib.Z_STREAM_ERROR;
    int result = this.state.end();
    // Dropping the state makes later deflate and end calls return Z_STREAM_ERROR.
    this.state = null;
    return result;
  }

  // Copies as much pending state output as fits into the output buffer
  final void flushOutput()
  {
    int count;
    // count is the smaller of the queued bytes and the free output space; 10 pending with availOut
    // 4 copies 4 and leaves 6 queued for a later call.
    if ((count = this.state.pending) > this.availOut)
      count = this.availOut;
    if (count == 0)
      return;
    // Prints the array sizes, positions and count when the copy would run past either array; the
    // copy below still follows.
    if ((this.state.pendingBuf.length <= this.state.nextPending) || (this.nextOut.length <= this.nextOutIndex) || (this.state.pendingBuf.length < this.state.nextPending + count) || (this.nextOut.length < this.nextOutIndex + count))
    {
      System.out.println(new StringBuffer().append(this.state.pendingBuf.length).append(", ").append(this.state.nextPending).append(", ").append(this.nextOut.length).append(", ").append(this.nextOutIndex).append(", ").append(count).toString());
      System.out.println(new StringBuffer().append("avail_out=").append(this.availOut).toString());
    }
    System.arraycopy(this.state.pendingBuf, this.state.nextPending, this.nextOut, this.nextOutIndex, count);
    this.nextOutIndex += count;
    this.state.nextPending += count;
    this.totalOut += count;
    this.availOut -= count;
    this.state.pending -= count;
    // Once the queue empties, its read position rewinds so new pending bytes start at the front of
    // pendingBuf.
    if (this.state.pending == 0)
      this.state.nextPending = 0;
  }
}
