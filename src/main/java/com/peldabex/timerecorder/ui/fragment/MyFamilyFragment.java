/*
 * Fetches the current family's members from the server, shows them in a grouped expandable list,
 * and opens a detail screen for a tapped member. getDataFromCloud posts the logged-in user's
 * family ID. On success it installs a new adapter and expands groups 0 to 2. It then joins the
 * lineal members' kinship values into relationship and installs a click handler bound to that
 * response. The fetch runs on view creation, on every resume, and after a RESULT_OK result with
 * request code 0. The options menu opens the add-member screen, which receives relationship, and
 * the add-child screen.
 */
package com.peldabex.timerecorder.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.android.volley.VolleyError;
import com.peldabex.timerecorder.AppData;
import com.peldabex.timerecorder.R;
import com.peldabex.timerecorder.data.GsonRequest;
import com.peldabex.timerecorder.data.ResponseErrorListener;
import com.peldabex.timerecorder.data.ResponseListener;
import com.peldabex.timerecorder.po.ResponseFamilyMember;
import com.peldabex.timerecorder.ui.activity.AddChildActivity;
import com.peldabex.timerecorder.ui.activity.AddFamilyMemberActivity;
import com.peldabex.timerecorder.ui.activity.ChildInfoActivity;
import com.peldabex.timerecorder.ui.activity.PersonalInfoActivity;
import com.peldabex.timerecorder.ui.adapter.MyFamilyAdapter;
import com.peldabex.timerecorder.util.ConstantVar;
import com.peldabex.timerecorder.util.Util;

import java.util.HashMap;

public class MyFamilyFragment extends BaseFragment {
    /**
     * Its adapter and child-click listener are both replaced on each successful fetch.
     */
    private ExpandableListView familyMemberList;
    /**
     * Holds the kinship values of every lineal member from the latest response, concatenated
     * without a separator. It is null until the first successful fetch and is passed to the
     * add-member screen.
     */
    private String relationship;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_my_family, null);

        familyMemberList = (ExpandableListView) contentView.findViewById(R.id.family_member_list);


        setTitle(R.string.family_info);

        // onResume also fetches, so opening the screen sends two requests.
        getDataFromCloud();

        return contentView;
    }

    private void getDataFromCloud() {
        // Replaces postParams with a fresh map holding only the family ID.
        postParams = new HashMap<String, String>();
        postParams.put("FamilyID", ConstantVar.USERINFO.getFamilyID());

        // The error listener is empty, so on failure the list keeps whatever adapter and click
        // handler it already had.
        executeRequest(new GsonRequest<ResponseFamilyMember>("https://api.kidsapp.example/family/GetFamilyInfo", postParams, ResponseFamilyMember.class,
                new ResponseListener<ResponseFamilyMember>() {
                    @Override
                    public void handlerData(final ResponseFamilyMember requestData) {

                        // 设置适配器
                        MyFamilyAdapter mAdapter = new MyFamilyAdapter(AppData.getContext(), requestData.getData());

                        familyMemberList.setAdapter(mAdapter);

                        // 展开列表项
                        familyMemberList.expandGroup(0);
                        // The click handler maps group 0 to children, group 1 to lineal members
                        // and group 2 to other members.
                        familyMemberList.expandGroup(1);
                        familyMemberList.expandGroup(2);

                        // Reset before appending so repeated fetches don't pile up; kinships "A"
                        // then "B" give "AB".
                        relationship = "";
                        for (ResponseFamilyMember.FamilyMemberInfo.FamilyMemberLineal lineal : requestData.getData().getLinealMemberList()) {
                            relationship += lineal.getKinship();
                        }

                        // The listener captures this response, and since it is re-set on every
                        // success, childPosition always indexes the latest lists.
                        familyMemberList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

                            @Override
                            public boolean onChildClick(ExpandableListView parent, View v,
                                                        int groupPosition, int childPosition, long id) {
                                Intent intent = new Intent();
                                // The group picks both the target screen and the list that
                                // childPosition indexes into.
                                switch (groupPosition) {
                                    case 0:
                                        intent.setClass(getActivity(), ChildInfoActivity.class);
                                        intent.putExtra("userid", requestData.getData().getChildrenList().get(childPosition).getUserID());
                                        intent.putExtra("name", requestData.getData().getChildrenList().get(childPosition).getRealName());
                                        // Children open with isSelf true and role 1.
                                        intent.putExtra("isSelf", true);
                                        intent.putExtra("role", 1);
                                        break;
                                    case 1:
                                        intent.setClass(getActivity(), PersonalInfoActivity.class);
                                        intent.putExtra("userid", requestData.getData().getLinealMemberList().get(childPosition).getUserID());
                                        intent.putExtra("name", requestData.getData().getLinealMemberList().get(childPosition).getRealName());
                                        // isSelf is true only when this lineal member's user ID
                                        // matches the logged-in user's.
                                        intent.putExtra("isSelf", requestData.getData().getLinealMemberList().get(childPosition).getUserID() == ConstantVar.USERINFO.getUserID());
                                        intent.putExtra("role", 2);
                                        break;
                                    case 2:
                                        intent.setClass(getActivity(), PersonalInfoActivity.class);
                                        intent.putExtra("userid", requestData.getData().getOtherMemberList().get(childPosition).getUserID());
                                        intent.putExtra("name", requestData.getData().getOtherMemberList().get(childPosition).getRealName());
                                        // Other members open with isSelf false, with the same role
                                        // 2 as lineal members.
                                        intent.putExtra("isSelf", false);
                                        intent.putExtra("role", 2);
                                        break;
                                }

                                startActivity(intent);
                                getActivity().overridePendingTransition(R.anim.tran_next_in, R.anim.tran_next_in);

                                // Returning false reports the click as not consumed.
                                return false;
                            }
                        });

                    }
                },
                new ResponseErrorListener() {
                    @Override
                    public void handlerError(VolleyError volleyError) {

                    }
                }));
    }

    @Override
    public void onResume() {
        // Refetches on each resume, including when coming back from the screens this fragment
        // starts.
        getDataFromCloud();
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 0 with RESULT_OK reloads; every result is still passed to super.
        if (requestCode == 0 && (resultCode == Activity.RESULT_OK)) {
            getDataFromCloud();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.my_family, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Assumes the item is handled unless the default branch defers to the superclass.
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.action_add:
                // Passes the kinships from the last successful fetch, or null if none has
                // succeeded yet.
                Util.jumpToForR(getActivity(), AddFamilyMemberActivity.class, relationship);
                break;
            case R.id.action_add_child:

                Util.jumpToForR(getActivity(), AddChildActivity.class);


                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }
}
