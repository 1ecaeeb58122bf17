/*
 * Shows one article, identified by the "articleId" intent extra, as the header of a ListView whose
 * rows are its comments, and lets the user like, bookmark, comment on and delete comments on it.
 * onCreate builds the views first, then starts the article-detail and user-state requests, whose
 * Retrofit callbacks fill in the header and the bookmark icon. Comments are paged in from the
 * scroll listener through getCommentList, which the isLoading flag keeps to one request at a time.
 * New comments arrive as bus event 4 and are appended to the shared commentList. Like state is
 * kept locally in a SharedPreferences string set, while bookmark state comes from the server.
 */
package com.lorvitor.teacher.activity.learn;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;
import com.lorvitor.teacher.GrainApplication;
import com.lorvitor.teacher.R;
import com.lorvitor.teacher.api.learn.AddOneCollectionApi;
import com.lorvitor.teacher.api.learn.AddOneCommentApi;
import com.lorvitor.teacher.api.learn.AddOneLoveApi;
import com.lorvitor.teacher.api.learn.DeleteOneCollectionApi;
import com.lorvitor.teacher.api.learn.DeleteOneCommentApi;
import com.lorvitor.teacher.api.learn.DeleteOneLoveApi;
import com.lorvitor.teacher.api.learn.GetArticleDetailApi;
import com.lorvitor.teacher.api.learn.GetCommentListApi;
import com.lorvitor.teacher.api.learn.GetUserArticleStateApi;
import com.lorvitor.teacher.base.BaseActivity;
import com.lorvitor.teacher.base.BaseCompatAdapter;
import com.lorvitor.teacher.component.DialogChoice;
import com.lorvitor.teacher.manager.NetworkManager;
import com.lorvitor.teacher.network.HttpClient;
import com.lorvitor.teacher.utils.GrainBus;
import com.lorvitor.teacher.utils.L;
import com.lorvitor.teacher.utils.SharedPreferencesUtil;
import com.lorvitor.teacher.utils.Toaster;
import com.lorvitor.teacher.utils.UIUtils;
import com.lorvitor.teacher.utils.Umeng;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ArticleDetailActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Built from the runtime class name, so a subclass would log under its own name.
     */
    private String TAG = this.getClass().getName();
    private static final String KEY_IS_LOVE = "KEY_IS_LOVE";
    /**
     * Number of comments asked for per page request.
     */
    private static final int PAGE_SIZE = 10;
    private ImageView ivBack;
    private TextView tvTitle;
    private ImageView ivShare;
    private ImageView ivDownload;
    private ImageView ivComment;
    private ImageView ivCollect;
    private ImageView ivGood;
    private ListView lvList;
    private CommentAdapter adapter;
    private ArrayList<GetCommentListApi.Results.Result> commentList;
    private TextView tvArticleTitle;//文章标题
    private TextView tvFrom;//文章来源
    private TextView tvTime;//文章时间
    private ArticleContent articleContent;//文章内容
    private TextView tvCommentCount;//评论数量
    private TextView tvAgreeCount;//赞同数量
    private long articleId;
    private long userId;//这是当前用户的id
    /**
     * Stays -1 until the first comment page returns and replaces it with the server's total.
     */
    private int total = -1;//用于评论分页，服务器返回total字段
    /**
     * Holds an item offset rather than a page number: it grows by the number of comments each page
     * returns (0, then 10, then 20 for full pages).
     */
    private int currentPage = 0;
    /**
     * Set while a comment page request is in flight, so the repeated onScroll calls trigger only
     * one request.
     */
    private boolean isLoading = false;
    /**
     * Set once every comment the server reports has been loaded, which stops further page
     * requests.
     */
    private boolean isDone = false;
    /**
     * Article detail from the server; it stays null until getArticleDetail succeeds, and both
     * count updaters do nothing while it is null.
     */
    private GetArticleDetailApi.Result result;
    /**
     * Shared by addOneLove and deleteOneLove, so a like and an unlike can never be in flight at
     * the same time.
     */
    private boolean isAddLoveIng = false;
    /**
     * Set from getUserArticleState and flipped by the bookmark callbacks; onClick uses it to
     * choose between adding and removing the bookmark.
     */
    private boolean isArticleCollected = false;
    private View viewFooter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_detail);
        // -1 is the default when the extra is missing, and it is checked just below.
        articleId = getIntent().getLongExtra("articleId", -1);
        // The views must exist before any request starts, because the callbacks write into the
        // header views and the icons.
        iniComponent();
        if (articleId != -1) {//如果没得到articleId，没有必要进行请求，因为也是请求不到的
            getArticleDetail(articleId);
            getUserArticleState();
        }
        // The adapter compares each comment's owner with this id to decide whether to show the
        // delete icon.
        userId = GrainApplication.getInstance().getAccountManager().getUserId();
        // Registered here and unregistered in onDestroy, so bus events stop reaching this activity
        // once it is destroyed.
        GrainBus.getInstance().register(this);
        Umeng.onEvent(this, "READ_ARTICLE");
    }

    private void iniComponent() {
        ivBack = (ImageView) findViewById(R.id.ivBack);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        ivShare = (ImageView) findViewById(R.id.ivShare);
        ivDownload = (ImageView) findViewById(R.id.ivDownload);
        ivComment = (ImageView) findViewById(R.id.ivComment);
        ivCollect = (ImageView) findViewById(R.id.ivCollect);
        ivGood = (ImageView) findViewById(R.id.ivGood);
        ivShare.setOnClickListener(this);
        ivDownload.setOnClickListener(this);
        ivComment.setOnClickListener(this);
        ivCollect.setOnClickListener(this);
        ivGood.setOnClickListener(this);
        tvTitle.setText(getIntent().getStringExtra("actionBarTitle"));
        ivBack.setOnClickListener(this);
        lvList = (ListView) findViewById(R.id.lvList);
        // Header and footer are added as non-selectable rows before setAdapter.
        lvList.addHeaderView(getHeaderView(), null, false);
        lvList.addFooterView(getFooterView(), null, false);
        commentList = new ArrayList<>();
        adapter= new CommentAdapter(this, commentList);
        lvList.setAdapter(adapter);
        // onScroll fires many times during a fling. Each time the last comment row is visible and
        // comments remain, it calls getCommentList, whose isLoading guard turns the extra calls
        // into no-ops.
        lvList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if(lvList.getLastVisiblePosition() == adapter.getCount() - 1 && !isDone){
                    //到底之前，检查是否已经加载完毕，如果没有，请求数据
                    getCommentList(articleId, currentPage);
                }
            }
        });
        // Sets the like icon right away from the locally stored like set, without waiting for the
        // network.
        updateLoveButton(articleId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        GrainBus.getInstance().unregister(this);
    }

    /**
     * Only event 4 is handled. It carries a newly posted comment in the "comment" bundle entry,
     * which is appended to the end of the list and raises the shown comment count by one.
     */
    public void onEventMainThread(GrainBus.BusEvent busEvent){
        switch (busEvent.eventId) {
            case 4:
                Bundle bundle = busEvent.data;
                if (bundle != null && bundle.getSerializable("comment") != null) {
                    // The bundle entry is cast directly to the comment result type.
                    GetCommentListApi.Results.Result returnComment = (GetCommentListApi.Results.Result) bundle.getSerializable("comment");
                    L.e(TAG, "get return comment:" + returnComment.commentContent);
                    L.e(TAG, "get return comment:" + returnComment.userName);
                    L.e(TAG, "get return comment:" + returnComment.userImgUrl);
                    commentList.add(returnComment);
                    adapter.notifyDataSetChanged();
                    // Does nothing if the article detail has not loaded yet.
                    updateCommentCount(true);
                }
                break;
            default:
        }
    }

    private void updateUI() {
        if (result != null) {
            // 文章分类由articleId的前两位决定
            String articleClass = String.valueOf(result.articleId).substring(0, 2);
            int categoryIndex = -1;
            switch (articleClass) {
                case "31":
                    categoryIndex = 0;
                    break;
                case "32":
                    categoryIndex = 1;
                    break;
            }
            String title = "资讯";
            // Index 0 gives the career-planning title, index 1 the innovation and entrepreneurship
            // guidance title, and any other prefix gives the news title.
            switch (categoryIndex) {
                case 0:
                    title = "职业生涯规划";
                    break;
                case 1:
                    title = "创新创业实务指导";
                    break;
                default:
                    title = "资讯";
                    break;
            }
            tvTitle.setText(title);
            tvArticleTitle.setText(result.title);
            tvFrom.setText(result.articleOrigin);
            tvTime.setText(result.publishTime);
            // The counts are ints, and appending "" turns them into text; passing an int straight
            // to setText would be read as a resource id.
            tvCommentCount.setText(result.commentNum + "");
            tvAgreeCount.setText(result.loveNum + "");
            // The article body arrives as a JSON string, which setContent parses.
            setContent(result.content);
        }

    }

    /**
     * Parses the JSON array with the app's shared Gson into Content items and hands them to the
     * custom content view. Null or empty content, and JSON that fails to parse, leave the view
     * unchanged.
     */
    private void setContent(String content) {
        if(content != null && !content.isEmpty()) {
            Collection<GetArticleDetailApi.Content> contents = null;
            try {
                // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
                // Content objects rather than generic maps.
                Type collectionType = new TypeToken<Collection<GetArticleDetailApi.Content>>() {
                }.getType();
                contents = GrainApplication.getInstance().getGson().fromJson(content, collectionType);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if (contents != null) {
                // Copied into an ArrayList because setDataSource takes a List and Gson's result is
                // only known to be a Collection.
                List<GetArticleDetailApi.Content> contentList = new ArrayList<>(contents);
                articleContent.setDataSource(contentList);
            }
        }
    }

    /**
     * Inflates the article header and stores references to its views in fields. This must run
     * before updateUI, which writes into those fields.
     */
    private View getHeaderView(){
        View headerView = getLayoutInflater().inflate(R.layout.list_header_article_detail, null, false);
        tvArticleTitle = (TextView) headerView.findViewById(R.id.tvArticleTitle);
        tvFrom = (TextView) headerView.findViewById(R.id.tvFrom);
        tvTime = (TextView) headerView.findViewById(R.id.tvTime);
        articleContent = (ArticleContent) headerView.findViewById(R.id.articleContent);
        tvCommentCount = (TextView) headerView.findViewById(R.id.tvCommentCount);
        tvAgreeCount = (TextView) headerView.findViewById(R.id.tvAgreeCount);
        return headerView;
    }

    /**
     * Kept in a field so getCommentList can reveal the footer once all comments are loaded.
     */
    private View getFooterView(){
        viewFooter = getLayoutInflater().inflate(R.layout.list_footer_comment, null, false);
        return viewFooter;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ivShare:
                Toaster.show("暂未开通分享功能，敬请期待");
                break;
            case R.id.ivDownload:
                Toaster.show("暂未开通离线下载功能，敬请期待");
                break;
            case R.id.ivComment:
                // Reads the user id again at click time and opens the add-comment screen as a
                // direct comment, with 0 as the last argument. The result comes back through bus
                // event 4.
                long userId = GrainApplication.getInstance().getAccountManager().getUserId();
                UIUtils.startAddOneCommentActivity(this, articleId, userId, AddOneCommentApi.Comment.COMMENT_TYPE_DIRECT,0);
                break;
            case R.id.ivCollect://收藏
                // Chooses add or remove from the server-reported bookmark flag, so the action
                // matches what the icon currently shows.
                if (isArticleCollected) {
                    deleteOneCollection();
                } else {
                    addOneCollection();
                }
                break;
            case R.id.ivGood://点赞
                // The like toggle is based only on the local preference set, not on any server
                // state.
                if (isLove(articleId)) {
                    deleteOneLove();
                } else {
                    addOneLove();
                }
                break;
            case R.id.ivBack:
                finish();
                break;
            default:
        }
    }

    /**
     * Asks for confirmation before deleting the comment at the given adapter position. Only the
     * right-hand button deletes, and the dialog is dismissed whichever button is pressed.
     */
    private void showConfirmDeleteDialog(final int position){
        final DialogChoice dialogChoice = new DialogChoice(this);
        dialogChoice.showDialog("提醒", "确认删除该评论？", "取消", "确认");
        dialogChoice.setOnButtonClicked(new DialogChoice.OnButtonClicked() {
            @Override
            public void clicked(int which) {
                switch (which){
                    case DialogChoice.BUTTON_RIGHT:
                        deleteOneComment(position);
                        break;
                    default:
                }
                dialogChoice.dismissDialog();
            }
        });
    }

    /**
     * Binds comment rows to the activity's commentList, which it shares by reference, so changes
     * to that list show up after notifyDataSetChanged.
     */
    class CommentAdapter extends BaseCompatAdapter<GetCommentListApi.Results.Result>{

        public CommentAdapter(Context context, ArrayList<GetCommentListApi.Results.Result> dataSource) {
            super(context, dataSource);
        }

        @Override
        public boolean isEnabled(int position) {
            // Makes every comment row non-clickable; the only interaction in a row is its delete
            // icon.
            return false;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            // Standard view-holder reuse: a new row is inflated only when there is no recycled
            // view, otherwise the cached holder is read back from the tag.
            ViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.list_item_comment, null);
                viewHolder = new ViewHolder();
                viewHolder.ivAvatar = (CircleImageView) convertView.findViewById(R.id.ivAvatar);
                viewHolder.tvName = (TextView) convertView.findViewById(R.id.tvName);
                viewHolder.tvContent = (TextView) convertView.findViewById(R.id.tvContent);
                viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
                viewHolder.ivDelete = (ImageView) convertView.findViewById(R.id.ivDelete);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            GetCommentListApi.Results.Result comment = (GetCommentListApi.Results.Result) getItem(position);
            String imageUrl = comment.userImgUrl;
            // An avatar is requested only for a non-empty URL; a load failure falls back to the
            // default head image.
            if (imageUrl != null && !imageUrl.isEmpty()) {
                Picasso.with(context).load(imageUrl).error(R.drawable.img_head).into(viewHolder.ivAvatar);
            }
            viewHolder.tvName.setText(comment.userName);
            viewHolder.tvContent.setText(comment.commentContent);
            viewHolder.tvTime.setText(comment.commentTime);
            // Only the current user's own comments show the delete icon. INVISIBLE, rather than
            // GONE, keeps the row layout the same for everyone.
            viewHolder.ivDelete.setVisibility(comment.userId == userId?View.VISIBLE:View.INVISIBLE);
            // The listener is set again on every bind because recycled rows change position.
            viewHolder.ivDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showConfirmDeleteDialog(position);
                }
            });
            return convertView;
        }

        class ViewHolder{
            CircleImageView ivAvatar;
            TextView tvName;
            TextView tvContent;
            TextView tvTime;
            ImageView ivDelete;
        }
    }

    /**
     * Reads the comment id from the list before the request. After a successful server delete it
     * removes the entry at the same position, refreshes the list and lowers the shown count by
     * one.
     */
    private void deleteOneComment(final int position) {
        final long commentId = commentList.get(position).commentId;//要删除的评论的ID
        boolean isConnected = GrainApplication.getInstance().getNetworkManager().isConnected();
        if (isConnected) {
            super.showDialog();
            DeleteOneCommentApi service = HttpClient.getInstance(DeleteOneCommentApi.class);
            service.deleteOneComment(commentId, new Callback<DeleteOneCommentApi.Results>() {
                @Override
                public void success(DeleteOneCommentApi.Results results, Response response) {
                    // Error 0 means deleted and error 1 means the comment no longer exists. The
                    // dialog is dismissed in every branch.
                    if (results.error == 0) {
                        Toaster.show("删除成功");
                        commentList.remove(commentList.get(position));
                        adapter.notifyDataSetChanged();
                        updateCommentCount(false);
                    } else if (results.error == 1) {
                        Toaster.show("该评论不存在");
                    }
                    ArticleDetailActivity.super.dismissDialog();
                }

                @Override
                public void failure(RetrofitError error) {
                    Toaster.show("删除失败，请重试");
                    L.e(TAG, error + "");
                    ArticleDetailActivity.super.dismissDialog();
                }
            });
        } else {
            NetworkManager.showNetWorkFailToast();
        }
    }

    /**
     * Fetches the article detail. On error 0 it stores the result in the field and draws the
     * header, and error 1 reports that the article does not exist.
     */
    private void getArticleDetail(long articleId) {
        boolean isConnected = GrainApplication.getInstance().getNetworkManager().isConnected();
        if (isConnected) {
            super.showDialog();
            GetArticleDetailApi service = HttpClient.getInstance(GetArticleDetailApi.class);
            service.getArticleDetail(articleId, new Callback<GetArticleDetailApi.Result>() {
                @Override
                public void success(GetArticleDetailApi.Result result, Response response) {
                    if (result.error == 0) {
                        // Has to be stored before updateUI, which reads the field rather than the
                        // parameter.
                        ArticleDetailActivity.this.result = result;
                        updateUI();
                    } else if (result.error == 1) {
                        Toaster.show("该文章不存在");
                    }
                    ArticleDetailActivity.super.dismissDialog();
                }

                @Override
                public void failure(RetrofitError error) {
                    Toaster.show("请求失败，请重试");
                    L.e(TAG, error + "");
                    ArticleDetailActivity.super.dismissDialog();
                }
            });
        } else {
            NetworkManager.showNetWorkFailToast();
        }
    }

    /**
     * Loads one page of PAGE_SIZE comments starting at the given offset. The isLoading flag is
     * cleared in every outcome, including the offline branch; if any path left it set, no further
     * pages would ever load.
     */
    private void getCommentList(long articleId, int currentPage) {
        if (isLoading) {
            return;
        }
        isLoading = true;
        boolean isConnected = GrainApplication.getInstance().getNetworkManager().isConnected();
        if (isConnected) {
            super.showDialog();
            GetCommentListApi service = HttpClient.getInstance(GetCommentListApi.class);
            service.getCommentList(articleId, currentPage, PAGE_SIZE, new Callback<GetCommentListApi.Results>() {
                @Override
                public void success(GetCommentListApi.Results results, Response response) {
                    if (results.error == 0) {
                        // Comments are appended, so pages build up in the order they arrive.
                        commentList.addAll(results.comments);
                        adapter.notifyDataSetChanged();
                        total = results.total;
                        // Marks loading as done once the loaded list reaches the server total. For
                        // example, with total 23, pages of 10, 10 and 3 bring the size to 23,
                        // which sets isDone and shows the footer.
                        if (commentList.size() >= total) {
                            isDone = true;
                            viewFooter.setVisibility(View.VISIBLE);
                        }
                        // Moves the offset forward by the number of comments actually returned; a
                        // short last page therefore advances it by fewer than PAGE_SIZE.
                        ArticleDetailActivity.this.currentPage += results.comments.size();
                    } else if (results.error == 1) {
                        Toaster.show("该文章不存在，没有对应的评论");
                    }
                    isLoading = false;
                    ArticleDetailActivity.super.dismissDialog();
                }

                @Override
                public void failure(RetrofitError error) {
                    Toaster.show("请求失败，请重试");
                    L.e(TAG, error + "");
                    isLoading = false;
                    ArticleDetailActivity.super.dismissDialog();
                }
            });
        } else {
            NetworkManager.showNetWorkFailToast();
            isLoading = false;
        }
    }

    /**
     * Changes the cached like count by one and redraws it. It does nothing until the article
     * detail has loaded.
     */
    private void updateAgreeCount(boolean isAdd) {
        if (result != null) {
            if (isAdd) {
                result.loveNum++;
            } else {
                result.loveNum--;
            }
            tvAgreeCount.setText(result.loveNum + "");
        }
    }

    /**
     * Same as updateAgreeCount, but for the comment count, which is used by both posting and
     * deleting comments.
     */
    private void updateCommentCount(boolean isAdd) {
        if (result != null) {
            if (isAdd) {
                result.commentNum++;
            } else {
                result.commentNum--;
            }
            tvCommentCount.setText(result.commentNum + "");
        }
    }

    /**
     * 给这篇文章点赞
     */
    private void addOneLove() {
        // The flag is set before the network check, so the offline branch must clear it again, as
        // it does below.
        if (isAddLoveIng) {//等返回结果之后，才可以进行下一次请求
            return;
        }
        isAddLoveIng = true;
        boolean isConnected = GrainApplication.getInstance().getNetworkManager().isConnected();
        if (isConnected) {
            AddOneLoveApi service = HttpClient.getInstance(AddOneLoveApi.class);
            service.addOneLove(articleId, new Callback<AddOneLoveApi.Results>() {
                @Override
                public void success(AddOneLoveApi.Results results, Response response) {
                    if (results.error == 0) {
                        // The local set has to be updated before updateLoveButton, which reads the
                        // set to pick the icon.
                        setLove(articleId, true);
                        updateLoveButton(articleId);
                        updateAgreeCount(true);//点赞成功更新UI
                    } else if (results.error == 1) {
                        Toaster.show("该文章不存在");
                    }
                    isAddLoveIng = false;
                }

                @Override
                public void failure(RetrofitError error) {
                    Toaster.show("请求失败，请重试");
                    L.e(TAG, error + "");
                    isAddLoveIng = false;
                }
            });
        } else {
            NetworkManager.showNetWorkFailToast();
            isAddLoveIng = false;
        }
    }

    /**
     * Mirror of addOneLove: it removes the like on the server, then from the local set, and then
     * lowers the shown count.
     */
    private void deleteOneLove() {
        if (isAddLoveIng) {//等返回结果之后，才可以进行下一次请求
            return;
        }
        isAddLoveIng = true;
        boolean isConnected = GrainApplication.getInstance().getNetworkManager().isConnected();
        if (isConnected) {
            DeleteOneLoveApi service = HttpClient.getInstance(DeleteOneLoveApi.class);
            service.deleteOneLove(articleId, new Callback<DeleteOneLoveApi.Results>() {
                @Override
                public void success(DeleteOneLoveApi.Results results, Response response) {
                    if (results.error == 0) {
                        setLove(articleId, false);
                        updateLoveButton(articleId);
                        updateAgreeCount(false);
                    } else if (results.error == 1) {
                        Toaster.show("该文章不存在");
                    }
                    isAddLoveIng = false;
                }

                @Override
                public void failure(RetrofitError error) {
                    Toaster.show("请求失败，请重试");
                    L.e(TAG, error + "");
                    isAddLoveIng = false;
                }
            });
        } else {
            NetworkManager.showNetWorkFailToast();
            isAddLoveIng = false;
        }
    }

    /**
     * Adds or removes the article id, as a decimal string, in the stored set and writes the set
     * back. Adding an id already present, or removing one that is absent, leaves the set as it
     * was.
     */
    private void setLove(long articleId, boolean love) {
        String id = articleId + "";
        // The key is a fixed constant and does not include the user id, so likes are recorded per
        // device rather than per account.
        Set<String> set = SharedPreferencesUtil.getStringSet(KEY_IS_LOVE);
        if (!set.contains(id)) {
            if (love) {
                set.add(id);
            }
        } else {
            if (!love) {
                set.remove(id);
            }
        }
        SharedPreferencesUtil.putStringSet(KEY_IS_LOVE, set);
    }

    /**
     * 更新点赞按钮状态
     */
    private void updateLoveButton(long articleId) {
        // Shows the selected icon when the article is in the local like set and the normal icon
        // otherwise.
        if (isLove(articleId)) {
            ivGood.setImageResource(R.drawable.ic_good_sel);
        } else {
            ivGood.setImageResource(R.drawable.ic_good_nor);
        }
    }

    /**
     * 判断文章（无论文章类型）articleId用户是否点赞
     */
    private boolean isLove(long articleId) {
        String id = articleId + "";
        Set<String> set = SharedPreferencesUtil.getStringSet(KEY_IS_LOVE);
        if (set.contains(id)) {
            return true;
        }
        return false;
    }

    /**
     * 添加一条收藏消息
     */
    private void addOneCollection() {
        // There is no in-flight guard here, so repeated taps can send several bookmark requests
        // before the first one answers.
        boolean isConnected = GrainApplication.getInstance().getNetworkManager().isConnected();
        if (isConnected) {
            long userId = GrainApplication.getInstance().getAccountManager().getUserId();
            AddOneCollectionApi service = HttpClient.getInstance(AddOneCollectionApi.class);
            service.addOneCollection(articleId, userId, new Callback<AddOneCollectionApi.Results>() {
                @Override
                public void success(AddOneCollectionApi.Results results, Response response) {
                    if (results.error == 0) {
                        Toaster.show("收藏成功");
                        isArticleCollected = true;
                        updateCollectedButtonState();//更新收藏状态按钮UI
                        // Event 8 is posted after each successful bookmark change so that other
                        // registered bus listeners can react.
                        GrainBus.getInstance().post(new GrainBus.BusEvent(8));
                    } else if (results.error == 1) {
                        Toaster.show("该文章不存在");
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    Toaster.show("请求失败，请重试");
                    L.e(TAG, error + "");
                }
            });
        } else {
            NetworkManager.showNetWorkFailToast();
        }
    }

    private void deleteOneCollection() {
        boolean isConnected = GrainApplication.getInstance().getNetworkManager().isConnected();
        if (isConnected) {
            long userId = GrainApplication.getInstance().getAccountManager().getUserId();
            DeleteOneCollectionApi service = HttpClient.getInstance(DeleteOneCollectionApi.class);
            service.deleteOneCollection(articleId, userId, new Callback<DeleteOneCollectionApi.Results>() {
                @Override
                public void success(DeleteOneCollectionApi.Results results, Response response) {
                    if (results.error == 0) {
                        Toaster.show("取消收藏成功");
                        isArticleCollected = false;
                        updateCollectedButtonState();
                        GrainBus.getInstance().post(new GrainBus.BusEvent(8));
                    } else if (results.error == 1) {
                        Toaster.show("该文章不存在");
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    Toaster.show("请求失败，请重试");
                    L.e(TAG, error + "");
                }
            });
        } else {
            NetworkManager.showNetWorkFailToast();
        }
    }

    /**
     * Redraws the bookmark icon from isArticleCollected alone, so it must be called after every
     * change to that flag.
     */
    private void updateCollectedButtonState() {
        if (isArticleCollected) {
            ivCollect.setImageResource(R.drawable.ic_collect_sel);
        } else {
            ivCollect.setImageResource(R.drawable.ic_collect_nor);
        }
    }

    /**
     * Asks the server whether this user has bookmarked the article. isCollected 0 or 1 sets the
     * flag; any other value leaves it as it was, but the icon is still redrawn.
     */
    private void getUserArticleState() {
        boolean isConnected = GrainApplication.getInstance().getNetworkManager().isConnected();
        if (isConnected) {
            super.showDialog();
            long userId = GrainApplication.getInstance().getAccountManager().getUserId();
            GetUserArticleStateApi service = HttpClient.getInstance(GetUserArticleStateApi.class);
            service.getUserArticleState(articleId, userId, new Callback<GetUserArticleStateApi.Results>() {
                @Override
                public void success(GetUserArticleStateApi.Results results, Response response) {
                    if (results.error == 0) {
                        if (results.isCollected == 0) {
                            isArticleCollected = false;
                        } else if (results.isCollected == 1){
                            isArticleCollected = true;
                        }
                        updateCollectedButtonState();
                    }
                    ArticleDetailActivity.super.dismissDialog();
                }

                @Override
                public void failure(RetrofitError error) {
                    Toaster.show("请求失败，请重试");
                    L.e(TAG, error + "");
                    ArticleDetailActivity.super.dismissDialog();
                }
            });
        } else {
            NetworkManager.showNetWorkFailToast();
        }
    }
}
