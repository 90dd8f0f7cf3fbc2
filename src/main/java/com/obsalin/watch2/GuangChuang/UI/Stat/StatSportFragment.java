/*
 * Shows the current watch's sport statistics: a step count, a fixed three-row list (calories,
 * distance, and an entry that opens TrackActivity), and an image that plays a frame animation.
 * Data comes from the stat model once when the view is built and again on each sport-info change
 * event. refreshSport drops any SportInfo that is null, lacks a watch id or belongs to a watch
 * other than the current one. Tapping the image asks the stat model for a report and mirrors the
 * request's progress into the hosting StatActivity's loading state. The change-event subscription
 * is added in onCreateView and removed in onDestroyView under the same key, and setAnim lets the
 * host start or stop the animation once the view exists.
 */
package com.obsalin.watch2.GuangChuang.UI.Stat;

import ZallaTix.OurFrameAnimation;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.duowan.mobile.netroid.toolbox.ImageLoader;
import com.obsalin.watch2.GuangChuang.Framework.AppManager;
import com.obsalin.watch2.GuangChuang.Framework.ResManager;
import com.obsalin.watch2.GuangChuang.Framework.ResRequest;
import com.obsalin.watch2.GuangChuang.Model.Stat.SportInfo;
import com.obsalin.watch2.GuangChuang.R;
import com.obsalin.watch2.GuangChuang.UI.Base.BaseFragment;
import com.obsalin.watch2.GuangChuang.UI.CustomView.RoundImageView;
import com.obsalin.watch2.GuangChuang.UI.Map.TrackActivity;
import com.obsalin.watch2.GuangChuang.UI.Shared.ConfirmDialog;
import com.obsalin.watch2.GuangChuang.UI.Shared.RecyclerView.RecyclerViewListDecoration;
import com.obsalin.watch2.GuangChuang.UI.Shared.RecyclerView.RecyclerViewOnItemClickListener;
import com.obsalin.watch2.GuangChuang.Utility.LocalUIUtil.RequestDialogUtil;
import com.obsalin.watch2.GuangChuang.Utility.LocalUtil.SubscriptionUtility;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;

public class StatSportFragment extends BaseFragment
{
    // 运动动画
    private int[] sportFrames = new int[]
            {
                    R.drawable.stat_sport_0001, R.drawable.stat_sport_0002, R.drawable.stat_sport_0003,
                    R.drawable.stat_sport_0004, R.drawable.stat_sport_0005, R.drawable.stat_sport_0006,
                    R.drawable.stat_sport_0007, R.drawable.stat_sport_0008, R.drawable.stat_sport_0009,
                    R.drawable.stat_sport_0010, R.drawable.stat_sport_0011, R.drawable.stat_sport_0012,
                    R.drawable.stat_sport_0013, R.drawable.stat_sport_0014, R.drawable.stat_sport_0015,
                    R.drawable.stat_sport_0016, R.drawable.stat_sport_0017, R.drawable.stat_sport_0018,
                    R.drawable.stat_sport_0019, R.drawable.stat_sport_0020, R.drawable.stat_sport_0021,
                    R.drawable.stat_sport_0022, R.drawable.stat_sport_0023, R.drawable.stat_sport_0024,
                    R.drawable.stat_sport_0025, R.drawable.stat_sport_0026, R.drawable.stat_sport_0027,
                    R.drawable.stat_sport_0028, R.drawable.stat_sport_0029
            };
    /**
     * Created in onCreateView, so setAnim must not be called before the view has been built.
     */
    private OurFrameAnimation frameAnimation;
    private ImageView ivSport;
    private TextView tvWalkNum;

