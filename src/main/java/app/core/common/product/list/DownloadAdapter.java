/*
 * Each row shows a file's title and the status text for its current DownloadController record,
 * looked up again on every bind. A daemon timer posts notifyDataSetChanged to the main thread
 * every second so progress stays current. A tap picks a Listener call from the record's state.
 */
package app.core.common.product.list;

import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welmenex.filmaa.R;
import com.welmenex.irib.App;
import com.welmenex.irib.download.DownloadController;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import app.UiUtils;
import app.product.model.ProductFile;

/** Rows of files with their download state, refreshed each second; a tap starts or removes one. */
public class DownloadAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Implemented by the screen; the adapter chooses the call from the tapped file's download
     * record.
     */
    public interface Listener {
        void onDownloadStarted(ProductFile file);
        void onDownloadRequested(ProductFile file);
        void onDownloadRemoved(ProductFile file);
        void onDownloadFinished(ProductFile file);
    }

    // by DownloadController state: none, running, done, failed
    private static final int[] STATE_TEXTS = {R.string.download_start, R.string.download_running,
            R.string.download_done, R.string.download_failed};

    public final List<ProductFile> files;
    public final Listener listener;
    /**
     * A daemon thread, so it does not keep the process alive; its tasks run off the main thread,
     * hence the Handler post.
     */
    public final Timer timer = new Timer(true);

    public DownloadAdapter(List<ProductFile> files, Listener listener) {
        this.files = files;
        this.listener = listener;
        Handler main = new Handler(Looper.getMainLooper());
        // The first refresh comes 1000 ms after construction, then one every 1000 ms.
        timer.schedule(new TimerTask() {
            @Override public void run() {
                main.post(DownloadAdapter.this::notifyDataSetChanged);
            }
        }, 1000, 1000);
    }

    @NonNull @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
        RecyclerView.ViewHolder row = new RecyclerView.ViewHolder(view) {};
        view.setOnClickListener(v -> {
            // The position is read at tap time, so it follows changes to the list since the row
            // was bound.
            ProductFile file = files.get(row.getAdapterPosition());
            DownloadController.Download d = App.getDownloadController().find(file);
            // No record starts a download and a failed one is requested again; any other state
            // removes it.
            if (d == null)
                listener.onDownloadStarted(file);
            else if (d.state == DownloadController.STATE_FAILED)
                listener.onDownloadRequested(file);
            else
                listener.onDownloadRemoved(file);
            // Redraws at once instead of waiting up to a second for the timer.
            notifyDataSetChanged();
        });
        return row;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder row, int position) {
        ProductFile file = files.get(position);
        DownloadController.Download d = App.getDownloadController().find(file);
        // The state indexes STATE_TEXTS, so it must be 0 to 3; with no record, index 0 and
        // progress 0 are used.
        int state = d == null ? 0 : d.state, progress = d == null ? 0 : d.progress;
        View v = row.itemView;
        // An empty title falls back to the quality name at file.quality; title must be non-null.
        UiUtils.setText(v, android.R.id.text1, file.title.isEmpty() ? ProductFile.qualityNames[file.quality] : file.title);
        // Every status string receives size and progress as format arguments and uses the ones it
        // needs.
        UiUtils.setText(v, android.R.id.text2, v.getContext().getString(STATE_TEXTS[state], file.size, progress));
    }

    @Override
    public int getItemCount() {
        return files.size();
    }
}
