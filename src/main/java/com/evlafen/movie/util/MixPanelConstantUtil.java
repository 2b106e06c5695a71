/*
 * Holds compile-time String constants that label user actions on the app's screens. Most of them
 * are built as a screen label, then the UnderLine separator, then an action label. Because every
 * initializer is a constant expression, Java folds each key into one literal and inlines it into
 * any class that reads it, so an edited value reaches those classes only after they are
 * recompiled. Several screen labels hold the same text, so keys from different groups can share
 * one prefix. The class keeps no state and declares no methods.
 */
package com.evlafen.movie.util;

/**
 * Every member is static and no constructor is declared, so Java supplies a public no-argument
 * one; callers read the fields through the class name, and an instance would carry nothing.
 */
public class MixPanelConstantUtil {
	public static final String Click = "click";
	/**
	 * Joins each screen label to its action label, so with MainMenu the login tap becomes the
	 * single key 主页面_点击登录. Changing it changes every derived key at once, but not the copies
	 * already inlined into compiled callers.
	 */
	public static final String UnderLine = "_";
	
	//主页面
	public static final String MainMenu = "主页面";												//父类
	/**
	 * Traced: MainMenu 主页面, then _, then 点击登录 gives 主页面_点击登录. Every main-page key down to
	 * MainMenuMovieSearchClick follows this pattern, and their suffixes are all different, so no
	 * two keys in this group are equal.
	 */
	public static final String MainMenuUserLoginClick = MainMenu+UnderLine+"点击登录";
	public static final String MainMenuUserRegisterClick = MainMenu+UnderLine+"点击注册";
	/**
	 * The suffix 我的豆邻 is also the full text of MyHomePage and CommonMe, so this key reads
	 * 主页面_我的豆邻, while the keys of those groups start with 我的豆邻_.
	 */
	public static final String MainMenuMyHomePageClick = MainMenu+UnderLine+"我的豆邻";
	public static final String MainMenuMyInviteListClick = MainMenu+UnderLine+"我的邀请";
	public static final String MainMenuMovieClick = MainMenu+UnderLine+"电影";
	public static final String MainMenuNearClick = MainMenu+UnderLine+"附近";
	public static final String MainMenuNotificationClick = MainMenu+UnderLine+"通知";
	public static final String MainMenuSettingClick = MainMenu+UnderLine+"设置";
	public static final String MainMenuSellerListClick = MainMenu+UnderLine+"影票商家";
	public static final String MainMenuMyOrderListClick = MainMenu+UnderLine+"直接查看订单";
	public static final String MainMenuWantSeeListClick = MainMenu+UnderLine+"直接查看想看";
	public static final String MainMenuInviteClick = MainMenu+UnderLine+"直接查看邀请";
	public static final String MainMenuMovieSearchClick = MainMenu+UnderLine+"搜索电影";
	
	
	//登录页面
	public static final String UserLogin = "登录";
	/**
	 * Login-screen keys start with 登录_. 手机返回 (phone back) and 返回 (back) are separate suffixes,
	 * giving 登录_手机返回 and 登录_返回, so the two back actions stay apart by their text.
	 */
	public static final String UserLoginPhoneBackClick = UserLogin+UnderLine+"手机返回";
	public static final String UserLoginBackClick = UserLogin+UnderLine+"返回";
	/**
	 * Prefix and suffix hold the same text, giving 登录_登录. It still differs from
	 * MainMenuUserLoginClick, CommonMeLoginClick and SettingLoginClick, because each of those has
	 * a different prefix.
	 */
	public static final String UserLoginLoginClick = UserLogin+UnderLine+"登录";
	public static final String UserLoginRegisterClick = UserLogin+UnderLine+"注册";
	public static final String UserLoginNewAccountClick = UserLogin+UnderLine+"创新号";
	public static final String UserLoginLoginByOtherClick = UserLogin+UnderLine+"第三方登录";
	public static final String UserLoginUserNameDropClick = UserLogin+UnderLine+"登录名下拉";
	public static final String UserLoginPwdDeleteClick = UserLogin+UnderLine+"删除密码";

	
	//注册页面
	public static final String UserRegister = "注册";
	/**
	 * Register-screen keys use the prefix 注册. Suffixes repeated from the login group, such as
	 * 手机返回, 返回 and 登录, therefore give different keys, for example 注册_手机返回 against 登录_手机返回.
	 */
	public static final String UserRegisterPhoneBackClick = UserRegister+UnderLine+"手机返回";
	public static final String UserRegisterBackClick = UserRegister+UnderLine+"返回";
	public static final String UserRegisterLoginClick = UserRegister+UnderLine+"登录";
	public static final String UserRegisterGenderClick = UserRegister+UnderLine+"性别";
	public static final String UserRegisterRegisterClick = UserRegister+UnderLine+"注册";
	public static final String UserRegisterByOtherClick = UserRegister+UnderLine+"第三方账号";
	
	
	//反馈页面
	public static final String UserFeedBack = "反馈页面"; 
	/**
	 * UserFeedBack (反馈页面) and FeedBack (反馈) are separate prefixes, so this group and the next
	 * never produce the same key. The submit actions, for instance, read 反馈页面_提交 here and 反馈_提交反馈
	 * below.
	 */
	public static final String UserFeedBackPhoneBackClick = UserFeedBack+UnderLine+"手机返回";
	/**
	 * The name does not say Back, but the value ends in 返回, giving 反馈页面_返回.
	 */
	public static final String UserFeedBackClick = UserFeedBack+UnderLine+"返回";
	public static final String UserFeedBackCommitClick = UserFeedBack+UnderLine+"提交";
	
