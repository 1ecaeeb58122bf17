/*
 * Drives the learn screens under Robolectric against the server that AppTestCase starts, and
 * checks what they show and do. Before each test a new student is registered and signed in, so
 * likes, collections and own comments start empty, and an Events listener records every GrainBus
 * event. Tests click, tap, drag and scroll real views, then poll with waitFor until the looper and
 * network threads have delivered, and assert on texts, drawable resource ids, started intents,
 * toasts and event ids. Server state is seeded and read back directly through call. Tests that
 * point teacher.server at another address put it back in finally, so later requests reach the
 * shared server again.
 */
package com.lorvitor.teacher;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.google.gson.JsonObject;
import com.squareup.picasso.Picasso;
import com.sun.net.httpserver.HttpServer;
import com.lorvitor.teacher.activity.learn.AddOneCommentActivity;
import com.lorvitor.teacher.activity.learn.ArticleDetailActivity;
import com.lorvitor.teacher.activity.learn.ArticleListActivity;
import com.lorvitor.teacher.activity.learn.CategoryActivity;
import com.lorvitor.teacher.activity.learn.DisplayLongPictureActivity;
import com.lorvitor.teacher.activity.learn.KnowledgePointActivity;
import com.lorvitor.teacher.activity.learn.NewsPageActivity;
import com.lorvitor.teacher.activity.learn.VideoPlayerActivity;
import com.lorvitor.teacher.api.learn.GetCommentListApi;
import com.lorvitor.teacher.component.AutoSlippingViewPager;
import com.lorvitor.teacher.component.PullToRefresh;
import com.lorvitor.teacher.component.PullToRefreshScroll;
import com.lorvitor.teacher.utils.GrainBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Learn tab: home, category, news page, article list, article detail, comments, media. */
public class LearnTest extends AppTestCase {

    /** Records the bus events posted while a test runs. */
    public static class Events {
        /**
         * Event ids in delivery order; tests compare the whole list, so any extra event posted
         * during a test makes such an assertion fail.
         */
        public final List<Integer> ids = new ArrayList<>();

        /**
         * Keeps only the event's id, one entry per delivered event.
         */
        public void onEventMainThread(GrainBus.BusEvent event) {
            ids.add(event.eventId);
        }
    }

    /**
     * JUnit makes a new test instance per test, so the recorded ids start empty for each test.
     */
    private final Events events = new Events();
    /**
     * Id of the student signed in for this test; isCollected and the comment tests act as this
     * user.
     */
    private long userId;

    @Before
    public void signInFresh() throws Exception {
        // A brand-new account each time, so the article screens show unliked and uncollected icons
        // whatever earlier tests did.
        userId = signIn(newUser(1, "读者"), "123456").userId;
        GrainBus.getInstance().register(events);
    }

    @After
    public void stopListening() {
        // Without this the bus keeps the listener, and later tests would post into this instance's
        // list.
        GrainBus.getInstance().unregister(events);
    }

