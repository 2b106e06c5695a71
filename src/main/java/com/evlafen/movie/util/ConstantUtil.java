/*
 * Collects the app's shared constants in one holder with no methods: payment channel codes, order,
 * product, user, movie and follow status codes, five-digit error codes, keys for response fields
 * and intent extras, comment source codes, platform type names and fixed interface-call
 * parameters. Most codes are strings, so comparing them calls for equals rather than ==, while the
 * payment channel codes and the request code are ints.
 */
package com.evlafen.movie.util;

public class ConstantUtil {
	public static final String server_url = "https://msp.alipay.com/x.htm";
	public static final int ALIPAYTYPE = 1;
	public static final int UNIONPAYTYPE = 2;
	public static final int REQUESTCODE = 100;
	public static final String ALIPAY_PLUGIN_NAME = "Alipay_msp_2.5.2_0426.apk";
	
	
	public static final String WEIXIN_APP_ID = "YOUR_WEIXIN_APP_ID";
	
	public static final String MP_API_TOKEN = "YOUR_MP_API_TOKEN";
	
	//支付完成后的订单分为本地订单、通对
	public static final String LOCAL_ORDER_PAY = "1";//本地点餐
	/**
	 * These order codes reuse the values "1" and "2" that the product types below also use, so a
	 * code only means something together with the field it came from.
	 */
	public static final String NEW_ORDER_PAY = "2";//通对点餐
	
	//选择商品类型，1为通对，2为选座
	public static final String PRODUCTYPE_TONGDUI = "1";
	public static final String PRODUCTYPE_XUANZUO = "2";
	
	/**
     * 
     * 应用错误码信息定义如下:
     * 五位错误码
     */
    //成功 系统
    public static final String ERRORCODE_SYSTEM_SUCCESS = "00001";
    //成功 后台
    public static final String ERRORCODE_MOVIE_SUCCESS = "01001";
    //系统错误
    public static final String ERRORCODE_SYSTEM_ERROR = "00000";
    //描述，电影不存在
    public static final String ERRORCODE_MOVIE_DELETED = "01005";
    //描述，已收藏过此电影
    public static final String ERRORCODE_MOVIE_COLLECTED = "01006";
    
	public static final String IMAGE_POSITION = "com.nostra13.example.universalimageloader.IMAGE_POSITION";
	public static final String IMAGES = "com.nostra13.example.universalimageloader.IMAGES";
	
	/**
	 * Unlike the codes above, these are field names to look up in a response, not values to
	 * compare against.
	 */
	public static final String FANS = "fans";//Fans  粉丝数
	public static final String FOCUS = "focus";//Focus 关注数
	public static final String TOTAL_PAGE = "totalPage";//TOTAL_PAGE 总页数
	public static final String RESPONSE = "response";//RESPONSE 请求返回结果
	public static final String SUCCESS = "success";//success 成功
	public static final String MESSAGE = "message";//message 错误信息
	public static final String DATA = "data";//DATA 参数
	public static final String RECORD = "record"; //RECORD 详细信息
	
	//用户类型,1:普通用户,2:商家,3:VIP用户
	public static final String USERTYPE_NORMAL = "1";
	public static final String USERTYPE_SELLER = "2";
	public static final String USERTYPE_VIP = "3";
	//是否热映状态
	public static final String HIT_MOVIE = "1";
	public static final String LATER_MOVIE = "2";

	
	//订单状态，0表示未支付，1表示已支付
	public static final String ORDERSTATUS_NO = "0";
	public static final String ORDERSTATUS_YES = "1";
	
	//是否关注状态
	public static final String FOCUS_NONE = "0";
	public static final String FOCUS_ALREADY = "1";
	
	//在我邀请和邀请我的界面显示的标签1是我邀请的，2是邀请我的界面
	public static final String INVITE_I_TO = "1";
	public static final String INVITE_TO_ME = "2";

	//性别 m:标识男、f:标识女
	public static final String MAIL =  "m";
	public static final String FEMAIL = "f";

	//用户主页  从哪一个Tab进入自己的个人中心界面的提示
	public static final String ME_EXTRA = "whichLabel";
	public static final String ME_ORDER_LABEL = "order";
	public static final String ME_INVITE_LABEL = "invite";
	public static final String ME_WANT_LABEL = "want";
	
	//评论的来源 
	public static final String COMEFROMWEIBO = "2";//Comefrom 数据引入
	public static final String COMEFROMDOUBAN = "3";
	public static final String COMEFROMTAOBAO = "4";
	public static final String COMEFROMQWEIBO = "5";
	public static final String COMEFROMRENREN = "6";
	
	public static final String QWEIBOTYPE = "qweibo";
	public static final String SINATYPE = "sina";
	public static final String TAOBAOTYPE = "taobao";
	public static final String DOUBANTYPE = "douban";
	public static final String RENRENTYPE = "renren";
	
	//接口调用参数
	public static final String EVLAFEN_APPKEY = "YOUR_APP_KEY";
	public static final String EVLAFEN_APP_SECRET = "YOUR_APP_SECRET";
	public static final String EVLAFEN_FORMAT = "json";
	public static final String EVLAFEN_V = "1.0";
	public static final String EVLAFEN_SIGN_METHOD = "md5";
	
}
