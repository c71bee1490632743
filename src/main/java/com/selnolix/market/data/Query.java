package com.selnolix.market.data;

import android.content.Context;

import com.selnolix.market.v5.data.category.CategoryThread;
import com.selnolix.market.v5.data.category.ICategoryCallback;
import com.selnolix.market.v5.data.commodity.CommodityImplement;
import com.selnolix.market.v5.data.commodity.CommodityPackageNameThread;
import com.selnolix.market.v5.data.commodity.CommoditySingleThread;
import com.selnolix.market.v5.data.commodity.CommoditySummaryThread;
import com.selnolix.market.v5.data.commodity.ICommoditySingleCallback;
import com.selnolix.market.v5.data.commodity.ICommoditySummaryCallback;
import com.selnolix.market.v5.data.commodity.SingleCommodityImplement;
import com.selnolix.market.v5.data.commodity.template.IDataCallback;
import com.selnolix.market.v5.data.commodity.template.TemplateImplement;
import com.selnolix.market.v5.data.commodity.template.TemplateType;
import com.selnolix.market.v5.data.entry.EntryThread;
import com.selnolix.market.v5.data.entry.IEntryCallback;
import com.selnolix.market.v5.data.ranking.IRankingCallback;
import com.selnolix.market.v5.data.ranking.RankingImplement;
import com.selnolix.market.v5.data.ranking.RankingThread;
import com.selnolix.market.v5.data.search.ISearchCallback;
import com.selnolix.market.v5.data.search.ISearchKeyCallback;
import com.selnolix.market.v5.data.search.SearchImplement;
import com.selnolix.market.v5.data.search.SearchKeyThread;
import com.selnolix.market.v5.data.search.SearchThread;
import com.selnolix.market.v5.data.special.ISpecialCallback;
import com.selnolix.market.v5.data.special.SpecialThread;
import com.selnolix.market.v5.data.upgrade.UpgradeImplement;
import com.selnolix.market.v5.data.upload.DownloadThread;
import com.selnolix.market.v5.data.upload.IDownloadCallback;
import com.selnolix.market.v5.data.upload.IScoreCallback;
import com.selnolix.market.v5.data.upload.ScoreThread;

/**
 * Market5.0 异步查询接口
 */
public class Query
{
    /**
     * 异步查询接口
     * 
     * 0、首页推荐功能管理
     * 
     * @param context
     * @param portal_id
     *            -> 入口识别码
     * @param callback
     *            -> 查询返回的接口
     * 
     * @see IEntryCallback
     */
    public static void entry(Context context, String portal_id, IEntryCallback callback)
    {
        // Every call starts a new thread and returns at once; results only arrive through the
        // callback.
        new EntryThread(context, portal_id, callback).start();
    }
    
    /**
     * 异步查询接口
     * 
     * 1、应用分类、视频分类、新闻分类、游戏分类管理
     * 
     * @param context
     * @param in_cat_id
     *            -> 要查询商品详情的分类识别码
     * @param in_start_index
     *            -> 所要查询商品分类的起始位置
     * @param in_max_items
     *            -> 一次性查询到商品分类的个数
     * @param callback
     *            -> 查询返回的接口
     * 
     * @see ICategoryCallback
     */
    public static void category(Context context, String in_cat_id, int in_start_index, int in_max_items, ICategoryCallback callback)
    {
        // Start index and count are passed through unchanged; this method does not check them.
        new CategoryThread(context, in_cat_id, in_start_index, in_max_items, callback).start();
    }
    
    /**
     * 异步查询接口
     * 
     * 2、数据排行(下载量、收藏量、评论数、评分分类)管理
     * 
     * @param context
     * @param in_type_id
     *            -> 要查询商品详情的排行识别码
     * @param start_index
     *            -> 所要查询商品排行的起始位置
     * @param max_items
     *            -> 一次性查询到商品排行的个数
     * @param callback
     *            -> 查询返回的接口
     * 
     * @see IRankingCallback
     */
    public static void ranking(Context context, String in_type_id, int start_index, int max_items, IRankingCallback callback)
    {
        new RankingThread(context, in_type_id, start_index, max_items, callback).start();
    }
    
    /**
     * 异步查询接口
     * 
     * 3、应用商品、视频商品、新闻商品、游戏商品管理
     * 
     * @param context
     * @param in_cat_id
     *            -> 与category的in_cat_id一致
     * @param in_start_index
     *            -> 所要查询商品分类的起始位置
     * @param in_max_items
     *            -> 一次性查询到商品分类的个数
     * @param callback
     *            -> 查询返回的接口
     * 
     * @see ICommoditySummaryCallback
     */
    public static void commodity_summary(Context context, String in_cat_id, int in_start_index, int in_max_items, ICommoditySummaryCallback callback)
    {
        // Summary paging uses the same in_cat_id as category.
        new CommoditySummaryThread(context, in_cat_id, in_start_index, in_max_items, callback).start();
    }
    
    /**
     * 异步查询接口
     * 
     * 4、应用单个商品、视频单个商品、新闻单个商品、游戏单个商品管理
     * 
     * @param context
     * @param in_app_id
     *            -> 要查询商品详情的商品识别码
     * @param callback
     *            -> 查询返回的接口
     * 
     * @see ICommoditySingleCallback
     */
    public static void commodity_detail(Context context, String in_app_id, ICommoditySingleCallback callback)
    {
        // There is no paging; the single result arrives through the callback's data.
        new CommoditySingleThread(context, in_app_id, callback).start();
    }
    
