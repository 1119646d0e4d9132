package cn.uc.downloadlib.logic;

import java.util.Comparator;

/** Orders the waiting ranges of a DownloadSegments by start. */
final class WaitingSegmentComparator implements Comparator<Segment> {
    WaitingSegmentComparator(DownloadSegments segments) {
    }

    @Override
    public int compare(Segment a, Segment b) {
        return Long.compare(a.start, b.start);
    }
}
