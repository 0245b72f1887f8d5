/*
 * Shows one child's profile. initView reads userid, name, isSelf and role from the intent extras,
 * binds the views, loads the child's avatar and calls getDataFromCloud. getDataFromCloud posts the
 * userid and fills the basic fields and the parent rows from the response. It also arms the
 * send-message button, which opens NotifyActivity with a prefilled message. When isSelf is set,
 * the parent section and send button are hidden and the account menu is added. When the first
 * privilege flag also equals 1, avatar and name editing are offered through the dialog in
 * modifyAvatar and the options menu.
 */
package com.peldabex.timerecorder.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.peldabex.timerecorder.AppData;
import com.peldabex.timerecorder.R;
import com.peldabex.timerecorder.data.GsonRequest;
import com.peldabex.timerecorder.data.ResponseErrorListener;
import com.peldabex.timerecorder.data.ResponseListener;
import com.peldabex.timerecorder.po.ResponseChildInfo;
import com.peldabex.timerecorder.po.ResponseMessage;
import com.peldabex.timerecorder.ui.activity.base.BaseActivity;
import com.peldabex.timerecorder.util.ConstantVar;
import com.peldabex.timerecorder.util.ImageUtils;
import com.peldabex.timerecorder.util.Util;

import java.util.HashMap;

public class ChildInfoActivity extends BaseActivity {

  private TextView fatherName;
  private TextView motherName;
  private ImageView fatheravatar;
  private ImageView motheravatar;
  private TextView fathermobile;
  private TextView mothermobile;
  private TextView nameText;
  private TextView inTime;
  private TextView grade;
  private TextView className;
  private TextView schoolName;
  private TextView birth;
  private TextView sex;
  private ImageView avatar;
  private Button descriptionEdit;
  private Button adultbasicInfoEdit;
  private Button sendMessage;
  private boolean isSelf;
  private int userid;
  private String name;
  private int role;

  @Override
  public void setTitle() {
    // Shows whatever name holds when called; initView fills it from the "name" extra.
    actionBar.setTitle(name);
  }

