/*
 * Hands out byte ranges of one download to workers and tracks which ranges are still out.
 * takeSegment first reuses a range that was given back. Failing that, it carves the next
 * mSegmentSize slice from mNextOffset up to mTotalLength. Once the file is fully carved, it splits
 * a long in-progress range so an idle worker can share it. Waiting holds ranges handed out, and
 * pending holds ranges returned through recycleSegment or addPendingSegments. Every public method
 * is synchronized on this object, so several download threads can call in.
 */
package cn.uc.downloadlib.logic;

import cn.uc.downloadlib.utils.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class DownloadSegments  {
    private ArrayList<Segment> mWaitingSegments = new ArrayList<Segment>();
    private ArrayList<Segment> mPendingSegments = new ArrayList<Segment>();
    /**
     * End of the highest range carved so far; every byte below it has been handed out at least
     * once.
     */
    private long mNextOffset;
    private long mTotalLength;
    private int mSegmentSize;

    private DownloadSegments(int segmentSize, long initialTotalLength) {
        mSegmentSize = segmentSize;
        mTotalLength = 0;
    }

    public DownloadSegments(int segmentSize) {
        this(segmentSize, 0);
    }

    public synchronized void setNextOffset(long pos) {
        mNextOffset = pos;
    }

    public synchronized long getNextOffset() {
        return mNextOffset;
    }

    public synchronized long getTotalLength() {
        return mTotalLength;
    }

    public synchronized void setTotalLength(long totalLength) {
        mTotalLength = totalLength;
    }

    public synchronized void reset() {
        mTotalLength = 0;
        mNextOffset = 0;
        mWaitingSegments.clear();
        mPendingSegments.clear();
    }

    public synchronized Segment takeSegment() {
        Segment s = null;

        // Returned ranges go first, oldest first, and move back to waiting.
        if (mPendingSegments.size() > 0) {
            s = mPendingSegments.get(0);
            mPendingSegments.remove(0);
            mWaitingSegments.add(s);
        } else {
            long begin = mNextOffset;
            long end = begin + mSegmentSize;

            // The last slice is cut short at the file end: with total 250 and size 100, the slices
            // are 0-100, 100-200 and 200-250.
            if (end > mTotalLength) {
                end = mTotalLength;
            }
            if (end > begin) {
                s = new Segment(begin, end);
                mWaitingSegments.add(s);
                mNextOffset = end;
            } else {
                Logger.debug("overlap-download, mWaitingSegmets=" + mWaitingSegments);
                int waitingSize = mWaitingSegments.size();
                if (waitingSize > 0) {
                    int segSize = DownloadConfig.getInstance().segmentUnitSize;
                    // No fresh bytes are left, so the newest waiting ranges are checked first for
                    // one at least two units long.
                    for (int i = waitingSize - 1; i >= 0; i--) {
                        Segment waiting = mWaitingSegments.get(i);
                        long length = waiting.getLength();
                        long maxSize = segSize * 2;
                        if (length >= maxSize) {
                            // split the waiting segment in two, rounded up to the unit size
                            s = new Segment(waiting);
                            length /= 2;
                            // Half the length is rounded up to whole units: with unit 100 and
                            // length 350, 350 / 2 = 175, then 100 * ((175 + 99) / 100) = 200, so
                            // the old range keeps its first 200 bytes and s is skipped by the same
                            // 200.
                            length = segSize * ((length + segSize - 1) / segSize);
                            s.skip(length);
                            if (length > 0) {
                                waiting.end = length + waiting.start;
                            }
                            mWaitingSegments.add(s);
                            // Sorting puts the newly appended range into the order
                            // WaitingSegmentComparator defines.
                            Collections.sort(mWaitingSegments, new WaitingSegmentComparator(this));
                            Logger.debug("[cut] overlap-download, cutSeg=" + s
                                    + ", mWaitingSegmets=" + mWaitingSegments);
                            return s;
                        }
                    }
                }
                // null means nothing is left to hand out, because every waiting range is shorter
                // than two units.
                s = null;
            }
        }
        return s;
    }

    /**
     * Gives a range back: its waiting entry is dropped or trimmed, and a copy goes to pending so
     * takeSegment hands it out before carving new bytes.
     */
    public synchronized void recycleSegment(Segment s) {
        Segment old = new Segment(s);

        removeFromWaiting(old);
        mPendingSegments.add(old);
    }

    public synchronized void removeFromWaiting(Segment old) {
        int maxSize = mWaitingSegments.size();
        Segment wait;
        for (int i = 0; i < maxSize; i++) {
            wait = mWaitingSegments.get(i);
            // The match is by start only, and the first match wins. If the returned range reaches
            // the waiting range's end, the entry is removed; otherwise the waiting range skips the
            // returned length. With no match, nothing changes.
            if ((wait != null) && (old.start == wait.start)) {
                if (old.end >= wait.end) {
                    mWaitingSegments.remove(i);
                } else {
                    wait.skip(old.getLength());
                }
                break;
            }
        }
    }

    public synchronized boolean isComplete() {
        // A zero total never counts as complete, so an unsized download cannot reach this state.
        return ((mTotalLength > 0) && (mNextOffset == mTotalLength)
                && mWaitingSegments.isEmpty() && mPendingSegments.isEmpty());
    }

    public synchronized long getRemainingLength() {
        // Counts bytes carved off and no longer outstanding: mNextOffset minus each waiting and
        // pending length, floored at 0. With next at 300, waiting 50 and 20, and pending 30, the
        // result is 200.
        long length = mNextOffset;

        Iterator<Segment> itr = mWaitingSegments.iterator();
        long segmentLength;
        while (itr.hasNext()) {
            Segment s = itr.next();
            segmentLength = s.getLength();
            if (segmentLength > 0) {
                length -= segmentLength;
            }
        }
        itr = mPendingSegments.iterator();
        while (itr.hasNext()) {
            Segment s = itr.next();
            segmentLength = s.getLength();
            if (segmentLength > 0) {
                length -= segmentLength;
            }
        }
        if (length <= 0) {
            length = 0;
        }
        return length;
    }

    public synchronized long getDownloadedLength() {
        // Returns exactly the figure getRemainingLength computes.
        return getRemainingLength();
    }

    public synchronized List<Segment> getSegmentsSnapshot() {
        // Pending and waiting go into a new list sorted by SnapshotSegmentComparator; changing the
        // list leaves the internal lists alone, though the Segment objects in it are the same
        // ones.
        int size = mWaitingSegments.size() + mPendingSegments.size();
        ArrayList<Segment> list = new ArrayList<Segment>(size);
        list.addAll(mPendingSegments);
        list.addAll(mWaitingSegments);
        Collections.sort(list, new SnapshotSegmentComparator(this));
        return list;
    }

    public synchronized void addPendingSegments(List<Segment> segments) {
        // Added ranges are not checked against mNextOffset or each other, and takeSegment hands
        // them out before carving anything new.
        mPendingSegments.addAll(segments);
    }
}
