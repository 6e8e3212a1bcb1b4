/*
 * Downloads the files named in a list, resolved against baseUrl, into localDir strictly one after
 * another. Each success callback starts the next request. setProgressListener and setData must be
 * called before startDown, which reports the total and starts at index 0. Paths are plain string
 * concatenations, so baseUrl and localDir must end with a separator. The stopped flag, set by
 * stopDown, is checked before every request and in every callback.
 */
package com.telriza.room.qfkt.util.down;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;

import java.io.File;
import java.util.List;

import org.apache.http.Header;

/**
 * Fetches a playlist's segments one by one into a local folder (through a ".part" file); segments
 * already saved are skipped and not reported again.
 */
public class DownVideo {
    private final AsyncHttpClient client = new AsyncHttpClient();
    private DownloadProgressListener listener;
    private List<String> names;
    private String baseUrl;
    private String localDir;
    private RequestHandle handle;
    private boolean stopped;

    public void setProgressListener(DownloadProgressListener listener) {
        this.listener = listener;
    }

    public void setData(List<String> names, String baseUrl, String localDir) {
        this.names = names;
        this.baseUrl = baseUrl;
        this.localDir = localDir;
    }

    public void startDown() {
        // This reports names.size(), which includes segments already on disk. On a resumed
        // download there are therefore fewer ProgressCallBack calls than this maximum.
        listener.MaxProgCallBack(names.size());
        downFrom(0);
    }

    /** No callback follows a stop. */
    public void stopDown() {
        stopped = true;
        if (handle != null) {
            handle.cancel(true);
        }
    }

    private void downFrom(int index) {
        // Nothing in this class clears stopped once it is set, so every later call returns here at
        // once.
        if (stopped) {
            return;
        }
        // Existing files under the final name are skipped. For example, with 5 names and the first
        // 3 present, the first request is for index 3.
        while (index < names.size() && new File(localDir + names.get(index)).exists()) {
            index++;
        }
        // An empty list, or one where every file is present, finishes at once without any request.
        if (index == names.size()) {
            listener.onDownSuccess();
            return;
        }
        final int next = index + 1;
        final File target = new File(localDir + names.get(index));
        // Writing to a ".part" file means a partial download never carries the final name that the
        // skip loop treats as complete.
        handle = client.get(baseUrl + names.get(index), new FileAsyncHttpResponseHandler(new File(target.getPath() + ".part")) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {
                if (stopped) {
                    return;
                }
                // If the rename fails, the chain stops with onFailure and there is no retry.
                if (!file.renameTo(target)) {
                    listener.onFailure("cannot save " + target);
                    return;
                }
                listener.ProgressCallBack(target.getPath(), 1);
                // The next request starts from inside this callback, so each call returns after
                // queuing the next request instead of nesting on the stack.
                downFrom(next);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, File file) {
                if (!stopped) {
                    listener.onFailure(e != null ? e.toString() : "HTTP " + statusCode);
                }
            }
        });
    }
}
