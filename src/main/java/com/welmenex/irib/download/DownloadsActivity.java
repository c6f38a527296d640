/*
 * Lists the download controller's files through a DownloadAdapter that reports taps back here. A
 * retry goes to startDownload. A removal goes to removeDownload and also takes the file out of the
 * local list, after which the empty message is refreshed.
 */
package com.welmenex.irib.download;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welmenex.filmaa.R;
import com.welmenex.irib.App;

import java.util.ArrayList;
import java.util.List;

import app.core.common.product.list.DownloadAdapter;
import app.product.model.ProductFile;
import ir.yrajabi.BetterActivity;

/** The download controller's downloads; a tap removes one, or retries a failed one. */
public class DownloadsActivity extends BetterActivity implements DownloadAdapter.Listener {
    private final List<ProductFile> files = new ArrayList<>();
    private DownloadAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_downloads);
        setTitle(R.string.downloads_title);
        // The files are copied once; afterwards this list only shrinks, through onDownloadRemoved.
        for (DownloadController.Download d : App.getDownloadController().downloads)
            files.add(d.file);
        adapter = new DownloadAdapter(files, this);
        RecyclerView list = findViewById(R.id.base_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        showEmpty();
    }

    @Override
    protected void onDestroy() {
        // Cancelled before the activity goes away, so the adapter's timer doesn't keep running for
        // a closed screen.
        adapter.timer.cancel();
        super.onDestroy();
    }

    @Override public void onDownloadStarted(ProductFile file) {
    }

    @Override public void onDownloadRequested(ProductFile file) {
        App.getDownloadController().startDownload(getSupportFragmentManager(), file, null);
    }

    @Override public void onDownloadRemoved(ProductFile file) {
        App.getDownloadController().removeDownload(file);
        // The local list is separate from the controller's, so it has to drop the file too.
        files.remove(file);
        showEmpty();
    }

    @Override public void onDownloadFinished(ProductFile file) {
    }

    private void showEmpty() {
        // The empty message shows exactly when no files remain, both at start and after each
        // removal.
        findViewById(R.id.list_empty_info).setVisibility(files.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
