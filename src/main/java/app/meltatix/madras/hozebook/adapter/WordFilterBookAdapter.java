/*
 * Shows books as a cover and name with a selection marker, and a tap toggles that book's selected
 * flag. A cover comes either from a drawable resource id or, when that id is 0, from a stored
 * picture file named after the book text plus ".jpg". Every bind rescans the whole list and writes
 * the "all selected" result into static fields of WordFilterActivity. That activity's
 * selectAllBookImage must therefore be set before any row binds.
 */
package app.meltatix.madras.hozebook.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import app.meltatix.madras.R;
import app.meltatix.madras.hozebook.activitys.WordFilterActivity;
import app.meltatix.madras.hozebook.models.FilterModel;
import app.meltatix.madras.hozebook.tools.Tools;
import app.meltatix.madras.util.ManageStorage;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

public class WordFilterBookAdapter extends RecyclerView.Adapter<WordFilterBookAdapter.ViewHolder> {

  private Activity activity;
  /**
   * The caller's list itself, not a copy: taps change its FilterModel items in place, so the
   * caller reads the selection straight from it.
   */
  private List<FilterModel> list;

  public WordFilterBookAdapter(Activity activity, List<FilterModel> list) {
    this.activity = activity;
    this.list = list;
  }

  @Override
  public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    View view = LayoutInflater
        .from(parent.getContext())
        .inflate(R.layout.row_filter_book, parent, false);
    return new ViewHolder(view);
  }

  @Override
  public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
    // An image id of 0 means there is no bundled cover, so the picture is loaded from storage by
    // the book's text.
    if (list.get(position).getImage() == 0) {
      ManageStorage manageStorage = new ManageStorage(activity);
      // Target size is a quarter of the screen width by 1.42 times that; for a width of 1080 px
      // that is 270 by 383 px (270 × 1.42 = 383.4, truncated). The division is integer, so odd
      // widths lose their remainder first.
      Glide.with(activity).load(manageStorage.getPictureFile(list.get(position).getText() + ".jpg"))
          .apply(new RequestOptions().override(Tools.getWidth(activity) / 4,
              (int) ((Tools.getWidth(activity) / 4) * 1.42))).centerCrop()
          .into(holder.bookImage);

    } else {
      Glide.with(activity).load(list.get(position).getImage())
          .apply(new RequestOptions().override(Tools.getWidth(activity) / 4,
              (int) ((Tools.getWidth(activity) / 4) * 1.42))).centerCrop()
          .into(holder.bookImage);
    }

    holder.bookName.setText(list.get(position).getText());
    if (list.get(position).getSelected())
      holder.selectedParent.setVisibility(View.VISIBLE);
    else
      holder.selectedParent.setVisibility(View.GONE);

    holder.parent.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Toggles the flag, then rebinds every row so this row's marker and the all-selected check
        // below both refresh.
        list.get(position).setSelected(!list.get(position).getSelected());
        notifyDataSetChanged();
      }
    });
    // Stops at the first unselected book; only a list whose items are all selected turns the
    // header checkbox on.
    boolean allChecked = true;
    for (FilterModel p : list) {
      if (!p.getSelected()) {
        allChecked = false;
        break;
      }
    }
    if (allChecked) {
      WordFilterActivity.selectAllBookImage.setImageResource(R.drawable.checkbox_selected);
      WordFilterActivity.bookAllSelected = true;
    } else {
      WordFilterActivity.selectAllBookImage.setImageResource(R.drawable.checkbox_unselected);
      WordFilterActivity.bookAllSelected = false;
    }
  }

  @Override
  public int getItemCount() {
    return list.size();
  }

  public class ViewHolder extends RecyclerView.ViewHolder {

    RelativeLayout selectedParent;
    AppCompatImageView bookImage;
    TextView bookName;
    RelativeLayout parent;

    public ViewHolder(@NonNull View itemView) {
      super(itemView);

      selectedParent = itemView.findViewById(R.id.selectedParent);
      bookImage = itemView.findViewById(R.id.bookImage);
      bookName = itemView.findViewById(R.id.bookName);
      parent = itemView.findViewById(R.id.parent);
    }
  }
}
