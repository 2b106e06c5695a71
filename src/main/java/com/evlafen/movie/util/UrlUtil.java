/*
 * Holds the server endpoint addresses used by the app's request code, such as UnionPayUtil, which
 * posts to ORDER_CREATE and CARD_CHARGE_URL. Each endpoint is BASE_URL joined with a relative
 * action path, so changing BASE_URL alone moves the whole API to another server. All fields are
 * compile-time constants, which Java copies into every class that reads them; after a value is
 * edited, each caller must be recompiled or it keeps the old string.
 */
package com.evlafen.movie.util;

public class UrlUtil {
	
	/**
	 * Every endpoint below starts with this prefix; it has to keep its trailing slash, because the
	 * paths are appended without one.
	 */
	public final static String BASE_URL = "http://203.0.113.10:8080/MovieApi/";
	public final static String CITYLIST_URL = BASE_URL+ "common/getCityList.action";
	
	/**
	 * 用户相关接口
	 * USER_LOGIN：用户登录
	 * USER_REGISTER：用户注册
	 */
	public final static String USER_LOGIN = BASE_URL + "user/login.action";
	public final static String USER_REGISTER = BASE_URL + "user/register.action";
	/**
	 * The numbered variants, such as USER_OAUTH_REGISTER2, are separate server actions, not
	 * aliases; each name resolves to its own path.
	 */
	public final static String USER_OAUTH_REGISTER = BASE_URL + "user/oauthInfoRegister.action";
	public final static String USER_OAUTH_REGISTER2 = BASE_URL + "user/oauthInfoRegister2.action";
	public final static String USER_OAUTH_INFO_SAVE = BASE_URL + "user/oauthInfoSave.action";
	public final static String USER_OAUTH_INFO_SAVE2 = BASE_URL + "user/oauthInfoSave2.action";
	/**
	 * Despite its USER_ prefix, this action sits under common/, so constant prefixes do not always
	 * match the server namespace.
	 */
	public final static String USER_GET_USER_PROPERTY = BASE_URL + "common/getPropertyCount.action";
	public final static String USER_UPDATE_USER_LOCATION = BASE_URL + "user/updateUserLocation.action";
	public final static String USER_SAVE_OAUTH = BASE_URL + "user/saveOauthInfo.action";
	public final static String USER_BIND_ACCOUNT = BASE_URL + "user/bindUserAccount.action";
	public final static String USER_UN_BIND = BASE_URL + "user/unBindAccount.action";
	/**
	 * Listed among the user entries but served from the cinema namespace.
	 */
	public final static String CINEMA_GET_NEAR_USERLIST = BASE_URL + "cinema/getNearUsers.action";
	public final static String DOUBAN_FRIEND = BASE_URL + "user/getDoubanFriends.action";
	public final static String QQ_LISTENERS = BASE_URL + "user/getQWeiboMyListenningPeople.action";
	public final static String QQ_FANS = BASE_URL + "user/getQWeiboFansList.action";
	public final static String MOVIE_DETAIL_URL = BASE_URL + "movie/getMovieDetail.action";
	public final static String MOVIE_REVIEW_URL = BASE_URL + "review/getMovieReviewList.action";
	public final static String MOVIE_WANT_USER_URL = BASE_URL + "movie/getToSeeMovieUserList.action";
	public final static String MOVIE_GETWANTSEEUSERS = BASE_URL + "movie/getToSeeUserList.action";
	public final static String MOVIE_REVIEW_FEED_BACK_URL = BASE_URL + "review/getReviewFeedBackList.action";
	public final static String CINEMA_LIST_PLAY_CINEMA_URL = BASE_URL + "cinema/getMovieCinemaList.action";
	public final static String CINEMA_DETAIL_SINGLE_DAY_SCHEDULE = BASE_URL + "cinema/getCinemaSchedule.action";
	public final static String CINEMA_DETAIL_GET_TICKETS = BASE_URL + "ticket/getTickets.action";
	public final static String CINEMA_DETAIL_GET_TICKETS2 = BASE_URL + "ticket/getTickets2.action";
	/**
	 * Used by UnionPayUtil.pay when payFlag is "2"; that code reads data.orderNum and data.info
	 * from the reply, and info becomes the order document handed to the payment screen.
	 */
	public final static String ORDER_CREATE = BASE_URL + "ticket/orderCreate.action";
	public final static String BUY_TICKET = BASE_URL + "ticket/buyTickets.action";
	/**
	 * Resolves to the same action as CINEMA_LIST_PLAY_CINEMA_URL; the two are independent
	 * constants, so changing one leaves the other pointing at the old path.
	 */
	public final static String CINEMA_PLAY_CINEMA_URL2 = BASE_URL + "cinema/getMovieCinemaList.action";
	public final static String MOVIE_SEARCH_MOVIE = BASE_URL + "movie/searchMovieList.action";
	public final static String CARD_SEARCH_URL = BASE_URL +"card/giftCardSearch.action";
	/**
	 * Used by UnionPayUtil.payForCard, which reads data.info from the reply and saves no local
	 * order for the recharge.
	 */
	public final static String CARD_CHARGE_URL = BASE_URL +"card/giftCardCharge.action";
	public final static String CARD_CHARGE_PAY_ORDER_CHECK_URL = BASE_URL +"card/giftCardChargeAlipayCheck.action";
	public final static String MOVIE_REVIEW_SUPPORTREVIEW = BASE_URL +"review/supportMovieReview.action";
	public final static String COMMON_SAVE_DOWNLOAD_URL = BASE_URL +"common/downLoadCount.action";
	public final static String MOVIE_FORWARD_REVIEW = BASE_URL +"review/forwardReview.action";
	public final static String MOVIE_FORWARD_REVIEW_LINK = BASE_URL +"review/forwardLink.action";
	public final static String UPDATE_USER_LIKE_MOVIE = BASE_URL +"user/updateUserLikeMovie.action";
	public final static String SEND_SINA_WEIBO = BASE_URL +"movie/shareMovieToWeibo.action";
	public final static String SEND_TENGXUN_WEIBO = BASE_URL +"movie/shareMovieToQWeibo.action";
	public final static String CARD_GET_COUNT_PRICE = BASE_URL +"card/getCountPriceList.action";
	//我的订单
	public final static String USER_GETUSERORDERS = BASE_URL + "ticket/getMyOrderList.action";
	public final static String USER_UPLOAD_PICTURE = BASE_URL + "common/addUpdatePicture.action";
	public final static String USER_UPLOAD_LOGO = BASE_URL + "common/addUpdateLogo.action";
	public final static String USER_UPDATE_HOME_PAGE = BASE_URL + "common/updateHomePageImage.action";
	//获取用户主页信息
	public final static String USER_GET_USER_HOME_PAGE = BASE_URL + "user/getUserHomeInfo.action";
	public final static String USER_GET_USER_HOME_PAGE2 = BASE_URL + "user/getUserHomeInfo2.action";
	
