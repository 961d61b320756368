/*
 * Lists the fonts from the host's loader in an AlertDialog, with each row drawn in its own
 * typeface. The constructor builds one ItemData per font, labelled with its name plus a sample
 * suffix. ItemAdapter maps each item's viewType to a holder: 0 to a font row that reports its
 * typeface to Listener.onFontSelected on click, and 1 to an add row. The separate add button calls
 * Listener.onAdd and dismisses the dialog, while picking a font leaves the dialog open.
 */
package ui.gifpanel;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.model.FontOption;

import app.support.ViewWrapper;

import res.AppStringIds;
import res.LayoutIds;
import res.ViewIds;

import editor.PageFactory;

public class FontSelectDialog extends ViewWrapper {

  private final AlertDialog dialog;
  private final View addButton;
  private final RecyclerView recyclerView;
  private final PageFactory host;
  private final LayoutInflater inflater;
  /**
   * Backing list for the adapter. It is filled once in the constructor, and every entry placed
   * here is an ItemData with viewType 0.
   */
  private final List<ListItem> items;
  private final Listener listener;

  public interface Listener {

    void onAdd();

    void onFontSelected(Typeface typeface);
  }

  private static abstract class ListItem {
    /**
     * Chooses the holder: 0 for a font row, 1 for the add row. Any other value makes
     * onCreateViewHolder throw.
     */
    private final int viewType;
    private ListItem(int viewType) {
      this.viewType = viewType;
    }
  }

  private static class ItemData extends ListItem {

    private String label;
    private Typeface typeface;

    private ItemData() {
      super(0);
    }
  }

  private class ItemAdapter extends RecyclerView.Adapter {

    private ItemAdapter() {
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      if (viewType == 0) {
        return ItemViewHolder.create(parent, FontSelectDialog.this.inflater, FontSelectDialog.this.listener);
      }
      if (viewType == 1) {
        return AddViewHolder.create(parent, FontSelectDialog.this.inflater);
      }
      throw new IllegalArgumentException("new view type?");
    }

    @Override
    public int getItemCount() {
      return FontSelectDialog.this.items.size();
    }

    @Override
    public int getItemViewType(int position) {
      // Returns the item's own viewType, which onCreateViewHolder then switches on.
      return FontSelectDialog.this.items.get(position).viewType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
      // The cast holds because onCreateViewHolder only returns BaseViewHolder subclasses.
      bindItem((BaseViewHolder) viewHolder, position);
    }

    public void bindItem(BaseViewHolder holder, int position) {
      holder.bind(FontSelectDialog.this.items.get(position));
    }
  }

  public FontSelectDialog(PageFactory host, AlertDialog dialog, View contentView, Listener listener) {
    // Created before the fonts are read into it and before the adapter, which reads its size.
    this.items = new ArrayList();

    setView(contentView);
    this.listener = listener;
    this.host = host;
    this.dialog = dialog;
    this.inflater = host.getActivity().getLayoutInflater();
    this.addButton = findChildView(ViewIds.addButton);

    this.recyclerView = (RecyclerView) findChildView(ViewIds.recyclerView);
    this.recyclerView.setLayoutManager(new LinearLayoutManager(host.getActivity()));
    // Label suffix: a font named Serif, for example, is labelled "Serif: " followed by the font
    // sample string.
    String suffix = ": " + host.getActivity().getString(AppStringIds.fontSample);
    List<FontOption> fontOptions = host.getLoader().getFonts();
    for (FontOption fontEntry : fontOptions) {
      ItemData itemData = new ItemData();
      itemData.label = fontEntry.getName() + suffix;
      itemData.typeface = fontEntry.getTypeface();
      this.items.add(itemData);
    }
    // The adapter is attached after the list is filled, so the list already holds every font when
    // the adapter reads its size.
    this.recyclerView.setAdapter(new ItemAdapter());

    this.addButton.setOnClickListener(clickedView -> onAddClicked(clickedView));
  }

  private void onAddClicked(View clickedView) {

    this.listener.onAdd();
    // Closes the dialog right after the listener runs.
    dismiss();
  }

  public void dismiss() {

    this.dialog.dismiss();
  }

  public void show() {

    this.dialog.show();
  }

  /**
   * Common base that lets the adapter bind any row through bind(ListItem).
   */
  private static abstract class BaseViewHolder extends RecyclerView.ViewHolder {
    abstract void bind(ListItem listItem);

    private BaseViewHolder(View itemView) {

      super(itemView);
    }

    final View findView(int id) {

      return this.itemView.findViewById(id);
    }
  }

  private static class ItemViewHolder extends BaseViewHolder implements View.OnClickListener {

    /**
     * Replaced on each bind. Because holders are reused across rows, a click reports the typeface
     * of the item bound most recently.
     */
    private ItemData currentItem;
    private final Listener listener;
    private TextView titleView;

    private ItemViewHolder(View itemView, Listener listener) {

      super(itemView);
      this.listener = listener;
      this.titleView = (TextView) findView(ViewIds.fontName);
      itemView.setOnClickListener(this);
    }

    static ItemViewHolder create(ViewGroup parent, LayoutInflater inflater, Listener listener) {

      return new ItemViewHolder(
          inflater.inflate(LayoutIds.fontItem, parent, false), listener);
    }

    @Override
    void bind(ListItem item) {

      // The cast holds because viewType 0 rows come only from ItemData, the only kind the
      // constructor adds.
      this.currentItem = (ItemData) item;
      this.titleView.setText(this.currentItem.label);
      this.titleView.setTypeface(this.currentItem.typeface);
    }

    @Override
    public void onClick(View v) {

      this.listener.onFontSelected(this.currentItem.typeface);
    }
  }

  private static class AddViewHolder
      extends BaseViewHolder
      implements View.OnClickListener {

    private AddViewHolder(View itemView) {

      super(itemView);
      itemView.setOnClickListener(this);
    }

    static AddViewHolder create(ViewGroup parent, LayoutInflater inflater) {

      return new AddViewHolder(
          inflater.inflate(LayoutIds.addFontItem, parent, false));
    }

    @Override
    void bind(ListItem data) {

    }

    @Override
    public void onClick(View v) {

    }
  }
}