	//反馈
	public static final String FeedBack = "反馈";
	/**
	 * The second feedback group uses longer suffixes, 返回按钮 and 提交反馈, so its keys read 反馈_返回按钮 and
	 * 反馈_提交反馈.
	 */
	public static final String FeedBackBackClick = FeedBack+UnderLine+"返回按钮";
	public static final String FeedBackCommitClick = FeedBack+UnderLine+"提交反馈";
	
	
	//我的豆邻界面
	public static final String MyHomePage = "我的豆邻";												//父类
	/**
	 * Keys for the user's own page start with 我的豆邻_. CommonMe holds the same text, so any key
	 * there with an equal suffix is the very same string as a key here.
	 */
	public static final String MyHomePageUserEditClick = MyHomePage+UnderLine+"修改个人信息";
	public static final String MyHomePageAvatarClick = MyHomePage+UnderLine+"修改头像";
	public static final String MyHomePageFocusClick = MyHomePage+UnderLine+"查看我的关注";
	public static final String MyHomePageFansClick = MyHomePage+UnderLine+"查看我的粉丝";
	public static final String MyHomePageOrderClick = MyHomePage+UnderLine+"查看我的订单";
	public static final String MyHomePageInviteClick = MyHomePage+UnderLine+"查看我的邀请";
	public static final String MyHomePageWantSeeClick = MyHomePage+UnderLine+"查看我想看的电影";
	public static final String MyHomePageReviewClick = MyHomePage+UnderLine+"查看我的评论";
	public static final String MyHomePageFocusItemClick = MyHomePage+UnderLine+"查看我关注的用户";
	public static final String MyHomePageFocusSellerItemClick = MyHomePage+UnderLine+"查看我关注的商家";
	public static final String MyHomePageFansItemClick = MyHomePage+UnderLine+"查看我的粉丝信息";
	public static final String MyHomePageInviteListClick = MyHomePage+UnderLine+"查看邀请详细";
	/**
	 * By its value this records deletion, 我的豆邻_删除邀请. CommonMeInviteItemDeleteClick builds the
	 * identical string from CommonMe, so events sent with either carry one label.
	 */
	public static final String MyHomePageInviteListLongClick = MyHomePage+UnderLine+"删除邀请";
	public static final String MyHomePageLikeClick = MyHomePage+UnderLine+"取消想看";
	public static final String MyHomePageGridItemClick = MyHomePage+UnderLine+"查看我想看电影的信息";
	
	
	//用户信息编辑
	public static final String UserEdit = "用户编辑";
	/**
	 * User-edit keys start with 用户编辑_, and each suffix names one control on that screen, for
	 * example 用户编辑_修改密码 for opening the password change.
	 */
	public static final String UserEditBackClick = UserEdit+UnderLine+"返回按钮";
	public static final String UserEditUpdateClick = UserEdit+UnderLine+"修改按钮";
	public static final String UserEditUpdatePwdClick = UserEdit+UnderLine+"修改密码";
	public static final String UserEditAvatarClick = UserEdit+UnderLine+"头像图片";
	
	//修改密码
	public static final String UserUpdatePwd ="用户修改密码";
	/**
	 * Password-change keys use their own prefix 用户修改密码, so this key is 用户修改密码_返回按钮, distinct from
	 * 用户编辑_返回按钮 above.
	 */
	public static final String UserUpdatePwdBackClick = UserUpdatePwd+UnderLine+"返回按钮";
	public static final String UserUpdatePwdClick = UserUpdatePwd+UnderLine+"头像图片";
	
	
	//影院详情
	public static final String CinemaDetail = "影院详情";
	/**
	 * Cinema-detail keys start with 影院详情_. The group runs down to CinemaDetailPhoneBackClick, with
	 * the purchase subgroup in between using a prefix of its own.
	 */
	public static final String CinemaDetailBackClick = CinemaDetail+UnderLine+"返回";
	/**
	 * The three schedule-day keys differ only in the day word. The ASCII parentheses are part of
	 * the value, as in 影院详情_选择今天(排期).
	 */
	public static final String CinemaDetailCurretDayClick = CinemaDetail+UnderLine+"选择今天(排期)";
	public static final String CinemaDetailSecondDayClick = CinemaDetail+UnderLine+"选择明天(排期)";
	public static final String CinemaDetailThirdDayClick = CinemaDetail+UnderLine+"选择后天(排期)";
	/**
	 * The trailing 1 here and the 2 in CinemaDetailPurchaseCollectCinemaClick mark the two collect
	 * actions in their suffixes as well as by prefix. CinemaDetailColectClick and
	 * CinemaDetailColectCancelClick are further, separate keys.
	 */
	public static final String CinemaDetailCollectCinemaClick = CinemaDetail+UnderLine+"收藏影院1";
	public static final String CinemaDetailScheduleItemClick = CinemaDetail+UnderLine+"查看排期列表";
	/**
	 * A separate prefix, 购票选择, not built from CinemaDetail. The keys from
	 * CinemaDetailPurchasePurchaseClick through CinemaDetailPurchaseKangouClick start with it, so
	 * none of them begins with 影院详情.
	 */
	public static final String CinemaDetailPurchase = "购票选择";
	public static final String CinemaDetailPurchasePurchaseClick = CinemaDetailPurchase+UnderLine+"立即购票";
	/**
	 * Its suffix 选择团购券 is also the suffix of CinemaDetailTuangouClick, but the prefixes differ:
	 * 购票选择_选择团购券 against 影院详情_选择团购券. The 选择预售券 pair works the same way.
	 */
	public static final String CinemaDetailPurchaseTuangouClick = CinemaDetailPurchase+UnderLine+"选择团购券";
	public static final String CinemaDetailPurchaseYushouClick = CinemaDetailPurchase+UnderLine+"选择预售券";
	public static final String CinemaDetailPurchaseXuanzuoClick = CinemaDetailPurchase+UnderLine+"选择选座券";
	public static final String CinemaDetailPurchaseTongduiClick = CinemaDetailPurchase+UnderLine+"选择通兑券";
	public static final String CinemaDetailPurchaseBackClick = CinemaDetailPurchase+UnderLine+"返回按钮";
	public static final String CinemaDetailPurchaseCollectCinemaClick = CinemaDetailPurchase+UnderLine+"收藏影院2";
	public static final String CinemaDetailPurchaseAddressClick = CinemaDetailPurchase+UnderLine+"查看影院地图2";
	public static final String CinemaDetailPurchasePhoneClick = CinemaDetailPurchase+UnderLine+"拨打联系电话2";
	public static final String CinemaDetailPurchaseKangouClick = CinemaDetailPurchase+UnderLine+"查看通兑券适合影院";
	/**
	 * Back on the 影院详情 prefix. 地址 and 电话 here are separate from the 查看影院地图2 and 拨打联系电话2 keys under
	 * 购票选择.
	 */
	public static final String CinemaDetailAddressClick = CinemaDetail+UnderLine+"地址";
	public static final String CinemaDetailPhoneClick = CinemaDetail+UnderLine+"电话";
	public static final String CinemaDetailHaibaoClick = CinemaDetail+UnderLine+"点击海报";
	public static final String CinemaDetailHaibaoScroll = CinemaDetail+UnderLine+"滑动海报";
	public static final String CinemaDetailTuangouClick = CinemaDetail+UnderLine+"选择团购券";
	public static final String CinemaDetailYushouClick = CinemaDetail+UnderLine+"选择预售券";
	/**
	 * Unlike the purchase subgroup, these two suffixes leave out 选择, giving 影院详情_选座券 and 影院详情_通兑券.
	 */
	public static final String CinemaDetailXuanzuoClick = CinemaDetail+UnderLine+"选座券";
	public static final String CinemaDetailTongduiClick = CinemaDetail+UnderLine+"通兑券";
	public static final String CinemaDetailColectClick = CinemaDetail+UnderLine+"收藏";
	public static final String CinemaDetailColectCancelClick = CinemaDetail+UnderLine+"取消收藏";
	public static final String CinemaDetailTongduiPurchaseClick = CinemaDetail+UnderLine+"购买通兑券";
	public static final String CinemaDetailXuanzuoPurchaseClick = CinemaDetail+UnderLine+"购买选座券";
	public static final String CinemaDetailMovieGalleryItemClick = CinemaDetail+UnderLine+"重选电影";
	public static final String CinemaDetailPhoneBackClick = CinemaDetail+UnderLine+"手机返回";
	
	
	
