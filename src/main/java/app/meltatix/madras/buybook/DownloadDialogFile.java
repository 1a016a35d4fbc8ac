package app.meltatix.madras.buybook;

import app.meltatix.madras.hozebook.interfaces.DownloadExamListener;

/**
 * The exam-sample download hook. DetailsBookActivity sets the listener to open the sample PDF of
 * the given type once it is on disk.
 */
public class DownloadDialogFile {
    /**
     * Static and null until set, so check it before calling.
     */
    public static DownloadExamListener listener;
}
