/*
 * Lists a book's study progress one day per row, newest first, paging backwards through a sliding
 * date window. onCreate reads the book number from the intent, sets endTime to the end of today
 * and requests seven days. Each later load-more request, delayed one second, covers the three days
 * before the last window. Results are merged day by day into studyProgressInfoList, with
 * placeholder entries for days that have no returned record, and refresh hands that list to the
 * adapter and tells the recycler whether more pages remain. Rows with answer statistics open
 * StudyProgressDetailActivity.
 */
package com.obsalin.watch2.GuangChuang.UI.Study;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.obsalin.watch2.GuangChuang.Framework.AppManager;
import com.obsalin.watch2.GuangChuang.Framework.ResManager;
import com.obsalin.watch2.GuangChuang.Framework.ResRequest;
import com.obsalin.watch2.GuangChuang.Model.Study.StudyProgressInfo;
import com.obsalin.watch2.GuangChuang.R;
import com.obsalin.watch2.GuangChuang.UI.Base.BaseActivity;
import com.obsalin.watch2.GuangChuang.UI.CustomView.LoadMoreRecyclerView;
import com.obsalin.watch2.GuangChuang.UI.Shared.LoadingDialog;
import com.obsalin.watch2.GuangChuang.UI.Shared.LoadingDialogUtil;
import com.obsalin.watch2.GuangChuang.UI.Shared.RecyclerView.RecyclerViewListDecoration;
import com.obsalin.watch2.GuangChuang.UI.Shared.RecyclerView.RecyclerViewOnItemClickListener;
import com.obsalin.watch2.GuangChuang.Utility.LocalUIUtil.RequestDialogUtil;
import com.obsalin.watch2.GuangChuang.Utility.LocalUtil.DateTimeUtils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Action1;

public class StudyProgressActivity extends BaseActivity
{
    /**
     * Step between consecutive day timestamps; window bounds and the next endTime are computed in
     * multiples of it.
     */
    private static final long ONE_DAY_SECONDS = 86400;
    /**
     * Dates built with this pattern are compared as strings against getStudyTime(), so it must
     * match the format of the returned study times or no record will match.
     */
    private static final SimpleDateFormat STUDY_DATE_FORMAT = new SimpleDateFormat("yyyy/MM/dd");

    /**
     * Book number from the intent extra, 0 when absent; sent with each request and stamped on
     * placeholder rows.
     */
    private int book;
    /**
     * beginTime and endTime bound the current request window inclusively; endTime moves back only
     * after a page finishes with code 0 or 2.
     */
    private long beginTime;
    private long endTime;
    /**
     * Null until the first finished request; once refresh runs, the adapter holds this same list
     * object, so adding to it changes what is shown.
     */
    private List<StudyProgressInfo> studyProgressInfoList;