	/**
	 * Movie-page keys start with 某一具体电影页面_. More keys with this prefix follow the 正在热映 and 即将上映
	 * blocks, from MovieDetailMovieBriefClick to MovieDetailWantSeeListItemClick.
	 */
	public static final String MovieDetail = "某一具体电影页面"; 
	public static final String MovieDetailBackClick = MovieDetail+UnderLine+"返回按钮";
	public static final String MovieDetailInviteClick = MovieDetail+UnderLine+"给想看的人发邀请";
	public static final String MovieDetailAddReviewClick = MovieDetail+UnderLine+"发表电影评论";
	public static final String MovieDetailLikeClick = MovieDetail+UnderLine+"添加电影想看";

	/**
	 * MovieDetailHit holds 正在热映, the same text as PlayMovieListHit, so keys from both blocks share
	 * one prefix. Their suffixes do not overlap, for example 正在热映_返回 here and 正在热映_返回按钮 for
	 * PlayMovieListHitBackClick.
	 */
	public static final String MovieDetailHit = "正在热映";
	public static final String MovieDetailHitHaibaoClick = MovieDetailHit+UnderLine+"海报";
	public static final String MovieDetailHitJuzhaoClick = MovieDetailHit+UnderLine+"剧照";
	public static final String MovieDetailHitCartClick = MovieDetailHit+UnderLine+"购物车";
	public static final String MovieDetailHitWantSeePeopleClick = MovieDetailHit+UnderLine+"想看的人";
	public static final String MovieDetailHitInviteClick = MovieDetailHit+UnderLine+"邀请";
	public static final String MovieDetailHitReviewClick = MovieDetailHit+UnderLine+"评论";
	public static final String MovieDetailHitBriefAllClick = MovieDetailHit+UnderLine+"全部简介";
	public static final String MovieDetailHitBriefSubClick = MovieDetailHit+UnderLine+"收起详细";
	public static final String MovieDetailHitAddWantSeeClick = MovieDetailHit+UnderLine+"添加想看";
	public static final String MovieDetailHitCancelWantSeeClick = MovieDetailHit+UnderLine+"取消想看";
	public static final String MovieDetailHitBackClick = MovieDetailHit+UnderLine+"返回";
	public static final String MovieDetailHitPhoneBackClick = MovieDetailHit+UnderLine+"手机返回";
	/**
	 * Scroll keys follow the same prefix-and-suffix pattern as the click keys. Only the suffix
	 * text, 滑动剧照 or 滑动, tells the gesture apart.
	 */
	public static final String MovieDetailHitJuzhaoScroll = MovieDetailHit+UnderLine+"滑动剧照";
	public static final String MovieDetailHitScroll = MovieDetailHit+UnderLine+"滑动";
	
