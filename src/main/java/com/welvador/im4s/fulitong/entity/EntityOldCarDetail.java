/*
 * Carries one car detail record as plain strings, one field per attribute, each with a getter and
 * setter. There is no constructor and no validation, so each field is null until its setter runs
 * and then keeps whatever text it was given. Prices, mileage and dates are not parsed or
 * normalized here, and callers fill and read the record field by field.
 */
package com.welvador.im4s.fulitong.entity;

public class EntityOldCarDetail {
	private String name;   						// 名称
	private String jiage;   					// 价格
	private String yushou_price;			// 预售价
	private String pailiang;   				// 排量 
	private String chetijiegou;				// 车体结构
	private String biansuxiang;				// 变速箱
	private String dengji_date;				// 上牌时间
	/**
	 * Named with a capital S, unlike the other fields, which affects how its setter is written.
	 */
	private String SubmitDate;   			// 发布日期
	private String dengji_pro;				// 登记省份
	private String dengji_city;				// 登记城市
	private String jiaoyi_pro;				// 交易省份
	private String jiaoyi_city;				// 交易城市
	private String xingcheng;  				// 行车里程
	private String color;  						// 颜色
	private String yongtu; 						// 用途
	private String xingshizheng;			// 行驶证
	private String dengjizheng;				// 登记证
	private String gouchefapiao;			// 购车发票
	private String gouzhishui;				// 购置税
	private String shiyongshui;				// 使用税
	private String nianshen;					// 年审
	private String jiaoqiangxian;			// 交强险
	private String shangyebaoxian;		// 商业保险
	private String qimian;
	private String cheshensunshang;		// 车身损伤 
	private String yibiaotai;					// 仪表台
	private String zuoyi;							// 座椅 
	private String shengchan_date;		// 生产日期
	private String price_info;				// 车辆说明	
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getJiage() {
		return jiage;
	}
	public void setJiage(String jiage) {
		this.jiage = jiage;
	}
	public String getYushou_price() {
		return yushou_price;
	}
	public void setYushou_price(String yushou_price) {
		this.yushou_price = yushou_price;
	}
	public String getPailiang() {
		return pailiang;
	}
	public void setPailiang(String pailiang) {
		this.pailiang = pailiang;
	}
	public String getChetijiegou() {
		return chetijiegou;
	}
	public void setChetijiegou(String chetijiegou) {
		this.chetijiegou = chetijiegou;
	}
	public String getBiansuxiang() {
		return biansuxiang;
	}
	public void setBiansuxiang(String biansuxiang) {
		this.biansuxiang = biansuxiang;
	}
	public String getDengji_date() {
		return dengji_date;
	}
	public void setDengji_date(String dengji_date) {
		this.dengji_date = dengji_date;
	}
	public String getSubmitDate() {
		return SubmitDate;
	}
	/**
	 * The field SubmitDate and the parameter submitDate are different identifiers, so the
	 * assignment needs no this prefix. Renaming either one to match the other would make the
	 * assignment write the parameter to itself.
	 */
	public void setSubmitDate(String submitDate) {
		SubmitDate = submitDate;
	}
	public String getDengji_pro() {
		return dengji_pro;
	}
	public void setDengji_pro(String dengji_pro) {
		this.dengji_pro = dengji_pro;
	}
	public String getDengji_city() {
		return dengji_city;
	}
	public void setDengji_city(String dengji_city) {
		this.dengji_city = dengji_city;
	}
	public String getXingcheng() {
		return xingcheng;
	}
	public void setXingcheng(String xingcheng) {
		this.xingcheng = xingcheng;
	}
	public String getJiaoyi_pro() {
		return jiaoyi_pro;
	}
	public void setJiaoyi_pro(String jiaoyi_pro) {
		this.jiaoyi_pro = jiaoyi_pro;
	}
	public String getJiaoyi_city() {
		return jiaoyi_city;
	}
	public void setJiaoyi_city(String jiaoyi_city) {
		this.jiaoyi_city = jiaoyi_city;
	}
	public String getColor() {
		return color;
	}
	public void setColor(String color) {
		this.color = color;
	}
	public String getYongtu() {
		return yongtu;
	}
	public void setYongtu(String yongtu) {
		this.yongtu = yongtu;
	}
	public String getXingshizheng() {
		return xingshizheng;
	}
	public void setXingshizheng(String xingshizheng) {
		this.xingshizheng = xingshizheng;
	}
	public String getDengjizheng() {
		return dengjizheng;
	}
	public void setDengjizheng(String dengjizheng) {
		this.dengjizheng = dengjizheng;
	}
	public String getGouchefapiao() {
		return gouchefapiao;
	}
	public void setGouchefapiao(String gouchefapiao) {
		this.gouchefapiao = gouchefapiao;
	}
	public String getGouzhishui() {
		return gouzhishui;
	}
	public void setGouzhishui(String gouzhishui) {
		this.gouzhishui = gouzhishui;
	}
	public String getShiyongshui() {
		return shiyongshui;
	}
	public void setShiyongshui(String shiyongshui) {
		this.shiyongshui = shiyongshui;
	}
	public String getNianshen() {
		return nianshen;
	}
	public void setNianshen(String nianshen) {
		this.nianshen = nianshen;
	}
	public String getJiaoqiangxian() {
		return jiaoqiangxian;
	}
	public void setJiaoqiangxian(String jiaoqiangxian) {
		this.jiaoqiangxian = jiaoqiangxian;
	}
	public String getShangyebaoxian() {
		return shangyebaoxian;
	}
	public void setShangyebaoxian(String shangyebaoxian) {
		this.shangyebaoxian = shangyebaoxian;
	}
	public String getQimian() {
		return qimian;
	}
	public void setQimian(String qimian) {
		this.qimian = qimian;
	}
	public String getCheshensunshang() {
		return cheshensunshang;
	}
	public void setCheshensunshang(String cheshensunshang) {
		this.cheshensunshang = cheshensunshang;
	}
	public String getYibiaotai() {
		return yibiaotai;
	}
	public void setYibiaotai(String yibiaotai) {
		this.yibiaotai = yibiaotai;
	}
	public String getZuoyi() {
		return zuoyi;
	}
	public void setZuoyi(String zuoyi) {
		this.zuoyi = zuoyi;
	}
	public String getShengchan_date() {
		return shengchan_date;
	}
	public void setShengchan_date(String shengchan_date) {
		this.shengchan_date = shengchan_date;
	}
	/**
	 * Returns the stored text unchanged; no length or content limit is applied when it is set.
	 */
	public String getPrice_info() {
		return price_info;
	}
	public void setPrice_info(String price_info) {
		this.price_info = price_info;
	}
	
	
}
