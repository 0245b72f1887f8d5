/*
 * Lists a school's classes with student count and teacher names, and makes each row open a screen
 * chosen by the type given at construction: class details, course plan, class timeline or group.
 * The type is fixed for the adapter's life, so each bind installs the same kind of click listener,
 * bound to the class now shown. Extras differ by target. The details and plan screens get term and
 * class IDs as strings under lower-case keys. The timeline gets them in their own type. The group
 * screen uses camel-case keys plus the current user's ID.
 */
package com.peldabex.timerecorder.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.peldabex.timerecorder.R;
import com.peldabex.timerecorder.po.ResponseGradeClassTeacher;
import com.peldabex.timerecorder.ui.activity.ClassInfoActivity;
import com.peldabex.timerecorder.ui.activity.CoursePlanActivity;
import com.peldabex.timerecorder.ui.activity.GroupActivity;
import com.peldabex.timerecorder.ui.activity.TimeLineActivity;
import com.peldabex.timerecorder.ui.fragment.ClassListFragment;
import com.peldabex.timerecorder.util.ConstantVar;

import java.util.ArrayList;

public class SchoolClassInfoAdapter extends BaseAdapter {
    private ArrayList<ResponseGradeClassTeacher.Class> classList;
    private LayoutInflater mInflater;
    private Context mContext;
    //确认哪个界面进入的效果
    private int type;

    public SchoolClassInfoAdapter(Context mContext, ArrayList<ResponseGradeClassTeacher.Class> classList, int type) {
        this.type = type;
        this.mContext = mContext;
        this.classList = classList;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return classList.size();
    }

    @Override
    public ResponseGradeClassTeacher.Class getItem(int position) {
        return classList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return classList.get(position).getClassID();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ResponseGradeClassTeacher.Class clas = classList.get(position);

        ViewHolder holder = null;

        // Views are looked up once per new row and cached in the holder kept on the tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_school_class_info, null);
            holder = new ViewHolder();
            holder.className = (TextView) convertView.findViewById(R.id.className);
            holder.studentNum = (TextView) convertView.findViewById(R.id.studentNum);
            holder.teachersName = (TextView) convertView.findViewById(R.id.teachersName);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.className.setText(clas.getClassName());
        // Shows the count in parentheses followed by the word for students, so 30 gives (30学生).
        holder.studentNum.setText("(" + clas.getStudentCount() + "学生)");
        /**
         * 班主任
         */
        StringBuffer teachersName = new StringBuffer();
        // Each name gets a trailing comma and the last one is removed afterwards, so names A and B
        // give A,B. With no teachers the text is empty, and deleteCharAt is never called on an
        // empty buffer.
        for (ResponseGradeClassTeacher.Teacher teacher : clas.getTeachers()
                ) {
            teachersName.append(teacher.getRealName() + ",");
        }
        holder.teachersName.setText(
                teachersName.length() > 0 ?
                        teachersName.deleteCharAt(teachersName.length() - 1).toString()
                        : "");
        if (type == 0) {//班级详情
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    // Term and class IDs are sent as strings here, so the receiving screen has to
                    // read them as strings.
                    intent.putExtra("termid", clas.getTermID() + "");
                    intent.putExtra("classid", clas.getClassID() + "");
                    intent.putExtra("classname", clas.getClassName());
                    intent.setClass(mContext, ClassInfoActivity.class);
                    // NEW_TASK lets the launch work when mContext is not an Activity, such as an
                    // application context.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                }
            });
        } else if (type == 1) {//课程计划
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("termid", clas.getTermID() + "");
                    intent.putExtra("classid", clas.getClassID() + "");
                    intent.setClass(mContext, CoursePlanActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                }
            });
        } else if (type == ClassListFragment.TYPE_CLASSTIMELINE) {
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    // Unlike the details and plan cases, the IDs are sent in their own type rather
                    // than as strings.
                    intent.putExtra("termid", clas.getTermID());
                    intent.putExtra("classid", clas.getClassID());
                    intent.setClass(mContext, TimeLineActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                }
            });
        } else if (type == ClassListFragment.TYPE_GROUP) {
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("classID", clas.getClassID());
                    intent.putExtra("termID", clas.getTermID());
                    // Passes the logged-in user's ID under the key studentID, read from the global
                    // user info at click time.
                    intent.putExtra("studentID", ConstantVar.USERINFO.getUserID());
                    intent.setClass(mContext, GroupActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                }
            });
        }


        return convertView;
    }

    static class ViewHolder {
        TextView className;
        TextView studentNum;
        TextView teachersName;
    }
}
