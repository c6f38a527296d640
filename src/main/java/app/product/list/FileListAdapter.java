/*
 * Lists a product's files for a ListView, showing a title, an icon and a size for each file.
 * getView inflates one row layout, caches its views in a FileViewHolder stored as the row's tag,
 * and fills the row from the ProductFile at that position.
 */
package app.product.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.product.model.ProductFile;

import com.welmenex.filmaa.R;

import java.util.List;

public class FileListAdapter extends BaseAdapter {

	public List<ProductFile> files;
	public LayoutInflater inflater;

	public static class FileViewHolder {
		public ImageView bitrateIcon;
		public TextView title, sizeView;
	}

	public FileListAdapter(Context context, List<ProductFile> files) {
		this.files = files;
		inflater = LayoutInflater.from(context);
	}
	

	@Override
	public int getCount() {
		return files.size();
	}

	@Override
	public Object getItem(int position) {
		return files.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
	@Override
	public int getItemViewType(int position) {
		ProductFile file = files.get(position);
		// Files with quality above 0 get view type 1 and the rest get 0, matching the two declared
		// types, so recycled rows are reused only among files of the same kind.
		return file.quality > 0 ? 1 : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		ProductFile file = files.get(position);
		FileViewHolder holder;
		// quality also indexes qualityNames and qualityIcons, so it must be a valid index into
		// both arrays.
		int type = file.quality;

		if (v == null) {
			holder = new FileViewHolder();

			v = inflater.inflate(
					R.layout.product_files_simple_row, null);
			holder.bitrateIcon = v.findViewById(R.id.product_file_bitrate);
			holder.sizeView = v.findViewById(R.id.product_file_size);
			holder.title = v.findViewById(R.id.product_file_title);
			v.setTag(holder);

		} else {
			holder = (FileViewHolder) v.getTag();
		}

		// An empty title falls back to the quality name, and the size is shown only when quality
		// is above 0.
		if (file.title.length() > 0) {
			holder.title.setText(file.title);
		} else {
			holder.title.setText(ProductFile.qualityNames[type]);
		}

		holder.sizeView.setText(type > 0 ? file.size : "");

		// A URL ending in "mp3" gets the audio icon whatever its quality.
		if (file.url.endsWith("mp3")) {
			holder.bitrateIcon.setImageResource(R.drawable.audio_track);
		} else {
			holder.bitrateIcon.setImageResource(ProductFile.qualityIcons[type]);
		}

		return v;
	}

}
