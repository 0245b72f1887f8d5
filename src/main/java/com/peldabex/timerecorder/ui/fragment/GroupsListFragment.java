/*
 * Fetches the user's groups in one request and shows them as a single list, from which a tap opens
 * that group's topic list. The response handler tags every group with its category constant and
 * copies the user label onto it. Each non-empty category is indexed by group ID into the shared
 * ConstantVar.ALLGROUPS map, keyed by category, and is also appended to allGroups. allGroups backs
 * the adapter, so the click handler reads the group at the tapped position from it.
 */
package com.peldabex.timerecorder.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.peldabex.timerecorder.AppData;
import com.peldabex.timerecorder.R;
import com.peldabex.timerecorder.data.GsonRequest;
import com.peldabex.timerecorder.data.ResponseErrorListener;
import com.peldabex.timerecorder.data.ResponseListener;
import com.peldabex.timerecorder.po.ResponseGroups;
import com.peldabex.timerecorder.ui.activity.GroupTopicListActivity;
import com.peldabex.timerecorder.ui.adapter.GroupsAdapter;
import com.peldabex.timerecorder.util.ConstantVar;

import java.util.ArrayList;

public class GroupsListFragment extends BaseFragment{

	private ListView groupsList;
	/**
	 * Holds school, class, teacher and custom groups in that order, matching the adapter's rows.
	 */
	private ArrayList<ResponseGroups.GroupAndUser> allGroups = new ArrayList<ResponseGroups.GroupAndUser>();
	
	/**
	 * These values serve as the keys in ConstantVar.ALLGROUPS and as the "grouptype" extra.
	 */
	private static final int CUSTOMGROUP =0;
	private static final int SCHOOLGROUP =1;
	private static final int CLASSGROUP =2;
	private static final int TEACHERGROUP =3;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.fragment_children_list, null);
		groupsList = (ListView)contentView.findViewById(R.id.childrenList);
		setTitle(R.string.classgroup);
		
		// Runs each time the view is created, so the handler clears earlier results before filling
		// them again.
		executeRequest(new GsonRequest<ResponseGroups>("https://api.app.example/usergroup/AllGroups", ResponseGroups.class, 
				new ResponseListener<ResponseGroups>() {

					@Override
					public void handlerData(ResponseGroups requestData) {
						//AllGroups
						ConstantVar.ALLGROUPS.clear();
						// A recreated view asks again, so the list starts over rather than repeating groups.
						allGroups.clear();
						// Each non-empty category gets a fresh SparseArray; a null or empty
						// category leaves no key for it in ALLGROUPS.
						SparseArray<ResponseGroups.Group> groupsById = null;
						if(requestData.getData().getSchoolGourps() !=null && requestData.getData().getSchoolGourps().size()>0){
							groupsById = new SparseArray<>();
							for (ResponseGroups.GroupAndUser groupAndUser : requestData.getData().getSchoolGourps()) {
								// The type is set on both the wrapper and its group, and the user
								// label from the wrapper's user is copied onto the group, so
								// readers of ALLGROUPS see both.
								groupAndUser.setGroupType(SCHOOLGROUP);
								groupAndUser.getGroup().setGroupType(SCHOOLGROUP);
								groupAndUser.getGroup().setUserLabel(groupAndUser.getUser().getUserLabel());
								// If two groups in one category share an ID, the later one wins in
								// the map, but both stay in allGroups.
								groupsById.put(groupAndUser.getGroup().getID(), groupAndUser.getGroup());
							}
							ConstantVar.ALLGROUPS.put(SCHOOLGROUP, groupsById);
							allGroups.addAll(requestData.getData().getSchoolGourps());
						}
						
						
						if(requestData.getData().getClassGourps() !=null && requestData.getData().getClassGourps().size()>0){
							groupsById = new SparseArray<>();
							for (ResponseGroups.GroupAndUser groupAndUser : requestData.getData().getClassGourps()) {
								groupAndUser.setGroupType(CLASSGROUP);
								groupAndUser.getGroup().setGroupType(CLASSGROUP);
								groupAndUser.getGroup().setUserLabel(groupAndUser.getUser().getUserLabel());
								groupsById.put(groupAndUser.getGroup().getID(), groupAndUser.getGroup());
							}
							ConstantVar.ALLGROUPS.put(CLASSGROUP, groupsById);
							allGroups.addAll(requestData.getData().getClassGourps());
						}
						
						if(requestData.getData().getTeacherGourps() !=null && requestData.getData().getTeacherGourps().size()>0){
							groupsById = new SparseArray<>();
							for (ResponseGroups.GroupAndUser groupAndUser : requestData.getData().getTeacherGourps()) {
								groupAndUser.setGroupType(TEACHERGROUP);
								groupAndUser.getGroup().setGroupType(TEACHERGROUP);
								groupAndUser.getGroup().setUserLabel(groupAndUser.getUser().getUserLabel());
								groupsById.put(groupAndUser.getGroup().getID(), groupAndUser.getGroup());
							}
							ConstantVar.ALLGROUPS.put(TEACHERGROUP, groupsById);
							allGroups.addAll(requestData.getData().getTeacherGourps());
						}
						
						
						if(requestData.getData().getCustomGourps() !=null && requestData.getData().getCustomGourps().size()>0){
							groupsById = new SparseArray<>();
							for (ResponseGroups.GroupAndUser groupAndUser : requestData.getData().getCustomGourps()) {
								groupAndUser.setGroupType(CUSTOMGROUP);
								groupAndUser.getGroup().setGroupType(CUSTOMGROUP);
								groupAndUser.getGroup().setUserLabel(groupAndUser.getUser().getUserLabel());
								groupsById.put(groupAndUser.getGroup().getID(), groupAndUser.getGroup());
							}
							ConstantVar.ALLGROUPS.put(CUSTOMGROUP, groupsById);
							allGroups.addAll(requestData.getData().getCustomGourps());
						}
						
						// A new adapter is built on each response over the same list.
						groupsList.setAdapter(new GroupsAdapter(AppData.getContext(), allGroups));
					}

		}, new ResponseErrorListener() {
			
			// Errors are ignored, so after a failed first request the list stays empty.
			@Override
			public void handlerError(VolleyError volleyError) {
			}
		}));
		groupsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes allGroups, the same list the adapter shows, so type, ID and
				// name describe the tapped row.
				Intent intent = new Intent();
				intent.putExtra("grouptype", allGroups.get(position).getGroupType());
				intent.putExtra("groupid", allGroups.get(position).getGroup().getID());
				intent.putExtra("groupname", allGroups.get(position).getGroup().getName());
				intent.setClass(getActivity(), GroupTopicListActivity.class);
				getActivity().overridePendingTransition(R.anim.tran_next_in, R.anim.tran_next_in);
				startActivity(intent);
				
			}
		});
		return contentView;
	}

}