	// the "later" events are recorded under the same names as the "hit" events
	public static final String MovieDetailLater = "即将上映";
	/**
	 * Traced: 正在热映, then _, then 海报 gives 正在热映_海报, which is the same string as
	 * MovieDetailHitHaibaoClick.
	 */
	public static final String MovieDetailLaterHaibaoClick = MovieDetailHit+UnderLine+"海报";
	public static final String MovieDetailLaterJuzhaoClick = MovieDetailHit+UnderLine+"剧照";
	public static final String MovieDetailLaterCartClick = MovieDetailHit+UnderLine+"购物车";
	public static final String MovieDetailLaterWantSeePeopleClick = MovieDetailHit+UnderLine+"想看的人";
	public static final String MovieDetailLaterInviteClick = MovieDetailHit+UnderLine+"邀请";
	public static final String MovieDetailLaterReviewClick = MovieDetailHit+UnderLine+"评论";
	public static final String MovieDetailLaterBriefAllClick = MovieDetailHit+UnderLine+"全部简介";
	public static final String MovieDetailLaterBriefSubClick = MovieDetailHit+UnderLine+"收起详细";
	public static final String MovieDetailLaterAddWantSeeClick = MovieDetailHit+UnderLine+"添加想看";
	public static final String MovieDetailLaterCancelWantSeeClick = MovieDetailHit+UnderLine+"取消想看";
	public static final String MovieDetailLaterBackClick = MovieDetailHit+UnderLine+"返回";
	public static final String MovieDetailLaterPhoneBackClick = MovieDetailHit+UnderLine+"手机返回";
	public static final String MovieDetailLaterJuzhaoScroll = MovieDetailHit+UnderLine+"滑动剧照";
	public static final String MovieDetailLaterScroll = MovieDetailHit+UnderLine+"滑动";


	
	/**
	 * These keys return to the MovieDetail prefix. 想看的人 here gives 某一具体电影页面_想看的人, distinct from
	 * 正在热映_想看的人.
	 */
	public static final String MovieDetailMovieBriefClick = MovieDetail+UnderLine+"影片简介";
	public static final String MovieDetailMovieReviewClick = MovieDetail+UnderLine+"评论详情";
	public static final String MovieDetailWantSeeClick = MovieDetail+UnderLine+"想看的人";
	
	/**
	 * Going by its value, this key records the 评论列表 entry, 某一具体电影页面_评论列表.
	 */
	public static final String MovieDetailUserListItemClick = MovieDetail+UnderLine+"评论列表";
	public static final String MovieDetailReviewListForwardReviewClick = MovieDetail+UnderLine+"转发评论";
	public static final String MovieDetailReviewListReviewDetailClick = MovieDetail+UnderLine+"详细评论";
	
	public static final String MovieDetailWantSeeListItemClick = MovieDetail+UnderLine+"查看想看的人信息";



	/**
	 * Keys for another user's page start with 用户主页_. Follow and unfollow are separate keys, as are
	 * the user entries and the seller entries in that user's follow list.
	 */
	public static final String UserHomePage = "用户主页";
	public static final String UserHomePageFocusClick = UserHomePage+UnderLine+"关注用户";
	public static final String UserHomePageFocusCancelClick = UserHomePage+UnderLine+"取消关注用户";
	public static final String UserHomePageInviteClick = UserHomePage+UnderLine+"给用户发邀请";
	public static final String UserHomePageReviewClick = UserHomePage+UnderLine+"查看用户评论";
	public static final String UserHomePageWantSeeClick = UserHomePage+UnderLine+"查看用户想看";
	public static final String UserHomePageFocusLabelClick = UserHomePage+UnderLine+"查看用户关注";
	public static final String UserHomePageFansClick = UserHomePage+UnderLine+"查看用户粉丝";
	public static final String UserHomePageFocusItemClick = UserHomePage+UnderLine+"查看用户关注用户";
	public static final String UserHomePageFansItemClick = UserHomePage+UnderLine+"查看用户粉丝信息";
	public static final String UserHomePageFocusItemSellerClick = UserHomePage+UnderLine+"查看用户关注商家";
	public static final String UserHomePageBackClick = UserHomePage+UnderLine+"返回按钮";
	public static final String UserHomePageGridItemClick = UserHomePage+UnderLine+"查看用户想看电影的详情";
	public static final String UserHomePageLikeClick = UserHomePage+UnderLine+"添加我也想看";

	
	
	
	/**
	 * Seller-page keys use the prefix 商家主页, with separate keys for follow and for unfollow.
	 */
	public static final String SellerHomePage = "商家主页";
	public static final String SellerHomePageFocusClick = SellerHomePage+UnderLine+"关注商家";
	public static final String SellerHomePageFocusCancelClick = SellerHomePage+UnderLine+"取消关注商家";
	public static final String SellerHomePageFansClick = SellerHomePage+UnderLine+"查看商家粉丝";
	public static final String SellerHomePageFansItemClick = SellerHomePage+UnderLine+"查看商家粉丝信息";
	public static final String SellerHomePageTicketClick = SellerHomePage+UnderLine+"查看商家影票";
	public static final String SellerHomePageTicketItemClick = SellerHomePage+UnderLine+"从商家中选影院";
	public static final String SellerHomePageOrderClick = SellerHomePage+UnderLine+"查看商家订单";
	public static final String SellerHomePageBackClick = SellerHomePage+UnderLine+"返回按钮";

	
	/**
	 * SellerList holds 影票商家, which is also the suffix of MainMenuSellerListClick. That key reads
	 * 主页面_影票商家, while these read 影票商家_查看某一商家 and 影票商家_刷新影票商家.
	 */
	public static final String SellerList = "影票商家";
	public static final String SellerListItemClick = SellerList+UnderLine+"查看某一商家";
	public static final String SellerListUpdateClick = SellerList+UnderLine+"刷新影票商家";

	
	/**
	 * Order-list keys. Going by value, MyOrderListItemLongClick records deleting one order, and
	 * MyOrderListAddReviewClick records a tap on the list, 用户订单_订单列表单击.
	 */
	public static final String MyOrderList = "用户订单";
	public static final String MyOrderListPayOrderClick = MyOrderList+UnderLine+"继续支付订单";
	public static final String MyOrderListDeleteAllOrderClick = MyOrderList+UnderLine+"删除所有订单";
	public static final String MyOrderListItemLongClick = MyOrderList+UnderLine+"删除某一订单";
	public static final String MyOrderListAddReviewClick = MyOrderList+UnderLine+"订单列表单击";
	public static final String MyOrderListBackClick = MyOrderList+UnderLine+"返回按钮";
	
	
	public static final String UserReviewList = "用户评论";
	public static final String UserReviewListMovieLabelClick = UserReviewList+UnderLine+"电影评论标签";
	public static final String UserReviewListSellerLabelClick = UserReviewList+UnderLine+"商家评论标签";
	public static final String UserReviewListDeleteClick = UserReviewList+UnderLine+"删除电影评论";
	public static final String UserReviewListBackClick = UserReviewList+UnderLine+"返回按钮";
	
