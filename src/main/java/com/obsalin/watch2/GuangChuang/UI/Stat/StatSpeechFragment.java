/*
 * Shows speech usage counts as five fixed rows, together with an interaction total and an image
 * that plays a frame animation while a report is loading. The view first shows the cached
 * SpeechInfo and then requests a new report. A subscription to the stat model's change event
 * redraws the list when new data arrives. Request progress is sent to the host StatActivity, which
 * calls back into setAnim on this fragment. For that reason the fragment must be hosted by
 * StatActivity, and setAnim needs the view to have been created.
 */
package com.obsalin.watch2.GuangChuang.UI.Stat;

import ZallaTix.OurFrameAnimation;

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
import com.obsalin.watch2.GuangChuang.Model.Stat.SpeechInfo;
import com.obsalin.watch2.GuangChuang.R;
import com.obsalin.watch2.GuangChuang.UI.Base.BaseFragment;
import com.obsalin.watch2.GuangChuang.UI.CustomView.RoundImageView;
import com.obsalin.watch2.GuangChuang.UI.Shared.RecyclerView.RecyclerViewListDecoration;
import com.obsalin.watch2.GuangChuang.Utility.LocalUIUtil.RequestDialogUtil;
import com.obsalin.watch2.GuangChuang.Utility.LocalUtil.SubscriptionUtility;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;

public class StatSpeechFragment extends BaseFragment {
    private SpeechAdapter adapter;
    private ImageView ivSpeech;
    private OurFrameAnimation frameAnimation;
    private TextView tvFunPlayNum;
    /**
     * There are 29 frames; the first is also the resting image restored when the animation stops.
     */
    private int[] speechFrames = {
            R.drawable.stat_speech_0001,
            R.drawable.stat_speech_0002,
            R.drawable.stat_speech_0003,
            R.drawable.stat_speech_0004,
            R.drawable.stat_speech_0005,
            R.drawable.stat_speech_0006,
            R.drawable.stat_speech_0007,
            R.drawable.stat_speech_0008,
            R.drawable.stat_speech_0009,
            R.drawable.stat_speech_0010,
            R.drawable.stat_speech_0011,
            R.drawable.stat_speech_0012,
            R.drawable.stat_speech_0013,
            R.drawable.stat_speech_0014,
            R.drawable.stat_speech_0015,
            R.drawable.stat_speech_0016,
            R.drawable.stat_speech_0017,
            R.drawable.stat_speech_0018,
            R.drawable.stat_speech_0019,
            R.drawable.stat_speech_0020,
            R.drawable.stat_speech_0021,
            R.drawable.stat_speech_0022,
            R.drawable.stat_speech_0023,
            R.drawable.stat_speech_0024,
            R.drawable.stat_speech_0025,
            R.drawable.stat_speech_0026,
            R.drawable.stat_speech_0027,
            R.drawable.stat_speech_0028,
            R.drawable.stat_speech_0029,
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.stat_speech_fragment,container,false);

        RecyclerView rvSpeech = (RecyclerView)view.findViewById(R.id.rv_speech);

        // The list always has five rows of fixed layout, so content changes never need to resize
        // the RecyclerView.
        rvSpeech.setHasFixedSize(true);

        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        rvSpeech.setLayoutManager(llm);

        // 1: vertical list divider
        RecyclerView.ItemDecoration itemDecoration = new RecyclerViewListDecoration(getActivity(), 1);
        rvSpeech.addItemDecoration(itemDecoration);

        adapter = new SpeechAdapter();
        rvSpeech.setAdapter(adapter);

        ivSpeech = (ImageView)view.findViewById(R.id.iv_stat_speech);
        frameAnimation = new OurFrameAnimation(ivSpeech, speechFrames, 100, new OurFrameAnimation.OnAnimationStoppedListener() {
            @Override
            public void onAnimationStop() {
                // Without this reset, the image would stay on whichever frame was showing when it
                // stopped.
                ivSpeech.setImageResource(speechFrames[0]);
            }
        });

        tvFunPlayNum = (TextView)view.findViewById(R.id.tv_funplay_num);

        ivSpeech.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The animation runs while a request is in progress, so taps during loading do not
                // start a second request.
                if (frameAnimation.isRunning()) {
                    return;
                }