  @Override
  public void initView() {
    setContentView(R.layout.activity_child_info);
    // A missing "userid" extra gives 0, which then goes into both the avatar URL and the info
    // request.
    userid = getIntent().getExtras().getInt("userid", 0);
    name = getIntent().getExtras().getString("name");
    isSelf = getIntent().getExtras().getBoolean("isSelf");
    sendMessage = (Button) findViewById(R.id.send_message);
    // Viewing one's own child needs no parent contact block or message button, so both are removed
    // from layout with GONE rather than hidden.
    if (isSelf) {
      sendMessage.setVisibility(View.GONE);
      findViewById(R.id.parentInfoLayout).setVisibility(View.GONE);
    }

    role = getIntent().getExtras().getInt("role", 0);
    descriptionEdit = (Button) findViewById(R.id.descriptionEdit);
    adultbasicInfoEdit = (Button) findViewById(R.id.adultbasicInfoEdit);
    avatar = (ImageView) findViewById(R.id.avatar);
    fatherName = (TextView) findViewById(R.id.fathername);
    motherName = (TextView) findViewById(R.id.mothername);
    fatheravatar = (ImageView) findViewById(R.id.fatheravatar);
    motheravatar = (ImageView) findViewById(R.id.motheravatar);
    fathermobile = (TextView) findViewById(R.id.fathermobile);
    mothermobile = (TextView) findViewById(R.id.mothermobile);

    // The avatar URL is built from the userid plus a fixed size segment of 100, with the default
    // avatar option used while loading.
    ImageUtils.getImageLoader(AppData.getContext()).displayImage(
        "https://photo.timerecorder.example/userhead/" + userid + "/100/", avatar,
        ImageUtils.defaultavatarOption);
    // Reads the extra again instead of the isSelf field; the avatar only becomes tappable for
    // one's own child when privilege slot 0 is 1.
    if (getIntent().getExtras().getBoolean("isSelf")
        && ConstantVar.USERINFO.getPrivs()[0] == 1) {
      avatar.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          modifyAvatar();
        }
      });
    }
    nameText = (TextView) findViewById(R.id.name);
    nameText.setText(name);
    sex = (TextView) findViewById(R.id.sex);
    birth = (TextView) findViewById(R.id.birth);
    schoolName = (TextView) findViewById(R.id.school_name);
    className = (TextView) findViewById(R.id.class_name);
    grade = (TextView) findViewById(R.id.grade);
    inTime = (TextView) findViewById(R.id.in_time);
    // Must run last, because the response callback writes into every view bound above.
    getDataFromCloud();
  }

  /**
   * 跳转到详细消息界面
   * 
   * @param notifyData 消息数据
   */
  public void jumpToDetailActivity(ResponseMessage.Message notifyData, Class<?> activity) {
    // Hands the message object to the target activity under the "notifyData" key, then plays the
    // forward slide transition.
    Intent intent = new Intent(this, activity);
    intent.putExtra("notifyData", notifyData);
    startActivity(intent);
    overridePendingTransition(R.anim.tran_next_in, R.anim.tran_next_out);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // The personal-info menu, which holds avatar and name editing, needs both isSelf and privilege
    // slot 0 equal to 1, while the account menu needs only isSelf. Returning true shows the menu
    // even when nothing was inflated.
    if (getIntent().getExtras().getBoolean("isSelf")
        && ConstantVar.USERINFO.getPrivs()[0] == 1) {
      getMenuInflater().inflate(R.menu.personal_info, menu);
    }
    // 自己的孩子：账户信息（会员、短信服务）
    if (getIntent().getExtras().getBoolean("isSelf")) {
      getMenuInflater().inflate(R.menu.child_account, menu);
    }
    return true;
  }

  private void getDataFromCloud() {
    // postParams is the inherited request map and is replaced on every call, so a refetch sends
    // only the current userid. For example, 42 becomes "42".
    postParams = new HashMap<String, String>();
    postParams.put("userid", userid + "");

    executeRequest(new GsonRequest<ResponseChildInfo>(
        "https://api.timerecorder.example/StudentInfo/GetStudentInfo/", postParams,
        ResponseChildInfo.class, new ResponseListener<ResponseChildInfo>() {

          @Override
          public void handlerData(ResponseChildInfo requestData) {

            ResponseChildInfo.ChildInfo childInfo = requestData.getData();
            // Any sex value other than 1 shows the second label.
            sex.setText(childInfo.getSex() == 1 ? "男" : "女");
            birth.setText(Util.formatDate(childInfo.getBirthday()));
            schoolName.setText(childInfo.getSchoolName());
            // The nickname is appended in parentheses only when it is non-null and non-empty. Real
            // name "A" with nickname "B" shows "A(B)", and with an empty nickname just "A".
            nameText.setText(childInfo.getRealName()
                + (childInfo.getNickName() == null || childInfo.getNickName().length() == 0 ? ""
                    : "(" + childInfo.getNickName() + ")"));
            className.setText(childInfo.getSchoolClassName());
            grade.setText("");
            inTime.setText(Util.formatDate(childInfo.getEntryDate()));
            // Each parent is matched on the exact kinship string. A father match fills and reveals
            // the father row, a mother match fills the mother row, and any other kinship is
            // skipped. If two entries match the same label, the later one overwrites the row.
            for (final ResponseChildInfo.ChildInfo.ParentInfo parentInfo : childInfo
                .getParentList()) {

              if ("爸爸".equals(parentInfo.getKinship())) {

                fatherName.setText(parentInfo.getRealName());
                fathermobile.setText(parentInfo.getMobile());
                ImageUtils.getImageLoader(AppData.getContext()).displayImage(
                    "https://photo.timerecorder.example/userhead/"
                        + parentInfo.getUserID() + "/100/", fatheravatar,
                    ImageUtils.defaultavatarOption);
                // parentInfo is final so this listener keeps its own parent's number. ACTION_DIAL
                // only opens the dialer with the number filled in and places no call.
                fathermobile.setOnClickListener(new View.OnClickListener() {

                  @Override
                  public void onClick(View arg0) {
                    Intent intent =
                        new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + parentInfo.getMobile()));
                    startActivity(intent);
                  }
                });
                findViewById(R.id.fatherLay).setVisibility(View.VISIBLE);
              } else if ("妈妈".equals(parentInfo.getKinship())) {
                motherName.setText(parentInfo.getRealName());
                mothermobile.setText(parentInfo.getMobile());
                ImageUtils.getImageLoader(AppData.getContext()).displayImage(
                    "https://photo.timerecorder.example/userhead/"
                        + parentInfo.getUserID() + "/100/", motheravatar,
                    ImageUtils.defaultavatarOption);
                mothermobile.setOnClickListener(new View.OnClickListener() {

                  @Override
                  public void onClick(View arg0) {
                    Intent intent =
                        new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + parentInfo.getMobile()));
                    startActivity(intent);
                  }
                });
                findViewById(R.id.motherLay).setVisibility(View.VISIBLE);
              }
            }
            // The listener is set only after a successful response, so tapping the button before
            // data arrives does nothing. It marks the logged-in user as sender and this child as
            // receiver, with sender type 2 and receiver type 6.
            sendMessage.setOnClickListener(new View.OnClickListener() {

              @Override
              public void onClick(View v) {
                ResponseMessage responseMessage = new ResponseMessage();
                ResponseMessage.Message notifyData = responseMessage.new Message();
                notifyData.setSendUserType(2);
                notifyData.setRecUserID(userid);
                notifyData.setSendUserID(ConstantVar.USERINFO.getUserID());
                notifyData.setRecUserType(6);
                jumpToDetailActivity(notifyData, NotifyActivity.class);
              }
            });
          }
        }, new ResponseErrorListener() {

          @Override
          public void handlerError(VolleyError volleyError) {}
        }));
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Only a result for request code 0 with RESULT_OK reloads the profile. Any other result is
    // simply passed on to super.
    if (requestCode == 0 && resultCode == RESULT_OK) {
      getDataFromCloud();
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  /**
   * Both dialog choices open PhotoCropActivity with the userid as a string. The first sends type 1
   * and the second sends type 2, matching the camera and local labels. They use startActivity, not
   * a result request, so onActivityResult does not refresh after a crop.
   */
  private void modifyAvatar() {
    new AlertDialog.Builder(this).setTitle(getString(R.string.modify_avatar))
        .setItems(new String[] {getString(R.string.camera), getString(R.string.local)},
            new DialogInterface.OnClickListener() {

              @Override
              public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                // 0: 拍照, 1: 从相册选择
                switch (which) {
                  case 0:
                    intent.putExtra("userid", userid + "");
                    intent.putExtra("type", 1);
                    intent.setClass(ChildInfoActivity.this, PhotoCropActivity.class);
                    overridePendingTransition(R.anim.tran_next_in, R.anim.tran_next_in);
                    startActivity(intent);
                    break;
                  case 1:
                    intent.putExtra("type", 2);
                    intent.putExtra("userid", userid + "");
                    intent.setClass(ChildInfoActivity.this, PhotoCropActivity.class);
                    overridePendingTransition(R.anim.tran_next_in, R.anim.tran_next_in);
                    startActivity(intent);
                    break;
                  default:
                    break;
                }
              }
            }).show();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Items not handled here fall through to super, so the inherited handling, such as the home
    // button, still works.
    boolean flag = false;
    switch (item.getItemId()) {
      case R.id.modifyavatar:
        modifyAvatar();
        flag = true;
        break;

      case R.id.modifyName:
        // This passes userid as a string plus the argument 1, while the account screen below
        // receives it as an int.
        Util.jumpToForR(ChildInfoActivity.this, ModifyNameActivity.class, userid + "", 1);
        flag = true;
        break;
      case R.id.accountinfo:
        Util.jumpToForR(ChildInfoActivity.this, AccountInfoActivity.class, userid);
        flag = true;
        break;
      default:
        flag = super.onOptionsItemSelected(item);
        break;
    }

    return flag;
  }
}