    /**
     * Held as a field so refreshSport, which also runs from the change-event callback, can hand it
     * new data and trigger a rebind.
     */
    private SportAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.stat_sport_fragment, container, false);

        // RecyclerView
        RecyclerView rvSport = (RecyclerView) view.findViewById(R.id.rv_sport);
        rvSport.setHasFixedSize(true);
        rvSport.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvSport.addItemDecoration(new RecyclerViewListDecoration(getActivity(), LinearLayoutManager.VERTICAL));

        // Adapter
        adapter = new SportAdapter();
        adapter.setOnItemClickListener(new RecyclerViewOnItemClickListener()
        {
            @Override
            public void onItemClick(View v, int adapterPosition)
            {
                // Position 2 is the track row in SportAdapter's switch, and the two must stay in
                // step; every other position does nothing, including the -1 that
                // getAdapterPosition can report while a layout is pending.
                if (adapterPosition == 2)
                {
                    // With power-save mode on, the hint dialog is shown first and TrackActivity is
                    // started only from its "got it" button; closing the dialog any other way
                    // opens nothing.
                    if (isShowPowerSaveModeHint())
                    {
                        // Fills the hint's format placeholder with the localized track label.
                        String message = String.format(getActivity().getString(R.string.powersave_mode_on_hint), getActivity().getString(R.string.track));
                        new ConfirmDialog.Builder(getActivity())
                                .setTitle(R.string.hint)
                                .setMessage(message)
                                .setNegativeButton(R.string.got_it, new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        Intent intentTrack = new Intent(getActivity(), TrackActivity.class);
                                        startActivity(intentTrack);

                                        dialog.dismiss();
                                    }
                                }).show();
                    }
                    else
                    {
                        Intent intentTrack = new Intent(getActivity(), TrackActivity.class);
                        startActivity(intentTrack);
                    }
                }
            }
        });

        rvSport.setAdapter(adapter);

        // 运动动画图片
        ivSport = (ImageView) view.findViewById(R.id.iv_stat_sport);
        // The stop listener puts frame 0 back into the image so it does not stay on whatever frame
        // was showing when the animation ended.
        frameAnimation = new OurFrameAnimation(ivSport, sportFrames, 100, new OurFrameAnimation.OnAnimationStoppedListener()
        {
            @Override
            public void onAnimationStop()
            {
                ivSport.setImageResource(sportFrames[0]);
            }
        });

        // 今天走了 ** 步
        tvWalkNum = (TextView) view.findViewById(R.id.tv_walk_num);
        ivSport.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // A tap while the animation is playing is ignored, so repeated taps during
                // playback issue no extra report requests.
                if (frameAnimation.isRunning())
                    return;

                requestGetReport();
            }
        });

        // 订阅：运动改变事件
        Subscription subscription = AppManager.getInstance().getStatModel().getSportInfoListChangedEvent()
                .subscribe(new Action1<Integer>()
                {
                    @Override
                    public void call(Integer event)
                    {
                        refreshSport(AppManager.getInstance().getStatModel().getSportInfo());
                    }
                });
        // Keyed by this.toString(); onDestroyView removes with the same key, so both places must
        // keep building the key the same way.
        SubscriptionUtility.add(this.toString(), subscription);

        // The event stream only reports changes, so the data already held by the model is pushed
        // once here to fill the views immediately.
        refreshSport(AppManager.getInstance().getStatModel().getSportInfo());

        return view;
    }

    @Override
    public void onDestroyView()
    {
        // Removed before the view is torn down so a later change event cannot call refreshSport on
        // views that no longer belong to a live layout.
        SubscriptionUtility.remove(this.toString());

        super.onDestroyView();
    }

    /**
     * Each guard returns silently and keeps the old display; for example, info whose watch id
     * differs from getCurrentWatchId() changes nothing. Accepted info is handed to the adapter by
     * reference, all three rows are rebound, and then the step count is written.
     */
    public void refreshSport(SportInfo sportInfo)
    {
        if (sportInfo == null)
            return;

        if (sportInfo.getWatchId() == null)
            return;

        if (!sportInfo.getWatchId().equals(AppManager.getInstance().getWatchManagerModel().getCurrentWatchId()))
            return;

        adapter.setSportInfo(sportInfo);
        adapter.notifyDataSetChanged();

        tvWalkNum.setText(String.valueOf(sportInfo.getWalkNum()));
    }

    /**
     * The stat model drives the request and reports through rr: on each StateChanged event
     * rr.state is read, Getting turns the host's loading indicator on and Finish turns it off,
     * showing a hint dialog for any finishCode other than 10000. A thrown error also clears
     * loading and shows the hint dialog with code 11. Each branch skips the UI work when
     * getActivity() is null, as it is once the fragment is detached, and the cast requires the
     * host to be a StatActivity.
     */
    private void requestGetReport()
    {
        final ResRequest rr = new ResRequest();
        Observable<ResManager.Event> signal =
                AppManager.getInstance().getStatModel()
                        .requestResGetReport(rr);

        signal.subscribe(new Action1<ResManager.Event>()
                         {
                             @Override
                             public void call(ResManager.Event event)
                             {
                                 if (event == ResManager.Event.StateChanged)
                                 {
                                     // 开始读报告
                                     if (rr.state == ResRequest.ResRequestState.Getting)
                                     {
                                         StatActivity activity = (StatActivity)getActivity();
                                         if (activity != null)
                                         {
                                             activity.setIsLoading(true);
                                         }
                                     }
                                     // 读报告结束
                                     else if (rr.state == ResRequest.ResRequestState.Finish)
                                     {
                                         StatActivity activity = (StatActivity)getActivity();
                                         if (activity != null)
                                         {
                                             activity.setIsLoading(false);

                                             if (rr.finishCode != 10000)
                                             {
                                                 RequestDialogUtil.show(getActivity(), R.string.hint, rr.finishCode);
                                             }
                                         }
                                     }
                                 }
                             }
                         },
                new Action1<Throwable>()
                {
                    @Override
                    public void call(Throwable throwable)
                    {
                        StatActivity activity = (StatActivity)getActivity();
                        if (activity != null)
                        {
                            activity.setIsLoading(false);

                            RequestDialogUtil.show(getActivity(), R.string.hint, 11);
                        }
                    }
                });

    }

    /**
     * True only when a current watch config exists and its power-save mode equals 1; a missing
     * config counts as off.
     */
    private boolean isShowPowerSaveModeHint()
    {
        boolean isPowerSaveModeOn = false;
        if (AppManager.getInstance().getWatchConfigAndStatusModel().getCurrentWatchConfigInfo() != null)
        {
            if (AppManager.getInstance().getWatchConfigAndStatusModel().getCurrentWatchConfigInfo().getPowerSaveMode() == 1)
                isPowerSaveModeOn = true;
        }

        return isPowerSaveModeOn;
    }

    /**
     * Called by the host to start or stop the frame animation; onCreateView must have run first,
     * since frameAnimation is null before then.
     */
    public void setAnim(boolean play)
    {
        if (play)
        {
            frameAnimation.start();
        }
        else
        {
            frameAnimation.stop();
        }
    }

    /**
     * Renders a fixed list of three rows from one SportInfo; what each row shows depends only on
     * its position.
     */
    private class SportAdapter extends RecyclerView.Adapter<SportAdapter.ViewHolder>
    {
        private SportInfo sportInfo;
        private RecyclerViewOnItemClickListener onItemClickListener;

        public SportAdapter()
        {
            super();
            // Starts with an empty SportInfo so rows can bind before refreshSport supplies real
            // data.
            sportInfo = new SportInfo();
        }

        public void setSportInfo(SportInfo sportInfo)
        {
            // Stores the reference without notifying; the caller must call notifyDataSetChanged,
            // as refreshSport does.
            this.sportInfo = sportInfo;
        }

        public void setOnItemClickListener(RecyclerViewOnItemClickListener onItemClickListener)
        {
            this.onItemClickListener = onItemClickListener;
        }

        @Override
        public SportAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.stat_item, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position)
        {
            // 取消网络图片请求
            if (holder.ivContainer != null)
            {
                holder.ivContainer.cancelRequest();
                holder.ivContainer = null;
            }

            // Rows 0 and 1 show a value and hide the end image; row 2 writes no content text and
            // shows the end image.
            switch (position)
            {
                case 0: // 卡路里
                    holder.ivIcon.setTypeRound(0);
                    holder.ivIcon.setImageResource(R.drawable.stat_calories);
                    holder.tvTitle.setText(R.string.calories);
                    holder.tvContent.setText(String.valueOf(sportInfo.getCalories()));
                    holder.ivEndImage.setVisibility(View.GONE);
                    break;
                case 1: // 累计里程
                    holder.ivIcon.setTypeRound(0);
                    holder.ivIcon.setImageResource(R.drawable.stat_distance);
                    holder.tvTitle.setText(R.string.distance);
                    holder.tvContent.setText(String.valueOf(sportInfo.getDistance()));
                    holder.ivEndImage.setVisibility(View.GONE);
                    break;
                case 2: // 运动轨迹
                    holder.ivIcon.setTypeRound(0);
                    holder.ivIcon.setImageResource(R.drawable.stat_sport_curve);
                    holder.tvTitle.setText(R.string.sport_curve);
                    holder.ivEndImage.setVisibility(View.VISIBLE);
                    break;
            }
        }

        @Override
        public int getItemCount()
        {
            // Always three rows, matching the three switch cases and the position check in the
            // fragment's click listener.
            return 3;
        }

        public class ViewHolder extends RecyclerView.ViewHolder
        {
            private RoundImageView ivIcon;
            private TextView tvTitle;
            private TextView tvContent;
            private ImageView ivEndImage;

            /**
             * Handle for a network image load; onBindViewHolder cancels it and clears it before
             * rebinding the holder.
             */
            private ImageLoader.ImageContainer ivContainer;

            public ViewHolder(View itemView)
            {
                super(itemView);
                ivIcon = (RoundImageView) itemView.findViewById(R.id.iv_item_icon);
                tvTitle = (TextView) itemView.findViewById(R.id.tv_item_title);
                tvContent = (TextView) itemView.findViewById(R.id.tv_item_content);
                ivEndImage = (ImageView) itemView.findViewById(R.id.iv_item_end_image);

                // Clicks are forwarded with getAdapterPosition() read at click time rather than
                // the position at bind time, so the listener sees the row's current position.
                itemView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        if (onItemClickListener != null)
                        {
                            onItemClickListener.onItemClick(itemView, getAdapterPosition());
                        }
                    }
                });
            }
        }
    }
}
