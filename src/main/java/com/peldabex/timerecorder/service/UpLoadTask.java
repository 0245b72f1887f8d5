/*
 * AsyncTask typed for String parameters, Integer progress and an Integer–String pair result.
 */
package com.peldabex.timerecorder.service;

import android.os.AsyncTask;
import android.util.Pair;

public class UpLoadTask extends AsyncTask<String,Integer,Pair<Integer,String>>{

    @Override
    protected Pair<Integer, String> doInBackground(String... params) {
        return null;
    }
}
