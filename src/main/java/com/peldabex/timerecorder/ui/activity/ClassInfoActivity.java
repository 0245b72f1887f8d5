/*
 * Lists a class's teachers and students. The title comes from the "classname" extra, and initView
 * posts the "termid" and "classid" extras to the class members endpoint. The response fills two
 * list views through ClassMemberAdapter, with mode 0 for teachers and 1 for students. A tapped
 * teacher opens PersonalInfoActivity and a tapped student opens ChildInfoActivity, with clicks
 * enabled only once adapters and listeners are in place.
 */
package com.peldabex.timerecorder.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.android.volley.VolleyError;
import com.peldabex.timerecorder.AppData;
import com.peldabex.timerecorder.R;
import com.peldabex.timerecorder.data.GsonRequest;
import com.peldabex.timerecorder.data.ResponseErrorListener;
import com.peldabex.timerecorder.data.ResponseListener;
import com.peldabex.timerecorder.po.ResponseClassMemberInfo;
import com.peldabex.timerecorder.ui.activity.base.BaseActivity;
import com.peldabex.timerecorder.ui.adapter.ClassMemberAdapter;
import com.peldabex.timerecorder.util.ConstantVar;
import com.peldabex.timerecorder.widget.MyListView;

import java.util.ArrayList;
import java.util.HashMap;

public class ClassInfoActivity extends BaseActivity {

  private MyListView teacherListView;
  private MyListView studentListView;

  @Override
  public void setTitle() {
    actionBar.setTitle(getIntent().getExtras().getString("classname"));
  }

  @Override
  public void initView() {
    setContentView(R.layout.activity_classinfo);
    teacherListView = (MyListView) findViewById(R.id.teacherList);
    studentListView = (MyListView) findViewById(R.id.studentList);
    postParams = new HashMap<String, String>();
    // Both IDs are read as strings from the extras and sent unchanged as form fields.
    postParams.put("termid", getIntent().getExtras().getString("termid"));
    postParams.put("classid", getIntent().getExtras().getString("classid"));
    executeRequest(new GsonRequest<ResponseClassMemberInfo>(
        "https://api.timerecorder.example/class/members", postParams, ResponseClassMemberInfo.class,
        new ResponseListener<ResponseClassMemberInfo>() {

          @Override
          public void handlerData(ResponseClassMemberInfo requestData) {
            // The lists are final so the click listeners below can index them by the tapped
            // position, which assumes each row position equals its list index.
            final ArrayList<ResponseClassMemberInfo.ClassMember> teacherList =
                requestData.getData().getTeachers();
            final ArrayList<ResponseClassMemberInfo.ClassMember> studentList =
                requestData.getData().getStudents();

            ClassMemberAdapter teacherClassMemberAdapter =
                new ClassMemberAdapter(AppData.getContext(), teacherList, 0);
            teacherListView.setAdapter(teacherClassMemberAdapter);

            ClassMemberAdapter studentListClassMemberAdapter =
                new ClassMemberAdapter(AppData.getContext(), studentList, 1);
            studentListView.setAdapter(studentListClassMemberAdapter);

            teacherListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

              @Override
              public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.setClass(ClassInfoActivity.this, PersonalInfoActivity.class);
                intent.putExtra("userid", teacherList.get(position).getID());
                intent.putExtra("name", teacherList.get(position).getName());
                // isSelf is true only when the tapped teacher's ID equals the logged-in user's ID,
                // which lets the profile screen offer editing.
                intent.putExtra("isSelf",
                    teacherList.get(position).getID() == ConstantVar.USERINFO.getUserID());
                // Role 4 marks a teacher here, while students below get role 1.
                intent.putExtra("role", 4);
                startActivity(intent);
                overridePendingTransition(R.anim.tran_next_in, R.anim.tran_next_in);
              }
            });
            studentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

              @Override
              public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intent = new Intent();
                intent.setClass(ClassInfoActivity.this, ChildInfoActivity.class);
                intent.putExtra("userid", studentList.get(position).getID());
                intent.putExtra("name", studentList.get(position).getName());
                // A student reached from the class list is never treated as one's own child, so
                // ChildInfoActivity keeps the parent block and send button visible.
                intent.putExtra("isSelf", false);
                intent.putExtra("role", 1);
                startActivity(intent);
                overridePendingTransition(R.anim.tran_next_in, R.anim.tran_next_in);
              }
            });
            // Clicking is switched on only after the adapters and listeners are set, so early taps
            // cannot reach an empty list.
            studentListView.setCanClick(true);
            teacherListView.setCanClick(true);
          }
        }, new ResponseErrorListener() {

          @Override
          public void handlerError(VolleyError volleyError) {}
        }));

  }

}