                requestGetReport();
            }
        });

        // Each list-change event only triggers refreshList, which reads the current data from the
        // model itself.
        Subscription ss = AppManager.getInstance().getStatModel().getSpeechInfoListChangedEvent().subscribe(new Action1<Integer>() {
            @Override
            public void call(Integer integer) {
                refreshList();
            }
        });
        // The fragment's toString is the key, and onDestroyView passes the same key, so the
        // subscription lasts only as long as this view.
        SubscriptionUtility.add(toString(),ss);

        // The cached data is shown first, and the request then fetches a new report.
        refreshList();
        requestGetReport();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        SubscriptionUtility.remove(toString());
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void refreshList()
    {
        SpeechInfo speechInfo = AppManager.getInstance().getStatModel().getSpeechInfo();
        // Data with no watch id, or with a different id from the current watch, is ignored. For
        // example, a report stored for watch A is not shown after switching to watch B.
        if(speechInfo == null || speechInfo.getWatchId() == null || !speechInfo.getWatchId().equals(AppManager.getInstance().getWatchManagerModel().getCurrentWatchId()))
        {
            return;
        }

        adapter.setSpeechInfo(speechInfo);
        adapter.notifyDataSetChanged();

        tvFunPlayNum.setText(String.valueOf(speechInfo.getInteraction()));
    }

    private class SpeechAdapter extends RecyclerView.Adapter<SpeechAdapter.ViewHolder> {
        private SpeechInfo speechInfo;

        public SpeechAdapter () {
            // An empty SpeechInfo lets the rows bind before any data arrives, without a null
            // check.
            speechInfo = new SpeechInfo();
        }

        public void setSpeechInfo(SpeechInfo speechInfo) {
            this.speechInfo = speechInfo;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            private RoundImageView ivIcon;
            private TextView tvTitle;
            private TextView tvContent;
            private ImageLoader.ImageContainer ivContainer;

            public ViewHolder(View itemView) {
                super(itemView);

                ivIcon = (RoundImageView)itemView.findViewById(R.id.iv_item_icon);
                tvTitle = (TextView)itemView.findViewById(R.id.tv_item_title);
                tvContent = (TextView)itemView.findViewById(R.id.tv_item_content);
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.stat_item,parent,false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            if (holder.ivContainer != null) {
                holder.ivContainer.cancelRequest();
                holder.ivContainer = null;
            }
            // The mapping is 0 chat, 1 translation, 2 poetry, 3 calculate and 4 fun play.
            // getItemCount must return the same number of rows as there are cases.
            switch (position) {
                case 0:
                    holder.ivIcon.setTypeRound(0);
                    holder.ivIcon.setImageResource(R.drawable.stat_chat);
                    holder.tvTitle.setText(R.string.small_talk);
                    holder.tvContent.setText(String.valueOf(speechInfo.getChat()));
                    break;
                case 1:
                    holder.ivIcon.setTypeRound(0);
                    holder.ivIcon.setImageResource(R.drawable.stat_translation);
                    holder.tvTitle.setText(R.string.translation);
                    holder.tvContent.setText(String.valueOf(speechInfo.getTranslation()));
                    break;
                case 2:
                    holder.ivIcon.setTypeRound(0);
                    holder.ivIcon.setImageResource(R.drawable.stat_poetry);
                    holder.tvTitle.setText(R.string.poetry);
                    holder.tvContent.setText(String.valueOf(speechInfo.getPoetry()));
                    break;
                case 3:
                    holder.ivIcon.setTypeRound(0);
                    holder.ivIcon.setImageResource(R.drawable.stat_arithmetic);
                    holder.tvTitle.setText(R.string.arithmetic);
                    holder.tvContent.setText(String.valueOf(speechInfo.getCalculate()));
                    break;
                case 4:
                    holder.ivIcon.setTypeRound(0);
                    holder.ivIcon.setImageResource(R.drawable.stat_funplay);
                    holder.tvTitle.setText(R.string.fun_play);
                    holder.tvContent.setText(String.valueOf(speechInfo.getFunPlay()));
                    break;
            }
        }

        @Override
        public int getItemCount() {
            // This must match the number of cases in onBindViewHolder.
            return 5;
        }
    }

    /**
     * Each call builds a new ResRequest, and the model updates its state and finish code as the
     * request runs. On each StateChanged event the callback reads rr.state. Getting turns loading
     * on. Finish turns it off and shows a dialog when the finish code is not the success value.
     */
    private void requestGetReport() {
        final ResRequest rr = new ResRequest();
        Observable<ResManager.Event> signal = AppManager.getInstance().getStatModel().requestResGetReport(rr);
        signal.subscribe(new Action1<ResManager.Event>() {
            @Override
            public void call(ResManager.Event event) {
                if (event == ResManager.Event.StateChanged) {
                    if (rr.state == ResRequest.ResRequestState.Getting) {
                        // getActivity is null once the fragment is detached, and then the UI
                        // update is skipped. The cast requires StatActivity as the host.
                        StatActivity activity = (StatActivity) getActivity();
                        if (activity != null) {
                            activity.setIsLoading(true);
                        }
                    } else if (rr.state == ResRequest.ResRequestState.Finish) {
                        StatActivity activity = (StatActivity) getActivity();
                        if (activity != null) {
                            activity.setIsLoading(false);
                            // 10000: request succeeded
                            if (rr.finishCode != 10000) {
                                RequestDialogUtil.show(getActivity(), R.string.hint, rr.finishCode);
                            }
                        }
                    }
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // An error in the stream also ends loading, and shows the dialog with code 11.
                StatActivity activity = (StatActivity) getActivity();
                if (activity != null) {
                    activity.setIsLoading(false);
                    RequestDialogUtil.show(getActivity(), R.string.hint, 11);
                }
            }
        });
    }

    /**
     * frameAnimation is created in onCreateView, so this must be called only after that point.
     */
    public void setAnim(boolean isLoading) {
        if (isLoading) {
            frameAnimation.start();
        } else {
            frameAnimation.stop();
        }
    }
}
