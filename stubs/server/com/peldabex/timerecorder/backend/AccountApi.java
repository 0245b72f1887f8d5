package com.peldabex.timerecorder.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.UUID;

/**
 * account and user controllers of the backend replacement (stubs/server): login with its cookies,
 * activation, password reset by SMS code, role switch, password and name changes, avatar, roles
 * and the staff lists used to pick receivers.
 */
class AccountApi {

	private static final SecureRandom RANDOM = new SecureRandom();

	static void register(BackendServer s) {
		s.openRoute("/Account/MobileLogin", AccountApi::login);
		s.route("/account/activeuser2", AccountApi::activate);
		s.openRoute("/account/forgetpassword1", AccountApi::sendCode);
		s.openRoute("/account/forgetpassword2", AccountApi::checkCode);
		s.openRoute("/account/forgetpassword3", AccountApi::resetPassword);
		s.route("/account/toggleidentity", AccountApi::toggle);
		s.route("/User/ChangePassword", AccountApi::changePassword);
		s.route("/user/modify", AccountApi::modify);
		s.route("/user/searchuseridentity", AccountApi::roles);
		s.route("/user/mobileSaveHead", AccountApi::saveHead);
		s.route("/user/getemployeelist", AccountApi::employees);
		s.route("/user/getemployeeAlllist", AccountApi::employees);
	}

	static JsonObject login(Req r) {
		// the password comes in the form body, never in the URL
		if (!"POST".equals(r.ex.getRequestMethod()) || r.ex.getRequestURI().getRawQuery() != null) return J.fail("请求方式错误");
		String name = r.str("UserName", "").trim();
		String pwd = r.str("Password", "");
		if (name.isEmpty()) return J.fail("请输入用户名");
		JsonObject u = r.state.user(name);
		if (u == null) return J.fail("用户名不存在");
		if (!pwd.equals(J.s(u, "Password"))) return J.fail("用户名或密码错误");
		int role = J.i(u, "IdentityType");
		State.Session s = r.state.newSession();
		s.userId = J.i(u, "UserID");
		s.role = role;
		JsonObject rel = r.state.roleOf(u, role);
		s.relationId = rel == null ? 0 : J.i(rel, "ID");
		r.session = s;
		String token = UUID.randomUUID().toString().replace("-", "");
		r.state.tokens.put(token, s.userId);
		JsonObject info = r.state.userInfo(u, role);
		String b64 = Base64.getEncoder().encodeToString(J.GSON.toJson(info).getBytes(StandardCharsets.UTF_8));
		// HZ_USER must carry exactly two attributes after the value (the app cuts at the last two ';').
		r.setCookies.add("HZ_USER=" + b64 + "; path=/; HttpOnly");
		r.setCookies.add("ASP.NET_SessionId=" + s.id + "; path=/; HttpOnly");
		r.setCookies.add("HZ_TOKEN=" + token + "; path=/; HttpOnly");
		System.out.println("[backend] login " + name + " as user " + s.userId + " role " + role);
		return J.ok(info, J.b(u, "FirstActive") ? "首次登录，请设置新密码" : "登录成功");
	}

	static JsonObject activate(Req r) {
		String pwd = r.str("new_password", "");
		if (pwd.length() < 6 || pwd.length() > 15) return J.fail("密码长度应为6-15位");
		JsonObject u = r.user();
		u.addProperty("Password", pwd);
		u.addProperty("FirstActive", false);
		return J.ok(null, "激活成功");
	}

	static JsonObject sendCode(Req r) {
		String mobile = r.str("mobile", "").trim();
		String realName = r.str("realName", "").trim();
		if (mobile.isEmpty()) return J.fail("请输入手机号");
		JsonObject u = r.state.user(mobile);
		if (u == null) return J.fail("该手机号未注册");
		if (!realName.isEmpty() && !realName.equals(J.s(u, "RealName"))) return J.fail("姓名与手机号不匹配");
		String code = String.format("%06d", RANDOM.nextInt(1000000));
		r.session.resetMobile = mobile;
		r.session.resetCode = code;
		r.session.resetVerified = false;
		r.state.smsCodes.put(mobile, code);
		System.out.println("[backend] SMS to " + mobile + ": 验证码 " + code);
		return J.ok(null, "验证码已发送");
	}

