package com.obsalin.watch2.GuangChuang.UI.Home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obsalin.watch2.GuangChuang.Framework.AppManager;
import com.obsalin.watch2.GuangChuang.Framework.ResManager;
import com.obsalin.watch2.GuangChuang.Framework.ResRequest;
import com.obsalin.watch2.GuangChuang.Model.Study.BookInfo;
import com.obsalin.watch2.GuangChuang.R;
import com.obsalin.watch2.GuangChuang.UI.Base.BaseFragment;
import com.obsalin.watch2.GuangChuang.UI.Shared.RecyclerView.RecyclerViewListDecoration;
import com.obsalin.watch2.GuangChuang.UI.Shared.RecyclerView.RecyclerViewOnItemClickListener;
import com.obsalin.watch2.GuangChuang.UI.Study.StudyProgressActivity;
import com.obsalin.watch2.GuangChuang.Utility.LocalUtil.SubscriptionUtility;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;

/**
 * Learn tab of the home screen: the list of books from StudyModel; a tap opens the study progress
 * of that book for the current watch.
 */
public class LearnFragment extends BaseFragment {

    private BookAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.main_learn_fragment, container, false);

        RecyclerView rvBook = (RecyclerView) view.findViewById(R.id.rv_book);
        rvBook.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvBook.addItemDecoration(new RecyclerViewListDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        // Starts with whatever list the model already holds.
        adapter = new BookAdapter(getActivity(), AppManager.getInstance().getStudyModel().getBookInfoList());
        adapter.setOnItemClickListener(new RecyclerViewOnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Nothing opens when getItem gives null for the tapped position.
                BookInfo bookInfo = adapter.getItem(position);
                if (bookInfo != null) {
                    Intent intent = new Intent(getActivity(), StudyProgressActivity.class);
                    // StudyProgressActivity is given the book under this literal key.
                    intent.putExtra("INTENT_KEY_STUDY_BOOK", bookInfo.getBook());
                    startActivity(intent);
                }
            }
        });
        rvBook.setAdapter(adapter);

        // Subscribed before requestGetBooks runs, so the change event caused by that request is
        // not missed.
        Subscription subscription = AppManager.getInstance().getStudyModel().bookInfoListChangeEvent
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer integer) {
                        refreshBookList();
                    }
                });
        SubscriptionUtility.add(this.toString(), subscription);

        // Shows any cached list at once (set above), then asks for a fresh one.
        requestGetBooks();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the subscription added under the same key, so no refresh reaches an adapter
        // whose view is gone.
        SubscriptionUtility.remove(this.toString());
    }

    private void refreshBookList() {
        // The list is replaced as a whole, so every row is rebound.
        adapter.setDataSet(AppManager.getInstance().getStudyModel().getBookInfoList());
        adapter.notifyDataSetChanged();
    }

    /**
     * The result is consumed by the model, whose change event refreshes the list; the page is
     * loaded with the home screen, so a failure shows no dialog and the list keeps what it had.
     */
    private void requestGetBooks() {
        ResRequest rr = new ResRequest();
        Observable<ResManager.Event> signal = AppManager.getInstance().getStudyModel().requestResGetBooks(rr);
        // The error action must stay even though it is empty: RxJava 1 throws
        // OnErrorNotImplementedException when an error reaches a subscriber without one.
        signal.subscribe(
                new Action1<ResManager.Event>() {
                    @Override
                    public void call(ResManager.Event event) {
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                    }
                }
        );
    }
}