	/**
	 * SellerReviewAdd holds 订单评论, so its two keys read 订单评论_返回按钮 and 订单评论_发表评论.
	 */
	public static final String SellerReviewAdd = "订单评论";
	public static final String SellerReviewAddBackClick = SellerReviewAdd+UnderLine+"返回按钮";
	public static final String SellerReviewAddAddReviewClick = SellerReviewAdd+UnderLine+"发表评论";

	
	public static final String MovieReviewAdd = "增加电影评论";
	/**
	 * The space before + does not enter the value: this key is 增加电影评论_增加评论.
	 */
	public static final String MovieReviewAddReviewClick = MovieReviewAdd +UnderLine+"增加评论";
	/**
	 * The two sync keys differ only in the service named in the suffix.
	 */
	public static final String MovieReviewAddSyncToTengxunClick = MovieReviewAdd +UnderLine+"同步到腾讯微博";
	public static final String MovieReviewAddSyncToXinlangClick = MovieReviewAdd +UnderLine+"同步到新浪微博";
	public static final String MovieReviewAddBackClick = MovieReviewAdd +UnderLine+"返回";
	
	/**
	 * Prefix 电影评论. Its 发表评论 key gives 电影评论_发表评论, distinct from 订单评论_发表评论 under SellerReviewAdd.
	 */
	public static final String MovieReviewList = "电影评论";
	public static final String MovieReviewListReviewAddClick = MovieReviewList+UnderLine+"发表评论";
	public static final String MovieReviewListReviewForwardClick = MovieReviewList+UnderLine+"转发";
	public static final String MovieReviewListBackClick = MovieReviewList+UnderLine+"返回";	
	public static final String MovieReviewListPullRefreshClick = MovieReviewList+UnderLine+"下拉刷新";
	public static final String MovieReviewListBriefDetailClick = MovieReviewList+UnderLine+"详细评论";
	public static final String MovieReviewListReviewPointClick = MovieReviewList+UnderLine+"观点";
	public static final String MovieReviewListPhoneBackClick = MovieReviewList+UnderLine+"手机返回";
	public static final String MovieReviewListBriefDetailCloseClick = MovieReviewList+UnderLine+"详细评论";
	public static final String MovieReviewListReviewScroll = MovieReviewList+UnderLine+"滑动";


	/**
	 * HitMovieList (热映列表) differs from PlayMovieListHit (正在热映), so these keys share no prefix with
	 * the 正在热映 blocks.
	 */
	public static final String HitMovieList = "热映列表";
	public static final String HitMovieListSelectMovieClick = HitMovieList+UnderLine+"邀请选中电影";
	public static final String HitMovieListUpdateClick = HitMovieList+UnderLine+"刷新邀请电影";
	public static final String HitMovieListBackClick = HitMovieList+UnderLine+"返回按钮";


	
	public static final String PlayMovieListHit = "正在热映";//父类
	public static final String PlayMovieListHitWantSeeUserClick = PlayMovieListHit+UnderLine+"查看热映想看";
	public static final String PlayMovieListHitImageClick = PlayMovieListHit+UnderLine+"查看热映剧照";
	public static final String PlayMovieListHitMovieBriefClick = PlayMovieListHit+UnderLine+"查看热映简介";
	public static final String PlayMovieListHitLikeClick = PlayMovieListHit+UnderLine+"添加热映想看";
	public static final String PlayMovieListHitMovieReviewClick = PlayMovieListHit+UnderLine+"查看热映评论";
	public static final String PlayMovieListHitPurchaseClick = PlayMovieListHit+UnderLine+"点击购票";
	public static final String PlayMovieListHitBackClick = PlayMovieListHit+UnderLine+"返回按钮";
	
