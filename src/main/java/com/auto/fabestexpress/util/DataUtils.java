/*
 * Holds the server base addresses and the request URLs built from them. Every request constant
 * joins a path onto one base address, and the paths fall into two groups: one for the logistics
 * side and one for the business side.
 */
package com.auto.fabestexpress.util;

public class DataUtils {
	/**
	 * Every request URL below concatenates its path onto this value. Changing it moves all of
	 * them, and its trailing slash is what separates host from path.
	 */
	public final static String HOST = "http://shop.example/";
	/**
	 * None of the constants here build on this value. It is kept apart from HOST for image
	 * locations.
	 */
	public final static String IMAGE_HOST = "http://img.example/Uploads/";

	//物流工作
	public final static String LOGIN_URL = HOST + "call_transport/call_login"; //登录
	/**
	 * The logistics paths sit under call_transport. The business paths further down sit under
	 * call_business.
	 */
	public final static String WULIU_LIST_URL = HOST + "call_transport/checkup_list"; //物流事项
	public final static String WULIU_INFO_URL = HOST + "call_transport/apply_car_info"; //物流详情
	public final static String WULIU_UPLOAD_URL = HOST + "call_transport/sub_checkup"; //物流拍照
	public final static String WULIU_UPLOAD_INFO_URL = HOST + "call_transport/checkup_car"; //拍照任务接口
	public final static String WULIU_UPL_URL = HOST + "call_transport/location_apply_list"; //上传位置列表
	public final static String WULIU_DINGWEI_URL = HOST + "call_transport/sub_location"; //提交定位

	//业务工作
	public final static String YEWU_LIST_URL = HOST + "call_business/order_list";//业务事项
	public final static String YEWU_LIST_INFO_URL = HOST + "call_business/order_info";//业务详情
	public final static String YEWU_UPLOAD_URL = HOST + "call_business/sub_source_contract"; //业务任务上传
	public final static String YEWU_UPLOAD_GET_URL = HOST + "call_business/get_source_contract"; //上传业务凭证
	public final static String YEWU_UPLOAD_RK_URL = HOST + "call_business/sub_storage_sheet"; //上传入库单


	public final static String YEWU_UPLOAD_GETRK_URL = HOST + "call_business/get_storage_sheet";//上传入库单图片

}
