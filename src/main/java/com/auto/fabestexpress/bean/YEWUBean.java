/*
 * Plain holder for one business record: public mutable string fields plus a list of schedule item
 * strings, with no logic of its own.
 */
package com.auto.fabestexpress.bean;

import java.util.List;

public class YEWUBean {
    public String sn;//业务编号
    public String client_name;//客户名称
    public String remark;//备注
    public String ctime;
    public String id;//id
    public String in_review;
    public String not_status;
    public String status;
    public String status_str;
    public List<String> schedule;//业务项目
}
