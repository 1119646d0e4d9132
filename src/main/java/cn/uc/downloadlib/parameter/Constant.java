package cn.uc.downloadlib.parameter;

public final class Constant {
    public enum CreateTaskMode {
        NEW_TASK,
        /** Resumes with the segments the caller restored into the task's DownloadSegments. */
        CONTINUE_TASK
    }
}
