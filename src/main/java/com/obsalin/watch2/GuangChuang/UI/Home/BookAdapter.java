/*
 * Binds a list of BookInfo to RecyclerView rows, each showing the book value put into the
 * book_number string resource. The row holder forwards clicks to the listener set on the adapter,
 * along with the row's adapter position. A null list is treated as empty by the count and by
 * getItem.
 */
package com.obsalin.watch2.GuangChuang.UI.Home;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obsalin.watch2.GuangChuang.Model.Study.BookInfo;
import com.obsalin.watch2.GuangChuang.R;
import com.obsalin.watch2.GuangChuang.UI.Shared.RecyclerView.RecyclerViewOnItemClickListener;

import java.util.List;

/**
 * The adapter of the book RecyclerView.
 */

public class BookAdapter extends RecyclerView.Adapter<BookAdapter.ViewHolder> {

    private Context context;
    private RecyclerViewOnItemClickListener onItemClickListener;
    /**
     * May be null, which getItemCount reports as zero rows.
     */
    private List<BookInfo> list;

    public BookAdapter(Context context, List<BookInfo> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false lets RecyclerView attach the inflated row to parent itself.
        ViewHolder holder = new ViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.study_book_item, parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        BookInfo item = list.get(position);
        // The book value fills the format specifier in the localized book_number string.
        String bookNumber = String.format(context.getString(R.string.book_number), item.getBook());
        holder.tvBook.setText(bookNumber);
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    public BookInfo getItem(int adapterPosition) {
        // Returns null when the list is null or empty; otherwise the position must lie between 0
        // and size - 1.
        return (list != null && !list.isEmpty()) ? list.get(adapterPosition) : null;
    }

    public void setOnItemClickListener(RecyclerViewOnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Only swaps the reference, so the caller must call a notify method before RecyclerView shows
     * the new data.
     */
    public void setDataSet(List<BookInfo> list) {
        this.list = list;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvBook;

        public ViewHolder(View view) {
            super(view);
            tvBook = (TextView)view.findViewById(R.id.tv_book);
            // The listener is read when the click happens, so one set after binding still receives
            // clicks.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        // During layout changes getAdapterPosition can return
                        // RecyclerView.NO_POSITION (-1), and it is passed on as is.
                        onItemClickListener.onItemClick(v, getAdapterPosition());
                    }
                }
            });
        }
    }
}
