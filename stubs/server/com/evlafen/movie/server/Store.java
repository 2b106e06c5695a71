/*
 * At construction the seed's cinema offers are joined with their seller's name and telephone, its
 * relative offsets (hoursAgo, inDays, daysAgo) become timestamps counted from the current time,
 * and every endpoint is registered as a lambda in the api map. call picks an endpoint by key, and
 * any exception other than a Fail becomes errorCode 00000. All endpoints share the in-memory
 * lists, the follows and wants pairs, the votes map and the nextId counter, which also numbers
 * reviews, users, invites, orders, charges and uploads. Lookups go through find, which compares
 * values as strings, and lists are sliced by page, with a default pageSize of 10.
 */
package com.evlafen.movie.server;

import com.evlafen.movie.server.MovieServer.Params;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.URLEncoder;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * The stub server's data and endpoints: records seeded from seed.json, changed only by the calls.
 * Each endpoint returns the "data" of the envelope and may set the success message / errorCode on
 * its Params; a Fail becomes {"response":"fail"} with its errorCode and Chinese message.
 */
class Store {

	/** A refused call: errorCode 01005 item gone, 01006 already collected, 00000 anything else. */
	static class Fail extends RuntimeException {
		final String code;

		Fail(String code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	interface Api {
		Object call(Params p) throws Exception;
	}

	static final String[] USER = {"userId", "userName", "nickName", "avatar", "signature", "imageUrl", "userType",
			"location", "gender", "weiboUid", "tengxunUid", "doubanUid", "taobaoUid", "renrenUid"};
	static final String[] BRIEF = {"userId", "nickName", "avatar", "location", "signature", "gender", "userType"};
	static final String[] MOVIE = {"movieId", "movieName", "director", "actor", "movieType", "movieDuration",
			"averageScore", "tomatoScore", "imageUrl"};
	static final String[] CINEMA = {"cinemaId", "cinemaName", "phone", "baseAddress", "detailAddress", "districtName",
			"longitude", "latitude", "districtLongitude", "districtLatitude", "cityName"};
	static final String[] INVITEE_KINDS = {"contactInvitees", "tengxunInvitees", "doubanInvitees", "evlafenInvitees"};
	static final Pattern TRADE_NO = Pattern.compile("out_trade_no=\"([^\"]+)\"");
	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

	final Map<String, Api> api = new HashMap<String, Api>();
	/** Uploaded pictures by their path under /static/. */
	final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
	final JSONObject seed;
	final List<JSONObject> cities, movies, cinemas, offers = new ArrayList<JSONObject>(), users, reviews, invites,
			orders, cards, prices, charges = new ArrayList<JSONObject>(), kept = new ArrayList<JSONObject>();
	/** follows [fan, followed user]; wants [user, movie]; both oldest first. */
	final List<long[]> follows, wants;
	/** reviewId/userId -> 1 support, 0 oppose */
	final Map<String, Integer> votes = new HashMap<String, Integer>();
	long nextId = 1000;

	Store() throws Exception {
		try (InputStream in = Store.class.getResourceAsStream("seed.json")) {
			seed = new JSONObject(new String(in.readAllBytes(), UTF_8));
		}
		cities = list(seed.getJSONArray("cities"));
		movies = list(seed.getJSONArray("movies"));
		cinemas = list(seed.getJSONArray("cinemas"));
		users = list(seed.getJSONArray("users"));
		reviews = list(seed.getJSONArray("reviews"));
		invites = list(seed.getJSONArray("invites"));
		orders = list(seed.getJSONArray("orders"));
		cards = list(seed.getJSONArray("cards"));
		prices = list(seed.getJSONArray("cardPrices"));
		follows = pairs(seed.getJSONArray("follows"));
		wants = pairs(seed.getJSONArray("wants"));
		LocalDateTime now = LocalDateTime.now();
		for (JSONObject c : cinemas) {
			for (JSONObject o : list(c.getJSONArray("offers"))) {
				JSONObject seller = find(list(seed.getJSONArray("sellers")), "sellerId", o.get("sellerId"), "00000", "");
				offers.add(o.put("cinemaId", c.get("cinemaId")).put("sellerName", seller.get("sellerName"))
						.put("telephone", seller.get("telephone")));
			}
		}
		for (JSONObject u : users) {
			u.put("accessTime", now.format(TIME));
		}
		for (JSONObject r : reviews) {
			r.put("reviewTime", now.minusHours((Integer) r.remove("hoursAgo")).format(TIME));
		}
		for (JSONObject i : invites) {
			i.put("inviteDate", now.plusDays((Integer) i.remove("inDays")).withHour(19).withMinute(30).format(TIME));
		}
		for (JSONObject o : orders) {
			JSONObject t = offer(o.getLong("productId"));
			double total = t.getDouble("price") * o.getInt("purchaseNum");
			o.put("orderDate", now.minusDays((Integer) o.remove("daysAgo")).format(TIME)).put("isReview", "0").put("price", t.getDouble("price"))
					.put("info", payInfo(o.getString("orderNum"), t.getString("productName"), total, o.getInt("payType")));
		}
		common();
		movie();
		cinema();
		user();
	}

	/** Runs one endpoint and wraps its answer in the envelope. */
	JSONObject call(String key, Params p) {
		JSONObject env = new JSONObject();
		try {
			try {
				Api a = api.get(key);
				if (a == null) {
					throw new Fail("00000", "接口不存在: " + key);
				}
				Object data = a.call(p);
				env.put("response", "success").put("message", p.msg).put("errorCode", p.code).put("data", data == null ? "" : data);
			} catch (Fail f) {
				env.put("response", "fail").put("message", f.getMessage()).put("errorCode", f.code).put("data", "");
			} catch (Exception e) {
				env.put("response", "fail").put("message", "系统错误").put("errorCode", "00000").put("data", "");
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return env;
	}

	private void on(String key, Api a) {
		api.put(key, a);
	}

	// ---------------------------------------------------------------- common, card

	private void common() {
		on("common/getCityList", p -> {
			JSONArray hot = new JSONArray(), all = new JSONArray();
			for (JSONObject c : cities) {
				all.put(new JSONObject(c, new String[] {"cityName", "spellcode", "firstCode", "latitude", "longitude"}));
				if (c.optInt("hot") == 1) {
					hot.put(new JSONObject().put("cityName", c.get("cityName")));
				}
			}
			return new JSONObject().put("hotCities", hot).put("allCities", all);
		});
		on("common/downLoadCount", p -> new JSONObject().put("count", keep(p, "download")));
		on("common/saveClientError", p -> keep(p, "clientError"));
		on("common/checkVersion", p -> seed.getJSONObject("version"));
		on("common/getPropertyCount", p -> property(user(p.l("userId"))));
		on("common/addUpdatePicture", p -> upload(p, user(p.l("userId")), "avatar"));
		on("common/updateHomePageImage", p -> upload(p, user(p.l("userId")), "imageUrl"));
		on("common/saveFeedback", p -> {
			p.s("content");
			p.msg = "感谢您的反馈";
			return keep(p, "feedback");
		});
		on("card/getCountPriceList", p -> {
			JSONArray a = new JSONArray();
			for (JSONObject c : prices) {
				a.put(new JSONObject(c, new String[] {"countPrice", "countDes", "limitRemark"}));
			}
			return a;
		});
		on("card/validateCardNumber", p -> {
			card(p);
			p.msg = "卡号有效";
			return "";
		});
		on("card/evlafenCardSearch", p -> {
			JSONObject c = find(cards, "cardNumber", p.s("cardNumber"), "00000", "卡号不存在");
			return new JSONObject(c, new String[] {"cardNumber", "cardStatus", "cardValidDate", "cardTotalPoint", "cardRemainPoint"});
		});
		on("card/giftCardCharge", this::charge);
		on("card/evlafenCardCharge", this::charge);
		on("card/evlafenCardChargeAlipayCheck", p -> {
			JSONObject ch = pay(p, charges, "chargeNum");
			JSONObject c = find(cards, "cardNumber", ch.get("cardNumber"), "00000", "卡号不存在");
			c.put("cardTotalPoint", c.getInt("cardTotalPoint") + ch.getInt("pointNum"))
					.put("cardRemainPoint", c.getInt("cardRemainPoint") + ch.getInt("pointNum"));
			p.msg = "充值成功";
			return new JSONObject(c, new String[] {"cardNumber", "cardRemainPoint"});
		});
	}

	private JSONObject card(Params p) throws JSONException {
		JSONObject c = find(cards, "cardNumber", p.s("cardNumber"), "00000", "卡号不存在");
		if (!"正常".equals(c.optString("cardStatus"))) {
			throw new Fail("00000", "该卡" + c.optString("cardStatus") + "，不能充值");
		}
		return c;
	}

	private Object charge(Params p) throws JSONException {
		JSONObject c = card(p);
		int points = p.i("pointNum");
		JSONObject price = first(prices, x -> x.optInt("minPoint") <= points && points <= x.optInt("maxPoint"));
		if (price == null) {
			throw new Fail("00000", "充值点数应在1-5000之间");
		}
		double amount = points * price.getDouble("countPrice");
		String no = "C" + stamp();
		charges.add(new JSONObject().put("chargeNum", no).put("cardNumber", c.get("cardNumber")).put("pointNum", points)
				.put("amount", amount).put("orderStatus", "0"));
		return new JSONObject().put("chargeNum", no).put("info", payInfo(no, "点卡充值" + points + "点", amount, p.i("payType", 1)));
	}

	// ---------------------------------------------------------------- movies, reviews

	private void movie() {
		on("movie/getPlayMovieList2", p -> {
			String city = city(p.s("cityName")).getString("cityName");
			JSONArray hit = new JSONArray(), later = new JSONArray();
			for (JSONObject m : movies) {
				String status = status(m);
				if (!"0".equals(status)) {
					("1".equals(status) ? hit : later).put(movieVO(m, city));
				}
			}
			return new JSONObject().put("hitMovies", hit).put("laterMovies", later);
		});
		on("movie/getMovieDetail", p -> {
			JSONObject m = movie(p.l("movieId")), o = movieVO(m, "");
			JSONArray stills = new JSONArray();
			for (int i = 1; i <= m.optInt("stills"); i++) {
				stills.put(new JSONObject().put("imageUrl", "still/m" + m.get("movieId") + "_" + i + ".jpg"));
			}
			return o.put("summary", m.optString("summary")).put("movieImages", new JSONObject().put("juzhao", stills));
		});
		on("movie/getToSeeUserList", p -> {
			long id = movie(p.l("movieId")).getLong("movieId");
			JSONArray a = new JSONArray();
			for (long u : firsts(wants, id)) {
				a.put(new JSONObject(user(u), new String[] {"userId", "avatar", "nickName"}));
			}
			return new JSONObject().put("toSeeUserList", a).put("isToSee", has(wants, p.l("userId", 0), id));
		});
		on("movie/validateUserToSeeMovie", p -> new JSONObject().put("isToSee", has(wants, p.l("userId"), movie(p.l("movieId")).getLong("movieId"))));
		on("movie/addOrDelUserToSeeMovie", p -> {
			long u = user(p.l("userId")).getLong("userId"), m = movie(p.l("movieId")).getLong("movieId");
			boolean add = !has(wants, u, m);
			toggle(wants, u, m, add);
			p.msg = add ? "已加入想看" : "已取消想看";
			return new JSONObject().put("isToSee", add);
		});
		on("movie/deleteToSeeMovieUser", p -> {
			long m = movie(p.l("movieId")).getLong("movieId"), u = user(p.l("userId")).getLong("userId");
			if (!has(wants, u, m)) {
				throw new Fail("00000", "您没有收藏这部电影");
			}
			toggle(wants, u, m, false);
			p.msg = "删除成功";
			return "";
		});
		on("user/updateUserLikeMovie", p -> {
			long m = movie(p.l("movieId")).getLong("movieId"), u = user(p.l("userId")).getLong("userId");
			if (has(wants, u, m)) {
				throw new Fail("01006", "您已收藏过此电影");
			}
			toggle(wants, u, m, true);
			p.msg = "收藏成功";
			return "";
		});
		on("movie/getToSeeMovieUserList", p -> {
			List<JSONObject> l = new ArrayList<JSONObject>();
			for (long u : firsts(wants, movie(p.l("movieId")).getLong("movieId"))) {
				l.add(new JSONObject(user(u), BRIEF).put("source", "1"));
			}
			return page(p, l);
		});
		on("movie/searchMovieList", this::searchMovies);
		on("movie/movieRecommend", p -> {
			List<JSONObject> l = new ArrayList<JSONObject>();
			for (JSONObject m : movies) {
				if ("1".equals(status(m))) {
					l.add(movieVO(m, p.s("cityName", "")));
				}
			}
			l.sort(Comparator.comparingDouble(m -> -m.optDouble("averageScore")));
			return page(p, l);
		});
		on("movie/shareMovieToWeibo", p -> share(p, "weiboUid", "新浪微博"));
		on("movie/shareMovieToQWeibo", p -> share(p, "tengxunUid", "腾讯微博"));
		on("review/getMovieReviewList", p -> {
			long m = movie(p.l("movieId")).getLong("movieId");
			List<JSONObject> l = new ArrayList<JSONObject>();
			for (JSONObject r : reviews) {
				if (r.getLong("movieId") == m) {
					JSONObject u = user(r.getLong("userId"));
					l.add(0, new JSONObject(r.toString()).put("nickName", u.get("nickName")).put("avatar", u.get("avatar")));
				}
			}
			return page(p, l);
		});
		on("review/saveMovieReview", p -> {
			long m = movie(p.l("movieId")).getLong("movieId"), u = user(p.l("userId")).getLong("userId"), feed = p.l("reviewFeedId", 0);
			String content = p.s("content");
			if (content.length() > 140) {
				throw new Fail("00000", "评论不能超过140字");
			}
			if (feed != 0) {
				review(feed);
			}
			JSONObject r = new JSONObject().put("reviewId", ++nextId).put("movieId", m).put("userId", u).put("reviewFeedId", feed)
					.put("atUsers", p.s("atUsers", "")).put("title", "").put("content", content).put("support", 0).put("reject", 0)
					.put("reviewTime", LocalDateTime.now().format(TIME));
			reviews.add(r);
			p.msg = feed == 0 ? "评论成功" : "回复成功";
			return r;
		});
		on("review/supportMovieReview", p -> {
			JSONObject r = review(p.l("reviewId"));
			long u = user(p.l("userId")).getLong("userId");
			int type = p.i("type");
			if (type != 0 && type != 1) {
				throw new Fail("00000", "参数type错误");
			}
			String key = r.get("reviewId") + "/" + u, field = type == 1 ? "support" : "reject";
			Integer old = votes.get(key);
			if (r.getLong("userId") == u) {
				p.code = "0001";
				p.msg = "不能评价自己的评论";
			} else if (old != null && old == type) {
				p.code = "0002";
				p.msg = type == 1 ? "您已经支持过了" : "您已经反对过了";
			} else {
				if (old != null) {
					String was = old == 1 ? "support" : "reject";
					r.put(was, r.getInt(was) - 1);
				}
				r.put(field, r.getInt(field) + 1);
				votes.put(key, type);
				p.code = old == null ? "0000" : "0003";
				p.msg = type == 1 ? "支持成功" : "反对成功";
			}
			return new JSONObject(r, new String[] {"reviewId", "support", "reject"});
		});
		on("review/forwardReview", p -> forward(p));
		on("review/forwardLink", p -> forward(p));
	}

	private Object searchMovies(Params p) throws JSONException {
		String k = p.s("keyword");
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject m : movies) {
			if ((m.optString("movieName") + m.optString("director") + m.optString("actor")).contains(k)) {
				l.add(movieVO(m, p.s("cityName", "")));
			}
		}
		return page(p, l);
	}

	private Object share(Params p, String uidField, String site) throws JSONException {
		if (!bound(user(p.l("userId")).optString(uidField))) {
			throw new Fail("00000", "请先绑定" + site);
		}
		p.msg = "分享成功";
		return keep(p, "share");
	}

	private Object forward(Params p) throws JSONException {
		review(p.l("reviewId"));
		user(p.l("userId"));
		if (!bound(p.s("weiboUid", "")) && !bound(p.s("tengxunUid", ""))) {
			throw new Fail("00000", "请先绑定微博");
		}
		p.msg = "转发成功";
		return keep(p, "forward");
	}

	// ---------------------------------------------------------------- cinemas, tickets, orders

	private void cinema() {
		on("cinema/getNearInfoList2", p -> new JSONObject().put("cinemaList", nearCinemas(p)).put("userList", nearUsers(p)));
		on("cinema/getNearUsers", this::nearUsers);
		on("cinema/getMovieCinemaList", p -> {
			String city = city(p.s("cityName")).getString("cityName");
			long m = movie(p.l("movieId")).getLong("movieId");
			int day = day(p);
			JSONArray a = new JSONArray();
			for (JSONObject c : cinemas) {
				List<String> t = times(c, m, day);
				if (c.getString("cityName").equals(city) && !t.isEmpty()) {
					a.put(cinemaVO(c).put("scheduleList", schedule(t)));
				}
			}
			return a;
		});
		on("cinema/getCinemaSchedule", p -> {
			JSONObject c = cinema(p.l("cinemaId"));
			int day = day(p);
			JSONArray a = new JSONArray();
			for (JSONObject m : movies) {
				List<String> t = times(c, m.getLong("movieId"), day);
				if (!t.isEmpty()) {
					a.put(movieVO(m, c.getString("cityName")).put("movieImage", m.get("imageUrl")).put("scheduleList", schedule(t)));
				}
			}
			return a;
		});
		on("cinema/cinemaSearch", p -> {
			String k = p.s("keyword"), city = p.s("cityName", "");
			List<JSONObject> l = new ArrayList<JSONObject>();
			for (JSONObject c : cinemas) {
				if ((c.optString("cinemaName") + c.optString("baseAddress") + c.optString("detailAddress")).contains(k)
						&& (city.isEmpty() || c.getString("cityName").equals(city(city).getString("cityName")))) {
					l.add(cinemaVO(c));
				}
			}
			return page(p, l);
		});
		on("cinema/cinemaRecommend", p -> {
			String city = city(p.s("cityName")).getString("cityName");
			List<JSONObject> l = new ArrayList<JSONObject>();
			for (JSONObject c : cinemas) {
				if (c.getString("cityName").equals(city)) {
					l.add(cinemaVO(c));
				}
			}
			return page(p, l);
		});
		on("ticket/getTickets2", p -> {
			Object c = cinema(p.l("cinemaId")).get("cinemaId");
			String type = p.s("productType");
			JSONArray a = new JSONArray();
			for (JSONObject t : offers) {
				if (t.get("cinemaId").equals(c) && t.optString("productType").equals(type)) {
					a.put(new JSONObject(t.toString()));
				}
			}
			return a;
		});
		on("ticket/orderCreate", p -> {
			long u = user(p.l("userId")).getLong("userId");
			JSONObject t = offer(p.l("productId"));
			int n = p.i("purchaseNum"), payType = p.i("payType");
			double total = t.getDouble("price") * n;
			if (n < 1 || n > 5) {
				throw new Fail("00000", "每次可购买1-5张");
			}
			if (Math.abs(p.d("price") - total) > 0.01) {
				throw new Fail("00000", "订单金额不正确");
			}
			if (payType != 1 && payType != 2) {
				throw new Fail("00000", "参数payType错误");
			}
			long m = p.l("movieId", 0);
			if (m != 0) {
				movie(m);
			}
			String no = stamp(), info = payInfo(no, t.getString("productName"), total, payType);
			orders.add(new JSONObject().put("orderNum", no).put("userId", u).put("productId", t.get("productId")).put("purchaseNum", n)
					.put("telephone", p.s("telephone")).put("price", t.getDouble("price")).put("payType", payType).put("movieId", m)
					.put("playDate", p.s("playDate", "")).put("seatInfo", p.s("seatInfo", "")).put("orderStatus", "0")
					.put("isReview", "0").put("orderDate", LocalDateTime.now().format(TIME)).put("info", info));
			p.msg = "订单已生成";
			return new JSONObject().put("orderNum", no).put("info", info);
		});
		on("ticket/payOrderResultCheck2", p -> new JSONObject().put("orderNum", pay(p, orders, "orderNum").get("orderNum")));
		on("ticket/getMyOrderList", p -> {
			List<JSONObject> l = paidOrders(user(p.l("userId")).getLong("userId"));
			Collections.reverse(l);
			return page(p, l);
		});
	}

	private JSONArray nearCinemas(Params p) throws JSONException {
		String city = p.s("cityName", "");
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject c : cinemas) {
			if ((city.isEmpty() || c.getString("cityName").equals(city(city).getString("cityName"))) && near(p, c)) {
				l.add(c);
			}
		}
		return sortByDistance(p, l, this::cinemaVO);
	}

	private JSONArray nearUsers(Params p) throws JSONException {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject u : users) {
			if (u.has("latitude") && near(p, u)) {
				l.add(u);
			}
		}
		return sortByDistance(p, l, u -> new JSONObject(u, new String[] {"userId", "nickName", "avatar", "gender", "userType",
				"longitude", "latitude", "accessTime", "location"}));
	}