    private LoadMoreRecyclerView lmrvStudyProgress;
    private StudyProgressAdapter studyProgressAdapter;
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.study_progress_activity);

        Intent intentBook = getIntent();
        book = intentBook.getIntExtra("INTENT_KEY_STUDY_BOOK", 0);

        String title = String.format(getString(R.string.book_number), book);
        setToolbarTitle(title);

        endTime = DateTimeUtils.getTodayLastTimeStamp();
        // The first request is issued before the recycler and adapter exist; the adapter is built
        // with whatever studyProgressInfoList is at that moment, and its getItemCount treats null
        // as empty.
        requestGetStudyByBook(true);

        lmrvStudyProgress = (LoadMoreRecyclerView) findViewById(R.id.lmrv_study_progress);

        // RecyclerView & Adapter
        if (lmrvStudyProgress != null)
        {
            lmrvStudyProgress.setLayoutManager(new LinearLayoutManager(this));
            lmrvStudyProgress.setHasFixedSize(true);
            lmrvStudyProgress.addItemDecoration(new RecyclerViewListDecoration(this, LinearLayoutManager.VERTICAL));

            studyProgressAdapter = new StudyProgressAdapter(this, studyProgressInfoList);

            studyProgressAdapter.setOnItemClickListener(new RecyclerViewOnItemClickListener()
            {
                @Override
                public void onItemClick(View v, int adapterPosition)
                {
                    // Only rows carrying answer statistics open the detail screen, the same
                    // condition under which the adapter shows the arrow; the item travels as a
                    // Serializable extra.
                    if (studyProgressInfoList.get(adapterPosition).getAnswerStatisticsInfo() != null)
                    {
                        Intent intent = new Intent(StudyProgressActivity.this, StudyProgressDetailActivity.class);
                        intent.putExtra("INTENT_KEY_STUDY_PROGRESS_INFO", (Serializable) studyProgressInfoList.get(adapterPosition));
                        startActivity(intent);
                    }
                }
            });

            lmrvStudyProgress.setAdapter(studyProgressAdapter);

            lmrvStudyProgress.setLoadMoreListener(new LoadMoreRecyclerView.LoadMoreListener()
            {
                @Override
                public void onLoadMore()
                {
                    // The next page is requested one second after the load-more callback fires.
                    lmrvStudyProgress.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            requestGetStudyByBook(false);
                        }
                    }, 1000);
                }
            });
        }
    }

    @Override
    protected void onDestroy()
    {

        super.onDestroy();
    }

    public void onClickBtnWordStudyStatistics(View view)
    {
        Intent intent = new Intent(StudyProgressActivity.this, WordGraspingStateActivity.class);
        intent.putExtra("INTENT_KEY_STUDY_BOOK", book);
        startActivity(intent);
    }

    private void refreshStudyProgressInfoList()
    {
        if (studyProgressInfoList == null)
        {
            studyProgressInfoList = new ArrayList<StudyProgressInfo>();
        }
    }

    /**
     * Makes sure the list exists, rebinds the adapter to it and reports to the recycler whether
     * more can load; an empty list reports no more regardless of the hasMore argument.
     */
    private void refresh(boolean hasMore)
    {
        refreshStudyProgressInfoList();

        studyProgressAdapter.setDataSet(studyProgressInfoList);

        hasMore = studyProgressInfoList.size() == 0 ? false : hasMore;
        lmrvStudyProgress.notifyMoreFinish(hasMore);
    }

    // 根据课本号，获取练习进度上报信息列表
    private void requestGetStudyByBook(boolean isFirstRequest)
    {
        // Worked example with endTime = T: the first window runs from T-6d to T, seven days;
        // afterwards endTime becomes T-7d, so the next window runs from T-9d to T-7d, three days,
        // and so on.
        if (isFirstRequest)
            beginTime = endTime - (ONE_DAY_SECONDS * 6);
        else
            beginTime = endTime - (ONE_DAY_SECONDS * 2);

        final ResRequest rr = new ResRequest();
        Observable<ResManager.Event> signal = AppManager.getInstance()
                .getStudyModel()
                .requestResGetStudyByBook(rr, book, beginTime, endTime, isFirstRequest);

        signal.subscribe(
                new Action1<ResManager.Event>()
                {
                    @Override
                    public void call(ResManager.Event event)
                    {
                        if (event == ResManager.Event.StateChanged)
                        {
                            // 开始请求练习进度
                            if (rr.state == ResRequest.ResRequestState.Getting)
                            {
                                loadingDialog = LoadingDialogUtil.showDialog(StudyProgressActivity.this, loadingDialog);
                            }
                            // 请求完毕
                            else if (rr.state == ResRequest.ResRequestState.Finish)
                            {
                                LoadingDialogUtil.closeDialog(loadingDialog);

                                // Code 0 carries data and code 2 ends paging; both refresh the
                                // list and set endTime to the day before beginTime, so the next
                                // window starts just before the days already covered.
                                if (rr.finishCode == 0 || rr.finishCode == 2)
                                {
                                    boolean hasMore = true;

                                    if (rr.finishCode == 0)
                                    {
                                        List<StudyProgressInfo> list = (List<StudyProgressInfo>) rr.respDataClassMap.get("list");
                                        if (studyProgressInfoList == null)
                                        {
                                            studyProgressInfoList = new ArrayList<StudyProgressInfo>();
                                        }

                                        // Walks each day of the window from newest to oldest and
                                        // adds exactly one row per day: the first returned record
                                        // whose study time equals that day's formatted date, or
                                        // else a placeholder. Returned records matching no day in
                                        // the window are dropped.
                                        for (long time = endTime; time >= beginTime; time -= ONE_DAY_SECONDS)
                                        {
                                            boolean hasStudyRecord = false;
                                            String parsedTime = DateTimeUtils.getDate(String.valueOf(time), STUDY_DATE_FORMAT);

                                            for (StudyProgressInfo studyProgressInfo : list)
                                            {
                                                if (studyProgressInfo.getStudyTime().equals(parsedTime))
                                                {
                                                    hasStudyRecord = true;
                                                    studyProgressInfoList.add(studyProgressInfo);
                                                    break;
                                                }
                                            }

                                            if (!hasStudyRecord)
                                            {
                                                // Placeholder rows carry only the date, the
                                                // no-record text and the book; no answer statistics
                                                // are set on them.
                                                StudyProgressInfo studyProgressInfo = new StudyProgressInfo();
                                                studyProgressInfo.setStudyTime(parsedTime);
                                                studyProgressInfo.setComplete(getString(R.string.study_no_record));
                                                studyProgressInfo.setBook(book);
                                                studyProgressInfoList.add(studyProgressInfo);
                                            }
                                        }
                                    }

                                    if (rr.finishCode == 2)
                                    {
                                        hasMore = false;
                                    }

                                    refresh(hasMore);
                                    endTime = beginTime - ONE_DAY_SECONDS;
                                } else
                                {
                                    // Other finish codes leave endTime unchanged, so the next
                                    // load-more retries the same window; only code 1 shows a hint
                                    // dialog, and refresh(true) keeps load-more enabled unless the
                                    // list is empty.
                                    if (rr.finishCode == 1)
                                    {
                                        RequestDialogUtil.show(StudyProgressActivity.this, R.string.hint, rr.finishCode);
                                    }
                                    refresh(true);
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
                        // A thrown error closes the loading dialog, shows the hint dialog with
                        // code 11 and, like the other failures, leaves endTime unchanged so the
                        // same window is asked for again.
                        LoadingDialogUtil.closeDialog(loadingDialog);
                        RequestDialogUtil.show(StudyProgressActivity.this, R.string.hint, 11);
                        refresh(true);
                    }
                });

    }
}