	//获取用户信息
	public final static String USER_GETUSERINFO = BASE_URL + "user/getUserInfo2.action";
	//关注用户
	public final static String USER_CREATE_FRIENDSHIP = BASE_URL + "user/createFriendship.action";
	//取消关注
	public final static String USER_CANCEL_FRIENDSHIP = BASE_URL + "user/cancelFriendship.action";
	
	//用户关注列表
	public final static String USER_GETUSERFOCUS = BASE_URL + "user/getUserFriends2.action";
	/**
	 * The 2 and 3 variants of the focus and fan lists are distinct actions, and callers pick one
	 * explicitly.
	 */
	public final static String USER_GETUSERFOCUS3 = BASE_URL + "user/getUserFriends3.action";
	//用户粉丝列表
	public final static String USER_GETUSERFANS = BASE_URL + "user/getUserFollowers2.action";
	public final static String USER_GETUSERFANS3 = BASE_URL + "user/getUserFollowers3.action";
	
	//邀请列表
	public final static String USER_GETUSERINVITE = BASE_URL + "user/getUserAllInvites.action";
	/**
	 * Invites are deleted by id through two actions, one for an invite and one for an invitee,
	 * with a further numbered invitee action at USER_DELETE_USER_INVITEE2.
	 */
	public final static String USER_DELETE_USER_INVITE = BASE_URL + "user/deleteUserInviteById.action";
	public final static String USER_DELETE_USER_INVITEE = BASE_URL + "user/deleteUserInviteeById.action";
	
	//获取我想看的列表
	public final static String USER_GETUSERWANT = BASE_URL + "user/getUserWantSee.action";
	