	interface VO {
		JSONObject of(JSONObject o) throws JSONException;
	}

	private JSONArray sortByDistance(Params p, List<JSONObject> l, VO vo) throws JSONException {
		double lat = p.d("latitude"), lng = p.d("longitude");
		l.sort(Comparator.comparingDouble(o -> metres(lat, lng, o.optDouble("latitude"), o.optDouble("longitude"))));
		JSONArray a = new JSONArray();
		for (JSONObject o : l) {
			a.put(vo.of(o));
		}
		return a;
	}

	private boolean near(Params p, JSONObject o) {
		return metres(p.d("latitude"), p.d("longitude"), o.optDouble("latitude"), o.optDouble("longitude")) <= p.d("distance");
	}

	static double metres(double lat1, double lng1, double lat2, double lng2) {
		double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(a));
	}

	private int day(Params p) {
		int day = p.i("addDay", 0);
		if (day < 0 || day > 2) {
			throw new Fail("00000", "参数addDay错误");
		}
		return day;
	}

	/** The show times of a movie in a cinema on today + day. */
	private List<String> times(JSONObject c, long movieId, int day) {
		for (JSONObject s : list(c.optJSONArray("shows"))) {
			if (s.optLong("movieId") == movieId && list(s.optJSONArray("days"), day)) {
				return Arrays.asList(s.optString("times").split(" "));
			}
		}
		return Collections.emptyList();
	}