    // ---- helpers

    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View root, int id) {
        // Unchecked cast: a view of another type fails with ClassCastException at the caller, and
        // a missing id gives null.
        return (T) root.findViewById(id);
    }

    private static <T extends View> T find(Activity activity, int id) {
        return find(activity.getWindow().getDecorView(), id);
    }

    private static long articleIdOf(Intent intent) {
        // Returns -1 when the extra is absent, so the assertion shows a wrong id instead of
        // failing inside the lookup.
        return intent.getLongExtra("articleId", -1);
    }

    private static Intent next(Activity from, Class<?> type) {
        // Robolectric removes the intent from its queue of started activities, so consecutive
        // calls check consecutive starts in order; with no start the result is null and the next
        // line throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static ArticleDetailActivity detail(long articleId) {
        // Opened through open, so the screen is destroyed after the test with the others.
        Intent intent = new Intent().putExtra("articleId", articleId).putExtra("actionBarTitle", "资讯");
        return open(ArticleDetailActivity.class, intent);
    }

    /**
     * A finger dragging down a swipe-to-refresh layout and letting go. Robolectric runs the
     * spinner's move animation but does not report its end to the view, which is where the layout
     * calls its refresh listener, so the end is reported here.
     */
    private static void pull(SwipeRefreshLayout layout) throws Exception {
        // The drag runs down the horizontal middle of the layout, starting at y 10.
        float x = layout.getWidth() / 2f;
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        // Fifteen moves, y 30 to 450 in steps of 30 and 30 ms apart, giving a 440 px pull that the
        // following assertion requires to be enough to start refreshing.
        for (int y = 30; y <= 450; y += 30) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, x, 450, 0));
        assertTrue(layout.isRefreshing());
        // The spinner child is found by its class's simple name; if no child matches, spinner
        // stays null and the reflection below throws.
        View spinner = null;
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i).getClass().getSimpleName().equals("CircleImageView")) spinner = layout.getChildAt(i);
        }
        Method end = spinner.getClass().getMethod("onAnimationEnd");
        // getMethod only finds public methods, but the declaring class itself need not be public,
        // so access is opened before invoking.
        end.setAccessible(true);
        end.invoke(spinner);
    }

    /** Scrolls a list in small steps, as a finger would, until its last row shows. */
    private static void scrollToEnd(ListView list) {
        // At most 400 steps of 30 px, about 12000 px; idling after each step lets the list lay out
        // new rows and run any load it starts when its end shows.
        for (int i = 0; i < 400 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
            list.scrollListBy(30);
            ShadowLooper.idleMainLooper();
        }
    }

    private static void scrollToTop(ListView list) {
        // Position 0 being first is not enough: its row may still be partly scrolled off, which
        // shows as a negative top. On an empty list getChildAt(0) is null and this throws.
        for (int i = 0; i < 400 && (list.getFirstVisiblePosition() > 0 || list.getChildAt(0).getTop() < 0); i++) {
            list.scrollListBy(-30);
            ShadowLooper.idleMainLooper();
        }
    }

    /** A short tap (down and up at one point) on a view. */
    private static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        // Down at (20, 20) and up 50 ms later one pixel away, close enough to count as a tap
        // rather than a drag; the points are relative to the view.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 21, 21, 0));
    }

    private static List<String> toasts() {
        // Every toast shown so far, in order, unlike lastToast; used where two toasts come in no
        // fixed order.
        List<String> out = new ArrayList<>();
        for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            out.add(text(toast.getView(), R.id.tvTip));
        }
        return out;
    }

    private static int resId(ImageView view) {
        // The resource the drawable was created from, so icons are compared by R.drawable id
        // rather than by pixels.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private static int commentsOnServer(long articleId) throws Exception {
        // total is the server's full count, independent of the page asked for.
        return call("/xiaogu/article/getCommentList?articleId=" + articleId + "&page=0&pageSize=100", null)
                .get("total").getAsInt();
    }

    // ---- home

    @Test
    public void homeShowsSectionsByTypeOpensArticlesAndRefreshesOnce() throws Exception {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final LinearLayout sections = find(main, R.id.llContainer);
        // Four sections: banner, news, a grid section and a fourth titled section.
        waitFor(() -> sections.getChildCount() == 4);

        AutoSlippingViewPager banner = (AutoSlippingViewPager) sections.getChildAt(0);
        assertEquals("路演与融资", text(banner, R.id.tvTitle));
        ViewGroup dots = find(banner, R.id.view_pager_indicator);
        // One indicator dot per banner article; a tap on the first page opens article 3206.
        assertEquals(3, dots.getChildCount());
        ViewPager pager = find(banner, R.id.my_view_pager);
        tap(pager);
        assertEquals(3206, articleIdOf(next(main, ArticleDetailActivity.class)));
        // Position 2 shows the second dot selected (index 1) and opens 3201, so pager positions do
        // not equal article indexes.
        pager.setCurrentItem(2, false);
        assertEquals("创业从发现问题开始", text(banner, R.id.tvTitle));
        for (int i = 0; i < 3; i++) {
            assertEquals(i == 1 ? R.drawable.icon_indicator_sel : R.drawable.icon_indicator_nor, resId((ImageView) dots.getChildAt(i)));
        }
        tap(pager);
        assertEquals(3201, articleIdOf(next(main, ArticleDetailActivity.class)));

        View news = sections.getChildAt(1);
        assertEquals("资讯", text(news, R.id.tvContentTitle));
        ListView newsList = find(news, R.id.expandableListView);
        ViewGroup newsGrid = find(news, R.id.expandableGridView);
        // titles skips children without tvTitle, so only article rows are compared.
        assertEquals(Arrays.asList("面试中的常见问题", "大学四年的生涯规划"), titles(newsList));
        assertEquals(Arrays.asList("组建创业团队", "商业模式画布"), titles(newsGrid));
        // Each row or cell opens the article it shows; the clicked view differs by layout: llItem
        // in lists, llNews in the news grid, llContainer in the grid section.
        newsList.getChildAt(1).findViewById(R.id.llItem).performClick();
        assertEquals(3102, articleIdOf(next(main, ArticleDetailActivity.class)));
        newsGrid.getChildAt(0).findViewById(R.id.llNews).performClick();
        assertEquals(3203, articleIdOf(next(main, ArticleDetailActivity.class)));

        View grid = sections.getChildAt(2);
        assertEquals("职业生涯规划", text(grid, R.id.tvContentTitle));
        ViewGroup cells = find(grid, R.id.expandableGridView);
        assertEquals(Arrays.asList("职业决策的方法", "实习的价值", "面试中的常见问题", "如何写好一份简历"), titles(cells));
        cells.getChildAt(3).findViewById(R.id.llContainer).performClick();
        // The section's title travels to the detail screen in actionBarTitle.
        Intent opened = next(main, ArticleDetailActivity.class);
        assertEquals(3103, articleIdOf(opened));
        assertEquals("职业生涯规划", opened.getStringExtra("actionBarTitle"));
        assertEquals("创新创业实务指导", text(sections.getChildAt(3), R.id.tvContentTitle));

        PullToRefreshScroll scroll = find(main, R.id.pullToRefreshScroll);
        pull(scroll.getSwipeRefreshLayout());
        // The sections are removed at once when the refresh starts, before any answer arrives.
        assertEquals(0, sections.getChildCount());
        waitFor(() -> !scroll.getSwipeRefreshLayout().isRefreshing() && sections.getChildCount() > 0);
        // The extra 300 ms lets any further queued load run; a second reload would leave a count
        // other than 4.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals(4, sections.getChildCount());
        assertTrue(sections.getChildAt(0) instanceof AutoSlippingViewPager);
    }

    @Test
    public void homeBannerWithoutLoopingStopsOnItsLastPage() throws Exception {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final LinearLayout sections = find(main, R.id.llContainer);
        waitFor(() -> sections.getChildCount() == 4);
        AutoSlippingViewPager banner = (AutoSlippingViewPager) sections.getChildAt(0);
        ViewPager pager = find(banner, R.id.my_view_pager);
        // After 2000 ms of auto slipping the pager has moved to position 2.
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        assertEquals(2, pager.getCurrentItem());
        banner.setAutoLooper(false);
        List<Integer> pages = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            ShadowLooper.idleMainLooper(4500, TimeUnit.MILLISECONDS);
            pages.add(pager.getCurrentItem());
        }
        // With looping off, three 4500 ms waits read positions 3, then 1, then 1 again.
        assertEquals(Arrays.asList(3, 1, 1), pages);
    }

    @Test
    public void homeBannerStopsOnceRefreshRemovesItAndOutlivesLosingItsPages() throws Exception {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final LinearLayout sections = find(main, R.id.llContainer);
        waitFor(() -> sections.getChildCount() == 4);
        ViewPager old = find(sections.getChildAt(0), R.id.my_view_pager);
        PullToRefreshScroll scroll = find(main, R.id.pullToRefreshScroll);
        pull(scroll.getSwipeRefreshLayout());
        // The refresh replaces the banner, so old now belongs to a view that is no longer in the
        // layout.
        waitFor(() -> !scroll.getSwipeRefreshLayout().isRefreshing() && sections.getChildCount() == 4);
        ShadowLooper.idleMainLooper(7000, TimeUnit.MILLISECONDS);
        // 7000 ms later the removed pager still sits at position 1, so nothing keeps moving it
        // once it is gone.
        assertEquals(1, old.getCurrentItem());

        AutoSlippingViewPager banner = (AutoSlippingViewPager) sections.getChildAt(0);
        // With its pages gone the banner must survive another 7000 ms of its timer and show no
        // dots.
        banner.removeViews();
        ShadowLooper.idleMainLooper(7000, TimeUnit.MILLISECONDS);
        assertEquals(0, ((ViewGroup) find(banner, R.id.view_pager_indicator)).getChildCount());
    }

    private static List<String> titles(ViewGroup list) {
        // For a ListView getChildCount counts only rows laid out on screen, not every adapter
        // item.
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View title = list.getChildAt(i).findViewById(R.id.tvTitle);
            if (title != null) out.add(((TextView) title).getText().toString());
        }
        return out;
    }

    // ---- category and knowledge points

    @Test
    public void menuOpensCategoryThenKnowledgePointsThenArticle() throws Exception {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The menu icon starts CategoryActivity.
        main.findViewById(R.id.ivMenu).performClick();
        Activity category = openNext(main);
        assertTrue(category instanceof CategoryActivity);
        final LinearLayout books = find(category, R.id.llContainer);
        waitFor(() -> books.getChildCount() == 2);
        // texts lists a book's title first, then its concept titles, in layout order.
        assertEquals(Arrays.asList("职业生涯规划", "自我认知", "生涯规划", "求职准备"), texts(books.getChildAt(0)));
        assertEquals(Arrays.asList("创新创业实务指导", "创业机会", "商业模式", "团队与融资"), texts(books.getChildAt(1)));

        ViewGroup concepts = find(books.getChildAt(0), R.id.expandableGridView);
        // The second concept of the first book; the screen it opens takes that concept's name as
        // its title.
        concepts.getChildAt(1).findViewById(R.id.tvTitle).performClick();
        Activity points = openNext(category);
        assertTrue(points instanceof KnowledgePointActivity);
        assertEquals("生涯规划", text(points, R.id.tvTitle));
        final LinearLayout list = find(points, R.id.llContainer);
        waitFor(() -> list.getChildCount() == 2);
        assertEquals("大学阶段的任务", text(list.getChildAt(0), R.id.tvContentTitle));
        assertEquals("职业决策", text(list.getChildAt(1), R.id.tvContentTitle));
        ListView rows = find(list.getChildAt(1), R.id.expandableListView);
        assertEquals(Arrays.asList("职业决策的方法", "实习的价值"), titles(rows));
        // The second row of the second knowledge point opens article 3105.
        rows.getChildAt(1).findViewById(R.id.llItem).performClick();
        assertEquals(3105, articleIdOf(next(points, ArticleDetailActivity.class)));
    }

    // ---- news page

    @Test
    public void newsMoreOpensNewsPageWhoseSectionMoreOpensArticleList() throws Exception {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final LinearLayout sections = find(main, R.id.llContainer);
        waitFor(() -> sections.getChildCount() == 4);
        // The news section's more link opens the news page.
        sections.getChildAt(1).findViewById(R.id.tvContentMore).performClick();
        Activity newsPage = openNext(main);
        assertTrue(newsPage instanceof NewsPageActivity);
        final LinearLayout blocks = find(newsPage, R.id.llContainer);
        waitFor(() -> blocks.getChildCount() == 3);

        AutoSlippingViewPager banner = (AutoSlippingViewPager) blocks.getChildAt(0);
        assertEquals("商业模式画布", text(banner, R.id.tvTitle));
        // Two dots: this banner holds two articles, its first one 3202.
        assertEquals(2, ((ViewGroup) find(banner, R.id.view_pager_indicator)).getChildCount());
        tap(find(banner, R.id.my_view_pager));
        assertEquals(3202, articleIdOf(next(newsPage, ArticleDetailActivity.class)));

        assertEquals("最新资讯", text(blocks.getChildAt(1), R.id.tvContentTitle));
        // getAdapter().getCount() counts every item, including those not laid out.
        assertEquals(4, ((ListView) find(blocks.getChildAt(1), R.id.expandableListView)).getAdapter().getCount());
        View recommended = blocks.getChildAt(2);
        assertEquals("推荐阅读", text(recommended, R.id.tvContentTitle));
        ListView rows = find(recommended, R.id.expandableListView);
        assertEquals(Arrays.asList("精益创业与最小可行产品", "职业决策的方法", "面试中的常见问题"), titles(rows));
        rows.getChildAt(2).findViewById(R.id.llItem).performClick();
        assertEquals(3104, articleIdOf(next(newsPage, ArticleDetailActivity.class)));

        // The recommended block's more link opens the full list under the block's title.
        recommended.findViewById(R.id.tvContentMore).performClick();
        Activity list = openNext(newsPage);
        assertTrue(list instanceof ArticleListActivity);
        assertEquals("推荐阅读", text(list, R.id.tvTitle));
        final ListView articles = ((PullToRefresh) find(list, R.id.pullToRefresh)).getListView();
        waitFor(() -> articles.getCount() == 4); // 3 articles and the footer
        assertEquals("没有更多数据了", text(list, R.id.tvFooterText));
    }

    // ---- article list

    @Test
    public void articleListPagesToTheTotalAndRefreshesFromTheStart() throws Exception {
        // The list to load is chosen by the content extra; title only labels the screen.
        Intent intent = new Intent().putExtra("content", 112).putExtra("title", "最新资讯");
        Activity page = open(ArticleListActivity.class, intent);
        assertEquals("最新资讯", text(page, R.id.tvTitle));
        PullToRefresh pullToRefresh = find(page, R.id.pullToRefresh);
        final ListView list = pullToRefresh.getListView();
        // 11 items: a first page of ten articles plus the footer row.
        waitFor(() -> list.getCount() == 11);
        assertEquals("路演与融资", titleAt(list, 0));
        assertEquals("加载成功", text(page, R.id.tvFooterText));

        // Reaching the end loads the next page; the server has twelve, so the count becomes 13 and
        // the footer says there is no more.
        scrollToEnd(list);
        waitFor(() -> list.getCount() == 13);
        assertEquals("认识自我：职业兴趣探索", titleAt(list, 11));
        assertEquals("没有更多数据了", text(page, R.id.tvFooterText));
        // At the end with nothing left, scrolling again must not request or add anything.
        scrollToEnd(list);
        ShadowLooper.idleMainLooper();
        assertEquals(13, list.getCount());

        // The refresh layout only takes the pull once its list cannot scroll up further, so the
        // list goes back to the top first.
        scrollToTop(list);
        pull(pullToRefresh.getSwipeRefreshLayout());
        // The refresh restarts at the first page: back to ten articles and the footer, not
        // thirteen items.
        waitFor(() -> list.getCount() == 11 && "加载成功".equals(text(page, R.id.tvFooterText)));
        assertEquals("路演与融资", titleAt(list, 0));
    }

    private static String titleAt(ListView list, int position) {
        // Items are read through a public field named title by reflection; a missing field becomes
        // an AssertionError naming the item.
        Object item = list.getAdapter().getItem(position);
        try {
            return (String) item.getClass().getField("title").get(item);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    // ---- article detail

    @Test
    public void articleDetailShowsBlocksCommentsLikesAndCollection() throws Exception {
        // Twelve comments ensure more than one page of 10; the server keeps data between tests, so
        // the total is read back rather than assumed.
        for (int i = 1; i <= 12; i++) addComment(3105, userId, "评论" + i);
        int comments = commentsOnServer(3105);

        ArticleDetailActivity article = detail(3101);
        // The title filling in is the sign the article's answer has arrived.
        waitFor(() -> text(article, R.id.tvArticleTitle).length() > 0);
        assertEquals("职业生涯规划", text(article, R.id.tvTitle));
        assertEquals("认识自我：职业兴趣探索", text(article, R.id.tvArticleTitle));
        assertEquals("生涯规划教研室", text(article, R.id.tvFrom));
        assertEquals("2017-03-01 09:01:00", text(article, R.id.tvTime));
        ViewGroup blocks = find(article, R.id.articleContent);
        // Six content blocks, each with text and optionally a picture, video or long picture area.
        assertEquals(6, blocks.getChildCount());
        // Per block, 0 means a text-only block whose picture-or-video area is gone; otherwise the
        // id that must be visible inside that area.
        int[] marker = {0, R.id.ivImage, 0, R.id.ivVideoCover, R.id.tvLongPictureIndicator, 0};
        for (int i = 0; i < 6; i++) {
            View block = blocks.getChildAt(i);
            assertEquals(marker[i] == 0 ? View.GONE : View.VISIBLE, block.findViewById(R.id.llPictureOrVideo).getVisibility());
            if (marker[i] != 0) assertEquals(View.VISIBLE, block.findViewById(marker[i]).getVisibility());
        }
        // The image block hides its text and video cover, and the video block hides the long
        // picture indicator.
        assertEquals(View.GONE, blocks.getChildAt(1).findViewById(R.id.tvContent).getVisibility());
        assertEquals(View.GONE, blocks.getChildAt(1).findViewById(R.id.ivVideoCover).getVisibility());
        assertEquals(View.GONE, blocks.getChildAt(3).findViewById(R.id.tvLongPictureIndicator).getVisibility());
        assertEquals("视频：认识自我：职业兴趣探索", text(blocks.getChildAt(3), R.id.tvPictureExplain));
        assertTrue(text(blocks.getChildAt(0), R.id.tvContent).startsWith("霍兰德职业兴趣理论"));
        final ImageView image = find(blocks.getChildAt(1), R.id.ivImage); // Picasso: img.png is 64x48
        waitFor(() -> ((BitmapDrawable) image.getDrawable()).getBitmap().getHeight() == 48);
        assertTrue(text(blocks.getChildAt(5), R.id.tvContent).startsWith("思考"));

        // likes: count and icon change, and stay when the article is opened again
        int likes = Integer.parseInt(text(article, R.id.tvAgreeCount));
        ImageView good = find(article, R.id.ivGood);
        assertEquals(R.drawable.ic_good_nor, resId(good));
        good.performClick();
        // The icon changes only after the server answers, so the test waits for it.
        waitFor(() -> resId(good) == R.drawable.ic_good_sel);
        // likes + 1 + "" adds first, then joins: 5 likes become "6".
        assertEquals(likes + 1 + "", text(article, R.id.tvAgreeCount));
        // A new screen reads the state from the server, so a like kept only on the first screen
        // would show here as unliked.
        ArticleDetailActivity again = detail(3101);
        waitFor(() -> text(again, R.id.tvArticleTitle).length() > 0);
        assertEquals(R.drawable.ic_good_sel, resId((ImageView) find(again, R.id.ivGood)));
        assertEquals(likes + 1 + "", text(again, R.id.tvAgreeCount));
        // Clicking the liked icon on the second screen takes the like back and lowers the count to
        // the starting number.
        again.findViewById(R.id.ivGood).performClick();
        waitFor(() -> resId((ImageView) find(again, R.id.ivGood)) == R.drawable.ic_good_nor);
        assertEquals(likes + "", text(again, R.id.tvAgreeCount));

        // collection follows the server and posts event 8
        ImageView collect = find(article, R.id.ivCollect);
        // The collect icon starts unselected, as the fresh account has collected nothing.
        assertEquals(R.drawable.ic_collect_nor, resId(collect));
        collect.performClick();
        waitFor(() -> resId(collect) == R.drawable.ic_collect_sel);
        assertEquals("收藏成功", lastToast());
        // Collecting posts event 8 once; uncollecting posts 8 again.
        assertEquals(Arrays.asList(8), events.ids);
        // isCollected asks the server, so the icon must reflect a stored state.
        assertEquals(1, isCollected(3101));
        ArticleDetailActivity third = detail(3101);
        waitFor(() -> resId((ImageView) find(third, R.id.ivCollect)) == R.drawable.ic_collect_sel);
        third.findViewById(R.id.ivCollect).performClick();
        waitFor(() -> resId((ImageView) find(third, R.id.ivCollect)) == R.drawable.ic_collect_nor);
        assertEquals("取消收藏成功", lastToast());
        assertEquals(Arrays.asList(8, 8), events.ids);
        assertEquals(0, isCollected(3101));

        // Share and download only show a toast.
        article.findViewById(R.id.ivShare).performClick();
        assertEquals("暂未开通分享功能，敬请期待", lastToast());
        article.findViewById(R.id.ivDownload).performClick();
        assertEquals("暂未开通离线下载功能，敬请期待", lastToast());

        // comments come in pages of 10 as the list scrolls to its end
        ArticleDetailActivity commented = detail(3105);
        // The detail screen for 3105 loads its comments in pages as its list scrolls.
        waitFor(() -> text(commented, R.id.tvArticleTitle).length() > 0);
        // The count label shows the server's total, not the number loaded.
        assertEquals(comments + "", text(commented, R.id.tvCommentCount));
        ListView list = find(commented, R.id.lvList);
        // 12 = the first page of ten comments plus two rows that are not comments.
        waitFor(() -> list.getCount() == 12);
        assertFalse(texts(list).contains("没有更多评论了"));
        scrollToEnd(list);
        // After one more page: with 12 comments on the server, min gives 12 + 2 = 14; with 25 it
        // would stop at 20 + 2 = 22.
        waitFor(() -> list.getCount() == Math.min(comments, 20) + 2);
        scrollToEnd(list);
        // Only once everything is loaded does the end text appear.
        assertTrue(texts(list).contains("没有更多评论了"));
    }

    // ---- comments

    @Test
    public void commentIsSentShownCountedAndOwnOneDeleted() throws Exception {
        // A second user, logged in directly on the server, writes the comment whose delete icon
        // must stay hidden.
        long other = call("/xiaogu/user/login?emailOrPhoneNo=" + newUser(1, "别人") + "&password=123456", null)
                .get("userId").getAsLong();
        addComment(3104, other, "别人的评论");
        final int before = commentsOnServer(3104);
        ArticleDetailActivity article = detail(3104);
        final ListView list = find(article, R.id.lvList);
        waitFor(() -> text(article, R.id.tvArticleTitle).length() > 0);
        scrollToEnd(list);
        // All comments plus the two extra rows once the list has been scrolled to its end.
        waitFor(() -> list.getCount() == before + 2);
        assertEquals(before + "", text(article, R.id.tvCommentCount));

        article.findViewById(R.id.ivComment).performClick();
        Activity add = openNext(article);
        assertTrue(add instanceof AddOneCommentActivity);
        // Sending with empty text only toasts and keeps the screen open.
        add.findViewById(R.id.tvSend).performClick();
        assertEquals("请输入评论~", lastToast());
        assertFalse(add.isFinishing());
        ((TextView) find(add, R.id.etComment)).setText("写得很好");
        add.findViewById(R.id.tvSend).performClick();
        // A sent comment closes the screen and posts event 4, the only event expected.
        waitFor(add::isFinishing);
        assertEquals(Arrays.asList(4), events.ids);
        assertEquals(before + 1, commentsOnServer(3104));
        assertEquals(before + 1 + "", text(article, R.id.tvCommentCount));
        // The new comment is added to the open detail list without a reload, and the count label
        // rises with it; with before 3 the list holds 6 items and the new comment sits at index 4,
        // the last comment.
        assertEquals(before + 3, list.getCount());
        assertEquals("写得很好", ((GetCommentListApi.Results.Result) list.getItemAtPosition(before + 1)).commentContent);

        scrollToEnd(list);
        // row only sees laid-out rows, hence the scroll to the end first.
        View own = row(list, "写得很好"), others = row(list, "别人的评论");
        assertEquals(View.VISIBLE, own.findViewById(R.id.ivDelete).getVisibility());
        // INVISIBLE rather than GONE: other users' rows keep the icon's space but cannot use it.
        assertEquals(View.INVISIBLE, others.findViewById(R.id.ivDelete).getVisibility());
        own.findViewById(R.id.ivDelete).performClick();
        // Deleting asks for confirmation; the right button confirms.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnRight).performClick();
        // The list drops the row, and both the server total and the label go back to before.
        waitFor(() -> list.getCount() == before + 2);
        assertEquals("删除成功", lastToast());
        assertEquals(before, commentsOnServer(3104));
        assertEquals(before + "", text(article, R.id.tvCommentCount));
    }

    private static View row(ListView list, String content) {
        // Only the attached children are searched; a row scrolled out of view is reported as
        // missing.
        for (int i = 0; i < list.getChildCount(); i++) {
            View content0 = list.getChildAt(i).findViewById(R.id.tvContent);
            if (content0 instanceof TextView && content.equals(((TextView) content0).getText().toString())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + content);
    }

    // ---- video and long picture

    @Test
    public void videoBlockOpensPlayerAndLongPictureIsLoaded() throws Exception {
        ArticleDetailActivity article = detail(3101);
        final ViewGroup blocks = find(article, R.id.articleContent);
        // Six blocks mean the article has been laid out; block 3 is the video, block 1 the image,
        // block 4 the long picture.
        waitFor(() -> blocks.getChildCount() == 6);

        blocks.getChildAt(3).findViewById(R.id.llPictureOrVideo).performClick();
        Activity player = openNext(article);
        assertTrue(player instanceof VideoPlayerActivity);
        // The player receives the video's address on the server the app is pointed at.
        assertEquals(server + "/files/video.mp4", shadowOf((VideoView) find(player, R.id.vpVideoPlayer)).getVideoURIString());

        blocks.getChildAt(1).findViewById(R.id.llPictureOrVideo).performClick();
        // Clicking a plain image block starts no screen; the queue of started intents is empty, so
        // the result is null.
        assertNull(shadowOf(article).getNextStartedActivity());
        blocks.getChildAt(4).findViewById(R.id.llPictureOrVideo).performClick();
        Activity picture = openNext(article);
        assertTrue(picture instanceof DisplayLongPictureActivity);
        assertEquals(server + "/files/long.png", picture.getIntent().getStringExtra("imageUrl"));
        // A dialog shows while the long picture loads, and closes once the bitmap arrives.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        final ImageView view = find(picture, R.id.ivPicture);
        // the layout's placeholder is 64x40 (xhdpi); stubs/server/files/long.png is 64x400
        waitFor(() -> ((BitmapDrawable) view.getDrawable()).getBitmap().getHeight() == 400);
        assertEquals(64, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    // ---- rules and error paths

    @Test
    public void serverRefusalsShowTheirToasts() throws Exception {
        // 3999 is not on the server; the article and its comment list fail separately, each with
        // its own toast, in no fixed order.
        detail(3999);
        waitFor(() -> toasts().contains("该文章不存在") && toasts().contains("该文章不存在，没有对应的评论"));

        // User 9 is not registered, so the server refuses and the screen stays open with the
        // server's message.
        Intent stranger = new Intent().putExtra("articleId", 3103L).putExtra("userId", 9L).putExtra("commentType", 1).putExtra("reponseUserId", 0L);
        Activity add = open(AddOneCommentActivity.class, stranger);
        ((TextView) find(add, R.id.etComment)).setText("路过");
        add.findViewById(R.id.tvSend).performClick();
        waitFor(() -> "用户不存在".equals(lastToast()));
        assertFalse(add.isFinishing());

        // A comment of this test's user, so a delete icon will show on it.
        addComment(3103, userId, "马上就没了");
        ArticleDetailActivity article = detail(3103);
        final ListView list = find(article, R.id.lvList);
        waitFor(() -> text(article, R.id.tvArticleTitle).length() > 0);
        scrollToEnd(list);
        // The condition asks the server on every poll, so the wait ends once the list holds all
        // comments plus the two extra rows.
        waitFor(() -> list.getCount() == commentsOnServer(3103) + 2);
        String count = text(article, R.id.tvCommentCount);
        JsonObject all = call("/xiaogu/article/getCommentList?articleId=3103&page=0&pageSize=100", null);
        // Every comment of 3103 is removed on the server behind the screen's back, leaving its
        // rows stale.
        for (com.google.gson.JsonElement c : all.getAsJsonArray("comments")) {
            call("/xiaogu/article/deleteOneComment?commentId=" + c.getAsJsonObject().get("commentId").getAsLong(), null);
        }
        scrollToEnd(list);
        // Deleting a comment that is already gone gives the server's refusal as a toast and leaves
        // the count label as it was.
        row(list, "马上就没了").findViewById(R.id.ivDelete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnRight).performClick();
        waitFor(() -> "该评论不存在".equals(lastToast()));
        assertEquals(count, text(article, R.id.tvCommentCount));
    }

    @Test
    public void emptyCommentListEndsAtOnceAndUnreachableServerRecoversOnPull() throws Exception {
        // Precondition: no test adds comments to 3202, so its list is empty.
        assertEquals(0, commentsOnServer(3202));
        ArticleDetailActivity article = detail(3202);
        final ListView comments = find(article, R.id.lvList);
        waitFor(() -> "创新创业实务指导".equals(text(article, R.id.tvTitle)));
        scrollToEnd(comments);
        // With no comments the end text shows at once, and only the two extra rows remain.
        assertTrue(texts(comments).contains("没有更多评论了"));
        assertEquals(2, comments.getCount());

        String address = server;
        // Nothing listens on port 1 of loopback, so every request fails and the home screen shows
        // the failure toast.
        System.setProperty("teacher.server", "http://127.0.0.1:1");
        Activity main;
        try {
            main = Robolectric.buildActivity(MainActivity.class).setup().get();
            waitFor(() -> "获取数据失败，请重试".equals(lastToast()));
        } finally {
            // Restored even when the wait fails, so later tests reach the shared server again.
            System.setProperty("teacher.server", address);
        }
        final LinearLayout sections = find(main, R.id.llContainer);
        // After the failure the home screen shows no sections.
        assertEquals(0, sections.getChildCount());
        // This pull goes to the restored address, and the four sections load.
        pull(((PullToRefreshScroll) find(main, R.id.pullToRefreshScroll)).getSwipeRefreshLayout());
        waitFor(() -> sections.getChildCount() == 4);
    }

    // ---- answers the stand-in does not give, screens left before their answer, lost image targets

    /** Builds the screen and closes it before its request's answer comes, then lets the answer arrive. */
    private static void leaveBeforeAnswer(Class<? extends Activity> type, Intent intent) throws Exception {
        // The answer is the JSON null, sent after 1500 ms.
        HttpServer slow = answering("null", 1500);
        try {
            // The whole lifecycle, destroy included, runs before the delayed answer can come.
            Robolectric.buildActivity(type, intent).setup().pause().stop().destroy();
            // 120 rounds of 25 ms, about 3 s, outlast the 1500 ms delay; idling delivers the late
            // answer to the destroyed screen, and the test passes if nothing throws.
            for (int i = 0; i < 120; i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(25);
            }
        } finally {
            restore(slow);
        }
    }

    @Test
    public void articleListTakesAnEmptyAnswerAndAnAnswerAfterLeaving() throws Exception {
        Intent intent = new Intent().putExtra("content", 112).putExtra("title", "最新资讯");
        // A body of null right away: the list screen must close its progress dialog without data.
        HttpServer empty = answering("null", 0);
        try {
            open(ArticleListActivity.class, intent);
            waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        } finally {
            restore(empty);
        }
        leaveBeforeAnswer(ArticleListActivity.class, intent);
    }

    @Test
    public void homeTakesAnEmptyAnswerABannerWithoutArticlesAndAnAnswerAfterLeaving() throws Exception {
        HttpServer other = answering("null", 0);
        try {
            Activity main = open(MainActivity.class, null);
            waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
            SwipeRefreshLayout swipe = ((PullToRefreshScroll) find(main, R.id.pullToRefreshScroll)).getSwipeRefreshLayout();
            // The pull gets the same null answer and must end its refresh and dialog.
            pull(swipe);
            waitFor(() -> !swipe.isRefreshing() && !ShadowDialog.getLatestDialog().isShowing());
            restore(other);
            // The reassignment lets the finally block stop whichever server is current; restore
            // also points the app back at the shared one.
            other = answering("[{\"displayType\":1}]", 0);
            pull(swipe);
            // A display type 1 block without articles still yields one section.
            waitFor(() -> ((ViewGroup) find(main, R.id.llContainer)).getChildCount() == 1);
        } finally {
            restore(other);
        }
        leaveBeforeAnswer(MainActivity.class, null);
    }

    @Test
    public void newsBannerWithoutArticlesShowsItsPlaceholderAndOpensNothing() throws Exception {
        // Two banners of type 11, one without an articles key and one with an empty list.
        HttpServer other = answering("[{\"displayType\":11},{\"displayType\":11,\"articles\":[]}]", 0);
        Activity page;
        try {
            page = open(NewsPageActivity.class, null);
            waitFor(() -> ((ViewGroup) find(page, R.id.llContainer)).getChildCount() == 2);
        } finally {
            restore(other);
        }
        ViewGroup blocks = find(page, R.id.llContainer);
        for (int i = 0; i < 2; i++) {
            // Each banner shows a single placeholder dot, and a tap starts nothing.
            assertEquals(1, ((ViewGroup) find(blocks.getChildAt(i), R.id.view_pager_indicator)).getChildCount());
            tap(find(blocks.getChildAt(i), R.id.my_view_pager));
            assertNull(shadowOf(page).getNextStartedActivity());
        }
    }

    @Test
    public void longPictureThatCannotLoadClosesItsDialog() throws Exception {
        // none.png is not on the server, so the load fails: the dialog closes and the failure
        // toast shows.
        open(DisplayLongPictureActivity.class, new Intent().putExtra("imageUrl", server + "/files/none.png"));
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("获取数据失败，请重试", lastToast());
    }

    @Test
    public void longPictureBlockShowsThoughTheCollectorRuns() throws Exception {
        // Dropping the cached bitmap forces a real load, so the collection below runs while it is
        // in flight.
        Picasso.with(RuntimeEnvironment.getApplication()).invalidate(server + "/files/long.png");
        ArticleDetailActivity article = detail(3102);
        ViewGroup blocks = find(article, R.id.articleContent);
        waitFor(() -> blocks.getChildCount() == 6);
        ImageView picture = find(blocks.getChildAt(4), R.id.ivImage);
        waitWithClock(() -> {
            // A collection on every poll: the bitmap must still reach the view, so the load must
            // stay reachable until it is delivered.
            System.gc();
            return ((BitmapDrawable) picture.getDrawable()).getBitmap().getHeight() == 400;
        });
    }

    private int isCollected(long articleId) throws Exception {
        // The signed-in user's flag as stored on the server: 1 collected, 0 not.
        return call("/xiaogu/article/getUserArticleState?articleId=" + articleId + "&userId=" + userId, null)
                .get("isCollected").getAsInt();
    }

    private static void addComment(long articleId, long userId, String content) throws Exception {
        // A top-level comment (commentType 1, responseUserId 0) written straight to the server,
        // bypassing the screens.
        JsonObject body = new JsonObject();
        body.addProperty("articleId", articleId);
        body.addProperty("userId", userId);
        body.addProperty("commentType", 1);
        body.addProperty("content", content);
        body.addProperty("responseUserId", 0);
        call("/xiaogu/article/addOneComment", body);
    }
}