    /**
     * 异步查询接口
     * 
     * 包名查询
     * 
     * @param context
     * @param in_package_name
     *            -> 包名
     * @param callback
     *            -> 查询返回的接口
     * 
     * @see ICommoditySingleCallback
     */
    public static void commodity_detail_packagename(Context context, String in_package_name, ICommoditySingleCallback callback)
    {
        new CommodityPackageNameThread(context, in_package_name, callback).start();
    }
    
    /**
     * 异步查询接口
     * 
     * 5、搜索查询管理
     * 
     * @param context
     * @param in_keyword
     *            -> 查询关键字，字面意思
     * @param in_start_index
     *            -> 所要查询商品的起始下标
     * @param in_max_items
     *            -> 一次性查询到商品的个数
     * @param callback
     *            -> 查询返回的接口
     * 
     * @see ISearchCallback
     */
    public static void search(Context context, String in_keyword, int in_start_index, int in_max_items, ISearchCallback callback)
    {
        new SearchThread(context, in_keyword, in_start_index, in_max_items, callback).start();
    }
    
    /**
     * 异步查询接口
     * 
     * 6、热门搜索关键字管理
     * 
     * @param context
     * @param in_start_index
     *            -> 所要查询关键字的起始下标
     * @param in_max_items
     *            -> 一次性查询到关键字的个数
     * @param callback
     *            -> 查询返回的接口
     * 
     * @see ISearchKeyCallback
     */
    public static void searchkey(Context context, int in_start_index, int in_max_items, ISearchKeyCallback callback)
    {
        new SearchKeyThread(context, in_start_index, in_max_items, callback).start();
    }
    
    /**
     * 异步查询接口
     * 
     * 7、专题管理
     * 
     * @param context
     * @param fun_id
     *            -> 功能ID
     * @param in_start_index
     *            -> 所要查询商品的起始下标
     * @param in_max_items
     *            -> 一次性查询到商品的个数
     * @param callback
     *            -> 查询返回的接口
     * 
     * @see ISpecialCallback
     */
    public static void special(Context context, String fun_id, int in_start_index, int in_max_items, ISpecialCallback callback)
    {
        // in_max_items is the number of items, not an end index; it is passed through unchanged.
        new SpecialThread(context, fun_id, in_start_index, in_max_items, callback).start();
    }
    
    /**
     * 异步查询接口
     * 
     * 8、评分
     * 
     * @param context
     * @param in_app_id
     *            -> 商品识别码
     * @param rating
     *            -> 打分
     * @param callback
     *            -> 查询返回的接口
     * 
     * @see IScoreCallback
     */
    public static void score(Context context, String in_app_id, int rating, IScoreCallback callback)
    {
        new ScoreThread(context, in_app_id, rating, callback).start();
    }
    
    /**
     * 异步查询接口
     * 
     * 9、下载
     * 
     * @param context
     * @param in_app_id
     *            -> 商品识别码
     * @param callback
     *            -> 查询返回的接口
     * 
     * @see IDownloadCallback
     */
    public static void download(Context context, String in_app_id, IDownloadCallback callback)
    {
        new DownloadThread(context, in_app_id, callback).start();
    }
    
    /**
     * 异步查询接口
     * 
     * 此处采用工厂模式，不支持的类型不做查询
     * 
     * @param type
     *            -> 识别码
     * @param context
     * @param id
     *            -> 识别码
     * @param page
     *            -> 第几页
     * @param count
     *            -> 一页数量
     * @param callback
     *            -> 回调 (记得将其转换成其对应的接口)
     * 
     * @see TemplateImplement
     * @see IDataCallback
     */
    public static void commodity(TemplateType type, Context context, String id, int page, int count, final IDataCallback callback)
    {
        // temp stays null for any type not listed below, and the method then returns without ever
        // calling the callback.
        TemplateImplement temp = null;
        // A null type makes the enum switch throw a NullPointerException before any case is
        // reached.
        switch (type)
        {
            case COMMODITY:
                temp = new CommodityImplement(context, id, page, count);
                break;
            
            case SINGLE_COMMODITY:
                // The single-commodity template takes no page or count, so those arguments are
                // ignored for this type.
                temp = new SingleCommodityImplement(context, id);
                break;
            
            case RANKING:
                temp = new RankingImplement(context, id, page, count);
                break;
            
            case SEARCH:
                temp = new SearchImplement(context, id, page, count);
                break;
            // UPGRADE uses the same id/page/count signature as the paged templates.
            case UPGRADE:
               temp = new UpgradeImplement(context, id, page, count);
               break;
            default:
                break;
        }
        // Unsupported types end here silently; a caller waiting on the callback gets no error.
        if (temp == null)
        {
            return;
        }
        // The callback is set before obtain, so it is already in place when obtain runs. The
        // javadoc notes the caller must cast it to the interface that matches the template type.
        temp.setCommodityTemplateCallback(callback);
        // Unlike the other methods in this class, this one does not start a thread here itself;
        // whether obtain blocks the caller depends on the template.
        temp.obtain();
        
    }
    
}
