/*
 * A RecyclerView adapter that shows each Comment's user, text and date in a comment_row. Each
 * row's reply button opens a dialog with a text field. Sending builds "product" and "text"
 * parameters and hands them to OnReplyListener.postComment with type 15. The adapter reads the
 * list it was given directly, so changes to that list show after a notify call.
 */
package app.product.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.UiUtils;
import app.product.model.Comment;

import com.welmenex.filmaa.R;
import com.welmenex.irib.market.product.ProductActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Comment rows; each has a reply button that asks for a text and posts it as a reply (id 15). */
public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.CommentHolder> {

	public interface OnReplyListener {
		/**
		 * The first argument receives the replied row's adapter position, taken at the moment the
		 * reply is sent.
		 */
		void postComment(int parentId, Map<String, String> params, int type);
	}

	public FragmentActivity activity;
	public List<Comment> comments;
	public OnReplyListener listener;

	public CommentAdapter(FragmentActivity activity, List<Comment> comments,
			OnReplyListener listener) {
		this.activity = activity;
		this.comments = comments;
		this.listener = listener;
	}

	@Override
	public int getItemCount() {
		return comments.size();
	}

	@Override
	public CommentHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new CommentHolder(LayoutInflater.from(parent.getContext()).inflate(
				R.layout.comment_row, parent, false));
	}

	@Override
	public void onBindViewHolder(CommentHolder holder, int position) {
		// Holders are reused, so all three texts are set on every bind to overwrite the previous
		// comment's values.
		Comment c = comments.get(position);
		View v = holder.itemView;
		UiUtils.setText(v, R.id.comment_user, c.user);
		UiUtils.setText(v, R.id.comment_text, c.text);
		UiUtils.setText(v, R.id.comment_date, c.date);
	}

	public class CommentHolder extends RecyclerView.ViewHolder {

		public CommentHolder(View itemView) {
			super(itemView);
			// The listener is set once when the holder is created; reply therefore looks up the
			// row's current position at click time, not a position captured at bind.
			itemView.findViewById(R.id.comment_reply).setOnClickListener(v -> reply());
		}

		public void reply() {
			EditText input = new EditText(activity);
			input.setId(android.R.id.input);
			new AlertDialog.Builder(activity).setTitle(R.string.comment_reply)
					.setView(input)
					.setNegativeButton(R.string.dialog_cancel, null)
					.setPositiveButton(R.string.comment_send, (d, w) -> {
						Map<String, String> params = new HashMap<>();
						// Casts the activity to ProductActivity to get the product id, so this
						// adapter only works inside a ProductActivity.
						params.put("product", String.valueOf(((ProductActivity) activity).productId));
						params.put("text", input.getText().toString());
						// getAdapterPosition returns RecyclerView.NO_POSITION (-1) if the row was
						// removed while the dialog was open.
						listener.postComment(getAdapterPosition(), params, 15);
					}).show();
		}
	}
}
