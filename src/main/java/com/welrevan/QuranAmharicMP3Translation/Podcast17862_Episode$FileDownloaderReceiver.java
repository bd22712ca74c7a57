/*
 * Shows the progress, cancellation and failure of file downloads on the episode screen. Each
 * handled action compares the FROM_URI extra with the episode's current file and ignores downloads
 * of other tracks. Progress updates write a byte count message to the status line and drive the
 * download progress bar, which is looked up on first use. Cancel and error hide that bar. Every
 * handled broadcast ends by refreshing the download menu items.
 */
package com.welrevan.QuranAmharicMP3Translation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

public class Podcast17862_Episode$FileDownloaderReceiver extends BroadcastReceiver {
    final Podcast17862_Episode episode;

    public Podcast17862_Episode$FileDownloaderReceiver(Podcast17862_Episode episode) {
        super();
        this.episode = episode;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.welrevan.QuranAmharicMP3Translation.FileDownloader.broadcast.PROGRESS".equals(action)) {
            String file = intent.getStringExtra("com.welrevan.QuranAmharicMP3Translation.extra.FROM_URI");
            if (file != null && file.length() > 0 && file.equals(episode.getCurrentFile())) {
                // Missing byte extras read as 0. A total of 0 or less means the size is unknown,
                // and the else branch then shows only the bytes received so far.
                long progress = intent.getLongExtra("com.welrevan.QuranAmharicMP3Translation.extra.PROGRESS_BYTES", 0L);
                long total = intent.getLongExtra("com.welrevan.QuranAmharicMP3Translation.extra.TOTAL_BYTES", 0L);
                if (total > 0L) {
                    String text = TimeFormatter.formatProgress(context, progress, total, context.getString(R.string.downloading_x_of_y_bytesize));
                    episode.setStatusMessage(text);
                    // Both counts go through the same scaling before they reach the ProgressBar,
                    // which takes int values, so its max and progress stay in the same units.
                    int progressScaled = TimeFormatter.scaleBytes(progress);
                    int totalScaled = TimeFormatter.scaleBytes(total);
                    if (episode.downloadProgress == null) {
                        episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
                    }
                    if (episode.downloadProgress != null) {
                        episode.downloadProgress.setMax(totalScaled);
                        episode.downloadProgress.setProgress(progressScaled);
                        // The bar stays visible while scaled progress is below the scaled total.
                        // It hides once they are equal, as at the end of a download.
                        episode.downloadProgress.setVisibility(progressScaled < totalScaled ? View.VISIBLE : View.GONE);
                    }
                } else {
                    String text = TimeFormatter.formatProgress(context, progress, context.getString(R.string.downloading_x_bytesize));
                    episode.setStatusMessage(text);
                }
                episode.updateDownloadMenuItems();
            }
        } else if ("com.welrevan.QuranAmharicMP3Translation.FileDownloader.broadcast.CANCELLED".equals(action)) {
            String file = intent.getStringExtra("com.welrevan.QuranAmharicMP3Translation.extra.FROM_URI");
            if (file != null && file.length() > 0 && file.equals(episode.getCurrentFile())) {
                episode.showStatus(CacheStatus.CANCELLED);
                // Same on-first-use lookup as in the progress branch, so a cancel that arrives
                // first still finds the bar to hide.
                if (episode.downloadProgress == null) {
                    episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
                }
                if (episode.downloadProgress != null) {
                    episode.downloadProgress.setVisibility(View.GONE);
                }
                episode.updateDownloadMenuItems();
            }
        } else if ("com.welrevan.QuranAmharicMP3Translation.FileDownloader.broadcast.ERROR".equals(action)) {
            String file = intent.getStringExtra("com.welrevan.QuranAmharicMP3Translation.extra.FROM_URI");
            if (file != null && file.length() > 0 && file.equals(episode.getCurrentFile())) {
                String error = intent.getStringExtra("com.welrevan.QuranAmharicMP3Translation.extra.ERROR_MESSAGE");
                // A non-empty error text is shown inside the error_message format. Otherwise the
                // generic ERROR status text is used. Either way, the progress bar is hidden
                // afterwards.
                if (error != null && error.length() > 0) {
                    String errorMessage = context.getString(R.string.error_message, error);
                    episode.setStatusMessage(errorMessage);
                } else {
                    episode.showStatus(CacheStatus.ERROR);
                }
                if (episode.downloadProgress == null) {
                    episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
                }
                if (episode.downloadProgress != null) {
                    episode.downloadProgress.setVisibility(View.GONE);
                }
                episode.updateDownloadMenuItems();
            }
        }
    }
}
