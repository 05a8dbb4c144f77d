/*
 * Static configuration holding debug switches, display and build constants, and the server
 * endpoint URLs. SERVER_URL and APP_TOOL_URL are looked up by key in AddressConfig when this class
 * is initialised, and every endpoint is SERVER_URL plus a fixed service path. All of them are
 * therefore fixed from that moment, and a later change in AddressConfig is not seen. If the lookup
 * returns null, string concatenation yields URLs that begin with the text null. Some constants
 * share a path, such as SOFTWARE_CATEGORYS_URL with CATEGORYS_URL and SOFTWARE_RANK_URL with
 * RANK_APP_URL.
 */
package com.norradex.appmarket.cfg;

import com.jh.common.app.application.AddressConfig;

/**
 * 基础配置类，静态配置
 */
public class BasicConfig {
    
    /**
     * The non-final flags here can be changed at run time. IS_DB_LOG_ON, FONT_COLOR and
     * BUILD_VERSION are final and initialised with literals, so the compiler copies their values
     * into the classes that use them, and changing one means rebuilding those classes too.
     */
    public static boolean HIDE_DEVELOPMENT_VERSION = false;
    
    /**
     * 是否打印log
     */
    public static boolean IS_DEBUG_MODE  = true;
    /**
     * 严格模式
     */
    public static boolean IS_STRICT_MODE = false;
    /**
     * 是否写log到内存卡
     */
    public static boolean IS_STORE_LOG_ON = false;
    /**
     * 是否打印数据库日志
     */
    public static final boolean IS_DB_LOG_ON = false;
    /**
     * 字体颜色
     */
    public static final String FONT_COLOR = "\"#44ff0000\"";
    /**
     * 构造版本信息，yy.mm.dd.hh
     */
    public static final String BUILD_VERSION = "14.04.14.10";
    
    /**
     * 商城主服务器
     */
    public static final String SERVER_URL = AddressConfig.getInstance().getAddress("MarketAddress");
    /**
     * 超级百宝箱服务器
     */
    public static final String APP_TOOL_URL = AddressConfig.getInstance().getAddress("BACAddress");
    
    /**
     * 应用评论
     */
    public static final String APP_REVIEW_URL = SERVER_URL + "news-bak_dev/index.html?";
    
