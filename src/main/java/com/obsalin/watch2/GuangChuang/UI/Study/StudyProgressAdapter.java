/*
 * Binds a list of StudyProgressInfo to rows showing the date, a progress label followed by the
 * completion text, and a right arrow only for entries with answer statistics. The list is held by
 * reference and may be null, in which case no rows show; setDataSet and addDataSet change it
 * without notifying the recycler. Row taps go to the registered listener with the row's current
 * adapter position.
 */
package com.obsalin.watch2.GuangChuang.UI.Study;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obsalin.watch2.GuangChuang.Model.Study.StudyProgressInfo;
import com.obsalin.watch2.GuangChuang.R;
import com.obsalin.watch2.GuangChuang.UI.Shared.RecyclerView.RecyclerViewOnItemClickListener;

import java.util.List;

public class StudyProgressAdapter extends RecyclerView.Adapter<StudyProgressAdapter.ViewHolder>
{
    private Context context;
    private List<StudyProgressInfo> list;
    private RecyclerViewOnItemClickListener onItemClickListener;

    public StudyProgressAdapter(Context context, List<StudyProgressInfo> list)
    {
        super();

        this.context = context;
        this.list = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.study_progress_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position)
    {
        StudyProgressInfo item = list.get(position);

        // Empty fields clear the recycled view's previous text.
        if (!TextUtils.isEmpty(item.getStudyTime()))
        {
            holder.tvDate.setText(item.getStudyTime());
        }
        else
        {
            holder.tvDate.setText("");
        }

        if (!TextUtils.isEmpty(item.getComplete()))
        {
            // The localized study_progress label is joined directly to the completion text, with
            // no separator added here.
            String progress = context.getString(R.string.study_progress) + item.getComplete();
            holder.tvProgress.setText(progress);
        }
        else
        {
            holder.tvProgress.setText("");
        }

        // INVISIBLE rather than GONE keeps the arrow's space in the row, so rows line up whether
        // or not it shows.
        if (item.getAnswerStatisticsInfo() == null)
        {
            holder.ivRightArrow.setVisibility(View.INVISIBLE);
        }
        else
        {
            holder.ivRightArrow.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount()
    {
        // A null list counts as zero rows.
        return list == null ? 0 : list.size();
    }

    public StudyProgressInfo getItem(int adapterPosition)
    {
        // Returns null when the list is null or empty; a non-empty list is indexed directly, so
        // the position must be in range.
        return list != null && !list.isEmpty() ? list.get(adapterPosition) : null;
    }

    public void setOnItemClickListener(RecyclerViewOnItemClickListener onItemClickListener)
    {
        this.onItemClickListener = onItemClickListener;
    }

    public void setDataSet(List<StudyProgressInfo> list)
    {
        // Replaces the held reference without copying or notifying; the caller must trigger any
        // redraw.
        this.list = list;
    }

    public void addDataSet(List<StudyProgressInfo> list)
    {
        // Appends into the held list object itself, so the list given to the constructor or
        // setDataSet grows as well; the current list must not be null.
        this.list.addAll(list);
    }

    public class ViewHolder extends RecyclerView.ViewHolder
    {
        TextView tvDate;
        TextView tvProgress;
        ImageView ivRightArrow;

        public ViewHolder(View view)
        {
            super(view);

            tvDate = (TextView) view.findViewById(R.id.tv_item_date);
            tvProgress = (TextView) view.findViewById(R.id.tv_item_progress);
            ivRightArrow = (ImageView) view.findViewById(R.id.iv_arrow_right);

            view.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (onItemClickListener != null)
                    {
                        onItemClickListener.onItemClick(v, getAdapterPosition());
                    }
                }
            });
        }
    }
}