	/**
	 * PlayMovieListLater holds 即将上映, equal to MovieDetailLater. The five keys after it are the
	 * only ones in this file that begin with 即将上映_.
	 */
	public static final String PlayMovieListLater = "即将上映";//父类
	public static final String PlayMovieListLaterWantSeeUserClick = PlayMovieListLater+UnderLine+"添加将映想看";
	public static final String PlayMovieListLaterImageClick = PlayMovieListLater+UnderLine+"查看将映剧照";
	public static final String PlayMovieListLaterMovieBriefClick = PlayMovieListLater+UnderLine+"查看将映简介";
	public static final String PlayMovieListLaterLikeClick = PlayMovieListLater+UnderLine+"查看将映想看";
	public static final String PlayMovieListLaterMovieReviewClick = PlayMovieListLater+UnderLine+"查看将映评论";
	
	

	
	/**
	 * CommonMe repeats the text of MyHomePage, so these keys also start with 我的豆邻_. Besides
	 * clicks, the group records gestures, namely CommonMePullDownClick (下拉) and CommonMeScroll
	 * (滑动).
	 */
	public static final String CommonMe = "我的豆邻";//父类
	public static final String CommonMeBgClick = CommonMe+UnderLine+"背景";
	public static final String CommonMeAvatarClick = CommonMe+UnderLine+"头像";
	public static final String CommonMeDarenClick = CommonMe+UnderLine+"推荐达人";
	public static final String CommonMeFocusClick = CommonMe+UnderLine+"关注";
	public static final String CommonMeFansClick = CommonMe+UnderLine+"粉丝";
	public static final String CommonMeInviteClick = CommonMe+UnderLine+"邀请好友";
	public static final String CommonMeTagClick = CommonMe+UnderLine+"我的豆邻标签";
	public static final String CommonMeInviteItemClick = CommonMe+UnderLine+"邀请详情";
	public static final String CommonMePullDownClick = CommonMe+UnderLine+"下拉";
	public static final String CommonMeWantSeeImgClick = CommonMe+UnderLine+"想看";
	public static final String CommonMeInviteImgClick = CommonMe+UnderLine+"邀请";
	public static final String CommonMeCartImgClick = CommonMe+UnderLine+"购物车";
	public static final String CommonMeWantSeeItemClick = CommonMe+UnderLine+"想看电影";
	public static final String CommonMePayClick = CommonMe+UnderLine+"支付订单";
	public static final String CommonMeSwitchAccountClick = CommonMe+UnderLine+"切换账户";
	public static final String CommonMeLogoutClick = CommonMe+UnderLine+"退出登录";
	/**
	 * These give 我的豆邻_登录 and 我的豆邻_注册, apart from the main-page, login-screen and setting keys
	 * because each of those has a different prefix.
	 */
	public static final String CommonMeLoginClick = CommonMe+UnderLine+"登录";
	public static final String CommonMeRegisterCilck = CommonMe+UnderLine+"注册";
	public static final String CommonMeScroll = CommonMe+UnderLine+"滑动";
	public static final String CommonMeNotificationClick = CommonMe+UnderLine+"通知";
	public static final String CommonMeSettingClick = CommonMe+UnderLine+"设置";
	public static final String CommonMeInviteItemDeleteClick = CommonMe+UnderLine+"删除邀请";

	
	
	/**
	 * The prefix 电影详情 differs from MovieDetail's 某一具体电影页面, so the two movie-page groups never
	 * collide. The 2 in 点击购票2 also sets this key apart from PlayMovieListHitPurchaseClick by
	 * suffix.
	 */
	public static final String MovieSearchDetail = "电影详情";//父类
	public static final String MovieSearchDetailMovieCollectClick = MovieSearchDetail+UnderLine+"添加详情想看";
	public static final String MovieSearchDetailMovieBriefClick = MovieSearchDetail+UnderLine+"查看详情简介";
	public static final String MovieSearchDetailMovieReviewClick = MovieSearchDetail+UnderLine+"查看详情评论";
	public static final String MovieSearchDetailWantSeeClick = MovieSearchDetail+UnderLine+"查看详情想看";
	public static final String MovieSearchDetailMovieImageClick = MovieSearchDetail+UnderLine+"查看详情剧照";
	public static final String MovieSearchDetailPurchaseClick = MovieSearchDetail+UnderLine+"点击购票2";
	public static final String MovieSearchDetailBackClick = MovieSearchDetail+UnderLine+"返回按钮";
	

	
	public static final String MovieImageList = "电影剧照";//父类
	public static final String MovieImageListForwardImageClick = MovieImageList+UnderLine+"转发剧照";
	public static final String MovieImageListBackClick = MovieImageList+UnderLine+"返回按钮";
	
	/**
	 * The 、 inside this prefix is part of the text, so its keys read, for example, 电影海报、剧照_转发.
	 */
	public static final String MovieImagePager = "电影海报、剧照";//父类
	public static final String MovieImagePagerForwardClick = MovieImagePager+UnderLine+"转发";
	public static final String MovieImagePagerBackClick = MovieImagePager+UnderLine+"返回";
	public static final String MovieImagePagerAddToAlbumClick = MovieImagePager+UnderLine+"添加相册";
	public static final String MovieImagePagerPhoneBackClick = MovieImagePager+UnderLine+"手机返回";
	/**
	 * Going by value, this records a scroll, 电影海报、剧照_滑动.
	 */
	public static final String MovieImagePagerJuzhaoScrollClick = MovieImagePager+UnderLine+"滑动";
	
	
	public static final String ExitApp = "退出应用";//父类
	/**
	 * Prefix and suffix are both 退出应用, giving 退出应用_退出应用, and this is the one key built on ExitApp.
	 */
	public static final String ExitAppConfirm = ExitApp+UnderLine+"退出应用";
	
	
	public static final String CommonMenu = "公共菜单";//父类
	/**
	 * Menu keys start with 公共菜单_. Opening and closing the menu are separate keys, 菜单 and 菜单关闭.
	 */
	public static final String CommonMenuSearchClick = CommonMenu+UnderLine+"菜单搜索";
	public static final String CommonMenuMovieClick = CommonMenu+UnderLine+"菜单电影";
	public static final String CommonMenuCinemaClick = CommonMenu+UnderLine+"菜单影院";
	public static final String CommonMenuMeClick = CommonMenu+UnderLine+"菜单我的";
	public static final String CommonMenuMenuClick = CommonMenu+UnderLine+"菜单";
	public static final String CommonMenuCloseClick = CommonMenu+UnderLine+"菜单关闭";
	
	
	/**
	 * 电话, 手机返回 and 返回 also occur as suffixes in other groups, and the 关于我们 prefix keeps these keys
	 * unique. The same text 关于我们 is also the suffix of SettingAboutUsClick.
	 */
	public static final String AboutUs = "关于我们";//父类
	public static final String AboutUsWebsiteUrlClick = AboutUs+UnderLine+"网址";
	public static final String AboutUsPhoneClick = AboutUs+UnderLine+"电话";
	public static final String AboutUsPhoneBackClick = AboutUs+UnderLine+"手机返回";
	public static final String AboutUsBackClick = AboutUs+UnderLine+"返回";
	
	
	//附近
	public static final String Near = "附近";
	/**
	 * The prefix text 附近 also ends MainMenuNearClick, giving 主页面_附近 there and 附近_查看附近影院 here.
	 */
	public static final String NearCheckCinemaClick = Near+UnderLine+"查看附近影院";
	public static final String NearCheckUserClick = Near+UnderLine+"查看附近用户";
	public static final String NearDistanceSwitchClick = Near+UnderLine+"距离切换";
	public static final String NearSwitchMapClick = Near+UnderLine+"切换地图";
	public static final String NearUpdateClick = Near+UnderLine+"刷新附近";
	
	
	//通知列表
	public static final String NotificationList = "通知列表";
	/**
	 * Single tap and long press on a notification have separate keys, 通知列表_通知列表单击 and 通知列表_通知列表长按,
	 * and deleting all has a third.
	 */
	public static final String NotificationListDeleteAllClick = NotificationList+UnderLine+"删除全部通知";
	public static final String NotificationListItemClick = NotificationList+UnderLine+"通知列表单击";
	public static final String NotificationListItemLongClick = NotificationList+UnderLine+"通知列表长按";
	
	
	//设置
	public static final String Setting = "设置";
	/**
	 * The prefix text 设置 also ends MainMenuSettingClick and CommonMeSettingClick. The logout key
	 * here, 设置_退出登录, differs from 我的豆邻_退出登录 only by its prefix.
	 */
	public static final String SettingAboutUsClick = Setting+UnderLine+"关于我们";
	public static final String SettingBindThirdAccountClick = Setting+UnderLine+"设置绑定";
	public static final String SettingCheckVersionClick = Setting+UnderLine+"版本检测";
	public static final String SettingClearCacheClick = Setting+UnderLine+"清除缓存";
	public static final String SettingFeedBackClick = Setting+UnderLine+"意见反馈";
	public static final String SettingLoginClick = Setting+UnderLine+"从设置登录";
	public static final String SettingLogoutClick = Setting+UnderLine+"退出登录";
	public static final String SettingPushServiceClick = Setting+UnderLine+"推送服务";
	public static final String SettingShareSoftwareClick = Setting+UnderLine+"软件分享";

	


