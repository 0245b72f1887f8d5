/*
 * Handlers read and change the shared in-memory State: families with their member lists, students,
 * per-child member records and orders. Each handler checks access before acting, through myFamily
 * for family membership or parentOf for a child, and otherwise returns a J.fail envelope. A member
 * record is created on first lookup with fixed monthly prices. orderAdd appends an order with
 * status 0, totalled as the monthly price times six times the quantity, where the SMS price is
 * also multiplied by the number of chosen parents. invite only prints its SMS text to standard
 * output.
 */
package com.peldabex.timerecorder.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * family, Invite and AccountOrder controllers of the backend replacement (stubs/server): a
 * family's children and members ("Families", "Students"), adding a child or inviting a member,
 * and a child's paid member/SMS service with its orders ("Members", "Orders"; new orders stay
 * unpaid, as the billing stand-in answers).
 */
class FamilyApi {

	static void register(BackendServer s) {
		s.route("/family/GetFamilyInfo", FamilyApi::info);
		s.route("/Family/AddUserChild", FamilyApi::addChild);
		s.route("/Invite/InviteUser", FamilyApi::invite);
		s.route("/AccountOrder/GetMemberUser", FamilyApi::memberState);
		s.route("/AccountOrder/GetOrderUserDetailed", FamilyApi::orders);
		s.route("/AccountOrder/OrderAdd", FamilyApi::orderAdd);
	}

	static JsonObject myFamily(Req r, int id) {
		JsonObject f = r.state.family(id);
		if (f == null) return null;
		for (JsonObject m : J.objs(J.arr(f, "Members"))) if (J.i(m, "UserID") == r.uid()) return f;
		return null;
	}

	static JsonObject info(Req r) {
		State st = r.state;
		JsonObject f = myFamily(r, r.num("FamilyID", J.i(r.user(), "FamilyID")));
		if (f == null) return J.fail("家庭不存在");
		JsonArray kids = new JsonArray(), lineal = new JsonArray(), others = new JsonArray();
		for (JsonObject s : J.objs(st.list("Students")))
			if (J.i(s, "FamilyID") == J.i(f, "FamilyID"))
				kids.add(J.obj("UserID", J.i(s, "StudentID"), "RealName", J.s(s, "RealName"), "Status", J.i(s, "Active")));
		for (JsonObject m : J.objs(J.arr(f, "Members"))) {
			JsonObject o = J.obj("UserID", J.i(m, "UserID"), "RealName", st.name(J.i(m, "UserID")), "Status", J.i(m, "Status"),
				"Kinship", J.s(m, "Kinship"), "InviteStatus", J.i(m, "InviteStatus"));
			if (J.b(m, "Lineal")) {
				o.addProperty("FamilyPrivID", J.i(m, "FamilyPrivID"));
				lineal.add(o);
			} else {
				others.add(o);
			}
		}
		return J.ok(J.obj("FamilyID", J.i(f, "FamilyID"), "FamilyName", J.s(f, "FamilyName"), "FamilyAddr", J.s(f, "FamilyAddr"),
			"ChildrenList", kids, "LinealMemberList", lineal, "OtherMemberList", others));
	}

	static JsonObject addChild(Req r) {
		State st = r.state;
		JsonObject f = myFamily(r, J.i(r.user(), "FamilyID"));
		if (f == null) return J.fail("请先加入家庭");
		String name = r.str("RealName", "").trim();
		if (name.isEmpty()) return J.fail("请输入孩子姓名");
		long birth = SchoolApi.dayStart(r.str("Birthday"));
		if (birth < 0) return J.fail("请选择出生日期");
		int sex = r.num("Sex", 1);
		st.list("Students").add(J.obj("StudentID", st.newId(), "RealName", name, "NickName", r.str("NickName", ""),
			"Sex", sex == 2 ? 2 : 1, "Birthday", J.asp(birth), "EntryDate", null, "ClassID", 0, "FamilyID", J.i(f, "FamilyID"), "Active", 0));
		return J.ok(null, "添加成功");
	}

	static JsonObject invite(Req r) {
		State st = r.state;
		JsonObject f = myFamily(r, r.num("IsUpload", J.i(r.user(), "FamilyID")));
		if (f == null) return J.fail("家庭不存在");
		String mobile = r.str("Mobile", "").trim();
		String name = r.str("RealName", "").trim();
		String kin = r.str("KinShip", "").trim();
		if (mobile.length() < 11) return J.fail("请输入正确的手机号");
		if (name.isEmpty()) return J.fail("请输入姓名");
		if (kin.isEmpty()) return J.fail("请选择关系");
		JsonObject u = st.user(mobile);
		for (JsonObject m : J.objs(J.arr(f, "Members")))
			if (mobile.equals(J.s(m, "Mobile")) || (u != null && J.i(m, "UserID") == J.i(u, "UserID"))) return J.fail("该成员已在家庭中");
		J.arr(f, "Members").add(J.obj("UserID", u == null ? st.newId() : J.i(u, "UserID"), "RealName", name, "Mobile", mobile,
			"Kinship", kin, "FamilyPrivID", 0, "Lineal", r.num("FamilyType", 1) == 1, "InviteStatus", -1, "Status", 0,
			"InvitedBy", r.uid()));
		System.out.println("[backend] SMS to " + mobile + ": " + st.name(r.uid()) + "邀请您加入" + J.s(f, "FamilyName"));
		return J.ok(null, "邀请已发送");
	}

	// ---- member service and orders ----

	static boolean parentOf(Req r, int child) {
		for (JsonObject c : r.state.children(r.user())) if (J.i(c, "StudentID") == child) return true;
		return false;
	}

