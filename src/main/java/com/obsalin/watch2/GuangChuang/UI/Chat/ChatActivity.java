/*
 * Shows one group's chat as a scrolling list of voice messages, records and uploads new clips, and
 * plays clips back with a frame animation. onCreate fetches the newest messages. A Handler loop
 * polls again every 30 seconds between onResume and onStop, and events from the chat model and the
 * database rebuild or refetch the list. A recording goes from the record button through a file
 * check and a cloud-storage upload, then to a send request that carries the returned file id.
 * Playback reverses this: with no local copy it downloads by that id and then plays. The token,
 * the loading dialog and one shared MediaPlayer are fields that all of these paths reuse.
 */
package com.obsalin.watch2.GuangChuang.UI.Chat;

import ZallaTix.OurFrameAnimation;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.iflytek.cloud.storage.CloudStorage;
import com.iflytek.cloud.storage.HttpResponseListener;
import com.iflytek.cloud.storage.listener.TokenListener;
import com.iflytek.cloud.storage.parameters.ResponseParameters;
import com.iflytek.download.DownloadObserverInfo;
import com.iflytek.download.DownloadTaskCallBack;
import com.obsalin.watch2.GuangChuang.Framework.AppConst.AppConst;
import com.obsalin.watch2.GuangChuang.Framework.AppManager;
import com.obsalin.watch2.GuangChuang.Framework.ResManager;
import com.obsalin.watch2.GuangChuang.Framework.ResRequest;
import com.obsalin.watch2.GuangChuang.Model.Chat.ChatMsgInfo;
import com.obsalin.watch2.GuangChuang.Model.Chat.GroupInfo;
import com.obsalin.watch2.GuangChuang.R;
import com.obsalin.watch2.GuangChuang.UI.Base.BaseActivity;
import com.obsalin.watch2.GuangChuang.UI.Shared.ConfirmDialog;
import com.obsalin.watch2.GuangChuang.UI.Shared.LoadingDialog;
import com.obsalin.watch2.GuangChuang.UI.Shared.LoadingDialogUtil;
import com.obsalin.watch2.GuangChuang.UI.Shared.RecyclerView.RecyclerViewOnLayoutClickListener;
import com.obsalin.watch2.GuangChuang.Utility.LocalUIUtil.RequestDialogUtil;
import com.obsalin.watch2.GuangChuang.Utility.LocalUtil.SubscriptionUtility;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;

public class ChatActivity extends BaseActivity {
    /**
     * Both the first poll and each repeat wait 30000 ms, so polling runs about twice a minute
     * while the screen is visible.
     */
    private static final long REFRESH_CHAT_MSG_TIMER_DELAY = 30000;
    private static final long REFRESH_CHAT_MSG_TIMER_PERIOD = 30000;

    private RecyclerView rvChatMsgList;
    private ChatMsgAdapter chatMsgAdapter;
    /**
     * Replaced as a whole by initChatMsgInfoList; the click handler looks up messages here by
     * adapter position, so it must be the same list the adapter was last given.
     */
    private List<ChatMsgInfo> chatMsgInfoList;
    /**
     * One dialog instance shared by the upload and by every request; each show call passes the
     * current instance to LoadingDialogUtil and stores the one it returns.
     */
    private LoadingDialog loadingDialog;
    private ChatAudioRecordButton chatAudioRecordButton;
    private String groupId;
    private GroupInfo groupInfo;
    private CloudStorage cloudStorage;
    /**
     * Sent with every upload and download. initImToken reads it from the chat model, and it is
     * read again whenever imTokenChangeEvent fires.
     */
    private String cloudStorageToken;
    private String cloudStorageAppId = "YOUR_APP_ID";
    /**
     * A single player for all messages; playAudioMsg resets it before each clip, so starting one
     * clip cuts off the one before.
     */
    private MediaPlayer mediaPlayer;
    /**
     * The animation of the message now playing, kept so that a new click or stopPlayAudio can stop
     * it.
     */
    private OurFrameAnimation playAnimation;
    /**
     * Frames for messages from other members; the last frame is the resting image restored when
     * the animation stops.
     */
    private int[] playFramesLeft = new int[]{R.drawable.chat_msg_play_anim_left_01, R.drawable.chat_msg_play_anim_left_02,
            R.drawable.chat_msg_play_anim_left_03, R.drawable.chat_msg_play_anim_left_04};
    /**
     * Frames for the current user's own messages, used the same way as the left-hand set.
     */
    private int[] playFramesRight = new int[]{R.drawable.chat_msg_play_anim_right_01, R.drawable.chat_msg_play_anim_right_02,
            R.drawable.chat_msg_play_anim_right_03, R.drawable.chat_msg_play_anim_right_04};
    /**
     * Created with no Looper argument, so it posts to the looper of the thread that constructs the
     * activity.
     */
    private Handler handler = new Handler();
    private RefreshChatMsgRunnable refreshChatMsgRunnable = new RefreshChatMsgRunnable();
    /**
     * Checked before rescheduling, so a response that arrives after stopRefreshChatMsgTimer does
     * not restart the loop.
     */
    private boolean isRefreshChatMsgTimerRunning = false;

