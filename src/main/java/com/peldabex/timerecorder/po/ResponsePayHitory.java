/*
 * Models a payment-history response: Data is a list of PayDetail entries, each one order with its
 * user, child name, times, payment platform, quantities and amount. PayDetail is a non-static
 * inner class, so it can only be created through an enclosing ResponsePayHitory, as response.new
 * PayDetail(). Its getters and setters pass values through unchanged.
 */
package com.peldabex.timerecorder.po;

import java.util.ArrayList;

/**
 * 支付记录
 */
public class ResponsePayHitory extends ResponseJSON {
	/**
	 * Null until setData; getData returns this same list, so edits through it change the response.
	 */
	private ArrayList<PayDetail> Data;

	public ArrayList<PayDetail> getData() {
		return Data;
	}

	public void setData(ArrayList<PayDetail> data) {
		Data = data;
	}

	/**
	 * Unlike the other record types here, PayDetail is neither Serializable nor given a
	 * serialVersionUID.
	 */
	public class PayDetail {
		private String RealName;
		private String MaturityTime;
		private String OrderID;
		private int OrderStatus;
		/**
		 * Order, pay and maturity times are all kept as raw Strings, so comparing or sorting them
		 * needs parsing first.
		 */
		private String OrderTime;
		private int OrderUserID;
		private String OrderUserName;
		private String PayTime;
		private String PayTypeName;
		private int Quantity;
		private int RechargeCount;
		private int SYSID;
		/**
		 * An int, so the amount holds whole units only; this class does not fix what the unit is.
		 */
		private int TotalPrice;

		/** 授权失效时间 */
		public String getMaturityTime() {
			return MaturityTime;
		}

		/** 孩子名称 */
		public String getRealName() {
			return RealName;
		}

		public void setRealName(String realName) {
			RealName = realName;
		}

		public void setMaturityTime(String maturityTime) {
			MaturityTime = maturityTime;
		}

		/** 订单编号 */
		public String getOrderID() {
			return OrderID;
		}

		public void setOrderID(String orderID) {
			OrderID = orderID;
		}

		/** 订单状态 */
		public int getOrderStatus() {
			return OrderStatus;
		}

		public void setOrderStatus(int orderStatus) {
			OrderStatus = orderStatus;
		}

		/** 订单日期 */
		public String getOrderTime() {
			return OrderTime;
		}

		public void setOrderTime(String orderTime) {
			OrderTime = orderTime;
		}

		/** 用户编号 */
		public int getOrderUserID() {
			return OrderUserID;
		}

		public void setOrderUserID(int orderUserID) {
			OrderUserID = orderUserID;
		}

		/** 用户名称 */
		public String getOrderUserName() {
			return OrderUserName;
		}

		public void setOrderUserName(String orderUserName) {
			OrderUserName = orderUserName;
		}

		/** 支付日期 */
		public String getPayTime() {
			return PayTime;
		}

		public void setPayTime(String payTime) {
			PayTime = payTime;
		}

		/** 支付平台 */
		public String getPayTypeName() {
			return PayTypeName;
		}

		public void setPayTypeName(String payTypeName) {
			PayTypeName = payTypeName;
		}

		/** 支付数量 */
		public int getQuantity() {
			return Quantity;
		}

		public void setQuantity(int quantity) {
			Quantity = quantity;
		}

		/** 充值数量 */
		public int getRechargeCount() {
			return RechargeCount;
		}

		public void setRechargeCount(int rechargeCount) {
			RechargeCount = rechargeCount;
		}

		/** 系统编号 */
		public int getSYSID() {
			return SYSID;
		}

		public void setSYSID(int sYSID) {
			SYSID = sYSID;
		}

		/** 订单金额 */
		public int getTotalPrice() {
			return TotalPrice;
		}

		public void setTotalPrice(int totalPrice) {
			TotalPrice = totalPrice;
		}
	}
}
