/*
 * Plain holder for one waybill; the list fragments set only its number, id, client, city, address
 * and time fields from each JSON item, and leave the rest null.
 */
package com.auto.fabestexpress.bean;

import java.util.List;

public class WULIUBean {
    public String sn;//运单编号
    public String oid;
    public String client_name;
    public String remark;
    public String ctime;
    public String depart_city;//发车地
    public String depart_address;
    public String pickup_address;//收货地址
    public String pickup_city;//收货地
    public String pickup_linkman;//收货人员
    public String pickup_phone;
    public String in_review;
    public List<String> checkup ;//运单项目

}
