/*
 * Holds process-wide mutable state in public static fields with no locking, so any class reads and
 * replaces the same values directly, and the values last only as long as the process. The
 * collections start empty rather than null, while USERINFO starts null until it is set. Only the
 * final fields cannot be reassigned, and even the two final arrays can have their elements
 * overwritten.
 */
package com.peldabex.timerecorder.util;

import android.util.SparseArray;

import com.peldabex.timerecorder.po.ResponseGradeClassTeacher;
import com.peldabex.timerecorder.po.ResponseGroups;
import com.peldabex.timerecorder.po.ResponseShareBody.ShareBody;
import com.peldabex.timerecorder.po.UserInfo;
import com.peldabex.timerecorder.widget.AudioPlayer;

import java.util.ArrayList;

/**
 * 全局变量：登录信息、当前角色和各页面共用的缓存
 */
public class ConstantVar {
	// 登录后由HZ_USER cookie解析出的用户信息
	public static UserInfo USERINFO;
	// 1 老师，2 家长
	public static int CURRENTROLE;
	// 空串表示尚未取得会话，GsonRequest从第一个Set-Cookie中取
	public static String SESSIONID = "";
	public static String TOKEN = "";

	// 意图参数和偏好文件的名字
	public static final String NEWMESSAGE = "newMessage";
	public static final String NEWTIMELINE = "newTimeLine";
	public static final String BYMESSAGE = "byMessage";
	public static final String BYNEWTIMLINE = "byNewTimeLine";
	public static final int NEWMESSAGE_MANY = 2;

	// 从相机返回时不再重复打开相机
	public static boolean INTOCAMERA = false;

	// 播放器按动态ID缓存，同时只播放一个
	public static SparseArray<AudioPlayer> AUDIO = new SparseArray<AudioPlayer>();
	public static int CURRENTPLAYINGAUDIOID = 0;

	// 学校树里的班级，班级动态、班级圈据此选班
	public static ArrayList<ResponseGradeClassTeacher.Class> CLASSLIST = new ArrayList<ResponseGradeClassTeacher.Class>();

	// 分享范围，取过一次后缓存
	public static SparseArray<ShareBody> SHAREBODYS = new SparseArray<ShareBody>();
	/**
	 * These are three separate caches, each paired by suffix with one of the GOTSHAREBODY flags
	 * below, and all the flags start false.
	 */
	public static SparseArray<ShareBody> SHAREBODYSTEACHER = new SparseArray<ShareBody>();
	public static SparseArray<ShareBody> SHAREBODYSDEPARTMENT = new SparseArray<ShareBody>();
	public static boolean GOTSHAREBODY = false;
	public static boolean GOTSHAREBODYTEACHER = false;
	public static boolean GOTSHAREBODYDEPARTMENT = false;

	// 按群组类型分的所有群组
	public static SparseArray<SparseArray<ResponseGroups.Group>> ALLGROUPS = new SparseArray<SparseArray<ResponseGroups.Group>>();

	public static final String[] FAMILY_ARRAY = { "爸爸", "妈妈", "爷爷", "奶奶", "外公", "外婆" };
	// 评语默认文字，依次对应好、中、差三个图标
	public static final String[] ASSESSSTRING = { "表现很棒，继续加油！", "表现不错，还可以更好。", "还需努力，家园共同帮助孩子进步。" };
}
