/*
 * Binds ContactsInfo rows to a RecyclerView for the contacts screen: name, number, three authority
 * icons, and a trailing image shown only to the watch's admin. The list can be null, which counts
 * as zero rows. It is replaced through setDataSet, and the caller must then notify the change
 * itself. Row clicks go to an optional listener along with the holder's current adapter position.
 */
package com.obsalin.watch2.GuangChuang.UI.Contacts;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obsalin.watch2.GuangChuang.Framework.AppManager;
import com.obsalin.watch2.GuangChuang.Model.Contacts.ContactsInfo;
import com.obsalin.watch2.GuangChuang.Model.WatchManager.WatchInfo;
import com.obsalin.watch2.GuangChuang.R;
import com.obsalin.watch2.GuangChuang.UI.Shared.RecyclerView.RecyclerViewOnItemClickListener;

import java.util.List;

public class ContactsAdapter extends RecyclerView.Adapter<ContactsAdapter.ViewHolder> {
    /**
     * May be null, as in the empty adapter that ContactsActivity creates first; getItemCount and
     * getItem allow for that.
     */
    private List<ContactsInfo> list;
    private RecyclerViewOnItemClickListener onItemClickListener;

    public ContactsAdapter(List<ContactsInfo> list) {
        this.list = list;
    }

    public void setOnItemClickListener(RecyclerViewOnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setDataSet(List<ContactsInfo> list) {
        // Only swaps the reference; the caller must call notifyDataSetChanged afterwards, as
        // refreshContacts does.
        this.list = list;
    }

    public ContactsInfo getItem(int position) {
        // Returns null for a null or empty list; for any other list an out-of-range position
        // throws from List.get.
        return  (null == this.list || this.list.isEmpty()) ? null : this.list.get(position);
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvName;
        TextView tvNumber;
        ImageView ivAuthorityNormal;
        ImageView ivAuthorityEmergency;
        ImageView ivAuthorityMonitor;
        ImageView ivEndImage;

        public ViewHolder(View view) {
            super(view);
            this.tvName = (TextView) view.findViewById(R.id.tv_item_name);
            this.tvNumber = (TextView) view.findViewById(R.id.tv_item_number);
            this.ivAuthorityNormal = (ImageView) view.findViewById(R.id.iv_item_normal);
            this.ivAuthorityEmergency = (ImageView) view.findViewById(R.id.iv_item_emergency);
            this.ivAuthorityMonitor = (ImageView) view.findViewById(R.id.iv_item_monitor);
            this.ivEndImage = (ImageView) view.findViewById(R.id.iv_item_end_image);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (null != onItemClickListener) {
                        // The position can be NO_POSITION (-1) during layout changes;
                        // ContactsActivity's listener ignores negative positions.
                        onItemClickListener.onItemClick(view, ViewHolder.this.getAdapterPosition());
                    }
                }
            });
        }
    }

    @Override
    public ContactsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ContactsAdapter.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.contacts_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ContactsAdapter.ViewHolder holder, int position) {
        // Only called for positions below getItemCount, so list is non-null here.
        ContactsInfo contactsInfo = this.list.get(position);

        // Empty text instead of skipping, so a recycled row does not keep another contact's name
        // or number.
        if (contactsInfo.getName() != null) {
            holder.tvName.setText(contactsInfo.getName());
        } else {
            holder.tvName.setText("");
        }

        if (contactsInfo.getPhone() != null) {
            holder.tvNumber.setText(contactsInfo.getPhone());
        } else {
            holder.tvNumber.setText("");
        }

        // Each icon is set both ways (VISIBLE or GONE), so a reused view never shows another
        // contact's authorities.
        if (contactsInfo.isHaveAuthorityNormal()) {
            holder.ivAuthorityNormal.setVisibility(View.VISIBLE);
        } else {
            holder.ivAuthorityNormal.setVisibility(View.GONE);
        }

        if (contactsInfo.isHaveAuthorityEmergency()) {
            holder.ivAuthorityEmergency.setVisibility(View.VISIBLE);
        } else {
            holder.ivAuthorityEmergency.setVisibility(View.GONE);
        }

        if (contactsInfo.isHaveAuthorityMonitor()) {
            holder.ivAuthorityMonitor.setVisibility(View.VISIBLE);
        } else {
            holder.ivAuthorityMonitor.setVisibility(View.GONE);
        }

        // The admin check is read from the model on every bind, so rows rebound after an admin
        // change pick up the new state.
        WatchInfo watchInfo = AppManager.getInstance().getWatchManagerModel().getCurrentWatchInfo();
        if (null != watchInfo && watchInfo.isAdmin()) {
            holder.ivEndImage.setVisibility(View.VISIBLE);
        } else {
            holder.ivEndImage.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, which lets the adapter be attached before any data
        // arrives.
        return null == list ? 0 : list.size();
    }
}
