/*
 * Builds the side drawer: a header with the current identity, a hidden list of the user's
 * identities that slides open under the header, and a menu list whose items open screens chosen by
 * the current role type. onCreateView wires the views and menu clicks for ConstantVar.CURRENTROLE,
 * then requests the identity list. That response fills the header and, when there is more than one
 * identity, attaches the header tap that calls expandRole or collapseRole and the identity tap
 * that posts the switch. The fields expanded and toggleAgain and the menu list's current animation
 * keep the slides in step, while CURRENTROLE, USERINFO and CLASSLIST are shared through
 * ConstantVar.
 */
package com.peldabex.timerecorder.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.peldabex.timerecorder.AppData;
import com.peldabex.timerecorder.R;
import com.peldabex.timerecorder.data.GsonRequest;
import com.peldabex.timerecorder.data.ResponseErrorListener;
import com.peldabex.timerecorder.data.ResponseListener;
import com.peldabex.timerecorder.po.ResponseRole;
import com.peldabex.timerecorder.po.ResponseRole.Role;
import com.peldabex.timerecorder.po.ResponseUserInfo;
import com.peldabex.timerecorder.ui.activity.MainActivity;
import com.peldabex.timerecorder.ui.activity.PersonalInfoActivity;
import com.peldabex.timerecorder.ui.activity.UrlActivity;
import com.peldabex.timerecorder.ui.adapter.LeftDrawerAdapter;
import com.peldabex.timerecorder.ui.adapter.RoleChangeAdapter;
import com.peldabex.timerecorder.util.ConstantVar;
import com.peldabex.timerecorder.util.ImageUtils;
import com.peldabex.timerecorder.util.Util;
import com.peldabex.timerecorder.widget.MyListView;
import com.peldabex.timerecorder.widget.RoleChangeToast;

import java.util.ArrayList;
import java.util.HashMap;

