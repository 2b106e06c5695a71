/*
 * Holds one cinema's listing data (contact, addresses, coordinates, district, offer counts, lowest
 * price, distance and a JSON schedule array) and orders cinemas by one of three modes chosen
 * through the static SORTTYPE. compareTo reads SORTTYPE on every call, so the mode is shared by
 * all instances and must be set before a sort and left unchanged until the sort ends. Ordering
 * uses the numeric distanceNum, districtDistance and minPrice; the distance string is only stored.
 * toString writes a subset of the fields as JSON-style text.
 */
package com.evlafen.movie.vo;

import java.io.Serializable;

import org.json.JSONArray;

public class Cinema1VO implements Serializable, Comparable<Cinema1VO> {

	private static final long serialVersionUID = 7326040548125515473L;

	/**
	 * Mode values that compareTo compares SORTTYPE against, by value.
	 */
	public static int DISTANCE_SORT = 1;
	public static int PRICE_SORT = 2;
	public static int DISTRICT_SORT = 3;

	private String phone;				// 影院电话
	private String baseAddress;			// 影院所属商圈
	private String detailAddress;		// 影院地址
	private String cinemaName;			// 影院名称
	private String districtName;		// 所属行政区名称
	private double longitude;			// 经度
	private double latitude;			// 纬度
	private double districtLongitude;	// 行政区经度
	private double districtLatitude;	// 行政区纬度
	private int tongduiquanCount;		// 特价的数量
	private int xuanzuoquanCount;		// 选座的数量
	private int yushouquanCount;
	private int tuangouquanCount;		// 团购的数量
	private long cinemaId; 				// 影院id 
	/**
	 * Whole-number price; compareTo treats 0 as having no price and places it after every priced
	 * cinema.
	 */
	private int minPrice;				// 最小优惠价格（目前为特价价格）
	/**
	 * Text form only; distanceNum holds the value used for sorting, and the two have separate
	 * setters, so nothing keeps them in step.
	 */
	private String distance;			// 距离
	/**
	 * Public, so compareTo reads the other instance's value directly; it is the whole key in
	 * DISTANCE_SORT and the tie-breaker in DISTRICT_SORT.
	 */
	public double distanceNum;			// 距离的数值
	/**
	 * Primary key in DISTRICT_SORT, where cinemas nearer the chosen district come first.
	 */
	public double districtDistance;	// 与选择行政区的距离
	private JSONArray scheduleList;
	/**
	 * Static and shared by all instances, starting at DISTANCE_SORT; changing it during a sort
	 * would mix two orderings in one result.
	 */
	public static int SORTTYPE = DISTANCE_SORT;	//默认按距离近小排序

