/*
 * Holds one fixed 8192-byte chunk of a byte buffer, with the readable bytes kept in the window
 * from pos up to limit. Segments are chained into a circular doubly linked list through push and
 * pop. The owner and shared flags decide whether a segment may be written into, or compacted in
 * place, when bytes are moved into it by writeTo. A segment made by the sharing constructor
 * aliases another segment's array and never owns it.
 */
package com.tornerix.androidsdk.buffer;

final class Segment {
    /** The next segment in a linked or circularly-linked list. */
    Segment next;

    /** The previous segment in a circularly-linked list. */
    Segment prev;

    /**
     * Owning segments allocate exactly 8192 bytes. Shared segments alias an array created
     * elsewhere, so writes into it are visible to every segment that holds it.
     */
    final byte[] data;

    /** The next byte of application data byte to read in this segment. */
    int pos;

    /** The first byte of available data ready to be written to. */
    int limit;

    /** True if other segments or buffers own this segment's data. */
    boolean shared;

    /** True if this segment owns the byte array and may write into it. */
    boolean owner;

    Segment() {
        this.data = new byte[8192];
        this.owner = true;
        this.shared = false;
    }

    /**
     * Both segments now point at the same array with the same window, and the source is marked
     * shared so writeTo will never compact it and shift bytes the copy still reads.
     */
    Segment(Segment shareFrom) {
        this(shareFrom.data, shareFrom.pos, shareFrom.limit);
        shareFrom.shared = true;
    }

    /**
     * The array is wrapped as is. Because owner is false, writeTo rejects this segment as a sink.
     */
    Segment(byte[] data, int pos, int limit) {
        this.data = data;
        this.pos = pos;
        this.limit = limit;
        this.owner = false;
        this.shared = true;
    }

    /**
     * Removes this segment from a circular linked list and returns the
     * segment that followed it. Returns null if the list is now empty.
     */
    public final Segment pop() {
        // If we're the only segment, we're empty.
        Segment result = next != this ? next : null;

        // Join the other segments.
        prev.next = next;
        next.prev = prev;
        // Clearing the links leaves the removed segment with no references back into the list it
        // left.
        next = null;
        prev = null;

        return result;
    }

    /**
     * Appends {@code segment} after this segment in the circularly-linked list.
     * Returns the pushed segment.
     */
    public final Segment push(Segment segment) {
        // The new segment's links are set before its neighbours are rewired. This segment must
        // already be in a circular list (next non-null), or next.prev fails.
        segment.prev = this;
        segment.next = next;
        next.prev = segment;
        next = segment;
        return segment;
    }

    /**
     * Moves {@code byteCount} bytes from this segment into {@code sink},
     * compacting the sink's data first if it would not fit otherwise.
     */
    public final void writeTo(Segment sink, int byteCount) {
        // Only an owning segment may receive bytes.
        if (!sink.owner) throw new IllegalArgumentException();
        // Example: sink pos 6000, limit 8000, byteCount 1000 gives 9000, which is over 8192. The
        // compacted size is 8000 + 1000 - 6000 = 3000, which fits, so 2000 bytes move to offset 0
        // and limit becomes 2000 before the append.
        if (sink.limit + byteCount > 8192) {
            // We can't fit everything in one segment.
            if (sink.shared) throw new IllegalArgumentException();
            // Fails if even a compacted sink could not hold the live bytes plus byteCount.
            if (sink.limit + byteCount - sink.pos > 8192) throw new IllegalArgumentException();
            System.arraycopy(sink.data, sink.pos, sink.data, 0, sink.limit - sink.pos);
            sink.limit -= sink.pos;
            sink.pos = 0;
        }
        // The caller must keep byteCount within this segment's readable bytes (limit - pos).
        System.arraycopy(data, pos, sink.data, sink.limit, byteCount);
        sink.limit += byteCount;
        pos += byteCount;
    }
}
