/*
 * Lists grades, each row holding the grade name and a nested list that shows that grade's classes
 * through SchoolClassInfoAdapter. The entry type given here is passed unchanged to every nested
 * adapter, so it decides where a click on a class leads.
 */
package com.peldabex.timerecorder.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.peldabex.timerecorder.R;
import com.peldabex.timerecorder.po.ResponseGradeClassTeacher;
import com.peldabex.timerecorder.widget.MyListView;

import java.util.ArrayList;

public class SchoolGradeInfoAdapter extends BaseAdapter {
    private ArrayList<ResponseGradeClassTeacher.Grade> gradeList;
    private LayoutInflater mInflater;
    private Context mContext;
    //确认哪个界面进入的效果
    private int type;

    public SchoolGradeInfoAdapter(Context mContext, ArrayList<ResponseGradeClassTeacher.Grade> gradeList, int type) {
        this.type = type;
        this.mContext = mContext;
        this.gradeList = gradeList;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return gradeList.size();
    }

    @Override
    public ResponseGradeClassTeacher.Grade getItem(int position) {
        return gradeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return gradeList.get(position).getGradeID();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The grade at this position supplies both the header text and the class list for the
        // nested adapter.
        ResponseGradeClassTeacher.Grade grade = gradeList.get(position);

        ViewHolder holder = null;

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_school_grade_info, null);
            holder = new ViewHolder();
            holder.gradeName = (TextView) convertView.findViewById(R.id.gradeName);
            holder.gradeClassInfo = (MyListView) convertView.findViewById(R.id.gradeClassInfo);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.gradeName.setText(grade.getGradeName());
        /**
         * 班级信息
         */
        holder.gradeClassInfo.setCanClick(true);
        // A new SchoolClassInfoAdapter is built on every bind, so a recycled row drops the
        // previous grade's classes. The class list is handed over by reference, not copied.
        holder.gradeClassInfo.setAdapter(new SchoolClassInfoAdapter(mContext,grade.getClasss(),type));

        return convertView;
    }

    static class ViewHolder {
        TextView gradeName;
        MyListView gradeClassInfo;
    }
}
