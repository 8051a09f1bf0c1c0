// Replacement for the bottom media picker library (gun0912.tedbottompicker), written from the app's calls.
// show() lists the pictures (mediaType 1) or videos (mediaType 2) found in the device's public folders
// in a plain list dialog and hands the picked file's Uri to the listener. No camera or gallery tiles
// are drawn: the list holds only the files.
package gun0912.tedbottompicker;

import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class TedBottomPicker {

    public interface OnImageSelectedListener {
        void onImageSelected(Uri uri);
    }

    private static final String[] IMAGE_EXTENSIONS = {".jpg", ".jpeg", ".png", ".gif", ".bmp", ".webp"};
    private static final String[] VIDEO_EXTENSIONS = {".mp4", ".3gp", ".mkv", ".webm", ".avi", ".mov"};

    public static Builder with(FragmentActivity activity) {
        return new Builder(activity);
    }

    public static class Builder {
        private final FragmentActivity activity;
        private String title;
        /** 1 = pictures, 2 = videos. */
        public int mediaType = 1;

        Builder(FragmentActivity activity) {
            this.activity = activity;
        }

        /** Accepted for the callers; no camera tile is drawn. */
        public Builder showCameraTile(boolean show) {
            return this;
        }

        /** Accepted for the callers; no gallery tile is drawn. */
        public Builder showGalleryTile(boolean show) {
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public void show(final OnImageSelectedListener listener) {
            boolean videos = mediaType == 2;
            final List<File> files = new ArrayList<>();
            collect(Environment.getExternalStoragePublicDirectory(
                    videos ? Environment.DIRECTORY_MOVIES : Environment.DIRECTORY_PICTURES),
                    videos ? VIDEO_EXTENSIONS : IMAGE_EXTENSIONS, files);
            collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                    videos ? VIDEO_EXTENSIONS : IMAGE_EXTENSIONS, files);
            if (files.isEmpty()) {
                Toast.makeText(activity, videos ? "No videos found" : "No pictures found", Toast.LENGTH_SHORT).show();
                return;
            }
            // Newest first.
            Collections.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
            String[] names = new String[files.size()];
            for (int i = 0; i < names.length; i++) {
                names[i] = files.get(i).getName();
            }
            new AlertDialog.Builder(activity)
                    .setTitle(title != null ? title : (videos ? "Select Video" : "Select Image"))
                    .setItems(names, (dialog, which) -> listener.onImageSelected(Uri.fromFile(files.get(which))))
                    .show();
        }

        private static void collect(File dir, String[] extensions, List<File> out) {
            File[] children = dir == null ? null : dir.listFiles();
            if (children == null) {
                return;
            }
            for (File f : children) {
                if (f.isDirectory()) {
                    collect(f, extensions, out);
                } else {
                    String name = f.getName().toLowerCase(Locale.ROOT);
                    for (String ext : extensions) {
                        if (name.endsWith(ext)) {
                            out.add(f);
                            break;
                        }
                    }
                }
            }
        }
    }
}
