package cn.uc.downloadlib.logic;

import java.util.Comparator;

/** Orders a snapshot of waiting and pending ranges by start, then by end. */
final class SnapshotSegmentComparator implements Comparator<Segment> {
    SnapshotSegmentComparator(DownloadSegments segments) {
    }

    @Override
    public int compare(Segment a, Segment b) {
        int c = Long.compare(a.start, b.start);
        return c != 0 ? c : Long.compare(a.end, b.end);
    }
}
