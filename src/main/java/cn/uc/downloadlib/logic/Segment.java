/*
 * A mutable byte range whose skip method advances start, so getLength shrinks as bytes from the
 * front are consumed.
 */
package cn.uc.downloadlib.logic;

/** The byte range [start, end) of the file. */
public final class Segment {
    public long start;
    public long end;

    public Segment(long start, long end) {
        this.start = start;
        this.end = end;
    }

    /**
     * Both bounds are primitives, so later skips on the copy leave the source range unchanged.
     */
    public Segment(Segment s) {
        this(s.start, s.end);
    }

    public long getLength() {
        return end - start;
    }

    public void skip(long n) {
        start += n;
    }

    @Override
    public String toString() {
        return "[" + start + ", " + end + ")";
    }
}