	public static final String BindThirdPlatform = "绑定账号";
	/**
	 * Each platform has a bind key and an unbind key; the unbind suffix puts 取消 in front of the
	 * bind suffix, as in 绑定账号_绑定腾讯 and 绑定账号_取消绑定腾讯.
	 */
	public static final String BindThirdPlatformTengxunClick = BindThirdPlatform+UnderLine+"绑定腾讯";
	public static final String BindThirdPlatformDoubanClick = BindThirdPlatform+UnderLine+"绑定豆瓣";
	public static final String BindThirdPlatformXinlangClick = BindThirdPlatform+UnderLine+"绑定新浪";
	public static final String BindThirdPlatformTengxunCancelClick = BindThirdPlatform+UnderLine+"取消绑定腾讯";
	public static final String BindThirdPlatformDoubanCancelClick = BindThirdPlatform+UnderLine+"取消绑定豆瓣";
	public static final String BindThirdPlatformXinlangCancelClick = BindThirdPlatform+UnderLine+"取消绑定新浪";
	public static final String BindThirdPlatformBackClick = BindThirdPlatform+UnderLine+"返回按钮";

	
	//邀请
	public static final String Invite= "邀请";
	public static final String InviteSelectCinemaClick=Invite+UnderLine+"选择影院";
	public static final String InviteSelectMovieClick=Invite+UnderLine+"邀请选择电影";
	/**
	 * The chosen recipient kind sits in ASCII parentheses inside the value, as in
	 * 邀请_选择邀请对象(想看此电影的人).
	 */
	public static final String InviteSelectWantSeePeopleClick=Invite+UnderLine+"选择邀请对象(想看此电影的人)";
	public static final String InviteSelectTengxunFriendsClick=Invite+UnderLine+"选择邀请对象(腾讯好友)";
	public static final String InviteSelectDoubanFriendsClick=Invite+UnderLine+"选择邀请对象(豆瓣好友)";
	public static final String InviteSelectPhoneContactClick=Invite+UnderLine+"选择邀请对象(我的联系人)";
	public static final String InvitePlatformInviteClick = Invite+UnderLine+"平台邀请";
	public static final String InviteSmsInviteClick = Invite+UnderLine+"短信邀请";
	public static final String InviteSendInviteClick = Invite+UnderLine+"发送邀请按钮";
	
	public static final String InviteDetail="邀请详情";
	public static final String InviteDetailMovieImageClick=InviteDetail+UnderLine+"电影图片单击";
	public static final String InviteDetailBackClick=InviteDetail+UnderLine+"返回";

	
	//影院列表(新)  父类
	public static final String CinemaListNew = "影院选择";
	/**
	 * Prefix 影院选择. The list and map forms of the same action have different suffixes, such as 列表影院
	 * and 地图影院.
	 */
	public static final String CinemaListNewScheduleClick = CinemaListNew+UnderLine+"列表排期";
	public static final String CinemaListNewItemClick = CinemaListNew+UnderLine+"列表影院";
	public static final String CinemaListNewListScroll = CinemaListNew+UnderLine+"列表滑动";
	public static final String CinemaListNewMapCinemaClick = CinemaListNew+UnderLine+"地图影院";
	public static final String CinemaListNewMapPriceClick = CinemaListNew+UnderLine+"地图价格";
	public static final String CinemaListNewMapScroll = CinemaListNew+UnderLine+"地图滑动";
	public static final String CinemaListNewByPriceClick = CinemaListNew+UnderLine+"按价钱";  	
	public static final String CinemaListNewByAreaClick = CinemaListNew+UnderLine+"按区域";
	/**
	 * The three day keys, 今天, 明天 and 后天, match the schedule-day keys of CinemaDetail but use this
	 * prefix and have no (排期) tag.
	 */
	public static final String CinemaListNewByCurDayClick = CinemaListNew+UnderLine+"今天";  
	public static final String CinemaListNewByLatDayClick = CinemaListNew+UnderLine+"明天";
	public static final String CinemaListNewByLasDayClick = CinemaListNew+UnderLine+"后天";
	public static final String CinemaListNewBackClick = CinemaListNew+UnderLine+"返回";
	public static final String CinemaListNewPhoneBackClick = CinemaListNew+UnderLine+"手机返回";
	public static final String CinemaListNewSearchClick = CinemaListNew+UnderLine+"搜索";  
	public static final String CinemaListNewSearchResultClick = CinemaListNew+UnderLine+"点击搜索结果"; 
	