	public String getDistance() {
		return distance;
	}
	public void setDistance(String distance) {
		this.distance = distance;
	}
	public void setCinemaId(long cinemaId) {
		this.cinemaId = cinemaId;
	}
	public long getCinemaId() {
		return cinemaId;
	}
	public String getCinemaName() {
		return cinemaName;
	}
	public void setCinemaName(String cinemaName) {
		this.cinemaName = cinemaName;
	}
	public String getBaseAddress() {
		return baseAddress;
	}
	public void setBaseAddress(String baseAddress) {
		this.baseAddress = baseAddress;
	}
	public String getDetailAddress() {
		return detailAddress;
	}
	public void setDetailAddress(String detailAddress) {
		this.detailAddress = detailAddress;
	}
	public double getLongitude() {
		return longitude;
	}
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
	public double getLatitude() {
		return latitude;
	}
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
	public String getDistrictName() {
		return districtName;
	}
	public void setDistrictName(String districtName) {
		this.districtName = districtName;
	}
	public double getDistrictLongitude() {
		return districtLongitude;
	}
	public void setDistrictLongitude(double districtLongitude) {
		this.districtLongitude = districtLongitude;
	}
	public double getDistrictLatitude() {
		return districtLatitude;
	}
	public void setDistrictLatitude(double districtLatitude) {
		this.districtLatitude = districtLatitude;
	}
	/**
	 * Returns the int price widened to double, so a cinema with no price yields 0.0.
	 */
	public double getMinPrice() {
		return minPrice;
	}
	public void setMinPrice(int minPrice) {
		this.minPrice = minPrice;
	}
	public int getTongduiquanCount() {
		return tongduiquanCount;
	}
	public void setTongduiquanCount(int tongduiquanCount) {
		this.tongduiquanCount = tongduiquanCount;
	}
	public int getXuanzuoquanCount() {
		return xuanzuoquanCount;
	}
	public void setXuanzuoquanCount(int xuanzuoquanCount) {
		this.xuanzuoquanCount = xuanzuoquanCount;
	}
	public int getYushouquanCount() {
		return yushouquanCount;
	}
	public void setYushouquanCount(int yushouquanCount) {
		this.yushouquanCount = yushouquanCount;
	}
	public int getTuangouquanCount() {
		return tuangouquanCount;
	}
	public void setTuangouquanCount(int tuangouquanCount) {
		this.tuangouquanCount = tuangouquanCount;
	}
	public JSONArray getScheduleList() {
		return scheduleList;
	}
	public void setScheduleList(JSONArray scheduleList) {
		this.scheduleList = scheduleList;
	}
	/**
	 * Returns 0 for equal keys under the known sort types; any other SORTTYPE returns -1.
	 */
	@Override
	public int compareTo(Cinema1VO another) {
		//按距离近小排序
		if(Cinema1VO.SORTTYPE == Cinema1VO.DISTANCE_SORT){
			// Equal distances return 0.
			return Double.compare(this.distanceNum, another.distanceNum);
		}
		//按价格低小排序
		else if(Cinema1VO.SORTTYPE == Cinema1VO.PRICE_SORT){
			// A missing price (0) always goes after priced cinemas. When both are 0, they are
			// equal.
			if(this.minPrice == 0){
				return another.getMinPrice() == 0 ? 0 : 1;
			}
			if(another.getMinPrice() == 0){
				return -1;
			}
			// A lower price sorts first. Equal non-zero prices return 0.
			return Double.compare(this.minPrice, another.getMinPrice());
		}
		//按行政区距离近小排序
		else if(Cinema1VO.SORTTYPE == Cinema1VO.DISTRICT_SORT){
			// District distance decides first, and only a tie falls back to the cinema's own
			// distance; with district distances 2.0 and 2.0 and distanceNum 1.2 and 0.8 the result
			// is positive, so this cinema sorts after the other.
			int curr = Double.compare(this.districtDistance, another.districtDistance);
			return curr != 0 ? curr : Double.compare(this.distanceNum, another.distanceNum);
		}
		return -1;
	}
	public void setDistanceNum(double distanceNum) {
		this.distanceNum = distanceNum;
	}
	public double getDistanceNum() {
		return distanceNum;
	}
	public double getDistrictDistance() {
		return districtDistance;
	}
	public void setDistrictDistance(double districtDistance) {
		this.districtDistance = districtDistance;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getPhone() {
		return phone;
	}
	@Override
	public String toString() {
		// Only phone, both addresses, name, coordinates, two counts and id are written; values are
		// inserted as they are, so a null string field appears as the word null inside quotes.
		return "{\"phone\":\"" + phone + "\"" + ",\"baseAddress\":\""
				+ baseAddress + "\"" + ",\"detailAddress\":\"" + detailAddress
				+ "\"" + ",\"cinemaName\":\"" + cinemaName + "\""
				+ ",\"longitude\":" + longitude + "" + ",\"latitude\":"
				+ latitude + "" + ",\"tongduiquanCount\":" + tongduiquanCount
				+ "" + ",\"xuanzuoquanCount\":" + xuanzuoquanCount
				+ "" + ",\"cinemaId\":" + cinemaId + "}";
	}
	
	

}