	private JSONArray schedule(List<String> times) throws JSONException {
		JSONArray a = new JSONArray();
		for (String t : times) {
			a.put(new JSONObject().put("showTime", t));
		}
		return a;
	}

	private JSONObject cinemaVO(JSONObject c) throws JSONException {
		JSONObject o = new JSONObject(c, CINEMA);
		int[] n = new int[5];
		for (JSONObject t : offers) {
			if (t.get("cinemaId").equals(c.get("cinemaId"))) {
				n[t.getInt("productType")]++;
			}
		}
		return o.put("minPrice", (int) minPrice(c)).put("tongduiquanCount", n[1]).put("xuanzuoquanCount", n[2])
				.put("yushouquanCount", n[3]).put("tuangouquanCount", n[4]);
	}

	private double minPrice(JSONObject c) {
		double min = 0;
		for (JSONObject t : offers) {
			if (t.opt("cinemaId").equals(c.opt("cinemaId")) && (min == 0 || t.optDouble("price") < min)) {
				min = t.optDouble("price");
			}
		}
		return min;
	}

	/** The user's paid orders as the order lists show them, oldest first. */
	private List<JSONObject> paidOrders(long u) throws JSONException {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject o : orders) {
			if (o.getLong("userId") == u && "1".equals(o.optString("orderStatus"))) {
				l.add(orderVO(o));
			}
		}
		return l;
	}

	private JSONObject orderVO(JSONObject o) throws JSONException {
		JSONObject t = offer(o.getLong("productId")), r = new JSONObject(o.toString());
		r.put("productType", t.get("productType")).put("productName", t.get("productName"))
				.put("cinemaName", cinema(t.getLong("cinemaId")).get("cinemaName"));
		if (o.getLong("movieId") != 0) {
			JSONObject m = movie(o.getLong("movieId"));
			r.put("movieName", m.get("movieName")).put("movieImage", m.get("imageUrl"));
		}
		return r;
	}

	/** Checks an Alipay result (resultStatus={9000} and out_trade_no="...") and marks that order / charge paid. */
	private JSONObject pay(Params p, List<JSONObject> l, String key) throws JSONException {
		String content = p.s("content");
		Matcher m = TRADE_NO.matcher(content);
		if (!content.contains("resultStatus={9000}") || !m.find()) {
			throw new Fail("00000", "支付未成功");
		}
		JSONObject o = find(l, key, m.group(1), "00000", "订单不存在");
		if (o.has("userId") && o.getLong("userId") != p.l("userId")) {
			throw new Fail("00000", "订单不存在");
		}
		if ("1".equals(o.optString("orderStatus"))) {
			throw new Fail("00000", "订单已支付");
		}
		o.put("orderStatus", "1");
		p.msg = "支付成功";
		return o;
	}

	/** The pay string the client hands to the pay plug-in: Alipay order text or URL-encoded UnionPay XML. */
	static String payInfo(String no, String subject, double amount, int payType) {
		if (payType == 2) {
			return URLEncoder.encode("<?xml version=\"1.0\" encoding=\"UTF-8\"?><upomp application=\"LanchPay.Req\">"
					+ "<merchantName>星光影票</merchantName><merchantOrderId>" + no + "</merchantOrderId><merchantOrderAmt>"
					+ Math.round(amount * 100) + "</merchantOrderAmt><merchantOrderDesc>" + subject + "</merchantOrderDesc></upomp>", UTF_8);
		}
		return "partner=\"2088000000000000\"&seller=\"pay@movieapp.example\"&out_trade_no=\"" + no + "\"&subject=\"" + subject
				+ "\"&body=\"" + subject + "\"&total_fee=\"" + String.format("%.2f", amount) + "\"";
	}

	private String stamp() {
		return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + (++nextId);
	}

	// ---------------------------------------------------------------- users, follows, invites

	private void user() {
		on("user/login", p -> {
			String name = p.s("userName");
			JSONObject u = first(users, x -> x.optString("userName").equalsIgnoreCase(name));
			if (u == null) {
				throw new Fail("00000", "用户名不存在");
			}
			if (!u.optString("password").equals(p.s("password"))) {
				throw new Fail("00000", "密码错误");
			}
			locate(u, p);
			p.msg = "登录成功";
			return new JSONObject(u, USER);
		});
		on("user/register", p -> {
			JSONObject u = newUser(p, p.s("userName"));
			p.msg = "注册成功";
			return new JSONObject(u, USER);
		});
		on("user/oauthInfoRegister", p -> {
			String field = uidField(p.s("source")), uid = p.s("uid");
			if (first(users, x -> x.optString(field).equals(uid)) != null) {
				throw new Fail("00000", "该账号已注册");
			}
			JSONObject u = newUser(p, p.s("email")).put(field, uid).put("signature", p.s("signature", ""))
					.put("avatar", p.s("avatar", ""));
			if (p.file != null) {
				upload(p, u, "avatar");
			}
			p.msg = "注册成功";
			return new JSONObject(u, USER);
		});
		on("user/oauthInfoRegister2", p -> {
			JSONObject u = user(p.l("userId"));
			String email = p.s("email");
			if (first(users, x -> x != u && x.optString("userName").equalsIgnoreCase(email)) != null) {
				throw new Fail("00000", "该邮箱已被注册");
			}
			u.put("userName", email).put("password", p.s("password")).put("nickName", p.s("nickName")).put("gender", gender(p))
					.put("location", p.s("location", u.optString("location"))).put("signature", p.s("signature", ""));
			if (p.file != null) {
				upload(p, u, "avatar");
			}
			p.msg = "资料已保存";
			return new JSONObject(u, USER);
		});
		on("user/saveOauthInfo", this::oauth);
		on("user/oauthInfoSave", this::oauth);
		on("user/oauthInfoSave2", this::oauth);
		on("user/bindUserAccount", this::oauth);
		on("user/unBindAccount", p -> {
			JSONObject u = user(p.l("userId"));
			String field = uidField(p.s("source"));
			if (!bound(u.optString(field))) {
				throw new Fail("00000", "未绑定该账号");
			}
			u.put(field, "");
			p.msg = "解除绑定成功";
			return new JSONObject(u, USER);
		});
		on("user/updateUserInfo", p -> {
			JSONObject u = user(p.l("userId")).put("signature", p.s("signature", ""));
			p.msg = "修改成功";
			return new JSONObject(u, USER);
		});
		on("user/updateUserHomePageImage", p -> {
			user(p.l("userId")).put("imageUrl", p.s("imageUrl"));
			p.msg = "设置成功";
			return "";
		});
		on("user/updateUserLocation", p -> {
			locate(user(p.l("userId")), p);
			return "";
		});
		on("user/getUserInfo2", p -> {
			JSONObject u = user(p.l("userId")), o = property(u);
			for (String k : USER) {
				o.put(k, u.opt(k));
			}
			return o.put("focusFlag", has(follows, p.l("fansUserId", 0), u.getLong("userId")) ? "1" : "0");
		});
		on("user/getUserHomeInfo", p -> {
			long u = user(p.l("userId")).getLong("userId"), other = p.l("anotherUserId", u);
			JSONArray want = new JSONArray(), sent = new JSONArray(), got = new JSONArray();
			for (long m : seconds(wants, u)) {
				want.put(wantVO(movie(m), other));
			}
			invites(u, sent, got);
			return new JSONObject().put("toSeeMovieList", want).put("orderList", new JSONArray(paidOrders(u))).put("inviteList", sent).put("inviteeList", got);
		});
		on("user/getUserHomeInfo2", p -> {
			long u = user(p.l("userId")).getLong("userId");
			return new JSONObject().put("fansList", briefs(firsts(follows, u))).put("focusList", briefs(seconds(follows, u)));
		});
		on("user/createFriendship", p -> {
			long u = user(p.l("userId")).getLong("userId"), f = user(p.l("friendId")).getLong("userId");
			if (u == f) {
				throw new Fail("00000", "不能关注自己");
			}
			if (has(follows, u, f)) {
				throw new Fail("00000", "您已经关注过了");
			}
			toggle(follows, u, f, true);
			p.msg = "关注成功";
			return "";
		});
		on("user/cancelFriendship", p -> {
			long u = user(p.l("userId")).getLong("userId"), f = user(p.l("friendId")).getLong("userId");
			if (!has(follows, u, f)) {
				throw new Fail("00000", "您还没有关注该用户");
			}
			toggle(follows, u, f, false);
			p.msg = "已取消关注";
			return "";
		});
		on("user/getUserFollowers3", p -> page(p, fans(p, firsts(follows, user(p.l("userId")).getLong("userId")), "userId")));
		on("user/getUserFriends3", p -> page(p, fans(p, seconds(follows, user(p.l("userId")).getLong("userId")), "friendId")));
		on("user/getDarenList", this::daren);
		on("user/userRecommend", this::daren);
		on("user/userSearch", p -> {
			String k = p.s("keyword");
			List<JSONObject> l = new ArrayList<JSONObject>();
			for (JSONObject u : users) {
				if (u.optString("nickName").contains(k)) {
					l.add(new JSONObject(u, BRIEF));
				}
			}
			return page(p, l);
		});
		on("user/getUserWantSee", p -> {
			long u = user(p.l("userId")).getLong("userId");
			List<JSONObject> l = new ArrayList<JSONObject>();
			for (long m : seconds(wants, u)) {
				l.add(wantVO(movie(m), p.l("anotherUserId", u)));
			}
			return page(p, l);
		});
		on("user/getDoubanFriends", p -> {
			long u = user(p.l("userId")).getLong("userId");
			p.s("doubanUid");
			List<Long> ids = new ArrayList<Long>(seconds(follows, u));
			ids.addAll(firsts(follows, u));
			return page(p, bound(ids, "doubanUid")).get("record");
		});
		on("user/getQWeiboMyListenningPeople", p -> qweibo(p, true));
		on("user/getQWeiboFansList", p -> qweibo(p, false));
		on("user/saveUserInvite", p -> {
			JSONObject u = user(p.l("userId"));
			long m = movie(p.l("movieId")).getLong("movieId"), c = p.l("cinemaId", 0);
			if (c != 0) {
				cinema(c);
			}
			JSONObject in;
			try {
				in = new JSONObject(p.s("invitees"));
			} catch (JSONException e) {
				throw new Fail("00000", "参数invitees错误");
			}
			JSONArray list = new JSONArray();
			for (String kind : INVITEE_KINDS) {
				for (JSONObject o : list(in.optJSONArray(kind))) {
					list.put(new JSONObject().put("inviteeId", ++nextId).put("userId", o.optLong("userId")).put("kind", kind)
							.put("nickName", o.optString("nickName")).put("phoneNumber", o.optString("phoneNumber")));
				}
			}
			if (list.length() == 0) {
				throw new Fail("00000", "请选择要邀请的好友");
			}
			JSONObject inv = new JSONObject().put("userInviteId", ++nextId).put("userId", u.get("userId"))
					.put("inviter", p.s("inviter", u.optString("nickName"))).put("inviteDate", p.s("inviteDate")).put("movieId", m)
					.put("cinemaId", c).put("address", p.s("address", "")).put("theme", p.s("theme", "")).put("invitees", list);
			invites.add(inv);
			p.msg = "邀请已发送";
			return new JSONObject().put("userInviteId", inv.get("userInviteId"));
		});
		on("user/getUserAllInvites", p -> {
			JSONArray sent = new JSONArray(), got = new JSONArray();
			invites(user(p.l("userId")).getLong("userId"), sent, got);
			for (int i = 0; i < sent.length(); i++) {
				got.put(sent.get(i));
			}
			return new JSONObject().put("invites", got);
		});
		on("user/deleteUserInviteById", p -> {
			JSONObject inv = invite(p.l("userInviteId"), 0);
			if (inv.getLong("userId") != p.l("userId")) {
				throw new Fail("00000", "只能删除自己发出的邀请");
			}
			invites.remove(inv);
			p.msg = "删除成功";
			return "";
		});
		on("user/deleteUserInviteeById", p -> deleteInvitee(p, invite(0, p.l("inviteeId")), x -> x.optLong("inviteeId") == p.l("inviteeId")));
		// 这里的 inviteeId 是邀请的 userInviteId, 删除其中当前用户那一项
		on("user/deleteUserInviteeById2", p -> deleteInvitee(p, invite(p.l("inviteeId"), 0), x -> x.optLong("userId") == p.l("userId")));
		on("user/getInviteDetail", p -> {
			// 调用方都传 userInviteId; 找不到时再按 inviteeId 找
			long id = p.l("inviteId");
			JSONObject inv = first(invites, x -> x.optLong("userInviteId") == id);
			inv = inv != null ? inv : invite(0, id);
			JSONObject o = movieVO(movie(inv.getLong("movieId")), ""), item = inviteVO(inv, null);
			return new JSONObject(o, new String[] {"movieId", "movieName", "imageUrl", "averageScore", "director", "actor",
					"movieType", "pubDate", "movieDuration"}).put("theme", inv.opt("theme")).put("inviteDate", inv.opt("inviteDate"))
					.put("cinemaName", item.get("cinemaName")).put("inviter", inv.opt("inviter")).put("invitees", item.get("invitees"));
		});
	}

	private JSONObject newUser(Params p, String email) throws JSONException {
		if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
			throw new Fail("00000", "邮箱格式不正确");
		}
		if (first(users, x -> x.optString("userName").equalsIgnoreCase(email)) != null) {
			throw new Fail("00000", "该邮箱已被注册");
		}
		JSONObject u = new JSONObject().put("userId", ++nextId).put("userName", email).put("password", p.s("password"))
				.put("nickName", p.s("nickName")).put("gender", gender(p)).put("userType", "1").put("signature", "")
				.put("avatar", "").put("imageUrl", "").put("location", p.s("cityName", p.s("location", ""))).put("weiboUid", "")
				.put("tengxunUid", "").put("doubanUid", "").put("taobaoUid", "").put("renrenUid", "");
		users.add(u);
		locate(u, p);
		return u;
	}

	private String gender(Params p) {
		String g = p.s("gender", "m");
		if (!g.equals("m") && !g.equals("f")) {
			throw new Fail("00000", "参数gender错误");
		}
		return g;
	}

	/** Keeps where the user was seen (login, register, location updates). */
	private void locate(JSONObject u, Params p) throws JSONException {
		if (p.d("latitude", 0) != 0) {
			u.put("latitude", p.d("latitude")).put("longitude", p.d("longitude"));
		}
		u.put("location", p.s("cityName", u.optString("location"))).put("accessTime", LocalDateTime.now().format(TIME));
	}

	/** Third-party sign-in: binds the uid to userId when given, else answers its user or, unknown, the profile to register with. */
	private Object oauth(Params p) throws JSONException {
		String field = uidField(p.s("source", p.s("type", ""))), uid = p.s("uid");
		long userId = p.l("userId", 0);
		JSONObject owner = first(users, x -> x.optString(field).equals(uid));
		if (userId != 0) {
			if (owner != null && owner.getLong("userId") != userId) {
				throw new Fail("00000", "该账号已绑定其他用户");
			}
			owner = user(userId).put(field, uid);
			p.msg = "绑定成功";
		}
		if (owner != null) {
			locate(owner, p);
			return new JSONObject(owner, USER);
		}
		JSONObject o = new JSONObject().put("uid", uid).put("email", "");
		for (String k : new String[] {"nickName", "avatar", "gender", "location", "signature"}) {
			o.put(k, p.s(k, ""));
		}
		return o;
	}

	private String uidField(String source) {
		switch (source) {
			case "2": case "sina": return "weiboUid";
			case "3": case "douban": return "doubanUid";
			case "4": case "taobao": return "taobaoUid";
			case "5": case "qweibo": return "tengxunUid";
			case "6": case "renren": return "renrenUid";
			default: throw new Fail("00000", "参数source错误");
		}
	}

	static boolean bound(String uid) {
		return !uid.isEmpty() && !uid.equals("0") && !uid.equals("{}");
	}

	private Object upload(Params p, JSONObject u, String field) throws JSONException {
		if (p.file == null) {
			throw new Fail("00000", "请选择图片");
		}
		String name = p.fileName == null ? "" : p.fileName, path = "upload/" + field + u.get("userId") + "_" + (++nextId)
				+ (name.contains(".") ? name.substring(name.lastIndexOf('.')) : ".jpg");
		uploads.put(path, p.file);
		u.put(field, path);
		p.msg = "上传成功";
		return new JSONObject(u, USER);
	}

	private JSONObject property(JSONObject u) throws JSONException {
		long id = u.getLong("userId");
		int ticketCount = 0, orderCount = 0, inviteCount = 0;
		for (JSONObject o : orders) {
			if (o.getLong("userId") == id) {
				orderCount++;
				ticketCount += "1".equals(o.optString("orderStatus")) ? o.getInt("purchaseNum") : 0;
			}
		}
		for (JSONObject i : invites) {
			inviteCount += i.getLong("userId") == id ? 1 : 0;
		}
		return new JSONObject().put("wantSeeCount", seconds(wants, id).size()).put("inviteCount", inviteCount)
				.put("ticketCount", ticketCount).put("orderCount", orderCount).put("userType", u.opt("userType"))
				.put("fansCount", firsts(follows, id).size()).put("focusCount", seconds(follows, id).size());
	}

	private List<JSONObject> fans(Params p, List<Long> ids, String idKey) throws JSONException {
		long login = p.l("loginUserId", 0);
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (long id : ids) {
			l.add(new JSONObject(user(id), BRIEF).put(idKey, id).put("countFlag", has(follows, login, id) ? "1" : "0"));
		}
		return l;
	}

	private JSONArray briefs(List<Long> ids) throws JSONException {
		JSONArray a = new JSONArray();
		for (long id : ids) {
			a.put(new JSONObject(user(id), BRIEF));
		}
		return a;
	}

	private Object daren(Params p) throws JSONException {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject u : users) {
			if ("3".equals(u.optString("userType"))) {
				l.add(new JSONObject(u, BRIEF));
			}
		}
		return page(p, l);
	}

	/** Of the given users, those bound to the site, as a site friend list. */
	private List<JSONObject> bound(List<Long> ids, String field) throws JSONException {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (long id : ids) {
			JSONObject u = user(id);
			if (bound(u.optString(field)) && first(l, x -> x.optLong("userId") == id) == null) {
				l.add(new JSONObject(u, BRIEF).put("uid", u.get(field)));
			}
		}
		return l;
	}

	private Object qweibo(Params p, boolean following) throws JSONException {
		long u = user(p.l("userId")).getLong("userId");
		if (!bound(p.s("tengxunUid", ""))) {
			throw new Fail("00000", "请先绑定腾讯微博");
		}
		JSONObject page = page(p, bound(following ? seconds(follows, u) : firsts(follows, u), "tengxunUid"));
		return page.put("hasnext", p.i("pageIndex", 0) + 1 >= page.getInt("totalPage") ? 1 : 0);
	}

	private JSONObject wantVO(JSONObject m, long viewer) throws JSONException {
		return movieVO(m, "").put("wantSeeCount", firsts(wants, m.getLong("movieId")).size())
				.put("wantSeeFlag", has(wants, viewer, m.getLong("movieId")) ? "1" : "0");
	}

	/** A user's invites, newest first: the ones sent and the ones received (with that invitee's id). */
	private void invites(long u, JSONArray sent, JSONArray got) throws JSONException {
		for (int i = invites.size() - 1; i >= 0; i--) {
			JSONObject inv = invites.get(i);
			if (inv.getLong("userId") == u) {
				sent.put(inviteVO(inv, null));
			}
			JSONObject me = first(list(inv.getJSONArray("invitees")), x -> x.optLong("userId") == u);
			if (me != null) {
				got.put(inviteVO(inv, me));
			}
		}
	}

	private JSONObject inviteVO(JSONObject inv, JSONObject invitee) throws JSONException {
		JSONObject m = movie(inv.getLong("movieId")), c = inv.optLong("cinemaId") == 0 ? null : cinema(inv.getLong("cinemaId"));
		StringBuilder names = new StringBuilder();
		for (JSONObject o : list(inv.getJSONArray("invitees"))) {
			names.append(names.length() == 0 ? "" : "、").append(o.optString("nickName", o.optString("phoneNumber")));
		}
		JSONObject o = new JSONObject(inv, new String[] {"userInviteId", "inviteDate", "inviter", "theme", "address"})
				.put("flag", invitee == null ? "1" : "2").put("movieImage", m.get("imageUrl")).put("movieName", m.get("movieName"))
				.put("invitees", names.toString()).put("cinemaName", c == null ? "" : c.get("cinemaName"))
				.put("cinemaAddress", c == null ? inv.optString("address") : c.optString("baseAddress") + c.optString("detailAddress"));
		if (invitee != null) {
			o.put("inviteeId", invitee.get("inviteeId")).put("invite", new JSONObject(o, new String[] {"inviter", "cinemaName",
					"movieImage", "movieName", "userInviteId", "inviteDate"}));
		}
		return o;
	}

	/** The invite with that userInviteId, or (id 0) the one holding that invitee. */
	private JSONObject invite(long id, long inviteeId) throws JSONException {
		for (JSONObject inv : invites) {
			if (id != 0 ? inv.getLong("userInviteId") == id
					: first(list(inv.getJSONArray("invitees")), x -> x.optLong("inviteeId") == inviteeId) != null) {
				return inv;
			}
		}
		throw new Fail("01005", "该邀请已被删除");
	}

	private Object deleteInvitee(Params p, JSONObject inv, Predicate<JSONObject> which) throws JSONException {
		JSONArray a = inv.getJSONArray("invitees");
		for (int i = 0; i < a.length(); i++) {
			if (which.test(a.getJSONObject(i)) && a.getJSONObject(i).optLong("userId") == p.l("userId")) {
				a.remove(i);
				p.msg = "删除成功";
				return "";
			}
		}
		throw new Fail("01005", "该邀请已被删除");
	}

	// ---------------------------------------------------------------- lookups and helpers

	private JSONObject user(long id) {
		return find(users, "userId", id, "00000", "用户不存在");
	}

	private JSONObject movie(long id) {
		return find(movies, "movieId", id, "01005", "该电影不存在");
	}

	private JSONObject cinema(long id) {
		return find(cinemas, "cinemaId", id, "00000", "影院不存在");
	}

	private JSONObject offer(long id) {
		return find(offers, "productId", id, "00000", "该票券不存在");
	}

	private JSONObject review(long id) {
		return find(reviews, "reviewId", id, "00000", "该评论不存在");
	}

	/** A city of the list; a located name like "北京市" counts as 北京. */
	private JSONObject city(String name) {
		return find(cities, "cityName", name.replaceAll("市$", ""), "00000", "暂不支持该城市");
	}

	private static JSONObject find(List<JSONObject> l, String key, Object value, String code, String msg) {
		JSONObject o = first(l, x -> x.optString(key).equals(String.valueOf(value)));
		if (o == null) {
			throw new Fail(code, msg);
		}
		return o;
	}

	private static JSONObject first(List<JSONObject> l, Predicate<JSONObject> p) {
		for (JSONObject o : l) {
			if (p.test(o)) {
				return o;
			}
		}
		return null;
	}

	/** "1" now showing, "2" coming, "0" off the list. */
	private static String status(JSONObject m) {
		return m.optInt("off") == 1 ? "0" : m.optInt("pub") > 0 ? "2" : "1";
	}

	/** The MovieVO fields, with counts and lowest price of its shows today in the city ("" = all cities). */
	private JSONObject movieVO(JSONObject m, String city) throws JSONException {
		long id = m.getLong("movieId");
		LocalDate pub = LocalDate.now().plusDays(m.optInt("pub"));
		int shows = 0, cinemaCount = 0, reviewCount = 0;
		double min = 0;
		for (JSONObject c : cinemas) {
			int n = city.isEmpty() || c.getString("cityName").equals(city) ? times(c, id, 0).size() : 0;
			if (n > 0) {
				shows += n;
				cinemaCount++;
				min = min == 0 ? minPrice(c) : Math.min(min, minPrice(c));
			}
		}
		for (JSONObject r : reviews) {
			reviewCount += r.getLong("movieId") == id ? 1 : 0;
		}
		return new JSONObject(m, MOVIE).put("pubDate", pub.toString())
				.put("pubDateSort", Integer.parseInt(pub.format(DateTimeFormatter.BASIC_ISO_DATE))).put("movieStatus", status(m))
				.put("toSeePeople", firsts(wants, id).size()).put("reviewPeople", reviewCount).put("scheduleCount", shows)
				.put("cinemaCount", cinemaCount).put("minPrice", min == (long) min ? String.valueOf((long) min) : String.valueOf(min));
	}

	private JSONObject page(Params p, List<JSONObject> all) throws JSONException {
		int size = Math.max(1, p.i("pageSize", 10)), from = Math.max(0, p.i("pageIndex", 0)) * size;
		JSONArray a = new JSONArray();
		for (int i = from; i < Math.min(all.size(), from + size); i++) {
			a.put(all.get(i));
		}
		return new JSONObject().put("record", a).put("totalPage", (all.size() + size - 1) / size);
	}

	/** Keeps a call's parameters (feedback, downloads, shares, client errors); answers how many of the kind are kept. */
	private int keep(Params p, String kind) throws JSONException {
		kept.add(new JSONObject(p.map).put("kind", kind).put("time", LocalDateTime.now().format(TIME)));
		int n = 0;
		for (JSONObject o : kept) {
			n += kind.equals(o.optString("kind")) ? 1 : 0;
		}
		return n;
	}

	private static boolean has(List<long[]> l, long a, long b) {
		for (long[] x : l) {
			if (x[0] == a && x[1] == b) {
				return true;
			}
		}
		return false;
	}

	private static void toggle(List<long[]> l, long a, long b, boolean add) {
		l.removeIf(x -> x[0] == a && x[1] == b);
		if (add) {
			l.add(new long[] {a, b});
		}
	}

	/** Newest first: the b of each (a, b). */
	private static List<Long> seconds(List<long[]> l, long a) {
		List<Long> r = new ArrayList<Long>();
		for (int i = l.size() - 1; i >= 0; i--) {
			if (l.get(i)[0] == a) {
				r.add(l.get(i)[1]);
			}
		}
		return r;
	}

	/** Newest first: the a of each (a, b). */
	private static List<Long> firsts(List<long[]> l, long b) {
		List<Long> r = new ArrayList<Long>();
		for (int i = l.size() - 1; i >= 0; i--) {
			if (l.get(i)[1] == b) {
				r.add(l.get(i)[0]);
			}
		}
		return r;
	}

	private static List<long[]> pairs(JSONArray a) throws JSONException {
		List<long[]> l = new ArrayList<long[]>();
		for (int i = 0; i < a.length(); i++) {
			l.add(new long[] {a.getJSONArray(i).getLong(0), a.getJSONArray(i).getLong(1)});
		}
		return l;
	}

	static List<JSONObject> list(JSONArray a) {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (int i = 0; a != null && i < a.length(); i++) {
			l.add(a.optJSONObject(i));
		}
		return l;
	}

	private static boolean list(JSONArray a, int value) {
		for (int i = 0; a != null && i < a.length(); i++) {
			if (a.optInt(i) == value) {
				return true;
			}
		}
		return false;
	}
}
