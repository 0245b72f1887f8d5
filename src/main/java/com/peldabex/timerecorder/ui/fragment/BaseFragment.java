/*
 * Base class for the app's fragments. It turns on the options menu and refreshes the new-message
 * icon whenever a menu is built. It sets the action bar title and sends every request through
 * RequestManager with the fragment itself, which onStop passes to cancelAll. Subclasses share one
 * Gson instance and a postParams map that they replace before each request.
 */
package com.peldabex.timerecorder.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuInflater;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.peldabex.timerecorder.data.RequestManager;

import java.util.Map;

/**
 * 请求公共
 */
public class BaseFragment extends Fragment {
	@Override
	public void onStop() {
		super.onStop();
		// Passes the same fragment object that executeRequest registers with each request.
		RequestManager.cancelAll(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this, the fragment's onCreateOptionsMenu would not be called.
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		RightDrawerFragment.updateNewMessageIcon();
		super.onCreateOptionsMenu(menu, inflater);
	}

	/**
	 * The host activity must be an ActionBarActivity, or the cast throws ClassCastException.
	 */
	protected void setTitle(int title) {
		((ActionBarActivity) getActivity()).getSupportActionBar()
				.setTitle(title);
	}

	protected void executeRequest(Request<?> request) {
		RequestManager.addRequest(request, this);
	}

	protected final Gson gson = new Gson();
	protected Map<String, String> postParams;
}
