package com.obsalin.watch2.GuangChuang.UI.Study;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.obsalin.watch2.GuangChuang.R;
import com.obsalin.watch2.GuangChuang.TestApp;
import com.obsalin.watch2.GuangChuang.UI.Home.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import backend.BackendServer;

/**
 * Study: the books on the learn tab, a book's progress day by day (the stand-in's watch practised
 * today, yesterday, 3 and 9 days ago), loaded a page at a time, a day's detail and the words' state.
 */
@RunWith(RobolectricTestRunner.class)
public class StudyTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = TestApp.startServer();
        TestApp.resetApp();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static String day(int daysAgo) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -daysAgo);
        // The same date form as the rows. Adding negative days crosses month and year ends.
        return new SimpleDateFormat("yyyy/MM/dd").format(day.getTime());
    }

    /** The dates of the rows, and of those that open a detail ("*"), in list order. */
    private static String rows(RecyclerView rv) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(i);
            // Rows off screen have no holder until the list is scrolled to them.
            if (holder == null) {
                rv.scrollToPosition(i);
                // Lets the scroll's layout run before the holder is looked up again.
                TestApp.waitUntil(() -> true);
                holder = rv.findViewHolderForAdapterPosition(i);
            }
            // The arrow marks a row whose day opens a detail.
            boolean detail = holder.itemView.findViewById(R.id.iv_arrow_right).getVisibility() == View.VISIBLE;
            // The date is the row's first text.
            sb.append(TestApp.texts(holder.itemView).split(" \\| ")[0]).append(detail ? "* " : " ");
        }
        return sb.toString().trim();
    }

    @Test
    public void booksProgressDetailAndWords() throws Exception {
        TestApp.signInWithWatch(server);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) main.findViewById(R.id.tab_layout_main_activity)).getTabAt(2).select();
        final RecyclerView books = (RecyclerView) main.findViewById(R.id.rv_book);
        assertTrue(TestApp.waitUntil(() -> TestApp.texts(books).equals("第1册 | 第2册")));
        books.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent book = TestApp.nextStarted();
        // The first book is passed as number 1, not as position 0.
        assertEquals(1, book.getIntExtra("INTENT_KEY_STUDY_BOOK", 0));

        // The first page is the last seven days, a day without practice shown as such.
        final StudyProgressActivity progress = (StudyProgressActivity) TestApp.open(book);
        final RecyclerView days = (RecyclerView) progress.findViewById(R.id.lmrv_study_progress);
        assertTrue(TestApp.waitUntil(() -> days.getChildCount() > 0));
        assertEquals(7, days.getAdapter().getItemCount());
        // On days 2, 4, 5 and 6 there was no practice, so those rows have no arrow.
        assertEquals(day(0) + "* " + day(1) + "* " + day(2) + " " + day(3) + "* " + day(4) + " " + day(5) + " " + day(6), rows(days));
        days.scrollToPosition(0);
        TestApp.waitUntil(() -> true);
        // Back at the top, row 2 (two days ago) is on screen again.
        assertEquals(day(2) + " | 学习进度：无学习记录", TestApp.texts(days.findViewHolderForAdapterPosition(2).itemView));

        // Scrolling to the end loads three days more, then no older day ends the loading.
        days.scrollToPosition(6);
        // Scrolling past the end asks for the next page.
        days.scrollBy(0, 1000);
        // 7 + 3: the second page brings only the three days up to the oldest practice, nine days
        // ago.
        assertTrue(TestApp.waitUntil(() -> days.getAdapter().getItemCount() == 10));
        assertTrue(rows(days).endsWith(day(7) + " " + day(8) + " " + day(9) + "*"));
        days.scrollBy(0, 1000);
        // Waits out the full 3000 for a third page, which must not come. The result is ignored,
        // and the count is checked below.
        TestApp.waitUntil(() -> days.getAdapter().getItemCount() > 10, 3000);
        assertEquals(10, days.getAdapter().getItemCount());

        // A day without practice opens nothing; a practised day opens its figures.
        days.scrollToPosition(0);
        TestApp.waitUntil(() -> true);
        // Row 2 has no practice and must start nothing.
        days.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertNull(TestApp.nextStarted());
        // Row 1 is yesterday, a practised day.
        days.findViewHolderForAdapterPosition(1).itemView.performClick();
        Activity detail = TestApp.open(TestApp.nextStarted());
        assertEquals("返回 | 完成情况 | " + day(1) + " | 单词数：10 | 答题数：20 | 正确率：70% | 用时：15分0秒",
                TestApp.texts(detail.getWindow().getDecorView()));

        // The words of the book: how many, recited and grasped.
        progress.findViewById(R.id.btn_word_study_statistics).performClick();
        final Activity words = TestApp.open(TestApp.nextStarted());
        assertTrue(TestApp.waitUntil(() -> TestApp.texts(words.getWindow().getDecorView()).equals(
                "返回 | 单词学习统计 | 单词数：120 | 背诵单词数：40 | apple, banana, cat, dog | 掌握单词数：25 | apple, cat")));
    }
}