    /**
     * One poll fetches up to 20 messages after the last stored id. It reschedules itself only when
     * its request finishes or fails, so the 30 s gap counts from the response and polls never
     * overlap.
     */
    private class RefreshChatMsgRunnable implements Runnable {
        @Override
        public void run() {
            String msgId = AppManager.getInstance().getChatModel().getLastMsgId(groupId);
            int number = 20;
            final ResRequest rr = new ResRequest();
            Observable<ResManager.Event> signal = AppManager.getInstance().getChatModel().requestResGetChatMsg(ChatActivity.this, rr, groupId, msgId, number);
            signal.subscribe(new Action1<ResManager.Event>() {
                @Override
                public void call(ResManager.Event event) {
                    if (event == ResManager.Event.StateChanged) {
                        if (rr.state == ResRequest.ResRequestState.Finish) {
                            if (isRefreshChatMsgTimerRunning) {
                                // Removing first leaves one pending copy even if
                                // startRefreshChatMsgTimer posted another meanwhile.
                                handler.removeCallbacks(refreshChatMsgRunnable);
                                handler.postDelayed(refreshChatMsgRunnable, REFRESH_CHAT_MSG_TIMER_PERIOD);
                            }
                        }
                    }
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    // A failed poll keeps the loop alive and retries after the same period.
                    if (isRefreshChatMsgTimerRunning) {
                        handler.removeCallbacks(refreshChatMsgRunnable);
                        handler.postDelayed(refreshChatMsgRunnable, REFRESH_CHAT_MSG_TIMER_PERIOD);
                    }
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_activity);

        // The caller must pass the group id under this extra; onClickIvGroupSet forwards it under
        // the same key.
        groupId = getIntent().getStringExtra("INTENT_KEY_GROUP_ID");
        refreshTitle();
        // Only this first fetch shows the loading dialog; fetches triggered by newChatMsgEvent run
        // without it.
        requestGetChatMsg(AppManager.getInstance().getChatModel().getLastMsgId(groupId), 20, true);

        // The player and cloud storage are set up before the list and the record button, whose
        // callbacks use them.
        mediaPlayer = new MediaPlayer();
        initCloudStorage();

        rvChatMsgList = (RecyclerView) findViewById(R.id.rv_chat_msg_list);
        if (rvChatMsgList != null) {
            rvChatMsgList.setLayoutManager(new LinearLayoutManager(this));
            rvChatMsgList.setHasFixedSize(true);
            // Item layouts for received and own messages are passed in; initChatMsgInfoList below
            // hands the adapter its data set.
            chatMsgAdapter = new ChatMsgAdapter(this, chatMsgInfoList, R.layout.chat_msg_item_left, R.layout.chat_msg_item_right);
            chatMsgAdapter.setOnLayoutClickListener(new RecyclerViewOnLayoutClickListener() {
                @Override
                public void onLayoutClick(View v, int adapterPosition) {
                    // Stopping the previous animation first means only one message animates at a
                    // time.
                    if (playAnimation != null) {
                        playAnimation.stop();
                    }
                    // Sets state 1 on the in-memory message; this handler does not write it to the
                    // database.
                    chatMsgInfoList.get(adapterPosition).setState(1);
                    playAudioMsg(chatMsgInfoList.get(adapterPosition));
                    final ImageView ivAnim = (ImageView) v.findViewById(R.id.iv_play_anim);
                    // Compares the sender with the logged-in user to choose the right-hand frames
                    // for own messages and the left-hand frames otherwise.
                    if (chatMsgInfoList.get(adapterPosition).getSenderId().equals(AppManager.getInstance().getUserModel().getCurrentUserInfo().getId())) {
                        playAnimation = new OurFrameAnimation(ivAnim, playFramesRight, 400, new OurFrameAnimation.OnAnimationStoppedListener() {
                            @Override
                            public void onAnimationStop() {
                                // On stop, the view rests on the final frame rather than on
                                // whichever frame was showing.
                                ivAnim.setImageResource(playFramesRight[playFramesRight.length - 1]);
                            }
                        });
                    } else {
                        playAnimation = new OurFrameAnimation(ivAnim, playFramesLeft, 400, new OurFrameAnimation.OnAnimationStoppedListener() {
                            @Override
                            public void onAnimationStop() {
                                ivAnim.setImageResource(playFramesLeft[playFramesLeft.length - 1]);
                            }
                        });
                    }
                    playAnimation.start();
                    // The unread marker is hidden directly on the clicked row's view.
                    ImageView ivUnread = (ImageView) v.findViewById(R.id.iv_unread);
                    ivUnread.setVisibility(View.GONE);
                }
            });
            rvChatMsgList.setAdapter(chatMsgAdapter);
        }
        initChatMsgInfoList();

        chatAudioRecordButton = (ChatAudioRecordButton) findViewById(R.id.crb_record);
        chatAudioRecordButton.setAudioFinishRecorderListener(new ChatAudioRecordButton.AudioFinishRecorderListener() {
            @Override
            public void onFinish(float seconds, String fileName) {
                // An empty file name gives a generic recording-failure dialog. A missing or
                // zero-byte file goes through onFail, whose text is the no-permission hint. Only a
                // non-empty file is uploaded.
                if (!TextUtils.isEmpty(fileName)) {
                    // The recorder's output is looked for in this temp folder under
                    // AppConst.SD_PATH, the same relative folder set as cloud storage's upload and
                    // download path.
                    File file = new File(AppConst.SD_PATH + "/obsalin/BabyWatch/Temp/" + fileName);
                    if (file.exists()) {
                        long fileSize = file.length();
                        if (fileSize == 0) {
                            onFail();

                        } else {
                            upLoadAudioMsg(seconds, fileName);
                        }

                    } else {
                        onFail();
                    }

                } else {
                    new ConfirmDialog.Builder(ChatActivity.this)
                            .setTitle(R.string.hint)
                            .setMessage(R.string.record_fail)
                            .setNegativeButton(R.string.got_it, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).show();
                }
            }

            @Override
            public void onFail() {
                // The app name is substituted into the hint's format string, so the message names
                // this app.
                String hint = String.format(getString(R.string.record_no_permission_hint), getString(R.string.app_name));
                new ConfirmDialog.Builder(ChatActivity.this)
                        .setTitle(R.string.record_fail)
                        .setMessage(hint)
                        .setNegativeButton(R.string.got_it, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
            }
        });
        // When the record button gains focus, any playing clip and its animation are stopped.
        chatAudioRecordButton.setOnFocusChangeListener(new ChatAudioRecordButton.OnFocusChangeListener() {
            @Override
            public void onFocusChange(boolean hasFocus) {
                if (hasFocus) {
                    stopPlayAudio();
                }
            }
        });

        // All three subscriptions are filed under this activity's toString() key, and onDestroy
        // removes them together.
        Subscription subscription = AppManager.getInstance().getChatModel().chatMsgInfoListChangeEvent
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer integer) {
                        // Any change to the model's list rebuilds the adapter data, keeping the
                        // view at the bottom if it was there.
                        initChatMsgInfoList();
                    }
                });
        SubscriptionUtility.add(toString(), subscription);

        subscription = AppManager.getInstance().getChatModel().imTokenChangeEvent
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer integer) {
                        // A new IM token is re-read into cloudStorageToken for later uploads and
                        // downloads.
                        initImToken();
                    }
                });
        SubscriptionUtility.add(toString(), subscription);

        subscription = AppManager.getInstance().getDataBase().newChatMsgEvent
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer integer) {
                        // A new-message signal starts a fetch after the last stored id, with no
                        // loading dialog.
                        requestGetChatMsg(AppManager.getInstance().getChatModel().getLastMsgId(groupId), 20, false);
                    }
                });
        SubscriptionUtility.add(toString(), subscription);

        requestGetImToken();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reads the group from the cache on every resume, so a name fetched or changed meanwhile
        // shows in the toolbar.
        refreshTitle();

        // startRefreshChatMsgTimer stops any earlier schedule first, so repeated resumes never
        // stack polls.
        startRefreshChatMsgTimer();
    }

    /**
     * Uses the cached group's name. When the group is not cached, it shows the generic chat title
     * and asks the server for the group list.
     */
    private void refreshTitle() {
        groupInfo = AppManager.getInstance().getChatModel().getGroupInfo(groupId);
        if (groupInfo != null) {
            setToolbarTitle(groupInfo.getName());

        } else {
            setToolbarTitle(R.string.wechat);
            requestGetGroup();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen stops playback and ends polling; onResume starts the timer again.
        stopPlayAudio();

        stopRefreshChatMsgTimer();
    }

    @Override
    protected void onDestroy() {
        // Unsubscribes every subscription filed under this activity's key before the base class is
        // destroyed.
        SubscriptionUtility.remove(toString());
        super.onDestroy();
    }

    private void initCloudStorage() {
        // The storage object exists before initImToken reads the token, and before the upload and
        // download paths are set to the recorder's temp folder.
        cloudStorage = CloudStorage.createCloudStorage(this, cloudStorageAppId);
        initImToken();
        cloudStorage.setIsTestUrlString(false);
        cloudStorage.setDownloadPath("/obsalin/BabyWatch/Temp");
        cloudStorage.setUploadPath("/obsalin/BabyWatch/Temp");
    }

    private void initImToken() {
        cloudStorageToken = AppManager.getInstance().getChatModel().getImToken();
        if (TextUtils.isEmpty(cloudStorageToken)) {
            requestGetImToken();
        }
    }

    public void onClickIvGroupSet(View view) {
        Intent intentGroupSet = new Intent(this, GroupSetActivity.class);
        intentGroupSet.putExtra("INTENT_KEY_GROUP_ID", groupId);
        startActivity(intentGroupSet);
    }

    /**
     * A successful call replaces cloudStorageToken for later transfers; a failure leaves the
     * previous value untouched.
     */
    private void getCloudStorageToken() {
        Map<String, String> params = new HashMap<>();
        params.put("X-Expiration", "86400");
        cloudStorage.getToken(params, new TokenListener() {
            @Override
            public void onSuceess(String token) {
                cloudStorageToken = token;
            }

            @Override
            public void onFailure(int errorCode) {

            }
        });
    }

    /**
     * Shows the loading dialog and uploads the named file with the current token. On success it
     * closes the dialog and sends an audio message whose duration is the seconds cast to int, so
     * 3.8 s is sent as 3.
     */
    private void upLoadAudioMsg(final float seconds, final String fileName) {
        Map<String, String> params = new HashMap<>();
        params.put("fileName", fileName);
        params.put("token", cloudStorageToken);
        loadingDialog = LoadingDialogUtil.showDialog(this, loadingDialog);
        cloudStorage.uploadSmallFile(params, new HttpResponseListener() {
            @Override
            public void onSuccess(long id, ResponseParameters rp) {
                LoadingDialogUtil.closeDialog(loadingDialog);
                // The storage file id becomes the message content; downLoadAudioMsg later passes
                // the content back as the "fid" parameter.
                String content = rp.getFid();
                // message type 1: audio
                requestSendMsg(content, (int)seconds, 1, fileName);
            }

            @Override
            public void onFailed(long id, int errocode) {
                LoadingDialogUtil.closeDialog(loadingDialog);
                // The code comes first in brackets: error code 403 gives "[403]" followed by the
                // localized upload-failure text.
                String errorMessage = "[" + String.valueOf(errocode) + "]" + getString(R.string.upload_audio_fail);
                new ConfirmDialog.Builder(ChatActivity.this)
                        .setTitle(R.string.hint)
                        .setMessage(errorMessage)
                        .setNegativeButton(R.string.got_it, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
            }
        });
    }

    /**
     * Plays a local copy when the message has a path and the file exists. Otherwise it downloads
     * by the file id in the content; when that download completes, the stored path leads back here
     * to play.
     */
    private void playAudioMsg(final ChatMsgInfo chatMsgInfo) {
        if (!TextUtils.isEmpty(chatMsgInfo.getFilePath())) {
            String filePath = chatMsgInfo.getFilePath();
            File audioFile = new File(filePath);
            if (audioFile.exists()) {
                // reset returns the shared player to idle, which setDataSource needs whatever
                // state the last clip left it in.
                mediaPlayer.reset();
                try {
                    mediaPlayer.setDataSource(audioFile.getAbsolutePath());
                    mediaPlayer.prepare();
                    mediaPlayer.start();

                    // On completion, stopPlayAudio also stops the row's animation so the icon
                    // returns to its resting frame.
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mediaPlayer) {
                            stopPlayAudio();
                        }
                    });

                } catch (IOException e) {
                    // A file that fails to load has its path cleared and saved, so the next click
                    // downloads it again instead of retrying the same file.
                    chatMsgInfo.setFilePath("");
                    updateChatMsg(chatMsgInfo);

                    stopPlayAudio();
                    new ConfirmDialog.Builder(ChatActivity.this)
                            .setTitle(R.string.hint)
                            .setMessage(R.string.play_audio_fail)
                            .setNegativeButton(R.string.got_it, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).show();
                }

            } else {
                downLoadAudioMsg(chatMsgInfo);
            }

        } else {
            downLoadAudioMsg(chatMsgInfo);
        }
    }

    /**
     * stop is only called while a clip is playing; the animation is stopped in every case.
     */
    private void stopPlayAudio() {
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }

        if (playAnimation != null) {
            playAnimation.stop();
        }
    }

    /**
     * Downloads by the file id in the message content with the current token. When the status
     * reports completion, it saves the local path on the message, persists it and plays it.
     */
    private void downLoadAudioMsg(final ChatMsgInfo chatMsgInfo) {
        final Map<String, String> params = new HashMap<>();
        params.put("fid", chatMsgInfo.getContent());
        params.put("token", cloudStorageToken);
        cloudStorage.download(params, new DownloadTaskCallBack() {
            @Override
            public void onAdded(DownloadObserverInfo downloadObserverInfo) {
                //已添加进下载队列，可显示等待状态
            }

            @Override
            public void onStatusChanged(DownloadObserverInfo downloadObserverInfo) {
                int status = downloadObserverInfo.getStatus();
                if(status == 2){//下载中
                    //已开始下载，进行相关处理
                    Log.i(TAG , "开始下载");
                }
                if(status == 4){//下载完成
                    //下载完成，进行相关处理
                    Log.i(TAG , "下载完成");
                    String url = downloadObserverInfo.getUrl();
                    String filePath = downloadObserverInfo.getFilePath();
                    // The callback is removed by URL only when the finished download's URL matches
                    // the one built from these same params.
                    if (cloudStorage.getDownloadUrl(params).equals(url)) {
                        cloudStorage.removeDownloadCallback(downloadObserverInfo.getUrl());
                    }
                    if (!TextUtils.isEmpty(filePath)) {
                        chatMsgInfo.setFilePath(filePath);
                        updateChatMsg(chatMsgInfo);
                        // The path is set now, so playAudioMsg finds the file and plays it instead
                        // of downloading again.
                        playAudioMsg(chatMsgInfo);
                    }
                }
            }

            @Override
            public void onRemoved(DownloadObserverInfo downloadObserverInfo) {
                //从下载队列删除，进行相关处理
            }

            @Override
            public void onProgress(DownloadObserverInfo downloadObserverInfo) {
                //下载进度更新
            }
        });
    }

    /**
     * Checks whether the last visible row is the last item before swapping data, so only a view
     * already at the bottom follows new messages. With 10 items and row 9 visible it scrolls; with
     * row 5 visible it stays put. An empty list gives -1 on both sides and counts as at bottom.
     */
    private void initChatMsgInfoList() {
        LinearLayoutManager layoutManager = (LinearLayoutManager)rvChatMsgList.getLayoutManager();
        int lastPosition = layoutManager.findLastVisibleItemPosition();
        boolean isAtBottom;
        if (lastPosition == chatMsgAdapter.getItemCount() - 1) {
            isAtBottom = true;

        } else {
            isAtBottom = false;
        }

        chatMsgInfoList = AppManager.getInstance().getChatModel().getChatMsgInfoList(this, groupId);
        chatMsgAdapter.setDataSet(chatMsgInfoList);
        chatMsgAdapter.notifyDataSetChanged();
        if (isAtBottom) {
            scrollToBottom();
        }
    }

    /**
     * The count check avoids scrolling to position -1 when the list is empty.
     */
    private void scrollToBottom() {
        if (chatMsgAdapter.getItemCount() > 0) {
            rvChatMsgList.scrollToPosition(chatMsgAdapter.getItemCount() - 1);
        }
    }

    /**
     * Shows the loading dialog while the send is in flight and closes it on finish. finishCode
     * 10000 is the only code handled as success, and it scrolls to the newest message. Any other
     * code is shown in a failure dialog, and a stream error shows code 11.
     */
    private void requestSendMsg(String content, int duration, int type, final String fileName) {
        final ResRequest rr = new ResRequest();
        Observable<ResManager.Event> signal = AppManager.getInstance().getChatModel().requestResSendChatMsg(this, rr, groupId, content, type, duration, fileName);
        signal.subscribe(new Action1<ResManager.Event>() {
            @Override
            public void call(ResManager.Event event) {
                if (event == ResManager.Event.StateChanged) {
                    if (rr.state == ResRequest.ResRequestState.Getting) {
                        loadingDialog = LoadingDialogUtil.showDialog(ChatActivity.this, loadingDialog);

                    } else if (rr.state == ResRequest.ResRequestState.Finish) {
                        LoadingDialogUtil.closeDialog(loadingDialog);
                        if (rr.finishCode != 10000) {
                            RequestDialogUtil.show(ChatActivity.this, R.string.send_msg_fail, rr.finishCode);

                        } else {
                            scrollToBottom();
                        }
                    }
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                LoadingDialogUtil.closeDialog(loadingDialog);
                RequestDialogUtil.show(ChatActivity.this, R.string.send_msg_fail, 11);
            }
        });
    }

    /**
     * Fetches up to number messages after msgId; isShowLoading controls the dialog. After a
     * success reports ungetcount greater than 0, it chains a fetch of exactly that many after the
     * new last id. A reply with ungetcount 35 starts a request for 35 more, and this repeats until
     * the count is 0.
     */
    private void requestGetChatMsg(String msgId, int number, final boolean isShowLoading) {
        final ResRequest rr = new ResRequest();
        Observable<ResManager.Event> signal = AppManager.getInstance().getChatModel().requestResGetChatMsg(this, rr, groupId, msgId, number);
        signal.subscribe(new Action1<ResManager.Event>() {
            @Override
            public void call(ResManager.Event event) {
                if (event == ResManager.Event.StateChanged) {
                    if (rr.state == ResRequest.ResRequestState.Getting) {
                        if (isShowLoading) {
                            loadingDialog = LoadingDialogUtil.showDialog(ChatActivity.this, loadingDialog);
                        }

                    } else if (rr.state == ResRequest.ResRequestState.Finish) {
                        if (isShowLoading) {
                            LoadingDialogUtil.closeDialog(loadingDialog);
                        }

                        if (rr.finishCode == 10000) {
                            if (rr.respDataClassMap != null) {
                                int unGetCount = (Integer)rr.respDataClassMap.get("ungetcount");
                                // fetch the messages the server still holds back
                                if (unGetCount > 0) {
                                    // Chained fetches always show the dialog, even when the first
                                    // fetch was silent.
                                    requestGetChatMsg(AppManager.getInstance().getChatModel().getLastMsgId(groupId), unGetCount, true);
                                }
                            }

                            // The group is marked read after every successful fetch, chained ones
                            // included.
                            AppManager.getInstance().getDataBase().setGroupRead(groupId);

                        } else {
                            RequestDialogUtil.show(ChatActivity.this, R.string.get_msg_fail, rr.finishCode);
                        }
                    }
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                if (isShowLoading) {
                    LoadingDialogUtil.closeDialog(loadingDialog);
                }

                RequestDialogUtil.show(ChatActivity.this, R.string.get_msg_fail, 11);
            }
        });
    }

    /**
     * Shows the loading dialog while the token request runs. Any finish code other than 10000 is
     * shown in a failure dialog, and a stream error shows code 11.
     */
    private void requestGetImToken() {
        final ResRequest rr = new ResRequest();
        Observable<ResManager.Event> signal = AppManager.getInstance().getChatModel().requestResGetIMToken(rr);
        signal.subscribe(new Action1<ResManager.Event>() {
            @Override
            public void call(ResManager.Event event) {
                if (event == ResManager.Event.StateChanged) {
                    if (rr.state == ResRequest.ResRequestState.Getting) {
                        loadingDialog = LoadingDialogUtil.showDialog(ChatActivity.this, loadingDialog);

                    } else if (rr.state == ResRequest.ResRequestState.Finish) {
                        LoadingDialogUtil.closeDialog(loadingDialog);
                        if (rr.finishCode != 10000) {
                            RequestDialogUtil.show(ChatActivity.this, R.string.get_im_token_fail, rr.finishCode);
                        }
                    }
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                LoadingDialogUtil.closeDialog(loadingDialog);
                RequestDialogUtil.show(ChatActivity.this, R.string.get_im_token_fail, 11);
            }
        });
    }

    /**
     * Writes the message back to the database, keeping path changes from playback and download
     * across list rebuilds.
     */
    private void updateChatMsg(ChatMsgInfo chatMsgInfo) {
        AppManager.getInstance().getDataBase().updateChatMsg(chatMsgInfo);
    }

    /**
     * Stops any pending run first, then sets the flag the runnable checks and schedules the first
     * poll 30 s out.
     */
    private void startRefreshChatMsgTimer() {
        stopRefreshChatMsgTimer();
        isRefreshChatMsgTimerRunning = true;
        handler.postDelayed(refreshChatMsgRunnable, REFRESH_CHAT_MSG_TIMER_DELAY);
    }

    /**
     * The flag is cleared as well as the pending post, so a poll already waiting for its response
     * will not post again.
     */
    private void stopRefreshChatMsgTimer() {
        isRefreshChatMsgTimerRunning = false;
        handler.removeCallbacks(refreshChatMsgRunnable);
    }

    /**
     * Fetches the group list and closes the loading dialog when it finishes or errors. It does not
     * set the title; refreshTitle reads the cache again on the next onResume.
     */
    private void requestGetGroup() {
        final ResRequest rr = new ResRequest();
        Observable<ResManager.Event> signal = AppManager.getInstance().getChatModel().requestResGetGroups(rr);
        signal.subscribe(new Action1<ResManager.Event>() {
            @Override
            public void call(ResManager.Event event) {
                if (event == ResManager.Event.StateChanged) {
                    if (rr.state == ResRequest.ResRequestState.Getting) {

                    } else if (rr.state == ResRequest.ResRequestState.Finish) {
                        LoadingDialogUtil.closeDialog(loadingDialog);
                        if (rr.finishCode != 10000) {

                        }
                    }
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                LoadingDialogUtil.closeDialog(loadingDialog);
            }
        });
    }
}