	/**
	 * Same path as DELETETOSEEMOVIEUSER further down; both exist as separate constants.
	 */
	public final static String USER_DELETETOSEEMOVIEUSER = BASE_URL + "movie/deleteToSeeMovieUser.action";
	
	public final static String USER_DELETE_USER_INVITEE2 = BASE_URL + "user/deleteUserInviteeById2.action";
	
	public final static String MOVIE_VALIDATE_USER_WANT_SEE = BASE_URL + "movie/validateUserToSeeMovie.action";
	
	public final static String MOVIE_PLAY_MOVIE = BASE_URL + "movie/getPlayMovieList2.action";
	
	public final static String USER_RECOMMEND_LIST = BASE_URL + "user/userRecommend.action";
	public final static String USER_SEARCH_LIST = BASE_URL + "user/userSearch.action";
	/**
	 * Duplicates USER_DELETETOSEEMOVIEUSER; when the path changes, both constants need the same
	 * edit.
	 */
	public final static String DELETETOSEEMOVIEUSER = BASE_URL + "movie/deleteToSeeMovieUser.action";
	public final static String MOVIE_SAVE_MOVIE_REVIEW = BASE_URL + "review/saveMovieReview.action";
	public final static String MOVIE_SAVE_MOVIE_REVIEW_FEEDBACK = BASE_URL + "review/saveMovieReviewFeedback.action";
	public final static String MOVIE_SEARCH_LIST = BASE_URL + "movie/movieSearch.action";
	public final static String MOVIE_RECOMMEND_LIST = BASE_URL + "movie/movieRecommend.action";
	public final static String CINEMA_RECOMMEND_LIST = BASE_URL + "cinema/cinemaRecommend.action";
	public final static String CINEMA_SEARCH_LIST = BASE_URL + "cinema/cinemaSearch.action";
	/**
	 * Only the numbered near-list action is defined here; this class has no unnumbered
	 * counterpart.
	 */
	public final static String CINEMA_GET_NEAR_LIST2= BASE_URL + "cinema/getNearInfoList2.action";
	
	public final static String MOVIE_ADD_OR_DELETE_USER_TO_SEE = BASE_URL + "movie/addOrDelUserToSeeMovie.action";
	public final static String USER_SAVE_FEED_BACK = BASE_URL + "common/saveFeedback.action";
	public final static String USER_UPDATE_HOME_PAGE_IMAGE = BASE_URL + "user/updateUserHomePageImage.action";
	
	
	//评价卖家
	public static final String ORDER_ADD_SELLER_REVIEW = BASE_URL + "seller/saveSellerReview.action";
	public static final String ORDER_UPDATE_ORDER_SEND_STATUS = BASE_URL + "seller/updateOrderSendStatus.action";
	
	/**
	 * Not derived from BASE_URL, so moving the API server does not move image locations; like
	 * BASE_URL, it ends with a slash so that relative paths can be appended.
	 */
	public final static String BASE_IMAGE_URL = "http://www.movie-site.example/static/"; 
	
	//获取达人列表
	public final static String USER_GETDAREN = BASE_URL + "user/getDarenList.action";
	
	public final static String USER_INVITE_DETAIL = BASE_URL + "user/getInviteDetail.action";
	
	//更新用户信息
	public final static String USER_UPDATE_USER_INFO = BASE_URL + "user/updateUserInfo.action";
	
	//保存邀请
	public final static String USER_INVITE = BASE_URL + "user/saveUserInvite.action";
	
	public final static String COMMON_CHECK_VERSION_URL = BASE_URL + "common/checkVersion.action";
	//接收异常信息
	public final static String COMMON_RECEIVE_EXCEPTION = BASE_URL + "common/saveClientError.action";
	//支付
	public final static String PAY_ORDER = BASE_URL + "ticket/payOrder.action";
	public final static String PAY_ORDER_CHECK = BASE_URL + "ticket/payOrderResultCheck.action";
	
	/**
	 * PAY_ORDER2 and PAY_ORDER_CHECK2 are distinct actions from the unnumbered pair above, not
	 * aliases of it.
	 */
	public final static String PAY_ORDER2 = BASE_URL + "ticket/payOrder2.action";
	public final static String PAY_ORDER_CHECK2 = BASE_URL + "ticket/payOrderResultCheck2.action";
	//充值卡验证卡号
	public final static String CARD_VALIDATE_CARD_NUMBER = BASE_URL + "card/validateCardNumber.action";
}
