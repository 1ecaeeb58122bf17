/*
 * Loads one article's full detail by id through a Retrofit GET. Result holds the article's
 * metadata and counters, with its body in the content string, while Content models one display
 * block of that body. Blocks are ordered by displayOrder, either through Comparable or through the
 * nested comparator, and both give the same ascending order.
 */
package com.lorvitor.teacher.api.learn;

import com.lorvitor.teacher.base.BaseResponse;

import java.util.Comparator;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

public interface GetArticleDetailApi {
    @GET("/xiaogu/article/getArticleDetail")
    void getArticleDetail(@Query("articleId") long articleId, Callback<Result> cb);

    public class Result extends BaseResponse{
        public long articleId;
        public String title;
        public String subtitle;
        public String location;
        public String publishTime;
        public String articleOrigin; /* 作者 / 出版社 */
        public String urlOrigin; /* URL源 */
        public String label;
        public int articleType;
        public String articleImgUrl;
        public String miniImgUrl;
        public String outline;
        public String content; /* 所有的段落json数组？数组中的每个 Content 项请组装成相应的 ViewGroup */
        public int scanNum;
        public int commentNum;
        public int loveNum;
    }

    public class Content implements Comparable<Content>{
        public int displayType; /*1：内容块；2：图片块；3：图片描述块*/
        public int displayOrder; /* 排序号 */
        public String imgUrl; /* 图片地址 */
        public String realUrl; /* 图片跳转地址 */
        public String imgTitle; /* 图片描述 */
        public String content; /* 内容 */

        public int getDisplayOrder(){
            return this.displayOrder;
        }

        @Override
        public int compareTo(Content c) {
            // Boxing and Integer.compareTo avoid the overflow a subtraction of orders could hit;
            // for orders 2 and 5 the result is negative, so the block with order 2 sorts first.
            return Integer.valueOf(getDisplayOrder()).compareTo(c.getDisplayOrder());
        }

        /**
         * Package-private, so only code in this package can use it; it ranks blocks exactly as
         * compareTo does, including returning 0 for equal orders.
         */
        static class DisplayOrderComparator implements Comparator<Content> {
            @Override
            public int compare(Content lhs, Content rhs) {
                int lhsOrder = lhs.getDisplayOrder();
                int rhsOrder = rhs.getDisplayOrder();
                return (lhsOrder == rhsOrder ? 0 : (lhsOrder > rhsOrder ? 1 : -1));
            }
        }
    }
}