    /**
     * 专题
     */
    public static final String TOPIC_URL = SERVER_URL + "Jinher.AMP.App.SV.PhoneAssistantSV.svc/GetSubject";
    /**
     * 推荐
     */
    public static final String RECOMMOND_URL = SERVER_URL + "Jinher.AMP.App.SV.PhoneAssistantSV.svc/GetRecommend";
    /**
     * 焦点图
     */
    public static final String ROUND_URL = SERVER_URL + "Jinher.AMP.App.SV.PhoneAssistantSV.svc/GetRoundImg";
    /**
     * 专题下的app
     */
    public static final String APP_TOPIC_URL = SERVER_URL + "Jinher.AMP.App.SV.PhoneAssistantSV.svc/GetAppBySubjectId";
    /**
     * app详情
     */
    public static final String APP_DETAIL_URL = SERVER_URL + "Jinher.AMP.App.SV.PhoneAssistantSV.svc/GetAppDetail";
    /**
     * 应用的评论列表
     */
    public static final String APP_COMMENT_URL = SERVER_URL + "Jinher.AMP.App.SV.PhoneAssistantSV.svc/GetAppComment";
    /**
     * 应用评论
     */
    public static final String COMMENT_APP_PACKAGE_URL = SERVER_URL + "Jinher.AMP.App.SV.PhoneAssistantSV.svc/CommentAppPackage";
    /**
     * 检查更新
     */
    public static final String UPDATE_APPS_URL = SERVER_URL + "Jinher.AMP.App.SV.PhoneAssistantSV.svc/GetUpdateApps";
    /**
     * 搜索应用
     */
    public static final String SEARCH_APP_URL = SERVER_URL + "Jinher.AMP.App.SV.PhoneAssistantSV.svc/SearchApp";
    /**
     * 搜索热词
     */
    public static final String SEARCH_HOT_WORDS = SERVER_URL + "Jinher.AMP.App.SV.PhoneAssistantSV.svc/GetHotWord";
    /**
     * 获取我的下载收藏目录
     */
    public static final String COLLECT_CATEGORYS_URL = SERVER_URL + "Jinher.AMP.App.SV.PhoneAssistantSV.svc/GetCollectCategorys";
    /**
     * 创建或编辑我的下载收藏目录
     */
    public static final String ADD_OR_UPDATE_COLLECT_CATEGORYS_URL = SERVER_URL + "Jinher.AMP.App.SV.PhoneAssistantSV.svc/AddOrUpdateCollectCategory";
    /**
     * 删除创建我的下载收藏目录
     */
    public static final String DELETE_COLLECT_CATEGORYS_URL = SERVER_URL + "Jinher.AMP.App.SV.PhoneAssistantSV.svc/DeleteCollectCategory";
    /**
     * 获取每个收藏目录下的应用
     */
    public static final String APP_COLLECT_CATEGORYS_URL = SERVER_URL + "Jinher.AMP.App.SV.PhoneAssistantSV.svc/GetAppByCollectCategory";
    /**
     * 添加应用到目录
     */
    public static final String ADD_APP_COLLECT_URL = SERVER_URL + "Jinher.AMP.App.SV.PhoneAssistantSV.svc/AddAppToCollect";
    /**
     * 删除目录下的应用
     */
    public static final String DELETE_APP_COLLECT_CATEGORYS_URL = SERVER_URL + "Jinher.AMP.App.SV.PhoneAssistantSV.svc/DeleteCollectCategoryApp";
    /**
     * 获取分类
     */
    public static final String CATEGORYS_URL = SERVER_URL + "Jinher.AMP.App.SV.PhoneAssistantSV.svc/GetCategorys";
    /**
     * 获取分类
     */
    public static final String CATEGORYS_CHILD_URL = SERVER_URL + "Jinher.AMP.App.SV.PhoneAssistantSV.svc/GetChildCategorys";
    /**
     * 获取分类下的应用
     */
    public static final String APP_CATEGORYS_URL = SERVER_URL + "Jinher.AMP.App.SV.PhoneAssistantSV.svc/GetAppByCategoryId";
    /**
     * 上升榜应用
     */
    public static final String RISE_RANK_APP_URL = SERVER_URL + "Jinher.AMP.App.SV.PhoneAssistantSV.svc/GetRiseRankApp";
    /**
     * 下降榜应用
     */
    public static final String DOWN_RANK_APP_URL = SERVER_URL + "Jinher.AMP.App.SV.PhoneAssistantSV.svc/GetDownRankApp";
    /**
     * 下排行榜应用
     */
    public static final String RANK_APP_URL = SERVER_URL + "Jinher.AMP.App.SV.PhoneAssistantSV.svc/GetRankApp";
    /**
     * 推荐游戏
     */
    public static final String GAME_RECOMMEND_URL = SERVER_URL + "Jinher.AMP.App.SV.PhoneAssistantSV.svc/GetGameRecommend";
    /**
     * 推荐游戏分类
     */
    public static final String GAME_CATEGORYS_URL = SERVER_URL + "Jinher.AMP.App.SV.PhoneAssistantSV.svc/GetGameCategorys";
    /**
     * 游戏排行榜应用
     */
    public static final String GAME_RANK_URL = SERVER_URL + "Jinher.AMP.App.SV.PhoneAssistantSV.svc/GetGameRankApp";
    /**
     * 必备软件应用
     */
    public static final String SOFTWARE_RECOMMEND_URL = SERVER_URL + "Jinher.AMP.App.SV.PhoneAssistantSV.svc/GetRegularRecommend";
    /**
     * 必备软件分类
     */
    public static final String SOFTWARE_CATEGORYS_URL = SERVER_URL + "Jinher.AMP.App.SV.PhoneAssistantSV.svc/GetCategorys";
    /**
     * 必备软件排行榜应用
     */
    public static final String SOFTWARE_RANK_URL = SERVER_URL + "Jinher.AMP.App.SV.PhoneAssistantSV.svc/GetRankApp";
    /**
     * 下载应用app下载次数增加接口
     */
    public static final String DOWNLOADLOAD_APP_URL = SERVER_URL + "Jinher.AMP.App.SV.PhoneAssistantSV.svc/DownLoadApp";
    
    /**
     * 获取Appwall应用，列表查询
     */
    public static final String APPWALL_APP = SERVER_URL + "Jinher.AMP.App.SV.PhoneAssistantSV.svc/GetAppSpread";
    /**
     * app下载要监测参数
     */
    public static final String APPWALL_DOWNLOADAPP = SERVER_URL + "Jinher.AMP.App.SV.PhoneAssistantSV.svc/DownLoadAppLogin";
    /**
     * APP下载奖励金币
     * deliverGold
     */
    public static final String APPWALL_DELIVER_GOLD = SERVER_URL + "Jinher.AMP.App.SV.PhoneAssistantSV.svc/DeliverGold";
    
    /**
     * 进程信息数据
     */
    public static final String RROCESS_URL = SERVER_URL + "Jinher.AMP.App.SV.PhoneAssistantSV.svc/GetProcessInfo";
    
    
}