	static JsonObject member(State st, JsonObject child) {
		int id = J.i(child, "StudentID");
		JsonObject m = st.byId("Members", "ChildrenID", id);
		if (m == null) {
			m = J.obj("ChildrenID", id, "MaturityTime", J.asp(SchoolApi.today()), "Price", 60.0, "SmsPrice", 12.0, "Parents", new JsonArray());
			st.list("Members").add(m);
		}
		return m;
	}

	static JsonObject memberState(Req r) {
		State st = r.state;
		int id = r.num("ChildrenID", 0);
		JsonObject child = st.student(id);
		if (child == null || !parentOf(r, id)) return J.fail("孩子不存在");
		JsonObject m = member(st, child);
		boolean sms = r.num("AccountType", 1) == 2;
		JsonArray parents = new JsonArray();
		JsonObject f = st.family(J.i(child, "FamilyID"));
		if (sms && f != null)
			for (JsonObject fm : J.objs(J.arr(f, "Members"))) {
				if (!J.b(fm, "Lineal") || J.i(fm, "InviteStatus") < 0) continue;
				int pid = J.i(fm, "UserID");
				long until = SchoolApi.today();
				for (JsonObject p : J.objs(J.arr(m, "Parents"))) if (J.i(p, "ParentsID") == pid) until = J.ms(p, "MaturityTime");
				long days = (until - J.now()) / 86400000L;
				JsonObject u = st.userById(pid);
				parents.add(J.obj("MaturityDay", until > J.now() ? "剩余" + (days + 1) + "天" : "已过期",
					"MaturityTime", J.asp(until), "MaturityStatus", until > J.now() ? 1 : 0,
					"Kinship", J.s(fm, "Kinship"), "ParentsName", st.name(pid), "ParentsID", pid,
					"Mobile", u == null ? J.s(fm, "Mobile") : J.s(u, "Mobile")));
			}
		return J.ok(J.obj("ChildrenID", id, "ChildrenName", J.s(child, "RealName"), "MaturityTime", J.s(m, "MaturityTime"),
			"Price", sms ? J.d(m, "SmsPrice") : J.d(m, "Price"), "SchoolName", J.s(st.school(), "SchoolName"), "ParentsList", parents));
	}

	static JsonObject orders(Req r) {
		State st = r.state;
		int id = r.num("ChildID", 0);
		if (st.student(id) == null || !parentOf(r, id)) return J.fail("孩子不存在");
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject o : J.objs(st.list("Orders"))) if (J.i(o, "ChildID") == id) l.add(o);
		JsonArray a = new JsonArray();
		for (JsonObject o : State.newestFirst(l, "OrderTime")) {
			boolean paid = J.i(o, "OrderStatus") == 1;
			a.add(J.obj("RealName", st.name(J.i(o, "OrderUserID")), "MaturityTime", J.s(o, "MaturityTime"), "OrderID", J.s(o, "OrderID"),
				"OrderStatus", J.i(o, "OrderStatus"), "OrderTime", J.s(o, "OrderTime"), "OrderUserID", J.i(o, "OrderUserID"),
				"OrderUserName", st.name(J.i(o, "OrderUserID")), "PayTime", paid ? J.s(o, "OrderTime") : null,
				"PayTypeName", paid ? "已支付" : "未支付", "Quantity", J.i(o, "Quantity"), "RechargeCount", J.arr(o, "ParentIDs").size(),
				"SYSID", J.i(o, "SYSID"), "TotalPrice", J.i(o, "TotalPrice")));
		}
		return J.ok(a);
	}

	static JsonObject orderAdd(Req r) {
		State st = r.state;
		int id = r.num("ChildrenID", 0);
		int qty = r.num("Quantity", 0);
		int type = r.num("OrderTypeID", 0);
		JsonObject child = st.student(id);
		if (child == null || !parentOf(r, id)) return J.fail("孩子不存在");
		if (qty < 1) return J.fail("请选择购买数量");
		if (type != 1 && type != 2) return J.fail("订单类型错误");
		Set<Integer> parents = new LinkedHashSet<Integer>();
		if (type == 2) {
			JsonElement pe = J.parse(r.str("ParentID"));
			if (pe != null && pe.isJsonArray())
				for (JsonElement p : pe.getAsJsonArray()) {
					if (p.isJsonObject()) {
						JsonElement v = J.anyCase(p.getAsJsonObject(), "id");
						if (v != null) parents.add(J.toInt(v.getAsString(), 0));
					}
				}
			if (parents.isEmpty()) return J.fail("请选择家长");
		}
		JsonObject m = member(st, child);
		// Price and SmsPrice are per month; a unit of Quantity is six months, as the app shows and pays
		double price = type == 2 ? J.d(m, "SmsPrice") * Math.max(1, parents.size()) : J.d(m, "Price");
		int sys = st.list("Orders").size() + 1;
		for (JsonObject o : J.objs(st.list("Orders"))) sys = Math.max(sys, J.i(o, "SYSID") + 1);
		long now = J.now();
		String orderId = J.fmt(now, "yyyyMMddHHmmss") + String.format("%06d", st.newId() % 1000000);
		JsonArray pids = new JsonArray();
		for (int p : parents) pids.add(p);
		st.list("Orders").add(J.obj("SYSID", sys, "OrderID", orderId, "ChildID", id, "OrderTypeID", type, "OrderUserID", r.uid(),
			"ParentIDs", pids, "Quantity", qty, "OrderTime", J.asp(now), "OrderStatus", 0, "TotalPrice", (int) Math.round(price * 6 * qty),
			"MaturityTime", J.s(m, "MaturityTime")));
		return J.ok(orderId, "订单已提交");
	}
}