	//通用主页(日历形式)     父类
	public static final String CommonHome = "主页（日历形式）";
	/**
	 * The prefix 主页（日历形式） uses full-width parentheses, unlike the ASCII ones in the CinemaDetail
	 * and Invite values, so any text compared with these keys has to use the same characters.
	 */
	public static final String CommonHomeTagClick = CommonHome+UnderLine+"电影";
	public static final String CommonHomeHitItemClick = CommonHome+UnderLine+"查看正在热映";
	public static final String CommonHomeLaterItemClick = CommonHome+UnderLine+"查看即将上映";
	public static final String CommonHomeHitScroll = CommonHome+UnderLine+"正在热映滑动";
	public static final String CommonHomeLaterScroll = CommonHome+UnderLine+"即将上映滑动";
	public static final String CommonHomeBottomUpdateClick = CommonHome+UnderLine+"底部更新";
	public static final String CommonHomeSwitchCityClick = CommonHome+UnderLine+"城市";
	public static final String CommonHomeMovieItemClick = CommonHome+UnderLine+"查看电影";
	
	//通用影院     父类
	public static final String CommonCinema = "影院";
	/**
	 * The prefix 影院 leads. Its map-cinema and map-price suffixes equal those of CinemaListNew, but
	 * 影院_地图影院 and 影院选择_地图影院 stay distinct.
	 */
	public static final String CommonCinemaAreaItemClick = CommonCinema+UnderLine+"区域";
	public static final String CommonCinemaCilck = CommonCinema+UnderLine+"具体影院";
	public static final String CommonCinemaPhoneBackClick = CommonCinema+UnderLine+"手机返回";
	public static final String CommonCinemaMapCinemaClick = CommonCinema+UnderLine+"地图影院";
	public static final String CommonCinemaMapPriceClick = CommonCinema+UnderLine+"地图价格";
	public static final String CommonCinemaScroll= CommonCinema+UnderLine+"滑动";
	public static final String CommonCinemaTagClick= CommonCinema+UnderLine+"影院标签";
	
	 //影院列表
	public static final String CinemaList = "影院列表";
	/**
	 * 按价钱 and 按区域 repeat suffixes from CinemaListNew, and the prefixes 影院列表 and 影院选择 keep the keys
	 * apart.
	 */
	public static final String CinemaListScheduleLayoutClick = CinemaList+UnderLine+"排期点击";
	public static final String CinemaListMapCinemaClick = CinemaList+UnderLine+"地图列表影院标注";
	public static final String CinemaListPriceListItemClick = CinemaList+UnderLine+"价格影院列表";
	public static final String CinemaListByPriceClick = CinemaList+UnderLine+"按价钱";
	public static final String CinemaListAreaListItemClick = CinemaList+UnderLine+"区域影院列表";
	public static final String CinemaListByAreaClick = CinemaList+UnderLine+"按区域";
	public static final String CinemaListSearchListItemClick = CinemaList+UnderLine+"搜索影院列表";
	public static final String CinemaListSearchClick = CinemaList+UnderLine+"搜索电影";   	
	public static final String CinemaListSwitchMapClick = CinemaList+UnderLine+"切换地图";  	
	public static final String CinemaListBackClick = CinemaList+UnderLine+"返回按钮";
	
	
	//通用影院列表
	public static final String CommonCinemaList = "通用影院列表";
	/**
	 * Generic cinema-list keys start with 通用影院列表_, so its 返回按钮 key differs from every other back
	 * key in this file.
	 */
	public static final String CommonCinemaListSelectCinemaClick = CommonCinemaList+UnderLine+"选中某一影院";
	public static final String CommonCinemaListUpdateClick = CommonCinemaList+UnderLine+"刷新影院列表";
	public static final String CommonCinemaListBackClick = CommonCinemaList+UnderLine+"返回按钮";

	
	//通用影院购票页面
	public static final String CinemaPurchase = "购买";
	/**
	 * Each payment-method key names its method in ASCII parentheses. Going by value,
	 * CinemaPurchasePurchaseSuccessClick records 购买_支付成功.
	 */
	public static final String CinemaPurchasePurchaseClick = CinemaPurchase+UnderLine+"立即购买";
	public static final String CinemaPurchaseSelectPhoneClick = CinemaPurchase+UnderLine+"选择手机号";
	public static final String CinemaPurchaseUnionpayClick = CinemaPurchase+UnderLine+"支付方式(手机银联)";
	public static final String CinemaPurchaseAlipayClick = CinemaPurchase+UnderLine+"支付方式(支付宝)";
	public static final String CinemaPurchasePurchaseSuccessClick = CinemaPurchase+UnderLine+"支付成功";
	public static final String CinemaPurchaseBackClick = CinemaPurchase+UnderLine+"返回按钮";
	
	
	//适合通兑券的影院列表
	public static final String KangouCinemaList = "适合的影院";
	/**
	 * Two keys share this prefix, 适合的影院_重选影院 and 适合的影院_返回按钮.
	 */
	public static final String KangouCinemaListSelectCinemaClick = KangouCinemaList+UnderLine+"重选影院";
	public static final String KangouCinemaListBackClick = KangouCinemaList+UnderLine+"返回按钮";
}