	static JsonObject checkCode(Req r) {
		String code = r.str("valide_code", "").trim();
		if (r.session.resetCode == null) return J.fail("请先获取验证码");
		if (!r.session.resetCode.equals(code)) return J.fail("验证码错误");
		r.session.resetVerified = true;
		return J.ok(null, "验证成功");
	}

	static JsonObject resetPassword(Req r) {
		String pwd = r.str("new_password", "");
		if (!r.session.resetVerified || r.session.resetMobile == null) return J.fail("请先验证手机号");
		if (pwd.length() < 6 || pwd.length() > 15) return J.fail("密码长度应为6-15位");
		JsonObject u = r.state.user(r.session.resetMobile);
		u.addProperty("Password", pwd);
		r.session.resetVerified = false;
		r.session.resetCode = null;
		r.state.smsCodes.remove(r.session.resetMobile);
		return J.ok(null, "密码已重置");
	}

	static JsonObject toggle(Req r) {
		int id = r.num("ID", 0);
		int type = r.num("Type", 0);
		JsonObject u = r.user();
		for (JsonObject role : J.objs(J.arr(u, "Roles"))) {
			if (J.i(role, "ID") == id && J.i(role, "Type") == type) {
				r.session.role = type;
				r.session.relationId = id;
				return J.ok(r.state.userInfo(u, type), "切换成功");
			}
		}
		return J.fail("没有该身份");
	}

	static JsonObject changePassword(Req r) {
		JsonObject u = r.user();
		String old = r.str("oldPassword", "");
		String pwd = r.str("newPassword", "");
		if (!old.equals(J.s(u, "Password"))) return J.fail("原密码错误");
		if (pwd.length() < 6 || pwd.length() > 15) return J.fail("密码长度应为6-15位");
		u.addProperty("Password", pwd);
		return J.ok(null, "密码修改成功");
	}

	/** Name change of oneself or of one's child. */
	static JsonObject modify(Req r) {
		int id = r.num("userid", r.uid());
		String realName = r.str("RealName", "").trim();
		String nick = r.str("NickName");
		JsonObject target = target(r, id);
		if (target == null) return J.fail("无权修改该用户");
		if (!realName.isEmpty()) target.addProperty("RealName", realName);
		if (nick != null) target.addProperty("NickName", nick);
		return J.ok(null, "修改成功");
	}

	/** The user themself or one of their children, else null. */
	static JsonObject target(Req r, int id) {
		if (id == r.uid()) return r.user();
		for (JsonObject c : r.state.children(r.user())) if (J.i(c, "StudentID") == id) return c;
		return null;
	}

	static JsonObject roles(Req r) {
		JsonArray a = new JsonArray();
		for (JsonObject role : J.objs(J.arr(r.user(), "Roles")))
			a.add(J.obj("ID", J.i(role, "ID"), "Name", J.s(role, "Name"), "Role", J.s(role, "Role"), "Type", J.i(role, "Type")));
		return J.ok(a);
	}

	/** Avatar: id = uploaded FileID, userid = the user or child it belongs to. */
	static JsonObject saveHead(Req r) {
		String fileId = r.str("id", "");
		State.Upload up = r.state.uploads.get(fileId);
		if (up == null || !up.complete()) return J.fail("文件不存在");
		JsonObject target = target(r, r.num("userid", r.uid()));
		if (target == null) return J.fail("无权修改该头像");
		target.addProperty("HeadFileID", fileId);
		return J.ok(null, "头像已更新");
	}

	/** Staff of the school as ShareBody rows (teachers, departments). */
	static JsonObject employees(Req r) {
		State st = r.state;
		JsonArray a = new JsonArray();
		for (JsonObject u : J.objs(st.list("Users"))) {
			if (!st.isStaff(u)) continue;
			JsonObject dept = st.dept(J.i(u, "DeptID"));
			int cls = J.has(u, "ClassIDs") && J.arr(u, "ClassIDs").size() > 0 ? J.arr(u, "ClassIDs").get(0).getAsInt() : st.schoolId();
			a.add(J.obj("RealName", J.s(u, "RealName"), "ID", J.i(u, "UserID"), "UserID", J.i(u, "UserID"), "Status", 1,
				"ClassID", cls, "Type", dept == null ? "教师" : J.s(dept, "School_Dept_Name"), "IsChosen", false,
				"SchoolDeptID", J.i(u, "DeptID"), "SchoolDeptName", dept == null ? "" : J.s(dept, "School_Dept_Name"),
				"TermID", st.termId()));
		}
		return J.ok(a);
	}
}