public class LeftDrawerFragment extends BaseFragment {
	private ImageView expand;
	private MyListView mListView;
	private MyListView roleListView;
	private ScrollView scrollView;
	private LeftDrawerAdapter listAdapter;
	private Activity mActivity;
	private RoleChangeAdapter roleAdapter;
	private RelativeLayout front;
	/**
	 * Identities from the last identity response; it stays null until that response arrives, which
	 * is why every handler that reads it is attached inside that response.
	 */
	private ArrayList<Role> roleList;
	/**
	 * True from the start of an expand slide until the start of the next collapse, so a header tap
	 * picks the opposite direction even while a slide is running.
	 */
	private boolean expanded = false;
	/**
	 * Set by a header tap that lands during a slide; the end handler of expandRole or collapseRole
	 * clears it and runs the opposite slide once.
	 */
	private boolean toggleAgain = false;
	private ImageView avatar;
	private TextView name;
	private TextView description;
	/**
	 * Identity shown in the header: matched from USERINFO's relation ID, replaced on an identity
	 * tap, and put back if that switch fails.
	 */
	private Role role;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With a null parent, the layout_ attributes on the XML root are not applied when it is
		// inflated.
		View contentView = inflater
				.inflate(R.layout.fragment_left_drawer, null);
		expand = (ImageView) contentView.findViewById(R.id.expand);
		mListView = (MyListView) contentView.findViewById(R.id.listView);
		roleListView = (MyListView) contentView.findViewById(R.id.roleListView);
		scrollView = (ScrollView) contentView.findViewById(R.id.scrollView);
		front = (RelativeLayout) contentView.findViewById(R.id.front);
		roleListView.setCanClick(true);
		roleAdapter = new RoleChangeAdapter(AppData.getContext(), roleListView);
		mActivity = getActivity();
		mListView.setCanClick(true);
		avatar = (ImageView) contentView.findViewById(R.id.avatar);
		name = (TextView) contentView.findViewById(R.id.name);
		description = (TextView) contentView.findViewById(R.id.description);
		roleListView.setAdapter(roleAdapter);
		// INVISIBLE rather than GONE keeps the role list in layout, so it has a measured height
		// before the first expand uses it as the slide distance.
		roleListView.setVisibility(View.INVISIBLE);
		listAdapter = new LeftDrawerAdapter(AppData.getContext(),
				ConstantVar.CURRENTROLE, mListView);
		// The menu listener is chosen from the stored role type before any server data arrives; a
		// later identity switch replaces it.
		changeItemClickListener(ConstantVar.CURRENTROLE);
		mListView.setAdapter(listAdapter);
		mListView.setItemChecked(0, true);
		getIdentity(contentView);
		// Returning true consumes every touch on the drawer's root, so touches that reach it go no
		// further.
		contentView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				return true;
			}
		});
		return contentView;
	}

	/**
	 * Slides the menu list down by the role list's height over 300 ms. A TranslateAnimation only
	 * moves the drawing, so the end handler moves the real view with layout() and sets a top
	 * margin equal to that height, which keeps it there on the next layout pass. For example, with
	 * a role list 240 px high and the menu at top 0, the menu ends at top 240 with a top margin of
	 * 240.
	 */
	private void expandRole() {
		roleListView.setVisibility(View.VISIBLE);
		scrollView.scrollTo(0, 0);
		Animation animation = new TranslateAnimation(0.0f, 0.0f, 0.0f,
				roleListView.getHeight());
		// fillAfter keeps the menu drawn at the slid position until the end handler moves the view
		// itself.
		animation.setFillAfter(true);
		animation.setDuration(300);
		animation.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				mListView.layout(
						mListView.getLeft(),
						mListView.getTop() + roleListView.getHeight(),
						mListView.getRight(), mListView.getBottom()
								+ roleListView.getHeight());
				// Replacing the filled animation with a zero offset and then clearing it leaves
				// getAnimation() null, which the header tap reads as "no slide running".
				Animation anim = new TranslateAnimation(0.0f, 0.0f, 0.0f, 0.0f);
				mListView.setAnimation(anim);
				LayoutParams lp = new LayoutParams(mListView.getWidth(),
						mListView.getHeight());
				lp.setMargins(0, roleListView.getHeight(), 0, 0);
				mListView.setLayoutParams(lp);
				mListView.clearAnimation();
				// A tap during the slide only set toggleAgain, so the opposite toggle runs once here
				// after this slide ends.
				if (toggleAgain) {
					toggleAgain = false;
					collapseRole();
				}
			}
		});
		mListView.startAnimation(animation);
		expand.setImageResource(R.drawable.ic_action_collapse);
		// Set as soon as the slide starts, not when it ends.
		expanded = true;
	}

	/**
	 * Mirror of expandRole: slides the menu up by the role list's height, then moves it back and
	 * resets its top margin to 0, for example from top 240 back to 0.
	 */
	private void collapseRole() {
		scrollView.scrollTo(0, 0);
		// The flag flips at the start of the collapse, as in expandRole, so a queued tap reverses
		// the new state.
		expanded = false;
		Animation animation = new TranslateAnimation(0.0f, 0.0f, 0.0f,
				-roleListView.getHeight());
		animation.setFillAfter(true);
		animation.setDuration(300);
		animation.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The role list is hidden only after the slide, so it stays visible while the menu
				// moves up over it.
				roleListView.setVisibility(View.GONE);
				mListView.layout(
						mListView.getLeft(),
						mListView.getTop() - roleListView.getHeight(),
						mListView.getRight(), mListView.getBottom()
								- roleListView.getHeight());
				Animation anim = new TranslateAnimation(0.0f, 0.0f, 0.0f, 0.0f);
				mListView.setAnimation(anim);
				LayoutParams lp = new LayoutParams(mListView.getWidth(),
						mListView.getHeight());
				lp.setMargins(0, 0, 0, 0);
				mListView.setLayoutParams(lp);
				mListView.clearAnimation();
				if (toggleAgain) {
					toggleAgain = false;
					expandRole();
				}
			}
		});
		mListView.startAnimation(animation);
		expand.setImageResource(R.drawable.ic_action_expand);
	}

	/**
	 * Asks the server for the user's identities; all header content and the identity-switch
	 * handlers are set up in its success handler.
	 */
	private void getIdentity(View contentView) {
		GsonRequest<ResponseRole> gsonRequest = new GsonRequest<ResponseRole>(
				"https://api.kindergarten.example/user/searchuseridentity/", ResponseRole.class,
				new ResponseListener<ResponseRole>() {
					@Override
					public void handlerData(ResponseRole requestData) {
						// The role adapter receives the list before the field is assigned.
						roleAdapter.reFreshRole(requestData.getData());
						roleList = requestData.getData();
						// Finds the identity whose ID equals USERINFO's relation ID; if none
						// matches, the header keeps its layout defaults, no row is checked and
						// role stays null.
						for (int i = 0; i < roleList.size(); i++) {
							if (roleList.get(i).getID() == ConstantVar.USERINFO
									.getRelationID()) {
								role = roleList.get(i);
								roleListView.setItemChecked(i, true);
								// Loads the avatar for the current user ID into the header image.
								ImageUtils.getImageLoader(AppData.getContext())
										.displayImage(
												"https://photo.kindergarten.example/userhead/"
														+ ConstantVar.USERINFO
																.getUserID()
														+ "/100/",
												avatar,
												ImageUtils.defaultavatarOption);
								name.setText(role.getName());
								description.setText(role.getRole());
								break;
							}
						}

						// An avatar tap opens PersonalInfoActivity for the user's own profile,
						// passing user ID, real name and the current role type.
						avatar.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent();
								intent.putExtra("userid",
										ConstantVar.USERINFO.getUserID());
								intent.putExtra("name",
										ConstantVar.USERINFO.getRealName());
								intent.putExtra("isSelf", true);// 是否是查看个人信息
								intent.putExtra("role", ConstantVar.CURRENTROLE);
								intent.setClass(mActivity,
										PersonalInfoActivity.class);
								mActivity.overridePendingTransition(
										R.anim.tran_next_in,
										R.anim.tran_next_in);
								startActivity(intent);
							}
						});
						// Only with more than one identity do the header toggle and identity taps
						// exist; otherwise the expand arrow is hidden and the header does nothing
						// when tapped.
						if (roleList.size() > 1) {
							front.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									// While the menu still holds an animation, a tap is only
									// recorded in toggleAgain and replayed when the running slide
									// finishes.
									if (mListView.getAnimation() != null) {
										toggleAgain = true;
									} else {
										Animation noMove = new TranslateAnimation(
												0.0f, 0.0f, 0.0f, 0.0f);
										noMove.setFillBefore(true);
										mListView.setAnimation(noMove);
										// The expanded flag chooses the direction, so successive
										// idle taps alternate between expand and collapse.
										if (!expanded) {
											expandRole();
										} else {
											collapseRole();
										}
									}
								}
							});
							roleListView
									.setOnItemClickListener(new OnItemClickListener() {
										@Override
										public void onItemClick(
												AdapterView<?> parent,
												View view, int position, long id) {
											// The arrow icon changes while the switch request is
											// pending; both the success and the failure paths set
											// the normal expand icon again.
											expand.setImageResource(R.drawable.ic_action_expand_dark);
											// The menu and CURRENTROLE switch at once on tap.
											// USERINFO is replaced only when the toggle request
											// succeeds; a failed request switches them back.
											final int oldType = ConstantVar.CURRENTROLE;
											final Role oldRole = role;
											// The menu is rebuilt for the new type, its first item
											// is checked and the matching click listener is
											// attached, so a tap on a type 2 identity while
											// CURRENTROLE is 1 shows the type 2 menu at once.
											listAdapter
													.reFreshRole(roleList
															.get(position)
															.getType());
											mListView.setItemChecked(0, true);
											ConstantVar.CURRENTROLE = roleList
													.get(position).getType();
											role = roleList.get(position);
											changeItemClickListener(ConstantVar.CURRENTROLE);
											// 切换请求user数据
											postParams = new HashMap<String, String>();
											postParams.put("ID",
													roleList.get(position)
															.getID() + "");
											postParams
													.put("Type",
															roleList.get(
																	position)
																	.getType()
																	+ "");
											GsonRequest<ResponseUserInfo> userinfoRequest = new GsonRequest<ResponseUserInfo>(
													"https://api.kindergarten.example/account/toggleidentity",
													postParams,
													ResponseUserInfo.class,
													new ResponseListener<ResponseUserInfo>() {
														@Override
														public void handlerData(
																ResponseUserInfo requestData) {
															// Closes the role list with the same slide as
															// collapseRole, but this end handler does not read
															// toggleAgain and also scrolls to the top and hides
															// the role list at the end.
															expanded = false;
															Animation animation = new TranslateAnimation(
																	0.0f,
																	0.0f,
																	0.0f,
																	-roleListView
																			.getHeight());
															animation
																	.setFillAfter(true);
															animation
																	.setDuration(300);
															animation
																	.setAnimationListener(new AnimationListener() {

																		@Override
																		public void onAnimationStart(
																				Animation animation) {
																		}

																		@Override
																		public void onAnimationRepeat(
																				Animation animation) {

																		}

																		@Override
																		public void onAnimationEnd(
																				Animation animation) {
																			scrollView
																					.scrollTo(
																							0,
																							0);
																			roleListView
																					.setVisibility(View.GONE);
																			mListView
																					.layout(mListView.getLeft(),
																							mListView.getTop()
																									- roleListView
																											.getHeight(),
																							mListView.getRight(),
																							mListView.getBottom()
																									- roleListView
																											.getHeight());
																			Animation anim = new TranslateAnimation(
																					0.0f,
																					0.0f,
																					0.0f,
																					0.0f);
																			mListView
																					.setAnimation(anim);
																			LayoutParams lp = new LayoutParams(
																					mListView
																							.getWidth(),
																					mListView
																							.getHeight());
																			lp.setMargins(
																					0,
																					0,
																					0,
																					0);
																			mListView
																					.setLayoutParams(lp);
																			// Cleared as collapseRole does, so the next header tap expands again.
																			mListView.clearAnimation();
																		}
																	});
															mListView
																	.startAnimation(animation);
															expand.setImageResource(R.drawable.ic_action_expand);
															// Redraws the identity rows so the checked state
															// matches the new identity.
															roleAdapter.notifyDataSetChanged();

															// USERINFO is replaced before the main screen is
															// told to change by identity type; the header and
															// toast then read role and the new USERINFO user ID.
															ConstantVar.USERINFO = requestData
																	.getData();
															MainActivity
																	.changeHomePageByIdentityType();

															name.setText(role
																	.getName());
															description
																	.setText(role
																			.getRole());
															RoleChangeToast
																	.makeText(
																			getActivity(),
																			ConstantVar.USERINFO
																					.getUserID()
																					+ "",
																			role.getName(),
																			role.getRole(),
																			Toast.LENGTH_LONG)
																	.show();
														}
													},
													new ResponseErrorListener() {
														@Override
														public void handlerError(
																VolleyError volleyError) {
															// The switch failed: the menu and role go back and the role list closes.
															listAdapter.reFreshRole(oldType);
															// Restores everything the tap changed: menu
															// contents, checked item, CURRENTROLE, role and the
															// click listener.
															mListView.setItemChecked(0, true);
															ConstantVar.CURRENTROLE = oldType;
															role = oldRole;
															changeItemClickListener(oldType);
															// Checks the previous identity's row again, located
															// by its position in roleList.
															roleListView.setItemChecked(roleList.indexOf(oldRole), true);
															// Runs the normal collapse slide, which also honours
															// a queued toggleAgain.
															collapseRole();
															Toast.makeText(AppData.getContext(), "切换失败", Toast.LENGTH_SHORT).show();
														}
													});
											executeRequest(userinfoRequest);
										}
									});
						} else {
							expand.setVisibility(View.GONE);
						}
					}
				}, new ResponseErrorListener() {
					// A failed identity request does nothing, so the header stays unfilled and no
					// switch handlers are attached.
					@Override
					public void handlerError(VolleyError volleyError) {
					}
				});
		executeRequest(gsonRequest);
	}

	/**
	 * Attaches the menu listener for a role type: type 1 maps positions 0 to 12 and type 2
	 * positions 0 to 7 to screens. Any other type leaves the previous listener in place, and a
	 * position with no case opens nothing. Each click redraws the menu afterwards, except the type
	 * 2 branches that return early.
	 */
	private void changeItemClickListener(int type) {
		switch (type) {
		case 1:
			mListView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					switch (position) {
					case 0:
						MainActivity.changeFragment(new SchoolClassInfoFragment());
						break;
					case 1:
						MainActivity.changeFragment(new NotifyFragment());
						break;
					case 2:
						// The class count decides: none shows the no-class reminder, one opens
						// TimeLineFragment with type 3 for that class and term, and more opens
						// ClassListFragment to pick a class first.
						if (ConstantVar.CLASSLIST.size() == 0) {
							Util.noClassRemind();
						} else if (ConstantVar.CLASSLIST.size() == 1) {
							TimeLineFragment timeLineFragment2 = new TimeLineFragment();
							Bundle args2 = new Bundle();
							args2.putInt("userid", ConstantVar.USERINFO.getUserID());
							args2.putInt("type", 3);
							args2.putInt("classid", ConstantVar.CLASSLIST.get(0).getClassID());
							args2.putInt("termid", ConstantVar.CLASSLIST.get(0).getTermID());
							timeLineFragment2.setArguments(args2);
							MainActivity.changeFragment(timeLineFragment2);
						} else {
							ClassListFragment classListFragment = new ClassListFragment();
							Bundle args2 = new Bundle();
							args2.putInt("type", ClassListFragment.TYPE_CLASSTIMELINE);
							classListFragment.setArguments(args2);
							MainActivity.changeFragment(classListFragment);
						}
						break;
					case 3:
						// This timeline gets only a type of 2, with no user, class or term.
						TimeLineFragment timeLineFragment = new TimeLineFragment();
						Bundle args = new Bundle();
						args.putInt("type", 2);
						timeLineFragment.setArguments(args);
						MainActivity.changeFragment(timeLineFragment);
						break;
					case 4:
						MainActivity.changeFragment(new AttendanceManagerFragment());
						break;
					case 5:
						MainActivity.changeFragment(new CookBookFragment());
						break;
					case 6:
						MainActivity.changeFragment(new CMSFragment());
						break;
					case 7:
						MainActivity.changeFragment(new SchoolInfoFragment());
						break;
					case 8:
						MainActivity.changeFragment(new DepartmentManageFragment());
						break;
					case 9:
						Util.jumpTo(getActivity(), UrlActivity.class);
						break;
					case 10:
						// 班级圈：同班级时光轴，一个班直接打开，多个班先选班级（type 3）
						if (ConstantVar.CLASSLIST.size() == 0) {
							Util.noClassRemind();
						} else if (ConstantVar.CLASSLIST.size() == 1) {
							GroupFragment groupFragment = new GroupFragment();
							Bundle args3 = new Bundle();
							args3.putInt("userid", ConstantVar.USERINFO.getUserID());
							args3.putInt("classid", ConstantVar.CLASSLIST.get(0).getClassID());
							args3.putInt("termid", ConstantVar.CLASSLIST.get(0).getTermID());
							groupFragment.setArguments(args3);
							MainActivity.changeFragment(groupFragment);
						} else {
							ClassListFragment classListFragment = new ClassListFragment();
							Bundle args3 = new Bundle();
							args3.putInt("type", ClassListFragment.TYPE_GROUP);
							classListFragment.setArguments(args3);
							MainActivity.changeFragment(classListFragment);
						}
						break;
					case 11:
						MainActivity.changeFragment(new GroupsListFragment());
						break;
					case 12:
						MainActivity.changeFragment(new CoursePlanFragment());
						break;
					}
					// Redraws the menu after every type 1 click, including positions with no case.
					listAdapter.notifyDataSetChanged();
				}
			});
			break;
		case 2:
			mListView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					switch (position) {
					case 0:
						// The first type 2 item opens TimeLineNewFragment with type 0.
						TimeLineNewFragment timeLineFragment = new TimeLineNewFragment();
						Bundle args = new Bundle();
						args.putInt("type", 0);
						timeLineFragment.setArguments(args);
						MainActivity.changeFragment(timeLineFragment);
						break;
					case 1:
						MainActivity.changeFragment(new MyFamilyFragment());
						break;
					case 2:
						MainActivity.changeFragment(new CMSFragment());
						break;
					case 3:
						// With several children a child list opens first; with exactly one, a
						// class ID of 0 shows the reminder and returns before the menu redraw;
						// with no children nothing opens.
						if (ConstantVar.USERINFO.getChildren().size() > 1) {
							MainActivity.changeFragment(new CookBookChildrenListFragment());
						} else if(ConstantVar.USERINFO.getChildren().size() == 1){
							if(ConstantVar.USERINFO.getChildren().get(0).getClassID() == 0){
								Util.noClassRemind();
								return;
							}
							MainActivity.changeFragment(new CookBookFragment());
						}
						break;
					case 4:
						// Same child-count rule as the cookbook item, applied to assessments.
						if (ConstantVar.USERINFO.getChildren().size() > 1) {
							MainActivity.changeFragment(new AssessmentChildrenListFragment());
						} else if (ConstantVar.USERINFO.getChildren().size() == 1) {
							if(ConstantVar.USERINFO.getChildren().get(0).getClassID() == 0){
								Util.noClassRemind();
								return;
							}
							MainActivity.changeFragment(new AssessmentFragment());
						}
						break;
					case 5:
						// Same child-count rule again, applied to school information.
						if (ConstantVar.USERINFO.getChildren().size() > 1) {
							MainActivity.changeFragment(new SchoolInfoChildrenListFragment());
						} else if (ConstantVar.USERINFO.getChildren().size() == 1) {
							if(ConstantVar.USERINFO.getChildren().get(0).getClassID() == 0){
								Util.noClassRemind();
								return;
							}
							MainActivity.changeFragment(new SchoolInfoFragment());
						}
						break;
					case 6:
						Util.jumpTo(getActivity(), UrlActivity.class);
						break;
					case 7:
						MainActivity.changeFragment(new GroupsListFragment());
						break;
					}
					// Redraws the menu after a type 2 click unless a branch above returned early.
					listAdapter.notifyDataSetChanged();
				}
			});
			break;
		}
	}
}
